/*
 * Plain holder for one row of the info table, filled field by field by
 * InformationManager.queryInfo and read by SaveInfoTask.
 */
package com.baidu.input.ime.smartreply.info;

public class Info {

    int id;
    String role;

    String officeAddress;

    String homeAddress;

    String mobile;

    String qq;

    String weixin;

    String email;

    Info() {
    }

}
