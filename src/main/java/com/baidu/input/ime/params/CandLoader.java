/*
 * Loads the candidate-word panel configuration from a skin ini file. load builds a loader and
 * resolves the path, and parseIni calls back onSectionBegin and onIntValue for each section and
 * field. A numeric type code tells sections apart: one creates the style param, two create normal
 * and pressed icons indexed by sectionIndex, and one sets this loader's margins, scale and style
 * indices. The style section must come before the icon sections, since their arrays are sized from
 * its counts. After loading, init prepares the icons and animation targets, and resizeIcons scales
 * the sizes.
 */
package com.baidu.input.ime.params;

import com.baidu.input.ime.params.anim.IAnimTarget;
import com.baidu.input.ime.params.enumtype.KeymapNameMode;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.util.SkinPathUtil;

/**
 * 联想词控件加载器。
 */
public final class CandLoader extends AbsIniLoader {
	/**
	 * Created when the style section begins; the icon getters, resizeIcons and getAnimTarget read
	 * it.
	 */
	private CandStyleParam styleParam;

	/**
	 * 正常态的图标。
	 */
	private IconParam[] normalIcons;

	/**
	 * 按下态的图标。
	 */
	private IconParam[] selectedIcons;

	public short marginLeft;
	public short marginTop;
	public short marginRight;
	public short marginBottom;
	/**
	 * Read from field 0x2a and multiplied in resizeIcons; the product is cut back to a short, so 3
	 * scaled by 1.5 becomes 4.
	 */
	public short scaleY;
	public KeymapNameMode nameMode;
	// 菜单文字、图标、图标背景、层级及选中、悬停样式
	public short textStyleIndex;
	public short iconStyleIndex;
	public short iconBackStyleIndex;
	public short levelStyleIndex;
	public short selectStyleId;
	public short hoverStyleId;

	/**
	 * 加载联想词控件。
	 * 
	 * @param skinName
	 *            联想词样式文件名。
	 */
	public static final CandLoader load(String skinName) {
		// parseIni fills this loader through the onSectionBegin and onIntValue callbacks.
		CandLoader candidate = new CandLoader();
		// 联想词样式文件路径。
		String path = SkinPathUtil.buildSkinPath(skinName, false);
		candidate.parseIni(loadFile(getSkinType(),
				path, (byte) 10), true);
		return candidate;
	}

	/**
	 * 按比例调整联想词样式。
	 * 
	 * @param widthScale
	 *            宽度缩放系数。
	 * @param heightScale
	 *            高度缩放系数。
	 */
	public final void resizeIcons(float widthScale, float heightScale,
			float irrationalRatio) {
		// The style's resize takes the height factor first, so its vertical values are scaled by
		// irrationalRatio, not heightScale, and its horizontal ones by widthScale.
		this.styleParam.resize(irrationalRatio, widthScale);
		if (this.normalIcons != null) {
			for (IconParam icon : normalIcons) {
				if (icon != null) {
					// Only the normal icons are scaled here; size and offset use the same factors.
					icon.size[0] *= widthScale;
					icon.size[1] *= heightScale;
					icon.offset[0] *= widthScale;
					icon.offset[1] *= heightScale;

				}
			}
		}
		this.scaleY *= heightScale;
	}

	/**
	 * 获取联想词控件样式。
	 * 
	 * @return 联想词控件样式。
	 */
	public final CandStyleParam getStyleParam() {
		return styleParam;
	}

	/**
	 * 获取正常态的指定图标。
	 * 
	 * @param index
	 *            图标索引。
	 */
	public final IconParam getIcon(int index) {
		// Valid indices run from 1 to normalIconCount, since the array has count + 1 slots and
		// index 0 is excluded. For example, with 3 icons, indices 1 to 3 return entries while 0
		// and 4 return null; a slot that no section filled also returns null.
		return (this.normalIcons != null && index > 0 && index <= this.styleParam.normalIconCount) ? this.normalIcons[index]
				: null;
	}

	/**
	 * 获取按下态的指定图标。
	 * 
	 * @param index
	 *            图标索引。
	 */
	public final IconParam getSelectedIcon(int index) {
		return (this.selectedIcons != null && index > 0 && index <= this.styleParam.selectedIconCount) ? this.selectedIcons[index]
				: null;
	}

	/**
	 * Call after load: it initializes each parsed normal icon and builds the style's animation
	 * targets.
	 */
	public final void init() {
		if (this.normalIcons != null) {
			for (IconParam icon : normalIcons) {
				if (icon != null) {
					icon.init();
				}
			}
		}
		if (this.styleParam != null) {
			this.styleParam.createTargets();
		}
	}

	@Override
	protected final void onSectionBegin(int type) {
		switch (type) {
		case 0x43414e:
			// A second style section replaces the first.
			this.styleParam = new CandStyleParam();
			break;
		case 0x49434f:
			if (this.normalIcons == null) {
				// The array is sized from the style's icon count, so the style struct must be
				// parsed before any icon struct. sectionIndex must not exceed that count.
				this.normalIcons = new IconParam[this.styleParam.normalIconCount + 1];
			}
			this.normalIcons[this.sectionIndex] = new IconParam();
			break;
		case 0x544950:
			if (this.selectedIcons == null) {
				// Sized the same way as the normal icons, but from selectedIconCount.
				this.selectedIcons = new IconParam[this.styleParam.selectedIconCount + 1];
			}
			this.selectedIcons[this.sectionIndex] = new IconParam();
			break;
		}
	}

	@Override
	protected final void onIntValue(int type, int field, int len) {
		switch (type) {
		case 0x43414e:
			this.styleParam.applyField(field, valueBuffer, len);
			break;
		case 0x49434f:
			this.normalIcons[this.sectionIndex].applyField(field, this.valueBuffer, len);
			break;
		case 0x535749:
			// For this loader's own section, the value length is passed on to setValueField.
			this.setValueField(field, len);
			break;
		case 0x544950:
			this.selectedIcons[this.sectionIndex].applyField(field, this.valueBuffer, len);
			break;
		}
	}

	private final void setValueField(int field, int value) {
		switch (field) {
		case 0x5e:
			// The parsed value is narrowed to a byte before the lookup.
			this.nameMode = KeymapNameMode.fromCode((byte) parseIntValue(value));
			break;
		case 0x46:
			// Values are narrowed to short, so anything past the short range wraps.
			this.marginLeft = (short) parseIntValue(value);
			break;
		case 0x47:
			this.marginTop = (short) parseIntValue(value);
			break;
		case 0x48:
			this.marginRight = (short) parseIntValue(value);
			break;
		case 0x49:
			this.marginBottom = (short) parseIntValue(value);
			break;
		case 0x2a:
			this.scaleY = (short) parseIntValue(value);
			break;
		case 0x4a:
			this.textStyleIndex = (short) parseIntValue(value);
			break;
		case 0x4b:
			this.iconStyleIndex = (short) parseIntValue(value);
			break;
		case 0x4c:
			this.iconBackStyleIndex = (short) parseIntValue(value);
			break;
		case 0x4d:
			this.levelStyleIndex = (short) parseIntValue(value);
			break;
		case 0x4e:
			this.selectStyleId = (short) parseIntValue(value);
			break;
		case 0x4f:
			this.hoverStyleId = (short) parseIntValue(value);
			break;
		}
	}

	public IAnimTarget getAnimTarget(EventConfig config) {

		// Returns null when the style has not built any targets.
		return this.styleParam.getTarget(config);
	}

}
