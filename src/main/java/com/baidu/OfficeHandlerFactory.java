/*
 * Chooses the OfficeCallback handler for a file from the ending of its path.
 */
package com.baidu;

import com.baidu.hi.officemodule.widget.OfficeView;

public class OfficeHandlerFactory {
    public OfficeHandlerFactory() {
    }

    public static OfficeCallback create(OfficeView officeView, String path) {
        // Endings are tested in the order doc, xls, ppt, xlsx, case-sensitive: a.xls gives
        // XlsHandler, while a.docx and a.DOC give null, and a null path throws
        // NullPointerException.
        return path.endsWith("doc") ? new DocHandler(officeView) : (path.endsWith("xls") ? new XlsHandler(officeView) : (path.endsWith("ppt") ? new PptHandler(officeView) : (path.endsWith("xlsx") ? new XlsxHandler(officeView) : null)));
    }
}
