/*
 * Shows a theme's detail popup: a preview area that is either an image pager or a video player,
 * the theme's name, author, size and download count, share controls, and an apply button that
 * starts, cancels or applies the theme through an ISkinDetailController. show() stores the theme,
 * controller and container and may check the video cache first. bindData() then inflates one
 * ViewStub layout, fills the texts and asks the container to display the popup. Video playback
 * moves videoState from basic to loading to loaded through SkinVideoCacheManager callbacks, and
 * startPlayback hands the cached file to the VideoView. The owner feeds download progress back
 * through update, updateFinishText and setButtonState, while dismiss, pause and
 * onDetachedFromWindow stop playback and cancel pending loads.
 */
package com.baidu.input.theme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.front.utils.RealMetrics;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.SkinCompatHelper;
import com.baidu.input.installer.PatchUpdateSoftInstaller;
import com.baidu.input.layout.widget.HintSelectionView;
import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.layout.widget.RoundProgressBar;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input.manager.DiskCacheManager;
import com.baidu.input.network.freenetflow.FreeNetFlowHelper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题详情页面容器类
 */
public class SkinDetailPopupView extends RelativeLayout implements View.OnClickListener {

    /**
     * 详情页面的显示容器
     */
    public interface ISkinDetailContainer {

        /** Shows the skin detail in the screen. */
        public void onDetailShow();

        /** Dismisses the skin detail in the screen. */
        public void onDetailDismiss();

        /**
         * Queried by isShowing(), which dismiss() uses to decide whether to stop the video, cancel
         * the load and call onDetailDismiss.
         */
        public boolean isDetailShowing();
    }

    /**
     * 接口controller，实现这个接口，可以使得本类具备安装皮肤的能力，不必知道怎么安装的
     */
    public interface ISkinDetailController {
        /**
         * 实现了这个接口就能够点击后安装主题
         */
        void applyTheme(ThemeInfo themeInfo);

        /**
         * 启动皮肤的下载流程
         */
        void startDownload(ThemeInfo themeInfo);

        /**
         * Every call in this view passes true: from the cancel branch of the apply button and when
         * the view is detached from its window.
         */
        void cancelDownload(boolean isPause);

        /**
         * Called by the DIY button only when SkinCompatHelper.getCompatState() returns 0; the
         * popup is dismissed afterwards either way.
         */
        void customizeTheme(ThemeInfo themeInfo);

        /**
         * 应该实现一个判断皮肤是不是下载的接口
         */
        boolean isInstalled(ThemeInfo themeInfo);

        /**
         * 应该实现一个分享的接口
         * @param themeInfo 分享的皮肤
         * @param action 分享的对象
         */
        void onAction(ThemeInfo themeInfo, byte action);
    }

    /**
     * One pager page: the image uri to load and a flag seeded from the controller's isInstalled
     * result, cleared the first time the page is built.
     */
    class DetailInfo {
        String uri;
        boolean showPending;

        private DetailInfo() {}
    }

    /* 详情描述页滑动控制器适配器 */
    class DetailPagerAdapter extends PagerAdapter {

        /**
         * Null when the adapter was given a null list; together with a zero length this makes the
         * pager show a single placeholder page.
         */
        private DetailInfo[] details;

        /**
         * isAppliment becomes every page's showPending flag; a null uris leaves details null
         * rather than throwing.
         */
        public DetailPagerAdapter(List<String> uris, boolean isAppliment) {
            if (uris != null) {
                details = new DetailInfo[uris.size()];

                for (int i = 0; i < details.length; i++) {
                    details[i] = new DetailInfo();
                    details[i].uri = uris.get(i);
                    details[i].showPending = isAppliment;
                }
            }
        }

        private boolean isEmpty() {
            return details == null || details.length == 0;
        }

