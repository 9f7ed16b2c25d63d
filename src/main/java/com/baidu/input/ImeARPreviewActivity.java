/*
 * Previews a recorded AR clip (an MP4 video, a GIF or a PNG still) and lets the user place one
 * caption on it, chosen from up to four suggestions or typed by hand. The final media is then
 * rendered and sent to the keyboard emoji store, the photo album or a share target. onCreate reads
 * the paths, sizes and material from the Intent, initView wires the controls, and
 * setupPreviewMedia picks the preview view. Each share button calls recordAndShare, which captures
 * the overlay through TurboRecordView and encodes on a worker thread. It then posts message 0 to
 * messageHandler on the main looper, where the emoji is registered and the branch chosen by arg1
 * runs. lastSaveData caches the last render so repeat shares reuse it until resetEditState clears
 * it.
 */
package com.baidu.input;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.baidu.ActionLogger;
import com.baidu.AutoSendController;
import com.baidu.StatisticsManager2;
import com.baidu.ThemeStatLogger;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.SystemPropertiesUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialText;
import com.baidu.input.gif.GifDrawable;
import com.baidu.input.ime.aremotion.AREmotionShareHandler;
import com.baidu.input.ime.aremotion.EncoderFactory;
import com.baidu.input.ime.aremotion.IEncoder;
import com.baidu.input.emotion.type.ar.armake.OnCompletionListener;
import com.baidu.input.emotion.type.ar.armake.turboimageview.ImageObject;
import com.baidu.input.emotion.type.ar.armake.turboimageview.MultiTouchObject;
import com.baidu.input.emotion.type.ar.armake.turboimageview.TextObject;
import com.baidu.input.emotion.type.ar.armake.turboimageview.TurboRecordView;
import com.baidu.input.ime.searchservice.acs.AcsHandler;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * AR 预览页面
 */
public class ImeARPreviewActivity extends ImeHomeFinishActivity implements TextureView.SurfaceTextureListener {

    /**
     * Paths produced by one render. thumbPath is the PNG thumbnail in the hidden emoji dir and
     * mediaPath is the saved media file. baseName is the random UUID that both file names start
     * with. shareImagePath is an optional composed share card that only saveStillAndShare fills
     * in, and only target 4 reads it.
     */
    static class RecordSaveData {
        String thumbPath;
        String mediaPath;
        String baseName;
        String shareImagePath;

        /**
         * Form used by the GIF and MP4 paths, which never build a share card, so shareImagePath
         * stays null.
         */
        RecordSaveData(String thumbPath, String mediaPath, String baseName) {
            this(thumbPath, mediaPath, baseName, null);
        }

        RecordSaveData(String thumbPath, String mediaPath, String baseName,
                       String shareImagePath) {
            this.thumbPath = thumbPath;
            this.mediaPath = mediaPath;
            this.baseName = baseName;
            this.shareImagePath = shareImagePath;
        }
    }

    /**
     * Most recent render result. recordAndShare reposts it instead of encoding again, and
     * resetEditState nulls it when the caption or audio changes, so the next share renders fresh
     * files.
     */
    private RecordSaveData lastSaveData;
    /**
     * Set once the current render has been added to the keyboard emoji store. Message 0 then skips
     * a second insert, and the keyboard button ignores further clicks until resetEditState clears
     * the flag.
     */
    private boolean keyboardSaved;
    /**
     * Set after the current render was exported to the album, so a repeated gallery click only
     * shows the toast again.
     */
    private boolean downloadFinished;

    private RelativeLayout containerLayout;
    private RelativeLayout titleBarLayout;
    private ImageView previewImage;
    private TextureView videoView;
    private TextView editTextButton;
    private TextView editTextButton2;
    private TextView voiceSwitchView;
    private LinearLayout twoButtonLayout;

    private LinearLayout shareLayout;
    private TextView keyboardShareView;
    private TextView weixinShareView;
    private TextView weixinTimelineShareView;
    private ImeTextView oneKeySendView;
    private TextView qqShareView;
    private ImeTextView galleryShareView;

    private ImageView backButton;
    private ImageView closeButton;

    private LinearLayout editBottomLayout;
    private RelativeLayout editTopLayout;
    private TurboRecordView recordView;

    /**
     * The four suggestion slots. Index i in each of the three arrays refers to the same slot and
     * to textItems.get(i). Loops elsewhere assume exactly four entries.
     */
    private RelativeLayout[] editItemLayouts;
    private TextView[] editItemTexts;
    private ImageView[] editItemSelectedIcons;
    private TextView customEditButton;
    private PopupWindow customEditPopup;
    private EditText customEditText;

    private ARMaterialManager materialManager;
    private List<ARMaterialText> textItems;
    private DisplayMetrics displayMetrics;
    private ImageOption imageOption;
    /**
     * Suggestion last placed by selectItem. It becomes null after custom text or deletion.
     */
    private ARMaterialText selectedText;
    /**
     * Overlay currently on recordView, or null when none is placed. When edit mode opens,
     * editBackupObject gets a copy of it so that cancel can put it back through addObject.
     */
    private MultiTouchObject currentObject;
    private MultiTouchObject editBackupObject;
    private int imageWidth;
    private int imageHeight;

    /**
     * Media kind from the Intent: 0 is MP4, 1 is GIF (the default) and 2 is PNG. It selects the
     * preview view, the render path in recordAndShare, and the file extension and type code in
     * message 0.
     */
    private int recordType;
    /**
     * Raw frame file that the GIF branch of recordAndShare reads frame by frame; only the GIF type
     * requires it.
     */
    private String cachePath;
    private String gifPath;
    private String pngPath;
    private String mp4Path;

    private MediaPlayer mediaPlayer;
    private ARMaterial material;
    private RelativeLayout progressContainer;
    private PopupWindow progressPopup;
    private ProgressBar progressBar;

    private boolean statusBarPaddingEnabled;
    /**
     * A value of -1 means not measured yet; getStatusBarHeight stores the measured value on first
     * use.
     */
    private int cachedStatusBarHeight = -1;

    private PopupWindow galleryNoticePopup;

