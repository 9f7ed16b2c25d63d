package com.baidu.aiboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ImeAccountActivityTest {

    @Test
    public void withoutSignInTheCallerIsAnsweredCanceled() {
        ImeAccountActivity page = Robolectric.buildActivity(ImeAccountActivity.class).setup().get();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(page).getResultCode());
        assertFalse(Shadows.shadowOf(page).getResultIntent().getBooleanExtra("result", true));
    }
}
