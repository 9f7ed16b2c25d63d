/*
 * Previews a recorded AR emoji and lets the user lay a text or picture overlay on it, change its
 * voice, and then collect, save, publish or send it. loadIntentData reads the launch extras and
 * then builds the views, the preview media and a fresh set of output paths. Each action button
 * calls startRecordAndSave, which captures the overlay bitmap and composes and encodes on a worker
 * thread. The result is posted back to the main-thread handler, which builds and stores an
 * AREmojiInfo and then carries out the chosen action. The paths, saveData, selectedIndex and the
 * faceCollected/faceSaved flags are shared by these steps; resetShareState clears them whenever an
 * edit makes the rendered files out of date.
 */
package com.baidu.input.emotion.type.ar.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;
import com.baidu.SystemUtils2;
import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.SystemPropertiesUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.EmotionPreferenceKeys;
import com.baidu.input.emotion.common.ErrorAnalyzer;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.common.WindowHiddenEvent;
import com.baidu.input.emotion.common.login.LoginActivity;
import com.baidu.input.emotion.data.MyEmotionUpdateEvent;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.armake.ARMediaPlayer;
import com.baidu.input.emotion.type.ar.armake.EncoderFactory;
import com.baidu.input.emotion.type.ar.armake.IEncoder;
import com.baidu.input.emotion.type.ar.armake.manager.PanelSwitchManager;
import com.baidu.input.emotion.type.ar.armake.manager.SoundMagicManager;
import com.baidu.input.emotion.type.ar.armake.manager.SoundProcessListener;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialText;
import com.baidu.input.emotion.type.ar.armake.turboimageview.ImageObject;
import com.baidu.input.emotion.type.ar.armake.turboimageview.MultiTouchObject;
import com.baidu.input.emotion.type.ar.armake.turboimageview.PositionAndScale;
import com.baidu.input.emotion.type.ar.armake.turboimageview.TextObject;
import com.baidu.input.emotion.type.ar.armake.turboimageview.TurboRecordView;
import com.baidu.input.emotion.type.ar.armake.view.AREmotionPanelContainer;
import com.baidu.input.emotion.type.ar.armake.view.SoundMagicPicker;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.utils.ARAccountManager;
import com.baidu.input.emotion.type.ar.utils.ARInputHelper;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.UploadEmojiUtil;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Serves as the surface listener for the preview TextureView, the click handler for the edit and
 * action buttons, and the listener that applySoundEffect hands to the sound manager for
 * voice-change results.
 */
