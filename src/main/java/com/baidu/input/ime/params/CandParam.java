/*
 * Holds the candidate area's settings for a keymap: mode, bounds and the path of its style file.
 * Each new instance first copies these from the active keymap loader's candidate, and applyField
 * can then overwrite them from parsed fields. init loads the style file into a CandLoader, and
 * applyMode pushes the mode to the shared input state as a candidate model and a voice switch.
 */
package com.baidu.input.ime.params;

import android.graphics.Rect;

import com.baidu.ServiceLocator3;

/**
 * 联想词配置参数。
 */
public final class CandParam extends IniParam {
	/**
	 * 联想词控件加载器。
	 */
	public CandLoader loader;

	/**
	 * 联想词模式。
	 */
	public int mode = 0;

	/**
	 * 联想词区域位置大小。
	 */
	public Rect bounds = new Rect();

	/**
	 * 联想词区域位置大小的副本。
	 */
	public Rect initialBounds;

	/**
	 * 联想词控件样式文件路径。
	 */
	private String skinPath;

	/**
	 * 构造联想词参数。
	 */
	public CandParam() {
		copyFromDefault();
	}

	/**
	 * 构造联想词参数。
	 */
	@SuppressWarnings("unused")
	public CandParam(byte copy) {
		// The argument is not used; this behaves like the no-argument constructor.
		copyFromDefault();
	}

	/**
	 * 从当前加载的键盘复制配置参数。
	 */
	private boolean copyFromDefault() {
		// Returns true whenever an active loader exists, even if it has no candidate to copy. The
		// bounds are copied into new Rects so that later edits leave the source unchanged.
		boolean ret = false;
		if (KeymapLoader.activeInstance != null) {
			CandParam candidate = KeymapLoader.activeInstance.candidate;
			if (candidate != null) {
				this.mode = candidate.mode;
				this.bounds = new Rect(candidate.bounds);
				this.initialBounds = new Rect(this.bounds);
				this.skinPath = candidate.skinPath;
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * 配置参数初始化。
	 */
	public final void init() {
		if (this.skinPath != null) {
			// A set path loads and initializes a new loader, replacing any earlier one.
			this.loader = CandLoader.load(this.skinPath);
			this.loader.init();
		}
		if (this.bounds == null) {
			this.bounds = new Rect();
		}

	}

	@Override
	public final void applyField(int name, byte[] in, int len) {
		switch (name) {
		case 62:
			this.skinPath = new String(in, 0, len);
			break;
		case 4:
			this.mode = parseDecimal(in, len);
			break;
		case 16:
			int[] info = this.parseIntList(in, len, 4);
			this.bounds.left = info[0];
			this.bounds.top = info[1];
			this.bounds.right = info[0] + info[2];
			this.bounds.bottom = info[1] + info[3];
			// initialBounds is kept equal to the parsed bounds and is created here if no copy came
			// from the active keymap.
			if (initialBounds == null) {
				initialBounds = new Rect();
			}
			initialBounds.set(bounds);
			break;

		}
	}

	@Override
	public void setParent(IIniParent keymap) {
		super.setParent(keymap);
		// Only a loader that has already been loaded passes the parent on to its style.
		if (this.loader != null) {
			CandStyleParam css = this.loader.getStyleParam();
			if (css != null) {
				css.setParent(keymap);
			}
		}
	}

	public final boolean applyMode() {
		int candidateModel;
		boolean openVoice;

		// Modes 3 and 4 match 1 and 2 but with voice on, and any other mode acts like 4. For
		// example, mode 3 sets model 1 with voice and returns true, while mode 2 returns false.
		switch (this.mode) {
		case 0:
			candidateModel = 0;
			openVoice = false;
			break;
		case 1:
			candidateModel = 1;
			openVoice = false;
			break;
		case 2:
			candidateModel = 2;
			openVoice = false;
			break;
		case 3:
			candidateModel = 1;
			openVoice = true;
			break;
		case 4:
			candidateModel = 2;
			openVoice = true;
			break;
		default:
			candidateModel = 2;
			openVoice = true;
		}

		ServiceLocator3.getState().setCandidateMode((byte) candidateModel);
		ServiceLocator3.getState().setVoiceEnabled(openVoice);
		return candidateModel == 2 ? false : true;
	}

	public boolean isEmpty() {
		return this.loader == null;
	}

	public boolean isCompactMode() {
		// Only modes 2 and 4 count here, although applyMode also maps unknown modes to model 2.
		return this.mode == 4 || this.mode == 2;
	}
}
