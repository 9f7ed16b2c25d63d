// Stand-in for the face/barcode detection SDK; detects nothing.
package com.baidu.idl.facesdk;

public class FaceAttribute {
}
