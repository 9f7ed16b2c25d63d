/*
 * Runs a popup of icon keys for text editing. computeArrowTop picks one of eight layout modes from
 * the touch height, the orientation and float mode. updateLayout then rebuilds the key list for
 * that mode and the clipboard state and gives each key its bounds, and drawContent paints the
 * background, the ring in modes 5 and 6, and the keys. Keys live in keyMap by icon id while keyIds
 * fixes their order, so every screen index resolves through getKeyAt. Touches go through
 * handleTouch: touch-down records the key and may start the repeating run(), and release calls
 * onKeyClicked, which sends a key code to the input handler. Layout must run before drawing.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.accessibility.EditControlAccessibilityHelper;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.front.clipboard.ClipboardConfig;
import com.baidu.input.ime.front.floatwindow.FloatWindowConfig;
import com.baidu.input.ime.front.utils.ClipManager;
import com.baidu.input.ime.params.ImginiLoader;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;
import com.baidu.StatsReporter;
import com.baidu.ActionLogger;

/**
 * Acts as its own Runnable so the popup view can repost it for key repeat; removeCallbacks(this)
 * on release stops the cycle.
 */
public final class EditControlManagerDelegate extends AbsPopupDelegate implements Runnable {

	/**
	 * Clip states returned by computeClipState: 0 when the clipboard feature is off, 1 when text
	 * is selected, 2 when the feature is on with no selection; updateKeyIds picks icons by them.
	 */
	private static final byte NO_CLIPBUTTON_AND_NO_SELECTEDTEXT = 0;
	private static final byte CUT_DELETE_IS_VALID = 1;
	private static final byte ONLY_DELETE_IS_VALID = 2;

	private Paint dimPaint;
	private float iconScale;
	private boolean smartPredictEnabled = false;
	private int activeAlpha = 255;
	private int inactiveAlpha = 255;
	private ColorFilter activeFilter;
	private ColorFilter inactiveFilter;
	private ImginiLoader imageLoader;
	private FloatWindowConfig floatWindowConfig;
	/**
	 * Keys by icon id. Each entry is created once per id and kept until releaseResources, so a
	 * key's checked flag survives rebuilds of the key list.
	 */
	private SparseArray<EditorKey> keyMap;
	/**
	 * Icon ids in screen order; an index into this array is what pressedIndex, pressedIndex2 and
	 * hoverIndex hold.
	 */
	private int[] keyIds;
	// modes 5 and 6 use the direction ring layout
	private int layoutMode;

	/**
	 * Ring geometry is built only by layoutSpecialKeys, so it exists only after a layout in mode 5
	 * or 6.
	 */
	private Rect outerRect;
	private Rect innerRect;
	private Rect bottomRightRect;
	private Rect bottomLeftRect;
	/**
	 * Optional ring images; drawRings falls back to stroked circles while these are null, and
	 * releaseResources recycles them.
	 */
	private Bitmap outerBitmap;
	private Bitmap innerBitmap;
	private Bitmap bottomBitmap;
	private Paint circlePaint;
	private Paint arcPaint;
	private RectF arcRect;

	/**
	 * Turns off the base class split line and caches the float-window config instance.
	 */
	public EditControlManagerDelegate(KeymapPopupView dlg) {
		super(dlg);
		drawSplitLine = false;
		floatWindowConfig = FloatWindowConfig.getInstance();
	}

	/**
	 * Always answers true, but first collapses an expanded candidate menu by sending key code 97
	 * and, once icons 3 to 6 have fired, asks the smart predictor to schedule a prediction.
	 */
	@Override
	public final boolean isInteractive() {
		if (CandHandler.isMenuExpanded()) {
			imeService.inputEventHandler.handleKey(97);
		}
		if (smartPredictEnabled) {
			Global.imeService.getSmartPredictor().schedulePredict(true);
		}
		return true;
	}

	/**
	 * Key-repeat step, first posted 500 ms after touch-down. While the key pressed down
	 * (pressedIndex2) is still held, icon 2 resends its key code every 63 ms and icons 3 to 6
	 * every 200 ms; any other icon ends the cycle. Moving off the key clears pressedIndex2 and
	 * release removes the callback, and either stops it.
	 */
	@Override
	public final void run() {
		int delay = 200;
		if (inputHandler != null && pressedIndex2 >= 0) {
			EditorKey key = getKeyAt(pressedIndex2);
			if (key != null) {
				switch (key.mIconId) {
				case 2:
					inputHandler.handleKey(36);
					delay = 63;
					break;
				case 3:
					smartPredictEnabled = true;
					inputHandler.handleKey(51);
					break;
				case 4:
					smartPredictEnabled = true;
					inputHandler.handleKey(52);
					break;
				case 5:
					smartPredictEnabled = true;
					inputHandler.handleKey(49);
					break;
				case 6:
					smartPredictEnabled = true;
					inputHandler.handleKey(50);
					break;
				default:
					delay = 0;
					break;
				}
				if (delay > 0) {
					popupView.postDelayed(this, delay);
				}
			}
		}
	}

	/**
	 * Loads the themed panel images and resets the press state. layoutMode starts at 0, so keyIds
	 * stays null until computeArrowTop picks a mode.
	 */
	@Override
	protected void initPaints() {
		imageLoader = new ImginiLoader();
		imageLoader.loadThemed("edit_panel", density, true);
		pendingAction = false;
		pressedIndex2 = -1;
		iconPaint = new ImeBasePaint();
		dimPaint = new ImeBasePaint();
		dimPaint.setAntiAlias(true);
		// 166 of 255 is about 65% opacity.
		dimPaint.setAlpha(166);
		// Scale applied to every icon bitmap in drawKeyIcon.
		iconScale = SysIO.densityScale(density, true);
		srcRect = new Rect();
		dstRect = new Rect();
		panelRect = new Rect();
		layoutMode = 0;
	}

