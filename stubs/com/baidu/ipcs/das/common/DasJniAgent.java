// Stand-in for the data collection SDK; collects nothing.
package com.baidu.ipcs.das.common;

public class DasJniAgent {
}
