package com.baidu.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input.layout.ciku.cell.CellManager;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.layout.ciku.cell.LocalCellView;
import com.baidu.input.pub.Global;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImeCellManActivityTest {

    @Test
    public void hotWordPageOpenedWithoutAnIndexClearsItsCountAndCloses() {
        Global.intArrayT[2] = 4;
        ImeCellManActivity page = Robolectric.buildActivity(ImeCellManActivity.class,
                new Intent().putExtra("key", 0xBD28)).setup().get();

        assertEquals(0, Global.intArrayT[2]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void tappingALocalCellsBoxDisablesItAndTappingAgainEnablesIt() throws Exception {
        Global.imeCore = null;
        Global.initGlobal(RuntimeEnvironment.getApplication());
        File cell = new File(RuntimeEnvironment.getApplication().getFilesDir(), "city.bcd");
        Files.write(cell.toPath(), new byte[] {1});
        int id = Global.imeCore.installCell(cell.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeCellManActivity.class)
                .putExtra("key", 0xBD28).putExtra("index", (byte) 1);
        ImeCellManActivity page = Robolectric.buildActivity(ImeCellManActivity.class, intent).setup().get();
        View window = page.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);

        View box = page.findViewById(R.id.cell_check);
        assertTrue(box.getWidth() > 0);
        box.performClick();
        assertFalse(CellManager.getCellById(id).getEnabled());
        box.performClick();
        assertTrue(CellManager.getCellById(id).getEnabled());
    }

    @Test
    public void aLocalCellsRowShowsItsNameAndWordCount() throws Exception {
        Global.imeCore = null;
        Global.initGlobal(RuntimeEnvironment.getApplication());
        File cell = new File(RuntimeEnvironment.getApplication().getFilesDir(), "city.bcd");
        Files.write(cell.toPath(), new byte[] {1});
        CellInfo installed = CellManager.getCellById(Global.imeCore.installCell(cell.getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeCellManActivity.class)
                .putExtra("key", 0xBD28).putExtra("index", (byte) 1);
        ImeCellManActivity page = Robolectric.buildActivity(ImeCellManActivity.class, intent).setup().get();

        TextView name = page.findViewById(R.id.cell_title);
        TextView count = page.findViewById(R.id.cell_status);
        assertEquals(installed.name, name.getText().toString());
        assertTrue(name.isShown() && name.getWidth() > 0);
        assertTrue(count.isShown() && count.getText().length() > 0);
    }

    @Test
    public void localCellPageShowsTheLocalCellsUnderATitleWhoseBackButtonLeaves() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImeCellManActivity.class)
                .putExtra("key", 0xBD28).putExtra("index", (byte) 1);
        ImeCellManActivity page = Robolectric.buildActivity(ImeCellManActivity.class, intent).setup().get();

        assertFalse(page.isFinishing());
        ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.title).getParent()).getChildAt(1);
        assertTrue(content.getChildAt(0) instanceof LocalCellView);
        View back = page.findViewById(R.id.banner_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(page.isFinishing());
    }
}