    // 已编辑选项索引
    private int selectedIndex = -2;
    /**
     * selectedIndex uses -2 for no caption, -1 for custom text and 0 to 3 for a suggestion slot.
     * pendingSelectedIndex snapshots it when edit mode opens, so that cancel can restore the index
     * together with the backup overlay.
     */
    private int pendingSelectedIndex = -2;
    /**
     * Audio flag for MP4 only. It sets the preview volume and is passed to encodeFiles, so the
     * saved video keeps or drops the sound.
     */
    private boolean voiceEnabled = true;
    /**
     * Bound to the main looper so that results from worker threads and encoder callbacks can touch
     * views. what 0 carries a RecordSaveData in obj and a share target in arg1. what 1 and 2 only
     * hide the progress popup. what 3 finishes with the same result as the close button.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("StringConcatenationMissingWhitespace")
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    // The name and keyword come from the caption state. Without a material, the
                    // caption is both the name and the keyword. With a material, the name is
                    // caption + '|' + default word. For example, suggestion "hi" with default word
                    // "cat" gives the name "hi|cat" and the keyword "hi", and no caption gives the
                    // name "cat" and a null keyword.
                    RecordSaveData saveData = (RecordSaveData) message.obj;
                    String recommendKeyWord = null, name = null;
                    if (material == null) {
                        if (selectedIndex == -2) {
                            recommendKeyWord = null;
                            name = null;
                        } else if (selectedIndex == -1) {
                            name = customEditText.getText().toString();
                            recommendKeyWord = name;
                        } else {
                            // Reloads the generic text list instead of reading the textItems
                            // field; selectedIndex must be within that list's range.
                            List<ARMaterialText> textItems = materialManager
                                    .loadMaterialTexts(ImeARPreviewActivity.this);
                            name = textItems.get(selectedIndex).getRecommendWord();
                            recommendKeyWord = name;
                        }
                    } else {
                        if (selectedIndex == -2) {
                            // 不选任何文字
                            name = material.getDefaultWord();
                        } else if (selectedIndex == -1) {
                            // 自定义文字
                            name = customEditText.getText().toString() + '|'
                                    + material.getDefaultWord();
                            recommendKeyWord = customEditText.getText().toString();
                        } else {
                            ARMaterialText materialText = material.getRecommendInfo()
                                    .get(selectedIndex);
                            name = materialText.getRecommendWord() + '|'
                                    + material.getDefaultWord();
                            recommendKeyWord = materialText.getRecommendWord();
                        }
                    }
                    String extension;
                    int type;
                    // Maps recordType to a file extension and an emoji type code. Unknown values
                    // fall back to GIF, which matches the default record_type of 1.
                    switch (recordType) {
                        case 1:
                            extension = ".gif";
                            type = 259;
                            break;
                        case 2:
                            extension = ".png";
                            type = 257;
                            break;
                        case 0:
                            extension = ".mp4";
                            type = 258;
                            break;
                        default:
                            extension = ".gif";
                            type = 259;
                            break;
                    }
                    // The width and height stored with the emoji come from the Intent extras, not
                    // from the decoded media.
                    AREmojiInfo.Builder builder = new AREmojiInfo.Builder();
                    builder.setName(saveData.baseName + extension)
                            .setUrl(saveData.mediaPath)
                            .setThumbPath(saveData.thumbPath)
                            .setName(name)
                            .setKeyword(recommendKeyWord)
                            .setLocal(true)
                            .setType(type)
                            .setWidth(imageWidth)
                            .setHeight(imageHeight);
                    // Every successful render is stored for the keyboard, whatever the target, so
                    // the keyboard button switches to its done state here. keyboardSaved stops a
                    // second insert when the same render is shared again.
                    showKeyboardShareDone();
                    if (!keyboardSaved) {
                        AREmojiManager.getInstance(ImeARPreviewActivity.this)
                                .addEmoji(builder.build(), null);
                        keyboardSaved = true;
                    }
                    // arg1 is the target passed to recordAndShare. 0 comes from the gallery button
                    // and 1 from keyboardShareView. 2 comes from weixinShareView, 3 from
                    // qqShareView and 4 from weixinTimelineShareView.
                    switch (message.arg1) {
                        case 0:
                            hideProgress();
                            // The toast sits 58dp below the top, minus the status bar height. For
                            // example, at density 3 with a 72px status bar, y = 174 - 72 = 102px.
                            ToastUtil.BDToast.Builder builder2 = ToastUtil.BDToast
                                    .builder(ImeARPreviewActivity.this)
                                    .setDuration(Toast.LENGTH_SHORT)
                                    .setGravity(Gravity.TOP)
                                    .setX(0)
                                    .setY((int) (displayMetrics.density *
                                            58.0F - getStatusBarHeight()));
                            // Only the first gallery click on a render exports it to the album and
                            // shows the one-time notice; later clicks only repeat the toast.
                            if (!downloadFinished) {
                                AREmojiManager.getInstance(ImeARPreviewActivity.this)
                                        .exportEmojiToAlbum(saveData.baseName + extension);
                                ToastUtil.postToast(builder2
                                                .setText(getString(R.string
                                                        .arpreview_downloading_finish)).build(),
                                        0);
                                downloadFinished = true;
                                showGalleryShareDone();
                            } else {
                                ToastUtil.postToast(builder2
                                                .setText(getString(R.string
                                                        .arpreview_downloading_finish)).build(),
                                        0);
                            }
                            break;
                        case 1:
                            // The toast sits 175dp above the bottom, corrected by the gap between
                            // the real display height and Global.screenHeight. For example, at
                            // density 2 with a real height of 2340 and a screenHeight of 2200, y =
                            // 350 - 2340 + 2200 = 210px.
                            ToastUtil.BDToast.Builder builder3 = ToastUtil.BDToast
                                    .builder(ImeARPreviewActivity.this)
                                    .setDuration(Toast.LENGTH_SHORT)
                                    .setGravity(Gravity.BOTTOM)
                                    .setX(0)
                                    .setY((int) (displayMetrics.density * 175.0F)
                                            - getScreenRealHeight() + Global.screenHeight)
                                    .setText(getString(R.string.arpreview_save_keyboard_finish));
                            hideProgress();
                            ToastUtil.postToast(builder3.build(), 0);
                            break;
                        case 2:
                            // Auto-send starts only when ACS is available and the configured app
                            // type is 1. That is the type for which oneKeySendView forwards to
                            // weixinShareView and so reaches this target.
                            if (isAcsSearchEnabled() && AutoSendController.getAppType() == 1) {
                                AutoSendController.startAutoSend();
                            }
                            // A finishing activity cannot host the share flow, so only the
                            // progress popup is dropped.
                            if (!isFinishing()) {
                                ShareInfo shareInfo = new ShareInfo();
                                // ShareInfo gets the field that matches the media kind: the GIF
                                // path, the image plus its thumbnail, or the video path.
                                switch (recordType) {
                                    case 1:
                                        shareInfo.setGifPath(saveData.mediaPath);
                                        break;
                                    case 2:
                                        shareInfo.setThumbPath(saveData.thumbPath);
                                        shareInfo.setImage(saveData.mediaPath);
                                        break;
                                    case 0:
                                        shareInfo.setVideoPath(saveData.mediaPath);
                                        break;
                                }
                                final String fileName = saveData.baseName + extension;
                                // Progress stays visible until the callback posts a follow-up
                                // message. A returned URL is stored as the emoji's path, keyed by
                                // file name, and a failure shows a toast. When ACS is available
                                // the follow-up is message 3, which finishes the screen; otherwise
                                // it is message 2, which only hides progress.
                                AREmotionShareHandler.shareWithCallback(ImeARPreviewActivity.this, shareInfo,
                                        new AREmotionShareHandler.IShareCallback() {
                                            @Override
                                            public void onShareResult(boolean success, String shareUrl) {
                                                if (!TextUtils.isEmpty(shareUrl)) {
                                                    AREmojiManager.getInstance(
                                                            ImeARPreviewActivity.this)
                                                            .updateEmojiPath(fileName, shareUrl);
                                                }

                                                if (!success) {
                                                    ToastUtil.showText(
                                                            ImeARPreviewActivity.this,
                                                            getString(R.string.arpreview_share_fail),
                                                            Toast.LENGTH_SHORT);
                                                }

                                                if (AcsHandler
                                                        .getInstance(ImeARPreviewActivity.this)
                                                        .isAcsAvailable()) {
                                                    messageHandler.sendEmptyMessage(3);
                                                } else {
                                                    messageHandler.sendEmptyMessage(2);
                                                }
                                            }
                                        });
                            } else {
                                hideProgress();
                            }
                            break;
                        case 3:
                            // Same arming rule as target 2, but for app type 2, which
                            // oneKeySendView routes to qqShareView. Progress is hidden first
                            // because share takes no callback here.
                            if (isAcsSearchEnabled() && AutoSendController.getAppType() == 2) {
                                AutoSendController.startAutoSend();
                            }
                            hideProgress();
                            if (!isFinishing()) {
                                ShareInfo shareInfo = new ShareInfo();
                                switch (recordType) {
                                    case 1:
                                        shareInfo.setGifPath(saveData.mediaPath);
                                        break;
                                    case 2:
                                        shareInfo.setThumbPath(saveData.thumbPath);
                                        shareInfo.setImage(saveData.mediaPath);
                                        break;
                                    case 0:
                                        shareInfo.setVideoPath(saveData.mediaPath);
                                        break;
                                }
                                AREmotionShareHandler.share(ImeARPreviewActivity.this, shareInfo);
                            }
                            break;
                        // Target 4 prefers the composed share card when saveStillAndShare produced
                        // one, and otherwise uses the saved image. The callback always ends with
                        // message 2, so progress is hidden on success and on failure alike.
                        case 4:
                            if (!isFinishing()) {
                                ShareInfo shareInfo = new ShareInfo();
                                shareInfo.setThumbPath(saveData.thumbPath);
                                if (TextUtils.isEmpty(saveData.shareImagePath)) {
                                    shareInfo.setImage(saveData.mediaPath);
                                } else {
                                    shareInfo.setImage(saveData.shareImagePath);
                                }
                                AREmotionShareHandler.shareImage(shareInfo,
                                        new AREmotionShareHandler.IShareCallback() {
                                            @Override
                                            public void onShareResult(boolean success, String shareUrl) {
                                                if (!success) {
                                                    ToastUtil.showText(
                                                            ImeARPreviewActivity.this,
                                                            getString(R.string.arpreview_share_fail),
                                                            Toast.LENGTH_SHORT);
                                                }
                                                messageHandler.sendEmptyMessage(2);
                                            }
                                        });
                            } else {
                                hideProgress();
                            }
                            break;
                    }
                    break;
                // Failure posted by a render branch: the progress popup closes, and no emoji is
                // stored.
                case 1:
                    hideProgress();
                    break;
                // Posted when a share callback completes and the screen stays open.
                case 2:
                    hideProgress();
                    break;
                // Follows a share to target 2 when ACS is available. It returns RESULT_CANCELED
                // with finish=true, the same result the close button sets.
                case 3:
                    Intent intent = new Intent();
                    intent.putExtra("finish", true);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected boolean shouldFinishWhenHome() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Intent is read before any view is built, because initView and setupPreviewMedia
        // depend on recordType, the paths and textItems.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arpreview);

        materialManager = ARMaterialManager.create();

        displayMetrics = getResources().getDisplayMetrics();

        imageOption = new ImageOption.Builder().setScaleType(ImageView.ScaleType.FIT_XY).build();

        Intent intent = getIntent();
        // Missing extras default to GIF and to a 225x300 output, the same size saveStillAndShare
        // uses for thumbnails.
        recordType = intent.getIntExtra("record_type", 1);
        cachePath = intent.getStringExtra("cache_path");
        gifPath = intent.getStringExtra("gif_path");
        pngPath = intent.getStringExtra("png_path");
        mp4Path = intent.getStringExtra("mp4_path");
        imageWidth = intent.getIntExtra("image_width", 225);
        imageHeight = intent.getIntExtra("image_height", 300);
        // Only positive ids are looked up. An unknown id falls back to the generic text list and
        // leaves material null, so no composite naming, share card or promotion applies.
        int materialId = intent.getIntExtra("material_id", -1);
        if (materialId > 0) {
            material = materialManager.findById(materialId);
            if (material != null) {
                textItems = material.getRecommendInfo();
            } else {
                textItems = materialManager.loadMaterialTexts(this);
            }
        } else {
            textItems = materialManager.loadMaterialTexts(this);
        }

        // Finishes when the path required by the media type is missing. finish() does not return
        // from onCreate, so initView and setupPreviewMedia still run afterwards.
        switch (recordType) {
            case 1:
                if (TextUtils.isEmpty(cachePath) || TextUtils.isEmpty(gifPath)) {
                    finish();
                }
                break;
            case 2:
                if (TextUtils.isEmpty(pngPath)) {
                    finish();
                }
                break;
            case 0:
                if (TextUtils.isEmpty(mp4Path)) {
                    finish();
                }
                break;
        }

        initView();

        setupPreviewMedia();
    }

    private void initView() {
        // The spinner lives in a popup of screen size, so it covers every control while a render
        // runs. The bar itself is positioned later in onWindowFocusChanged, once the preview has a
        // laid-out position.
        progressContainer = new RelativeLayout(this);
        progressBar = new ProgressBar(this);
        progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ar_loading));
        progressPopup = new PopupWindow(progressContainer, Global.screenWidth, Global.screenHeight);
        progressPopup.setClippingEnabled(false);

        titleBarLayout = findViewById(R.id.rlyt_title_bar);

        containerLayout = findViewById(R.id.rlyt_container);

        previewImage = findViewById(R.id.iv_preview);

        videoView = findViewById(R.id.video_view);

        recordView = findViewById(R.id.trv_preview);

        shareLayout = findViewById(R.id.llyt_preview_share);

        editTextButton = findViewById(R.id.tv_edittext);
        editTextButton2 = findViewById(R.id.tv_edittext2);
        voiceSwitchView = findViewById(R.id.tv_voice_switch);
        twoButtonLayout = findViewById(R.id.two_btn_layout);

        backButton = findViewById(R.id.iv_back);
        closeButton = findViewById(R.id.iv_close);

        editBottomLayout = findViewById(R.id.llyt_edit_bottom);
        editTopLayout = findViewById(R.id.rlyt_edit_top);

        // Touch starts disabled, so the overlay can be moved or deleted only while edit mode is
        // open.
        recordView.setDeleteDrawable(getResources().getDrawable(R.drawable.arpreview_edit_remove));
        recordView.setObjectSelectedBorderColor(-1);
        recordView.setObjectSelectedBorderWdith(6);
        recordView.setTouchEnable(false);
        // Deleting the overlay through its delete handle resets the caption to -2, so the next
        // render carries no caption in its name or keyword.
        recordView.setRemoveListener(new TurboRecordView.RemoveListener() {
            @Override
            public void onRemove(MultiTouchObject removedObject) {
                clearCustomText();
            }
        });

        // When SystemPropertiesUtils reports true for this device, the title bar is padded down by
        // the status bar height.
        statusBarPaddingEnabled = SystemPropertiesUtils.isOppoHeteromorphism(this);
        if (statusBarPaddingEnabled && titleBarLayout != null) {
            titleBarLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        initShareViews();

        // Enters edit mode. Back and close are locked, so the user leaves through cancel or
        // finish. The edit panels slide in, the share row slides out, and the edit button matching
        // the media type is hidden. Logging uses the same action id for both edit buttons.
        View.OnClickListener editClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionLogger.getInstance().logAction(774);
                backButton.setClickable(false);
                closeButton.setClickable(false);
                animateEditMode(true);
                animateShareLayout(false);
                if (recordType == 0) {
                    twoButtonLayout.setVisibility(View.GONE);
                } else {
                    editTextButton.setVisibility(View.GONE);
                }
                // Snapshot for cancel. With no overlay, slot 0 is placed as a starting choice and
                // the backup stays null, so cancel removes that placement again.
                pendingSelectedIndex = selectedIndex;
                if (currentObject == null) {
                    editBackupObject = null;
                    selectItem(0);
                } else {
                    if (currentObject instanceof TextObject) {
                        // The backup is built with the copy constructor of the overlay's own
                        // subclass, TextObject or ImageObject.
                        editBackupObject = new TextObject((TextObject) currentObject);
                    } else if (currentObject instanceof ImageObject) {
                        editBackupObject = new ImageObject((ImageObject) currentObject);
                    }
                }
                recordView.setTouchEnable(true);
            }
        };
        editTextButton.setOnClickListener(editClickListener);
        editTextButton2.setOnClickListener(editClickListener);

        // 开关声音
        voiceSwitchView.setOnClickListener(view -> {
            // mediaPlayer exists only for MP4, where this toggle is shown. It is created once the
            // TextureView surface is ready. Changing the audio invalidates the cached render
            // because voiceEnabled is baked into the encoded video.
            voiceEnabled = !voiceEnabled;
            if (voiceEnabled) {
                voiceSwitchView.setText(R.string.arpreview_voice_switch_on);
                mediaPlayer.setVolume(1, 1);
            } else {
                voiceSwitchView.setText(R.string.arpreview_voice_switch_off);
                mediaPlayer.setVolume(0, 0);
            }
            resetEditState();
        });

        // Video shows the two-button row, which adds the audio toggle, in place of the single edit
        // button.
        if (recordType == 0) {
            editTextButton.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);
        }

        // Tapping the video pauses or resumes playback; nothing happens before the player exists.
        videoView.setOnClickListener(view -> {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        });

        // Back finishes without setting a result, while close sets one.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Close returns RESULT_CANCELED with the extra finish=true, the same result that message 3
        // produces.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("finish", true);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        customEditButton = findViewById(R.id.tv_arpreview_custom_edit);
        // The suggestion panel is lowered behind the custom text popup, and the soft keyboard is
        // toggled 100 ms later through messageHandler, after the popup has been shown.
        customEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateBottomLayout(false);
                customEditPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInputMethod();
                    }
                }, 100);
            }
        });

        TextView cancelButton = findViewById(R.id.tv_edit_cancel);
        TextView finishButton = findViewById(R.id.tv_edit_finish);

        // Restores the pre-edit overlay and index through addObject, which discards any suggestion
        // or custom text picked during this session. lastSaveData is kept, so a later share reuses
        // the render made before editing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.setClickable(true);
                closeButton.setClickable(true);
                animateEditMode(false);
                animateShareLayout(true);
                if (recordType == 0) {
                    twoButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    editTextButton.setVisibility(View.VISIBLE);
                }
                addObject(editBackupObject);
                recordView.setTouchEnable(false);
            }
        });

        // Keeps the new caption and calls resetEditState, which drops the cached render and the
        // done states so the next share renders again.
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.setClickable(true);
                closeButton.setClickable(true);
                animateEditMode(false);
                animateShareLayout(true);
                if (recordType == 0) {
                    twoButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    editTextButton.setVisibility(View.VISIBLE);
                }
                resetEditState();
            }
        });

        editItemLayouts = new RelativeLayout[]{
                (RelativeLayout) findViewById(R.id.rlyt_edit_1),
                (RelativeLayout) findViewById(R.id.rlyt_edit_2),
                (RelativeLayout) findViewById(R.id.rlyt_edit_3),
                (RelativeLayout) findViewById(R.id.rlyt_edit_4)
        };

        editItemTexts = new TextView[]{
                (TextView) findViewById(R.id.tv_edit_1),
                (TextView) findViewById(R.id.tv_edit_2),
                (TextView) findViewById(R.id.tv_edit_3),
                (TextView) findViewById(R.id.tv_edit_4)
        };

        editItemSelectedIcons = new ImageView[] {
                (ImageView) findViewById(R.id.iv_edit_selected_1),
                (ImageView) findViewById(R.id.iv_edit_selected_2),
                (ImageView) findViewById(R.id.iv_edit_selected_3),
                (ImageView) findViewById(R.id.iv_edit_selected_4)
        };

        // Slots with a suggestion get its recommend text. Slots past the end of textItems are
        // hidden, so fewer than four suggestions leave the later slots invisible. The compound
        // drawable is removed when there is no material, or when the material has no picture for
        // that slot.
        for (int i = 0; i < 4; i++) {
            if (i < textItems.size()) {
                if (material == null) {
                    editItemTexts[i].setCompoundDrawables(null, null, null, null);
                } else {
                    if (TextUtils.isEmpty(ARMaterialManager.getTextPicPath(material, i))) {
                        editItemTexts[i].setCompoundDrawables(null, null, null, null);
                    }
                }
                editItemTexts[i].setText(textItems.get(i).getRecommendText());
            } else {
                editItemLayouts[i].setVisibility(View.GONE);
            }

            // The index is copied per iteration so that each slot's listener selects its own
            // position.
            final int index = i;
            editItemLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectItem(index);
                }
            });
        }

        // The custom text popup is focusable and asks for the input method with adjust-resize, so
        // the soft keyboard resizes the window around it.
        FrameLayout popupContainer =
                (FrameLayout) getLayoutInflater().inflate(R.layout.arpreview_custom_edit_popupwindow, null);
        customEditPopup = new PopupWindow(popupContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customEditPopup.setFocusable(true);
        customEditPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        customEditPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Before API 23 a PopupWindow needs a background drawable before outside touches and Back
        // can dismiss it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            customEditPopup.setBackgroundDrawable(new BitmapDrawable());
        }

        // Any dismissal, whether by OK, focus loss or outside touch, slides the suggestion panel
        // back up.
        customEditPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                animateBottomLayout(true);
            }
        });

        final TextView okButton = popupContainer.findViewById(R.id.tv_arpreview_custom_ok);
        final ImageView clearButton = popupContainer.findViewById(R.id.iv_arpreview_custom_edit_clear);
        customEditText = popupContainer.findViewById(R.id.edt_arpreview_custom_edit);
        // Empty text is ignored, so OK never places an empty overlay. Otherwise the typed text
        // replaces the current overlay as custom caption -1.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(customEditText.getText().toString())) {
                    ActionLogger.getInstance().logAction(766);
                    applyCustomText();
                    if (customEditPopup != null) {
                        customEditPopup.dismiss();
                    }
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customEditText.setText("");
            }
        });
        // Losing focus closes the popup, which also restores the suggestion panel through the
        // dismiss listener.
        customEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (!focus) {
                    if (customEditPopup != null) {
                        customEditPopup.dismiss();
                    }
                }
            }
        });
        // Custom captions are capped at 7 characters, which also limits the emoji name and keyword
        // built in message 0.
        customEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
        customEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The OK button is greyed and the clear icon hidden while the field is empty,
                // matching the empty check in OK's listener.
                if (TextUtils.isEmpty(charSequence)) {
                    okButton.setTextColor(getResources().getColor(
                            R.color.arpreview_edit_popupwindow_ok_text_disable));
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    okButton.setTextColor(getResources().getColor(
                            R.color.arpreview_edit_popupwindow_ok_text));
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Posted so that it runs after recordView has been laid out. A material with a picture for
        // slot 0 opens with that picture already placed.
        recordView.post(new Runnable() {
            @Override
            public void run() {
                if (material != null &&
                        !TextUtils.isEmpty(ARMaterialManager.getTextPicPath(material, 0))) {
                    selectItem(0);
                }
            }
        });

        // Optional promotion from the material. Type "1" shows its text and type "2" loads its
        // image with Glide. Both open finishedClickUrl in the in-app browser when that URL is set,
        // and any other type shows nothing.
        if (material != null) {
            String finishedType = material.getFinishedClickType();
            if (!TextUtils.isEmpty(finishedType)) {
                String finisedUrl = material.getFinishedClickUrl();
                View.OnClickListener onClickListener = null;
                if (!TextUtils.isEmpty(finisedUrl)) {
                    onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentManager.startBrowse(
                                    ImeARPreviewActivity.this,
                                    new BrowseParam.Builder(1)
                                            .setUrl(finisedUrl)
                                            .setName(Global.appName).build());
                        }
                    };
                }
                switch (finishedType) {
                    case "1":
                        final String clickText = material.getFinishedClickText();
                        if (!TextUtils.isEmpty(clickText)) {
                            ImeTextView customTextView = findViewById(R.id.ad_text);
                            customTextView.setVisibility(View.VISIBLE);
                            customTextView.setText(clickText);
                            if (onClickListener != null) {
                                customTextView.setOnClickListener(onClickListener);
                            }
                        }
                        break;
                    case "2":
                        final String imgUrl = material.getFinishedClickImgUrl();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            ImageView imageView = findViewById(R.id.ad_img);
                            imageView.setVisibility(View.VISIBLE);
                            Glide.with(this).load(imgUrl).into(imageView);
                            if (onClickListener != null) {
                                imageView.setOnClickListener(onClickListener);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Invalidates everything tied to the last render: both button states, the once-only flags and
     * the cached paths. It also turns touch off, which ends overlay editing.
     */
    private void resetEditState() {
        resetKeyboardShareView();
        resetGalleryShareView();
        keyboardSaved = false;
        downloadFinished = false;
        lastSaveData = null;
        recordView.setTouchEnable(false);
    }

