/*
 * Holds one key's configuration, filled field by field from parsed ini data. parseField maps each
 * numeric field code to text, a char code, a number list or a style index, and clearField empties
 * many of the same codes when a patch removes them. The label, hint, icon, tip and default texts
 * sit in separate slots that getText and setText select by mode number. Hit bounds follow the key
 * bounds until field 26 gives them explicitly. Polygon regions are parsed from digits separated by
 * '_' or '|' into flat x,y arrays.
 */
package com.baidu.input.ime.params;

import android.graphics.Rect;

import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.ime.params.patch.AbsPatchableIniParam;
import com.baidu.input.ime.params.patch.IResFetcher;
import com.baidu.input.ime.params.patch.StyleIndex;

import java.io.UnsupportedEncodingException;

/**
 * 键盘参数。
 * 
 * 描述一个键的配置参数：各种显示的Style、名称、键值等。
 */
public abstract class BasicKeyParam extends AbsPatchableIniParam implements
		IPostEvent {
	// 按键名称。
	public String keyName;
	public String keyDescription;
	public int keyType;
	// 区域顶点坐标
	public boolean hasPrimaryRegion = false;
	public boolean hasSecondaryRegion;
	/**
	 * Flat x,y pairs parsed from field 45; null until that field arrives.
	 */
	protected short[] primaryRegions = null;
	protected short[] secondaryRegions = null;
	// 按键矩形位置大小。
	public Rect keyBounds = new Rect();
	// 按键判定的矩形位置大小。
	public Rect hitBounds = new Rect();
	// 样式索引。
	public StyleIndex normalStyle;
	/**
	 * Exactly ten style indices built from field 7; null until set, or after clearField(7).
	 */
	public StyleIndex[] normalStyles;
	public StyleIndex selectedStyle;
	public StyleIndex disabledStyle;
	public StyleIndex[] disabledStyles;
	public StyleIndex focusStyle;
	public StyleIndex[] pressedStyles;
	public int styleId;
	// 是否配置了名称、提示、图标或气泡提示。
	public boolean hasLabel = false;
	public int keyFlag;
	/**
	 * Comma-separated text read by getFlag; only a list of exactly five items is consulted.
	 */
	public String keyOptions;

	public int textValueId;
	public int labelMode;
	public int hintMode;
	public int iconMode;
	public int tipMode;
	/**
	 * Set by field 188, but field 9 also overwrites it with the text value id.
	 */
	public int keyLayoutCode;
	protected String labelText;
	protected String hintText;
	protected String iconText;
	protected String tipText;
	protected String defaultText;

	// 条件键字符集
	public String[] keyValues;
	public int keyWeight;
	/**
	 * Treated as 1-based by hasValidValues.
	 */
	public int valueIndex;
	/**
	 * Once field 26 is seen, a later field 16 no longer copies the key bounds into the hit bounds.
	 */
	protected boolean hasCustomHitBounds = false;
	public int[] sizeParams = null;
	/**
	 * Refreshed from the key bounds' height each time field 16 is parsed.
	 */
	short keyHeightPx; // 按键高度的像素值

	@Override
	public void parseField(IResFetcher resFetcher, int name, byte[] in, int len) {
		switch (name) {
		case 93:
			this.keyName = new String(in, 0, len);
			// Setting the name also resets styleId to this fixed value, so field 22 or 66
			// overrides it only if it comes later.
			this.styleId = 983133;
			break;
		case 191:
			this.keyDescription = new String(in, 0, len);
			break;
		case 194: // 条件键当前字符的索引
			this.valueIndex = parseDecimal(in, len);
			break;
		case 193: // 条件键字符集
			// Splits on single spaces, so "a b" gives two values and repeated spaces give empty
			// entries.
			this.keyValues = new String(in, 0, len).split(" ");
			// Input made only of spaces splits to an empty array, and then the style id is left
			// unchanged.
			if (this.keyValues == null || this.keyValues.length < 1) {
				break;
			}
			this.styleId = 983133;
			break;
		case 188:
			this.keyLayoutCode = parseCharCode(in, len);
			break;
		case 9:
			this.textValueId = parseCharCode(in, len);
			// The layout code mirrors the text value id and replaces any earlier field 188.
			this.keyLayoutCode = this.textValueId;

			// Only these two codes keep the raw bytes as default text; any other code leaves
			// defaultText untouched.
			if ((this.textValueId != 0x10000)
					&& (this.textValueId != 0x20000)) {
				break;
			}

			try {
				// The amount added matches the slot numbers in getText: 0 label, 1 icon, 2
				// default, 3 tip, 4 hint.
				this.textValueId += 2;
				this.defaultText = new String(in, 0, len, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			break;
		case 192:
			this.keyOptions = new String(in, 0, len);
			break;
		case 68:
		case 17:
			// Codes 68 and 17 both set the label.
			this.labelMode = parseCharCode(in, len);

			if ((this.labelMode == 0x10000)
					|| (this.labelMode == 0x20000)) {
				try {
					this.labelMode += 0;
					this.labelText = new String(in, 0, len, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}

			// hasLabel is set for any label, hint, icon or tip field, whatever code was parsed.
			this.hasLabel = true;
			break;
		case 18:
			this.hintMode = parseCharCode(in, len);

			if ((this.hintMode == 0x10000)
					|| (this.hintMode == 0x20000)) {
				try {
					this.hintMode += 4;
					this.hintText = new String(in, 0, len, "UTF-8");
				} catch (Exception e) {
				}
			}

			this.hasLabel = true;
			break;
		case 19:
			this.iconMode = parseCharCode(in, len);

			if ((this.iconMode == 0x10000)
					|| (this.iconMode == 0x20000)) {
				try {
					this.iconMode++;
					this.iconText = new String(in, 0, len, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}

			this.hasLabel = true;
			break;
		case 20:
			this.tipMode = parseCharCode(in, len);
			if ((this.tipMode == 0x10000)
					|| (this.tipMode == 0x20000)) {
				try {
					this.tipMode += 3;
					this.tipText = new String(in, 0, len, "UTF-8");
				} catch (UnsupportedEncodingException e) {
				}
			}

			this.hasLabel = true;
			break;
		case 21: // 按键宽度所占比例
			this.keyWeight = parseCharCode(in, len);
			break;
		case 66:
		case 22:
			this.styleId = parseCharCode(in, len);
			break;
		case 45: {
			parsePrimaryRegions(in, len);
			// The flag only turns on here; a later field 45 does not turn it off.
			if (!this.hasPrimaryRegion) {
				this.hasPrimaryRegion = this.primaryRegions == null ? false
						: true;
			}
			break;
		}

		case 166: {
			parseSecondaryRegions(in, len);
			if (!this.hasSecondaryRegion) {
				this.hasSecondaryRegion = this.secondaryRegions == null ? false
						: true;
			}
			break;
		}
		case 16: {
			// Four ints are x, y, width and height, with right and bottom derived from them. For
			// example, 10,20,30,40 gives a rect from (10,20) to (40,60).
			int[] info = parseIntList(in, len, 4);
			this.keyBounds.left = info[0];
			this.keyBounds.top = info[1];
			this.keyBounds.right = info[0] + info[2];
			this.keyBounds.bottom = info[1] + info[3];

			// Custom hit bounds from field 26 are kept; if field 26 arrives later, it overwrites
			// this copy.
			if (!this.hasCustomHitBounds) {
				this.hitBounds.set(this.keyBounds);
			}

			this.keyHeightPx = (short) this.keyBounds.height();
		}
			break;
		case 26:
			int[] info = parseIntList(in, len, 4);

			this.hasCustomHitBounds = true;
			this.hitBounds.left = info[0];
			this.hitBounds.top = info[1];
			this.hitBounds.right = info[0] + info[2];
			this.hitBounds.bottom = info[1] + info[3];
			break;

		case 96:
			this.selectedStyle = new StyleIndex(resFetcher,
					parseDecimal(in, len));
			break;

		case 6:
			this.normalStyle = new StyleIndex(resFetcher,
					parseDecimal(in, len));
			break;

		case 7:
			// Exactly ten values are read, and each becomes a StyleIndex resolved through
			// resFetcher.
			int[] vals = parseIntList(in, len, 10);
			StyleIndex[] normalStyles = new StyleIndex[10];
			for (int i = 0; i < 10; i++) {
				normalStyles[i] = new StyleIndex(resFetcher, vals[i]);
			}
			this.normalStyles = normalStyles;
			break;
		case 103:
			this.disabledStyle = new StyleIndex(resFetcher,
					parseDecimal(in, len));
			break;

		case 104:
			int[] vals0 = parseIntList(in, len, 10);
			StyleIndex[] disabledStyles = new StyleIndex[10];
			for (int i = 0; i < 10; i++) {
				disabledStyles[i] = new StyleIndex(resFetcher, vals0[i]);
			}
			this.disabledStyles = disabledStyles;
			break;
		case 105:
			this.focusStyle = new StyleIndex(resFetcher,
					parseDecimal(in, len));
			break;
		case 24:
			// vals is declared in case 7 but shares the switch scope, so here it is only assigned.
			vals = parseIntList(in, len, 10);
			StyleIndex[] pressedStyles = new StyleIndex[10];
			for (int i = 0; i < 10; i++) {
				pressedStyles[i] = new StyleIndex(resFetcher, vals[i]);
			}
			this.pressedStyles = pressedStyles;
			break;

		case 67:
			this.keyFlag = parseCharCode(in, len);
			break;

		case 95:
			this.sizeParams = parseIntList(in, len, 2);
			break;

		}
	}

	/**
	 * 是否存在多边形区域！
	 */
	public boolean hasRegions() {
		return this.hasPrimaryRegion || this.hasSecondaryRegion;
	}

	/**
	 * 增加patch中对应字段的处理（清空字段）。
	 */
	@Override
	public void clearField(int name) {
		// Resets fields named by a patch; codes not listed, such as the text, region and condition
		// fields, keep their values. Clearing 93 also zeroes styleId, as parseField sets it there.
		switch (name) {
		case 6:
			this.normalStyle = null;
			break;
		case 7:
			this.normalStyles = null;
			break;
		case 66:
		case 22:
			this.styleId = 0;
			break;
		case 21:
			this.keyWeight = 0;
			break;
		case 67:
			this.keyFlag = 0;
			break;
		case 16:
			this.keyBounds.setEmpty();
			break;
		case 26:
			this.hitBounds.setEmpty();
			break;
		case 93:
			this.keyName = null;
			this.styleId = 0;
			break;
		case 95:
			this.sizeParams = null;
			break;
		case 96:
			this.selectedStyle = null;
			break;

		case 103:
			this.disabledStyle = null;
			break;

		case 104:
			this.disabledStyles = null;
			break;
		case 105:
			this.focusStyle = null;
			break;

		case 24:
			this.pressedStyles = null;
			break;
		}
	}

	/**
	 * 处理区域点坐标属性。
	 */
	private void parseSecondaryRegions(byte[] in, int len) {
		// The array gets two slots per '_' because both '_' and '|' end a value in
		// parseRegionValues.
		int count = this.countRegions(in, len);
		this.secondaryRegions = new short[count << 1];
		parseRegionValues(in, len, this.secondaryRegions);
	}

	/**
	 * 处理区域点坐标属性。
	 */
	private void parsePrimaryRegions(byte[] in, int len) {
		int count = this.countRegions(in, len);
		this.primaryRegions = new short[count << 1];
		parseRegionValues(in, len, this.primaryRegions);
	}

	/**
	 * 计算有多少个点坐标。
	 */
	private int countRegions(byte[] in, int len) {
		// Counts only '_' bytes; '|' separators are not counted.
		byte count = (byte) 0;
		for (int i = 0; i < len; i++) {
			if (in[i] == '_')
				count++;
		}
		return count;
	}

	/**
	 * 获取区域点坐标。
	 * 
	 * @param out
	 *            输出点坐标列表，每相邻两个为一个点的坐标。
	 */
	private final void parseRegionValues(byte[] in, int len, short[] out) {
		// Fills out in order, one value per separator. For example, "10_20|30_40" counts two '_',
		// so the array has 4 slots; 10, 20 and 30 are written at their separators and the trailing
		// 40 lands in out[3].
		int n = 0;
		short val = 0;

		for (int i = 0; i < len; i++) {
			if (in[i] >= '0' && in[i] <= '9') {
				// in[i] & 0xF turns an ASCII digit into its value, so '7' (0x37) gives 7; other
				// bytes such as spaces are skipped without ending the value.
				val = (short) (val * 10 + (short) (in[i] & 0xF));
				continue;
			}
			if (in[i] == '_') {
				out[n++] = val;
				val = 0;
				continue;
			}

			if (in[i] == '|') { // | 也作为分隔符
				out[n++] = val;
				val = 0;
				continue;
			}
		}
		// A trailing value with no separator is stored only when it is nonzero; otherwise the slot
		// keeps its initial 0.
		if (val > 0) {
			out[n] = val;
		}
	}

	/**
	 * 获取按键上的文字。
	 * 
	 * @param textMode
	 *            文字类型。
	 */
	public final String getText(int textMode) {
		String ret;
		// Modes 0, 1, 3 and 4 pick their own slot; any other mode, including 2, returns the
		// default text.
		switch (textMode) {
		case 4: // hint text
			ret = this.hintText;
			break;

		case 1: // icon text
			ret = this.iconText;
			break;

		case 0: // label text
			ret = this.labelText;
			break;

		case 3: // tip text
			ret = this.tipText;
			break;
		default: // default
			ret = this.defaultText;
			break;
		}
		return ret;
	}

	/**
	 * 设置按键上的文字。
	 * 
	 * @param textMode
	 *            文字类型。
	 */
	public final void setText(int textMode, String text) {
		switch (textMode) {
		case 4: // hint text
			this.hintText = text;
			break;

		case 1: // icon text
			this.iconText = text;
			break;

		case 0: // label text
			this.labelText = text;
			break;

		case 3: // tip text
			this.tipText = text;
			break;

		default: // default
			this.defaultText = text;
		}
	}

	/**
	 * 获取按键配置的标志位。
	 * 
	 * @param index
	 *            指定读取哪一个标志位。
	 * @return 对应标志位是否为"1"；未配置时返回 true。
	 */
	public boolean getFlag(int index) {
		// Returns true when no options are set, when they do not split into exactly five parts, or
		// when the index is outside 0 to 4.
		boolean ret = true;
		if (this.keyOptions != null) {
			String[] flags = this.keyOptions.split(",");
			if (flags != null && flags.length == 5) {

				// The index order differs from the position: 0 reads flags[0], 1 reads flags[2], 2
				// reads flags[4], 3 reads flags[3] and 4 reads flags[1]. For example, "1,0,1,0,0"
				// gives true for 0 and 1, and false for 2, 3 and 4.
				switch (index) {
				case 0: {
					ret = flags[0].equals("1");
					break;
				}
				case 1: {
					ret = flags[2].equals("1");
					break;
				}
				case 2: {
					ret = flags[4].equals("1");
					break;
				}
				case 3: {
					ret = flags[3].equals("1");
					break;
				}
				case 4: {
					ret = flags[1].equals("1");
					break;
				}

				}

			}
		}
		return ret;
	}

	public boolean hasValidValues() {
		// With three values, indices 1 to 3 are valid and 0 is not.
		return (keyValues != null) && (keyValues.length != 0)
				&& (valueIndex > 0) && (valueIndex <= keyValues.length);
	}

}