public class EmotionARPreviewActivity extends ImeHomeFinishActivity
    implements TextureView.SurfaceTextureListener,
    View.OnClickListener, SoundProcessListener {

    /**
     * Codes for the main-thread handler. For ENCODE, arg1 holds the action (1 to 4) and obj holds
     * a RecordSaveData. Both failure codes only hide the progress view. BACK closes the screen
     * with RESULT_CANCELED and a finish extra, as the close button does.
     */
    private static final int HANDLER_MESSAGE_ENCODE = 0;
    private static final int HANDLER_MESSAGE_ENCODE_FAIL = 1;
    private static final int HANDLER_MESSAGE_ENCODE_GIF_FAIL = 2;
    private static final int HANDLER_MESSAGE_BACK = 3;

    /**
     * Passed as-is to encoder.encodeVideo for both GIF passes in encodeAndSave: the one without a
     * watermark and the watermarked one.
     */
    private static final int GIF_SPEED = 5;
    private static final int GIF_WIDTH = 222;
    private static final int GIF_HEIGHT = 296;

    /**
     * Distance the edit panel slides, in dp. animateEditBottom multiplies it by the display
     * density, so at density 3.0 the panel moves up 840 px.
     */
    private static final int BOTTOM_SPACE_DP = 280;

    /**
     * These extra keys are read in loadIntentData and written again in goToLogin, so the reopened
     * screen gets back its paths, flags and selection.
     */
    private static final String KEY_MATERIAL_ID = "material_id";
    private static final String KEY_IMAGE_WIDTH = "image_width";
    private static final String KEY_IMAGE_HEIGHT = "image_height";
    private static final String KEY_FINAL_IMAGE_WIDTH = "final_image_width";
    private static final String KEY_FINAL_IMAGE_HEIGHT = "final_image_height";
    private static final String KEY_RECORD_TYPE = "record_type";
    private static final String KEY_PNG_PATH = "png_path";
    private static final String KEY_GIF_PATH = "gif_path";
    private static final String KEY_MP4_PATH = "mp4_path";
    private static final String KEY_WAVE_PATH = "wave_path";
    private static final String KEY_MATERIAL_LIST = "material_list";
    public static final String KEY_FACE_HAS_COLLECT = "face_has_collect";
    public static final String KEY_USER_HAS_EDIT_WORD = "user_has_edit_word";
    public static final String KEY_RECORD_FILE_NAME = "record_file_name";
    public static final String KEY_THUMB_PATH = "thumb_path";
    public static final String KEY_THUMB_NO_WM_PATH = "thumb_no_wmpath";
    public static final String KEY_DST_NAME = "dst_name";
    public static final String KEY_DST_PATH = "dst_path";
    public static final String KEY_SHARE_PATH = "share_path";
    private static final String KEY_GIF_PATH_NO_WM = "gif_path_no_wm";
    private static final String KEY_MP4_PATH_NO_WM = "mp4_path_no_wm";

    private Context mContext;
    /**
     * Both stay empty until loadIntentData fills them from AREmojiManager. generateFilePaths has
     * to run after that, or every generated path would be a bare file name.
     */
    String emojiDir = "";
    String emojiTempDir = "";
    private DisplayMetrics displayMetrics;//屏幕信息
    private ImageOption imageOption;

    private ImageView previewImage;
    private RelativeLayout titleBar;//标题栏
    private RelativeLayout containerLayout;//容器
    private ImageView backView, closeView;//返回，关闭
    private TextureView videoView;//视频展示
    private TurboRecordView recordView;//绘图编辑
    private TextView editText, editText2;//编辑按钮
    private TextView voiceSwitchView;//换音入口
    private LinearLayout twoBtnLayout;
    private View progressBar; // 加载进度
    /**
     * -1 means the height has not been looked up yet. getStatusBarHeight fills it once and reuses
     * it after that.
     */
    private int statusBarHeight = -1;
    private boolean notchScreen;

    private ARMediaPlayer mediaPlayer;//播放器，用于播放预览
    private ARMaterial material;//渲染材料
    private ARMaterialText selectedText;//预览选中UI
    private List<ARMaterialText> textList;//材料数据
    private int recordType;//素材类型
    private int imageWidth, imageHeight;//素材宽高
    private int finalImageWidth, finalImageHeight;//最终素材宽高
    private int materialId;//渲染材料ID
    /**
     * Selection sentinels: -2 means nothing is selected, -1 means the custom text from the popup,
     * and 0 or more indexes textList. pendingIndex keeps the value from before edit mode so that
     * cancelling can restore it.
     */
    private int selectedIndex = -2, pendingIndex = -2;//当前的文字索引，前一次文字索引
    /**
     * Keeps the collected flag as it arrived in the intent. faceCollected changes later, but this
     * value alone decides the restore steps at the end of loadIntentData.
     */
    private boolean initialFaceCollected = false;
    private String mp4Path, pngPath;//绘制视频，绘制图片
    private String gifPath;//gif地址
    private String wavePath;//音频文件
    /**
     * True when the final output is an mp4 rather than a GIF. loadIntentData sets it only for
     * record type 258, and applySoundEffect sets it again: false for id -1, true for any other id.
     */
    private boolean mp4Mode = true;

    /**
     * Four parallel slots for the preset words, indexed like textList. Slots past textList.size()
     * are hidden in initView.
     */
    private FrameLayout[] editLayouts;
    private TextView[] editTexts; //编辑文字
    private ImageView[] selectedIcons; //选择标记
    private LinearLayout editBottomLayout;//编辑底部
    private TextView customEditView;//自定义编辑按钮
    /**
     * currentObject is the overlay now on recordView. editBackupObject is a copy made when edit
     * mode opens; cancelling puts it back through addObject.
     */
    private MultiTouchObject currentObject; //当前多指操作对象
    private MultiTouchObject editBackupObject; //进入编辑前，多指操作对象
    private EditText customEditText;//自定义文字内容
    private PopupWindow customEditPopup; //自定义输入文字时底部弹窗
    /**
     * Length cap for the custom text. The InputFilter in initView enforces it and shows a toast
     * when input is cut.
     */
    private static final int customEditMaxLength = 7;//自定义文字输入长度限制
    private ArrayList<Integer> materialIds;
    private ImageView collectFaceIcon, saveAlbumIcon, publishIcon, sendFaceIcon;
    private boolean faceCollected, faceSaved;
    private TextView collectFaceText, saveAlbumText, publishText;
    private String recordFileName;
    /**
     * Output paths, all refreshed together by generateFilePaths. The wm* names hold the bare UUID
     * so that the handler can append the extension when it builds the album file name.
     */
    private String previewPngPath = "";
    private String mp4NoWmPath = "";
    private String gifNoWmPath = "";
    private String thumbPngPath = "";
    private String wmPngPath = "";
    private String wmMp4Path = "";
    private String wmGifPath = "";
    private String wmPngName = "";
    private String wmMp4Name = "";
    private String wmGifName = "";
    private boolean userEditedWord = false;
    private View playBtn;

    private SoundMagicManager soundMagicManager;//变声管理
    private SoundMagicPicker.ISoundPickerListener pickerListener;//换音事件监听
    private ViewStub soundPickerStub;//换音布局
    private SoundMagicPicker soundPicker;//换音
    private PanelSwitchManager panelSwitchManager;
    /**
     * Describes the last rendered outputs. While it is non-null, actions other than 2 reuse it and
     * skip rendering. resetShareState sets it to null after any edit.
     */
    private RecordSaveData saveData;

    /**
     * Bound to the main looper because encodeAndSave and saveImageAndShare post here from a worker
     * thread, and everything below touches views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_ENCODE:
                    // This local shadows the saveData field; only the copy carried in the message
                    // is used from here on.
                    RecordSaveData saveData = (RecordSaveData) msg.obj;
                    String text = null;
                    String defaultWord = null;
                    String extension = ".gif";
                    String mediaPath = "";
                    int type = 258;
                    // Builds the keyword and the text. With a material, the keyword is the chosen
                    // word, a '|' and the material's default word. For example, custom text "yo"
                    // and default word "hi" give keyword "yo|hi" and text "yo". With no selection
                    // the keyword is just the default word and text stays null.
                    if (material == null) {
                        if (selectedIndex == -2) {
                            defaultWord = null;
                        } else if (selectedIndex == -1) {
                            defaultWord = customEditText.getText().toString();
                            text = defaultWord;

                        } else {
                            // Without a material the words come from loadMaterialTexts, the same
                            // source loadIntentData uses to fill textList in that case.
                            List<ARMaterialText> textList = materialManager.loadMaterialTexts(
                                    EmotionARPreviewActivity.this);
                            defaultWord = textList.get(selectedIndex).getRecommendWord();
                            text = defaultWord;
                        }
                    } else {
                        if (selectedIndex == -2) {
                            defaultWord = material.getDefaultWord();
                        } else if (selectedIndex == -1) {
                            defaultWord = customEditText.getText().toString()
                                    + "|" + material.getDefaultWord();
                            text = customEditText.getText().toString();
                        } else {
                            defaultWord = material.getRecommendInfo().get(selectedIndex)
                                    .getRecommendWord()
                                    + "|" + material.getDefaultWord();
                            text = material.getRecommendInfo().get(selectedIndex)
                                    .getRecommendWord();
                        }
                    }

                    // Picks the stored type, the file extension and the unwatermarked media path
                    // from the record type. Type 257 uses the still thumbnail and clears gifPath.
                    // Type 258 uses the mp4.
                    switch (recordType) {
                        case 257:
                            type = 257;
                            gifPath = "";
                            mediaPath = saveData.thumbNoWmPath;
                            extension = ".png";
                            break;
                        case 258:
                            mediaPath = mp4NoWmPath;
                            extension = ".mp4";
                            break;
                        // For 259 the output follows mp4Mode. A muted result (mp4Mode false) is
                        // stored as type 259 with the GIF path; otherwise it stays type 258 with
                        // the mp4.
                        case 259:
                            if (mp4Mode) {
                                mediaPath = mp4NoWmPath;
                                extension = ".mp4";
                            } else {
                                type = 259;
                                mediaPath = gifNoWmPath;
                                extension = ".gif";
                            }
                            break;
                        // Any other record type keeps extension ".gif" but leaves mediaPath empty,
                        // so the emoji is saved without a media URL.
                        default:
                            type = 259;
                            break;
                    }

                    AREmojiInfo.Builder builder = new AREmojiInfo.Builder();
                    // A fresh UUID name is made unless the emoji was already collected under a
                    // known name, as when the screen is reopened after login. On a first collect
                    // of a 258 recording this gives something like "<uuid>.mp4".
                    if (!faceCollected || TextUtils.isEmpty(recordFileName)) {
                        recordFileName = UUID.randomUUID().toString()
                                + extension;
                    }

                    // The extension is added only when the path does not already contain it; the
                    // check uses contains, not endsWith.
                    if (!TextUtils.isEmpty(mediaPath) && !mediaPath.contains(extension)) {
                        mediaPath = mediaPath + extension;
                    }
                    String thumbPath = saveData.thumbNoWmPath;
                    if (!TextUtils.isEmpty(thumbPath) && !thumbPath.contains(".png")) {
                        thumbPath = thumbPath + ".png";
                    }
                    builder.setName(recordFileName)
                            .setUrl(mediaPath)
                            .setThumbPath(thumbPath)
                            .setGifPath(gifPath)
                            .setKeyword(defaultWord).setText(text)
                            .setLocal(true)
                            .setType(type)
                            .setWidth(imageWidth)
                            .setHeight(imageHeight)
                            .setMaterialConfig(
                                    MaterialConfig.toJsonFromMaterials(
                                            resolveMaterials(materialIds)));

                    // saveEmojiInfo runs for every action, so saving, publishing or sending also
                    // collects the emoji. Because of the faceCollected guard it is added only once
                    // per render.
                    AREmojiInfo info = builder.build();
                    saveEmojiInfo(info);

                    // Action codes come from onClick: 1 is the collect icon, 2 save to album, 3
                    // publish, 4 send.
                    switch (msg.arg1) {
                        case 1:
                            hideProgress();
                            break;
                        case 2:
                            hideProgress();
                            // 保存到相册
                            String fileName = saveData.dstName
                                    + extension;
                            saveToAlbum(fileName);
                            break;
                        case 3:
                            // Publishing needs a logged-in account. The first time, a notice is
                            // shown instead of uploading. Confirming it stores the preference and
                            // clicks publishIcon again, which starts a new render for action 3.
                            if (ARAccountManager.isLogin()) {
                                // 超级表情中心：
                                // 点击：分享 - 上传 - 发布原表情-
                                // 跳转超级表情中心首页
                                if (!PreferenceManager.mmkvPreference
                                        .getBoolean(EmotionPreferenceKeys.PUBLISH_NOTICE_CONFIRMED,
                                                false)) {
                                    // Leaves the switch without uploading. Nothing more happens
                                    // until the notice's confirm button triggers a new publish.
                                    showPublishNotice();
                                    hideProgress();
                                    break;
                                }
                                // A successful upload turns the publish button into a link to the
                                // home screen and records the info as the pending object.
                                // resetPublishButton puts back the original icon, label and
                                // listener.
                                UploadEmojiUtil.uploadEmoji(mContext, info,
                                        new UploadEmojiUtil.UploadCallback() {
                                            @Override
                                            public void onSuccess(
                                                    AREmojiInfo info) {
                                                hideProgress();
                                                publishText
                                                        .setText(mContext
                                                                .getString(
                                                                        R.string.go_to_square));
                                                publishIcon
                                                        .setImageResource(
                                                                R.drawable.go_to_square_bg);
                                                ToastUtil
                                                        .showText(mContext,
                                                                mContext.getString(
                                                                        R.string.emotion_upload_sucess),
                                                                Toast.LENGTH_SHORT);
                                                // set pending object
                                                LifeManager.getInstance()
                                                        .setPendingObject(info);
                                                // Replaces this activity as the click listener, so
                                                // later taps open AREmotionHomeActivity instead of
                                                // publishing again.
                                                publishIcon
                                                        .setOnClickListener(v -> {
                                                            StatisticsManager2
                                                                    .getInstance().addStatistic(
                                                                    50216,
                                                                    "1");
                                                            Intent intent = new Intent(
                                                                    EmotionARPreviewActivity.this,
                                                                    AREmotionHomeActivity.class);
                                                            intent.putExtra(
                                                                    "ar_home_intent",
                                                                    272);
                                                            startActivity(intent);
                                                            finish();
                                                        });
                                            }

                                            @Override
                                            public void onFailure(
                                                    AREmojiInfo info) {
                                                hideProgress();
                                                ToastUtil
                                                        .showText(mContext,
                                                                mContext.getString(
                                                                        R.string.emotion_upload_failure),
                                                                Toast.LENGTH_SHORT);
                                            }
                                        });
                            } else {
                                // Not logged in: the progress is hidden and the current state is
                                // handed to LoginActivity so the flow can resume after login.
                                hideProgress();
                                goToLogin(mediaPath);
                            }
                            break;
                        case 4:
                            // Sending passes progressBar to ARInputHelper as its loading view, so
                            // this branch leaves hiding the progress to the helper.
                            ARInputHelper inputHelper = new ARInputHelper(
                                    mContext);
                            inputHelper.setLoadingView(progressBar);
                            inputHelper.shareWithPopup(containerLayout,
                                    mediaPath, type);
                            break;
                        default:
                            hideProgress();
                            break;
                    }
                    break;
                case HANDLER_MESSAGE_ENCODE_FAIL:
                    hideProgress();
                    break;
                case HANDLER_MESSAGE_ENCODE_GIF_FAIL:
                    hideProgress();
                    break;
                case HANDLER_MESSAGE_BACK:
                    Intent intent = new Intent();
                    intent.putExtra("finish", true);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set up in onCreate before loadIntentData, which uses it to look up the material and its word
     * list.
     */
    private ARMaterialManager materialManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window call
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.emotion_activity_arpreview);
        mContext = this;
        // panelSwitchManager may stay null if the factory returns no container; loadIntentData
        // then skips setting up soundMagicManager.
        AREmotionPanelContainer container = EmotionViewFactory.getInstance()
                .createView(AREmotionPanelContainer.class);
        if (null != container) {
            panelSwitchManager = container.getPanelSwitchManager();
        }
        materialManager = ARMaterialManager.create().initialize();
        displayMetrics = this.getResources().getDisplayMetrics();
        imageOption = new ImageOption.Builder().setScaleType(ImageView.ScaleType.FIT_XY).build();
        // Most of the setup happens in loadIntentData so that onNewIntent can run it again. The
        // RxBus registration feeds onWindowHiddenEvent and is undone in onDestroy.
        loadIntentData();
        RxBus.get().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because loadIntentData reads getIntent(); without it the old extras
        // would be loaded again.
        setIntent(intent);
        loadIntentData();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // A missing record type defaults to 259. Only 257 reads the png path; 258 and 259 read the
        // mp4 path.
        recordType = intent.getIntExtra(KEY_RECORD_TYPE, 259);
        if (recordType == 257) {
            pngPath = intent.getStringExtra(KEY_PNG_PATH);
        } else if (recordType == 259
                || recordType == 258) {
            mp4Path = intent.getStringExtra(KEY_MP4_PATH);
        }
        wavePath = intent.getStringExtra(KEY_WAVE_PATH);
        // Missing sizes default to 360 x 480. These values size every composed bitmap and are
        // stored with the emoji.
        imageWidth = intent.getIntExtra(KEY_IMAGE_WIDTH, 360);
        imageHeight = intent.getIntExtra(KEY_IMAGE_HEIGHT, 480);
        finalImageWidth = intent.getIntExtra(KEY_FINAL_IMAGE_WIDTH, 360);
        finalImageHeight = intent.getIntExtra(KEY_FINAL_IMAGE_HEIGHT, 480);
        materialId = intent.getIntExtra(KEY_MATERIAL_ID, -1);
        // The list may be null if the extra is absent; resolveMaterials iterates it when the
        // handler builds the emoji.
        materialIds = intent.getIntegerArrayListExtra(KEY_MATERIAL_LIST);
        gifPath = intent.getStringExtra(KEY_GIF_PATH);
        faceCollected = intent.getBooleanExtra(KEY_FACE_HAS_COLLECT, false);
        initialFaceCollected = faceCollected;
        userEditedWord = intent.getBooleanExtra(KEY_USER_HAS_EDIT_WORD, false);
        recordFileName = intent.getStringExtra(KEY_RECORD_FILE_NAME);

        String thumbPath = intent.getStringExtra(KEY_THUMB_PATH);
        String thumbNoWm = intent.getStringExtra(KEY_THUMB_NO_WM_PATH);
        String dstPath = intent.getStringExtra(KEY_DST_PATH);
        String dstName = intent.getStringExtra(KEY_DST_NAME);
        String sharePath = intent.getStringExtra(KEY_SHARE_PATH);
        // saveData is rebuilt only when at least one of the five paths came in, as they do from
        // goToLogin. A non-null saveData lets the next non-2 action reuse these files instead of
        // rendering again.
        if (!TextUtils.isEmpty(thumbPath) || !TextUtils.isEmpty(thumbNoWm)
                || !TextUtils.isEmpty(dstPath) || !TextUtils.isEmpty(dstName)
                || !TextUtils.isEmpty(sharePath)) {
            saveData = new RecordSaveData(
                    thumbPath, thumbNoWm,
                    dstPath, dstName, sharePath);
        }

        // Points the voice changer at this recording's audio and deletes any earlier processed
        // output. encodeAndSave checks whether that output exists, so a leftover file would
        // otherwise be mixed in.
        if (panelSwitchManager != null) {
            soundMagicManager = panelSwitchManager.getSoundMagicManager();
            soundMagicManager.setInputPath(wavePath);
            soundMagicManager.deleteOutput();
        }

        // With a valid material id the words come from the material's recommendations. An unknown
        // id or an id of 0 or less falls back to the shared list from loadMaterialTexts.
        material = null;
        if (materialId > 0) {
            material = materialManager.findById(materialId);
            if (material != null) {
                textList = material.getRecommendInfo();
            } else {
                textList = materialManager.loadMaterialTexts(this);
            }
        } else {
            textList = materialManager.loadMaterialTexts(this);
        }

        mp4Mode = true;
        if (recordType != 258) {
            mp4Mode = false;
        }
        // Closes the screen when the path its record type needs is missing. finish() does not
        // return, so the rest of this method still runs.
        switch (recordType) {
            case 257:
                if (TextUtils.isEmpty(pngPath)) {
                    finish();
                }
                break;
            case 258:
                if (TextUtils.isEmpty(mp4Path)) {
                    finish();
                }
                break;
            case 259:
                if (TextUtils.isEmpty(mp4Path)) {
                    finish();
                }
                break;
            default:
                break;
        }

        // Must come before generateFilePaths, which builds every output path from these two
        // directories.
        emojiDir = AREmojiManager.getInstance(mContext).getEmojiDir();
        emojiTempDir = AREmojiManager.getInstance(mContext).getHiddenEmojiDir();

        initView();

        setupPreviewMedia();

        generateFilePaths();

        // State handed back after login: the button shows "collected", the edit entry points are
        // hidden if a word was already chosen, the generated no-watermark paths are replaced with
        // the earlier ones, and the overlay is removed.
        if (initialFaceCollected) {
            collectFaceIcon.setImageResource(R.drawable.collect_face_has_select);
            collectFaceText.setText(R.string.face_has_collect);
            if (userEditedWord) {
                twoBtnLayout.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
            }

            gifNoWmPath = intent.getStringExtra(KEY_GIF_PATH_NO_WM);
            mp4NoWmPath = intent.getStringExtra(KEY_MP4_PATH_NO_WM);
            recordView.removeAllObjects();
        }
        StatisticsManager2.getInstance().addStatistic(50214, "1_" + materialId);
    }

    // initViews
    private void initView() {
        // The listener does nothing. It only makes the progress overlay take taps so that views
        // under it cannot be clicked while encoding runs.
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setOnClickListener(v -> {
            //just intercept event
        });

        titleBar = findViewById(R.id.rlyt_title_bar);
        containerLayout = findViewById(R.id.rlyt_container);
        previewImage = findViewById(R.id.iv_preview);
        videoView = findViewById(R.id.video_view);
        recordView = findViewById(R.id.trv_preview);
        editText = findViewById(R.id.tv_edittext);
        editText2 = findViewById(R.id.tv_edittext2);
        voiceSwitchView = findViewById(R.id.tv_voice_switch);
        voiceSwitchView.setOnClickListener(this);
        twoBtnLayout = findViewById(R.id.two_btn_layout);
        backView = findViewById(R.id.iv_back);
        closeView = findViewById(R.id.iv_close);
        editBottomLayout = findViewById(R.id.llyt_edit_bottom);
        customEditView = findViewById(R.id.tv_arpreview_custom_edit);
        collectFaceIcon = findViewById(R.id.collect_face_iv);
        collectFaceText = findViewById(R.id.collect_face_tv);
        saveAlbumIcon = findViewById(R.id.save_face_to_album_iv);
        saveAlbumText = findViewById(R.id.save_face_to_album_tv);
        publishIcon = findViewById(R.id.publish_face_to_square_iv);
        publishText = findViewById(R.id.publish_face_to_square_tv);
        sendFaceIcon = findViewById(R.id.send_face_iv);
        collectFaceIcon.setOnClickListener(this);
        saveAlbumIcon.setOnClickListener(this);
        publishIcon.setOnClickListener(this);
        sendFaceIcon.setOnClickListener(this);
        recordView
                .setDeleteDrawable(getResources().getDrawable(R.drawable.arpreview_edit_remove));
        recordView.setObjectSelectedBorderColor(0xffffffff);
        recordView.setObjectSelectedBorderWdith(6);
        // Touch stays off until edit mode turns it on; cancel, and resetShareState after finish,
        // turn it off again.
        recordView.setTouchEnable(false);
        // Deleting the overlay with the delete handle clears the selection, so selectedIndex goes
        // back to -2 and the handler treats the emoji as having no word.
        recordView.setRemoveListener(new TurboRecordView.RemoveListener() {
            @Override
            public void onRemove(MultiTouchObject currentObject) {
                clearSelection();
            }
        });
        playBtn = findViewById(R.id.play_btn);
        playBtn.setClickable(false);

        // On notched screens the title bar is padded down by the status bar height so its buttons
        // are not hidden.
        notchScreen = SystemPropertiesUtils.isOppoHeteromorphism(this);
        if (notchScreen && titleBar != null) {
            titleBar.setPadding(0, getStatusBarHeight(), 0, 0);
        }

        // Enters edit mode. Back and close are disabled until cancel or finish, the sound picker
        // is closed, and the current overlay is copied so cancel can restore it. With no overlay
        // yet, the first preset word is selected.
        View.OnClickListener textListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Macro.ACTION_LOG_ENABLED) {
                    ActionLogger.getInstance().logAction(774);
                }

                backView.setClickable(false);
                closeView.setClickable(false);
                toggleSoundPicker(false);

                setEditMode(true);
                twoBtnLayout.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                // Saved before any change so that cancel, through addObject, can set selectedIndex
                // back to its value from before editing.
                pendingIndex = selectedIndex;
                if (currentObject == null) {
                    editBackupObject = null;
                    // 默认选中一项
                    selectMaterialObject(0, true);

                } else if (currentObject instanceof TextObject) {
                    editBackupObject = new TextObject(
                            (TextObject) currentObject);
                } else if (currentObject instanceof ImageObject) {
                    editBackupObject = new ImageObject(
                            (ImageObject) currentObject);
                }
                if (recordView != null) {
                    recordView.setTouchEnable(true);
                }
            }
        };
        editText.setOnClickListener(textListener);
        editText2.setOnClickListener(textListener);

        updateEditButtons();

        // A tap toggles playback. playBtn is shown exactly when the player has just been paused.
        videoView.setOnClickListener((v) -> {
            if (mediaPlayer != null) {
                boolean isPlaying = mediaPlayer.isPlaying();
                if (isPlaying) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                playBtn.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Unlike back, close returns RESULT_CANCELED with finish=true, the same result the BACK
        // handler message produces.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("finish", true);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
        // Hides the edit panel while the popup is open and empties the text field. The keyboard
        // toggle is delayed 100 ms so it runs after the popup is shown.
        customEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCustomEditVisible(false);
                if (customEditText != null) {
                    customEditText.setText("");
                }
                customEditPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleKeyboard();
                    }
                }, 100);
            }
        });

        // 编辑底部
        TextView closeEditButton = findViewById(R.id.tv_edit_cancel);
        TextView okEditButton = findViewById(R.id.tv_edit_finish);
        closeEditButton.setOnClickListener(this);
        okEditButton.setOnClickListener(this);
        editLayouts = new FrameLayout[]{(FrameLayout) findViewById(R.id.rlyt_edit_1),
                (FrameLayout) findViewById(R.id.rlyt_edit_2), (FrameLayout) findViewById(R.id.rlyt_edit_3),
                (FrameLayout) findViewById(R.id.rlyt_edit_4)};
        editTexts = new TextView[]{(TextView) findViewById(R.id.tv_edit_1),

                (TextView) findViewById(R.id.tv_edit_2),

                (TextView) findViewById(R.id.tv_edit_3),

                (TextView) findViewById(R.id.tv_edit_4)};
        selectedIcons = new ImageView[]{(ImageView) findViewById(R.id.iv_edit_selected_1),
                (ImageView) findViewById(R.id.iv_edit_selected_2), (ImageView) findViewById(R.id.iv_edit_selected_3),
                (ImageView) findViewById(R.id.iv_edit_selected_4)};

        // Slots past the word list are hidden; with two words, slots 3 and 4 are GONE. A slot's
        // compound drawable is removed when there is no material or the material has no picture
        // for that index.
        for (int i = 0; i < editLayouts.length; i++) {
            if (i < textList.size()) {
                if (material == null) {
                    editTexts[i].setCompoundDrawables(null, null, null, null);
                } else {
                    String imagePath = ARMaterialManager.getTextPicPath(material, i);
                    if (TextUtils.isEmpty(imagePath)) {
                        editTexts[i].setCompoundDrawables(null, null, null, null);
                    }
                }
                editTexts[i].setText(textList.get(i).getRecommendText());
            } else {
                editLayouts[i].setVisibility(View.GONE);
            }
            // Final copy of the loop index for the click listener below.
            final int editIndex = i;
            editLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMaterialObject(editIndex, false);
                }
            });
        }

        // 自定义文字编辑
        FrameLayout editPopView = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.arpreview_custom_edit_popupwindow,
                        null);
        customEditPopup = new PopupWindow(editPopView,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        customEditPopup.setFocusable(true);
        customEditPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        customEditPopup
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Before API 23, a PopupWindow without a background drawable does not close on an outside
        // touch or on back. The empty BitmapDrawable supplies one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            customEditPopup.setBackgroundDrawable(new BitmapDrawable());
        }
        // Every dismiss, whether from OK, an outside touch, back or onWindowHiddenEvent, slides
        // the edit panel back in.
        customEditPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setCustomEditVisible(true);
            }
        });
        TextView okPopupButton = editPopView
                .findViewById(R.id.tv_arpreview_custom_ok);
        ImageView clearButton = editPopView
                .findViewById(R.id.iv_arpreview_custom_edit_clear);
        customEditText = editPopView
                .findViewById(R.id.edt_arpreview_custom_edit);
        customEditText.setInputType(1984);
        okPopupButton.setOnClickListener(v -> {
            confirmCustomEdit();
        });
        clearButton.setOnClickListener((v) -> customEditText.setText(""));

        // LengthFilter returns null when the input is accepted unchanged and a non-null value when
        // it has to cut or drop characters. A toast is shown only in that second case, for example
        // when an eighth character is typed.
        InputFilter filter = new InputFilter.LengthFilter(customEditMaxLength) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    ToastUtil.showTextRes(EmotionARPreviewActivity.this, R.string.aremotion_voice_input_max,
                            Toast.LENGTH_SHORT);
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
        customEditText.setFilters(new InputFilter[]{filter});
        // The OK colour and the clear button show whether there is any text; confirmCustomEdit
        // ignores empty input, so the greyed OK does nothing.
        customEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (TextUtils.isEmpty(s)) {
                    okPopupButton
                            .setTextColor(getResources()
                                    .getColor(
                                            R.color.arpreview_edit_popupwindow_ok_text_disable));
                    clearButton
                            .setVisibility(View.INVISIBLE);
                } else {
                    okPopupButton
                            .setTextColor(getResources()
                                    .getColor(
                                            R.color.arpreview_edit_popupwindow_ok_text));
                    clearButton
                            .setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        customEditText.setOnEditorActionListener(
                (v, actionId, event) -> {
                    boolean res = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        confirmCustomEdit();
                        res = true;
                    }
                    return res;
                }
        );

        // Posted so that recordView has been laid out before the first picture overlay is placed.
        // It runs only when the material has a picture for index 0; the edit button covers the
        // other cases.
        recordView.post(new Runnable() {
            @Override
            public void run() {
                if (material != null) {
                    String imagePath = ARMaterialManager.getTextPicPath(material, 0);
                    if (!TextUtils.isEmpty(imagePath)) {
                        selectMaterialObject(0, true);
                    }
                }
            }
        });
    }

    /**
     * Empty input leaves the popup open and changes nothing. Otherwise the text becomes the
     * overlay and the popup is closed.
     */
    private void confirmCustomEdit() {
        if (!TextUtils.isEmpty(customEditText.getText().toString())) {
            if (Macro.ACTION_LOG_ENABLED) {
                ActionLogger.getInstance().logAction(766);
            }
            applyCustomText();
            if (null != customEditPopup) {
                customEditPopup.dismiss();
            }
        }
    }

    /**
     * Type 257 shows the png in the image view. 258 uses the TextureView, and playback starts in
     * onSurfaceTextureAvailable.
     */
    private void setupPreviewMedia() {
        switch ((recordType)) {
            case 257:
                videoView.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                ImageLoader.with(this).load(Scheme.FILE.wrap(pngPath))
                        .setOption(imageOption).into(previewImage);
                break;
            case 258:
                showVideoView();
                break;
            case 259:
                // After login with a chosen word, mp4Path may be the rendered GIF or mp4. A path
                // containing neither ".gif" nor ".mp4" sets up neither view.
                if (userEditedWord) {
                    //txt gif
                    if (mp4Path.contains(".gif")) {
                        videoView.setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);
                        ImageLoader.with(this).load(Scheme.FILE.wrap(mp4Path))
                                .setOption(imageOption).into(previewImage);
                        break;
                        //txt video
                    } else if (mp4Path.contains(".mp4")) {
                        showVideoView();

                    }
                } else {
                    //png video
                    showVideoView();
                }
                break;
            default:
                break;

        }
    }

    private void showVideoView() {
        videoView.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);
        videoView.setSurfaceTextureListener(this);
    }

    // 保存超级表情
    private void saveEmojiInfo(AREmojiInfo info) {
        // 保存到超级表情
        if (!faceCollected) {
            AREmojiManager.getInstance(mContext).addEmoji(info, null);
            faceCollected = true;
        }
        collectFaceIcon.setImageResource(R.drawable.collect_face_has_select);
        collectFaceText.setText(R.string.face_has_collect);
    }

    /**
     * Exports only once per render; later taps show the same toast without exporting again.
     */
    private void saveToAlbum(String result) {
        if (!faceSaved) {
            AREmojiManager.getInstance(mContext).exportEmojiToAlbum(result);
            faceSaved = true;
            saveAlbumText.setText(R.string.face_has_save);
            Toast.makeText(mContext,
                    R.string.face_has_save,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext,
                    R.string.face_has_save,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void resetCollectButton() {
        collectFaceIcon.setImageResource(R.drawable.collect_face_bg);
        collectFaceText.setText(R.string.collect_face);
    }

    private void resetSaveButton() {
        saveAlbumText.setText(R.string.save_face_to_album);
    }

    private void resetPublishButton() {
        publishIcon.setImageResource(R.drawable.publish_face_to_square_bg);
        publishIcon.setOnClickListener(this);
        publishText.setText(R.string.publish_face_to_square);
    }

    /**
     * Called after any change to the overlay or voice, because earlier outputs no longer match. It
     * clears the flags and buttons, drops saveData so the next action renders again, and makes new
     * paths so new files do not overwrite the old ones.
     */
    private void resetShareState() {
        faceCollected = false;
        resetCollectButton();

        faceSaved = false;
        resetSaveButton();

        resetPublishButton();

        saveData = null;
        recordView.setTouchEnable(false);
        generateFilePaths();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The navigation bar comes back when focus is lost, for example under a dialog or the
        // keyboard, so it is hidden again each time focus returns.
        if (hasFocus) {
            hideNavigationBar();
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    private void setEditMode(boolean isEditMode) {
        editBottomLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        titleBar.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
        animateEditBottom(isEditMode);
    }

    private void setCustomEditVisible(boolean visible) {
        editBottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        animateEditBottom(visible);
    }

    /**
     * Slides the panel between 0 and minus the scaled BOTTOM_SPACE_DP over 200 ms; at density 2.75
     * that is 770 px.
     */
    private void animateEditBottom(boolean isEditMode) {
        if (isEditMode) {
            ObjectAnimator
                    .ofFloat(editBottomLayout, "translationY", 0,
                            -(BOTTOM_SPACE_DP * displayMetrics.density))
                    .setDuration(200).start();
        } else {
            ObjectAnimator
                    .ofFloat(editBottomLayout, "translationY",
                            -(BOTTOM_SPACE_DP * displayMetrics.density),
                            0)
                    .setDuration(200).start();
        }
    }

    /**
     * Restores a saved overlay. selectedIndex comes back from pendingIndex, and only that slot's
     * tick stays visible. A null object leaves the canvas empty, as when edit mode opened with
     * nothing selected.
     */
    private void addObject(MultiTouchObject object) {
        recordView.removeAllObjects();
        currentObject = object;
        selectedIndex = pendingIndex;
        if (object != null) {
            recordView.addObject(object);
        }
        for (int i = 0; i < selectedIcons.length; i++) {
            if (i != pendingIndex) {
                selectedIcons[i].setVisibility(View.GONE);
            } else {
                selectedIcons[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Places preset word index on recordView, replacing any overlay. With a material it uses the
     * word's picture if one exists, else text, and goes to the bottom when positionType is 1 and
     * to the top otherwise.
     */
    private void selectMaterialObject(int index, boolean isInitInvalidate) {
        if (null == textList || textList.size() <= 0) {
            return;
        }

        recordView.removeAllObjects();
        Resources resources = getResources();
        if (material != null) {
            String imagePath = ARMaterialManager.getTextPicPath(material, index);
            int textLocation = Gravity.TOP;
            switch (material.getPositionType()) {
                case 1:
                    textLocation = Gravity.BOTTOM;
                    break;
                default:
                    break;
            }

            if (!TextUtils.isEmpty(imagePath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                currentObject = new ImageObject(bitmap, resources);
                recordView.addImageObject(this,
                        (ImageObject) currentObject, textLocation);

            } else {
                currentObject = new TextObject(textList.get(index)
                        .getRecommendText(), resources);
                recordView.addTextObject(this, (TextObject) currentObject,
                        textLocation);
            }
        } else {
            currentObject = new TextObject(textList.get(index)
                    .getRecommendText(), resources);
            recordView.addTextObject(this, (TextObject) currentObject,
                    Gravity.TOP);
        }
        selectedIndex = index;
        selectedText = textList.get(index);
        for (int i = 0; i < selectedIcons.length; i++) {
            if (i != index) {
                selectedIcons[i].setVisibility(View.GONE);
            } else {
                selectedIcons[i].setVisibility(View.VISIBLE);
            }
        }
        // On the first placement the object's own position seeds the view's shared touch state.
        // Later switches apply that shared state to the new object, so a word that was moved or
        // scaled keeps its place when another word is picked.
        if (isInitInvalidate) {
            PositionAndScale psNew = new PositionAndScale();
            //活动第一次创建和其他时候需要区别对待.
            recordView.getPositionAndScale(currentObject, psNew);
            recordView.getCurrentTouchPointPosAndScale().set(psNew.getXOff(),
                    psNew.getYOff(), psNew.isUpdateScale(),
                    psNew.getScale(), psNew.isUpdateScaleXY(),
                    psNew.getScaleX(),
                    psNew.getScaleY(),
                    psNew.isUpdateAngle(), psNew.getAngle());
        } else {
            if (currentObject != null) {
                if (currentObject.setPositionAndScale(recordView
                        .getCurrentTouchPointPosAndScale())) {
                    recordView.invalidate();
                }
            }
        }
    }

    /**
     * Makes the custom text the overlay and sets selectedIndex to -1. The shared position is
     * applied only if the user has already scaled or rotated something; otherwise the text keeps
     * its default top placement.
     */
    private void applyCustomText() {
        selectedText = null;
        selectedIndex = -1;
        recordView.removeAllObjects();
        currentObject = new TextObject(customEditText.getText().toString(),
                getResources());
        recordView.addTextObject(this, (TextObject) currentObject,
                Gravity.TOP);
        for (int i = 0; i < selectedIcons.length; i++) {
            selectedIcons[i].setVisibility(View.GONE);
        }
        boolean ret = false;
        PositionAndScale psnew = recordView
                .getCurrentTouchPointPosAndScale();
        if (psnew.isUpdateScaleXY() || psnew.isUpdateScale() || psnew.isUpdateAngle()) {
            ret = true;
        }
        if (ret
                && currentObject.setPositionAndScale(recordView
                .getCurrentTouchPointPosAndScale())) {
            recordView.invalidate();
        }
    }

    /**
     * selectedIndex -2 makes the handler store only the material's default word and no text.
     * goToLogin then reports that no word was edited.
     */
    private void clearSelection() {
        this.selectedText = null;
        this.selectedIndex = -2;
        currentObject = null;
        customEditText.setText("");
        for (int i = 0; i < selectedIcons.length; i++) {
            selectedIcons[i].setVisibility(View.GONE);
        }
    }

    /**
     * mp4NoWmPath and thumbPngPath share one UUID but differ in directory and extension. For
     * example, "abc" gives emojiDir + "abc.mp4" and emojiTempDir + "abc.png". The watermarked
     * paths each get their own UUID, kept without extension in wm*Name.
     */
    private void generateFilePaths() {
        String random = UUID.randomUUID().toString();
        previewPngPath = emojiDir + random + ".png";
        //generate gif video path
        random = UUID.randomUUID().toString();
        gifNoWmPath = emojiDir + random + ".gif";
        // generate ar mp4 temp path
        random = UUID.randomUUID().toString();
        mp4NoWmPath = emojiDir
                + random
                + ".mp4";
        thumbPngPath = emojiTempDir + random
                + ".png";
        //generate water mark png path
        wmPngName = UUID.randomUUID().toString();
        wmPngPath = emojiDir + wmPngName + ".png";
        //generate water mark gif video path
        wmGifName = UUID.randomUUID().toString();
        wmGifPath = emojiDir + wmGifName + ".gif";
        //generate water mark mp4 path
        wmMp4Name = UUID.randomUUID().toString();
        wmMp4Path = emojiDir + wmMp4Name
                + ".mp4";
    }

    /**
     * Shows the progress view, has recordView capture the overlay as a bitmap, and then does all
     * file work on a new thread. Every branch ends by posting to the handler, which hides the
     * progress.
     */
    private void startRecordAndSave(int action) {
        showProgress();
        if (Macro.DEBUG) {
            BDLog.i("hsq", "encode start");
        }

        recordView.record(new TurboRecordView.RecordListener() {
            @Override
            public void onRecordFinished(Bitmap bitmap) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reuses the last outputs when they exist and the action is not 2. A copy
                        // goes into the message so that later changes to the saveData field cannot
                        // alter what the handler reads.
                        if (null != saveData && !isPublishAction(action)) {
                            Message message = handler
                                    .obtainMessage(HANDLER_MESSAGE_ENCODE);
                            message.arg1 = action;
                            message.obj = new RecordSaveData(
                                    saveData.thumbPath, saveData.thumbNoWmPath,
                                    saveData.dstPath, saveData.dstName,
                                    saveData.sharePath);
                            handler.sendMessage(message);
                        } else {
                            switch (recordType) {
                                case 257:
                                    if (material == null) {
                                        saveImageAndShare(action, bitmap, false);
                                    } else {
                                        // A still image also gets a share image only when the
                                        // material provides a watermark picture.
                                        if (TextUtils.isEmpty(ARMaterialManager.getWatermarkPath(material))) {
                                            saveImageAndShare(action, bitmap, false);
                                        } else {
                                            saveImageAndShare(action, bitmap, true);
                                        }
                                    }
                                    break;
                                case 258:
                                case 259:
                                    encodeAndSave(action);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // Each encoder call reports through a callback, so a CountDownLatch makes this
                    // thread wait for each step in turn. Every callback counts down even on
                    // failure, so a failed step cannot leave the thread waiting.
                    private void encodeAndSave(int action) {
                        String cacheDirPath = FilesManager.getInstance()
                                .getSdcardPath("ar_emotion_animation");
                        final IEncoder encoder = EncoderFactory.createEncoder(new File(cacheDirPath));
                        try {
                            // The muted 259 mode. The same flag decides below whether a GIF is
                            // made.
                            boolean isUseWordSound = recordType == 259
                                    && !mp4Mode;
                            encoder.start(null);

                            // Composes the unwatermarked overlay onto mp4Path into mp4NoWmPath,
                            // using the processed voice if it exists and the original wav
                            // otherwise. On success, mixAudio is called with mp4NoWmPath and
                            // thumbPngPath before the latch is released.
                            File cacheDst = createWatermarkedThumb(bitmap, false);
                            if (cacheDst != null) {
                                final CountDownLatch cacheLatch = new CountDownLatch(1);
                                File audioFile = new File(soundMagicManager.getOutputPath());
                                encoder.composeVideo(cacheDst, new File(mp4Path), new File(mp4NoWmPath),
                                        mp4Mode, audioFile.exists() ? audioFile : new File(wavePath),
                                        isUseWordSound, code -> {
                                            if (code == 0) {
                                                encoder.mixAudio(mp4NoWmPath, thumbPngPath, codeDef -> {
                                                    cacheLatch.countDown();
                                                });
                                            } else {
                                                cacheLatch.countDown();
                                            }
                                        });
                                cacheLatch.await();
                            }

                            // Action 2 also gets a watermarked mp4 at wmMp4Path, built from the
                            // same sources with the watermarked overlay.
                            if (isPublishAction(action)) {
                                File dst = createWatermarkedThumb(bitmap, true);
                                if (dst != null) {
                                    final CountDownLatch watermarkLatch = new CountDownLatch(1);
                                    File wmAudioFile = new File(soundMagicManager.getOutputPath());
                                    encoder.composeVideo(dst, new File(mp4Path), new File(wmMp4Path), mp4Mode,
                                            wmAudioFile.exists() ? wmAudioFile : new File(wavePath),
                                            isUseWordSound, code -> {
                                                watermarkLatch.countDown();
                                            });
                                    watermarkLatch.await();
                                }
                            }

                            // In the muted 259 mode the output is a GIF made from the mp4 without
                            // a watermark. saveData points its destination at wmGifPath and
                            // wmGifName.
                            if (recordType == 259
                                    && !mp4Mode) {
                                File currentWmMp4File = new File(wmMp4Path);
                                saveData = new RecordSaveData("",
                                        thumbPngPath, wmGifPath,
                                        wmGifName);
                                // generate gif path
                                final CountDownLatch coverLatch = new CountDownLatch(1);
                                encoder.encodeVideo(GIF_SPEED, GIF_WIDTH,
                                        GIF_HEIGHT, new File(mp4NoWmPath),
                                        new File(gifNoWmPath), code -> {
                                            // Exactly one handler message is posted per run.
                                            // Actions other than 2 post after this first GIF;
                                            // action 2 waits for the watermarked GIF below and
                                            // posts from its callback.
                                            if (!isPublishAction(action)) {
                                                Message message = handler.obtainMessage(
                                                        code == 0 ? HANDLER_MESSAGE_ENCODE : HANDLER_MESSAGE_ENCODE_FAIL);
                                                message.arg1 = action;
                                                message.obj = saveData;
                                                handler.sendMessage(message);
                                            }
                                            coverLatch.countDown();
                                        });
                                coverLatch.await();

                                if (isPublishAction(action)) {
                                    // generate water mark gif path
                                    final CountDownLatch gifLatch = new CountDownLatch(1);
                                    encoder.encodeVideo(GIF_SPEED, GIF_WIDTH,
                                            GIF_HEIGHT, currentWmMp4File,
                                            new File(wmGifPath), code -> {
                                                Message message = handler.obtainMessage(
                                                        code == 0 ? HANDLER_MESSAGE_ENCODE : HANDLER_MESSAGE_ENCODE_FAIL);
                                                message.arg1 = action;
                                                message.obj = saveData;
                                                handler.sendMessage(message);
                                                gifLatch.countDown();
                                            });
                                    gifLatch.await();
                                }

                                encoder.destroy();
                            } else {
                                // mp4 output. The message is posted whether or not the compose
                                // steps above succeeded; their result codes are not checked here.
                                saveData = new RecordSaveData("",
                                        thumbPngPath, wmMp4Path,
                                        wmMp4Name);
                                Message msg = handler.obtainMessage(HANDLER_MESSAGE_ENCODE);
                                msg.arg1 = action;
                                msg.obj = saveData;
                                handler.sendMessage(msg);
                                encoder.destroy();
                            }
                        } catch (InterruptedException e) {
                            if (Macro.DEBUG) {
                                BDLog.logException("hsq", e);
                            }
                            ErrorAnalyzer.report(1794, "create mp4 error: " + e.getMessage());
                            handler.sendEmptyMessage(HANDLER_MESSAGE_ENCODE_FAIL);
                            encoder.destroy();
                        }
                    }

                    // Scales the captured overlay to imageWidth x imageHeight. When asked, it
                    // draws the watermark at the top right inset by 3 dp; with width 360, a 100 px
                    // mark and density 3.0 it spans x 251 to 351. The result goes to one fixed
                    // cache file.
                    private File createWatermarkedThumb(Bitmap result, boolean waterMark) {
                        float density = displayMetrics.density;
                        Rect srcRect = new Rect(0, 0, result.getWidth(), result.getHeight());
                        Rect dstRect = new Rect(0, 0, imageWidth, imageHeight);
                        Bitmap resultBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(resultBitmap);
                        canvas.drawBitmap(result, srcRect, dstRect, null);
                        if (waterMark) {
                            Bitmap wmBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.watermark_new_hd);
                            int wmLeft = (int) (imageWidth - wmBitmap.getWidth() - 3 * density);
                            int wmTop = 0;
                            int wmRight = (int) (imageWidth - 3 * density);
                            int wmBottom = wmBitmap.getHeight();
                            Rect wmSrcRect = null;
                            Rect wmDstRect = new Rect(wmLeft, wmTop, wmRight, wmBottom);
                            canvas.drawBitmap(wmBitmap, wmSrcRect, wmDstRect, null);
                        }

                        // Both calls in encodeAndSave share this file. The second call overwrites
                        // it only after the first compose's latch has been awaited.
                        File cacheDst = new File(mContext.getCacheDir(), "ar_wartermark_thumb.png");
                        //delete old file if exists
                        cacheDst.delete();

                        try (FileOutputStream out = new FileOutputStream(cacheDst)) {
                            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100,
                                    out);
                        } catch (IOException e) {
                            if (Macro.DEBUG) {
                                BDLog.logException("hsq", e);
                            }
                        }
                        // Returns null when the PNG could not be written. The caller then skips
                        // that compose step.
                        if (!cacheDst.exists()) {
                            return null;
                        }

                        return cacheDst;
                    }
                }).start();
            }
        });
    }

    /**
     * Only action 2, the save-to-album button, counts here. It alone gets watermarked outputs and
     * a fresh render even when saveData exists.
     */
    private boolean isPublishAction(int action) {
        return action == 2;
    }

    /**
     * Write errors are only logged in debug builds. Callers do not check whether the file exists
     * afterwards.
     */
    private void writePng(Bitmap bitmap, String path) {
        try (OutputStream out = FileUtils.openOutputStream(path, false)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            if (Macro.DEBUG) {
                BDLog.logException("hsq", e);
            }
        }
    }

    /**
     * Runs on the worker thread and only decodes and draws into new bitmaps, which is why the
     * thread lint warning is suppressed. It lays the overlay over the decoded pngPath at
     * imageWidth x imageHeight.
     */
    @SuppressLint("WrongThread")
    private void saveImageAndShare(int action, Bitmap result, boolean shouldShare) {
        Bitmap waterMarkBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);
        Bitmap pngBitmap = BitmapFactory.decodeFile(pngPath);
        Rect srcRect = new Rect(0, 0, imageWidth, imageHeight);
        // The watermarked copy, made only for action 2, puts the watermark at the top right inset
        // by 8 dp and goes to wmPngPath.
        if (isPublishAction(action)) {
            Bitmap wmBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.watermark_new_hd);
            Rect dstRect = new Rect(
                    (int) (imageWidth - wmBitmap.getWidth() - 8 * displayMetrics.density),
                    0,
                    (int) (imageWidth - 8 * displayMetrics.density),
                    wmBitmap.getHeight());

            Canvas rectCanvas = new Canvas(waterMarkBitmap);
            rectCanvas.drawBitmap(pngBitmap, null, srcRect, null);
            rectCanvas.drawBitmap(result, null, srcRect, null);
            rectCanvas.drawBitmap(wmBitmap, null, dstRect, null);
            writePng(waterMarkBitmap, wmPngPath);
        }
        Bitmap noWaterMarkBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(noWaterMarkBitmap);
        canvas.drawBitmap(pngBitmap, null, srcRect, null);
        canvas.drawBitmap(result, null, srcRect, null);
        writePng(noWaterMarkBitmap, previewPngPath);
        String sharePath = null;
        // The share image is drawn on a white 360 x 480 bitmap: the watermarked composite in one
        // fixed rectangle and the material's watermark picture in the rectangle below it.
        if (shouldShare) {
            sharePath = FilesManager.getInstance().getSdcardPath("ar_preview_share");
            Bitmap shareBitmap = Bitmap.createBitmap(360, 480,
                    Bitmap.Config.ARGB_8888);
            Canvas shareCanvas = new Canvas(shareBitmap);
            Bitmap wmBitmap = BitmapFactory
                    .decodeFile(ARMaterialManager.getWatermarkPath(material));
            shareCanvas.drawColor(0xffffffff);
            shareCanvas.drawBitmap(waterMarkBitmap, null,
                    new Rect(
                            36,
                            36,
                            684,
                            900), null);
            shareCanvas.drawBitmap(wmBitmap, null,
                    new Rect(
                            36,
                            930,
                            684,
                            1254), null);
            writePng(shareBitmap, sharePath);
        }
        // thumbNoWmPath points at the unwatermarked preview, and the destination at wmPngPath and
        // wmPngName; sharePath stays null unless a share image was made.
        saveData = new RecordSaveData("",
                previewPngPath, wmPngPath,
                wmPngName, sharePath);
        Message msg = handler.obtainMessage(HANDLER_MESSAGE_ENCODE);
        msg.arg1 = action;
        msg.obj = saveData;
        handler.sendMessage(msg);
    }

    /**
     * Hides the navigation bar. From KitKat on, sticky immersive mode is added so the bar hides
     * again after a swipe; before that, low-profile mode is used instead.
     */
    private void hideNavigationBar() {
        int uiFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        } else {
            uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * Looks up the platform's status_bar_height dimension once. If the resource is missing, 0 is
     * cached and returned.
     */
    public int getStatusBarHeight() {
        if (statusBarHeight < 0) {
            statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(
                        resourceId);
            }
        }
        return statusBarHeight;
    }

    private void toggleKeyboard() {
        InputMethodManager mImm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mImm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Only the watermarked outputs are deleted when the screen is destroyed; the files without a
     * watermark are kept.
     */
    private void deleteTempFiles() {
        FileUtils.delete(wmPngPath);
        FileUtils.delete(wmMp4Path);
        FileUtils.delete(wmGifPath);
    }

    /**
     * Record type 259 starts with voice id -1 and the original audio, and playPreviewVideo mutes
     * it. Type 258 applies the material's non-zero sound id and plays the processed audio, falling
     * back to the original if processing fails; otherwise it uses id -2 and the original audio.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (259 == recordType) {
            soundMagicManager.setCheckedId(-1);
            playPreviewVideo(surface, wavePath);
        } else if (258 == recordType) {
            if (material != null && material.getSoundId() != 0) {
                soundMagicManager.setCheckedId(material.getSoundId());
                soundMagicManager.process(soundMagicManager.getConfigById(material.getSoundId()), new SoundProcessListener() {
                    @Override
                    public void onProcessSuccess() {
                        playPreviewVideo(surface, soundMagicManager.getOutputPath());
                    }

                    @Override
                    public void onProcessFailed(String errorMsg) {
                        playPreviewVideo(surface, wavePath);
                    }
                });
            } else {
                soundMagicManager.setCheckedId(-2);
                playPreviewVideo(surface, wavePath);
            }
        }
        updateVoiceText();
    }

    /**
     * Shows the selected voice name, prefixed with a bullet, inside the label's format string.
     * Characters from index 3 to the end are coloured; a formatted string of length 8 gets
     * characters 3 to 7 coloured.
     */
    private void updateVoiceText() {
        String text = "";
        if (soundMagicManager != null) {
            text = soundMagicManager.getMagicName(soundMagicManager.getCheckedId());
            if (!TextUtils.isEmpty(text)) {
                text = "\u2219" + text;
            }
        }

        SpannableStringBuilder spannable = new SpannableStringBuilder(
                String.format(getResources().getString(R.string.arpreview_change_voice), text));
        if (spannable.length() > 3) {
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#478CFB")), 3,
                    spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        voiceSwitchView.setText(spannable);
    }

    /**
     * Creates a new looping player that pairs the mp4 with the given audio file. Only record type
     * 258 plays with sound; the others start muted until applySoundEffect turns the volume up.
     */
    private void playPreviewVideo(SurfaceTexture surface, String audioPath) {
        try {
            mediaPlayer = new ARMediaPlayer();
            Surface surfaceTemp = new Surface(surface);
            mediaPlayer.setSurface(surfaceTemp);
            mediaPlayer.setDataSources(mp4Path, audioPath);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (recordType == 258) {
                mediaPlayer.setVolume(1, 1);
            } else {
                mediaPlayer.setVolume(0, 0);
            }
            mediaPlayer.setOnCompletionListener((player, audioPlayer) -> {
                player.release();
                audioPlayer.release();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture once the player has been
     * released.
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

    /**
     * Shows the one-time publish notice. Its confirm button stores PUBLISH_NOTICE_CONFIRMED and
     * clicks publishIcon again, so the next pass through the handler goes straight to upload.
     */
    private void showPublishNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                Global.getContext(),
                R.style.AlertDialog);
        View alertDialogView = View.inflate(
                Global.getContext(),
                R.layout.alert_dialog_common_layout, null);
        TextView alertMsg = alertDialogView
                .findViewById(R.id.alert_dialog_msg);
        Button alertConfirmButton = alertDialogView
                .findViewById(R.id.alert_dialog_confirm);

        alertMsg.setText(R.string.ar_publish_notice_content);
        TextView alertTitle = alertDialogView.findViewById(R.id.title);
        alertTitle
                .setText(Global.getContext().getString(
                        R.string.ar_publish_notice_title));
        alertConfirmButton.setVisibility(View.VISIBLE);
        builder.setView(alertDialogView);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            alertConfirmButton.setOnClickListener(v -> {
                PreferenceManager.mmkvPreference
                        .putBoolean(EmotionPreferenceKeys.PUBLISH_NOTICE_CONFIRMED, true)
                        .apply();
                publishIcon.performClick();
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            });

            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is built from Global.getContext() rather than this activity, so its
            // window borrows previewImage's window token and the attached-dialog type in order to
            // show over this screen.
            lp.token = previewImage.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            alertDialog.show();
            // The width is set after show so that it is applied to the created window; it is 90%
            // of the screen width.
            lp.width = (int) (SystemUtils2
                    .getScreenWidth(Global.getContext()) * 0.9f);
            window.setAttributes(lp);
            int uiFlags;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                alertDialogView.setSystemUiVisibility(uiFlags);
            } else {
                uiFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }

            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().getDecorView()
                        .setSystemUiVisibility(uiFlags);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and starting again in onResume keeps the preview from playing in the
        // background. The restart is wrapped in a try because the player may already have been
        // released by onSurfaceTextureDestroyed.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            if (Macro.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The picker is inflated on first show. A hide request before that does nothing. Showing
     * slides the picker by the dimension R.dimen.ar_preview_sound_picker_bottom_margin; hiding
     * animates it back and makes it GONE when the animation ends or is cancelled.
     */
    private void toggleSoundPicker(boolean show) {
        if (soundPickerStub == null && !show) {
            return;
        }
        int pickerHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ar_preview_sound_picker_bottom_margin);
        if (soundPickerStub == null) {
            soundPickerStub = findViewById(R.id.sound_picker_viewstub);
            soundPickerStub.inflate();
            soundPicker = findViewById(R.id.sound_picker);
        }

        ObjectAnimator hideSoundPicker;
        if (show) {
            soundPickerStub.setVisibility(View.VISIBLE);
            hideSoundPicker = ObjectAnimator.ofFloat(soundPicker, "translationY", 0, pickerHeight);
            hideSoundPicker.setDuration(200).start();

            // The voice in use when the picker opened. Cancel goes back to it unless it is -3 or
            // is still the current voice.
            final int initialId = soundMagicManager.getCheckedId();
            pickerListener = new SoundMagicPicker.ISoundPickerListener() {
                @Override
                public void onSoundSelected(int soundEffect) {
                    // A new voice makes earlier outputs stale, so the share state is reset before
                    // the effect is applied.
                    resetShareState();
                    applySoundEffect(soundEffect);
                    StatisticsManager2.getInstance().addIntStatistic(50198, soundEffect);
                }

                @Override
                public void onConfirmed() {
                    toggleSoundPicker(false);
                }

                @Override
                public void onCanceled() {
                    if (initialId != -3 && initialId != soundMagicManager.getCheckedId()) {
                        applySoundEffect(initialId);
                    }
                    toggleSoundPicker(false);
                }
            };
            findViewById(R.id.sound_picker_touch_outside).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerListener.onConfirmed();
                }
            });
            soundPicker.setListener(pickerListener);
            soundPicker.refresh();
        } else {
            hideSoundPicker = ObjectAnimator.ofFloat(soundPicker, "translationY", pickerHeight, 0);
            hideSoundPicker.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    if (soundPickerStub != null) {
                        soundPickerStub.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (soundPickerStub != null) {
                        soundPickerStub.setVisibility(View.GONE);
                    }
                }
            });
        }
        hideSoundPicker.setDuration(200).start();
    }

    /**
     * Id -1 mutes the preview and switches to the muted 259 output mode. Any other id turns the
     * sound on, shows the progress view and processes the audio asynchronously, with this activity
     * receiving the result.
     */
    private void applySoundEffect(int id) {
        soundMagicManager.setCheckedId(id);
        updateVoiceText();
        if (id == -1) {
            mp4Mode = false;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0, 0);
            }
        } else {
            mp4Mode = true;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1, 1);
            }
            showProgress();
            soundMagicManager.process(soundMagicManager.getConfigById(id), this);
        }
    }

    /**
     * The player's audio is swapped for the processed file only once the picker exists, which
     * means the change came from the picker. Failure to swap shows the same toast as a processing
     * failure.
     */
    @Override
    public void onProcessSuccess() {
        hideProgress();
        if (mediaPlayer != null) {
            if (soundPicker != null) {
                try {
                    playBtn.setVisibility(View.GONE);
                    mediaPlayer.replaceAudio(soundMagicManager.getOutputPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.showTextRes(mContext, R.string.arpreview_change_voice_failed, Toast.LENGTH_LONG);
                }
            }
        }
    }


    @Override
    public void onProcessFailed(String errorMsg) {
        hideProgress();
        ToastUtil.showTextRes(mContext, R.string.arpreview_change_voice_failed, Toast.LENGTH_LONG);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped so that one tap cannot start two renders.
        if (AvoidDoubleClickUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        // Opening the voice picker while the edit panel is visible closes the panel and resets the
        // share state first.
        if (id == R.id.tv_voice_switch) {
            if (editBottomLayout != null && editBottomLayout.getVisibility() == View.VISIBLE) {
                setCustomEditVisible(false);
                resetShareState();
            }
            toggleSoundPicker(true);
            ActionLogger.getInstance().logAction(796);
        } else if (id == R.id.tv_edit_cancel) {
            // Cancel puts the backed-up overlay and selection back and leaves the share state
            // alone. Finish resets the share state because the overlay may have changed.
            backView.setClickable(true);
            closeView.setClickable(true);
            setEditMode(false);
            updateEditButtons();
            addObject(editBackupObject);
            recordView.setTouchEnable(false);

        } else if (id == R.id.tv_edit_finish) {
            backView.setClickable(true);
            closeView.setClickable(true);
            setEditMode(false);
            updateEditButtons();
            resetShareState();
        } else if (id == R.id.collect_face_iv) {
            // Collect and save render only when their flag is not yet set. Publish and send render
            // on every tap, reusing saveData when it exists.
            if (faceCollected) {
                Toast.makeText(mContext, R.string.face_has_collect,
                        Toast.LENGTH_SHORT).show();
            } else {
                startRecordAndSave(1);
            }
            StatisticsManager2.getInstance().addStatistic(50215, "1_1");
        } else if (id == R.id.save_face_to_album_iv) {
            if (faceSaved) {
                Toast.makeText(mContext,
                        R.string.face_has_save,
                        Toast.LENGTH_SHORT).show();
            } else {
                startRecordAndSave(2);
            }
            StatisticsManager2.getInstance().addStatistic(50215, "1_2");
        } else if (id == R.id.publish_face_to_square_iv) {
            startRecordAndSave(3);
            StatisticsManager2.getInstance().addStatistic(50215, "1_3");
        } else if (id == R.id.send_face_iv) {
            startRecordAndSave(4);
            StatisticsManager2.getInstance().addStatistic(50215, "1_4");
        }
    }

    /**
     * Passes everything needed to rebuild this screen after login. When a word was selected, the
     * rendered media path replaces the original recording, so the reopened preview shows the word
     * baked in.
     */
    private void goToLogin(String mediaPath) {
        boolean current = selectedIndex != -2;
        Intent intent = new Intent(mContext,
                LoginActivity.class);
        switch (recordType) {
            case 257:
                intent.putExtra(KEY_RECORD_TYPE,
                        257);
                intent.putExtra(KEY_PNG_PATH,
                        current ? mediaPath : pngPath);
                break;
            case 258:
                intent.putExtra(KEY_RECORD_TYPE,
                        258);
                intent.putExtra(KEY_MP4_PATH,
                        current ? mediaPath : mp4Path);
                intent.putExtra(KEY_GIF_PATH, gifPath);
                break;
            case 259:
                intent.putExtra(KEY_RECORD_TYPE, 259);
                intent.putExtra(KEY_MP4_PATH,
                        current ? mediaPath : mp4Path);
                intent.putExtra(KEY_GIF_PATH, gifPath);
                break;
            default:
                break;
        }

        intent.putExtra(KEY_FINAL_IMAGE_WIDTH, finalImageWidth);
        intent.putExtra(KEY_FINAL_IMAGE_HEIGHT, finalImageHeight);
        intent.putExtra(KEY_IMAGE_WIDTH, imageWidth);
        intent.putExtra(KEY_IMAGE_HEIGHT, imageHeight);
        intent.putExtra(KEY_WAVE_PATH, wavePath);
        intent.putExtra(KEY_MATERIAL_ID,
                material == null ? -1 : material.getId());
        intent.putExtra("jump_login_type",
                2);
        intent.putIntegerArrayListExtra(KEY_MATERIAL_LIST, materialIds);
        intent.putExtra(KEY_FACE_HAS_COLLECT, faceCollected);
        // Reopening with this flag true hides the edit buttons in loadIntentData and makes
        // setupPreviewMedia choose a preview source from the path's extension.
        intent.putExtra(KEY_USER_HAS_EDIT_WORD, selectedIndex == -2 ? false : true);
        if (null != saveData) {
            intent.putExtra(KEY_THUMB_PATH, nonNullString(saveData.thumbPath));
            intent.putExtra(KEY_THUMB_NO_WM_PATH, nonNullString(saveData.thumbNoWmPath));
            intent.putExtra(KEY_DST_PATH, nonNullString(saveData.dstPath));
            intent.putExtra(KEY_DST_NAME, nonNullString(saveData.dstName));
            intent.putExtra(KEY_SHARE_PATH, nonNullString(saveData.sharePath));
        }
        intent.putExtra(KEY_RECORD_FILE_NAME, recordFileName);
        intent.putExtra(KEY_GIF_PATH_NO_WM, gifNoWmPath);
        intent.putExtra(KEY_MP4_PATH_NO_WM, mp4NoWmPath);

        mContext.startActivity(intent);
    }

    /**
     * When the hidden-window event arrives, the custom-text popup is closed; its dismiss listener
     * brings the edit panel back.
     */
    @Subscribe
    public void onWindowHiddenEvent(WindowHiddenEvent windowHiddenEvent) {
        if (customEditPopup != null && customEditPopup.isShowing()) {
            customEditPopup.dismiss();
        }
    }

    /**
     * Paths of one finished render. The handler reads thumbNoWmPath and dstName; goToLogin
     * forwards all five so the next screen can reuse the render.
     */
    static class RecordSaveData {
        String thumbPath;
        String thumbNoWmPath;
        String dstPath;
        String dstName;
        String sharePath;

        RecordSaveData(String thumbPath, String thumbNoWmPath, String dstPath, String dstName) {
            this(thumbPath, thumbNoWmPath, dstPath, dstName, null);
        }

        RecordSaveData(String thumbPath, String thumbNoWmPath, String dstPath, String dstName, String sharePath) {
            this.thumbPath = thumbPath;
            this.thumbNoWmPath = thumbNoWmPath;
            this.dstPath = dstPath;
            this.dstName = dstName;
            this.sharePath = sharePath;
        }
    }

    /**
     * Turns null and empty into "" so that every save-data extra is present in the intent.
     */
    private String nonNullString(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

    /**
     * Record type 257 shows the single edit button; every other type shows the two-button layout,
     * which also holds the voice switch.
     */
    private void updateEditButtons() {
        if (257 == recordType) {
            twoBtnLayout.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        } else {
            twoBtnLayout.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each id and silently skips ids that no material matches. The list is built in an
     * instance initializer of an anonymous ArrayList subclass.
     */
    private List<ARMaterial> resolveMaterials(List<Integer> materialIds) {
        return new ArrayList<ARMaterial>() {
            {
                for (int id : materialIds) {
                    ARMaterial material = materialManager.findById(id);
                    if (material != null) {
                        add(material);
                    }
                }
            }
        };
    }

    /**
     * Announces that the emoji list may have changed, removes the watermarked files and
     * unregisters from RxBus before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        RxBus.get().post(new MyEmotionUpdateEvent());
        hideProgress();
        deleteTempFiles();
        RxBus.get().unregister(this);
        super.onDestroy();
    }
}
