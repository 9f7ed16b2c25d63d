/*
 * Shows a one-line prompt asking for the contacts permission, the coarse location permission or
 * both, drawn straight onto the canvas rather than with child views. initTip checks which of the
 * two permissions are missing and hands the matching message and permission list to the inner
 * TipViewUtil. TipViewUtil measures, draws and handles the tap. onLayout stores the view's local
 * size in tipBounds, which draw reads, so drawing depends on layout having run first. When both
 * permissions are already granted the text is null, the view hides itself and draw paints nothing.
 */
package com.baidu.input.ime.reconstruction;

import android.Manifest;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;

public class PermissionTipView extends View {
    // 提示区域
    private TipViewUtil tipUtil;
    /**
     * Local bounds of this view with origin 0,0; set in onLayout and read by TipViewUtil.draw for
     * the divider and the text baselines.
     */
    private Rect tipBounds;

    /**
     * Supplies the text colours used in draw; only the constructor taking MainParams sets it.
     */
    private MainParams mainParams;

    public PermissionTipView(Context context, MainParams mainParams) {
        super(context);
        this.mainParams = mainParams;
        initTip();
    }

    public PermissionTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTip();
    }

    /**
     * Picks the message and request set from the current grant state: both missing gives both
     * permissions, only contacts missing gives contacts, only location missing gives location, and
     * both granted leaves text and permissions null.
     */
    private void initTip() {
        tipBounds = new Rect();
        String tipText = null;
        String[] allPermissions = null;

        boolean hasLocation = PermissionUtils.checkSelfPermission
                (Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!PermissionUtils.checkSelfPermission(Manifest.permission.READ_CONTACTS)) {
            // 联系人权限未打开
            if (!hasLocation) {
                //定位和联系人权限都未打开，申请两种权限
                tipText = Global.getAppContext()
                        .getResources().getString(R.string.logo_permission_guide_allciku);
                // onTipTapped tells this case apart by the array length of 2, not by the order of
                // its entries.
                allPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_CONTACTS};
            } else {
                //只申请联系人权限
                tipText = Global.getAppContext().getResources().getString(R.string.logo_permission_guide_contactciku);
                allPermissions = new String[]{Manifest.permission.READ_CONTACTS};
            }
        } else if (!hasLocation) {
            //联系人权限已打开，只申请位置权限
            tipText = Global.getAppContext().getResources().getString(R.string.logo_permission_guide_localciku);
            allPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        tipUtil = new TipViewUtil(tipText, allPermissions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        tipUtil.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed by returning true, but only the finger lift acts, so a press
        // that moves still requests permissions when it is released.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                tipUtil.onTipTapped((int) event.getY());
                break;
            default:
                break;
        }
        return true;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Converts parent-relative edges to local coordinates; e.g. left 0, top 120, right 720,
        // bottom 200 gives a 720 by 80 rect at 0,0.
        tipBounds.set(0, 0, right - left, bottom - top);
    }

    /**
     * 提示栏需要一些工具方法来实现其功能
     */
    class TipViewUtil {
        // 提示信息
        private String text = null;
        // 按钮文字
        private String buttonText = null;
        // 画笔
        private Paint paint;
        // 高度
        int height;
        // 左右padding
        private int paddingLeft;
        /**
         * Used as the x coordinate where the button text ends, measured from the left edge; draw
         * subtracts the button width from it.
         */
        private int paddingRight;
        // 按钮文字宽度
        private int buttonTextWidth;
        //提示需要申请的权限类型
        private String[] permissions;

        public TipViewUtil(String text, String[] allPermissions) {
            this.permissions = allPermissions;
            // 初始化画笔
            paint = new ImeBasePaint();
            // Text size follows the screen scale; e.g. scale 2.0 gives 21.8 px.
            paint.setTextSize(Global.getScale() * 10.9f);
            paint.setStrokeWidth(2.0f);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);
            // 左右padding
            if (Global.imeService != null && Global.imeService.candidateView != null && Global.imeService.candidateView.candHandler != null) {
                // Paddings follow the candidate bar's menu edges shifted left by coolDownShort; if
                // any link in the Global.imeService chain is null, both paddings stay 0.
                paddingLeft = Global.imeService.candidateView.candHandler.getMenuLeftX() - Global.coolDownShort;
                paddingRight = Global.imeService.candidateView.candHandler.getMenuRightX() - Global.coolDownShort;
                // A negative left edge becomes 20 scaled px; a right edge of 0 or less becomes 20
                // scaled px in from secondShort minus coolDownShort, e.g. scale 2, secondShort
                // 1080, coolDownShort 0 gives 1040.
                if (paddingLeft < 0)
                    paddingLeft = (int) (20 * Global.getScale());
                if (paddingRight <= 0)
                    paddingRight = Global.secondShort - Global.coolDownShort - (int) (20 * Global.getScale());
            }

            this.text = text;
            // A null message means nothing needs requesting, so the whole outer view is hidden and
            // taps do nothing because permissions is null as well.
            if (this.text == null)
                PermissionTipView.this.setVisibility(View.GONE);
            buttonText = Global.getAppContext().getResources().getString(R.string.logo_permission_guide_button);
            // Row height comes from the menu icon size, not the view's measured height, so the
            // text centring follows the icon size.
            height = DraggableManager.getMenuIconSize();
            buttonTextWidth = (int) paint.measureText(buttonText);
        }

        /**
         * 用户点击相应
         */
        public void onTipTapped(int y) {
            //根据permissions触发不同的权限申请
            if (permissions != null) {
                // Two entries go out as one request with code 68; a single entry is routed by
                // which permission it is, with code 4 for location or 64 for contacts.
                if (permissions.length == 2) {
                    PermissionManager.getInstance().requestPermissions(permissions,
                            68, null, true);
                } else if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    //申请地理位置权限
                    PermissionManager.getInstance().requestPermissions(permissions,
                            4, null, true);
                } else if (permissions[0].equals(Manifest.permission.READ_CONTACTS)) {
                    //申请联系人权限
                    PermissionManager.getInstance().requestPermissions(permissions,
                            64, null, true);
                }
            }
        }

        public void draw(Canvas canvas) {
            if (text != null) {

                //分隔线
                paint.setColor(0x33000000);
                // The divider lies one pixel above the bottom edge so it stays inside the view;
                // 0x33000000 is black at about 20% alpha.
                canvas.drawLine(tipBounds.left, tipBounds.bottom - 1,
                        tipBounds.right, tipBounds.bottom - 1, paint);
                //主提示信息
                paint.setColor(mainParams.getForeColor());
                // The baseline sits half a text size below the row's middle; e.g. height 80 and
                // text size 21.8 give y = 40 + 10.9 = 50.9.
                canvas.drawText(text, paddingLeft, tipBounds.top + height / 2 + paint.getTextSize() / 2, paint);
                //右侧按钮
                paint.setColor(mainParams.getStrokeColor());
                // With a left-aligned paint, drawing at paddingRight minus the measured width puts
                // the button's right edge at paddingRight.
                canvas.drawText(buttonText, paddingRight - buttonTextWidth, tipBounds.top + height / 2 + paint.getTextSize() / 2, paint);

            }
        }
    }
}