        @Override
        public int getCount() {
            // An empty or missing list still yields one page so the pager never appears blank;
            // instantiateItem fills that page with the loading drawable.
            if (isEmpty()) {
                return 1;
            } else {
                return details.length;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and added below by hand, so the returned view is
            // the same object that isViewFromObject later compares and destroyItem removes.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.fotopager, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.load_img);

            if (isEmpty()) {
                imageView.setImageResource(R.drawable.loading_bg_big);
            } else {
                DetailInfo info = details[position];
                if (info.showPending) {
                    info.showPending = false;
                }

                // Uses the shared imageOption built in show(): loading drawable as placeholder and
                // error image, FIT_XY scaling, and the theme's local image file as fallback when
                // one is named.
                ImageLoader.with(getContext()).load(info.uri).option(imageOption).into(imageView);
            }

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Items are the page views themselves, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * videoState moves from BASIC to LOADING when a download starts, then to LOADED with videoPath
     * set on success, or back to BASIC on failure.
     */
    private static final int VIDEO_STATE_BASIC = 0;
    private static final int VIDEO_STATE_LOADING = 1;
    private static final int VIDEO_STATE_LOADED = 2;
    /**
     * Set by pause() and cleared only by reset(); while true, startPlayback() will not start the
     * VideoView even if the file arrives.
     */
    private boolean paused = false;

    //initial data
    private ThemeInfo themeInfo;
    private ISkinDetailContainer container;
    private ISkinDetailController controller;
    /**
     * Built once per show() and read by both the pager adapter and the video thumbnail; cleared on
     * detach.
     */
    private ImageOption imageOption;

    private ViewStub videoStub;
    private ViewPager gallery;
    private HintSelectionView selectionHint;
    private ImageView videoThumb;
    private ImageView playButton;
    private RoundProgressBar loadProgress;
    private VideoView videoView;

    private int videoState;
    private String videoPath;
    /**
     * True when videoPath holds a file not yet handed to the VideoView; startPlayback sets the
     * path and clears the flag, and later calls just restart the view.
     */
    private boolean videoPending;
    /**
     * Holds only the user-triggered load so dismiss() and onDetachedFromWindow() can cancel it;
     * the lookup started in show() is not stored here.
     */
    private DiskCacheManager.IDiskCacheResponseHandler cacheHandler;

    private TextView freeNetFlowText;

    /**
     * 分割线
     */
    private View divider;

    /**
     * 详情区域
     */
    private View detailView;

    /**
     * 关于皮肤的数量，大小
     */
    private View downloadSummary;

    /**
     * 下载次数
     */
    private TextView downloadCountText;

    /**
     * 文件的大小
     */
    private TextView downloadSizeText;

    private TextView nameText;

    /**
     * 皮肤的描述
     */
    private TextView descriptionText;

    /**
     * 作者的名字
     */
    private TextView authorText;

    /**
     * 分享面板
     */
    private View shareBar;

    /**
     * 关闭按钮，点击后关闭详情页
     */
    private View closeButton;
    /**
     * 分享按钮
     */
    private Button shareButton;
    /**
     * 开启按钮
     */
    private SkinDownloadBtn applyButton;

    /**
     * Made visible only for custom themes in bindThemeThumbnail; its click goes to the DIY branch
     * of onClick.
     */
    private View customEditButton;

    /**
     * Maps the id of a share target view to the action byte passed to the controller: id 0 gives
     * 1, 1 gives 2, 2 gives 5, 3 gives 3, 4 gives 4, and any other id gives 6, the same action the
     * plain share button sends.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int action;
            switch (view.getId()) {
                case 0:
                    action = 1;
                    break;
                case 1:
                    action = 2;
                    break;
                case 2:
                    action = 5;
                    break;
                case 3:
                    action = 3;
                    break;
                case 4:
                    action = 4;
                    break;
                default:
                    action = 6;
                    break;
            }
            if (controller != null) {
                controller.onAction(themeInfo, (byte)action);
            }
        }
    };

    /**
     * Every constructor runs init(), so the layout and listeners exist before show() is called.
     */
    public SkinDetailPopupView(Context context) {
        super(context);
        init(context);
    }

    public SkinDetailPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkinDetailPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Consumes every touch on the views it is attached to, so taps on the detail card and share
     * bar never fall through to onTouchEvent and dismiss the popup.
     */
    private OnTouchListener touchBlocker = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return true;
        }
    };

