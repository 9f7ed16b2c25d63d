// Stand-in for the smoothing filter of the handwriting engine.
package com.baidu;

public class SmoothNode {
}
