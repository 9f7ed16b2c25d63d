// Stand-in for the office/PDF document viewer SDK; documents are shown as plain text or web pages.
package com.baidu.hi.pdfmodule;

public interface PdfLoadListener {

    void onLoadComplete(int pageCount);
}
