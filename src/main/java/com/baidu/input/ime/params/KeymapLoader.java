/*
 * Loads a keyboard-layout skin file, turns each INI section into a parameter object, scales those
 * objects to the output panel and draws the panel, list area and keys onto a Canvas. load first
 * runs ensureRootCss once to build the shared root style sheet, resource fetcher and patch
 * composer. It then resolves a skin path with fallbacks and calls applySkin, which runs
 * parseSkinIni; parseIni calls back into onSectionBegin and onIntValue to fill the fields, and
 * applyLayout, init, resize and updateTheme follow. Static fields (panel background cache, theme
 * loader, nine-patches, icons and the bitmap table guarded by the allBitmaps lock) are shared by
 * all instances and reset by clearStaticCaches and clearAllState. The IIniParamProvider methods
 * let the patch composer read, replace and append key and panel sections after parsing. Drawing
 * runs drawAll, then drawPanel, drawPanelBackground and drawKeyboardFull, which ends in
 * drawKeyWith or in key layers.
 */
package com.baidu.input.ime.params;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.ColorMatrixConstants;
import com.baidu.CustomKeyHandler;
import com.baidu.ServiceLocator3;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.params.patch.AbsPatchableIniParam;
import com.baidu.input.ime.params.patch.IIniParamProvider;
import com.baidu.input.ime.params.patch.IResFetcher;
import com.baidu.input.ime.params.patch.PatchComposer;
import com.baidu.input.ime.params.patch.ResFetcherImpl;
import com.baidu.input.ime.params.util.KeymapInsectInfo;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.ime.render.IKeymapRenderStrategy;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.skinrender.R;
import com.baidu.util.GraphicsLibrary;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 键盘布局配置文件加载类
 */
public final class KeymapLoader extends AbsIniLoader implements IIniParamProvider {
	
	public KeymapLoader() {
	}
	
	/**
	 * The type byte goes straight to AbsIniLoader; this class reads skinType from there when
	 * opening files.
	 */
	public KeymapLoader(byte type) {
		super(type);
	}
	
	/**
	 * @return the scaleX
	 */
	public float getScaleX() {
		// Set by parseSkinIni from applyLayout only when the panel width is positive; until then
		// it keeps the float default 0.
		return scaleX;
	}

	/** 皮肤缩放 */
	private float scaleX, scaleY, baseScale;
	/**
	 * Text scale from applyLayout; resize passes it to the keys, the hint text style and the
	 * candidate icons.
	 */
	private float textScale;
	
	/**
	 * Height from applyLayout; parseSkinIni writes it into panel.bounds.bottom for every skin id
	 * except 0.
	 */
	public int outputHeight;
	
	/**
	 * Read from field 151 of its section in onIntValue.
	 */
	public int version;
	
	public PanelParam panel;
	public ListParam list;
	public SugBarParam suggestBar;
	public SugListParam suggestList;
	public MoreParam more;
	
	/**
	 * Indexed by INI section index, with length panel.keyCount + 1; every loop here starts at 1,
	 * so slot 0 stays unused.
	 */
	public KeyParam[] keys;
	
	/**
	 * Same layout as keys: length panel.subKeyCount + 1, with slot 0 unused.
	 */
	public KeyParam[] subKeys;
	
	public CandParam candidate;
	
	public HintParam hint;
	
	public InputParam input;
	
	public SearchEditParam searchEdit;
	
	/**
	 * Created lazily by computeKeyOverlaps when some key overlaps another key or the list area;
	 * clean sets it back to null.
	 */
	public KeymapInsectInfo insectInfo;

	/**
	 * A new Paint is made for each drawToBitmap call.
	 */
	private Paint renderPaint;
	
	/**
	 * Reused by drawPanel so that no Rect is allocated on each draw.
	 */
	private Rect panelRect;
	
	private TemplateOperator templateOperator;

	/**
	 * panelOffset plus the requested height from the last setPanelSize call of type 1 or 3; type 2
	 * calls measure against it.
	 */
	private static int panelBase;
	
	/**
	 * Height last painted into panelBitmap; 0 makes the next setPanelSize repaint even when the
	 * bitmap is tall enough.
	 */
	public static int panelLastHeight;
	
	/**
	 * drawPanelBitmap subtracts this from y when its theme argument is positive, so the bitmap's
	 * top rows sit above the drawing origin.
	 */
	public static int panelOffset;
	
	/**
	 * Solid theme color, or the average color of the painted theme background; set only when
	 * setPanelSize repaints with a theme.
	 */
	public static int panelAvgColor;
	
	/**
	 * Shared panel background cache; setPanelSize only replaces it with a taller one, and
	 * clearStaticCaches recycles it.
	 */
	public static Bitmap panelBitmap;
	
	/**
	 * Style last painted into panelBitmap when no theme is active; setPanelSize compares against
	 * it to see whether a repaint is due.
	 */
	public static StyleParam panelStyle;
	
	/** 主屏背景 */
	public static byte themeType;
	/** How the skin draws the candidate bar: 0 its own params, 1 the skin bitmaps, 2 a custom painter. */
	public byte candStyle;
	
	private static Bitmap topBitmap;
	
	/**
	 * ARGB pixels of the scroll drawable, a square scrollSize on each side, read once by
	 * initScrollBitmap.
	 */
	private static int[] scrollPixels;
	
	/**
	 * Nine-patch chunk built by initScrollBitmap that stretches only the middle row and column.
	 */
	private static byte[] scrollChunk;
	
	/**
	 * Side of the scroll drawable, stored as a byte.
	 */
	private static byte scrollSize;

	/**
	 * Rebuilt from ColorMatrixConstants.colorMatrix on each loadThemeImages call.
	 */
	public static ColorMatrixColorFilter colorFilter;
	
	/** 九宫图片 */
	private static NinePatch normalPatch, pressedPatch, keyPatch;
	
	/** 文字尺寸 */
	private static int keyTextSize, smallTextSize, tinyTextSize;
	
	/** 图标图片 */
	private static Bitmap[] iconBitmaps;
	
	/**
	 * Read once from the fkey string array; drawKeyLabel indexes it with results of mapKeyCode.
	 */
	public static String[] keyLabels;
	
	/**
	 * applySkin copies this into customSkinLoaded each time it runs.
	 */
	public static boolean customSkinEnabled;
	
	/** 背景管理器*/
	public static ThemeLoader themeLoader;
	/**
	 * Written only while parsing skin 0, from field 99 of its section, and clamped to -1..9;
	 * clearAllState puts it back to -1.
	 */
	public static byte themeMode = -1;
	/**
	 * Resolves resources for key and panel fields; load takes the shared resFetcher, and
	 * loadWithFetcher takes the caller's fetcher.
	 */
	private IResFetcher fetcher;
	
	/**
	 * Number of key sections counted in the raw file before parsing, except in compact mode; it
	 * replaces panel.keyCount when the first key section begins.
	 */
	private static int keyCount;
	private static int subKeyCount;
	
	/**
	 * Shared root style sheet built once by ensureRootCss; getKeyColor and drawList look styles up
	 * in it by id.
	 */
	public static RootCssLoader rootCss;
	/**
	 * Created only when the PatchCandidates directory exists on the sdcard path; notifyPatch
	 * applies it after each successful parse.
	 */
	private static PatchComposer patchComposer;
	private static AssetCssManager assetCss;
	
	private byte skinId;
	
	/** 贴图位置 */
	private String skinPath;
	
	public short minKeyLeft;
	
	/**
	 * Shared fetcher that wraps rootCss; after skin 0 loads, load also hands it the offset table.
	 */
	public static ResFetcherImpl resFetcher;
	
	/**
	 * Built only while parsing skin 0, with offsetCount + 1 slots; slot 0 is unused, and
	 * resizeOffsets also starts at 1.
	 */
	private static OffsetParam[] offsetParams;
	
	public static short offsetCount;
	
	/**
	 * The last skin-0 instance that finished parsing; refreshPanel works on it.
	 */
	public static KeymapLoader activeInstance;
	
	/**
	 * clearAllState sets this back to false.
	 */
	public static AtomicBoolean loadingFlag = new AtomicBoolean(false);
	
	/**
	 * Created on first use, so each loader has at most one operator.
	 */
	protected TemplateOperator getTemplateOperator() {
		if (templateOperator == null) {
			templateOperator = new TemplateOperator();
		}
		return templateOperator;
	}
	
	/**
	 * Resets only the panel background cache and theme state. The root style sheet, the decoded
	 * bitmap table, the nine-patches, keyLabels and the scroll data stay in place; clearAllState
	 * handles the style-sheet side.
	 */
	public final static void clearStaticCaches() {
		panelBase = 0;
		panelLastHeight = 0;
		panelOffset = 0;
		if (panelBitmap != null) {
			panelBitmap.recycle();
			panelBitmap = null;
		}
		panelStyle = null;
		if (themeLoader != null) {
			themeLoader.clean();
			themeLoader = null;
		}
		iconBitmaps = null;
		if (topBitmap != null && !topBitmap.isRecycled()) {
			topBitmap.recycle();
			topBitmap = null;
		}
		themeType = 0;
	}
	
	/**
	 * 释放符号配置对象
	 */
	public final static void clearAllState() {
		// After this the next ensureRootCss rebuilds the root style sheet and fetcher, and the
		// next getBitmap decodes the bitmap table again. The panel caches need clearStaticCaches.
		loadingFlag.set(false);
		if (rootCss != null) {
			rootCss.clean();
			rootCss = null;
		}
		if (assetCss != null) {
			assetCss.clean();
			assetCss = null;
		}
		resFetcher = null;
		if (patchComposer != null) {
			patchComposer.clean();
			patchComposer = null;
		}
		offsetParams = null;
		offsetCount = 0;
		themeMode = -1;
		clearBitmaps();
	}

	/**
	 * Loads against the shared root style sheet and asks applySkin to push baseScale into the
	 * global state.
	 */
	private boolean loadSkin(byte skinId, String path) {
		return applySkin(skinId, path, rootCss, true);
	}
	
	/**
	 * 根据id加载符号配置文件
	 * @param skinId byte		皮肤id
	 * @param path String	皮肤路径
	 * @return true 加载成功 false 加载失败
	 */
	private boolean applySkin(byte skinId, String path, CssLoader dependency,
			boolean initScaleNeeded) {
		boolean res = false;
		// The controller is told about the skin before parsing starts, whether or not parsing
		// later succeeds.
		ServiceLocator3.getController().onEvent(skinId, path);
		customSkinLoaded = customSkinEnabled;
		// On a failed parse only a message is sent; loaded keeps its previous value and the
		// controller never receives the keymap.
		if (!parseSkinIni(skinId, path, dependency)) {
			ServiceLocator3.getController().notifyMessage(0,
					"keymaploader ini file null, skinId=" + (int) skinId + ", path="
							+ path);
		} else {
			// Patches are applied before loadKeymap, so the controller gets the patched keys and
			// panel.
			notifyPatch(skinId);
			if (initScaleNeeded) {
				ServiceLocator3.getState().setBaseScale(baseScale);
			}
			loaded = true;
			ServiceLocator3.getController().loadKeymap(skinId, this);
			res = true;
		}
		return res;
	}
	
