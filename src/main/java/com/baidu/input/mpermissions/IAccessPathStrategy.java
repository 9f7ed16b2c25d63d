/*
 * Supplies the primary storage path and the list of storage volume paths.
 */
package com.baidu.input.mpermissions;

import java.io.File;
import java.util.List;

public interface IAccessPathStrategy {
    File getPrimaryPath();

    List<File> getVolumePaths();
}