    /**
     * Which share targets are visible depends on installed packages and on ACS. Each click calls
     * recordAndShare with its target code, then logs the target name and the material id (0
     * without a material).
     */
    private void initShareViews() {
        keyboardShareView = findViewById(R.id.tv_sharekeyboard);
        weixinShareView = findViewById(R.id.tv_shareweixin);
        qqShareView = findViewById(R.id.tv_shareqq);
        weixinTimelineShareView = findViewById(R.id.tv_shareweixinfriend);
        oneKeySendView = findViewById(R.id.tv_onekey_send);
        galleryShareView = findViewById(R.id.tv_share_gallery);

        // The timeline target is offered only for PNG stills.
        if (recordType == 2) {
            weixinTimelineShareView.setVisibility(View.VISIBLE);
        }

        // Targets whose app package is not installed are hidden; the timeline button shares the
        // first package check.
        if (Global.getPackageInfo("com.tencent.mm", 0) == null) {
            weixinTimelineShareView.setVisibility(View.GONE);
            weixinShareView.setVisibility(View.GONE);
        }

        if (Global.getPackageInfo("com.tencent.mobileqq", 0) == null) {
            qqShareView.setVisibility(View.GONE);
        }

        // With ACS available and an auto-send contact configured, the chat buttons are replaced by
        // one button. It clicks the hidden chat button that matches the app type, so it reuses
        // that button's share path. App types other than 1 and 2 do nothing.
        if (isAcsSearchEnabled() && canOneKeySend()) {
            weixinTimelineShareView.setVisibility(View.GONE);
            weixinShareView.setVisibility(View.GONE);
            qqShareView.setVisibility(View.GONE);
            oneKeySendView.setVisibility(View.VISIBLE);
            oneKeySendView.setText(String.format(getString(R.string.ar_onekey_sendto),
                    AutoSendController.getUsername()));
            oneKeySendView.setOnClickListener(view -> {
                int appType = AutoSendController.getAppType();
                if (appType == 1) {
                    weixinShareView.performClick();
                } else if (appType == 2) {
                    qqShareView.performClick();
                }
            });
        }

        // The keyboard target does nothing once the current render is stored, so the same render
        // is never registered twice.
        keyboardShareView.setOnClickListener(view -> {
            if (!keyboardSaved) {
                recordAndShare(1);
                StatisticsManager2.getInstance().addString(50181, "Keyboard");
                StatisticsManager2.getInstance().addInt(50188, material == null ? 0 : material.getId());
            }
        });
        weixinShareView.setOnClickListener(view -> {
            recordAndShare(2);
            StatisticsManager2.getInstance().addString(50181, "Weixin");
            StatisticsManager2.getInstance().addInt(50188, material == null ? 0 : material.getId());
        });
        weixinTimelineShareView.setOnClickListener(view -> {
            recordAndShare(4);
            StatisticsManager2.getInstance().addString(50181, "WeixinTimeline");
            StatisticsManager2.getInstance().addInt(50188, material == null ? 0 : material.getId());
        });
        qqShareView.setOnClickListener(view -> {
            recordAndShare(3);
            StatisticsManager2.getInstance().addString(50181, "QQ");
            StatisticsManager2.getInstance().addInt(50188, material == null ? 0 : material.getId());
        });
        galleryShareView.setOnClickListener(view -> {
            recordAndShare(0);
            StatisticsManager2.getInstance().addString(50181, "Gallery");
            StatisticsManager2.getInstance().addInt(50188, material == null ? 0 : material.getId());
        });
    }