	/**
	 * Drops keys, paints and rects and recycles the ring bitmaps; initPaints must run again before
	 * any later layout or draw.
	 */
	@Override
	protected void releaseResources() {
		keyIds = null;
		if (keyMap != null) {
			keyMap.clear();
			keyMap = null;
		}
		iconPaint = null;
		dimPaint = null;
		if (imageLoader != null) {
			imageLoader.clean();
			imageLoader = null;
		}
		if (outerBitmap != null) {
			outerBitmap.recycle();
			outerBitmap = null;
		}
		if (innerBitmap != null) {
			innerBitmap.recycle();
			innerBitmap = null;
		}
		if (bottomBitmap != null) {
			bottomBitmap.recycle();
			bottomBitmap = null;
		}
		srcRect = null;
		dstRect = null;
		panelRect = null;
		activeFilter = null;
		inactiveFilter = null;
	}

	/**
	 * Rebuilds keyIds for the current layoutMode and clip state first, so the bounds below go to
	 * the current key list.
	 */
	@Override
	protected void updateLayout() {
		updateKeyIds();

		// With the arrow up, the popup is stretched to start a full keymap height above
		// screenHeight and never extends below it.
		if (arrowUp) {
			popupBounds.top = Global.screenHeight - Global.keymapHeight;
			if (popupBounds.bottom > Global.screenHeight) {
				popupBounds.bottom = Global.screenHeight;
			}
		}

		// A mode with no key list, such as 0, leaves the keys unlaid.
		if (keyIds == null)
			return;

		switch (layoutMode) {
		case 1:
		case 2:
		case 3:
		case 4:
			// Grid modes drop the nine-patch top and bottom padding, then use 2 rows of 5 columns
			// in portrait or 6 in landscape, matching the 10- and 12-entry key lists.
			panelRect.set(popupBounds);
			panelRect.top += ninePatchPadding[1];
			panelRect.bottom -= ninePatchPadding[3];
			int column = Global.isPortrait ? 5 : 6;
			layoutGrid(2, column, 4, 8, panelRect, 0, keyIds.length);
			break;
		case 5:
		case 6:
			// The ring pane takes 573/1080 of the width, e.g. 573 px of 1080. A grid of 3 rows by
			// 2 columns for the first six keyIds starts 19 dp before that pane ends, and
			// layoutSpecialKeys places the other seven around the ring.
			final int mainPaneW = popupBounds.width() * 573 / 1080;
			final Rect mainRect = new Rect(popupBounds);
			mainRect.left = popupBounds.left + mainPaneW
					- (int) (19.0f * density);
			layoutGrid(3, 2, 7, 19, mainRect, 0, 6);
			layoutSpecialKeys(mainPaneW);
			break;
		case 7:
		case 8:
			panelRect.set(popupBounds);
			panelRect.top += ninePatchPadding[1];
			panelRect.bottom -= ninePatchPadding[3];
			// Float modes 7 and 8 always use 6 columns, whatever the orientation.
			layoutGrid(2, 6, 4, 8, panelRect, 0, keyIds.length);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps touch height y to arrow direction and layout mode using thresholds of 120 dp and 190
	 * dp. E.g. at density 3 in portrait, y=600 (at least 570) gives mode 5, y=400 (at least 360)
	 * gives mode 1 with the arrow up, and y=300 gives mode 2 with no arrow.
	 */
	@Override
	protected int computeArrowTop(int y) {
		byte currentIMEMode = Global.imeService.inputStat
				.getCurrentType();
		// In portrait, with a minimap shown and option flag 70 set, the minimap bottom is taken
		// off y, except for input types 36 and 37.
		final boolean needSubtractMinimap = Global.isPortrait
				&& Global.miniMapMode > 0
				&& Global.option.getFlag(70)
				&& currentIMEMode != 37 && currentIMEMode != 36;

		if (needSubtractMinimap) {
			y -= MiniMapManager.getBottom();
		}

		if (Global.isPortrait) {
			if (y >= (int) (190 * density)) {
				arrowUp = true;
				layoutMode = 5;
			} else {
				arrowUp = y >= (int) (120 * density);
				layoutMode = arrowUp ? 1 : 2;
			}
		} else {
			arrowUp = y >= (int) (120 * density);
			layoutMode = arrowUp ? 3 : 4;
			// Float mode overrides the landscape choice. A keyboard wider than 2.1 times its
			// height only gets grid modes 7 and 8, e.g. 1000 by 400 is 2.5. Otherwise ring mode 6
			// applies from 190 dp up.
			if (Global.isFloatMode()) {
				if (1.0f * Global.keyboardWidth / Global.keymapHeight > 2.1f) {
					if (y < (int) (120 * density)) {
						layoutMode = 8;
						arrowUp = false;
					} else {
						layoutMode = 7;
						arrowUp = true;
					}
				} else {
					if (y >= (int) (190 * density)) {
						arrowUp = true;
						layoutMode = 6;
					} else {
						arrowUp = y >= (int) (120 * density);
						layoutMode = arrowUp ? 7 : 8;
					}
				}
			}
		}

		// The arrow is drawn exactly when it points up.
		drawArrow = arrowUp ? true : false;

		return y;
	}

	/**
	 * A LightingColorFilter with a zero multiplier replaces each icon pixel's colour with the
	 * added colour. Icons therefore render flat in borderColor when active or pressedColor when
	 * inactive, with the matching alpha set on the paint.
	 */
	@Override
	protected void initSizes() {
		iconPaint.setColor(Color.WHITE);
		iconPaint.setAntiAlias(true);
		iconPaint.setFilterBitmap(true);
		activeAlpha = Color.alpha(borderColor);
		inactiveAlpha = Color.alpha(pressedColor);
		activeFilter = new LightingColorFilter(0, borderColor);
		inactiveFilter = new LightingColorFilter(0, pressedColor);

		// Only the horizontal edges are set here; updateLayout adjusts top and bottom when the
		// arrow is up.
		popupBounds.left = Global.coolDownShort;
		popupBounds.right = Global.secondShort;
	}

	/**
	 * Paint order matters: the background first, then the rings in modes 5 and 6, then the keys,
	 * so pressed arcs and icons sit on top.
	 */
	@Override
	protected void drawContent(Canvas canvas) {
		// Draw background
		if (!arrowUp) {
			drawPopupBackground(canvas);
		} else {
			drawPopupBackgroundWithArrow(canvas, normalColor);
		}

		if (layoutMode == 5 || layoutMode == 6) {
			drawRings(canvas);
		}

		// Draw keys
		drawKeys(canvas);
	}

	/**
	 * Pointer and multi-touch events do nothing here; presses are handled only through
	 * onTouchDownAt, onTouchMoveAt and onTouchUpAt.
	 */
	@Override
	protected void onPointerUp(MotionEvent event) {
	}

	@Override
	protected void onTouchDownAt(int x, int y) {
		handleTouch(MotionEvent.ACTION_DOWN, x, y);
	}

	@Override
	protected void onTouchMoveAt(int x, int y) {
		handleTouch(MotionEvent.ACTION_MOVE, x, y);
	}

	@Override
	protected void onTouchUpAt(int x, int y) {
		handleTouch(MotionEvent.ACTION_UP, x, y);
	}

	@Override
	protected void onMultiTouchMove(MotionEvent event) {
	}

	@Override
	protected void onPointerDown(MotionEvent event) {
	}

	@Override
	protected boolean useAltColors() {
		return true;
	}

	/**
	 * Acts on the key at pressedIndex. Each icon bumps a usage counter, some also log a stats
	 * byte, and a fixed key code goes to the input handler. Editing icons refresh checked states
	 * after the handler runs, so they reflect its new selectMode. Icons 3 to 6 set pendingAction
	 * and smartPredictEnabled, icon 9 closes the popup, and icon 14 does nothing in restricted
	 * mode. Any found key plays a touch effect, and pressedIndex is cleared in every case.
	 */
	private void onKeyClicked() {
		if (pressedIndex >= 0) {
			pendingAction = false;
			EditorKey key = getKeyAt(pressedIndex);
			if (key != null) {
				TouchEffectFactory.getInstance().setEffectType(1);
				StatsReporter stats;
				switch (key.mIconId) {
				case 1:
					Global.option.addCount((short) 48);
					inputHandler.handleKey(39);
					refreshKeyStates();
					break;
				case 2:
					Global.option.addCount((short) 46);
					inputHandler.handleKey(36);
					refreshKeyStates();
					break;
				case 3:
					Global.option.addCount((short) 26);
					stats = Stats.get(StatsReporter.class);
					stats.recordByte((byte) 1, (byte) 1, (byte) 13);
					pendingAction = true;
					smartPredictEnabled = true;
					inputHandler.handleKey(51);
					break;
				case 4:
					Global.option.addCount((short) 28);
					stats = Stats.get(StatsReporter.class);
					stats.recordByte((byte) 1, (byte) 1, (byte) 14);
					pendingAction = true;
					smartPredictEnabled = true;
					inputHandler.handleKey(52);
					break;
				case 5:
					Global.option.addCount((short) 22);
					stats = Stats.get(StatsReporter.class);
					stats.recordByte((byte) 1, (byte) 1, (byte) 11);
					pendingAction = true;
					smartPredictEnabled = true;
					inputHandler.handleKey(49);
					break;
				case 6:
					Global.option.addCount((short) 24);
					stats = Stats.get(StatsReporter.class);
					stats.recordByte((byte) 1, (byte) 1, (byte) 12);
					pendingAction = true;
					smartPredictEnabled = true;
					inputHandler.handleKey(50);
					break;
				case 7:
					Global.option.addCount((short) 52);
					inputHandler.handleKey(43);
					refreshKeyStates();
					break;
				case 8:
					Global.option.addCount((short) 50);
					inputHandler.handleKey(42);
					refreshKeyStates();
					break;
				case 9:
					Global.option.addCount((short) 20);
					stats = Stats.get(StatsReporter.class);
					stats.recordByte((byte) 1, (byte) 1, (byte) 10);
					inputHandler.handleKey(46);
					Global.keymapPopupView.dismiss();
					break;
				case 10:
					Global.option.addCount((short) 12);
					stats = Stats.get(StatsReporter.class);
					stats.recordByte((byte) 1, (byte) 1, (byte) 6);
					inputHandler.handleKey(61);
					refreshKeyStates();
					break;
				case 11:
					// For icons 11 and 12, ClipManager is flagged before the key code is sent.
					ClipManager.setEditPending(true);
					Global.option.addCount((short) 16);
					stats = Stats.get(StatsReporter.class);
					stats.recordByte((byte) 1, (byte) 1, (byte) 8);
					inputHandler.handleKey(45);
					refreshKeyStates();
					break;
				case 12:
					ClipManager.setEditPending(true);
					Global.option.addCount((short) 18);
					stats = Stats.get(StatsReporter.class);
					stats.recordByte((byte) 1, (byte) 1, (byte) 9);
					inputHandler.handleKey(44);
					refreshKeyStates();
					break;
				case 13:
					Global.option.addCount((short) 14);
					stats = Stats.get(StatsReporter.class);
					stats.recordByte((byte) 1, (byte) 1, (byte) 7);
					inputHandler.handleKey(47);
					refreshKeyStates();
					break;
				case 14:
					if (!Global.isRestrictedMode()) {
						inputHandler.handleKey(76);
						refreshKeyStates();
						ActionLogger.getInstance().log(148);
					}
					break;
				default:
					break;
				}
				TouchEffectFactory.getInstance().playTouchEffect(popupView.getContext(),
						TouchEffectFactory.getInstance().getStyle(key.mIconId));
			}
		}
		pressedIndex = -1;
	}

	/**
	 * Mirrors inputHandler.selectMode onto icons 10 and 3 to 8: all checked while selecting, all
	 * unchecked otherwise. drawKeyIcon then tints checked keys with inactiveFilter unless they are
	 * pressed.
	 */
	private void refreshKeyStates() {
		final boolean selecting = inputHandler.selectMode;
		if (selecting) {
			setKeyChecked(10, true);
			setKeyChecked(3, true);
			setKeyChecked(4, true);
			setKeyChecked(5, true);
			setKeyChecked(6, true);
			setKeyChecked(7, true);
			setKeyChecked(8, true);
		} else {
			setKeyChecked(10, false);
			setKeyChecked(3, false);
			setKeyChecked(4, false);
			setKeyChecked(5, false);
			setKeyChecked(6, false);
			setKeyChecked(7, false);
			setKeyChecked(8, false);
		}
	}

	/**
	 * y is shifted by yOffset into the space of the key bounds. A click fires only when release
	 * lands inside the same key that was pressed down, because isPressedOutside compares against
	 * pressedIndex2. A release outside the popup dismisses it and skips the redraw.
	 */
	private void handleTouch(int action, int x, int y) {
		y -= yOffset;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (popupBounds.contains(x, y)) {
				pressedIndex2 = selectKeyAt(x, y);
				if (pressedIndex2 >= 0 && isLongPressable(pressedIndex2)) {
					// Only icons 2 to 6 start the 500 ms wait before the first repeat in run().
					popupView.postDelayed(this, 500);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (popupBounds.contains(x, y) && !isPressedOutside(x, y)) {
				selectKeyAt(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Pending repeats are cancelled before the release is handled, so run() cannot fire
			// after the click.
			popupView.removeCallbacks(this);
			if (popupBounds.contains(x, y)) {
				if (!isPressedOutside(x, y)) {
					selectKeyAt(x, y);
					onKeyClicked();
				} else {
					pressedIndex = -1;
				}
			} else {
				popupView.dismiss();
				return;
			}
			break;
		}
		popupView.postInvalidate();
	}

	/**
	 * Returns false only while the point is inside the key pressed down. Leaving that key clears
	 * pressedIndex2 for the rest of the gesture, which stops repeats and turns the release into a
	 * non-click. With no key pressed down the answer is always true.
	 */
	private boolean isPressedOutside(int x, int y) {
		if (pressedIndex2 >= 0 && pressedIndex2 < keyIds.length) {
			// if move outside, deselect long-press key
			EditorKey key = getKeyAt(pressedIndex2);
			if (key != null) {
				if (key.hitBounds.contains(x, y)) {
					return false;
				}
				pressedIndex2 = -1;
				return true;
			}
		}
		return true;
	}

	/**
	 * Sets pressedIndex to the first key in keyIds order whose hit bounds hold the point, or -1,
	 * and returns it; this is the key drawn as pressed.
	 */
	private int selectKeyAt(int x, int y) {
		pressedIndex = -1;
		if (keyIds == null || keyIds.length <= 0)
			return pressedIndex;
		for (int i = 0; i < keyIds.length; i++) {
			EditorKey key = getKeyAt(i);
			if (key != null && key.hitBounds != null
					&& key.hitBounds.contains(x, y)) {
				if (pressedIndex != i) {
					pressedIndex = i;
				}
				break;
			}
		}
		return pressedIndex;
	}

	/**
	 * Uses the keyIds set by updateLayout and skips keys that have no bounds yet. Bounds are
	 * shifted up by yOffset, the reverse of the shift in handleTouch.
	 */
	private void drawKeys(Canvas canvas) {
		Rect r = new Rect();
		for (int i = 0; i < keyIds.length; i++) {
			EditorKey key = getKeyAt(i);
			if (key == null || key.bounds == null)
				continue;

			r.set(key.bounds);
			r.offset(0, -this.yOffset);
			drawKeyBackground(canvas, r, i);
			drawKeyIcon(canvas, r, i);
		}
	}

	/**
	 * In ring modes, keys 3 to 6 get no button and show only an arc while pressed, keys 7, 8 and
	 * 10 show a filled circle while pressed, and the side-grid keys get the dimmed normal button,
	 * with the pressed button over it when pressed. Other modes draw either the pressed button or
	 * the dimmed normal one.
	 */
	private void drawKeyBackground(Canvas canvas, Rect r, int keyIndex) {
		if (layoutMode == 5 || layoutMode == 6) {
			EditorKey key = getKeyAt(keyIndex);
			if (key == null)
				return;

			switch (key.mIconId) {
			case 3:
			case 4:
			case 5:
			case 6:
				if (pressedIndex >= 0 && keyIndex == pressedIndex) {
					drawArcIndicator(canvas, key.mIconId);
				}
				break;
			case 7:
			case 8:
			case 10:
				if (pressedIndex >= 0 && keyIndex == pressedIndex) {
					drawCircleIndicator(canvas, key.bounds);
				}
				break;
			default:
				int alpha = normalPaint.getAlpha();
				// The alpha is scaled only for this draw and restored right after, e.g. 255
				// becomes 102, so later users of normalPaint see the original value.
				normalPaint.setAlpha((int) (alpha * 0.4));
				if (pressedIndex >= 0 && keyIndex == pressedIndex) {
					normalButton.draw(canvas, r);
					pressedButton.draw(canvas, r);
				} else {
					normalButton.draw(canvas, r);
				}
				normalPaint.setAlpha(alpha);
				break;
			}
		} else {
			if (pressedIndex >= 0 && keyIndex == pressedIndex) {
				pressedButton.draw(canvas, r);
			} else {
				int alpha = normalPaint.getAlpha();
				normalPaint.setAlpha((int) (alpha * 0.4));
				normalButton.draw(canvas, r);
				normalPaint.setAlpha(alpha);
			}
		}
	}

	/**
	 * Scales the icon by iconScale and centres it in r; e.g. a 40x40 bitmap at scale 1.5 becomes
	 * 60x60, placed 30 px left of and above the centre. imageLoader.params is indexed by icon id,
	 * so each id in keyIds needs an entry there.
	 */
	private void drawKeyIcon(Canvas canvas, Rect r, int keyIndex) {
		EditorKey key = getKeyAt(keyIndex);
		if (key == null)
			return;

		Bitmap img = imageLoader.params[key.mIconId].bitmap;
		srcRect.set(0, 0, img.getWidth(), img.getHeight());

		int dstWidth = (int) (srcRect.width() * iconScale);
		int dstHeight = (int) (srcRect.height() * iconScale);
		int dstX = r.centerX() - (dstWidth >> 1);
		int dstY = r.centerY() - (dstHeight >> 1);
		dstRect.set(dstX, dstY, dstX + dstWidth, dstY + dstHeight);

		// Checked keys use the inactive tint unless pressed; unchecked keys always use the active
		// tint.
		if (key.checked) {
			if (pressedIndex >= 0 && keyIndex == pressedIndex) {
				iconPaint.setColorFilter(activeFilter);
				iconPaint.setAlpha(activeAlpha);
			} else {
				iconPaint.setColorFilter(inactiveFilter);
				iconPaint.setAlpha(inactiveAlpha);
			}
		} else {
			iconPaint.setColorFilter(activeFilter);
			iconPaint.setAlpha(activeAlpha);
		}

		canvas.drawBitmap(img, srcRect, dstRect, iconPaint);
	}

	/**
	 * Needs the rects from layoutSpecialKeys, so it is only called in modes 5 and 6. One bottom
	 * bitmap is stretched into both bottom key rects.
	 */
	private void drawRings(Canvas canvas) {
		if (outerBitmap != null) {
			canvas.drawBitmap(outerBitmap, null, outerRect, circlePaint);
		} else {
			canvas.drawCircle(outerRect.centerX(), outerRect.centerY(),
					outerRect.width() >> 1, circlePaint);
		}
		if (innerBitmap != null) {
			canvas.drawBitmap(innerBitmap, null, innerRect, circlePaint);
		} else {
			canvas.drawCircle(innerRect.centerX(), innerRect.centerY(),
					innerRect.width() >> 1, circlePaint);
		}
		if (bottomBitmap != null) {
			canvas.drawBitmap(bottomBitmap, null, bottomRightRect, circlePaint);
			canvas.drawBitmap(bottomBitmap, null, bottomLeftRect, circlePaint);
		} else {
			canvas.drawCircle(bottomLeftRect.centerX(),
					bottomLeftRect.centerY(), bottomLeftRect.width() >> 1,
					circlePaint);
			canvas.drawCircle(bottomRightRect.centerX(), bottomRightRect
					.centerY(), bottomRightRect.width() >> 1, circlePaint);
		}
	}

	/**
	 * Draws a 90-degree stroke along the middle of the ring on the pressed key's side. Angles run
	 * clockwise from 3 o'clock, so 135 covers the left, 315 the right, 225 the top and the default
	 * 45 the bottom. These match where layoutSpecialKeys places icons 3, 4, 5 and 6.
	 */
	private void drawArcIndicator(Canvas canvas, int keyId) {
		final float SWEEP_ANGLE = 90.0f;
		final RectF OVAL_RECT = new RectF(arcRect);
		int startAngle = 45;
		switch (keyId) {
		case 3:
			startAngle = 135;
			break;
		case 4:
			startAngle = 315;
			break;
		case 5:
			startAngle = 225;
			break;
		default:
			break;
		}
		arcPaint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(OVAL_RECT, startAngle, SWEEP_ANGLE, false, arcPaint);
	}

	/**
	 * Fills the circle inscribed in the key rect. Both indicators share arcPaint, so each one sets
	 * its own style before drawing.
	 */
	private void drawCircleIndicator(Canvas canvas, Rect circleRect) {
		arcPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(circleRect.centerX(), circleRect.centerY(),
				circleRect.width() >> 1, arcPaint);
	}

	/**
	 * A key is identified by its icon id; bounds is where it is drawn and hitBounds where touches
	 * land. The grid layout uses one Rect for both, while the ring layout gives hitBounds its own
	 * copy.
	 */
	static final class EditorKey {
		int mIconId;
		boolean checked = false;
		Rect hitBounds;
		Rect bounds;

		EditorKey(int iconId) {
			this.mIconId = iconId;
		}
	}

	/**
	 * The range and null checks come first, so a stale index returns false instead of failing.
	 */
	private boolean isLongPressable(int pressedIndex) {
		if (pressedIndex < 0)
			return false;
		if (keyIds == null || keyIds.length <= pressedIndex)
			return false;
		EditorKey key = getKeyAt(pressedIndex);
		if (key == null)
			return false;
		switch (key.mIconId) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			return true;
		}
		return false;
	}

	/**
	 * Cleared at the start of each click and set by icons 3 to 6.
	 */
	private boolean pendingAction;
	private Rect srcRect;
	private Rect dstRect;
	/**
	 * Index of the key pressed down in the current gesture, or -1. It differs from pressedIndex,
	 * which follows the key shown as pressed.
	 */
	private int pressedIndex2;
	private Paint iconPaint;
	private Rect panelRect;
	/**
	 * Last result of computeClipState, refreshed on every updateLayout.
	 */
	private int clipState;

	/**
	 * Asks the popup view to show again with the current keymap, only when the service and its
	 * soft keyboard view exist.
	 */
	public void refreshKeymap() {
		if (imeService != null && imeService.softKeyboardView != null)
			popupView.showPopup(
					imeService.getKeymapViewManager().getCurrentKeymap(), true);
	}

	public int getClipState() {
		return clipState;
	}

	/**
	 * With the clipboard feature on, reads the selection through the input connection: a non-empty
	 * selection gives CUT_DELETE_IS_VALID, while no selection or no connection gives
	 * ONLY_DELETE_IS_VALID. With the feature off, the result is NO_CLIPBUTTON_AND_NO_SELECTEDTEXT.
	 */
	private int computeClipState() {
		int state = CUT_DELETE_IS_VALID;
		if (ClipboardConfig.getInstance().isEnabled()) {
			boolean selected = false;
			InputConnection ic = imeService.getCurrentInputConnection();
			if (ic != null) {
				ExtractedText extractedText = ic.getExtractedText(
						new ExtractedTextRequest(), 0);
				if (extractedText != null
						&& extractedText.selectionStart != extractedText.selectionEnd)
					selected = true;
			}
			state = selected ? CUT_DELETE_IS_VALID : ONLY_DELETE_IS_VALID;
		} else {
			state = NO_CLIPBUTTON_AND_NO_SELECTEDTEXT;
		}
		return state;
	}

	/**
	 * Each mode has a fixed key order, and array position decides the grid slot, filled row by
	 * row. In modes 5 and 6 the first six go to the side grid, and the last seven must be 10, 3,
	 * 4, 5, 6, 8 and 7 for layoutSpecialKeys. With the clipboard feature on, clipKey takes one
	 * slot and icon 14 appears.
	 */
	private void updateKeyIds() {
		clipState = computeClipState();

		if (clipState == NO_CLIPBUTTON_AND_NO_SELECTEDTEXT) {
			switch (layoutMode) {
			case 1:
			case 2:
				keyIds = new int[] { 10, 3, 4, 5, 6, 13, 11, 9, 12, 2 };
				break;
			case 3:
			case 4:
			case 7:
			case 8:
				keyIds = new int[] { 8, 5, 7, 10, 13, 2, 3, 6, 4, 12, 11, 9 };
				break;
			case 5:
			case 6:
				keyIds = new int[] { 13, 2, 11, 1, 12, 9, 10, 3, 4, 5, 6, 8, 7 };
				break;
			default:
				keyIds = null;
			}
		} else {
			// With a selection clipKey is 12, otherwise 13.
			int clipKey = CUT_DELETE_IS_VALID == clipState ? 12 : 13;
			switch (layoutMode) {
			case 1:
			case 2:
				keyIds = new int[] { 10, 3, 4, 5, 6, clipKey, 11, 9, 14, 2 };
				break;
			case 3:
			case 4:
			case 7:
			case 8:
				keyIds = new int[] { 8, 5, 7, 10, clipKey, 2, 3, 6, 4, 9, 11, 14 };
				break;
			case 5:
			case 6:
				keyIds = new int[] { clipKey, 2, 11, 1, 9, 14, 10, 3, 4, 5, 6, 8, 7 };
				break;
			default:
				keyIds = null;
			}
		}

		// Keys are added here but not removed, so ids from an earlier mode keep their entry and
		// checked flag.
		if (keyIds != null && keyIds.length > 0) {
			if (keyMap == null) {
				keyMap = new SparseArray<EditorKey>();
			}
			for (int id : keyIds) {
				if (keyMap.get(id) == null) {
					keyMap.put(id, new EditorKey(id));
				}
			}
		}
	}

	/**
	 * Maps a screen index to its key through keyIds; an out-of-range index or a missing list or
	 * map gives null.
	 */
	private EditorKey getKeyAt(int index) {
		if (index < 0 || keyIds == null || index >= keyIds.length
				|| keyMap == null)
			return null;
		return keyMap.get(keyIds[index]);
	}

	/**
	 * Takes an icon id, not a screen index; ids with no key yet are ignored.
	 */
	private void setKeyChecked(int iconId, boolean checked) {
		if (keyMap == null)
			return;
		EditorKey key = keyMap.get(iconId);
		if (key != null) {
			key.checked = checked;
		}
	}

	/**
	 * Splits r into row by column equal cells, filled row by row from keyIds[start]. The gap in dp
	 * serves between both columns and rows; with the arrow up, the top and bottom paddings become
	 * 21 and 23 dp instead. Half of each remainder is added so the grid stays centred. E.g. at
	 * density 2 with width 1000, 5 columns, 16 px padding and an 8 px gap: 1000-32-32 = 936, so
	 * cells are 187 px with 1 px over, and columns start 16, 211, 406 px in.
	 */
	private void layoutGrid(int row, int column, int hGap, int hPadding,
			Rect r, int start, int size) {
		final int horizontalGap = (int) (hGap * density);
		final int horizontalPadding = (int) (hPadding * density);

		int[] paddings;
		if (arrowUp) {
			paddings = new int[] { horizontalPadding, (int) (21 * density),
					horizontalPadding, (int) (23 * density) };
		} else {
			paddings = new int[] { horizontalPadding, horizontalGap,
					horizontalPadding, horizontalGap };
		}

		final int width = r.width() - paddings[0] - paddings[2]
				- horizontalGap * (column - 1);
		final int kw = width / column;
		final int kwMod = width % column;

		final int height = r.height() - paddings[1] - paddings[3]
				- horizontalGap * (row - 1);
		final int kh = height / row;
		final int khMod = height % row;

		int hIndex = 1;
		int vIndex = 1;
		int end = start + size;
		for (int i = start; i < end; i++) {
			Rect b = new Rect();
			b.left = r.left + paddings[0] + (hIndex - 1) * (horizontalGap + kw)
					+ (kwMod >> 1);
			b.top = r.top + paddings[1] + (vIndex - 1) * (horizontalGap + kh)
					+ (khMod >> 1);
			b.right = b.left + kw;
			b.bottom = b.top + kh;

			// Grid keys share one Rect for drawing and hit testing.
			EditorKey key = keyMap.get(keyIds[i]);
			if (key != null) {
				key.bounds = b;
				key.hitBounds = b;
			}

			hIndex++;
			if (hIndex > column) {
				hIndex = 1;
				vIndex++;
			}
		}
	}

	/**
	 * Builds the ring in the left pane of width totalWidth. A square outer ring is inset 20 dp,
	 * with a 53 dp centre key (icon 10) at its middle. Keys 5 and 6 sit above and below it, and 3
	 * and 4 to its left and right, each a square centred in the band between the inner and outer
	 * edges. Icons 8 and 7 take the bottom corners. All these ids must already be in keyMap, which
	 * updateKeyIds ensures for modes 5 and 6.
	 */
	private void layoutSpecialKeys(int totalWidth) {
		final Rect mainRect = new Rect(popupBounds);
		mainRect.right = popupBounds.left + totalWidth;

		final int keyWidth = (int) (53.0f * density);
		final int bottomWidth = (int) (32.4 * density);
		final int outerOffsetTop = (int) (21.21 * density);
		final int outerPadding = (int) (20.0f * density);
		final int bottomOffsetTop = (int) (23.03 * density);

		final int outerLeft = mainRect.left + outerPadding;
		final int outerWidth = mainRect.width() - (outerPadding << 1);
		// E.g. at density 2 with totalWidth 573: the outer width is 573-80 = 493 and the centre
		// key is 106, so each side key is (493-106)>>1 = 193 px, the full band.
		final int keyHalfWidth = (outerWidth - keyWidth) >> 1;
		final int outerTop = mainRect.top + outerOffsetTop;
		outerRect = new Rect(outerLeft, outerTop, outerLeft + outerWidth,
				outerTop + outerWidth);

		final int innerLeft = mainRect.centerX() - (keyWidth >> 1);
		final int innerTop = outerRect.centerY() - (keyWidth >> 1);
		innerRect = new Rect(innerLeft, innerTop, innerLeft + keyWidth,
				innerTop + keyWidth);

		EditorKey centerKey = keyMap.get(10);
		centerKey.bounds = innerRect;
		centerKey.hitBounds = new Rect(centerKey.bounds);
		final int verticalX = outerRect.centerX() - (keyHalfWidth >> 1);
		final int verticalTop1stY = outerRect.top
				+ ((innerRect.top - outerRect.top - keyHalfWidth) >> 1);
		EditorKey moveUpKey = keyMap.get(5);
		moveUpKey.bounds = new Rect(verticalX, verticalTop1stY, verticalX
				+ keyHalfWidth, verticalTop1stY + keyHalfWidth);
		moveUpKey.hitBounds = new Rect(moveUpKey.bounds);

		final int verticalTop2ndY = innerRect.bottom
				+ ((outerRect.bottom - innerRect.bottom - keyHalfWidth) >> 1);
		EditorKey moveDownKey = keyMap.get(6);
		moveDownKey.bounds = new Rect(verticalX, verticalTop2ndY, verticalX
				+ keyHalfWidth, verticalTop2ndY + keyHalfWidth);
		moveDownKey.hitBounds = new Rect(moveDownKey.bounds);

		final int horizontalLeft1stX = outerRect.left
				+ ((innerRect.left - outerRect.left - keyHalfWidth) >> 1);
		final int horizontalLeft1stY = outerRect.centerY() - (keyHalfWidth >> 1);
		EditorKey moveLeftKey = keyMap.get(3);
		moveLeftKey.bounds = new Rect(horizontalLeft1stX, horizontalLeft1stY,
				horizontalLeft1stX + keyHalfWidth, horizontalLeft1stY
						+ keyHalfWidth);
		moveLeftKey.hitBounds = new Rect(moveLeftKey.bounds);
		final int horizontalLeft2ndX = innerRect.right
				+ ((outerRect.right - innerRect.right - keyHalfWidth) >> 1);
		EditorKey moveRightKey = keyMap.get(4);
		moveRightKey.bounds = new Rect(horizontalLeft2ndX,
				horizontalLeft1stY, horizontalLeft2ndX + keyHalfWidth,
				horizontalLeft1stY + keyHalfWidth);
		moveRightKey.hitBounds = new Rect(moveRightKey.bounds);

		final int bottomLeftX = mainRect.left + outerPadding;
		final int bottomY = mainRect.bottom - bottomOffsetTop - bottomWidth;
		EditorKey bottomLeftKey = keyMap.get(8);
		bottomLeftRect = new Rect(bottomLeftX, bottomY, bottomLeftX
				+ bottomWidth, bottomY + bottomWidth);
		bottomLeftKey.bounds = bottomLeftRect;
		bottomLeftKey.hitBounds = new Rect(bottomLeftKey.bounds);
		// mirror the bottom-left key around the center of the ring area
		final int bottomRightX = mainRect.centerX() * 2
				- bottomLeftKey.bounds.right;
		EditorKey bottomRightKey = keyMap.get(7);
		bottomRightRect = new Rect(bottomRightX, bottomY, bottomRightX
				+ bottomWidth, bottomY + bottomWidth);
		bottomRightKey.bounds = bottomRightRect;
		bottomRightKey.hitBounds = new Rect(bottomRightKey.bounds);

		// The arc path runs midway between the outer and inner rects, and the stroke width set
		// below equals the band width, so a pressed arc fills its quarter of the band.
		arcRect = new RectF();
		arcRect.left = ((outerRect.left + innerRect.left) >> 1);
		arcRect.top = ((outerRect.top + innerRect.top) >> 1);
		arcRect.right = ((outerRect.right + innerRect.right) >> 1);
		arcRect.bottom = ((outerRect.bottom + innerRect.bottom) >> 1);
		arcPaint = new ImeBasePaint();
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setAntiAlias(true);
		// With an input skin active a fixed light colour is used, converted in night mode;
		// otherwise pressedColor at alpha 51, which is 20%.
		if (SkinStatus.isInputSkinActive()) {
			if (!ImePref.nightMode) {
				arcPaint.setColor(0xffe9edf1);
			} else {
				arcPaint
						.setColor(GraphicsLibrary.changeToNightMode(0xffe9edf1));
			}
		} else {
			arcPaint.setColor(pressedColor);
			arcPaint.setAlpha(51);
		}
		int strokeWidth = (outerRect.width() - innerRect.width()) >> 1;
		arcPaint.setStrokeWidth(strokeWidth);

		circlePaint = new ImeBasePaint();
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		// The ring outline is 2 px at density 2 or more, else 1 px.
		if (this.density >= 2.0f) {
			circlePaint.setStrokeWidth(2.0f);
		} else {
			circlePaint.setStrokeWidth(1.0f);
		}
		if (SkinStatus.isInputSkinActive()) {
			circlePaint.setColor(0xa5cad5e3);
			if (ImePref.nightMode) {
				circlePaint.setColor(GraphicsLibrary.changeToNightMode(0xa5cad5e3));
			}
		} else {
			// Without a skin, the outline uses borderColor at 40% of that colour's own alpha.
			circlePaint.setColor(borderColor);
			circlePaint.setAlpha((int) (Color.alpha(borderColor) * 0.4));
		}
	}

	/**
	 * Tracks which key the accessibility hover is over, in the same yOffset-shifted space as
	 * touches, and reports enter, move and exit to the helper by icon id. Moving onto a new key
	 * sends exit for the old key, then enter and move for the new one. It uses findKeyIndexAt, so
	 * hovering never changes the pressed key, and then passes the event to the base handler.
	 */
	@Override
	@TargetApi(14)
	public boolean handleAccessibilityEvent(View v, AccessibilityHelper helper, MotionEvent event) {
		if (helper == null) {
			return false;
		}
		// A helper of any other type throws ClassCastException here.
		EditControlAccessibilityHelper concreteHelper = (EditControlAccessibilityHelper) helper;
		int action = event.getAction();
		int touchX = (int) event.getX();
		int touchY = (int) event.getY() - this.yOffset;
		int index = findKeyIndexAt(touchX, touchY);
		switch (action) {
			case MotionEvent.ACTION_HOVER_MOVE:
				if (index != -1) {
					if (this.hoverIndex == index) {
						concreteHelper
							.notifyHover(this.popupView, getKeyAt(index).mIconId,
									   action);
					} else {
						EditorKey lastKey = getKeyAt(this.hoverIndex);
						if (lastKey != null) {
							concreteHelper
								.notifyHover(this.popupView, lastKey.mIconId,
										MotionEvent.ACTION_HOVER_EXIT);
						}
						this.hoverIndex = index;
						concreteHelper
							.notifyHover(this.popupView, getKeyAt(index).mIconId,
									MotionEvent.ACTION_HOVER_ENTER);
						concreteHelper
							.notifyHover(this.popupView, getKeyAt(index).mIconId,
									MotionEvent.ACTION_HOVER_MOVE);
					}
				}
				break;
			case MotionEvent.ACTION_HOVER_ENTER:
				if (index != -1) {
					this.hoverIndex = index;
					concreteHelper
				    	.notifyHover(this.popupView, getKeyAt(index).mIconId,
						           action);
				}
				break;
			case MotionEvent.ACTION_HOVER_EXIT:
				if (index != -1) {
					concreteHelper
				    	.notifyHover(this.popupView, getKeyAt(index).mIconId,
						           action);
					this.hoverIndex = -1;
				}
				break;
			default:
				break;
		}
		return super.handleAccessibilityEvent(v, helper, event);
	}

	/**
	 * Same first-hit search as selectKeyAt, but it leaves pressedIndex untouched.
	 */
	private int findKeyIndexAt(int x, int y) {
		if (keyIds == null || keyIds.length <= 0)
			return -1;
		for (int i = 0; i < keyIds.length; i++) {
			EditorKey key = getKeyAt(i);
			if (key != null && key.hitBounds != null
					&& key.hitBounds.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}
}
