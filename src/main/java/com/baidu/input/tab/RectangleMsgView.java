/*
 * Shows a one-row message banner in a popup window anchored to a token view. The root view and
 * popup are built once, bind stores a BaseInfo and fills in the text for a RecInfo, and show loads
 * the image, displays the popup and positions it. A BannerInfo image fills the content area's
 * background, while other infos keep the text row and put the image into its round icon. Tapping
 * the body records the info as shown, marks it clicked and runs its action; the cancel icon marks
 * it cancelled; both then dismiss. Set the token view and the status-bar height before show, since
 * positioning uses them.
 */
package com.baidu.input.tab;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.layout.widget.RoundImageView;
import com.baidu.input.manager.TabMsgInfoManager;
import com.baidu.input.pub.Global;

public class RectangleMsgView {

    private View rootView;
    private View wordItem;
    private RelativeLayout wordContent;
    private PopupWindow popup;
    /**
     * The item bound last. While it is null, show hides the root and skips the popup, and
     * isActionable returns false.
     */
    private BaseInfo info;
    private Paint paint;
    private ImageOption imageOption;
    private View tokenView;
    /**
     * Passed as the popup's y position on every update.
     */
    private int statusBarHeight = 0;

    public RectangleMsgView() {
        init();
    }

    /**
     * Calling this again keeps the existing paint, views and popup, because each is built only
     * when null; the image option is rebuilt on every call.
     */
    public void init() {
        if (paint == null) {
            paint = new Paint();
        }
        if (rootView == null) {
            LayoutInflater globalInflater = (LayoutInflater) Global.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = globalInflater.inflate(R.layout.rectangle_msg, null);
            rootView.setBackgroundResource(R.drawable.rectangle_msg_back);
            rootView.setOnClickListener(rootClickListener);
            rootView.findViewById(R.id.icon_cancel).setOnClickListener(cancelClickListener);
            wordContent = (RelativeLayout) rootView.findViewById(R.id.word_content);
            wordItem = wordContent.findViewById(R.id.word_item);
            // Clears the word item's margins and background so it sits flush in the content area
            // with no background of its own.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wordItem.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            wordItem.setBackgroundResource(0);
            wordItem.setLayoutParams(params);
            wordItem.findViewById(R.id.icon_new).setVisibility(View.GONE);

            // Created at zero size and not touchable; show makes it touchable and updatePosition
            // gives it its real size.
            popup = new PopupWindow(rootView, 0, 0);
            popup.setOutsideTouchable(false);
            popup.setTouchable(false);
            popup.setBackgroundDrawable(null);
            popup.setClippingEnabled(false);
        }
        buildImageOption();
    }

    private void buildImageOption() {
        imageOption = new ImageOption.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .error(R.drawable.loading_bg_big)
                .errorScaleType(ImageView.ScaleType.CENTER_CROP)
                .cacheInMemory()
                .build();
    }

    /**
     * Only a RecInfo gets its title and description set here, both in the same fixed colour. Any
     * other info is stored without changing the text, and show fills the icon later.
     */
    public void bind(BaseInfo info) {
        this.info = info;
        if (wordItem != null) {
            TextView title = (TextView) wordItem.findViewById(R.id.word);
            TextView desc = (TextView) wordItem.findViewById(R.id.word_desc);
            RoundImageView iconView = (RoundImageView) wordItem.findViewById(R.id.icon);
            if (info != null && info instanceof RecInfo) {
                RecInfo recInfo = (RecInfo) info;
                title.setText(recInfo.getTitle());
                title.setTextColor(-12235190);
                desc.setText(recInfo.getDesc());
                desc.setTextColor(-12235190);
            }
        }
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void setTokenView(View token) {
        tokenView = token;
    }

    public void show() {
        if (rootView != null) {
            // With nothing bound, the root is hidden and nothing is shown or logged.
            if (info == null) {
                rootView.setVisibility(View.INVISIBLE);
            } else {
                if (wordItem != null && info != null) {
                    // A banner with an image hides the text row and draws the image as the content
                    // area's background. With an empty URL nothing here changes.
                    if (info instanceof BannerInfo) {
                        BannerInfo bannerInfo = (BannerInfo) info;
                        String url = bannerInfo.getImg();
                        if (!TextUtils.isEmpty(url)) {
                            wordItem.setVisibility(View.GONE);
                            ImageLoader.with(Global.getAppContext())
                                    .load(url)
                                    .option(imageOption)
                                    .intoBackground(wordContent);
                        }
                    } else {
                        // Any info that is not a BannerInfo must be a RecInfo, since it is cast
                        // here.
                        RecInfo recInfo = (RecInfo) info;
                        String url = recInfo.getImg();
                        RoundImageView iconView = (RoundImageView) wordItem.findViewById(R.id.icon);
                        if (!TextUtils.isEmpty(url)) {
                            wordItem.setVisibility(View.VISIBLE);
                            ImageLoader.with(Global.getAppContext())
                                    .load(url)
                                    .option(imageOption)
                                    .into(iconView);
                        }
                    }
                }

                rootView.setVisibility(View.VISIBLE);
                if (popup != null) {
                    if (!popup.isShowing()) {
                        // showAtLocation needs an attached window, so the popup is only attached
                        // when the token view has a window token and is on screen; otherwise
                        // nothing appears on this call.
                        if (tokenView != null
                                && tokenView.getWindowToken() != null
                                && tokenView.isShown()) {
                            popup.showAtLocation(tokenView, Gravity.NO_GRAVITY, 0, 0);
                        }
                    }
                    // setTouchable on a popup that is already showing takes effect only on a later
                    // update(), which updatePosition performs next.
                    popup.setTouchable(true);
                    updatePosition();
                }
                if (info != null) {
                    // Each call to show with an info records the event again, keyed by the info's
                    // id.
                    StatisticsManager2.getInstance().recordEvent(50070,
                            info.getId());
                }
            }
        }
    }

    public void updatePosition() {
        if (popup != null && tokenView != null) {
            // Places the popup at the left edge at y = statusBarHeight, as wide as the default
            // keyboard and 66 density units tall; at density 2.0 the height is (int)(66.0 × 2.0) =
            // 132 px.
            popup.update(0, statusBarHeight, Global.keyboardWidthDefault,
                    (int) (66.0F * Global.density));
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShowing() {
        boolean showing = false;

        if (popup != null) {
            showing = popup.isShowing();
        }

        return showing;
    }

    public boolean isActionable() {
        boolean actionable = false;

        if (info != null) {
            actionable = info.hasAction() || info.hasLink();
        }

        return actionable;
    }

    public BaseInfo getInfo() {
        return info;
    }

    /**
     * Handles taps on the root. icon_cancel has its own listener, so its case here only dismisses.
     */
    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_cancel:
                    break;
                default:
                    if (info != null) {
                        TabMsgInfoManager.getInstance().addShownGlobalInfo(info);
                        info.setClicked(true);
                    }
                    // onClicked is skipped only for a "path"-type info whose path is empty; every
                    // other bound info runs its action. For example, type "path" with path "" is
                    // only marked clicked and then dismissed.
                    if (info != null && (info == null || !"path".equals(info.getType()) || !TextUtils.isEmpty(info.getPath()))) {
                        info.onClicked();
                    }

                    break;
            }

            dismiss();
        }
    };

    /**
     * Records the info as shown through the same manager call as a click, but marks it cancelled
     * instead of clicked, then dismisses.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_cancel:
                    if (info != null) {
                        TabMsgInfoManager.getInstance().addShownGlobalInfo(info);
                        info.setCancel(true);
                    }
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
