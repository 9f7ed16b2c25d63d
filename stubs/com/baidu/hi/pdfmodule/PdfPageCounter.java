// Stand-in for the office/PDF document viewer SDK; documents are shown as plain text or web pages.
package com.baidu.hi.pdfmodule;

import android.content.Context;
import android.widget.TextView;

// Shows the page count in its text view; with no renderer there is no page to count.
public class PdfPageCounter {

    public PdfPageCounter(Context context, TextView pageView) {
    }
}
