// Stand-in for the face/barcode detection SDK; detects nothing.
package com.baidu.idl.barcode;

public class BarcodeResult {
}
