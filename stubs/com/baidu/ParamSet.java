// Stand-in for a saved parameter set of the Live2D framework.
package com.baidu;

public class ParamSet {
}
