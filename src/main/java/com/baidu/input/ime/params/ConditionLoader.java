/*
 * Loads condition.ini into an array of condition composers. init creates the time loader and the
 * parser, reads the file and parses it when it is found. A global section gives the composer count
 * and sizes the array; each condition section then creates a composer at its index and sets the
 * parsed condition on it. finishComposers refreshes every composer, and clean resets the count and
 * the array and cleans the time loader.
 */
package com.baidu.input.ime.params;

import com.baidu.input.ime.params.condition.ConditionComposer;
import com.baidu.input.ime.params.condition.ConditionParser;
import com.baidu.input.ime.params.condition.ICondition;
import com.baidu.input.ime.params.util.SkinPathUtil;

import java.io.UnsupportedEncodingException;

public class ConditionLoader extends AbsIniLoader {
	ConditionParser mParser;
	private int mCount;
	ConditionComposer[] composers;
	TimeLoader mTimeLoader;

	public void init() {
		mTimeLoader = new TimeLoader();
		mTimeLoader.init();
		mParser = new ConditionParser(mTimeLoader);

		String path = SkinPathUtil.buildSkinPath("condition.ini", false);
		fileData = loadFile(skinType, path,
				(byte) 0);
		if (this.fileData != null) {
			parseIni(fileData, false);
		}

	}

	@Override
	protected void onSectionBegin(int type) {
		switch (type) {
		case 0x434f4e:
			// Indices 0 to mCount fit the count + 1 slots; larger indices are skipped.
			if (sectionIndex <= mCount) {
				composers[sectionIndex] = new ConditionComposer();
			}
			break;
		}

	}

	@Override
	protected void onIntValue(int type, int field, int len) {
		switch (type) {
		case 0x474c4f:
			switch (field) {
			case 0xa3:
				mCount = parseIntValue(len);
				// A count of 3 gives four slots, 0 to 3.
				composers = new ConditionComposer[mCount + 1];
				break;
			}
			break;
		case 0x434f4e:
			switch (field) {
			case 0x2e:
				try {
					String temp_condition_value = new String(valueBuffer, 0, len,
							"UTF-8");
					if (sectionIndex <= mCount) {
						ConditionComposer composer = composers[sectionIndex];
						// The condition is parsed even when no composer exists at this index, and
						// is then dropped.
						ICondition condition = mParser.parse(temp_condition_value);
						if (composer != null) {
							composer.setCondition(condition);
						}
					}
				} catch (UnsupportedEncodingException e) {

				}
				break;
			default:
				break;
			}
			break;
		}

	}
	
	public void finishComposers() {
		if (composers != null) {
			for (ConditionComposer composer : composers) {
				if (composer != null) {
					composer.refresh();
				}

			}
		}
	}
	
	public void clean() {
		mCount = 0;
		composers = null;
		if (mTimeLoader != null) {
			mTimeLoader.clean();
		}
	}

}
