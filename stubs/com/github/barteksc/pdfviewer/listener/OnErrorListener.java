// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.listener.OnErrorListener: told why
// the PDFView stand-in could not read the document.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
