package com.baidu.input.sapi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.baidu.input.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterActivityTest {

    @Test
    public void showsThePassportTitleAndTheBackButtonLeavesThePage() {
        AccountCenterActivity page = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();

        assertEquals(page.getString(R.string.sapi_account_center_passport),
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_btn_left).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.title_btn_right).getVisibility());

        page.findViewById(R.id.title_btn_left).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aFailedAccountStatusRequestStillGoesOnToTheAccountCenter() {
        // The status request goes to the configured server, which nothing answers here.
        AccountCenterActivity page = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();

        // Nobody is signed in, so the page asks to sign in again and closes.
        assertEquals(page.getString(R.string.sapi_account_center_please_relogin),
                ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anInterruptedPermissionRequestAsksForThePermissionsAgain() {
        AccountCenterActivity page = Robolectric.buildActivity(AccountCenterActivity.class).setup().get();

        // Android answers an interrupted request with empty arrays
        page.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("请开启相机和存储权限", ShadowToast.getTextOfLatestToast());
        page.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertEquals("请开启存储权限", ShadowToast.getTextOfLatestToast());
    }
}
