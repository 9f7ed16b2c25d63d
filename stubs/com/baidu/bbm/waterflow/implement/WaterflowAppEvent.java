// Stand-in for the usage statistics SDK; records nothing.
package com.baidu.bbm.waterflow.implement;

public class WaterflowAppEvent {
}