    /*
     * 皮肤安装中时消费所有触摸，否则按下空白区域时关闭详情页面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checked first so that nothing, not even a tap on the background, closes the popup while
        // a skin is installing.
        if (AbsSkinView.skinInstalling) {
            return true;
        }

        // Only touches that no child consumed reach here, so a press on the empty area around the
        // card closes the popup.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dismiss();
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                dismiss();
                break;

            case R.id.share_btn:
                if (controller != null) {
                    // Sends action 6 for the single share button, matching the default case of
                    // tagClickListener.
                    controller.onAction(themeInfo, (byte)6);
                }
                dismiss();
                break;

            case R.id.custom_edit:  // DIY
                // The variable named toast holds the compatibility state: 0 allows DIY, 1 puts the
                // current input language's name in the refusal hint, and any other value uses a
                // fixed target string.
                int toast = SkinCompatHelper.getCompatState();
                if (toast == 0) {
                    if (controller != null) {
                        controller.customizeTheme(themeInfo);
                    }
                    ActionLogger.getInstance().logEvent(248);
                } else {
                    String target;
                    if (toast == 1) {
                        Language language = LanguageManager.getInstance().getCurrentLanguage();
                        target = LanguageManager.getInstance().getDisplayName(language);
                    } else {
                        target = getResources().getString(R.string.intl_hint_target_zycj);
                    }

                    String hint = getResources().
                            getString(R.string.intl_hint_not_allow_diy, target);
                    SkinCompatHelper.showHint(getContext(), hint, false);
                }
                // Runs after both branches, so the popup closes whether editing started or was
                // refused.
                dismiss();
                break;

            case R.id.apply_btn:
                // A theme needing a newer app skips all download and apply logic: the popup closes
                // and the update dialog is offered instead.
                if (themeInfo.needSoftUpdate) {
                    dismiss();
                    showUpdateConfirmDialog();  // 显示Dialog
                    break;
                }

                toast = SkinCompatHelper.getCompatState();
                if (toast == 0) {
                    // Statuses 1 and 2 turn the button into a download toggle. Button state 2 is
                    // treated as downloading, so a click cancels and resets the state to 0, while
                    // any other state starts the download and marks the button 2. The break keeps
                    // the same click from also applying the theme.
                    if (themeInfo.status == 2 || themeInfo.status == 1) {
                        if (controller != null) {
                            int buttonState = applyButton.getState();
                            if (buttonState == 2) { //cancel
                                applyButton.setState(0);
                                controller.cancelDownload(true);
                            } else {  //download
                                applyButton.setState(2);
                                controller.startDownload(themeInfo);
                            }
                        }
                        break;
                    }

                    // Status 4 acts as a download toggle only when Global.networkType is non-zero,
                    // and cancelling restores the update label; with networkType 0, or with any
                    // status other than 1, 2 or 4, the theme is applied directly.
                    if (themeInfo.status == 4 && Global.networkType != 0) {
                        if (controller != null) {
                            int buttonState = applyButton.getState();
                            if (buttonState == 2) { //cancel
                                applyButton.setState(0);
                                applyButton.setHint(getResources().getString(R.string.bt_update));
                                controller.cancelDownload(true);
                            } else {  //download
                                applyButton.setState(2);
                                controller.startDownload(themeInfo);
                            }
                        }
                    } else {
                        if (controller != null) {
                            applyButton.setState(0);
                            controller.applyTheme(themeInfo);
                        }
                    }
                } else {
                    // On refusal the popup closes before the hint is shown, using the same target
                    // choice as the DIY branch.
                    dismiss();
                    String target;
                    if (toast == 1) {
                        Language language = LanguageManager.getInstance().getCurrentLanguage();
                        target = LanguageManager.getInstance().getDisplayName(language);
                    } else {
                        target = getResources().getString(R.string.intl_hint_target_zycj);
                    }

                    String hint = getResources().
                            getString(R.string.intl_hint_not_allow_install_skin, target);
                    SkinCompatHelper.showHint(getContext(), hint, false);
                }
                break;

            case R.id.iv_video_play:
                // For networkType 1 to 3 the warning toast appears only on the first press, while
                // videoState is still BASIC, but event 240 is logged on every press.
                if (Global.networkType < 4 &&
                       Global.networkType > 0) {
                    if (videoState == VIDEO_STATE_BASIC) {  //only show hint when point first
                        ToastUtil.showTextRes(getContext(), R.string.skin_video_play_in_gprs,
                                Toast.LENGTH_SHORT);
                    }

                    ActionLogger.getInstance().logEvent(240);
                }
                // Passes true so the progress ring replaces the play button while the file loads.
                startVideoPlay(true);   //always show play progress when point play button
                break;

            default:
                break;
        }
    }

    /**
     * 提示更新输入法，确认后启动安装
     */
    private void showUpdateConfirmDialog(){
        // Any exception while building or showing the dialog is caught and ignored, so the click
        // then only leaves the popup dismissed.
        try {
            final Context context = getContext();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setPositiveButton(context.getString(R.string.bt_confirm),
                    new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Constructing the installer is the whole confirm action; the cancel button
                    // passes no listener and only closes the dialog.
                    new PatchUpdateSoftInstaller(context, false,
                            true, false, false, true);
                }
            });
            builder.setNegativeButton(context.getString(R.string.bt_cancel), null);
            builder.setTitle(context.getString(R.string.update_soft_hint_title));
            builder.setMessage(context.getString(R.string.update_soft_hint_content));
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();
            AcgfontUtils.showDialog(dialog);
        }catch (Exception e) {
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the layout to this view so the findViewById calls below can search it; the
        // preview area stays a ViewStub until bindData chooses the video or gallery layout.
        inflater.inflate(R.layout.skin_detail, this, true);

        //any data or state changes based on data won't bind in this method

        //find foundation views
        closeButton = findViewById(R.id.close_btn);
        nameText = (ImeTextView)findViewById(R.id.name);

        customEditButton = findViewById(R.id.custom_edit);
        authorText = (ImeTextView)findViewById(R.id.author);
        downloadSummary = findViewById(R.id.download_summary);
        downloadCountText = (ImeTextView)findViewById(R.id.download_count);
        downloadSizeText = (ImeTextView)findViewById(R.id.download_size);
        divider = findViewById(R.id.divider);

        applyButton = (SkinDownloadBtn) findViewById(R.id.apply_btn);

        shareButton = (Button) findViewById(R.id.share_btn);
        descriptionText = (ImeTextView)findViewById(R.id.description);
        shareBar = findViewById(R.id.share_bar);

        //dynamic inflate video player or image player
        videoStub = (ViewStub)findViewById(R.id.vs_viewstub);

        detailView = findViewById(R.id.detail);

        freeNetFlowText = (TextView) findViewById(R.id.tv_free_net_flow);

        //blocked touch event
        shareBar.setOnTouchListener(touchBlocker);
        // Blocking touches on the card and share bar stops taps there from reaching onTouchEvent,
        // which would otherwise dismiss the popup.
        detailView.setOnTouchListener(touchBlocker);

        //set listeners
        closeButton.setOnClickListener(this);
        customEditButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        shareButton.setTypeface(TypefaceUtils.getInstance().getTypeface());

        // Lets a long description scroll inside its own box.
        descriptionText.setMovementMethod(new ScrollingMovementMethod());
        videoState = VIDEO_STATE_BASIC;
    }