	/**
	 * Does its work only while rootCss is null, so once per process until clearAllState. A first
	 * load that leaves rootCss unloaded is tried again with force-reload set, and the condition
	 * composers are finished before patch candidates are read. onShow and onHide bracket the whole
	 * build.
	 */
	private void ensureRootCss() {
		if (rootCss == null) {
			ServiceLocator3.getController().onShow();
			rootCss = new RootCssLoader();
			setResFetcher(new ResFetcherImpl(rootCss));
			rootCss.load(resFetcher);
			if (!rootCss.loaded) {
				ServiceLocator3.getState().setForceReload(true);
				rootCss.load(resFetcher);
			}
			if (rootCss.conditionLoader != null) {
				rootCss.conditionLoader.finishComposers();
			}
			loadPatchCandidates();
			ServiceLocator3.getController().onHide();
		}
	}
	
	private void setResFetcher(ResFetcherImpl fetcher) {
		resFetcher = fetcher;
	}

	private boolean parseSkinIni(byte skinId, String path, CssLoader dependency) {
		// The scroll pixels and chunk must exist before anything calls createNinePatch.
		initScrollBitmap();
		this.skinId = skinId;
		// Byte 3 selects the skin file extension, the same one existsAt checks with
		// SkinPathUtil.appendExt.
		fileData = loadFile(skinType, path, (byte) 3);
		if (fileData == null) {
			return false;
		}
		this.skinPath = path;
		// Sections are counted before parseIni because onSectionBegin sizes the key arrays from
		// these counts when the first key section begins.
		if (!ServiceLocator3.getState().isCompactMode()) {
			keyCount = countSections(fileData, 4932953);
			subKeyCount = countSections(fileData, 5523792);
		}
		parseIni(fileData, true);
		// A file without a panel section still gets a default panel, so bounds.width() below is 0
		// and layout and resize are skipped.
		if (panel == null) {
			panel = new PanelParam();
		}
		int width = panel.bounds.width();
		if (width > 0) {
			OutputScale scale = new OutputScale();
			ServiceLocator3.getController().applyLayout(this, skinId, width, dependency, scale);
			this.scaleX = scale.scaleX;
			this.scaleY = scale.scaleY;
			this.textScale = scale.textScale;
			this.baseScale = scale.outputScale;
			this.outputHeight = scale.outputHeight;
		}
		// Runs after the scales are known and before the skin-0 early return, so every skin gets
		// candidate and hint initialization.
		init();
		if (baseScale != 1.0f) {
			dependency.advance(baseScale);
		}
		
		// Skin 0 stops here: it is registered as activeInstance, and it is neither resized nor
		// themed.
		if (skinId == 0) {
			activeInstance = this;
			return true;
		}
		if (width == 0) {
			return true;
		}
		// Skipped when both scales are exactly 1, so the indent is then not added to key and
		// candidate x positions.
		if (scaleX != 1 || scaleY != 1) {
			resize();
		}
		
		// The panel is forced to the output height and the configured panel width, whatever the
		// file declared.
		panel.bounds.bottom = outputHeight;
		panel.bounds.right = ServiceLocator3.getConfig().getPanelWidth();
		
		updateTheme();
		loaded = true;
		return true;
	}
	
	/**
	 * Patch files are loaded only when the PatchCandidates directory exists; the composer is
	 * reused across calls.
	 */
	private void loadPatchCandidates() {
		String strPatchCandDir = FilesManager.getInstance().getSdcardPath("PatchCandidates/");
        File fPatchDir = new File(strPatchCandDir);
        boolean bCandExist = fPatchDir.exists();
        if (bCandExist) {
	        if (patchComposer == null) {
	        	patchComposer = new PatchComposer();
	        }
	        patchComposer.loadPatches();
        }
	}
	
	public byte getSkinId() {
		return this.skinId;
	}
	
	public String getSkinPath() {
		return this.skinPath;
	}
	
	public boolean isCustomSkinLoaded() {
		return customSkinLoaded;
	}
	
	/** 皮肤是否加载过自定义文件标识符 */
	private boolean customSkinLoaded;
	
	/**
	 * SkinPathUtil is asked for a name when the config does not use the default table, and always
	 * for ids 13 and 12. Otherwise, or when it gives an empty name, the pad or phone table is
	 * used. If the id is past the table end, skinPath0 stays null and Java string concatenation
	 * appends the text null, so the existence check in resolveSkinPath fails and the fallback
	 * runs.
	 */
	private static String buildSkinPath(String skinPath, byte skinId, boolean padSkinFirst) {
		String skinPath0 = null;
		if (!ServiceLocator3.getConfig().useDefaultSkinTable() || skinId == 13
				|| skinId == 12) {
			skinPath0 = SkinPathUtil.getSkinFileName(skinId, padSkinFirst);
		}
		
		if (TextUtils.isEmpty(skinPath0)) {
			if (padSkinFirst) {
				if (skinId < SkinPathUtil.padSkins.length) {
					skinPath0 = SkinPathUtil.padSkins[skinId];
				}
			} else {
				if (skinId < SkinPathUtil.bdSkins.length) {
					skinPath0 = SkinPathUtil.bdSkins[skinId];
				}
			}
		}
		return skinPath + skinPath0;
	}
	
	public static boolean hasSkinFile(byte skinId) {
		String path = getSkinFile(skinId);
		return existsAt(AbsIniLoader.getSkinType(), path);
	}
	
	/**
	 * Root 0 means the file lives in the APK assets; any other value is checked as a file-system
	 * path.
	 */
	public static boolean existsAt(byte root, String path) {
		return root == 0 ? AssetsManager.exists(sContext, SkinPathUtil.appendExt(path, (byte) 3)) :
			new File(SkinPathUtil.appendExt(path, (byte) 3)).exists();
	}
	
	/**
	 * Matches on suffix, so a bare file name can be compared with the full stored path.
	 */
	public boolean isSkinPath(String path) {
		return skinPath != null && path != null && skinPath.endsWith(path);
	}
	
	public static String getSkinFile(byte id) {
		return resolveSkinPath(AbsIniLoader.getSkinType(), SkinPathUtil.getSkinBasePath(false), id);
	}
	
	/**
	 * Maps skin ids that may lack their own file onto base ids, for example 23 to 6 and 26 to 8.
	 * Id 28 picks 6 or 7 from view key states 1 and 2, and unlisted ids come back unchanged.
	 */
	private static byte mapSkinId(byte id) {
		switch (id) {
			case 17:
			case 23:
				id = 6;
				break;
			case 18:
			case 24:
				id = 7;
				break;
			case 22:
				id = 3;
				break;
			case 25:
				id = 11;
				break;
			case 26:
			case 27:
				id = 8;
				break;
			case 28:
				if (!ServiceLocator3.getViews().onKeyCode((short) 1)
						&& !ServiceLocator3.getViews().onKeyCode((short) 2)) {
					id = 6;
				} else {
					id = 7;
				}
				break;
			default:
				break;
		}
		return id;
	}
	
	/**
	 * Three-step fallback: the exact id, then the id from mapSkinId, then on pads the phone file
	 * for that mapped id. For example, on a pad with id 24 and neither pad file present, the
	 * result is the phone file for id 7. The last candidate is returned even if it does not exist,
	 * and parseSkinIni then fails on it.
	 */
	public static String resolveSkinPath(byte root, String skinPath, byte id) {
		boolean padSkinFirst = ServiceLocator3.getConfig().isPad();
		String skinPath0 = buildSkinPath(skinPath, id, padSkinFirst);
		if (!existsAt(root, skinPath0)) {
			id = mapSkinId(id);
			skinPath0 = buildSkinPath(skinPath, id, padSkinFirst);
		}
		
		// pad皮肤找不到的话，再找phone下对应的皮肤
		if (padSkinFirst && !existsAt(root, skinPath0)) {
			skinPath0 = buildSkinPath(skinPath, id, false);
		}
		
		return skinPath0;
	}
	
	/**
	 * 根据皮肤id，读取皮肤的符号配置文件，加载不同皮肤。
	 * 
	 * @param skinId
	 * 					byte皮肤id
	 */
	public final void load(byte skinId) {
		try {
			// A failure here is only reported; loading goes on, and any missing shared state then
			// shows up in the second try block.
			ensureRootCss();
		} catch (Exception e) {
			ServiceLocator3.getController().notifyWarning(1, Log.getStackTraceString(e));
		}
		
		String skinPath = null;
		try {
			this.skinId = skinId;
			// Captured before parsing because key and panel fields resolve their resources through
			// this fetcher.
			this.fetcher = resFetcher;
			skinPath = resolveSkinPath(skinType, SkinPathUtil.getSkinBasePath(false), skinId);
			loadSkin(skinId, skinPath);
			// Done after parsing because offsetParams is only built while skin 0's file is being
			// parsed.
			if (skinId == 0) {
				resFetcher.setOffsetParams(offsetParams);
			}
		} catch (Exception e) {
			loaded = false;
			ServiceLocator3.getController().notifyMessage(1,
			"[keymaploader load exception, skinId=" + (int) skinId + ", path=" + skinPath + "]"
					+ Log.getStackTraceString(e));
		}
	}
	
	@Override
	protected void onParseException(Exception ex) {
		super.onParseException(ex);
		CustomKeyHandler.handleCustomCode(3843,
				"[keymaploader parseIni inner exception, skinId=" + (int) skinId + "]"
				+ Log.getStackTraceString(ex));
		ServiceLocator3.getController().notifyMessage(
				1, "[keymaploader parseIni inner exception, skinId=" + (int) skinId + "]"
						+ Log.getStackTraceString(ex));
	}

