// Stand-in for the image classification SDK; classifies nothing.
package com.baidu.vis.ClassIfication;

public class Response {
}
