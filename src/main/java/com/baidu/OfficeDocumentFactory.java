/*
 * Picks a DocumentLoader by how the path ends: doc, xls, ppt or xlsx. Any other ending, such as
 * docx or pptx, gets null, so callers must check the result.
 */
package com.baidu;

import android.content.Context;

public class OfficeDocumentFactory {


    public static DocumentLoader createConverter(Context context, OfficeCallback listener, String filePath) {
        if (filePath.endsWith("doc")) {
            return new DocConverter(context, listener, filePath);
        } else if (filePath.endsWith("xls")) {
            return new XlsConverter(context, listener, filePath);
        } else if (filePath.endsWith("ppt")) {
            return new PptConverter(context, listener, filePath);
        } else if (filePath.endsWith("xlsx")) {
            return new XlsxConverter(context, listener, filePath);
        }
        return null;
    }


}
