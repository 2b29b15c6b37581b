// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebView (Crosswalk flavour): the web view
// (XWalkView stand-in) of a screen, plus Cordova's plugin routing: plugins are registered by service
// name in res/xml/config.xml (<feature name><param name="android-package" value="class"/></feature>),
// created once per web view, and exec(service, action, args) runs the plugin's execute with a
// CallbackContext that keeps the plugin's answer.
package org.apache.cordova;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xwalk.core.XWalkView;
import org.xmlpull.v1.XmlPullParser;

public class CordovaWebView extends XWalkView {

    private Map<String, String> pluginClasses;
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public CordovaWebView(Context context) {
        super(context, (AttributeSet) null);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadUrl(String url) {
        load(url, null);
    }

    public void setWebChromeClient(CordovaChromeClient client) {
        setUIClient(client);
    }

    /**
     * Runs action of the plugin registered as service with args. The returned context holds the
     * plugin's answer once it gives one; an unknown service or action, or arguments the plugin
     * cannot read, is answered with an error here.
     */
    public CallbackContext exec(String service, String action, JSONArray args) {
        CallbackContext callbackContext = new CallbackContext();
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.error("Class not found: " + service);
            return callbackContext;
        }
        try {
            if (!plugin.execute(action, args, callbackContext)) {
                callbackContext.error("Invalid action: " + action);
            }
        } catch (JSONException e) {
            callbackContext.error("JSON error: " + e.getMessage());
        }
        return callbackContext;
    }

    private synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null) {
            String className = readConfig().get(service);
            if (className == null) {
                return null;
            }
            try {
                plugin = (CordovaPlugin) Class.forName(className).newInstance();
            } catch (Exception e) {
                return null;
            }
            plugin.cordova = findCordovaInterface();
            plugins.put(service, plugin);
        }
        return plugin;
    }

    private CordovaInterface findCordovaInterface() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof CordovaInterface)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof CordovaInterface ? (CordovaInterface) context : null;
    }

    /** Service name to plugin class, from res/xml/config.xml. */
    private Map<String, String> readConfig() {
        if (pluginClasses != null) {
            return pluginClasses;
        }
        Map<String, String> classes = new HashMap<String, String>();
        int id = getResources().getIdentifier("config", "xml", getContext().getPackageName());
        if (id != 0) {
            XmlResourceParser parser = getResources().getXml(id);
            try {
                String service = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("feature".equals(parser.getName())) {
                        service = parser.getAttributeValue(null, "name");
                    } else if ("param".equals(parser.getName()) && service != null
                            && "android-package".equals(parser.getAttributeValue(null, "name"))) {
                        classes.put(service, parser.getAttributeValue(null, "value"));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("res/xml/config.xml cannot be read", e);
            } finally {
                parser.close();
            }
        }
        pluginClasses = classes;
        return classes;
    }
}
