// Stand-in for the face and barcode detection SDK; it detects nothing.
package com.baidu.idl.facesdk;

public class FaceAttribute {

    public int expression;
}