    /**
     * 显示主题详情页面
     * @param themeInfo 显示的主题数据
     * @param controller 控制类，处理主题的下载与安装
     * @param container 容器，管理显示隐藏动作
     * @param currType 为0时只显示缩略图，否则显示详情图集或视频
     */
    public void show(ThemeInfo themeInfo, ISkinDetailController controller,
            ISkinDetailContainer container, int currType) {
        // themeInfo must not be null here: its fields are read below without a check, and every
        // later method relies on these three references.
        this.themeInfo = themeInfo;
        this.controller = controller;
        this.container = container;

        ImageOption.Builder builder = new ImageOption.Builder().placeholder(R.drawable
                .loading_bg_big).errorHolder(R.drawable.loading_bg_big)
                .scaleType(ImageView.ScaleType.FIT_XY);
        if(themeInfo != null && !TextUtils.isEmpty(themeInfo.imageFileName)){
            builder.fallbackPath(themeInfo.path + File.separator + themeInfo.imageFileName);
        }
        imageOption = builder.build();

        // This is called before bindData reads Global.networkType.
        NetworkStateUtils.refreshNetworkState(getContext());
        // With both video urls present, the cache is consulted first so bindData knows whether the
        // video is already local; bindData then runs from the callback instead of right away.
        if(!TextUtils.isEmpty(themeInfo.videoUrl) && !TextUtils.isEmpty(themeInfo.videoThumbUrl)) {
            DiskCacheManager.IDiskCacheResponseHandler handler = new DiskCacheManager.IDiskCacheResponseHandler() {
                @Override
                public void onProgress(DiskCacheManager.DiskCacheRequest request, int size) {
                }

                @Override
                public void onResult(DiskCacheManager.DiskCacheRequest request, DiskCacheManager.DiskCacheResult file) {
                    // A valid cached file marks the video LOADED with videoPending set, so
                    // bindData starts playback at once instead of waiting for a press.
                    if(file.isValid()) {
                        videoState = VIDEO_STATE_LOADED;
                        videoPath = file.file.getAbsolutePath();
                        videoPending = true;
                    } else {
                        videoState = VIDEO_STATE_BASIC;
                    }

                    // currType is captured by the handler, so binding uses the type passed to
                    // show() once the cache answers.
                    bindData(currType);
                }
            };

            SkinVideoCacheManager.getInstance().loadVideo(themeInfo.videoUrl, handler, false);

        } else {
            bindData(currType);
        }
    }

