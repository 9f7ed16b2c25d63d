package com.baidu.input.ime.params;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbsIniLoaderTest {

    private static final class Recorder extends AbsIniLoader {
        final List<String> seen = new ArrayList<>();

        Recorder() {
            super((byte) 0);
        }

        @Override
        protected void onSectionBegin(int section) {
            seen.add("[" + Integer.toHexString(section) + " " + sectionIndex + "]");
        }

        @Override
        protected void onIntValue(int section, int key, int len) {
            seen.add(key + "=" + new String(valueBuffer, 0, len, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void sectionsAreNamedByTheirFirstLettersAndNumberedByTheirDigitsAndKeysByNumberOrLetter() {
        Recorder loader = new Recorder();
        String ini = "[PANEL]\r\n5=300,100\r\n12=3 \r\n"
                + "[KEY12]\n9=a\nA=x\nab=skipped\n=empty\n"
                + "[KEY]\n16=0,0,100,100\n";
        loader.parseIni(ini.getBytes(StandardCharsets.US_ASCII), true);

        assertEquals(List.of(
                "[50414e 0]", "5=300,100", "12=3",
                "[4b4559 12]", "9=a", "65=x",
                "[4b4559 0]", "16=0,0,100,100"), loader.seen);
    }
}
