// Stand-in for the office/PDF document viewer SDK; documents are shown as plain text or web pages.
package com.baidu.hi.pdfmodule;

public interface PdfPageListener {

    void onPageChanged(int page, int pageCount);
}
