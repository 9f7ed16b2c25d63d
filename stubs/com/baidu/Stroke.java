// Stand-in for the stroke type of the office drawing library (drawing.core).
package com.baidu;

public interface Stroke {
}
