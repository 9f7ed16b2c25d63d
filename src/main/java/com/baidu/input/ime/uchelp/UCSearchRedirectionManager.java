package com.baidu.input.ime.uchelp;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

/**
 * The search redirection offered while typing into the UC browser: a button above the keyboard
 * that searches the field's text with this app's search.
 */
public final class UCSearchRedirectionManager {

    private static final String[] UC_PACKAGES = {"com.UCMobile", "com.uc.browser"};

    /**
     * The label of the redirection button.
     */
    public static final int searchConfig = R.string.uc_search_redirection;

    private UCSearchRedirectionManager() {
    }

    /**
     * True while the editor belongs to the UC browser.
     */
    public static boolean isEnabled() {
        String packageName = Global.getEditorPackageName();
        for (String uc : UC_PACKAGES) {
            if (uc.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
