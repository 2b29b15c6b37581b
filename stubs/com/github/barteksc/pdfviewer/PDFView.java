// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.PDFView (whose renderer is native
// pdfium): fromFile(file)...load() reads the PDF file's page tree (plain objects and Flate-compressed
// object streams) to get its page count, then calls the load-complete listener with it and the
// page-change listener with the default page, or the error listener when the file is no readable PDF.
// It draws no pages: spacing, swipe and double-tap settings are taken and have no effect here.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends RelativeLayout {

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
    private static final Pattern TYPE_PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
    private static final Pattern TYPE_PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern CATALOG = Pattern.compile("/Type\\s*/Catalog(?![A-Za-z])");
    private static final Pattern PAGES_REF = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {

        private final File file;
        private int defaultPage;
        private DefaultScrollHandle scrollHandle;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnErrorListener onError;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoad) {
            this.onLoad = onLoad;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChange) {
            this.onPageChange = onPageChange;
            return this;
        }

        public Configurator onError(OnErrorListener onError) {
            this.onError = onError;
            return this;
        }

        /**
         * In this stub the file is parsed and every listener is called on the calling thread
         * before load() returns. In AndroidPdfViewer, decoding runs in the background and onLoad
         * is called later.
         */
        public void load() {
            int pages;
            try {
                pages = countPages(file);
            } catch (IOException e) {
                if (onError != null) {
                    onError.onError(e);
                } else {
                    Log.e("PDFView", "load", e);
                }
                return;
            }
            pageCount = pages;
            currentPage = Math.max(0, Math.min(defaultPage, pages - 1));
            if (scrollHandle != null) {
                if (scrollHandle.getParent() == null) {
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.addRule(ALIGN_PARENT_TOP);
                    params.addRule(ALIGN_PARENT_RIGHT);
                    addView(scrollHandle, params);
                }
                scrollHandle.setText(String.valueOf(currentPage + 1));
            }
            if (onLoad != null) {
                onLoad.loadComplete(pageCount);
            }
            if (onPageChange != null) {
                onPageChange.onPageChanged(currentPage, pageCount);
            }
        }
    }

    /** The /Count of the document's page tree root, else the number of /Type /Page objects. */
    static int countPages(File file) throws IOException {
        byte[] data = readAll(file);
        String text = new String(data, "ISO-8859-1");
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("Not a PDF file: " + file);
        }
        Map<Integer, String> objects = new HashMap<Integer, String>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            int end = text.indexOf("endobj", object.end());
            if (end < 0) {
                end = text.length();
            }
            objects.put(Integer.valueOf(object.group(1)), text.substring(object.end(), end));
        }
        for (String body : objects.values().toArray(new String[0])) {
            if (body.contains("/ObjStm")) {
                readObjectStream(body, objects);
            }
        }
        String root = null;
        for (String body : objects.values()) {
            if (CATALOG.matcher(body).find()) {
                Matcher ref = PAGES_REF.matcher(body);
                if (ref.find()) {
                    root = objects.get(Integer.valueOf(ref.group(1)));
                }
            }
        }
        if (root == null) {
            for (String body : objects.values()) {
                if (TYPE_PAGES.matcher(body).find() && !body.contains("/Parent")) {
                    root = body;
                }
            }
        }
        if (root != null) {
            Matcher count = COUNT.matcher(root);
            if (count.find() && Integer.parseInt(count.group(1)) > 0) {
                return Integer.parseInt(count.group(1));
            }
        }
        int pages = 0;
        for (String body : objects.values()) {
            if (TYPE_PAGE.matcher(body).find()) {
                pages++;
            }
        }
        if (pages == 0) {
            throw new IOException("No pages found in " + file);
        }
        return pages;
    }

    /** Adds the objects packed in a Flate-compressed object stream that are not defined in the file itself. */
    private static void readObjectStream(String body, Map<Integer, String> objects) throws IOException {
        int stream = body.indexOf("stream");
        Matcher n = Pattern.compile("/N\\s+(\\d+)").matcher(body);
        Matcher first = Pattern.compile("/First\\s+(\\d+)").matcher(body);
        if (stream < 0 || !body.substring(0, stream).contains("/FlateDecode") || !n.find() || !first.find()) {
            return;
        }
        int start = stream + "stream".length();
        if (body.startsWith("\r\n", start)) {
            start += 2;
        } else if (body.startsWith("\n", start) || body.startsWith("\r", start)) {
            start += 1;
        }
        int end = body.indexOf("endstream", start);
        if (end < 0) {
            return;
        }
        byte[] packed = body.substring(start, end).getBytes("ISO-8859-1");
        String content = new String(inflate(packed), "ISO-8859-1");
        int firstOffset = Integer.parseInt(first.group(1));
        int count = Integer.parseInt(n.group(1));
        if (firstOffset > content.length()) {
            return;
        }
        String[] numbers = content.substring(0, firstOffset).trim().split("\\s+");
        for (int i = 0; i < count && 2 * i + 1 < numbers.length; i++) {
            Integer number = Integer.valueOf(numbers[2 * i]);
            int from = firstOffset + Integer.parseInt(numbers[2 * i + 1]);
            int to = 2 * i + 3 < numbers.length ? firstOffset + Integer.parseInt(numbers[2 * i + 3]) : content.length();
            if (!objects.containsKey(number) && from <= to && to <= content.length()) {
                objects.put(number, content.substring(from, to));
            }
        }
    }

    private static byte[] inflate(byte[] packed) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(packed);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int length = inflater.inflate(buffer);
                if (length == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, length);
            }
        } catch (DataFormatException e) {
            throw new IOException("Bad compressed object stream", e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int length; (length = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
