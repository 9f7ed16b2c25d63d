/*
 * Lays out hot words as rows of tappable text buttons whose widths are proportional to text length
 * measured in units. setData builds the buttons and flags a relayout. The next onMeasure then
 * measures each word in units, reorders words so rows fit, groups them into lines and fixes each
 * button's width. onLayout places the lines left to right and top to bottom, using the padding and
 * spacing. Orientation sets the row limits: 12 units and 3 buttons in portrait, 16 units and 4
 * buttons in landscape. Clicks go to the registered listener with the button's current text.
 */
package com.baidu.input.search;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import com.baidu.input.common.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHotWordsView extends ViewGroup{
  private static final int THEME_WHITE_BACKGROUND = 0xFFF5F7F9;
  private static final int TEXT_COLOR = 0xFF403E40;
  private static final float TEXT_SIZE = 16.0f;
  
  private static final int CANNOT_TOUCH_COLOR_ON_ICS = 0xFFE4E4E4;
  
  /**
   * Rows built by layoutLines and read by onMeasure and onLayout.
   */
  private List<List<HotWordsButton>> lines;
  private SearchHotWordsListener listener;
  private String[] hotWords;
  private HotWordsButton[] buttons;
  private int buttonHeight = 0;
  private int buttonSpacing = 0;
  private int padding = 0;
  /**
   * Pixel width of the bt_yes string, measured lazily once; it is one unit in measureUnits.
   */
  private int unitWidth = 0;
  private Paint measurePaint;
  private Context mContext;
  /**
   * Row limits in units and buttons, set by updateDimensions and onConfigurationChanged.
   */
  private int maxLineWidth = 12;
  private int maxButtonsPerLine = 3;
  
  /**
   * Set by setData and by configuration changes, so that only the next onMeasure rebuilds the
   * rows.
   */
  private boolean needsLayout = false;
  
  public SearchHotWordsView(Context context) {
    super(context);
    mContext = context;
    updateDimensions();
  }

  public SearchHotWordsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    updateDimensions();
  }
  
  private void updateDimensions(){
    Configuration cfg = mContext.getResources().getConfiguration();
    boolean isPortrait = cfg.orientation != Configuration.ORIENTATION_LANDSCAPE;
    if(isPortrait){
      maxLineWidth = 12;
      maxButtonsPerLine = 3;
    }else{
      maxLineWidth = 16;
      maxButtonsPerLine = 4;
    }
    
    DisplayMetrics dm = new DisplayMetrics();
    WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
    wm.getDefaultDisplay().getMetrics(dm);
    // Values are 8, 24 and 12 dp times 4/3. At density 2.0, spacing is 21 px, height is 64 px and
    // padding is 32 px.
    buttonSpacing = (int)(8 * 4/3.0 * dm.density);
    buttonHeight = (int)(24 * 4/3.0 * dm.density);
    padding = (int)(12 * 4/3.0 * dm.density);
  }
  
  public void setData(final String[] data){
    // Order matters: resetData nulls buttons so that setHotWords allocates a fresh array of the
    // new length. data must be non-null, because setHotWords reads its length.
    resetData();
    removeAllViews();
    setHotWords(data);
    for(int i = 0; i < data.length; i++){
      addView(buttons[i]);
    }
    needsLayout = true;
    requestLayout();
  }

  private void resetData() {
    hotWords = null;
    buttons = null;
    if(lines != null){
      lines.clear();
      lines = null;
    }
  }

  // Splits the buttons into lines and sizes each button in proportion to its text units.
  private void layoutLines(int widthSize) {
    int buttonCount = hotWords.length;
    if(buttonCount == 0){
      return;
    }
    int[] words = new int[buttonCount];
    for(int i = 0; i < buttonCount; i++){
      words[i] = measureUnits(hotWords[i]);
    }
    
    // Runs after measuring and swaps unit counts and button texts together, so words still matches
    // button order.
    balanceWidths(words);
    
    if(lines == null){
      lines = new ArrayList<List<HotWordsButton>>();
    }else{
      lines.clear();
    }
    
    int startIndex = 0;
    int buttonsCountPerLine = 0;
    int unitsCount = 0;
    // Content width between the left and right padding.
    int remain = widthSize - padding * 2;
    int lineNum = 1;
    for(int i = 0; i < buttonCount; i++){
      unitsCount += words[i];
      buttonsCountPerLine++;
      // A line closes when it overflows the unit limit, reaches the button limit, or reaches the
      // last word. On overflow the current word is pushed back with i-- to start the next line. A
      // word is at most 8 units, so it never overflows a line alone.
      if(unitsCount > maxLineWidth || buttonsCountPerLine == maxButtonsPerLine
          || i == buttonCount - 1){
        if(unitsCount > maxLineWidth){
          unitsCount -= words[i];
          i--;
        }
        List<HotWordsButton> btns = new ArrayList<HotWordsButton>();
        // A line of i - startIndex + 1 buttons has i - startIndex gaps, and their total is
        // subtracted.
        int width = remain - (i - startIndex) * buttonSpacing;
        // A short final line is not stretched. It gets 2 units of margin per button plus its text
        // units, times unitWidth, if that fits. Example: 2 buttons of 3 and 4 units with unitWidth
        // 40 give (4 + 7) * 40 = 440 px.
        if(buttonsCountPerLine < maxButtonsPerLine && i == buttonCount - 1) {
          int tempWidth = (2 * buttonsCountPerLine + unitsCount) * unitWidth;
          if(tempWidth <= width){
            width = tempWidth;
          }
        } 
        for(int j = startIndex;j <= i;j++){
          // Integer share by units. With width 600 and units 3 and 4 out of 7, the widths are 257
          // and 342, leaving about a pixel per button unused.
          int w = width * words[j] / unitsCount;
          buttons[j].setWidth(w);
          buttons[j].setHeight(buttonHeight);
          btns.add(buttons[j]);
        }
        lines.add(btns);
        startIndex = i + 1;
        buttonsCountPerLine = 0;
        lineNum++;
        unitsCount = 0; 
      }
    }
  }
  
  public void setSearchHotWordsListener(final SearchHotWordsListener listener){
    this.listener = listener;
  }
  
  // Swaps a word that overflows its line with a later one that still fits.
  private void balanceWidths(int[] widthsPerLine){
    int currentLineWidth = 0;
    int buttonsCountPerLine = 0;
    int currentIndex = 0;
    while(currentIndex < widthsPerLine.length){
      currentLineWidth += widthsPerLine[currentIndex];
      buttonsCountPerLine++;
      
      // Once more than maxButtonsPerLine are counted, the counts restart with that index as the
      // first of the next line.
      if(buttonsCountPerLine > maxButtonsPerLine){
        buttonsCountPerLine = 0;
        currentLineWidth = 0;
        continue;
      }
      // The overflowing word is removed from the sum, and the first later word that fits the room
      // left is swapped in along with its button text. The sum is zeroed and the loop continues
      // without advancing, so this index is counted again.
      if(currentLineWidth > maxLineWidth){
        currentLineWidth -= widthsPerLine[currentIndex];
        for(int j = currentIndex + 1; j < widthsPerLine.length; j++){
          if(widthsPerLine[j] + currentLineWidth <= maxLineWidth){
            int temp = widthsPerLine[currentIndex];
            widthsPerLine[currentIndex] = widthsPerLine[j];
            widthsPerLine[j] = temp;
            CharSequence tempText = buttons[currentIndex].getText();
            buttons[currentIndex].setText(buttons[j].getText());
            buttons[j].setText(tempText);
            break;
          }
        }
        currentLineWidth = 0;
        continue;
      }
      currentIndex++;
    }
    
  }
  
  /**
   * Rounds text width up to whole units, clamped to 2..8. With unitWidth 40, a 90 px word gives 3
   * units and a 400 px word gives 8.
   */
  private int measureUnits(String word){
    if(unitWidth == 0){
      unitWidth = measureTextWidth(mContext.getResources().getString(R.string.bt_yes));
    }
    
    int textWidth = measureTextWidth(word);
    int units = 2;
    if(textWidth <= unitWidth * 2){
      units = 2;
    } else if(textWidth > unitWidth * 2 && textWidth <= unitWidth * 3){
      units = 3;
    } else if(textWidth > unitWidth * 3 && textWidth <= unitWidth * 4){
      units = 4;
    } else if(textWidth > unitWidth * 4 && textWidth <= unitWidth * 5){
      units = 5;
    } else if(textWidth > unitWidth * 5 && textWidth <= unitWidth * 6){
      units = 6;
    } else if(textWidth > unitWidth * 6 && textWidth <= unitWidth * 7){
      units = 7;
    } else{
      units = 8;
    }
    
    return units;
  }
  
  private void setHotWords(String[] hotWords){
    this.hotWords = hotWords;
    // buttons is null here after resetData, so the array matches this word count.
    if(buttons == null){
      buttons = new HotWordsButton[hotWords.length];
    }
    for(int i = 0; i < this.hotWords.length; i++){
      final HotWordsButton button = new HotWordsButton(mContext);
      buttons[i] = button;
      if(this.hotWords[i] != null){
        button.setText(this.hotWords[i]);
      }
      button.setOnClickListener(new OnClickListener() {
        
        @Override
        public void onClick(View v) {
          // The listener is read at click time, so a listener set after setData still receives
          // clicks. The text passed is the button's current text, which balanceWidths may have
          // swapped.
          if(listener != null){
            listener.onWordClicked(button, button.getText().toString());
          }
        }
      });
    }
  }
  
  private int measureTextWidth(String str){
    int width = 0;
    // All words are measured with the Paint of a throwaway button using the shared typeface, so
    // units match the buttons' font and text size.
    if(measurePaint == null){
      HotWordsButton tb = new HotWordsButton(mContext);
      tb.setText(mContext.getResources().getString(R.string.bt_yes));
      Typeface tf = TypefaceUtils.getInstance().getTypeface();
      tb.getPaint().setTypeface(tf);
      measurePaint = tb.getPaint();
    }
    
    width = (int)measurePaint.measureText(str);
    
    return width;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    
    // Rows depend on the width offered, so they are rebuilt here, and only when flagged.
    if(needsLayout){
      layoutLines(widthSize);
      needsLayout = false;
    }
    
    if(lines != null && !lines.isEmpty()){
      for(List<HotWordsButton> line : lines){
        for(HotWordsButton button : line){
          // getSize strips mode bits, so each spec is UNSPECIFIED. The measured width then comes
          // from the fixed width that setWidth gave the button.
          button.measure(MeasureSpec.getSize(button.getWidth()), MeasureSpec.getSize(button.getHeight()));
        }
      }
    }
    
    // The view takes the full size offered by its parent, whatever the rows need.
    setMeasuredDimension(widthSize, heightSize);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    
    if(lines == null || lines.isEmpty()){
      return;
    }
    
    int currentX = padding;
    int currentY = padding;
    for(List<HotWordsButton> line : lines){
      for(HotWordsButton button : line){
        int textWidth = button.getMeasuredWidth();
        button.layout(currentX, currentY, currentX + textWidth, 
            currentY + buttonHeight);
        currentX = currentX + textWidth + buttonSpacing;
      }
      currentX = padding;
      // The next row starts below this row's first button plus spacing; every button in a row has
      // buttonHeight.
      currentY = line.get(0).getBottom() + buttonSpacing;
    }
    
  }
  
  /**
   * Text view with fixed colors and size, kept to one line and ending in an ellipsis when the word
   * is wider than its button.
   */
  class HotWordsButton extends ImeTextView{

    @SuppressWarnings("deprecation")
    public HotWordsButton(Context context) {
      super(context);
      setBackgroundColor(THEME_WHITE_BACKGROUND);
      setTextSize(TEXT_SIZE);
      setTextColor(TEXT_COLOR);
      setGravity(Gravity.CENTER);
      setSingleLine(true);
      setEllipsize(TextUtils.TruncateAt.END);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // Shows the pressed shade while a finger is down or moving; any other action, such as up or
      // cancel, restores the normal background.
      if(event.getAction() == MotionEvent.ACTION_DOWN
          || event.getAction() == MotionEvent.ACTION_MOVE
          || event.getAction() == MotionEvent.ACTION_HOVER_ENTER
          || event.getAction() == MotionEvent.ACTION_POINTER_DOWN){
        setBackgroundColor(CANNOT_TOUCH_COLOR_ON_ICS);
      } else{
        setBackgroundColor(THEME_WHITE_BACKGROUND);
      }
     
      return super.onTouchEvent(event);
    }
    
  }
  
  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    // Only flags a rebuild, which onMeasure carries out with the new limits; spacing, padding and
    // unit width are left as they were.
    needsLayout = true;
    boolean isPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
    if(isPortrait){
      maxLineWidth = 12;
      maxButtonsPerLine = 3;
    }else{
      maxLineWidth = 16;
      maxButtonsPerLine = 4;
    }
    
    refreshTexts();
    super.onConfigurationChanged(newConfig);
  }
  
  private void refreshTexts(){
    // Restores each button's text from hotWords, undoing swaps made by balanceWidths before the
    // next layout reorders them.
    if(buttons != null){
      for(int i = 0; i < buttons.length; i++){
        buttons[i].setText(hotWords[i]);
      }
    }
  }
  
  public interface SearchHotWordsListener {
    public void onWordClicked(View button, String word);
  }

}
