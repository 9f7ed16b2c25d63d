/*
 * Collects the operating icons held by the OperatingMenuIconManager singleton into a new list. It
 * leaves out icons whose click type is "tab" when AppTabList reports their tab as disabled, and
 * returns an empty list when the manager has none.
 */
package com.baidu.input.ime.reconstruction.data;

import com.baidu.input.ime.editor.popupdelegate.logomenu.OperatingIcon;
import com.baidu.input.ime.event.OperatingMenuIconManager;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OperatingIconCategory {

    public List<OperatingIcon> getOperatingIcons() {
        List<OperatingIcon> operatingIcons = new ArrayList<OperatingIcon>();
        List<OperatingIcon> iconsFromJson = OperatingMenuIconManager.getInstance(Global.getAppContext()).getIcons();
        if (iconsFromJson != null) {
            Iterator<OperatingIcon> iterator = iconsFromJson.iterator();
            while (iterator.hasNext()) {
                OperatingIcon operatingIcon = iterator.next();
                // Disabled tab icons are removed from the manager's returned list itself before it
                // is copied.
                if ("tab".equals(operatingIcon.clickType)
                        && !AppTabList.isTabEnabled(operatingIcon.tabKey)) {
                    iterator.remove();
                }
            }
            operatingIcons.addAll(iconsFromJson);
        }
        return operatingIcons;
    }
}
