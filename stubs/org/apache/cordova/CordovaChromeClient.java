// Stand-in for Apache Cordova's org.apache.cordova.CordovaChromeClient (Crosswalk flavour): the
// XWalkUIClient that a screen gives its CordovaWebView to hear of page loads.
package org.apache.cordova;

import org.xwalk.core.XWalkUIClient;

public class CordovaChromeClient extends XWalkUIClient {

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        super(view);
    }
}
