// Stand-in for the base renderer of the office drawing library (drawing.core).
package com.baidu;

public abstract class BaseRenderer {
}
