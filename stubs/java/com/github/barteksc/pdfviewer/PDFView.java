// Plain stand-in for the PDF renderer com.github.barteksc.pdfviewer.PDFView: a view that takes the document and renders nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {

    private byte[] document;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public class Configurator {

        private final byte[] bytes;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * The library decodes the bytes in the background here; this stub only stores them and
         * redraws.
         */
        public void load() {
            document = bytes;
            invalidate();
        }
    }
}
