package com.baidu.input.emotion.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.baidu.sapi2.SapiWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void notSignedInShowsTheSignInPageAndBackEndsWithoutResult() {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("emotion_id", "42")).setup().get();
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);

        assertTrue(content.getChildAt(0) instanceof SapiWebView);

        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(page).getResultCode());
    }
}
