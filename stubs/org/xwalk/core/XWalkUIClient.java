// Stand-in for Crosswalk's org.xwalk.core.XWalkUIClient: the page-load callbacks that the stand-in
// XWalkView calls when its page starts and stops loading.
package org.xwalk.core;

public class XWalkUIClient {

    public enum LoadStatus { FINISHED, FAILED }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }
}
