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
}
