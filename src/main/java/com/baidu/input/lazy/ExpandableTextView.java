/*
 * A RelativeLayout that holds a TextView and an icon ImageView and switches the text between a
 * view clipped to collapsedLines with an end ellipsis and an unlimited one. Attributes read in the
 * constructors set the line count, icons, icon side, initial state and icon-visibility mode.
 * onFinishInflate then finds or creates the two children and applies the state and the layout
 * rules. A click flips the state only while the icon is visible, and updateIconVisibility decides
 * that from the text's Layout, so it runs again in onLayout once setText or attachment sets
 * needsRelayout. For list rows, a caller-owned SparseBooleanArray keyed by position keeps each
 * row's state when the view is reused.
 */
package com.baidu.input.lazy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;

/**
 * 有折叠/展开功能的文本控件。
 */
public class ExpandableTextView extends RelativeLayout implements View.OnClickListener{

    /**
     * isCollapsed is the inverse of the new expanded flag: true after a click that collapsed the
     * text.
     */
    public interface OnExpandStateChangeListener{
        void onExpandStateChanged(TextView contentText,boolean isCollapsed);
    }

    /**折叠的行数,默认为1*/
    private int collapsedLines = 1;
    /**展开/折叠图标*/
    private Drawable expandDrawable,collapsedDrawable;
    /**展开/折叠图标位置*/
    private int iconPosition = POSITION_BOTTOM;
    /**初始状态是否为展开*/
    private boolean defaultExpanded = false;
    /**
     * Matched against iconPosition in applyIconLayout; a value outside these four matches no case
     * and adds no layout rules.
     */
    private static final int POSITION_TOP = 1;
    private static final int POSITION_LEFT = 0;
    private static final int POSITION_RIGHT = 2;
    private static final int POSITION_BOTTOM = 3;

    /**
     * 图标绘制方式，默认绘制状态（1）
     * 0，一直绘制
     * 1，不能完整显示的时候(折叠状态，文本沾满一行，结尾出现省略号,展开状态文本超过折叠的行数)，否则为INVISIBLE
     * 其他值，同1，但否则为GONE
     *
     */
    private int iconMode = MODE_NORMAL;
    protected static final int MODE_ALWAYS = 0;
    protected static final int MODE_NORMAL = 1;

    protected TextView contentText;
    protected ImageView expandIcon;
    private boolean expanded;

    /**
     * Set when the text changes while a layout is pending, or on attach, so the next onLayout
     * recomputes icon visibility from the new line layout.
     */
    private boolean needsRelayout = true;