	@Override
	protected final void onSectionBegin(int sectionId) {
		switch (sectionId) {
		case 0:
			searchEdit = new SearchEditParam();
			break;
		case 4407630:
			candidate = new CandParam(skinId);
			break;
		case 4737358:
			hint = new HintParam();
			break;
		case 4804176:
			input = new InputParam();
			break;
		case 4932953:
			if (keys == null) {
				if (!ServiceLocator3.getState().isCompactMode()) {
					panel.keyCount = (short) keyCount;
				}
				keys = new KeyParam[panel.keyCount + 1];
			}
			if (sectionIndex <= panel.keyCount) {
				keys[sectionIndex] = new KeyParam();
			}
			break;
		case 4999507:
			list = new ListParam();
			break;
		case 5066578:
			more = new MoreParam();
			break;
		case 5259598:
			panel = new PanelParam();
			break;
		case 5459017:
			suggestList = new SugListParam();
			break;
		case 5461319:
			suggestBar = new SugBarParam();
			break;
		case 5523792:
			if (subKeys == null) {
				if (!ServiceLocator3.getState().isCompactMode()) {
					panel.subKeyCount = (short) subKeyCount;
				}
				subKeys = new KeyParam[panel.subKeyCount + 1];
			}
			if (sectionIndex <= panel.subKeyCount) {
				subKeys[sectionIndex] = new KeyParam();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected final void onIntValue(int sectionId, int id, int val) {
		switch (sectionId) {
		case 4407630:
			candidate.applyField(id, valueBuffer, val);
			break;
		case 4672591:
			if (id == 151) {
				version = parseIntValue(val);
			} else if (id == 152) {
				candStyle = (byte) parseIntValue(val);
			}
			break;
		case 4737358:
			hint.applyField(id, valueBuffer, val);
			break;
		case 4804176:
			input.applyField(id, valueBuffer, val);
			break;
		case 4932953:
			if (this.sectionIndex <= this.panel.keyCount) {
				keys[this.sectionIndex].parseField(fetcher, id, valueBuffer, val);
			}
			break;
		case 4999507:
			if (list == null) {
				list = new ListParam();
			}
			this.list.applyField(id, valueBuffer, val);
			break;
		case 5066578:
			more.applyField(id, valueBuffer, val);
			break;
		case 5195334:
			// Offset entries are kept only for skin 0 and only up to offsetCount. Field 11 builds
			// an absolute offset and any other field a relative one, each from two ints.
			if (skinId == 0 && this.sectionIndex <= offsetCount) {
				int[] center = readInts(val, 2);
				if (id == 11) {
					offsetParams[this.sectionIndex] = new AbsoluteOffsetParam(
							center[0], center[1]);
				} else {
					offsetParams[this.sectionIndex] = new RelativeOffsetParam(
							center[0], center[1]);
				}
			}
			break;
		case 5259598:
			// Field 40 must come before the offset sections, since it sets offsetCount and
			// allocates the array they fill.
			if (id == 40) {
				if (skinId == 0) {
					offsetCount = (short) parseIntValue(val);
					offsetParams = new OffsetParam[offsetCount + 1];
				}
				break;
			}
			if (id == 99) {
				if (skinId == 0) {
					// The value is cut to a byte before clamping, so 12 becomes 9 and 200 wraps to
					// -56 and becomes -1.
					themeMode = (byte) parseIntValue(val);
					if (themeMode > 9) {
						themeMode = 9;
					} else if (themeMode < -1) {
						themeMode = -1;
					}
				}
				break;
			}
			panel.parseField(fetcher, id, valueBuffer, val);
			break;
		case 5459017:
			suggestList.applyField(id, valueBuffer, val);
			break;
		case 5461319:
			suggestBar.applyField(id, valueBuffer, val);
			break;
		case 5523792:
			if (this.sectionIndex <= this.panel.subKeyCount) {
				subKeys[this.sectionIndex].parseField(fetcher, id, valueBuffer, val);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One flag byte per asset in the shared bitmap table, and its length fixes the table size. Bit
	 * 4 picks the pad density folder and scale, bit 2 scales the decoded bitmap to density, and
	 * bit 1 keeps only the alpha channel. The asset for slot i is named i + 11.
	 */
	private static final byte[] bitmapFlags = {
		3, 3, 3, 3, 3, 3, 3, 3, 3,
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
		5, 3, 5, 3, 1,
		3, 3, 3,
		2, 3, 3, 3, 3, 3,
		2, 2, 2,
		3, 3, 5,
		};
	
	/**
	 * Modes above 0 make drawPanel use the cached panel bitmap. Ids 13 and 12 give 3; an active
	 * theme on a skin other than 20, or float mode, gives 2 for id 33 and 1 for the rest. && binds
	 * before ||, so float mode alone is enough.
	 */
	public final byte getBackgroundMode(byte type) {
		if (type == 13 || type == 12) {
			return 3;
		}
		if (themeType > 0 && !isSpecialSkin() || ServiceLocator3.getConfig().isFloatMode()) {
			return type == 33 ? (byte) 2 : (byte) 1;
		}
		return 0;
	}
	
	/**
	 * Scales the fetcher's offset table in place; calling it twice scales twice.
	 */
	public final void resizeOffsets() {
		if (fetcher != null) {
			OffsetParam[] params = fetcher.getOffsetParams();
			if (params != null) {
				for (int i = 1; i < params.length; i++) {
					if (params[i] != null) {
						params[i].resize(scaleX, scaleY);
					}
				}
			}
		}
	}
	
	public final void drawToBitmap(Bitmap bitmap, boolean clickOptimize) {
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		renderPaint = new Paint();
		drawAll(canvas, renderPaint, clickOptimize, null);
	}
	
	/**
	 * With theme type above 1 and theme flag 1, the theme's mid key color is used, turned to night
	 * mode unless flag is set. Otherwise the candidate style's image id is looked up in rootCss. A
	 * missing style, or any exception such as a null candidate, gives 0.
	 */
	public final int getKeyColor(ThemeLoader theme, byte themeType, boolean flag) {
		int res;
		try {
			if (themeType > 1 && theme.hasFlag(1)) {
				res = theme.midKeyColor;
				if (ServiceLocator3.getConfig().isNightMode() && !flag) {
					res = GraphicsLibrary.changeToNightMode(res);
				}
			} else {
				short val = candidate.loader.getStyleParam().imageId;
				StyleParam param = rootCss.getStyle(val);
				if (param == null) {
					res = 0;
				} else {
					res = param.normalColor;
				}
			}
		} catch (Exception e) {
			res = 0;
		}
		return res;
	}

	/**
	 * Cached by getKeyCount after the first positive result.
	 */
	private static int keyLabelCount = 0;
	
	private static final Bitmap[] allBitmaps = new Bitmap[bitmapFlags.length];

	/**
	 * Volatile so the unlocked first check in loadBitmaps sees the write made under the lock.
	 */
	private static volatile boolean bitmapsLoaded = false;

	public static boolean isBitmapsLoaded() {
		return bitmapsLoaded;
	}

	/**
	 * Double-checked so concurrent callers decode the table only once.
	 */
	public static void loadBitmaps() {
		if (!bitmapsLoaded) {
			synchronized (allBitmaps) {
				// double check
				if (!bitmapsLoaded) {
					decodeBitmaps(allBitmaps);
					bitmapsLoaded = true;
				}
			}
		}
	}

	/**
	 * A missing asset leaves its slot null, and the loop goes on. An exception outside the open
	 * step ends the loop silently, leaving later slots null, and loadBitmaps still marks the table
	 * loaded.
	 */
	private static void decodeBitmaps(Bitmap[] result) {
		int i = 0;
		InputStream is = null;
		try {
			for (; i < bitmapFlags.length; ++i) {
				String skinPath;
				float scale;
				if ((bitmapFlags[i] & 4) != 0) {
					skinPath = getSkinDirPrefixFor(true);
					scale = getScaleFor(true);
				} else {
					skinPath = getSkinDirPrefixFor(false);
					scale = getScaleFor(false);
				}
					
				try {
					is = FileUtils.openAsset(
							AbsIniLoader.sContext, skinPath + (i + 11)
									+ SkinPathUtil.exts[4]);
				} catch (Exception e) {
					if (is != null) {
						is.close();
						is = null;
					}
				}
				if (is != null) {
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					// For example, with scale 1.5 a 40 by 30 asset becomes 60 by 45; assets
					// without flag 2 keep their size.
					if ((bitmapFlags[i] & 2) != 0 && scale != 1) {
						bitmap = Bitmap.createScaledBitmap(
								bitmap,
								(int) (bitmap.getWidth() * scale),
								(int) (scale * bitmap.getHeight()),
								true);
					}
					if ((bitmapFlags[i] & 1) != 0) {
						result[i] = bitmap.extractAlpha();
					} else {
						result[i] = bitmap;
					}
					is.close();
					is = null;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the table on demand; an index outside the table gives null.
	 */
	public static Bitmap getBitmap(byte index) {
		if (!bitmapsLoaded) {
			loadBitmaps();
		}
		synchronized (allBitmaps) {
			return index >= 0 && index < allBitmaps.length ? allBitmaps[index]
					: null;
		}
	}

	/**
	 * Slots are nulled without recycling, and the flag is cleared under the same lock, so the next
	 * getBitmap decodes again.
	 */
	public static void clearBitmaps() {
		synchronized (allBitmaps) {
			Arrays.fill(allBitmaps, null);
			bitmapsLoaded = false;
		}
	}

	/**
	 * With a positive theme argument the bitmap is drawn panelOffset higher. For example, offset
	 * 30 and y 100 draw it at 70, so its top 30 rows lie above y.
	 */
	public final static void drawPanelBitmap(Canvas canvas, Paint paint, int x, int y,   byte themeType) {
		int y0 = themeType > 0 ? y - panelOffset : y;
		canvas.drawBitmap(panelBitmap, x, y0, paint);
	}
	
	public final static void drawPanelBitmapAt(Canvas canvas, Paint paint, int y, byte themeType) {
		drawPanelBitmap(canvas, paint, 0, y, themeType);
	}
	
	public final static void drawPanelBitmapPos(Canvas canvas, Paint paint, int panelOffsetX, int y, byte themeType) {
		drawPanelBitmap(canvas, paint, panelOffsetX, y, themeType);
	}
	
	/**
	 * Only the RGB part of color counts, so any fully black color uses the scroll pixels as they
	 * are; other colors are applied through glChangeColor. initScrollBitmap must have run.
	 */
	public static NinePatch createNinePatch(int color) {
		Bitmap bmp;
		color = color & 0xFFFFFF;
		if (color == 0) {
			bmp = Bitmap.createBitmap(scrollPixels, scrollSize, scrollSize,
					Bitmap.Config.ARGB_8888);
		} else {
			int[] res = new int[scrollSize * scrollSize];
			GraphicsLibrary.glChangeColor(scrollPixels, res, color);
			bmp = Bitmap.createBitmap(res, scrollSize, scrollSize,
					Bitmap.Config.ARGB_8888);
		}
		return new NinePatch(bmp, scrollChunk, null);
	}
	
	public final static byte getExtraKeyCount() {
		return 5;
	}
	
	/**
	 * Themes the last skin-0 loader and redraws its panel bitmap at the current panel height as
	 * type 1.
	 */
	public final static void refreshPanel() {
		if (activeInstance != null) {
			activeInstance.updateTheme();
			if (activeInstance.panel != null) {
				activeInstance.setPanelHeight((byte) 1,
						activeInstance.panel.bounds.height());
			}
		}
	}
	
	/**
	 * Skips ensureRootCss and uses the caller's fetcher and dependency, so the shared root state
	 * must already be set when needed.
	 */
	public final void loadWithFetcher(byte skinId, String skinPath,
			IResFetcher fetcher, CssLoader dependency,
			boolean initScaleNeeded) {
		this.fetcher = fetcher;
		applySkin(skinId, skinPath, dependency, initScaleNeeded);
	}
	
	/**
	 * Resets only this instance. The shared panel bitmap, theme loader and bitmap table stay,
	 * while key animations and the candidate style are released.
	 */
	public final void clean() {
		this.skinId = 0;
		this.skinPath = null;
		this.customSkinLoaded = false;
		
		if (panel != null) {
			panel.release();
			panel = null;
		}
		list = null;
		if (candidate != null && candidate.loader != null) {
			CandStyleParam param = candidate.loader.getStyleParam();
			if (param != null) {
				param.release();
			}
		}
		candidate = null;
		input = null;
		hint = null;
		if (keys != null) {
			for (KeyParam key : keys) {
				if (key != null) {
					key.resetAnims();
				}
			}
			this.keys = null;
		}
		this.more = null;
		if (subKeys != null) {
			for (KeyParam key : subKeys) {
				if (key != null) {
					key.resetAnims();
				}
			}
			subKeys = null;
		}
		
		suggestBar = null;
		suggestList = null;
		insectInfo = null;
		fetcher = null;
	}
	
	/**
	 * 切换键盘背景
	 */
	public final void updateTheme() {
		// A theme is loaded only when there is no usable panel bitmap; with one in place the
		// existing themeLoader is used. Types above 1 then become 3 if the theme has flag 2 and 2
		// otherwise.
		themeType = ServiceLocator3.getConfig().getThemeType();
		if ((panelBitmap == null || panelBitmap.isRecycled())
				&& themeType > 0) {
			if (themeLoader == null) {
				themeLoader = new ThemeLoader();
			}
			themeLoader.load(themeType);
		}
		if (themeType > 1) {
			themeType = themeLoader.hasFlag(2) ? (byte) 3 : (byte) 2;
			loadThemeImages(themeLoader);
		}
	}
	
	/**
	 * The three key nine-patches are built once, as alpha masks, so the paint color tints them.
	 * Icons are built once from 15 assets named a onward, and the first failure stops the loop
	 * with the rest left null. Slots 15 and 16 reuse entries 2 and 3 of the shared bitmap table.
	 */
	public void loadThemeImages(ThemeLoader theme) {
		if (normalPatch == null && theme.hasFlag(65568)) {
			/** 键盘普通键背景 */
			Bitmap bitmap0 = BitmapFactory.decodeResource(
					AbsIniLoader.sContext.getResources(), R.drawable.mod_key1);
			byte[] ninePatch0 = bitmap0.getNinePatchChunk();
			normalPatch = new NinePatch(bitmap0.extractAlpha(), ninePatch0,
					null);

			/** 键盘高亮键背景 */
			Bitmap bitmap1 = BitmapFactory.decodeResource(
					AbsIniLoader.sContext.getResources(), R.drawable.mod_key2);
			byte[] ninePatch1 = bitmap1.getNinePatchChunk();
			// 从第48字节起每4字节改写为1,0,0,0
			for (int i = 48; i < ninePatch1.length;) {
				ninePatch1[i++] = 1;
				ninePatch1[i++] = 0;
				ninePatch1[i++] = 0;
				ninePatch1[i++] = 0;
			}
			pressedPatch = new NinePatch(bitmap1.extractAlpha(), ninePatch1,
					null);

			/** 按钮（即按键无轮廓的空图） */
			Bitmap bitmap2 = BitmapFactory.decodeResource(
					AbsIniLoader.sContext.getResources(), R.drawable.mod_key3);
			byte[] ninePatch2 = bitmap2.getNinePatchChunk();
			keyPatch = new NinePatch(bitmap2.extractAlpha(), ninePatch2,
					null);
		}

		if (keyLabels == null) {
			keyLabels = ServiceLocator3.getContext().getResources().getStringArray(R.array.fkey);
		}

		if (iconBitmaps == null) {
			String skinPath = getSkinDirPrefix();
			iconBitmaps = new Bitmap[17];
			float scale = getScale();
			for (int i = 0; i < 15; ++i) {
				InputStream is = null;
				try {
					is = FileUtils.openAsset(
							AbsIniLoader.sContext, skinPath + (char)(i + 97)
									+ SkinPathUtil.exts[4]);
					if (is != null) {
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						if (scale != 1) {
							bitmap = Bitmap.createScaledBitmap(
									bitmap,
									(int) (bitmap.getWidth() * scale),
									(int) (bitmap.getHeight() * scale),
									true);
						}
						iconBitmaps[i] = bitmap.extractAlpha();
					}
				} catch (Exception e) {
					break;
				} finally {
					IOUtils.closeQuietly(is);
				}
			}
			
			if (!bitmapsLoaded) {
				loadBitmaps();
			}
			iconBitmaps[15] = allBitmaps[2];
			iconBitmaps[16] = allBitmaps[3];
		}
		
		colorFilter = new ColorMatrixColorFilter(
				ColorMatrixConstants.colorMatrix);
	}
	
	public final void setPanelHeight(byte panelType, int y) {
		setPanelSize(panelType, y, false);
	}
	
	/** 设置面板高度，必要时重建并重绘面板背景缓存 */
	public final void setPanelSize(byte panelType, int y, boolean redraw) {
		int y0;
		switch (panelType) {
		case 1:
		case 3:
			panelOffset = getTopOffset(false);
			y0 = panelBase = panelOffset + y;
			break;
		case 2:
			y0 = y;
			break;
		default:
			y0 = 0;
			break;
		}
		// Type 3 without a theme clears the last height, which forces a repaint below.
		if (panelType == 3 && themeType == 0) {
			panelLastHeight = 0;
		}
		if (y0 == 0) {
			panelBase = 0;
			panelLastHeight = 0;
			panelOffset = 0;
		} else {
			int oldHeight = 0;
			boolean redrawNeeded = redraw;
			if (panelBitmap != null && !panelBitmap.isRecycled()) {
				oldHeight = panelBitmap.getHeight();
			}
			int w = ServiceLocator3.getConfig().getPanelWidth();
			if (y0 > oldHeight) {
				panelLastHeight = 0;
				if (panelBitmap != null) {
					panelBitmap.recycle();
					panelBitmap = null;
				}
				if (w <= 0 || y0 <= 0) {
					System.exit(0);
					return;
				}
				panelBitmap = Bitmap.createBitmap(w, y0, Bitmap.Config.ARGB_8888);
				redrawNeeded = true;
			} else if (y0 <= panelLastHeight && y0 == oldHeight) {
				if (themeType == 0) {
					StyleParam panel0 = panel.mainStyle == null ? null : panel.mainStyle.getStyleParam();
					if (panel0 != panelStyle) {
						redrawNeeded = true;
					}
				}
			} else {
				redrawNeeded = true;
			}
			
			if (redrawNeeded) {
				Canvas cvs = new Canvas();
				cvs.setBitmap(panelBitmap);
				panelLastHeight = y0;
				if (themeType > 0) {
                    // Back mode 10 treats backOffset as a solid fill color and uses it as the
                    // average color too.
                    if (themeLoader.backMode == 10) {
                        cvs.drawColor(themeLoader.backOffset);
                        panelAvgColor = themeLoader.backOffset;
                    } else {
    					drawThemeBackground(themeLoader, panelBitmap);
                        Rect rect = new Rect(0, 0, w, y0);
                        panelAvgColor = GraphicsLibrary.getAvgClr(panelBitmap, rect);
                    }
					if (ServiceLocator3.getConfig().isNightMode()) {
						cvs.clipRect(0, 0, w, y0);
						// 夜间模式：半透明黑色遮罩
						cvs.drawColor(0x7F000000);
					}
				} else {
					Paint paint = new Paint();
					StyleParam panelStyle0 = panel.mainStyle == null ? null : panel.mainStyle.getStyleParam();
					if (panelStyle0 != null) {
						panelStyle0.drawState(cvs, paint,
								new Rect(0, 0, w, y0),
								FacadeState.NORMAL, (byte) 0);
					}
					panelStyle = panelStyle0;
				}
			}
			
			switch (panelType) {
			case 2:
				if (y0 > panelBase) {
					panelOffset = 0;
				} else {
					panelOffset = panelBase - y;
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The label count is the length of the BDSKT string array plus 5. While it is not positive,
	 * each call reports the stack trace through custom code 3844.
	 */
	public static int getKeyCount() {
		if (keyLabelCount <= 0 && sContext != null) {
			keyLabelCount = sContext.getResources().getStringArray(R.array.BDSKT).length + 5;
		}
		if (keyLabelCount <= 0) {
			CustomKeyHandler.handleCustomCode(3844,
					"len: " + keyLabelCount +
					"\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
		}
		return keyLabelCount;
	}
	
	/**
	 * Clears the target first, so transparent parts of the theme image stay transparent. Back
	 * modes: 3 tiles, 1 stretches, 4 crops to the panel aspect, 5 centers unscaled, 9 draws a
	 * nine-patch with the theme mask, and any other value draws at the origin.
	 */
	public final void drawThemeBackground(ThemeLoader theme, Bitmap src) {
		Bitmap backBitmap = theme.backBitmap;
		int w = src.getWidth();
		int h = src.getHeight();
		Canvas canvas = new Canvas(src);
		// clean
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				
		if (backBitmap != null) {
			// draw
			switch (theme.backMode) {
			case 3 :
				Paint paint = new Paint();
				Shader mShader = new BitmapShader(backBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				paint.setShader(mShader);
				canvas.drawPaint(paint);
				break;

			case 1 :
				canvas.drawBitmap(backBitmap, new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight()), new Rect(0, 0, w, h), null);				
				break;

			case 4 :
				float panelRatio = (float) h / w;
				int imgW = backBitmap.getWidth();
				int imgH = backBitmap.getHeight();
				float srcRadio = (float) imgH / imgW;
				Rect src0, dst;
				// A panel taller in proportion than the image crops a centered column. For
				// example, panel 1080 by 1080 and image 1000 by 500 give w0 500, so source x runs
				// 250 to 750. Otherwise the crop is taken from the top rows.
				if (panelRatio >= srcRadio) {
					int w0 = (int)(imgH / panelRatio);
					src0 = new Rect((imgW - w0) >> 1, 0, w0 + ((imgW - w0) >> 1), imgH);
					dst = new Rect(0, 0, w, h);
				} else {
					src0 = new Rect(0, 0, imgW, (int)(imgW * panelRatio) + 0);
					dst = new Rect(0, 0, w, h);
				}
				canvas.drawBitmap(backBitmap, src0, dst, null);
				break;

			case 5 :
				canvas.drawBitmap(backBitmap, (w - backBitmap.getWidth()) >> 1, (h - backBitmap.getHeight()) >> 1, null);
				break;

			case 9 :
				NinePatch patch = new NinePatch(backBitmap, theme.backMask, null);
				patch.draw(canvas, new Rect(0, 0, w, h));
				break;
				
			default:
				canvas.drawBitmap(backBitmap, 0, 0, null);
			}
		}
	}

	/**
	 * Height above the keys held in the panel bitmap. It is the candidate bar (modes 2 or 4) plus
	 * an optional extra row fraction, plus one list row when layoutType exceeds 1. For example,
	 * bar height 100 and ratio 0.5 give 150. Without float mode or the theme conditions it is 0.
	 */
	public final int getTopOffset(boolean isOnlyCandidate) {
		int res = 0;
		if (ServiceLocator3.getConfig().isFloatMode() || themeType > 0
				&& themeLoader.keyAlpha == 1 || themeType == 2
				|| themeType == 1) {
			if (!isOnlyCandidate) {
				if (candidate != null
						&& (candidate.mode == 2
								|| candidate.mode == 4)) {
					res = 0 + candidate.bounds.height();
					if (ServiceLocator3.getState().hasExtraCandRow()) {
						res = (int) (res + candidate.bounds.height() * ServiceLocator3.getState().getExtraCandRatio());
					}
				} 
			}
			if (list != null && list.layoutType > 1) {
				res = res + list.itemSize[1] + list.margins[1]
						+ list.margins[3];
			}
		}
		return res;
	}
	
	/**
	 * Scales the parsed layout by the output scales and adds the left indent to candidate and key
	 * x positions. minKeyLeft becomes the smallest gap from any key to the indent or to the right
	 * edge. For example, indent 20, right edge 1060 and a key spanning 30 to 1000 give gaps 10 and
	 * 60, so the margin is 10.
	 */
	private final void resize() {
		final int indent = ServiceLocator3.getConfig().getLeftEdge();
		final int rightWidth = ServiceLocator3.getConfig().getRightEdge();
		final int w = ServiceLocator3.getConfig().getPanelWidth();

		if (list != null) {
			list.scaleLayout(scaleX, scaleY, indent);
		}

		if (candidate != null) {
			if (candidate.bounds != null) {
				candidate.bounds.left *= scaleX;
				candidate.bounds.right *= scaleX;
				candidate.bounds.left += indent;
				candidate.bounds.right += indent;
				candidate.bounds.top *= scaleY;
				candidate.bounds.bottom *= scaleY;
			}
			if (candidate.loader != null) {
				candidate.loader.resizeIcons(scaleX, scaleY, textScale);
			}
		}

		if (suggestBar != null) {
			suggestBar.resize(scaleY, scaleX);
		}
		if (suggestList != null) {
			suggestList.resize(scaleY, scaleX);
		}

		if (hint != null) {
			if (hint.textStyle != null) {
				hint.textStyle.applyScale(textScale);
			}
		}

		if (keys != null) {
			int len = keys.length; 
			// 按键到左右两侧的最小边距
			int margin = w;
			for (int i = 1; i < len; ++i) {
				if (keys[i] == null) {
					continue;
				}
				keys[i].scale(scaleX, scaleY, textScale);
				keys[i].offsetBy(indent, 0);
				if (keys[i].keyBounds.left - indent < margin) {
					margin = keys[i].keyBounds.left - indent;
				}
				if (margin > rightWidth - keys[i].keyBounds.right) {
					margin = rightWidth - keys[i].keyBounds.right;
				}
			}
			
			// margin keeps its start value, the panel width, only when no key narrows it; then
			// minKeyLeft keeps its previous value.
			if (margin < w) {
				minKeyLeft = (short) margin;
			}
		}
		
	}
	
	/**
	 * Called once the scales are known; the hint loads its images through the current fetcher.
	 */
	final void init() {

		if (candidate != null)
			candidate.init();

		if (hint != null)
			hint.load(skinType, skinPath, fetcher);
	}

	/**
	 * Must run after parsing and patching, because computeKeyOverlaps reads the final key
	 * rectangles.
	 */
	public void initKeys() {
		if (keys != null) {
			for (short i = 1; i < keys.length; ++i) {
				if (keys[i] != null) {
					keys[i].init();
				}
			}
		}
		if (subKeys != null) {
			// This loop runs to subKeyCount, so subKeys must be longer than subKeyCount. Slot 0 is
			// skipped.
			for (short i = 1; i <= panel.subKeyCount; ++i) {
				if (subKeys[i] != null) {
					subKeys[i].init();
				}
			}
		}
		
		computeKeyOverlaps();

	}
	
	/**
	 * Compares the draw rectangles of every key pair, so each overlap is added twice, as (a, b)
	 * and as (b, a). Keys with an empty hit area are never taken as the first key. With list
	 * layout 0 it also records keys that touch the list area, built the same way drawList builds
	 * it.
	 */
	private void computeKeyOverlaps() {
		if (keys == null || keys.length <= 1) {
			return;
		}
		Rect tmp = null;
		if (list != null && list.layoutType == 0) {
			int w = list.itemSize[0];
			int h = list.itemSize[1];
			if (list.itemGap == 0) {
				h *= list.columnCount;
			} else {
				w *= list.columnCount;
			}
			tmp = new Rect();
			tmp.set(list.listOffset[0] - list.margins[0],
					list.listOffset[1] - list.margins[1],
					w + list.listOffset[0] + list.margins[2],
					h + list.listOffset[1] + list.margins[3]);
		}
		int len = keys.length;
		int first, next;
		Rect r = new Rect();
		for (first = 1; first < len; ++first) {
			if (keys[first] != null && !keys[first].hitBounds.isEmpty()) {
				for (next = 1; next < len; ++next) {
					if (first != next && keys[next] != null) {
						r.set(keys[first].drawRect);
						if (r.intersect(keys[next].drawRect)) {
							if (insectInfo == null) {
								insectInfo = new KeymapInsectInfo();
							}
							insectInfo.addPair(first, next);
							if (keys[first].textValueId == 983078) {
								insectInfo.hasFlag = true;
							}
						}
					}
				}
				if (tmp != null && Rect.intersects(keys[first].drawRect, tmp)) {
					if (insectInfo == null) {
						insectInfo = new KeymapInsectInfo();
					}
					insectInfo.addCode(first);
				}
			}
		}
	}
	
	public void applyKeyMode(byte id) {
		if (keys != null) {
			for (KeyParam k : keys) {
				if (k != null) {
					k.setAnimMode(id);
				}
			}
		}
		if (subKeys != null) {
			for (KeyParam k : subKeys) {
				if (k != null) {
					k.setAnimMode(id);
				}
			}
		}
	}
	
	/**
	 * Unlike resize, no indent is added, text scales by scaleY, and sub-keys are left alone. keys
	 * must be non-null.
	 */
	public void scaleLayout(float scaleX, float scaleY) {
		if (panel != null) {
			panel.bounds.left *= scaleX;
			panel.bounds.right *= scaleX;
			panel.bounds.top *= scaleY;
			panel.bounds.bottom *= scaleY;
		}
		if (list != null) {
			list.scaleLayout(scaleX, scaleY, 0);
		}
		if (candidate != null) {
			if (candidate.bounds != null) {
				candidate.bounds.left *= scaleX;
				candidate.bounds.right *= scaleX;
				candidate.bounds.top *= scaleY;
				candidate.bounds.bottom *= scaleY;
			}
			if (candidate.loader != null) {
				candidate.loader.resizeIcons(scaleX,  scaleY, scaleY);
			}
		}
		if (hint != null) {
			if (hint.textStyle != null) {
				hint.textStyle.applyScale(scaleY);
			}
		}
		int len = keys.length;
		for (int i = 1; i < len; ++i) {
			if (keys[i] != null) {
				keys[i].scale(scaleX, scaleY, scaleY);
			}
		}
	}
	
	/**
	 * Pressed borders need a theme of type above 1 with flag 3145728, and never apply to skin 20.
	 */
	public boolean shouldDrawPressed(byte type, ThemeLoader theme) {
		boolean res = false;
		if (type > 1 && theme != null) {
			res = theme.hasFlag(3145728);
		}
		res &= !isSpecialSkin();
		return res;
	}
	
	public boolean isSpecialSkin() {
		return skinId == 20;
	}
	
	private void notifyPatch(byte skinId) {
		if (patchComposer != null && patchComposer.hasPatches()) {
			patchComposer.applyPatches(skinId, this);
		}
	}
	
	/**
	 * Skin 29 draws only the panel background, without list or keys.
	 */
	public void drawAll(Canvas canvas, Paint paint, boolean clickOptimize,
			IKeymapRenderStrategy.IRenderState renderState) {
		drawPanel(canvas, paint, 0, 0);
		if (skinId != 29) {
			drawPanelBackground(canvas, paint);
			drawKeyboardInternal(canvas, paint, clickOptimize, renderState);
		}
	}
	
	public void drawPanel(Canvas canvas, Paint paint, int x, int y) {
		byte mode = getBackgroundMode(skinId);
		if (mode > 0) {
			drawPanelBitmap(canvas, paint, x, y, mode);
		} else {
			StyleParam style = panel.mainStyle == null ? null : panel.mainStyle.getStyleParam();
			if (style != null) {
				if (panelRect == null) {
					panelRect = new Rect();
				}
				panelRect.set(panel.bounds);
				panelRect.offset(x, y);
				style.drawState(canvas, paint, panelRect, FacadeState.NORMAL, (byte) 0);
			}
		}
	}
	
	public final void drawPanelBackground(Canvas canvas, Paint p) {
		drawList(themeLoader, themeType, canvas, p);
	}
	
	/**
	 * Only layout 0 draws anything. With itemGap 0 the columns stack vertically, so item 100 by 40
	 * with 3 columns gives a 100 by 120 area before the margins. The list's fontSize field is used
	 * as the style id.
	 */
	public final void drawList(ThemeLoader theme, byte themeType, Canvas canvas, Paint p) {
		if (list == null) {
			return;
		}
		switch (list.layoutType) {
		case 0:
			int w = list.itemSize[0];
			int h = list.itemSize[1];
			if (list.itemGap == 0) {
				h *= list.columnCount;
			} else {
				w *= list.columnCount;
			}
			Rect r = new Rect();
			r.set(list.listOffset[0] - list.margins[0],
					list.listOffset[1] - list.margins[1],
					w + list.listOffset[0] + list.margins[2],
					h + list.listOffset[1] + list.margins[3]);
			
			boolean isPatch = themeType > 1 && theme.hasFlag(65536);
			if (isPatch) {
				drawPatch(theme, canvas, p, r);
			} else {
				StyleParam style = rootCss.getStyle(list.fontSize);
				if (style != null) {
					style.drawState(canvas, p, r,
							FacadeState.NORMAL,
							themeType == 0 ? (byte) 0 : (byte) 1);
				}
			}
			break;
		default:
			return;
		}
	}
	
	/**
	 * A theme nine-patch wins over the built-in key patch, and both are tinted with shiftColorD.
	 */
	public final void drawPatch(ThemeLoader theme, Canvas canvas, Paint paint, Rect rect) {
		paint.setColor(theme.shiftColorD);
		if (theme.ninePatch != null) {
			theme.ninePatch.setPaint(paint);
			theme.ninePatch.draw(canvas, rect);
		} else if (keyPatch != null) {
			keyPatch.setPaint(paint);
			keyPatch.draw(canvas, rect);
		}
	}

	public final void drawKeyboard(ThemeLoader _theme, byte type, Canvas canvas, Paint p, boolean clickOptimise,
			boolean drawSubKeys, boolean shouldDrawText) {
		drawKeyboardFull(
				_theme,
				type,
				canvas, p,
				clickOptimise, drawSubKeys, shouldDrawText, null);
	}
	
	private void drawKeyboardInternal(Canvas canvas, Paint p, boolean clickOptimise,
			IKeymapRenderStrategy.IRenderState renderState) {
		drawKeyboardFull(
				themeLoader,
				themeType,
				canvas, p,
				clickOptimise, false, false, renderState);
	}
	
	/**
	 * When pressed borders apply, each key is drawn through drawKeyWith; otherwise its own layers
	 * are drawn, plus a hint badge when it has an alpha image. With clickOptimise, lowercase
	 * letters and code 39 are drawn as accent text.
	 */
	public final void drawKeyboardFull(ThemeLoader _theme, byte themeType, Canvas canvas, Paint p, boolean clickOptimise,
			boolean drawSubKeys, boolean shouldDrawText, IKeymapRenderStrategy.IRenderState renderState) {
		p.setAlpha(0xff);
		boolean isAccentText = false;
		boolean drawBorder = shouldDrawPressed(themeType, _theme);
		Rect r = new Rect();
		int left = ServiceLocator3.getConfig().getLeftEdge();
		int leftWidth = ServiceLocator3.getConfig().getRightEdge();
	    // i is a byte, so this loop only ends while keyCount stays below 127; at 127 the
	    // increment wraps to -128. Slot 0 is never drawn.
	    for (byte i = 1; i <= panel.keyCount; i++) {
			// Keys outside the band from getLeftEdge() to getRightEdge() are skipped. Hidden keys
			// are drawn only when drawSubKeys is set; a disabled key counts as hidden.
			if (keys != null && i < keys.length && keys[i] != null
					&& (keys[i].isEnabled() || drawSubKeys)
					&& (renderState == null || renderState.isKeyVisible(i))
					&& keys[i].keyBounds.intersects(left, 0, leftWidth, panel.bounds.height())) {
				if (clickOptimise) {
					isAccentText = keys[i].textValueId >= 'a' && keys[i].textValueId <= 'z'
							|| keys[i].textValueId == 39;
				}
				if (drawBorder) {
					drawKeyWith(_theme, canvas, p, false, 0, r, isAccentText, keys[i], 0, 0);
				} else {
					FacadeState state = renderState == null ? keys[i].getFacadeState()
							: renderState.getFacadeState(keys[i]);
					keys[i].drawKeyLayers(themeType, canvas, p, state, 0, r, isAccentText);
					if (keys[i].hasAlphaImage(false)) {
						keys[i].drawHintBadge(_theme, canvas, p, getKeyColor(_theme, themeType, shouldDrawText),
								false, skinId, shouldDrawText);
					}
				}
			}
		}
	}

	public final static boolean drawKey(Canvas canvas, Paint p,
			boolean clickOptimize, int move0, Rect rect, boolean directText,
			KeyParam param,
			int accented, int color) {
		return drawKeyWith(themeLoader, canvas, p, clickOptimize, move0, rect, directText, param, accented, color);
	}
	
	/**
	 * Gives false when the key carries no code at all, and true at once for code 983095. When the
	 * drawSubKeys argument is true, only the background is drawn. Color mode 4 fades alpha, so 255
	 * becomes 135.
	 */
	public final static boolean drawKeyWith(ThemeLoader theme, Canvas canvas, Paint p,
			boolean clickOptimise, int move0, Rect rect,
			boolean drawSubKeys, KeyParam key, int colorMode, int color) {
		if ((key.textValueId | key.labelMode | key.hintMode | key.iconMode | key.tipMode) == 0) {
			return false;
		}
		if (key.textValueId == 983095) {
			return true;
		}
		rect.set(key.keyBounds);
		rect.left += move0;
		rect.right += move0;
		StyleParam bkgroundStyle = key.normalStyle == null ? null : key.normalStyle.getStyleParam();
		if (bkgroundStyle != null) {
			drawStyledBackground(theme, canvas, p, rect, bkgroundStyle, clickOptimise);
		}
		
		if (drawSubKeys) {
			return true;
		}
		p.setTextAlign(Paint.Align.CENTER);
		p.setAntiAlias(true);
		// Mode 3 sets color directly and leaves the paint's alpha as it is.
		if (colorMode == 3) {
			p.setColor(color);
		} else {
			if (clickOptimise) {
				p.setColor(theme.accentColor);
			} else {
				p.setColor(theme.backgroundColor);
			}
			int alpha = p.getAlpha();
			if (colorMode == 4) {
				p.setAlpha((int) (alpha * 0.53));
			} else {
				p.setAlpha(alpha);
			}
		}
		// drawKeyLabel gives true only for codes classed -5, so the extra style image is drawn
		// only for those keys.
		if (drawKeyLabel(canvas, p, rect, key, null)
				&& key.normalStyles != null
				&& key.normalStyles[0] != null
				&& key.normalStyles[0].getIndex() != 0) {
			StyleParam style0 = key.normalStyles[0].getStyleParam();
			if (style0 != null) {
				key.layoutStyleRect(rect, clickOptimise ? FacadeState.PRESSED : FacadeState.NORMAL,
						style0, key.pressedStyles[0]);
				if (rect.width() > 0) {
					rect.left += move0;
					rect.right += move0;
					p.setAlpha(0xFF);
					style0.drawStyleImage(canvas, p, rect, clickOptimise, true);
				}
			}
		}
		return true;
	}
	
	/**
	 * Secondary codes that repeat an earlier one are zeroed, so each code is drawn once. Sizes
	 * come from height0, the smaller of twice the width and the height: a 120 by 150 key gives
	 * 150, so tiny is 65, small is 32 and main is 50.
	 */
	public final static boolean drawKeyLabel(Canvas canvas, Paint p,
			Rect bounds, KeyParam key, IconParam params) {
		int OFFSET_Y_BY_HINT_TEXT = ImeBaseGlobal.textPadding;
		if (key == null && params == null) {
			return true;
		}
		boolean keyInstance = key != null;
		int label = 0;
		int drawHint = 0;
		int mainCode;
		int aux2Key;
		int tipCode;
		if (!keyInstance) {
			mainCode = params.keyCode;
			aux2Key = 0;
			tipCode = 0;
		} else {
			mainCode = key.textValueId;
			
			label = key.labelMode == key.textValueId
					? 0 : key.labelMode;
			
			drawHint = key.hintMode == key.textValueId
					|| key.hintMode == key.labelMode
					? 0 : key.hintMode;
			
			aux2Key = key.iconMode == key.textValueId
					|| key.iconMode == key.labelMode
					|| key.iconMode == key.hintMode
					? 0 : key.iconMode;

			tipCode = key.tipMode == key.textValueId
					|| key.tipMode == key.labelMode
					|| key.tipMode == key.hintMode
					|| key.tipMode == key.iconMode
					? 0 : key.tipMode;
		}
		
		bounds.left += 2;
		bounds.right -= 2;
		bounds.top += 2;
		bounds.bottom -= 2;
		
		int height0;
		if (!keyInstance) {
			height0 = bounds.height();
		} else {
			int keyHeight = key.getHeight();
			height0 = Math.min(key.getWidth() * 2, keyHeight);
		}
		tinyTextSize = height0 * 7 / 16;
		
		smallTextSize = tinyTextSize >> 1;
		if (smallTextSize < 8) {
			smallTextSize = 8;
		}
		
		keyTextSize = height0 / 3;
		int mainType = 0;
		int letterCount = 0;
		int size0 = keyTextSize;
		int size1 = keyTextSize;
		p.setTextSize(size1);
		
		boolean topDrawn = false;
		boolean bottomDrawn = false;
		boolean hasBadge = key != null && key.hasAlphaImage(true);
		// Label and hint letters go above and below the center, and are uppercased by subtracting
		// 32 when view state 1 or 2 is on.
		if (label >= 'a' && label <= 'z') {
			letterCount = 1;
			canvas.drawText(String.valueOf((char) (ServiceLocator3.getViews().onKeyCode((short) 1)
					|| ServiceLocator3.getViews().onKeyCode((short) 2) ? label - 32 : label)),
					bounds.centerX(), bounds.centerY() - (size1 >> 1), p);
			topDrawn = true;
			label = 0;
		}
		if (drawHint >= 'a' && drawHint <= 'z') {
			letterCount++;
			canvas.drawText(String.valueOf((char) (ServiceLocator3.getViews().onKeyCode((short) 1)
					|| ServiceLocator3.getViews().onKeyCode((short) 2) ? drawHint - 32 : drawHint)),
					bounds.centerX(), bounds.centerY() + size1 + (size1 >> 1) - (OFFSET_Y_BY_HINT_TEXT << 1), p);
			bottomDrawn = true;
			drawHint = 0;
		}
		if (letterCount == 0) { 
			size1 += 2;
			p.setTextSize(size1);
		}
		
		String drawText0 = "";
		if (aux2Key >= 'a' && aux2Key <= 'z') {
			letterCount++;
			drawText0 = "" + (char) aux2Key;
		}
		if (mainCode >= 'a' && mainCode <= 'z') {
			drawText0 = drawText0 + (char) mainCode;
		}
		if (tipCode >= 'a' && tipCode <= 'z') {
			letterCount++;
			drawText0 = drawText0 + (char) tipCode;
		}
		if (drawText0.length() > 0 && (ServiceLocator3.getViews().onKeyCode((short) 1)
				|| ServiceLocator3.getViews().onKeyCode((short) 2))) {
			drawText0 = drawText0.toUpperCase(Locale.US);
		}
		if (letterCount == 0) {
			size0 = tinyTextSize;
			size1 = tinyTextSize;
		}
		int labelIndex = 0;
		Bitmap icon = null;
		int arrowDir = -1;
		Bitmap overlay = null;
		int textWidth = 0;
		if (mainCode != 0) {
			mainType = classifyCode(mainCode);
			switch (mainType) {
			case -5:
				return true;
			case -4:
			case -3:
			case -2:
				switch (mainCode) {
				case 39:
					// Codes 39 and 42 use their long labels only when the key is wider than three
					// main-size characters.
					if (keyTextSize * 3 < bounds.width()) {
						drawText0 = keyLabels[80];
						size1 = keyTextSize - 1;
						size0 = keyTextSize;
					} else {
						drawText0 = String.valueOf((char) mainCode);
					}
					break;
				case 42:
					if (keyTextSize * 3 < bounds.width()) {
						drawText0 = keyLabels[89];
						size0 = keyTextSize;
						size1 = keyTextSize - 1;
					} else {
						drawText0 = String.valueOf((char) mainCode);
					}
					break;
				default:
					if (mainType == -4) {
						if (keyInstance) {
							drawText0 = key.getText(2);
						} else if (params.text != null) {
							drawText0 = params.text;
						}
						if (drawText0.length() > 3) {
							size1 = smallTextSize;
						} else {
							size1 = keyTextSize;
						}
					} else {
						drawText0 = String.valueOf((char) mainCode);
						if (mainType == -2) {
							size1 = tinyTextSize;
						} else {
							size1 = keyTextSize;
						}
					}
					if (aux2Key > 32 && aux2Key <= 127) {
						drawText0 = String.valueOf((char) aux2Key) + drawText0;
					}
					if (tipCode > 32 && tipCode <= 127) {
						drawText0 = drawText0 + String.valueOf((char) tipCode);
					}
					size0 = size1;
					break;
				}
				break;
			default:
				// Function keys map to arrows at 48 to 51, to label text at 0 and above, or to
				// icons when negative. With a badge the icon is forced to index 14.
				if (mainType > 0) {
					if (hasBadge) {
						labelIndex = -15;
					} else {
						labelIndex = mapKeyCode(mainType);
					}
					if (labelIndex >= 48 && labelIndex <= 51) {
						// 箭头
						size0 = tinyTextSize;
						size1 = tinyTextSize;
						textWidth = tinyTextSize >> 1;
						arrowDir = labelIndex - 48;
						drawText0 = null;
						break;
					}
					if (labelIndex >= 0) {
						drawText0 = keyLabels[labelIndex];
						if (labelIndex > 83 && labelIndex <= 89) {
							size0 = keyTextSize;
							if (labelIndex == 89) {
								size1 = keyTextSize - 1;
							} else {
								size1 = keyTextSize + 1;
							}
							break;
						}
						if (drawText0.length() > 1) {
							p.setTextSize(keyTextSize);
							textWidth = (int) p.measureText(drawText0);
							if (OFFSET_Y_BY_HINT_TEXT + textWidth > bounds.width()) {
								if (textWidth != 0) {
									// The text shrinks in proportion and never goes above
									// smallTextSize. For example, width 100, padding 4, text 120
									// wide and size 50 give f 40, so the size is 32.
									float f = (float) (bounds.width() - OFFSET_Y_BY_HINT_TEXT) / textWidth
											* keyTextSize;
									size1 = (int) Math.min(smallTextSize, f);
								} else {
									size1 = smallTextSize;
								}
							} else {
								size1 = keyTextSize;
							}
						} else {
							size1 = keyTextSize;
							textWidth = 0;
						}
						size0 = size1;
						break;
					}
					// 负值表示图标
					int overlayIndex = 0;
					switch (labelIndex) {
					case -14:
						overlayIndex = 13;
						labelIndex = -12;
						break;
					default:
						break;
					}
					if (overlayIndex > 0) {
						iconBitmaps[overlayIndex].getHeight();
						overlay = iconBitmaps[overlayIndex];
					}
					// Negative label values become icon slots: -10 gives slot 9, and -14 draws
					// slot 13 as an overlay with icon slot 11.
					int iconIndex = -1 - labelIndex;
					size0 = iconBitmaps[iconIndex].getHeight();
					icon = iconBitmaps[iconIndex];
					labelIndex = 0;
					textWidth = 0;
					break;
				}
				break;
			}
		}
		
		int lab1Type = classifyCode(label);
		if (lab1Type <= -2 && lab1Type > -4 || lab1Type > 0) {
			String labelText;
			if (lab1Type > 0) {
				labelIndex = mapKeyCode(lab1Type);
				if (labelIndex >= 48 && labelIndex <= 51) {
					int y = bounds.centerY() - (size0 >> 1) - (smallTextSize >> 1);
					drawArrow(canvas, p, bounds.centerX(), y, smallTextSize, labelIndex - 48);
					topDrawn = true;
					labelText = null;
				} else if (labelIndex >= 0 && labelIndex < keyLabels.length) {
					labelText = keyLabels[labelIndex];
				} else {
					labelText = null;
				}
			} else {
				labelText = String.valueOf((char) label);
			}

			if (labelText != null && labelText.length() > 0) {
				// The shift binds after the additions, so y is half their sum, for example (400 -
				// 25 + 300 + 32) >> 1 = 353.
				int y = bounds.centerY() - (size0 >> 1) + bounds.top + smallTextSize >> 1;
				if (labelText.length() > 1) {
					textWidth = (int) p.measureText(labelText);
					if ((OFFSET_Y_BY_HINT_TEXT << 1) + textWidth >= bounds.width()) {
						p.setTextSize(smallTextSize - OFFSET_Y_BY_HINT_TEXT - 1);
					} else {
						p.setTextSize(smallTextSize);
					}
				} else {
					p.setTextSize(smallTextSize);
				}
				canvas.drawText(labelText, bounds.centerX(), y, p);
				topDrawn = true;
			}
		}
		
		int label2Type = classifyCode(drawHint);
		if (label2Type <= -2 && label2Type > -4 || label2Type > 0) {
			String hintText;
			if (label2Type > 0) {
				labelIndex = mapKeyCode(label2Type);
				if (labelIndex >= 48 && labelIndex <= 51) {
					int y = bounds.centerY() + (size0 >> 1) + (smallTextSize >> 1);
					drawArrow(canvas, p, bounds.centerX(), y, smallTextSize, labelIndex - 48);
					bottomDrawn = true;
					hintText = null;
				} else if (labelIndex >= 0 && labelIndex < keyLabels.length) {
					hintText = keyLabels[labelIndex];
				} else {
					hintText = null;
				}
			} else {
				hintText = String.valueOf((char) drawHint);
			}
			
			if (hintText != null && hintText.length() > 0) {
				int top = bounds.centerY() + (size0 >> 1);
				int y = top + (bounds.bottom - top - smallTextSize >> 1) + smallTextSize - OFFSET_Y_BY_HINT_TEXT;
				if (hintText.length() > 1) {
					textWidth = (int) p.measureText(hintText);
					if ((OFFSET_Y_BY_HINT_TEXT << 1) + textWidth >= bounds.width()) {
						p.setTextSize(smallTextSize - OFFSET_Y_BY_HINT_TEXT - 1);
					} else {
						p.setTextSize(smallTextSize);
					}
				} else {
					p.setTextSize(smallTextSize);
				}
				canvas.drawText(hintText, bounds.centerX(), y, p);
				bottomDrawn = true;
			}
		}

		// In compact mode the main text moves toward the empty half when only one of top and
		// bottom got text.
		int moveY = bounds.centerY();
		if (ServiceLocator3.getState().isCompactMode()) {
			if (!bottomDrawn && topDrawn) {
				int top = bounds.centerY() - (size0 >> 1);
				moveY = top + (int) ((bounds.bottom - top) * 0.3);
			} else if (bottomDrawn && !topDrawn) {
				int bottom = bounds.centerY() + (size0 >> 1);
				int top = bounds.top;
				moveY = (int) ((bottom - bounds.top) * 0.7) + top;
			}
		}
		if (drawText0 != null && drawText0.length() > 0) {
			int y = (size1 >> 1) + moveY;
			p.setTextSize(size1);
			textWidth = (int) p.measureText(drawText0) >> 1;
			if (labelIndex == 24 && ServiceLocator3.getViews().onKeyCode((short) 3)) {
				p.setUnderlineText(true);
			}
			int baseline = y - OFFSET_Y_BY_HINT_TEXT;
			canvas.drawText(drawText0, bounds.centerX(), baseline, p);
			if (labelIndex == 24 && ServiceLocator3.getViews().onKeyCode((short) 3)) {
				p.setUnderlineText(false);
			}
		}
		if (overlay != null) {
			canvas.drawBitmap(overlay, bounds.centerX() - (overlay.getWidth() >> 1), moveY - (size0 >> 1), p);
		}
		if (icon != null) {
			int y = moveY - (size0 >> 1);
			if (hasBadge) {
				drawBitmapOverlay(canvas, p, icon, bounds.centerX(), y, topDrawn);
			} else {
				canvas.drawBitmap(icon, bounds.centerX() - (icon.getWidth() >> 1), y, p);
			}
		}
		if (arrowDir != -1) {
			drawArrow(canvas, p, bounds.centerX(), bounds.centerY(), size0, arrowDir);
		}
		
		int oldAlpha = p.getAlpha();
		p.setAlpha(0x88);
		if (mainType == -2 || mainType == -3 || mainType == -4) {
			p.setTextSize(smallTextSize);
			int y = (smallTextSize >> 1) + moveY - OFFSET_Y_BY_HINT_TEXT;
			// Characters above 0x7F are drawn faded in the left and right corners of character
			// keys and are then cleared, so the arrow pass below skips them.
			if (aux2Key > 0x007F && aux2Key <= 0xFFFF) {
				canvas.drawText(String.valueOf((char) aux2Key),
						bounds.left + (smallTextSize >> 1), y, p);
				aux2Key = 0;
			}

			if (tipCode > 0x007F && tipCode <= 0xFFFF) {
				canvas.drawText(String.valueOf((char) tipCode),
						bounds.right - (smallTextSize >> 1), y, p);
				tipCode = 0;
			}
		}

		int auxType = classifyCode(aux2Key);
		if (auxType > 0) {
			int index = mapKeyCode(auxType);
			if (index >= 48 && index <= 51 && !hasBadge) {
				// Arrows for side codes go halfway between the key edge and the main text edge.
				drawArrow(canvas, p, bounds.centerX() - textWidth + bounds.left >> 1,
						moveY, smallTextSize, index - 48);
			}
		}
		int tipType = classifyCode(tipCode);
		if (tipType > 0) {
			int index = mapKeyCode(tipType);
			if (index >= 48 && index <= 51 && !hasBadge) {
				drawArrow(canvas, p, bounds.centerX() + textWidth + bounds.right >> 1,
						moveY, smallTextSize, index - 48);
			}
		}
		p.setAlpha(oldAlpha);
		return false;
	}
	
	/**
	 * Draws bitmap 32 of the shared table at alpha 0xcc, centered on the point, then the icon just
	 * below it. In landscape with text drawn, both move by 0.9 density.
	 */
	private static void drawBitmapOverlay(Canvas canvas, Paint p, Bitmap icon2, int x0, int y0,
			boolean drawText) {
		Bitmap bkg = getBitmap((byte) 32);
		int bw = bkg.getWidth();
		int bh = bkg.getHeight();
		int yshift = 0;
		float density = ServiceLocator3.getConfig().getDensity();
		if (!ServiceLocator3.getConfig().isPortrait() && drawText) {
			yshift = (int)(0.9 * density);
		}
		int x1 = x0 - (bw >> 1);
		int y1 = y0 - (bh >> 1) + yshift;
		int oldAlpha = p.getAlpha();
		p.setAlpha(0xcc);
		canvas.drawBitmap(bkg, x1, y1, p);
		p.setAlpha(oldAlpha);
		int x2 = x0 - (icon2.getWidth() >> 1);
		int y2 = (int) (2 * density) - yshift + y1 + bh;
		canvas.drawBitmap(icon2, x2, y2, p);
	}
	
	public static final int getIconHeight() {
		if (iconBitmaps != null && iconBitmaps[3] != null) {
			return iconBitmaps[3].getHeight();
		} else {
			return 0;
		}
	}
	
	/**
	 * The triangle scales with keyHeight: 32 gives half 16, pixelX 10 and pixelY 8. Directions are
	 * 0 up, 1 down, 2 left and 3 right, and sizes that round to 0 draw nothing.
	 */
	private final static void drawArrow(Canvas canvas, Paint p, int x, int y,
			int keyHeight, int drawLabel2Index) {
		int half = keyHeight >> 1;
		int pixelX = half * 5 >> 3;
		int pixelY = half >> 1;
		if (pixelX == 0 || pixelY == 0) {
			return;
		}
		Path path = new Path();
		switch (drawLabel2Index) {
		case 1:
			// 向下
			path.moveTo(x, y + pixelY);
			path.lineTo(x - pixelX, y - pixelY);
			path.lineTo(pixelX + x, y - pixelY);
			break;
		case 2:
			// 向左
			path.moveTo(x - pixelY, y);
			path.lineTo(x + pixelY, y - pixelX);
			path.lineTo(pixelY + x, pixelX + y);
			break;
		case 3:
			// 向右
			path.moveTo(x + pixelY, y);
			path.lineTo(x - pixelY, y - pixelX);
			path.lineTo(x - pixelY, pixelX + y);
			break;
		default:
			// 向上
			path.moveTo(x, y - pixelY);
			path.lineTo(x - pixelX, y + pixelY);
			path.lineTo(pixelX + x, pixelY + y);
			break;
		}
		path.close();
		canvas.drawPath(path, p);
	}
	
	/** 按键码到标签下标的映射；48~51为箭头，负值为图标 */
	private final static int mapKeyCode(int textValueId) {
		// Stays 2 for code 3 on panel type 1 when the layout type is not 5.
		int res = 2;
		byte type = ServiceLocator3.getViews().getLayoutType();
		byte typeId = ServiceLocator3.getViews().getPanelType();

		switch (textValueId) {
		case 3:
			if (typeId == 1) {
				if (type == 5) {
					res = 96;
				}
				break;
			}
			res = type == 5 ? 97 : 83;
			break;
		case 7:
			res = -10;
			break;
		case 8:
			res = -9;
			break;
		case 9:
			res = -14;
			break;
		case 10:
		case 11:
			res = !ServiceLocator3.getViews().onKeyCode((short) 2) && !ServiceLocator3.getViews().onKeyCode((short) 14)
					? ServiceLocator3.getViews().onKeyCode((short) 1) ? -6 : -5 : -7;
			break;
		case 22:
			res = -11;
			break;
		case 23:
			res = -12;
			break;
		case 24:
			switch (type) {
			case 3:
				return 93;
			case 4:
				return 94;
			case 5:
				return 95;
			default:
				return 23;
			}
		case 26:
			res = ServiceLocator3.getViews().onKeyCode((short) 5) ? 82 : textValueId - 1;
			break;
		case 27:
			res = ServiceLocator3.getViews().onKeyCode((short) 6) ? -8 : -13;
			break;
		case 31:
			res = -4;
			break;
		case 36:
			res = -3;
			break;
		case 38:
			res = -2;
			break;
		case 39:
			res = ServiceLocator3.getViews().onKeyCode((short) 11) ? 91
					: ServiceLocator3.getViews().onKeyCode((short) 27) ? 90
					: ServiceLocator3.getViews().onKeyCode((short) 21) ? 67
					: ServiceLocator3.getViews().onKeyCode((short) 23) ? 81 : -1;
			break;
		case 72:
		case 79:
			res = ServiceLocator3.getViews().onKeyCode((short) 32) ? 98 : -16;
			break;
		case 73:
			res = -17;
			break;
		case 91:
			res = !ServiceLocator3.getViews().onKeyCode((short) 38)
					&& !ServiceLocator3.getViews().onKeyCode((short) 52) ? 99 : 5;
			break;
		default:
			// Codes below 256 step down by one; larger ones use the low nibble plus 83. For
			// example, 261 gives 5 + 83 = 88.
			res = textValueId < 256 ? textValueId - 1 : (textValueId & 0xf) + 83;
			break;
		}
		return res;
	}

	/** 按键码分类：-1小写字母，-2数字，-3/-4字符，-5不绘制，正值为功能键 */
	private final static int classifyCode(int textValueId) {
		short ret = 0;
		if (textValueId != 0) {
			if (textValueId >= 'a' && textValueId <= 'z') {
				ret = -1;
			} else if (textValueId < 'A' || textValueId > 'Z') {
				if (textValueId >= '0' && textValueId <= '9') {
					ret = -2;
				} else if ((textValueId & 0xff0000) == 0) {
					ret = -3;
				} else if ((textValueId & 0xff0000) == 65536) {
					ret = -4;
				} else if ((textValueId & 0xff0000) == 983040) {
					ret = (short) (0xffff & textValueId);
				} else if ((textValueId & 0xff0000) == 720896) {
					ret = (short) (textValueId & 0xf | 0x100);
				} else if ((textValueId & 0xff0000) == 131072) {
					ret = -5;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Runs once. The pixels are read as a square from the drawable's width.
	 */
	public static final void initScrollBitmap() {
		if (scrollPixels == null) {
			Bitmap btmp = BitmapFactory.decodeResource(AbsIniLoader.sContext.getResources(),
					R.drawable.scroll);
			scrollSize = ((byte) btmp.getWidth());
			scrollPixels = new int[scrollSize * scrollSize];
			btmp.getPixels(scrollPixels, 0, scrollSize, 0, 0, scrollSize, scrollSize);
			int half = scrollSize >> 1;
			scrollChunk = ImginiLoader.buildNinePatchChunk(
					half, half + 1,
					half, half + 1,
					scrollSize, scrollSize);
		}
	}
	
	/**
	 * The side of the scroll nine-patch; 0 until initScrollBitmap has run.
	 */
	public static byte getMaxLevel() {
		return scrollSize;
	}
	
	public static float getScale() {
		return getScaleFor(false);
	}
	
	/**
	 * Float and one-hand modes cap the device density at base density times their percent. For
	 * example, density 3.0, base 2.0 and 120 percent give 2.4 before densityScale.
	 */
	public static float getScaleFor(boolean pad) {
		float density = ServiceLocator3.getConfig().getDensity();
		float baseDensity = ServiceLocator3.getConfig().getBaseDensity();
		if (ServiceLocator3.getConfig().isFloatMode()) {
			return SysIO.densityScale(Math.min(density, 
					(baseDensity * ServiceLocator3.getConfig().getFloatScalePercent()) / 100f), pad);
		} else if (ServiceLocator3.getConfig().isOneHandMode()) {
			return SysIO.densityScale(Math.min(density,
					(baseDensity * ServiceLocator3.getConfig().getOneHandScalePercent()) / 100f), pad);
		} else {
		return SysIO.densityScale(density, pad);
		}
	}
	
	public static String getSkinDirPrefix() {
		return getSkinDirPrefixFor(false);
	}
	
	/**
	 * In float and one-hand modes the pad flag is not passed to getDensityDir.
	 */
	public static String getSkinDirPrefixFor(boolean pad) {
		float density = ServiceLocator3.getConfig().getDensity();
		float baseDensity = ServiceLocator3.getConfig().getBaseDensity();
		if (ServiceLocator3.getConfig().isFloatMode()) {
			return SysIO.getDensityDir(Math.min(density,
					(baseDensity * ServiceLocator3.getConfig().getFloatScalePercent()) / 100f));
		} else if (ServiceLocator3.getConfig().isOneHandMode()) {
			return SysIO.getDensityDir(Math.min(density,
					(baseDensity * ServiceLocator3.getConfig().getOneHandScalePercent()) / 100f));
		} else {
		return SysIO.getDensityDir(density, pad);
		}
	}
	
	/**
	 * Sets a theme filter only on hardware-accelerated canvases on API 21 and 22, and only when
	 * the style has a color or style for that state; callers reset the filter afterwards.
	 */
	private final static void applyColorFilter(ThemeLoader theme, Canvas canvas, Paint p, StyleParam style, boolean accent) {
		if (canvas.isHardwareAccelerated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP 
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			if (accent) {
				boolean resourcesFlag = style.pressedStyle != null
						|| style.pressedColor != 0;
	            if (resourcesFlag && theme != null) {
	            	p.setColorFilter(theme.getAltFilter());
	            }
			} else {
				boolean resourcesFlag = style.normalStyle != null
						|| style.normalColor != 0;
	            if (resourcesFlag && theme != null) {
	            	p.setColorFilter(theme.getFilter());
	            }
			}
		}
	}
	
	public final static boolean drawBackground(Canvas canvas, Paint p,
			Rect bounds, boolean accent, StyleParam style) {
		return drawBackgroundWith(themeLoader, canvas, p, bounds, accent, style);
	}
	
	/**
	 * Gives false unless cornerStyle is 1, or 0 with a style. It still gives true when the
	 * matching patch is missing and nothing is drawn.
	 */
	public final static boolean drawBackgroundWith(ThemeLoader theme, Canvas canvas, Paint p,
			Rect bounds, boolean accent, StyleParam style) {
		int type = theme.cornerStyle;
		if (type != 1 && (type != 0 || style == null)) {
			return false;
		}
		if (accent) {
			if (pressedPatch != null) {
				p.setColor(theme.altFilterColor);
				pressedPatch.setPaint(p);
				pressedPatch.draw(canvas, bounds);
			}
		} else {
			if (normalPatch != null) {
				p.setColor(theme.filterColor);
				normalPatch.setPaint(p);
				normalPatch.draw(canvas, bounds);
			}
		}
		return true;
	}

	/**
	 * Draws only when the pressed patch exists and the theme has flag 4194304, but gives true
	 * whenever the corner-style test passes.
	 */
	public final static boolean drawPressedBackground(ThemeLoader theme, Canvas canvas, Paint p,
			Rect bounds, StyleParam style) {
		int type = theme.cornerStyle;
		if (type != 1 && (type != 0 || style == null)) {
			return false;
		}
		if (pressedPatch != null && theme.hasFlag(4194304)) {
			p.setColor(theme.iconColor);
			pressedPatch.setPaint(p);
			pressedPatch.draw(canvas, bounds);
		}
		return true;
	}

	/**
	 * 键区样式(底板、高亮等)绘制
	 */
	public final static void drawStyle(Canvas canvas, Paint p, Rect bounds, StyleParam style, boolean accent) {
		drawStyleWith(themeLoader, canvas, p, bounds, style, accent);
	}
	
	/**
	 * Prefers the theme's nine-patch over the built-in patches and draws only when a theme is
	 * given.
	 */
	public final static void drawStyledBackground(ThemeLoader theme, Canvas canvas, Paint p,
			Rect bounds, StyleParam style, boolean accent) {
		applyColorFilter(theme, canvas, p, style, accent);
		if (accent) {
			if ((style.pressedStyle != null || style.pressedColor != 0) && theme != null) {
				p.setColor(theme.altFilterColor);
				if (theme.ninePatch != null) {
					theme.ninePatch.setPaint(p);
					theme.ninePatch.draw(canvas, bounds);
				} else if (pressedPatch != null) {
					pressedPatch.setPaint(p);
					pressedPatch.draw(canvas, bounds);
				}
			}
		} else {
			if ((style.normalStyle != null || style.normalColor != 0) && theme != null) {
				p.setColor(theme.filterColor);
				if (theme.ninePatch != null) {
					theme.ninePatch.setPaint(p);
					theme.ninePatch.draw(canvas, bounds);
				} else if (keyPatch != null) {
					keyPatch.setPaint(p);
					keyPatch.draw(canvas, bounds);
				}
			}
		}
		p.setColorFilter(null);
	}
	
	/**
	 * Always uses the built-in patches, and draws even without a theme, keeping the paint's
	 * current color.
	 */
	public final static void drawStyleWith(ThemeLoader theme, Canvas canvas, Paint p,
			Rect bounds, StyleParam style, boolean accent) {
		applyColorFilter(theme, canvas, p, style, accent);
		if (accent) {
			boolean resourcesFlag = style.pressedStyle != null
					|| style.pressedColor != 0;
            if (resourcesFlag) {
				if (theme != null) {
					p.setColor(theme.altFilterColor);
				}
				if (pressedPatch != null) {
					pressedPatch.setPaint(p);
					pressedPatch.draw(canvas, bounds);
				}
            }
		} else {
			boolean resourcesFlag = style.normalStyle != null
					|| style.normalColor != 0;
            if (resourcesFlag) {
				if (theme != null) {
					p.setColor(theme.filterColor);
				}
				if (keyPatch != null) {
					keyPatch.setPaint(p);
					keyPatch.draw(canvas, bounds);
				}
            }
		}
		p.setColorFilter(null);
	}
	
	public static void clearInstance() {
		activeInstance = null;
	}
	
	/**
	 * Lets code that holds an operator overwrite the outer loader's skinId.
	 */
	class TemplateOperator {
		public void setSkinId(byte id) {
			KeymapLoader.this.skinId = id;
		}
	}
	
	/**
	 * Filled by the controller's applyLayout and copied field by field into the loader in
	 * parseSkinIni.
	 */
	public static class OutputScale {
		public int outputHeight;
		public float outputScale;
		public float scaleX;
		public float scaleY;
		public float textScale;
	}

	@Override
	public boolean hasPatchable(int sectionId) {
		boolean res = false;
		switch (sectionId) {
		case 4932953:
		case 5523792:
			res = true;
			break;
		default:
			res = false;
			break;
		}
		return res;
	}
	
	@Override
	public AbsPatchableIniParam[] getPatchableArray(int sectionId) {
		KeyParam[] res = null;
		switch (sectionId) {
		case 4932953:
			res = keys;
			break;
		case 5523792:
			res = subKeys;
			break;
		default:
			res = null;
			break;
		}
		return res;
	}
	
	@Override
	public AbsPatchableIniParam getPatchablePanel(int sectionId) {
		AbsPatchableIniParam res = null;
		switch (sectionId) {
		case 5259598:
			res = panel;
			break;
		default:
			break;
		}
		
		return res;
	}
	
	@Override
	public AbsPatchableIniParam createPatchable(int sectionId) {
		AbsPatchableIniParam res = null;
		switch (sectionId) {
		case 4932953:
		case 5523792:
			res = new KeyParam();
			break;
		case 5259598:
			res = new PanelParam();
			break;
		default:
			break;
		}
		return res;
	}
	
	@Override
	public void addPatchable(int sectionId, AbsPatchableIniParam param) {
		switch (sectionId) {
		case 4932953: {
			// This copies slot 0 plus keyCount keys and appends one, so keys must hold at least
			// keyCount + 1 entries.
			int count = panel.keyCount + 1;
			KeyParam[] keyArray = new KeyParam[count + 1];
			System.arraycopy(keys, 0, keyArray, 0, count);
			keyArray[count] = (KeyParam) param;
			keys = keyArray;
			panel.keyCount++;
			break;
		}
		case 5523792: {
			int count = panel.subKeyCount + 1;
			KeyParam[] subkeyArray = new KeyParam[count + 1];
			System.arraycopy(subKeys, 0, subkeyArray, 0, count);
			subkeyArray[count] = (KeyParam) param;
			subKeys = subkeyArray;
			panel.subKeyCount++;
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void removePatchable(int sectionId) {
		switch (sectionId) {
		case 5259598:
			panel = null;
			break;
		default:
			break;
		}
	}

	@Override
	public void setPatchablePanel(int sectionId, AbsPatchableIniParam panel) {
		switch (sectionId) {
		case 5259598:
			this.panel = (PanelParam) panel;
			break;
		default:
			break;
		}
	}

}