    /**
     * Every focus gain hides the navigation bar again. The first gain also adds the spinner to the
     * progress popup, centred on whichever preview is visible. The getParent check keeps it from
     * being added twice.
     */
    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        if (focus) {
            hideNavigationBar();
            if (progressBar.getParent() == null) {
                RelativeLayout.LayoutParams progressParams =
                        new RelativeLayout.LayoutParams((int) (37 * displayMetrics.density),
                        (int) (37 * displayMetrics.density));
                progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                int[] location = new int[2];
                View previewView;
                if (previewImage.getVisibility() == View.VISIBLE) {
                    previewView = previewImage;
                } else {
                    previewView = videoView;
                }
                previewView.getLocationOnScreen(location);
                // The topMargin centres the 37dp spinner vertically on the preview. For example,
                // with the preview top at 300px, a height of 900px and density 3, the margin is
                // 300 + 450 - 55.5 = 694px after truncation.
                progressParams.topMargin =
                        (int) (location[1] + previewView.getHeight() / 2 -
                                37 * displayMetrics.density / 2);
                progressContainer.addView(progressBar, progressParams);
            }
        }
    }

    /**
     * MP4 plays through the TextureView once its surface exists. GIF is decoded into an animated
     * drawable on previewImage, and PNG is loaded from its file path. A GIF that fails to open
     * leaves the preview empty without an error.
     */
    private void setupPreviewMedia() {
        switch (recordType) {
            case 0:
                videoView.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                videoView.setSurfaceTextureListener(this);
                break;
            case 1:
                videoView.setVisibility(View.GONE);
                try {
                    GifDrawable gifDrawable = new GifDrawable(gifPath);
                    previewImage.setImageDrawable(gifDrawable);
                    // Registers previewImage as the drawable's callback, so each GIF frame can
                    // invalidate the view.
                    gifDrawable.setCallback(previewImage);
                } catch (IOException e) {
                    // ignore
                }
                break;
            case 2:
                videoView.setVisibility(View.GONE);
                ImageLoader.with(this)
                        .load(Scheme.FILE.wrap(pngPath))
                        .options(imageOption)
                        .into(previewImage);
                break;
        }
    }

    private void showKeyboardShareDone() {
        keyboardShareView.setText(R.string.arpreview_share_to_keyboard_done);
        keyboardShareView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.arpreview_share_keyboard_done, 0, 0);
    }

    private void resetKeyboardShareView() {
        keyboardShareView.setText(R.string.arpreview_share_to_keyboard);
        keyboardShareView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.arpreview_share_keyboard, 0, 0);
    }

    /**
     * The gallery notice appears on each export until it has been dismissed once, which sets the
     * preference.
     */
    private void showGalleryShareDone() {
        galleryShareView.setText(R.string.arpreview_share_gallery_done);
        galleryShareView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.arpreview_share_gallery_done, 0, 0);

        if (!PreferenceManager.mmkvPreference.getBoolean("ar_save_gallery_noticed", false)) {
            showGalleryNotice();
        }
    }

    private void resetGalleryShareView() {
        galleryShareView.setText(R.string.ocr_gallery);
        galleryShareView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.drawable.arpreview_share_gallery, 0, 0);
    }

    /**
     * On entry the bottom panel moves up 235dp and the top panel down 48dp over 200 ms, and on
     * exit both return to 0. The title bar is hidden meanwhile. Distances are in dp times density;
     * for example, the bottom panel moves -705px at density 3.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void animateEditMode(boolean isEdit) {
        int editTranslationX = -235;
        int editTranslationY = 48;
        if (isEdit) {
            titleBarLayout.setVisibility(View.INVISIBLE);
            ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(editBottomLayout,
                    "translationY",
                    0, displayMetrics.density * editTranslationX);
            ObjectAnimator topAnimator = ObjectAnimator.ofFloat(editTopLayout,
                    "translationY", 0, displayMetrics.density * editTranslationY);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.playTogether(topAnimator, bottomAnimator);
            animatorSet.start();
        } else {
            titleBarLayout.setVisibility(View.VISIBLE);
            ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(editBottomLayout,
                    "translationY",
                    displayMetrics.density * editTranslationX, 0);
            ObjectAnimator topAnimator = ObjectAnimator.ofFloat(editTopLayout,
                    "translationY", displayMetrics.density * editTranslationY, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(200);
            animatorSet.playTogether(topAnimator, bottomAnimator);
            animatorSet.start();
        }
    }

    /**
     * true animates translationY from 0 to -235dp, the raised position that edit mode uses. false
     * returns it to 0, which lowers the panel while the custom text popup is open.
     */
    private void animateBottomLayout(boolean isHiding) {
        int distanceY = -235;
        if (isHiding) {
            ObjectAnimator.ofFloat(editBottomLayout, "translationY", 0, displayMetrics.density * distanceY)
                    .setDuration(200).start();
        } else {
            ObjectAnimator.ofFloat(editBottomLayout, "translationY", displayMetrics.density * distanceY, 0)
                    .setDuration(200).start();
        }
    }

    /**
     * true brings the share row back from 160dp below to 0, and false pushes it 160dp down. Cancel
     * and finish pass true, and entering edit mode passes false.
     */
    private void animateShareLayout(boolean isHiding) {
        int distanceY = 160;
        if (isHiding) {
            ObjectAnimator.ofFloat(shareLayout, "translationY", displayMetrics.density * distanceY, 0)
                    .setDuration(200).start();
        } else {
            ObjectAnimator.ofFloat(shareLayout, "translationY", 0, displayMetrics.density * distanceY)
                    .setDuration(200).start();
        }
    }

    /**
     * Replaces the overlay with the given object, which may be null, and restores selectedIndex
     * and the tick icons from pendingSelectedIndex. Cancel uses it to undo edit mode. Indexes -1
     * and -2 leave every tick hidden.
     */
    private void addObject(MultiTouchObject object) {
        recordView.removeAllObjects();
        currentObject = object;
        selectedIndex = pendingSelectedIndex;
        if (object != null) {
            recordView.addObject(object);
        }
        for (int i = 0; i < 4; i++) {
            if (i != pendingSelectedIndex) {
                editItemSelectedIcons[i].setVisibility(View.GONE);
            } else {
                editItemSelectedIcons[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Places suggestion index as the only overlay. With a material, the slot's picture is placed
     * as an image when it exists, and otherwise the text. The vertical offset is 48 by default and
     * 80 for position type 1. With no suggestions nothing changes, not even selectedIndex.
     */
    private void selectItem(int index) {
        if (textItems != null && textItems.size() > 0) {
            recordView.removeAllObjects();

            Resources resources = getResources();
            if (material != null) {
                int offsetY = 48;
                String picPath = ARMaterialManager.getTextPicPath(material, index);
                switch (material.getPositionType()) {
                    case 1:
                        offsetY = 80;
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(picPath)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(picPath);
                    currentObject = new ImageObject(bitmap, resources);
                    recordView.addImageObject(this, (ImageObject) currentObject, offsetY);
                } else {
                    currentObject = new TextObject(textItems.get(index).getRecommendText(),
                            resources);
                    recordView.addTextObject(this, (TextObject) currentObject, offsetY);
                }
            } else {
                currentObject = new TextObject(textItems.get(index).getRecommendText(),
                        resources);
                recordView.addTextObject(this, (TextObject) currentObject, 48);
            }

            selectedIndex = index;
            selectedText = textItems.get(index);
            for (int i = 0; i < 4; i++) {
                if (i != index) {
                    editItemSelectedIcons[i].setVisibility(View.GONE);
                } else {
                    editItemSelectedIcons[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Switches to custom caption -1 and places the typed text at the default offset of 48. Every
     * tick is cleared because no slot is chosen.
     */
    private void applyCustomText() {
        selectedText = null;
        selectedIndex = -1;
        recordView.removeAllObjects();
        currentObject = new TextObject(customEditText.getText().toString(), getResources());
        recordView.addTextObject(this, (TextObject) currentObject, 48);
        for (int i = 0; i < 4; i++) {
            editItemSelectedIcons[i].setVisibility(View.GONE);
        }
    }

    /**
     * Runs when the overlay is deleted. It returns to the no-caption state and empties the custom
     * text, so message 0 names the emoji without a caption.
     */
    private void clearCustomText() {
        selectedText = null;
        selectedIndex = -2;
        currentObject = null;
        customEditText.setText("");
        for (int i = 0; i < 4; i++) {
            editItemSelectedIcons[i].setVisibility(View.GONE);
        }
    }

    /**
     * Working directory handed to both encoders.
     */
    private String getArrawDir() {
        return FilesManager.getInstance().getDirPath("/arraw");
    }

    /**
     * Shows progress, asks recordView to render the overlay into a bitmap, then does all file work
     * on a new thread. Every branch ends by posting to messageHandler: message 0 with a
     * RecordSaveData on success, or message 1 on failure.
     */
    private void recordAndShare(final int shareTarget) {
        showProgress();
        recordView.record(new TurboRecordView.RecordListener() {
            @Override
            public void onRecordFinished(final Bitmap stripBitmap) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // When a render is cached, a copy is reposted with the new target and
                        // encoding is skipped.
                        if (lastSaveData != null) {
                            Message message =
                                    messageHandler.obtainMessage(0);
                            message.arg1 = shareTarget;
                            message.obj = new RecordSaveData(lastSaveData.thumbPath,
                                    lastSaveData.mediaPath, lastSaveData.baseName,
                                    lastSaveData.shareImagePath);
                            messageHandler.sendMessage(message);
                        } else {
                            switch (recordType) {
                                case 1:
                                    DataInputStream dataInputStream = null;
                                    try {
                                        // The media and the thumbnail share one UUID base name.
                                        // The media goes in the emoji dir and the PNG thumbnail in
                                        // the hidden emoji dir.
                                        final String gifEmojiBaseName = UUID.randomUUID().toString();
                                        final String gifMediaPath = AREmojiManager.getInstance(
                                                ImeARPreviewActivity.this).getEmojiDir()
                                                + gifEmojiBaseName + ".gif";
                                        final String gifThumbPath = AREmojiManager.getInstance(
                                                ImeARPreviewActivity.this).getHiddenEmojiDir()
                                                + gifEmojiBaseName + ".png";
                                        IEncoder gifEncoder = EncoderFactory.createGifEncoder(
                                                new File(getArrawDir()));

                                        // The GIF is encoded at the Intent size and 5 frames per
                                        // second.
                                        IEncoder.Config config = new IEncoder.Config.Builder()
                                                .setWidth(imageWidth)
                                                .setHeight(imageHeight)
                                                .setOutputPath(gifMediaPath)
                                                .setFrameRate(5)
                                                .build();
                                        gifEncoder.start(config);

                                        float density = displayMetrics.density;
                                        Bitmap watermarkBitmap = BitmapFactory.decodeResource(
                                                getResources(), R.drawable.aremotion_watermark);
                                        // The watermark sits top-right with a 3dp right margin,
                                        // drawn at its own pixel size. For example, with width
                                        // 225, a 60px watermark and density 2, the rect runs from
                                        // x = 159 to x = 219.
                                        Rect watermarkDst =
                                                new Rect((int) (imageWidth - watermarkBitmap
                                                        .getWidth() - 3 * density), 0,
                                                        (int) (imageWidth - 3 * density),
                                                        watermarkBitmap.getHeight());
                                        Rect characterSrc = new Rect(0, 0, stripBitmap.getWidth(),
                                                stripBitmap.getHeight());
                                        Rect characterDst = new Rect(0, 0, imageWidth, imageHeight);

                                        Bitmap frameBitmap = Bitmap.createBitmap(imageWidth,
                                                imageHeight, Bitmap.Config.ARGB_8888);
                                        Rect bgSrc = new Rect(0, 0, imageWidth, imageHeight);
                                        // One raw ARGB_8888 frame takes width*height*4 bytes; at
                                        // 225x300 that is 270000 bytes.
                                        byte[] frameBytes = new byte[imageWidth * imageHeight * 4];

                                        dataInputStream = new DataInputStream(
                                            FileUtils.openInputStream(cachePath));
                                        int len;
                                        boolean firstFrame = true;
                                        // The cache holds frames back to back, each followed by an
                                        // 8-byte long that is read and discarded. The loop stops
                                        // at the first read that does not fill the buffer, so a
                                        // truncated last frame is dropped.
                                        while ((len = dataInputStream.read(frameBytes)) ==
                                                frameBytes.length && len > 0) {
                                            dataInputStream.readLong();

                                            ByteBuffer byteBuffer = ByteBuffer.wrap(frameBytes);
                                            // Each output frame layers the cached frame, the
                                            // overlay stretched to full size and the watermark
                                            // into a fresh bitmap, which is handed to the encoder.
                                            frameBitmap.copyPixelsFromBuffer(byteBuffer);
                                            Bitmap outputBitmap = Bitmap.createBitmap(imageWidth,
                                                    imageHeight, Bitmap.Config.ARGB_8888);
                                            Canvas canvas = new Canvas(outputBitmap);
                                            canvas.drawBitmap(frameBitmap, bgSrc, characterDst,
                                                    null);
                                            canvas.drawBitmap(stripBitmap, characterSrc,
                                                    characterDst, null);
                                            canvas.drawBitmap(watermarkBitmap, null,
                                                    watermarkDst, null);
                                            gifEncoder.addFrame(outputBitmap);
                                            // The first composed frame is also written out as the
                                            // PNG thumbnail.
                                            if (firstFrame) {
                                                OutputStream thumbOut =
                                                        FileUtils.openOutputStream(gifThumbPath, false);
                                                outputBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                                        thumbOut);
                                                IOUtils.closeQuietly(thumbOut);
                                                firstFrame = false;
                                            }
                                        }

                                        // The latch holds this thread until the encoder reports
                                        // completion, so destroy runs only after finish has
                                        // completed. A non-zero code clears lastSaveData and posts
                                        // message 1 instead of message 0.
                                        final CountDownLatch latch = new CountDownLatch(1);
                                        lastSaveData = new RecordSaveData(gifThumbPath, gifMediaPath,
                                                gifEmojiBaseName);
                                        final int currentShareTarget = shareTarget;
                                        gifEncoder.finish(new OnCompletionListener() {
                                            @Override
                                            public void onComplete(int code) {
                                                if (code != 0) {
                                                    lastSaveData = null;
                                                }
                                                latch.countDown();
                                                Message message = messageHandler.obtainMessage(
                                                        code == 0 ? 0 : 1);
                                                message.arg1 = currentShareTarget;
                                                message.obj = lastSaveData;
                                                messageHandler.sendMessage(message);
                                            }
                                        });
                                        latch.await();
                                        gifEncoder.destroy();
                                    } catch (IOException | InterruptedException e) {
                                        // IO and interrupt errors are logged and reported as
                                        // message 1. The finally block closes the cache stream in
                                        // every case.
                                        ThemeStatLogger.logIfBetween1792And2048(1794,
                                                "create gif error: " + e.getMessage());
                                        messageHandler.sendEmptyMessage(1);
                                    } finally {
                                        IOUtils.closeQuietly(dataInputStream);
                                    }
                                    break;

                                // A share card is built only when the material has a non-empty
                                // watermark image path.
                                case 2:
                                    if (material == null) {
                                        saveStillAndShare(shareTarget, stripBitmap, false);
                                    } else {
                                        String watermarkPath = ARMaterialManager.getWatermarkPath(
                                                material);
                                        if (TextUtils.isEmpty(watermarkPath)) {
                                            saveStillAndShare(shareTarget, stripBitmap, false);
                                        } else {
                                            saveStillAndShare(shareTarget, stripBitmap, true);
                                        }
                                    }
                                    break;

                                case 0:
                                    try {
                                        String emojiBaseName = UUID.randomUUID().toString();
                                        String emojiPath = AREmojiManager
                                                .getInstance(ImeARPreviewActivity.this)
                                                .getEmojiDir() + emojiBaseName + ".mp4";
                                        String thumbPath = AREmojiManager
                                                .getInstance(ImeARPreviewActivity.this)
                                                .getHiddenEmojiDir() + emojiBaseName + ".png";
                                        // This blocks the worker thread until both the video and
                                        // the thumbnail encoding report completion. Message 0 is
                                        // posted afterwards only when both files were written. A
                                        // failure or an interrupt leads to message 1.
                                        encodeMp4(emojiPath, thumbPath, stripBitmap);
                                        // encodeMp4 deletes the output of any failed step, so a
                                        // missing file is how failure shows up here. break leaves
                                        // the switch without caching lastSaveData.
                                        if (!new File(emojiPath).exists()
                                                || !new File(thumbPath).exists()) {
                                            messageHandler.sendEmptyMessage(1);
                                            break;
                                        }
                                        lastSaveData = new RecordSaveData(thumbPath, emojiPath,
                                                emojiBaseName);
                                        Message message = messageHandler.obtainMessage(0);
                                        message.arg1 = shareTarget;
                                        message.obj = lastSaveData;
                                        messageHandler.sendMessage(message);
                                    } catch (InterruptedException e) {
                                        ThemeStatLogger.logIfBetween1792And2048(1794,
                                                "create mp4 error: " + e.getMessage());
                                        messageHandler.sendEmptyMessage(1);
                                    }
                                    break;
                            }
                        }
                    }
                }).start();
            }

            // Writes the watermarked overlay PNG, then encodes it with the recorded mp4Path into
            // mediaPath, with or without audio according to voiceEnabled. On success a second call
            // builds thumbPath from mediaPath. If the overlay PNG could not be written, nothing is
            // encoded, and the caller finds both files missing.
            private void encodeMp4(String mediaPath, String thumbPath, Bitmap stripBitmap)
                    throws InterruptedException {
                final IEncoder videoEncoder = EncoderFactory.createMp4Encoder(
                        new File(getArrawDir()));
                videoEncoder.start(null);
                File waterMarkFile = createWatermarkThumb(stripBitmap);
                if (waterMarkFile != null) {
                    final CountDownLatch latch = new CountDownLatch(1);
                    videoEncoder.encodeFiles(waterMarkFile,
                            new File(mp4Path),
                            new File(mediaPath), voiceEnabled, null, false,
                            new OnCompletionListener() {
                        @Override
                        public void onComplete(final int code) {
                            if (code == 0) {
                                // The thumbnail step runs only after the video step succeeded. A
                                // failed thumbnail deletes only thumbPath, and the caller's check
                                // still treats the whole render as failed.
                                videoEncoder.encodePaths(mediaPath, thumbPath,
                                        new OnCompletionListener() {
                                    @Override
                                    public void onComplete(int code) {
                                        if (code != 0) {
                                            new File(thumbPath).delete();
                                        }
                                        latch.countDown();
                                    }
                                });
                            } else {
                                // A failed video step deletes the partial video and releases the
                                // latch, so no thumbnail step runs.
                                new File(mediaPath).delete();
                                latch.countDown();
                            }
                        }
                    });
                    // The latch is counted down on every terminal branch, so await returns after a
                    // video failure or after the thumbnail step.
                    latch.await();
                }
                videoEncoder.destroy();
            }

            // Draws the overlay, stretched to the output size, with the top-right watermark onto a
            // transparent bitmap. The result goes to a fixed cache file, deleted first so that a
            // file from an earlier render does not remain if this write fails. Returns null when
            // the file is missing afterwards.
            private File createWatermarkThumb(Bitmap stripBitmap) {
                float density = displayMetrics.density;
                Bitmap watermarkBitmap = BitmapFactory.decodeResource(
                        getResources(), R.drawable.aremotion_watermark);
                Rect watermarkDst =
                        new Rect((int) (imageWidth - watermarkBitmap.getWidth() - 3 * density),
                                0,
                                (int) (imageWidth - 3 * density), watermarkBitmap.getHeight());
                Rect characterSrc = new Rect(0, 0, stripBitmap.getWidth(), stripBitmap.getHeight());
                Rect characterDst = new Rect(0, 0, imageWidth, imageHeight);

                Bitmap outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(outputBitmap);
                canvas.drawBitmap(stripBitmap, characterSrc, characterDst, null);
                canvas.drawBitmap(watermarkBitmap, null, watermarkDst, null);

                File thumbFile = new File(getCacheDir(), "ar_wartermark_thumb.png");
                thumbFile.delete();
                try {
                    FileOutputStream fos = new FileOutputStream(thumbFile);
                    outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    IOUtils.closeQuietly(fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                if (!thumbFile.exists()) {
                    return null;
                }
                return thumbFile.exists() ? thumbFile : null;
            }
        });
    }

    /**
     * Composes the PNG still on the worker thread: the background from pngPath, the overlay, and
     * the HD watermark with an 8dp right margin, all stretched to imageWidth x imageHeight. It
     * saves the full image, a 225x300 thumbnail and, when asked, a share card. It then caches the
     * paths and posts message 0.
     */
    private void saveStillAndShare(int shareTarget, Bitmap stripBitmap, boolean hasWatermark) {
        String emojiBaseName = UUID.randomUUID().toString();
        String emojiPath = AREmojiManager.getInstance(ImeARPreviewActivity.this).getEmojiDir()
                + emojiBaseName + ".png";
        String thumbPath = AREmojiManager.getInstance(ImeARPreviewActivity.this).getHiddenEmojiDir()
                + emojiBaseName + ".png";

        Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.aremotion_watermark_hd);
        Rect watermarkDst =
                new Rect((int) (imageWidth - watermarkBitmap.getWidth() -
                        8 * displayMetrics.density), 0, (int) (imageWidth -
                        8 * displayMetrics.density),
                        watermarkBitmap.getHeight());

        Bitmap outputBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Rect bgDst = new Rect(0, 0, imageWidth, imageHeight);
        // The background and the overlay are both scaled to the full output rect. The watermark
        // keeps its own pixel size.
        canvas.drawBitmap(BitmapFactory.decodeFile(pngPath), null, bgDst, null);
        canvas.drawBitmap(stripBitmap, null, bgDst, null);
        canvas.drawBitmap(watermarkBitmap, null, watermarkDst, null);

        OutputStream emojiOut = FileUtils.openOutputStream(emojiPath, false);
        outputBitmap.compress(Bitmap.CompressFormat.PNG, 100, emojiOut);
        IOUtils.closeQuietly(emojiOut);
        OutputStream thumbOut = FileUtils.openOutputStream(thumbPath, false);
        // The thumbnail is always 225x300, whatever the output size, matching the defaults used
        // when the Intent omits the size.
        Bitmap.createScaledBitmap(outputBitmap, 225, 300, false)
                .compress(Bitmap.CompressFormat.PNG, 100, thumbOut);
        IOUtils.closeQuietly(thumbOut);

        String shareImagePath = null;
        // The share card is a fixed 720x1284 white canvas. The still fills x 36 to 684 and y 36 to
        // 900 (648x864, a 3:4 shape). The material's watermark image fills x 36 to 684 and y 930
        // to 1254.
        if (hasWatermark) {
            shareImagePath =
                    FilesManager.getInstance().getFilePath("ar_preview_share");
            Bitmap shareBitmap =
                    Bitmap.createBitmap(720, 1284, Bitmap.Config.ARGB_8888);
            Canvas shareCanvas = new Canvas(shareBitmap);
            Bitmap watermarkImage = BitmapFactory.decodeFile(
                    ARMaterialManager.getWatermarkPath(material));
            shareCanvas.drawColor(Color.WHITE);
            shareCanvas.drawBitmap(outputBitmap, null, new Rect(36, 36, 684, 900), null);
            shareCanvas.drawBitmap(watermarkImage, null, new Rect(36, 930, 684, 1254), null);
            OutputStream shareOut = FileUtils.openOutputStream(shareImagePath, false);
            shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, shareOut);
            IOUtils.closeQuietly(shareOut);
        }

        lastSaveData = new RecordSaveData(thumbPath, emojiPath, emojiBaseName, shareImagePath);
        Message message = messageHandler.obtainMessage(0);
        message.arg1 = shareTarget;
        message.obj = lastSaveData;
        messageHandler.sendMessage(message);
    }

    /**
     * The flags depend on the API level. onWindowFocusChanged reapplies them to the decor view on
     * every focus gain.
     */
    private void hideNavigationBar() {
        int hideFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 1798 : 2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideFlags |= 4096;
        } else {
            hideFlags |= 1;
        }
        getWindow().getDecorView().setSystemUiVisibility(hideFlags);
    }

    /**
     * Looks up the platform status_bar_height dimension once and caches it. The value is 0 when
     * the resource is absent, and it is used for title padding and the toast offset.
     */
    public int getStatusBarHeight() {
        if (cachedStatusBarHeight < 0) {
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            cachedStatusBarHeight = statusBarHeight;
        }
        return cachedStatusBarHeight;
    }

    /**
     * Full display height. From API 17 it is the real display size. Earlier, it is the window
     * height when a hardware Home key exists, and otherwise the window height plus the platform
     * navigation bar height. Only the keyboard toast offset uses it.
     */
    private int getScreenRealHeight() {
        int realHeight;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(point);
            realHeight = point.y;
        } else if (KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME)) {
            realHeight = displayMetrics.heightPixels;
        } else {
            int navigationBarHeight = 0;
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            realHeight = displayMetrics.heightPixels + navigationBarHeight;
        }
        return realHeight;
    }

    /**
     * Toggles the soft keyboard for the custom caption field. It is called 100 ms after the popup
     * opens.
     */
    private void showInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shown over shareLayout's window only while the activity is not finishing. hideProgress may
     * be called any number of times.
     */
    private void showProgress() {
        if (progressPopup != null && !isFinishing()) {
            progressPopup.showAtLocation(shareLayout, Gravity.CENTER, 0, 0);
        }
    }

    private void hideProgress() {
        if (progressPopup != null) {
            progressPopup.dismiss();
        }
    }

    /**
     * Creates the MP4 preview player on the new surface and starts it looping at full volume.
     * prepare runs synchronously on the main thread.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mediaPlayer = new MediaPlayer();
        try {
            Surface previewSurface = new Surface(surface);
            mediaPlayer.setSurface(previewSurface);
            mediaPlayer.setDataSource(mp4Path);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setVolume(1, 1);
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Releases the player. Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private boolean isAcsSearchEnabled() {
        return AcsHandler.getInstance(this).isAcsAvailable();
    }

    /**
     * One-key send needs an app type other than 0 and a non-empty contact name, which is then
     * shown in the button text.
     */
    private boolean canOneKeySend() {
        return AutoSendController.getAppType() != 0 &&
                !TextUtils.isEmpty(AutoSendController.getUsername());
    }

    /**
     * The notice is centred over the gallery button. Dismissing it by OK, an outside touch or Back
     * sets the preference, so showGalleryShareDone never shows it again.
     */
    private void showGalleryNotice() {
        View contentView = View.inflate(this, R.layout.arpreivew_gallery_notice_layout, null);
        galleryNoticePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.findViewById(R.id.ar_preview_ok).setOnClickListener(
                v -> galleryNoticePopup.dismiss());
        galleryNoticePopup.setOutsideTouchable(true);
        galleryNoticePopup.setAnimationStyle(android.R.style.Animation_Toast);
        galleryNoticePopup.showAtLocation(galleryShareView, Gravity.CENTER, 0, 0);
        galleryNoticePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PreferenceManager.mmkvPreference.putBoolean(
                        "ar_save_gallery_noticed", true).apply();
            }
        });
    }

    /**
     * Back first closes the gallery notice if it is showing, and leaves the screen only when it is
     * not.
     */
    @Override
    public void onBackPressed() {
        if (galleryNoticePopup != null && galleryNoticePopup.isShowing()) {
            galleryNoticePopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The video preview pauses when the activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Playback restarts on resume even if the user had paused it by tapping the video.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

}
