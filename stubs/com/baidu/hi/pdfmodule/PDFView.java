// Stand-in for the office/PDF document viewer SDK; shows documents as plain views.
package com.baidu.hi.pdfmodule;

public class PDFView extends android.widget.FrameLayout {
}
