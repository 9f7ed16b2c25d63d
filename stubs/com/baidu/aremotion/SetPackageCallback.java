// Stand-in for the AR emotion rendering engine; renders nothing.
package com.baidu.aremotion;

public interface SetPackageCallback {
}
