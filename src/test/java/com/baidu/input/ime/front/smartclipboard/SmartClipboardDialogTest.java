package com.baidu.input.ime.front.smartclipboard;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartClipboardDialogTest {

    @Test
    public void theFinishButtonWithNoColourSetIsDrawnInTheDefaultColour() {
        IViewContainer cand = ViewContainer.getViewContainer("KEY_CAND");
        // Only takes the view; the keyboard's container needs a running keyboard.
        ViewContainer.registerViewContainer("KEY_CAND", (IViewContainer) Proxy.newProxyInstance(
                IViewContainer.class.getClassLoader(), new Class[]{IViewContainer.class},
                (proxy, method, args) -> null));
        try {
            SmartClipboardDialog dialog = new SmartClipboardDialog.Builder()
                    .setContext(RuntimeEnvironment.getApplication()).setContent("ab").create();
            TextView finish = dialog.showSegAfterDirect(Arrays.asList("a", "b"))
                    .findViewById(R.id.tv_finish_clipboard);

            assertEquals(RuntimeEnvironment.getApplication().getResources()
                    .getColor(R.color.layout_name_text), finish.getCurrentTextColor());
        } finally {
            ViewContainer.registerViewContainer("KEY_CAND", cand);
        }
    }
}
