/*
 * A settings row built in code from a PhraseGPInfo, showing a title, an optional summary and,
 * unless hidden, a right-hand toggle or arrow. The constructor copies the data into fields, then
 * initViews builds the child views from those fields. Clicks go to an external ListItemListener:
 * the row itself reports onItemClick, and the right-hand state view reports onSwitchClick, both
 * with the row's index.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PhraseGPInfo;

public final class ListItemLayout extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Public and assigned by the caller after construction. While null, clicks and long clicks
     * report nothing.
     */
    public ListItemListener listener;
    /**
     * Stored as a short and widened back to int when passed to the listener.
     */
    private short index;
    private String mName;    //List名
    private String summary;              //List总结语
    private boolean hideSwitch;           //默认显示"开启"开关
    private boolean hasArrow;             //默认没有箭头
    private boolean themed;               //主题化
    private boolean mInstalled;           //默认已经安装，
    private boolean open;                 //开关状态
    /**
     * A ToggleButton in the unthemed layout, or an arrow ImageView when themed with hasArrow.
     */
    private View   stateView;

    public ListItemLayout(Context context, PhraseGPInfo phraseGPInfo) {
        super(context);
        mName = phraseGPInfo.word;
        summary = phraseGPInfo.summary;
        // The cast keeps only the low 16 bits. For example, an index of 70000 becomes 4464.
        index = (short) phraseGPInfo.index;
        mInstalled = true;
        
        open = phraseGPInfo.is_open;
        // initViews runs inside the constructor, so it sees themed, hideSwitch and hasArrow at the
        // values they hold at that point.
        initViews();
    }

    
    /**
     * 绘制分隔线
     */
    @Override
    protected final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Only unthemed rows draw the line. It is drawn after the children, along the top edge,
        // and acts as the separator between stacked rows.
        if (!themed) {
            Paint paint = new ImeBasePaint();
            paint.setColor(0x7F808080);
            canvas.drawLine(0, 0, getWidth(), 0, paint);
        }
    }

    /**
     * item点击事件
     */
    @Override
    public final void onClick(View v) {
    	//item被点击
        if (listener != null) {
            // The row and its state view share this listener, so the view identity decides which
            // callback fires.
            if (v == this) {
                listener.onItemClick(index);
            }
            else {
                listener.onSwitchClick(index);
                // Only themed, installed rows flip the stored open flag here. In the unthemed
                // layout the ToggleButton changes its own checked state.
                if (themed && mInstalled) {//已安装且主题化时切换开关状态
                    open = !open;
                    ((StateSwitchView)stateView).setState((open ? 1 : 0));
                }
            }
        }
    }

    /**
     * 长按事件
     */
    @Override
    public final boolean onLongClick(View v) {
        // The long click is always consumed, even without a listener, so no ordinary click follows
        // it.
        if (listener != null && v == this) {
            listener.onItemLongClick(index);
        }
        clearFocus();
        return true;
    }

    /**
     * 允许长按
     */
    public final void enableLongClick() {
        // Rows ignore long presses until this is called.
        setLongClickable(true);
        setOnLongClickListener(this);
    }

    /**
     * 初始化创建布局
     */
    private final void initViews() {
        setBackgroundResource(android.R.drawable.list_selector_background);
        //item被点击
        setOnClickListener(this);
        setFocusable(true);
        //创建布局
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int)(66 * Global.screenDensity) );
        setLayoutParams(lp);
        setGravity(Gravity.CENTER_VERTICAL);
        //主题化
        if (themed) {
            // Even indexes get the even background and odd indexes the odd one, so adjacent rows
            // alternate.
            if (index % 2 == 0) {//奇数行和偶数行交替配置不同背景
                setBackgroundResource(R.drawable.list_bkg_even);
            }
            else {
                setBackgroundResource(R.drawable.list_bkg_odd);
            }
        }

        setOrientation(LinearLayout.HORIZONTAL);//水平方向
        {//贴在左边
            LinearLayout layout = new LinearLayout(getContext());//title+summary
            LayoutParams layoutLp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT, 1f);
            layout.setLayoutParams(layoutLp);
            layout.setPadding((int)(Global.screenDensity * 18), 0, 0, 4);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.VERTICAL);//垂直排列
            {
                TextView title = new ImeTextView(getContext());
                title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                title.setText(mName);
                if (themed) {
                    title.setTextColor(0xff434343);
                }
                layout.addView(title);
            }
            {//summary有内容也有为空的
                // The summary view is only added for non-empty text, so a row without a summary
                // shows just the title.
                if (summary != null && !summary.equals("")) {
                    TextView summ = new ImeTextView(getContext());
                    summ.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    summ.setText(summary);
                    if (themed) {
                        summ.setTextColor(0xff9e9e9e);
                    }
                    layout.addView(summ);
                }
                

            }
            addView(layout);

            if (!hideSwitch) {//贴在右边
                LinearLayout rightLayout = new LinearLayout(getContext());
                rightLayout.setPadding((int)(Global.screenDensity * 18), 0,
                    (int)(Global.screenDensity * 18),0);
                rightLayout.setGravity(Gravity.CENTER | Gravity.RIGHT);
                LayoutParams rightLp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.MATCH_PARENT, 0f);
                rightLayout.setLayoutParams(rightLp);
                {//右侧开或是关或是箭头
                    if (themed) {
                        if (hasArrow) {
                            stateView = new ImageView(getContext());
                            ((ImageView)stateView).setImageResource(
                                    R.drawable.noti_item_arrow);
                        }
                    }
                    else {
                        stateView = new ToggleButton(getContext());
                        ((ToggleButton)stateView).setChecked(open);
                        stateView.setLayoutParams(new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT));
                    }
                    stateView.setOnClickListener(this);
                    rightLayout.addView(stateView);
                }
                addView(rightLayout);
            }
        }
    }
}
