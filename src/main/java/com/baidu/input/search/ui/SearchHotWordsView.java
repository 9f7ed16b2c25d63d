/*
 * Arranges a set of hot-word strings into rows of tappable text buttons whose widths are
 * proportional to each word's measured width. setData builds one button per word and flags a
 * relayout. onMeasure then calls layoutRows, which scores each word in units with getUnitCount,
 * lets balanceRows swap later words forward to fill rows, and cuts rows by a unit budget and a
 * per-row word cap that depend on orientation. onLayout places the rows from the padding corner,
 * and taps reach the registered listener with the button's current text.
 */
package com.baidu.input.search.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;

import java.util.ArrayList;
import java.util.List;

public class SearchHotWordsView extends ViewGroup {
	
	public interface SearchHotWordsListener {
		/**
		 * @param button 被点击的热词按钮
		 * @param word 点击的文字内容
		 */
		public void onWordClick(View button, String word);
	}
	
	private Context mContext;
	
	private SearchHotWordsListener listener;
	
	private int buttonHeight = 0;
	
	private int buttonGap = 0;
	
	private int padding = 0;
	
	private int charWidth = 0;
	/**
	 * Unit budget per row, where one unit is the width of the bt_yes string: 12 in portrait and 16
	 * in landscape.
	 */
	private int maxRowWidth = 12;
	/**
	 * Most buttons a row may hold: 3 in portrait and 4 in landscape.
	 */
	private int maxPerRow = 3;
	
	/**
	 * Set when the words, the width or the orientation change; onMeasure rebuilds the rows only
	 * while it is set.
	 */
	private boolean needsRelayout  = false;
	
	private String[] hotWords;
	
	private HotWordsButton[] buttons;
	
	private List<List<HotWordsButton>> rows;

	public SearchHotWordsView(Context context) {
		super(context);
		mContext = context;
		loadDimensions();
	}
	
