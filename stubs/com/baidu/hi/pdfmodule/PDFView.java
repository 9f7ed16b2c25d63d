// Stand-in for the office/PDF document viewer SDK; documents are shown as plain text or web pages.
package com.baidu.hi.pdfmodule;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// There is no PDF renderer: a load shows nothing and reports the error to the error listener.
public class PDFView extends FrameLayout {

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator();
    }

    public class Configurator {

        private PdfErrorListener errorListener;

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator onError(PdfErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onPageChange(PdfPageListener listener) {
            return this;
        }

        public Configurator onLoad(PdfLoadListener listener) {
            return this;
        }

        public Configurator pageCounter(PdfPageCounter counter) {
            return this;
        }

        public void load() {
            if (errorListener != null) {
                errorListener.onError(new UnsupportedOperationException("no PDF renderer"));
            }
        }
    }
}
