// Stand-in for the accessibility service SDK.
package com.baidu.acs.service;

public class AcsService {
}
