// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle: a label
// that the PDFView stand-in places on itself and keeps showing the current page number.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.TextView;

public class DefaultScrollHandle extends TextView {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