    public ExpandableTextView(Context context) {
        this(context,null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Read Attributes.
     */
    private void readAttributes(AttributeSet attrs){
        // Read by raw index: 0 collapsed lines, 1 default expanded, 2 and 3 the two icons, 4 icon
        // position, 5 icon mode, so the styleable's entry order must match these indices.
        TypedArray a =  getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        collapsedLines = a.getInt(0,1);
        expandDrawable =a.getDrawable(2);
        collapsedDrawable = a.getDrawable(3);
        iconPosition = a.getInt(4,POSITION_BOTTOM);
        defaultExpanded = a.getBoolean(1, false);
        iconMode = a.getInt(5,MODE_NORMAL);
        a.recycle();
     }

    /**
     * Set only by the three-argument setText; while non-null, each effective click stores the new
     * state under position.
     */
    private SparseBooleanArray expandStates;
    private int position;

    @Override
    public void onClick(View v) {
        // While the icon is INVISIBLE or GONE because the text fits, clicks are ignored, including
        // clicks on the whole view after setSelfClickToExpand.
        if(expandIcon.getVisibility()==View.VISIBLE){
            expanded = !expanded;
            applyExpandState();
            if(expandStates!=null){
                expandStates.put(position,expanded);
            }
            if( expandStateListener!=null){
                expandStateListener.onExpandStateChanged(contentText, !expanded);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener onExpandStateChangeListener){
        expandStateListener = onExpandStateChangeListener;
    }

    private OnExpandStateChangeListener expandStateListener;

    public void setExpandDrawable(Drawable expandDrawable) {
        if(expandDrawable!=null){
            this.expandDrawable = expandDrawable;
        }
    }

    public void setCollapsedDrawable(Drawable collapsedDrawable) {
        if(collapsedDrawable!=null){
            this.collapsedDrawable = collapsedDrawable;
        }
    }

    /**
     * Each call resets to defaultExpanded and drops any state the user toggled.
     */
    public void setText(CharSequence text){
        contentText.setText(text);
        expanded = defaultExpanded;
        applyExpandState();
        // The icon check is deferred to onLayout only when a layout pass is pending; otherwise
        // visibility stays as last computed.
        if(isLayoutRequested()){
            needsRelayout = true;
        }
    }

    public void setText(CharSequence text, boolean expand){
        expandIcon.setImageDrawable(expanded ? expandDrawable : collapsedDrawable);
        contentText.setText(text);
        expanded = expand;
        applyExpandState();
        if(isLayoutRequested()){
            needsRelayout = true;
        }
    }

    /**
     * savedExpandStates must be non-null; a position with no entry opens as defaultExpanded, so a
     * row never clicked gets the default state.
     */
    public void setText(CharSequence text,SparseBooleanArray savedExpandStates,int position){
        expandStates = savedExpandStates;
        this.position = position;
        setText(text,savedExpandStates.get(position,defaultExpanded));
    }

    public CharSequence getText(){
        // contentText is null until inflation finishes or setContentView runs, and an empty string
        // is returned until then.
        return contentText == null?"":contentText.getText();
    }

    private void initViews(){
        contentText = (TextView) findViewById(R.id.expandable_text);
        expandIcon = (ImageView) findViewById(R.id.expand_collapse);
        // A layout without the icon child still works: an icon is created and given the
        // expand_collapse id, so the BELOW and RIGHT_OF rules in applyIconLayout can refer to it.
        if(expandIcon ==null){
            expandIcon = new ImageView(getContext());
            expandIcon.setId(R.id.expand_collapse);
            addView(expandIcon);
        }
        expandIcon.setOnClickListener(this);
        initState();
   }

    /**
     * if the whole TextView can be clicked, not just the icon.
     */
    public void setSelfClickToExpand(){
        this.setOnClickListener(this);
    }

    /**
     * Replaces the TextView and the ImageView; a new ImageView is created when none is given.
     */
    public void setContentView(TextView t){
        setContentView(t,null);
    }

    /**
     * A null TextView leaves the view unchanged; otherwise both views get the fixed ids and are
     * added as new children. initState is not called here, so no state or icon rules are applied.
     */
    public void setContentView(TextView t,ImageView i){
        if(t==null){
            return;
        }
        if(i==null){
            i = new ImageView(getContext());
        }
        contentText = t;
        contentText.setId(R.id.expandable_text);
        addView(contentText);
        expandIcon = i;
        expandIcon.setId(R.id.expand_collapse);
        expandIcon.setOnClickListener(this);
        this.addView(expandIcon);
    }

    private void initState(){
        expanded = defaultExpanded;
        applyExpandState();
        updateIconVisibility();
        applyIconLayout();
    }

    private void applyIconLayout(){
        // The casts rely on both children being direct children of this RelativeLayout, whose
        // LayoutParams carry the rules.
        LayoutParams textParams = (LayoutParams) contentText.getLayoutParams();
        LayoutParams iconParams = (LayoutParams) expandIcon.getLayoutParams();
        // Each side case pins the icon to one parent edge, clears the opposite edge rule (a value
        // of 0 removes it) and places the text next to the icon; the bottom case instead anchors
        // the text to the top and puts the icon below it.
        switch(iconPosition){
            case POSITION_TOP:
                iconParams.addRule(ALIGN_PARENT_TOP);
                iconParams.addRule(ALIGN_PARENT_BOTTOM,0);
                textParams.addRule(BELOW, R.id.expand_collapse);
                break;
            case POSITION_LEFT:
                iconParams.addRule(ALIGN_PARENT_LEFT);
                iconParams.addRule(ALIGN_PARENT_RIGHT, 0);
                textParams.addRule(RIGHT_OF,R.id.expand_collapse);
                break;
            case POSITION_RIGHT:
                iconParams.addRule(ALIGN_PARENT_RIGHT);
                iconParams.addRule(ALIGN_PARENT_LEFT, 0);
                textParams.addRule(LEFT_OF,R.id.expand_collapse);
                break;
            case POSITION_BOTTOM:
                textParams.addRule(ALIGN_PARENT_TOP);
                textParams.addRule(ALIGN_PARENT_BOTTOM, 0);
                iconParams.addRule(BELOW,R.id.expandable_text);
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Cleared before the check, so later layouts, such as those after a click, skip it until
        // setText or attach marks it again.
        if(needsRelayout){
            needsRelayout = false;
            updateIconVisibility();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        needsRelayout = true;
    }

    /**
     * Expanded lifts the line limit and turns single-line off; collapsed caps the lines at
     * collapsedLines with an end ellipsis and forces single-line only when that cap is 1.
     */
    private void applyExpandState(){
        if(expanded){
            expandIcon.setImageDrawable(expandDrawable);
            contentText.setMaxLines(Integer.MAX_VALUE);
            contentText.setSingleLine(false);
        }else {
            expandIcon.setImageDrawable(collapsedDrawable);
            contentText.setMaxLines(collapsedLines);
            if(collapsedLines == 1){
                contentText.setSingleLine(true);
            }
            contentText.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private void updateIconVisibility(){
        int visible = View.VISIBLE;
        if (iconMode != MODE_ALWAYS){
            // MODE_NORMAL hides with INVISIBLE, which keeps the icon's space; any other value
            // except MODE_ALWAYS uses GONE.
            int hidden = iconMode == MODE_NORMAL ? View.INVISIBLE : View.GONE;
            // Collapsed text shows the icon only if its last line is ellipsized; expanded text
            // shows it only if it spans more lines than collapsedLines. For example, 3 lines with
            // collapsedLines 1 keep it visible, and 1 line hides it. With no Layout yet the count
            // is 0, which hides it.
            if(!expanded){
                if(!hasEllipsis(contentText)){
                    visible = hidden;
                }
            }else {
                Layout layout = contentText.getLayout();
                int lineCount = layout==null?0:layout.getLineCount();
                if(lineCount<=collapsedLines){
                    visible = hidden;
                }
            }
        }
        if(expandIcon.getVisibility()!= visible){
            expandIcon.setVisibility(visible);
        }
    }

    /**
     * Looks only at the last laid-out line for ellipsized characters; with no TextView, no Layout
     * or no lines it reports false.
     */
    private boolean hasEllipsis(TextView textView){
        if(textView!=null){
            Layout layout = textView.getLayout();
            if(layout!=null){
                int lineCount= layout.getLineCount();
                if(lineCount>0){
                    int ellipsisCount = layout.getEllipsisCount(lineCount-1);
                    if(ellipsisCount>0){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