	public SearchHotWordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		loadDimensions();
	}
	
	/**
	 * Picks the row limits from the current orientation and converts fixed dp sizes to pixels.
	 * With density 2.0 the gap is (int) 21.33 = 21, the height is 64 and the padding is 32.
	 */
	private void loadDimensions() {
		int orientation = mContext.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			maxRowWidth = 16;
			maxPerRow = 4;
		} else {
			maxRowWidth = 12;
			maxPerRow = 3;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		float density = dm.density;

		buttonGap = (int) (32.0 / 3 * density);
		buttonHeight = (int) (32 * density);
		padding = (int) (16 * density);
	}

	/**
	 * The length of words is read, so it must not be null. Clearing first drops the old button
	 * array, so setHotWords allocates one sized to the new words.
	 */
	public void setData(String[] words) {
		clearData();
		removeAllViews();

		setHotWords(words);
		for (int i=0; i<words.length; i++)
			addView(buttons[i]);
		
		needsRelayout = true;
		requestLayout();
	}
	
	private void clearData() {
		hotWords = null;
		buttons = null;
		if (rows != null) {
			rows.clear();
			rows = null;
		}
	}
	
	/**
	 * A row closes when the unit sum passes maxRowWidth, when it holds maxPerRow words, or at the
	 * last word. On overflow the word is taken back out of the row and i steps back, so the for
	 * loop revisits it as the first word of the next row.
	 */
	private void layoutRows(final int width) {
		int numWords = hotWords.length;
		if (numWords == 0)
			return;
		
		int[] lengths = new int[numWords];
		for (int i=0; i<numWords; i++)
			lengths[i] = getUnitCount(hotWords[i]);
		
		balanceRows(lengths);
		
		if (rows == null)
			rows = new ArrayList<List<HotWordsButton>>();
		else
			rows.clear();
		int from = 0, iCount = 0, totalUnit = 0;
		int availableWidth = width - 2 * padding, usedWidth, theWidth;
		int whichLine = 1;
		for (int i=0; i<numWords; i++) {
			++iCount;
			totalUnit += lengths[i];
			if (totalUnit > maxRowWidth || iCount == maxPerRow || i == (numWords-1)) {
				if (totalUnit > maxRowWidth) {
					totalUnit -= lengths[i]; 
					i -= 1;
				}
				List<HotWordsButton> buttonList = new ArrayList<HotWordsButton>();
				int gapCount = i - from;
				// Width left after the gaps is shared by unit count. With 600 px available, a gap
				// of 21 and lengths 4 and 5, usedWidth is 579 and the buttons get 579*4/9 = 257
				// and 579*5/9 = 321.
				usedWidth = availableWidth - gapCount * buttonGap;
				// A short last row is not stretched: it takes its natural width, its units plus
				// two per word times charWidth, when that fits.
				if (iCount < maxPerRow && i == numWords-1) {
					theWidth = (totalUnit + 2 * iCount) * charWidth;
					if (theWidth <= usedWidth)
						usedWidth = theWidth;
				}
					
				for (int j=from; j<=i;j++) {
					theWidth = usedWidth * lengths[j] / totalUnit;
					buttons[j].setWidth(theWidth);
					buttons[j].setHeight(buttonHeight);
					buttonList.add(buttons[j]);
				}
				
				rows.add(buttonList);
				
				from = i+1;
				iCount = 0;
				whichLine++;
				totalUnit = 0;
			}
		}
	}
	
	/**
	 * When a word would overflow the current row, swaps in the first later word that still fits
	 * after the row's prefix. The button texts are swapped too, so text and length stay aligned.
	 * The index is not advanced after a reset, so the same position is checked again.
	 */
	private void balanceRows(int[] lengths) {
		int totalUnit = 0, iCount = 0;
		int i = 0;
		while (i < lengths.length) {
			totalUnit += lengths[i];
			++iCount;
			if (iCount > maxPerRow) {
				totalUnit = 0;
				iCount = 0;
				continue;
			}
			if (totalUnit > maxRowWidth) {
				int prefix = totalUnit - lengths[i];
				for (int k=i+1; k<lengths.length; k++) {
					if (lengths[k] + prefix <= maxRowWidth) {
						int temp = lengths[i];
						lengths[i] = lengths[k];
						lengths[k] = temp;
						CharSequence tempText = buttons[i].getText();
						buttons[i].setText(buttons[k].getText());
						buttons[k].setText(tempText);
						break;
					}
				}
				totalUnit = 0;
				// 不前进，按交换后的长度重新处理当前位置
				continue;
			}
			i++;
		}
	}
	
	/**
	 * 以R.string.bt_yes文字的宽度为单位，获得单词所占的单位数(最少为2，最多为8)
	 */
	private int getUnitCount(String hotWord) {
		// charWidth is measured once and kept for the life of the view. With charWidth 40, a word
		// 130 px wide is above 120 and within 160, so it counts as 4 units.
		if (charWidth == 0) {
			charWidth = measureTextWidth(mContext.getResources().getString(R.string.bt_yes));
		}
		
		int currentWidth = measureTextWidth(hotWord);
		if (currentWidth <= 2 * charWidth)
			return 2;
		else if (currentWidth > 2 * charWidth && currentWidth <= 3 * charWidth)
			return 3;
		else if (currentWidth > 3 * charWidth && currentWidth <= 4 * charWidth)
			return 4;
		else if (currentWidth > 4 * charWidth && currentWidth <= 5 * charWidth)
			return 5;
		else if (currentWidth > 5 * charWidth && currentWidth <= 6 * charWidth)
			return 6;
		else if (currentWidth > 6 * charWidth && currentWidth <= 7 * charWidth)
			return 7;
		return 8;
	}
	
	class HotWordsButton extends ImeTextView {

		public HotWordsButton(Context context) {
			super(context);
			setBackgroundColor(0xfff5f7f9);
			setTextSize(16f);
			setTextColor(0xff403e40);
			setGravity(Gravity.CENTER);
			setSingleLine(true);
			setEllipsize(TextUtils.TruncateAt.END);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Shows the pressed shade on down, move, hover-enter or second-pointer-down and the
			// normal shade on any other action, then lets the base class handle the event so
			// clicks still fire.
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
					|| event.getAction() == MotionEvent.ACTION_HOVER_ENTER || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
				setBackgroundColor(0xffe4e4e4);
			} else {
				setBackgroundColor(0xfff5f7f9);
			}
			return super.onTouchEvent(event);
		}
	}
	
	public void setSearchHotWordsListener(SearchHotWordsListener listener) {
		this.listener = listener;
	}
	
	private void setHotWords(String[] words) {
		hotWords = words;
		if (buttons == null)
			buttons = new HotWordsButton[words.length];
		
		for (int i=0; i<hotWords.length; i++) {
			final HotWordsButton button = new HotWordsButton(mContext);
			buttons[i] = button;
			if (hotWords[i] != null)
				button.setText(hotWords[i]);
			
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the button's text at tap time, so a word moved by balanceRows is
					// reported as it is shown.
					if (listener != null) {
						listener.onWordClick(button, button.getText().toString());
					}
				}
			});
		}
	}
	
	private Paint measurePaint;
	
	/**
	 * Measures with the paint of a throwaway button, so widths match the 16 sp text the real
	 * buttons draw. The paint is created on first use and reused after that.
	 */
	private int measureTextWidth(String text) {
		if (measurePaint == null) {
			HotWordsButton button = new HotWordsButton(mContext);
			button.setText(mContext.getResources().getString(R.string.bt_yes));
			measurePaint = button.getPaint();
		}
		return (int) measurePaint.measureText(text);
	}
	
	private int lastWidth = 0;
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Rows are rebuilt only when the width differs from the last one or a relayout was
		// flagged. The view always reports the full sizes of both specs.
		if (width != lastWidth) {
			lastWidth = width;
			needsRelayout = true;
		}
		if (needsRelayout) {
			layoutRows(width);
			needsRelayout = false;
		}
		
		if (rows != null && !rows.isEmpty()) {
			for (List<HotWordsButton> buttonList : rows) {
				for (HotWordsButton button : buttonList) {
					button.measure(MeasureSpec.getSize(button.getWidth()), 
							MeasureSpec.getSize(button.getHeight()));
				}
			}
		}
		
		setMeasuredDimension(width, height);
	}

	/**
	 * Places buttons left to right from the padding using their measured widths. Each next row
	 * starts one gap below the bottom of the previous row's first button.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (rows != null && !rows.isEmpty()) {
			int left = padding, top = padding;
			for (List<HotWordsButton> buttonList : rows) {
				for (HotWordsButton button : buttonList) {
					int width = button.getMeasuredWidth();
					int right = left + width;
					int bottom = top + buttonHeight;
					button.layout(left, top, right, bottom);
					left = right + buttonGap;
				}
				left = padding;
				top = buttonList.get(0).getBottom() + buttonGap;
			}
		}
	}

	/**
	 * Applies the limits for the new orientation and flags a relayout so that onMeasure rebuilds
	 * the rows with them.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		needsRelayout = true;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			maxRowWidth = 16;
			maxPerRow = 4;
		} else {
			maxRowWidth = 12;
			maxPerRow = 3;
		}
		refreshTexts();
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Resets each button's text from hotWords in index order, undoing earlier swaps; the next
	 * layoutRows applies balanceRows again.
	 */
	private void refreshTexts() {
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) 
				buttons[i].setText(hotWords[i]);
		}
	}
}
