// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.listener.OnPageChangeListener: told
// the shown page (zero-based) and the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