    /**
     * 在show的里面调用。
     * 1.把Thumb还是Image选出来展示。
     * 2.把层显示出来
     * 3.根据currType这个变量把单帧和定格动画选中
     *
     * @param currType 为0时只显示缩略图
     */
    private void bindData(int currType) {
        //inflate
        if(!TextUtils.isEmpty(themeInfo.videoUrl) && !TextUtils.isEmpty(themeInfo.videoThumbUrl)     //check all limitation for videos
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && (currType != 0)) {

            // A video already on disk, or networkType 4, goes straight to startVideoPlay(false).
            // networkType 1 to 3 shows the thumbnail and play button and waits for a press, and
            // networkType 0 falls back to the image gallery. Any other value inflates neither
            // layout, leaving gallery, selectionHint and videoView null, and the later null checks
            // allow for that.
            if(videoState == VIDEO_STATE_LOADED || Global.networkType == 4) {
                inflateVideoStub();
                startVideoPlay(false);
            } else {
                if(Global.networkType > 0 && Global.networkType < 4) {
                    inflateVideoStub();
                    playButton.setVisibility(View.VISIBLE);
                } else if(Global.networkType == 0) {
                    inflateGalleryStub();
                }
            }

        } else {
            inflateGalleryStub();
        }

        // Status 4 with a non-zero networkType relabels the apply button as an update; reset() and
        // the cancel branch of onClick apply the same rule.
        if (themeInfo.status == 4 && Global.networkType != 0) {
            applyButton.setHint(getResources().getString(R.string.bt_update));
        }

        // The free-flow text is set only for statuses 1, 2 and 4; for other statuses the layout's
        // own text stays.
        if (FreeNetFlowHelper.getInstance().isFreeFlowEnabled() && (themeInfo.status == 1
                || themeInfo.status == 2 || themeInfo.status == 4)) {
            freeNetFlowText.setText(R.string.free_net_flow_download_skin);
        }

        // Download styling is enabled for the same statuses 1, 2 and 4, and reset() and
        // updateFinishText() reapply it.
        applyButton.setDownloadBtnAvaliable(themeInfo.status == 1 || themeInfo.status == 2
                || themeInfo.status == 4);
        if(selectionHint != null) {
            Resources res = getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            // Dots are 6dp squares spaced 10dp apart; at density 2.0 that gives a 12-pixel rect
            // and 20 pixels of padding. Selected and unselected dots share the same rect.
            int SIZE = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, metrics);
            int PAD = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, metrics);
            Rect rect = new Rect(0, 0, SIZE, SIZE);
            Drawable selectDraw = res.getDrawable(R.drawable.emoji_hint_selected);
            Drawable unSelectDraw = res.getDrawable(R.drawable.emoji_hint_unselected);
            selectionHint.setHint(selectDraw, unSelectDraw, rect, rect, PAD);
        }

        // currType 0 shows only name, size and thumbnail; any other value shows author, counts,
        // description and the preview set.
        if(currType == 0) {
            bindThemeThumbnail();
        } else {
            bindGalleryDetail();
        }

        showSharePanel();   // 在这里动态添加第三方分享界面

        // The container displays the popup only after every view has been bound.
        container.onDetailShow();   //放置到控件中
        // Logs a view event only when the video layout was inflated: 236 for networkType 4 and 238
        // for other non-zero types.
        if (videoView != null) {
            if (Global.networkType == 4) {
                ActionLogger.getInstance().logEvent(236);
            } else if (Global.networkType != 0) {
                ActionLogger.getInstance().logEvent(238);
            }
        }
    }

    //加载定格动画的布局文件，就是加载Stub，videoview
    private void inflateVideoStub() {
        // A ViewStub can be inflated only once, after which it leaves the hierarchy; since
        // bindData inflates one of the two layouts into it, bindData may run at most once per
        // instance.
        videoStub.setLayoutResource(R.layout.skin_detail_stub_videoview);
        videoStub.inflate();

        // These ids exist only in the video layout, so these fields stay null when the gallery is
        // used; stopVideoPlay checks videoView for that reason.
        videoThumb = (ImageView)findViewById(R.id.iv_video_thumb);
        playButton = (ImageView)findViewById(R.id.iv_video_play);
        loadProgress = (RoundProgressBar)findViewById(R.id.pb_video_load);
        videoView = (VideoView)findViewById(R.id.vv_video_content);

        ImageLoader.with(getContext()).load(themeInfo.videoThumbUrl).option(imageOption).into(videoThumb);
        // Play presses go to the iv_video_play case of onClick.
        playButton.setOnClickListener(this);
    }

    //加载单帧动画画廊
    private void inflateGalleryStub() {
        videoStub.setLayoutResource(R.layout.skin_detail_stub_viewpager);
        videoStub.inflate();
        // gallery and selectionHint stay null in video mode, which is why the binding code checks
        // them.
        gallery = (ViewPager)findViewById(R.id.gallery);
        selectionHint = (HintSelectionView)findViewById(R.id.selection);
    }

    /**
     * Returns the apply button to idle, with label and styling derived from status the same way
     * bindData does, and clears paused so a later startPlayback can play again. themeInfo must
     * still be set when this runs.
     */
    public void reset() {
        applyButton.setState(0);
        if (themeInfo.status == 4 && Global.networkType != 0){
            applyButton.setHint(getResources().getString(R.string.bt_update));
        } else {
            applyButton.setHint(getResources().getString(R.string.bt_enable));
        }

        applyButton.setDownloadBtnAvaliable(themeInfo.status == 1
                    || themeInfo.status == 2
                || themeInfo.status == 4);
        paused = false;
    }

    /**
     * 这是一个动态添加第三方应用的分享按钮，根据第三方应用安装情况来动态改变。
     */
    private void showSharePanel() {
        // Measures the real screen size rather than this view's size.
        RealMetrics metric = new RealMetrics();
        metric.updateSize(getContext());
        // 高度大于570dp才显示分享面板
        if (SkinShareUtils.hasThumbnail(themeInfo)
                && metric.getHeight() >= Global.density * 570f
                && !SkinShareUtils.createShareViews(getContext(), tagClickListener, shareBar).isEmpty()) {
            // Reached only when the theme has a thumbnail, the real screen height is at least
            // 570dp in pixels (1710 pixels at density 3.0), and createShareViews returned a
            // non-empty list; that call is last in the condition, so it runs only when the first
            // two checks pass.
            shareBar.setVisibility(View.VISIBLE);
            applyButton.setBackgroundResource(R.drawable.guide_btef_skin);
        } else { // 在这里显示分享按钮
            // 不展示分享面板
            if (SkinShareUtils.hasThumbnail(themeInfo)) {
                // Without the full panel, the single share button appears only for themes with a
                // thumbnail, while the divider and plain button background are used either way.
                shareButton.setVisibility(View.VISIBLE);
            }

            // 显示分割线
            divider.setVisibility(View.VISIBLE);

            applyButton.setBackgroundResource(R.drawable.skin_enabled_btn);
        }
    }

    private void bindThemeThumbnail() {
        nameText.setText(themeInfo.name);

        // Size is hidden while status is 1 or 2 and when size / 100 is zero. With an integer size
        // of 12345 the text becomes 12345 / 100 = 123, then 123 / 10f = 12.3, shown as 12.3K.
        if(themeInfo.status != 2 && themeInfo.status != 1
                    && themeInfo.size / 100 != 0){
            downloadSizeText.setText(getResources().getString(R.string.skin_size) +
                    "：" + themeInfo.size/100/10f + "K");
            downloadSizeText.setVisibility(View.VISIBLE);
            downloadSummary.setVisibility(View.VISIBLE);
        }

        if(themeInfo.isCustomTheme()) {
            customEditButton.setVisibility(View.VISIBLE);
        }

        List<String> uris = new ArrayList<String>();
        // Without a thumbPath only the built-in default themes get a bundled demo image; any other
        // theme leaves the list empty, and the adapter then shows one loading placeholder.
        if(themeInfo.thumbPath == null) {
            if(themeInfo.isDefaultAcgTheme()){
                uris.add(Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.acg_def_skin_demo)));
            }else if(themeInfo.isDefaultClassicTheme()){
                uris.add(Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.classic_def_skin_demo)));
            }
        } else {
            uris.add(Scheme.FILE.wrap(themeInfo.thumbPath));
        }

        if (gallery != null) {
            // controller must be non-null here, since isInstalled is called without a check.
            gallery.setAdapter(new DetailPagerAdapter(uris, controller.isInstalled(themeInfo)));
        }
    }
    /**
     * Fills the full detail: the author with a default name when empty, the download count, and
     * the size, which is always shown here, even for statuses 1 and 2 that bindThemeThumbnail
     * hides.
     */
    private void bindGalleryDetail() {
        nameText.setText(themeInfo.name);

        //apply authors
        StringBuilder themeAuthor = new StringBuilder(getResources().getString(R.string.mm_auther));
        if(TextUtils.isEmpty(themeInfo.author)) {
            themeAuthor.append(getResources().getString(R.string.skin_default_author));
        } else {
            themeAuthor.append(themeInfo.author);
        }

        authorText.setText(themeAuthor);
        authorText.setVisibility(View.VISIBLE);

        //apply extra information
        downloadCountText.setText(getResources().getString(R.string.download) +
                "：" + themeInfo.downloads);
        downloadCountText.setVisibility(View.VISIBLE);
        downloadSizeText.setText(getResources().getString(R.string.skin_size) +
                "：" + themeInfo.size/100/10f + "K");
        downloadSizeText.setVisibility(View.VISIBLE);
        downloadSummary.setVisibility(View.VISIBLE);

        // The page dots appear only for two or more previews; a single preview shows no indicator.
        if (themeInfo.previewUris != null && themeInfo.previewUris.size() > 1) {
            if(selectionHint != null) {
                selectionHint.setCount(themeInfo.previewUris.size());
                selectionHint.setVisibility(View.VISIBLE);
            }
        }
        if (gallery != null) {
            // A null previewUris gives an adapter with no details, which shows one placeholder
            // page.
            gallery.setAdapter(new DetailPagerAdapter(themeInfo.previewUris, controller.isInstalled(themeInfo)));
            gallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the dot indicator on the page the user swiped to.
                    if (selectionHint != null) {
                        selectionHint.setSelection(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        //fill details when description not empty
        if (!TextUtils.isEmpty(themeInfo.des)) {
            descriptionText.setText(themeInfo.des);
            descriptionText.setVisibility(View.VISIBLE);
        }
    }

    //showLoading 为 true 时显示加载进度，否则显示播放按钮；视频已缓存时直接播放，否则先加载
    private void startVideoPlay(boolean showLoading) {
        if(showLoading) {
            playButton.setVisibility(View.GONE);
            loadProgress.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            loadProgress.setVisibility(View.GONE);
        }

        // Starts a download when none is running and either nothing is cached or the LOADED state
        // lacks a path; while LOADING, a repeat call only changes the visible controls. For
        // example, after show() found the file, videoState is LOADED with videoPath set, so the
        // else branch plays at once.
        if(videoState != VIDEO_STATE_LOADING && (videoState == VIDEO_STATE_BASIC || videoPath == null)) {
            videoState = VIDEO_STATE_LOADING;
            DiskCacheManager.IDiskCacheResponseHandler handler = new DiskCacheManager.IDiskCacheResponseHandler() {
                @Override
                public void onProgress(DiskCacheManager.DiskCacheRequest request, int size) {
                    // size is forwarded unchanged to the progress ring.
                    loadProgress.setProgress(size);
                }

                @Override
                public void onResult(DiskCacheManager.DiskCacheRequest request, DiskCacheManager.DiskCacheResult file) {
                    // A failed download returns to BASIC so the next press retries, shows a toast
                    // offset 200 pixels below center, and restores the thumbnail and play button.
                    if(!file.isValid()) {
                        videoState = VIDEO_STATE_BASIC;
                        Toast toast = Toast.makeText(getContext(), R.string.skin_video_play_fail_net, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 200);
                        TypefaceUtils.getInstance().applyTypeface(toast, "typefacename");
                        toast.show();
                        stopVideoPlay();
                    } else {
                        videoState = VIDEO_STATE_LOADED;
                        videoPath = file.file.getAbsolutePath();
                        videoPending = true;
                        startPlayback();
                    }
                }
            };

            // The returned handle is kept so dismiss() and onDetachedFromWindow() can cancel this
            // download.
            cacheHandler = SkinVideoCacheManager.getInstance().loadVideo(themeInfo.videoUrl, handler, true);
        } else if(videoState == VIDEO_STATE_LOADED) {
            startPlayback();
        }
    }

    private void startPlayback() {
        // While paused only the progress ring is hidden; the thumbnail and play button stay and
        // the video is not started.
        if (paused) {
            loadProgress.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.GONE);
            loadProgress.setVisibility(View.GONE);
            videoThumb.setVisibility(View.GONE);
            // The first play of a newly loaded file installs the listeners and the path; later
            // plays only show and restart the view.
            if(videoPending) {
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // On completion the thumbnail and play button come back so the user can
                        // replay.
                        videoView.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        videoThumb.setVisibility(View.VISIBLE);
                    }
                });

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        Toast toast = Toast.makeText(getContext(), R.string.skin_video_play_fail_other, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 200);
                        TypefaceUtils.getInstance().applyTypeface(toast, "typefacename");
                        toast.show();
                        stopVideoPlay();
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });

                videoView.setVideoPath(videoPath);
                videoView.setVisibility(View.VISIBLE);
                // VideoView is a SurfaceView; putting its surface on top keeps the video drawn
                // above the rest of the window.
                videoView.setZOrderOnTop(true);
                videoView.start();
                videoPending = false;
            } else {
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
        }
    }

    public void stopVideoPlay() {
        // videoView is null unless the video layout was inflated, so in gallery mode this does
        // nothing; otherwise the player is suspended and the thumbnail and play button return.
        if(videoView != null) {
            videoView.suspend();
            videoView.setVisibility(View.GONE);
            loadProgress.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            videoThumb.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        // Does nothing unless the container reports the popup showing, so repeated calls have no
        // further effect.
        if(isShowing()) {
            stopVideoPlay();
            if(cacheHandler != null) {
                // Cancels only the user-triggered load held in cacheHandler, then clears the field
                // so the load is not cancelled twice.
                SkinVideoCacheManager.getInstance().cancelLoad(themeInfo.videoUrl, cacheHandler);
                cacheHandler = null;
            }

            if(container != null) {
                container.onDetailDismiss();
            }
        }
    }

    public void pause() {
        // paused stays set until reset(), so a download that finishes in the meantime will not
        // start the video.
        paused = true;
        stopVideoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (controller != null) {
            // Detaching always cancels a running skin download, passing true, before the
            // references are released.
            controller.cancelDownload(true);    // 取消下载
        }
        stopVideoPlay();
        if(cacheHandler != null) {
            SkinVideoCacheManager.getInstance().cancelLoad(themeInfo.videoUrl, cacheHandler);
            cacheHandler = null;
        }

        // Once these are cleared, isShowing() returns false and dismiss() does nothing, but
        // reset(), updateFinishText() and the apply button still read themeInfo, so they must not
        // be called after detach.
        container = null;
        controller = null;
        themeInfo = null;
        imageOption = null;
    }

    public boolean isShowing() {
        // False before show() and after detach; otherwise the container decides.
        if(container == null) {
            return false;
        } else {
            return container.isDetailShowing();
        }
    }

    public void update(int percentage) {
        // Only values above 100 are clamped, so 120 becomes 100; negative values pass through
        // unchanged.
        if(percentage > 100) {
            percentage = 100;
        }

        if(applyButton != null) {
            applyButton.setProgress(percentage);
        }
    }

    public void updateFinishText() {
        if(applyButton != null) {
            // Switches the label to enable once a download finishes and reapplies the status-based
            // styling; postInvalidate schedules the redraw on the UI thread.
            applyButton.setHint(getResources().getString(R.string.bt_enable));
            applyButton.setDownloadBtnAvaliable(themeInfo.status == 1
                        || themeInfo.status == 2
                    || themeInfo.status == 4);
            applyButton.postInvalidate();
        }
    }

    /**
     * The codes match their use in onClick: 2 is treated as downloading and 0 as idle.
     */
    public void setButtonState(int state) {
        if(applyButton != null) {
            applyButton.setState(state);
        }
    }

    /**
     * 皮肤安装中时拦截触摸事件，不让下层处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting while a skin installs sends every touch to onTouchEvent, which then
        // consumes it, so no child view, including the buttons, reacts.
        return AbsSkinView.skinInstalling;
    }
}
