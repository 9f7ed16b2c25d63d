/*
 * Loads the skin's time.ini and turns its sections into an array of TimeCondition objects as the
 * INI parser calls back for each section start and integer item. The header's item 165 sizes the
 * array, so it must be parsed before any condition section. Each condition section then creates
 * the entry at sectionIndex, and its items 118 and 119 fill that entry's start and end time
 * strings, decoded as UTF-8. getCondition reads the array by index, and clean drops it.
 */
package com.baidu.input.ime.params;

import com.baidu.input.ime.params.condition.TimeCondition;
import com.baidu.input.ime.params.util.SkinPathUtil;

import java.io.UnsupportedEncodingException;

public class TimeLoader extends AbsIniLoader {

	private TimeCondition[] conditions;
	private int maxIndex;

    public void init() {
        String name = SkinPathUtil.buildSkinPath("time.ini", false);
        fileData = loadFile(skinType, name, (byte) 0);
        // Parsing runs only when loadFile returned data; otherwise conditions stays null and
        // getCondition returns null for every index.
        if (fileData != null) {
            parseIni(fileData, false);
        }
    }

    public TimeCondition getCondition(int index) {
        if (conditions != null && index >=0 && index < conditions.length) {
            return conditions[index];
        } else {
            return null;
        }
    }

    @Override
    protected void onSectionBegin(int sec)	{
		switch (sec)	{
		case 5523789:	// time condition section
			// Sections past the header's highest index are skipped: with maxIndex 2, slots 0 to 2
			// are filled and a fourth section is ignored.
			if (sectionIndex <= maxIndex) {
				conditions[sectionIndex] = new TimeCondition();
			}
			break;
		}
	}

	@Override
    protected void onIntValue(int sec, int item, int vLen)	{
		switch (sec)	{
		case 4672591:	// header section
			switch (item)	{
			case 165:	// highest condition index
				maxIndex = parseIntValue(vLen);
				// One more slot than the highest index, so maxIndex 3 allocates four slots, 0 to
				// 3.
				conditions = new TimeCondition[maxIndex + 1];
				break;
			}
			break;
		case 5523789:	// time condition section
			switch (item)	{
			case 118:	// start time
			case 119:	// end time
				try	{
					String time = new String(valueBuffer, 0, vLen, "UTF-8");
					// Same bound as in onSectionBegin, which must already have created the entry
					// at this index.
					if (sectionIndex <= maxIndex)	{
						if (item == 118)
							conditions[sectionIndex].setStartTime(time);
						else if (item == 119)
							conditions[sectionIndex].setEndTime(time);
					}
				} catch (UnsupportedEncodingException e) {
					// If UTF-8 decoding fails, the value is dropped and the entry keeps its
					// previous time.
					break;
				}
				break;
			}
			break;
		}
	}

    public void clean()	{
		maxIndex = 0;
		conditions = null;
	}

}
