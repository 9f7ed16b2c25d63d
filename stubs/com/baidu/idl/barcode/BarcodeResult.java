// Stand-in for the face and barcode detection SDK; it detects nothing.
package com.baidu.idl.barcode;

public class BarcodeResult {

    public byte[] code;
    public String encoding;
}
