/*
 * Writes a whole Info as one row, setting every contact column, so null fields in info clear
 * stored values. The role field picks the row to update, while the stored role comes from
 * info.role. role, manager and info must all be set before run is called.
 */
package com.baidu.input.ime.smartreply.info;

import android.content.ContentValues;

class SaveInfoTask implements Runnable {
    String role;
    InformationManager manager;
    Info info;

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("officeaddress", info.officeAddress);
        values.put("homeaddress", info.homeAddress);
        values.put("email", info.email);
        values.put("mobile", info.mobile);
        values.put("qq", info.qq);
        values.put("weixin", info.weixin);
        values.put("role", info.role);
        if (manager.queryInfo(role) == null) {
            manager.database.insert("info", null, values);
        } else {
            manager.database.update("info", values, "role = ? ", new String[]{role});
        }
    }
}
