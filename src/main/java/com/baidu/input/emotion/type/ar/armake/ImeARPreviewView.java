/*
 * Shows the preview of a freshly recorded AR emoji (a still picture, a video or an animation) and
 * lets the user change its caption and voice, then collect it, save it to the album, publish it or
 * send it. The constructor reads sizes, paths and the record type from the switch bean, inflates
 * the layout, sets up the preview for that type and generates fresh output paths. Each action
 * button calls startRecord, which captures the overlay through TurboRecordView, writes files on a
 * worker thread and posts a message to a main-looper handler. That handler builds an AREmojiInfo,
 * collects it and runs the step for that action. Caption state (selectedTextIndex, currentObject,
 * customTag) is shared by the bottom edit list, the custom-tag keyboard panel and the overlay,
 * while recordSaveData caches the last encode until resetState clears it and draws new paths.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ServiceLocator2;
import com.hwangjr.rxbus.RxBus;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.cocomodule.IEmotion;
import com.baidu.input.emotion.common.EmotionPreferenceKeys;
import com.baidu.input.emotion.common.ErrorAnalyzer;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.common.login.LoginActivity;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.db.greendao.gen.MaterialConfig;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.armake.manager.FlowLayoutManager;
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
import com.baidu.input.emotion.type.ar.armake.view.material.MaterialRecordHelper;
import com.baidu.input.emotion.type.ar.arview.ArCandLinearChangedView;
import com.baidu.input.emotion.type.ar.arview.make.ArMakeSoftChangeView;
import com.baidu.input.emotion.type.ar.arview.square.ArSquareSoftChangeView;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.utils.ARAccountManager;
import com.baidu.input.emotion.type.ar.utils.ARInputHelper;
import com.baidu.input.emotion.type.ar.utils.Utils;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.UploadEmojiUtil;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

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
 * Preview panel for one recorded emoji; it also serves as the TextureView surface listener for
 * video playback, the click handler for every button, and the listener that receives
 * voice-processing results.
 */
public class ImeARPreviewView extends RelativeLayout implements TextureView.SurfaceTextureListener, View.OnClickListener, SoundProcessListener {

    /**
     * Directory prefix for every generated output path except the cover; it is read from
     * AREmojiManager in the constructor before generateFilePaths runs.
     */
    String filePathPrefix = "";

    /**
     * Directory prefix used only for coverPngPath, the cover image written while the clean video
     * is mixed.
     */
    String thumbPathPrefix = "";
    private TextureView videoView;
    private ImageView previewImage;
    private TextView editTextView;
    private TurboRecordView recordView;
    private View playButton;
    private SoundMagicManager soundMagicManager;
    private ImeTextView voiceSwitchText;
    private SoundMagicPicker soundPicker;
    private LinearLayout editBottomLayout;
    /**
     * Result of the last encode. When it is non-null and the action is not a save to the album,
     * startRecord reuses its paths instead of encoding again; resetState sets it back to null.
     */
    private RecordSaveData recordSaveData;
    private DisplayMetrics displayMetrics;
    private View rootView;

    /**
     * Size that every composed bitmap is drawn at and that is stored as the emoji's width and
     * height; the final sizes are only passed on to the login intent.
     */
    private int imageWidth;
    private int imageHeight;
    private int finalImageWidth;
    private int finalImageHeight;
    private MaterialRecordHelper recordHelper;
    private String pngPath;
    private String mp4Path;
    private String wavePath;
    private String gifPath;

    /**
     * Set once collectEmoji has added the emoji, so repeated actions do not add it twice; it also
     * decides whether recordFileName keeps its value.
     */
    private boolean faceCollected;
    private ImageView collectFaceIcon;
    private TextView collectFaceText;
    private boolean faceSaved;
    private ImageView saveAlbumIcon;
    private TextView saveAlbumText;
    private ImageView publishSquareIcon;
    private TextView publishSquareText;
    private ImageView sendFaceIcon;
    private View previewFrame;

    private View progressBar;

    private View softEmotionView;
    private View candEmotionView;

    /**
     * Object currently drawn on the overlay; backupObject holds a copy made when the edit panel
     * opens and is restored if editing is cancelled.
     */
    private MultiTouchObject currentObject;
    private MultiTouchObject backupObject;
    private List<ARMaterialText> materialTexts;
    private ARMaterialText selectedText;
    private ARMaterial material;
    /**
     * Caption selection: -2 means none, -1 means the custom tag and 0 or more is an index into
     * materialTexts; it drives the emoji keywords and the login intent.
     */
    private int selectedTextIndex = -2;

    /**
     * Value of selectedTextIndex captured when the edit panel opens, so that a cancel can restore
     * it through addObject.
     */
    private int savedTextIndex = -2;
    private BottomEditListAdapter bottomEditAdapter;

    /**
     * Starts true only for type 258. selectSound sets it to false for sound id -1 and to true for
     * any other id, and for type 259 it decides whether the result is saved as mp4 or gif.
     */
    private boolean isVideoRecord;
    private ARMediaPlayer mediaPlayer;

    private Bitmap videoBitmap;
    private ViewStub editBottomStub;

    /**
     * Values above zero make initView look up the material and use its recommended texts.
     */
    private int materialId = -1;

    //视频录制完毕后的路径
    private String cleanImagePath = "";
    /**
     * Output paths without a watermark. The collected emoji points at these, so deleteTempFiles
     * leaves them in place.
     */
    private String mp4PathNoWm = "";
    private String gifPathNoWm = "";
    private String coverPngPath = "";
    //加水印的视频的路径
    private String watermarkImagePath = "";
    /**
     * Watermarked outputs, written only for the save-to-album action and deleted on detach unless
     * the view jumped to login.
     */
    private String watermarkMp4Path = "";
    private String watermarkGifPath = "";

    /**
     * UUID base names of the watermarked outputs; they become RecordSaveData.dstName and, once the
     * handler adds an extension, the name passed to the album export.
     */
    private String watermarkName = "";

    private String mp4Name = "";
    private String gifName = "";
    private String recordFileName;//此次录制使用的文件名
    /**
     * One of 257, 258 or 259. The code handles 257 as a still PNG, 258 as video, and 259 as a gif
     * or an mp4 depending on isVideoRecord.
     */
    private int recordType;
    private boolean jumpedToLogin = false;//为 true 时不在消失时删除中间文件
    private CustomTagByKeyboradPanel keyboardTagPanel;
    private ViewStub soundPickerStub;
    private SoundMagicPicker.ISoundPickerListener soundPickerListener;
    /**
     * MSG_ENCODE_NOT_SQ_FINISHED carries a RecordSaveData plus the action in arg1; the other two
     * messages only hide the progress overlay.
     */
    private static final int MSG_ENCODE_NOT_SQ_FINISHED = 0;
    private static final int MSG_ENCODE_ALL_FINISHED = 1;
    private static final int MSG_SHARE_FINISHED = 2;
    private String customTag = "";
    private Context mContext;
    private AREmotionPanelContainer emotionPanelContainer;
    private PanelSwitchManager panelSwitchManager;

    private ARMaterialManager materialManager;

    /**
     * Bound to the main looper so the encoder callbacks and worker threads can touch views only
     * after posting here.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ENCODE_NOT_SQ_FINISHED:
                    RecordSaveData data = (RecordSaveData) msg.obj;
                    String tag;
                    String recoTag;
                    // Builds the keyword (tag) and display text (recoTag). For example, with a
                    // material whose default word is "W" and a custom tag "hi", the result is tag
                    // "hi|W" and recoTag "hi"; with no caption the tag is only the default word.
                    if (material == null) {
                        if (selectedTextIndex == -2) {
                            tag = null;
                            recoTag = null;
                        } else if (selectedTextIndex == -1) {
                            tag = recoTag = customTag;
                        } else {
                            // Without a material, a list index is resolved against the texts
                            // loaded from materialManager.
                            ARMaterialText text = materialManager.loadMaterialTexts(mContext).get(selectedTextIndex);
                            tag = recoTag = text.getRecommendWord();
                        }
                    } else {
                        if (selectedTextIndex == -2) {
                            tag = material.getDefaultWord();
                            recoTag = null;
                        } else if (selectedTextIndex == -1) {
                            tag = customTag + "|" + material.getDefaultWord();
                            recoTag = customTag;
                        } else {
                            ARMaterialText text = materialTexts.get(selectedTextIndex);
                            tag = text.getRecommendWord() + "|" + material.getDefaultWord();
                            recoTag = text.getRecommendWord();
                        }
                    }
                    // Defaults are type 259 with ".gif". For example, type 259 after a voice was
                    // chosen (isVideoRecord true) becomes ".mp4", type 258 and mp4PathNoWm.
                    String actualSavePath = "";
                    String ext = ".gif";
                    int finalRecordType = 259;
                    switch (recordType) {
                        case 257:
                            finalRecordType = 257;
                            ext = ".png";
                            // For stills the saved file is the clean composite written by
                            // saveImages.
                            actualSavePath = data.thumbNoWmPath;
                            gifPath = "";//pic类型无gif
                            break;
                        case 258:
                            finalRecordType = 258;
                            ext = ".mp4";
                            actualSavePath = mp4PathNoWm;
                            break;
                        case 259:
                            if (isVideoRecord) {
                                ext = ".mp4";
                                finalRecordType = 258;
                                actualSavePath = mp4PathNoWm;
                            } else {
                                ext = ".gif";
                                finalRecordType = 259;
                                actualSavePath = gifPathNoWm;
                            }
                            break;
                    }
                    AREmojiInfo.Builder builder = new AREmojiInfo.Builder();
                    // A new UUID file name is drawn unless the emoji was already collected with a
                    // name, so later actions on a collected emoji reuse that name.
                    if (!faceCollected || TextUtils.isEmpty(recordFileName)) {
                        recordFileName = UUID.randomUUID().toString() + ext;
                    }
                    // The extension is appended only when the path does not already contain it
                    // anywhere; a clean path such as ".../x.gif" is left as it is.
                    if (!TextUtils.isEmpty(actualSavePath) && !actualSavePath.contains(ext)) {
                        actualSavePath += ext;
                    }
                    // The thumb is the clean image for stills and the cover PNG for animations;
                    // both already end in ".png".
                    String actualThumbSavePath = data.thumbNoWmPath;
                    if (!TextUtils.isEmpty(actualThumbSavePath) && !actualThumbSavePath.contains(".png")) {
                        actualThumbSavePath += ".png";
                    }
                    // The material config stores the JSON of the materials used while recording,
                    // the same data the remake button applies again.
                    builder.setName(recordFileName).setUrl(actualSavePath)
                            .setThumbPath(actualThumbSavePath).setGifPath(gifPath).setKeyword(tag).setText(recoTag).setLocal(true).setType(finalRecordType).setWidth(imageWidth).setHeight(imageHeight)
                            .setMaterialConfig(MaterialConfig.toJsonFromMaterials(recordHelper.getPreviewMaterials()));
                    AREmojiInfo emoji = builder.build();
                    // Every finished encode collects the emoji first; collectEmoji adds it only
                    // once, so actions 2 to 4 also collect it.
                    collectEmoji(emoji);
                    // arg1 is the action from startRecord: 1 collect, 2 save to album, 3 publish,
                    // 4 send, matching the buttons in onClick.
                    switch (msg.arg1) {
                        case 1:
                            hideProgress();
                            break;
                        case 2:
                            hideProgress();
                            // dstName is the UUID base name of the watermarked file, so the export
                            // looks up the file that was written with the watermark.
                            String dstName = data.dstName + ext;
                            saveToAlbum(dstName);
                            break;
                        case 3:
                            // Publishing needs a logged-in account and a confirmed publish notice;
                            // otherwise the notice is shown or the login screen opens with this
                            // save path.
                            if (ARAccountManager.isLogin()) {
                                if (PreferenceManager.mmkvPreference.getBoolean(EmotionPreferenceKeys.PUBLISH_NOTICE_CONFIRMED, false)) {
                                    UploadEmojiUtil.uploadEmoji(mContext, emoji, new UploadEmojiUtil.UploadCallback() {
                                        @Override
                                        public void onSuccess(AREmojiInfo info) {
                                            hideProgress();

                                            // After a successful upload the publish button turns
                                            // into a link to the square, and its click listener is
                                            // replaced until resetPublishButton restores it.
                                            publishSquareText.setText(mContext.getString(R.string.go_to_square));
                                            publishSquareIcon.setImageResource(R.drawable.go_to_square_bg);
                                            ToastUtil.showText(mContext, mContext.getString(R.string.emotion_upload_sucess), Toast.LENGTH_SHORT);
                                            // The factory returns the candidate-bar view used
                                            // below to switch tabs; the square view is created so
                                            // that it can receive the PUBLISH life event
                                            // dispatched next.
                                            ArCandLinearChangedView arCandView = EmotionViewFactory.getInstance().createView(ArCandLinearChangedView.class);
                                            EmotionViewFactory.getInstance().createView(ArSquareSoftChangeView.class);
                                            LifeManager.getInstance().dispatchEventWithData(LifeEvent.AREvent.PUBLISH, ArSquareSoftChangeView.class.getSimpleName() + "ARLIFE", info);
                                            publishSquareIcon.setOnClickListener(v -> {
                                                StatisticsManager2.getInstance().addEvent(50216, "0");
                                                if (arCandView != null) {
                                                    arCandView.selectTab(2);
                                                }
                                                // Selects tab 2 of the candidate view and then
                                                // simulates the remake button, so the panel returns
                                                // to recording.
                                                findViewById(R.id.tv_remake).performClick();
                                            });
                                        }

                                        @Override
                                        public void onFailure(AREmojiInfo info) {
                                            hideProgress();
                                            ToastUtil.showText(mContext, mContext.getString(R.string.emotion_upload_failure), Toast.LENGTH_SHORT);
                                        }
                                    });
                                } else {
                                    Utils.showPublishNotice(recordView, publishSquareIcon);
                                    hideProgress();
                                }
                            } else {
                                hideProgress();
                                jumpToLogin(actualSavePath);
                            }
                            break;
                        case 4:
                            // The send branch hands the progress view to ARInputHelper instead of
                            // hiding it here.
                            ARInputHelper helper = new ARInputHelper(mContext);
                            helper.setLoadingView(progressBar);
                            helper.shareWithPopup(rootView, actualSavePath, finalRecordType);
                            break;
                        default:
                            hideProgress();
                            break;
                    }
                    break;
                // Sent when an encoder reports a non-zero result or a wait is interrupted; it only
                // hides the progress overlay, so no emoji is collected.
                case MSG_ENCODE_ALL_FINISHED:
                    hideProgress();
                    break;
                case MSG_SHARE_FINISHED:
                    hideProgress();
                    break;
                default:
                    hideProgress();
                    break;
            }
        }
    };

    /**
     * The order of steps matters: the panel container supplies the managers, the layout must be
     * inflated before initView looks up views, and the path prefixes must be set before
     * generateFilePaths combines them.
     */
    public ImeARPreviewView(Context context, ARPreviewSwitchBean previewSwitchBean) {
        super(context);
        mContext = getContext();
        emotionPanelContainer = EmotionViewFactory.getInstance().createView(AREmotionPanelContainer.class);
        panelSwitchManager = emotionPanelContainer.getPanelSwitchManager();
        materialManager = emotionPanelContainer.getMaterialManager();
        imageWidth = previewSwitchBean.getImageWidth();
        imageHeight = previewSwitchBean.getImageHeight();
        finalImageWidth = previewSwitchBean.getFinalImageWidth();
        finalImageHeight = previewSwitchBean.getFinalImageHeight();
        materialId = previewSwitchBean.getMaterialId();
        recordHelper = previewSwitchBean.getMaterialRecordHelper();
        recordType = previewSwitchBean.getRecordType();
        pngPath = previewSwitchBean.getPngPath();
        mp4Path = previewSwitchBean.getMp4Path();
        wavePath = previewSwitchBean.getWavPath();
        gifPath = previewSwitchBean.getGifPath();
        // Without a panel switch manager soundMagicManager stays null; updateVoiceSwitchText
        // checks for that.
        if (panelSwitchManager != null) {
            soundMagicManager = panelSwitchManager.getSoundMagicManager();
            // deleteOutput removes any earlier processed voice, so encodeAnimation falls back to
            // wavePath until a new voice is processed.
            soundMagicManager.setInputPath(wavePath);
            soundMagicManager.deleteOutput();
        }

        // Inflating with attach true adds the layout under this view, and the returned root is
        // this view, used later as the share popup anchor.
        rootView = LayoutInflater.from(context).inflate(R.layout.arview_ar_preview, this, true);
        filePathPrefix = AREmojiManager.getInstance(mContext).getEmojiDir();
        thumbPathPrefix = AREmojiManager.getInstance(mContext).getHiddenEmojiDir();
        initView();
        setupPreviewByType();
        generateFilePaths();
        // Reports a statistics event tagged with the material id.
        StatisticsManager2.getInstance().addEvent(50214, "0_" + materialId);
    }

    /**
     * Reads the bound material and its recommended texts, looks up every view and wires the click
     * listeners; the caption list falls back to the texts loaded from the manager.
     */
    private void initView() {
        if (materialId > 0) {
            material = materialManager.findById(materialId);
            if (material != null) {
                materialTexts = material.getRecommendInfo();
            }
        }
        if (materialTexts == null) {
            materialTexts = materialManager.loadMaterialTexts(mContext);
        }
        // Only type 258 starts as a video record; type 259 becomes one after a voice is selected.
        isVideoRecord = recordType == 258;
        displayMetrics = getResources().getDisplayMetrics();
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setOnClickListener(v -> {/*do nothing 消费触摸事件*/});
        previewImage = findViewById(R.id.iv_preview);
        editTextView = findViewById(R.id.tv_edittext);
        editTextView.setOnClickListener(this);
        videoView = findViewById(R.id.video_view);
        videoView.setOnClickListener(this);
        voiceSwitchText = findViewById(R.id.tv_voice_switch);
        voiceSwitchText.setOnClickListener(this);
        findViewById(R.id.tv_remake).setOnClickListener(this);
        collectFaceIcon = findViewById(R.id.collect_face_iv);
        collectFaceText = findViewById(R.id.collect_face_tv);
        saveAlbumIcon = findViewById(R.id.save_face_to_album_iv);
        saveAlbumText = findViewById(R.id.save_face_to_album_tv);
        publishSquareIcon = findViewById(R.id.publish_face_to_square_iv);
        publishSquareText = findViewById(R.id.publish_face_to_square_tv);
        sendFaceIcon = findViewById(R.id.send_face_iv);
        collectFaceIcon.setOnClickListener(this);
        saveAlbumIcon.setOnClickListener(this);
        publishSquareIcon.setOnClickListener(this);
        sendFaceIcon.setOnClickListener(this);
        recordView = findViewById(R.id.trv_preview);
        recordView.setDeleteDrawable(getResources().getDrawable(R.drawable.arpreview_edit_remove));//设置删除按钮
        recordView.setObjectSelectedBorderColor(Color.WHITE);//设置边框颜色
        recordView.setObjectSelectedBorderWdith(6);//设置边框宽度
        recordView.setTouchEnable(false);//设置不可手势编辑, 需要手动切换
        // When the overlay's delete button removes the caption, all caption selection state is
        // cleared.
        recordView.setRemoveListener(new TurboRecordView.RemoveListener() {
            @Override
            public void onRemove(MultiTouchObject object) {
                clearSelection();
            }
        });
        // The default caption is placed in a later UI-thread turn rather than inside the
        // constructor; it is only placed when the material has a text picture at index 0.
        recordView.post(new Runnable() {
            @Override
            public void run() {
                if (material != null && !TextUtils.isEmpty(ARMaterialManager.getTextPicPath(material, 0))) {
                    selectMaterialText(0, true);//设置默认选中已绑定的素材
                }
            }
        });
        playButton = findViewById(R.id.play_btn);
        // The play button is only an indicator; its visibility is switched when the video view is
        // clicked.
        playButton.setClickable(false);
        previewFrame = findViewById(R.id.flyt_preview);

    }

    /**
     * Builds the "change voice" label with the current voice name, prefixed by "∙" when there is
     * one, and colors the text from the fourth character onward black. A string of three
     * characters or fewer gets no span.
     */
    private void updateVoiceSwitchText() {
        String soundName = "";
        if (soundMagicManager != null) {
            soundName = soundMagicManager.getMagicName(soundMagicManager.getCheckedId());
            if (!TextUtils.isEmpty(soundName)) {
                soundName = "∙" + soundName;
            }
        }
        SpannableStringBuilder span = new SpannableStringBuilder(String.format(getResources().getString(R.string.arpreview_change_voice), soundName));
        if (span.length() > 3)
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        voiceSwitchText.setText(span);
    }

    /**
     * Type 257 shows the PNG directly. Types 258 and 259 show the TextureView and start the player
     * only once onSurfaceTextureAvailable fires.
     */
    private void setupPreviewByType() {
        switch (recordType) {
            case 257:
                voiceSwitchText.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                ImageOption o = new ImageOption.Builder()
                        .scaleType(ImageView.ScaleType.FIT_XY)
                        .build();
                ImageLoader.with(mContext).load(Scheme.FILE.wrap(pngPath)).apply(o).into(previewImage);
                break;
            case 258:
                videoView.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                videoView.setSurfaceTextureListener(this);
                break;
            case 259:
                videoView.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
                videoView.setSurfaceTextureListener(this);
                break;
            default:
                break;
        }
    }

    /**
     * Resets the caption to "none" (-2) and drops the custom tag; it runs when the overlay object
     * is deleted.
     */
    private void clearSelection() {
        selectedText = null;
        selectedTextIndex = -2;
        currentObject = null;
        customTag = "";
        if (bottomEditAdapter != null) {
            bottomEditAdapter.clearSelected();
        }
    }

    //生成所需的视频文件的路径
    private void generateFilePaths() {
        // Each call draws fresh UUIDs, so files from an earlier encode are never overwritten.
        String uuid = UUID.randomUUID().toString();
        cleanImagePath = filePathPrefix + uuid + ".png";
        gifPathNoWm = filePathPrefix + UUID.randomUUID().toString() + ".gif";
        // The clean video and its cover share one UUID, so the cover in the hidden directory is
        // named after the video.
        String mp4Uuid = UUID.randomUUID().toString();
        mp4PathNoWm = filePathPrefix + mp4Uuid + ".mp4";
        coverPngPath = thumbPathPrefix + mp4Uuid + ".png";

        watermarkName = UUID.randomUUID().toString();
        watermarkImagePath = filePathPrefix + watermarkName + ".png";

        gifName = UUID.randomUUID().toString();
        watermarkGifPath = filePathPrefix + gifName + ".gif";

        mp4Name = UUID.randomUUID().toString();
        watermarkMp4Path = filePathPrefix + mp4Name + ".mp4";
    }

    /**
     * 开始生成gif及mp4等
     *
     * @param action 在保存到图库的时候要加上水印
     */
    private void startRecord(final int action) {
        // Progress stays visible until the handler receives a message; every message type hides it
        // except the send action, which leaves it to ARInputHelper.
        showProgress();
        if (Macro.DEBUG) BDLog.i("hsq", "encode start");
        // The record callback delivers the overlay bitmap; encoding runs on a new thread because
        // it blocks on latches.
        recordView.record(new TurboRecordView.RecordListener() {
            @Override
            public void onRecordFinished(final Bitmap recordImage) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Save to album always encodes again because the watermarked files are
                        // produced only for that action; other actions post a copy of the cached
                        // result.
                        if (recordSaveData != null && !isSaveAlbumAction(action)) {//重复使用已生成的视频
                            Message msg = messageHandler.obtainMessage(MSG_ENCODE_NOT_SQ_FINISHED);
                            msg.arg1 = action;
                            msg.obj = new RecordSaveData(recordSaveData.thumbPath, recordSaveData.thumbNoWmPath, recordSaveData.dstPath,
                                    recordSaveData.dstName, recordSaveData.sharePath);
                            messageHandler.sendMessage(msg);
                        } else {
                            switch (recordType) {
                                case 257:
                                    if (material != null && !TextUtils.isEmpty(ARMaterialManager.getWatermarkPath(material))) {
                                        saveImages(action, recordImage, true);
                                    } else {
                                        saveImages(action, recordImage, false);
                                    }
                                    break;
                                case 259:
                                case 258:
                                    encodeAnimation(action);
                                    break;
                            }
                        }
                    }

                    // Steps run in order on this worker thread: compose the clean mp4 from the
                    // source video, overlay and audio, mix it to also produce the cover,
                    // optionally compose a watermarked mp4, then for gifs convert those mp4s to
                    // gifs. Each asynchronous encoder call is awaited with a one-count latch.
                    private void encodeAnimation(int action) {
                        String dstDir = FilesManager.getInstance().getSdcardPath("ar_emotion_animation");
                        IEncoder composeVideo = EncoderFactory.createEncoder(new File(dstDir));
                        try {
                            // A gif is produced only for type 259 when no voice is selected.
                            boolean isGif = recordType == 259 && !isVideoRecord;
                            composeVideo.start(null);
                            File file = createThumbFile(recordImage, false);
                            if (file != null) {
                                final CountDownLatch downLatch = new CountDownLatch(1);
                                // Uses the processed voice if its output file exists, otherwise
                                // the original recording.
                                File soundFile = new File(soundMagicManager.getOutputPath());
                                composeVideo.composeVideo(file, new File(mp4Path),
                                        new File(mp4PathNoWm),
                                        isVideoRecord, soundFile.exists() ? soundFile : new File(wavePath), isGif,
                                        result -> {
                                            // The mix runs only after a successful compose; on
                                            // failure the latch is released at once so the thread
                                            // carries on.
                                            if (result == 0) {
                                                composeVideo.mixAudio(mp4PathNoWm, coverPngPath,
                                                        mixResult -> downLatch.countDown());
                                            } else {
                                                downLatch.countDown();
                                            }
                                        });
                                downLatch.await();
                            }

                            if (isSaveAlbumAction(action)) {
                                //有加水印的情况下，重新合成一个绘画
                                file = createThumbFile(recordImage, true);
                                if (file != null) {
                                    final CountDownLatch downLatch = new CountDownLatch(1);
                                    File soundFile = new File(soundMagicManager.getOutputPath());
                                    composeVideo.composeVideo(file, new File(mp4Path),
                                            new File(watermarkMp4Path), isVideoRecord,
                                            soundFile.exists() ? soundFile : new File(wavePath), isGif,
                                            result -> downLatch.countDown());
                                    downLatch.await();
                                }
                            }


                            // Gif case: the result records the cover as the clean thumb, the
                            // watermarked gif as the destination and gifName as its base name.
                            if (recordType == 259 && !isVideoRecord) {
                                File tmpFile = new File(watermarkMp4Path);
                                recordSaveData = new RecordSaveData("", coverPngPath, watermarkGifPath, gifName);
                                final CountDownLatch downLatch = new CountDownLatch(1);
                                composeVideo.encodeVideo(5, 222, 296, new File(mp4PathNoWm),
                                        new File(gifPathNoWm), result -> {
                                            // For actions other than save to album the first gif
                                            // posts the message; a save to album waits for the
                                            // watermarked gif and posts from there, so each path
                                            // posts once.
                                            if (!isSaveAlbumAction(action)) {
                                                Message msg = messageHandler.obtainMessage(
                                                        result != 0 ? MSG_ENCODE_ALL_FINISHED : MSG_ENCODE_NOT_SQ_FINISHED);
                                                msg.arg1 = action;
                                                msg.obj = recordSaveData;
                                                messageHandler.sendMessage(msg);
                                            }
                                            downLatch.countDown();
                                        });
                                downLatch.await();

                                if (isSaveAlbumAction(action)) {
                                    final CountDownLatch albumLatch = new CountDownLatch(1);
                                    // Converts the watermarked mp4 written above into the
                                    // watermarked gif.
                                    composeVideo.encodeVideo(5, 222, 296, tmpFile,
                                            new File(watermarkGifPath), result -> {
                                                Message msg = messageHandler.obtainMessage(
                                                        result != 0 ? MSG_ENCODE_ALL_FINISHED : MSG_ENCODE_NOT_SQ_FINISHED);
                                                msg.arg1 = action;
                                                msg.obj = recordSaveData;
                                                messageHandler.sendMessage(msg);
                                                albumLatch.countDown();
                                            });
                                    albumLatch.await();
                                }
                                composeVideo.destroy();
                            } else {
                                // Video case: the watermarked mp4 and its base name are the
                                // destination, and the message is posted without waiting on a
                                // further encode.
                                recordSaveData = new RecordSaveData("", coverPngPath, watermarkMp4Path, mp4Name);
                                Message msg = messageHandler.obtainMessage(
                                        MSG_ENCODE_NOT_SQ_FINISHED);
                                msg.arg1 = action;
                                msg.obj = recordSaveData;
                                messageHandler.sendMessage(msg);
                                composeVideo.destroy();
                            }
                        } catch (InterruptedException e) {
                            if (Macro.DEBUG) BDLog.logException("hsq", e);
                            ErrorAnalyzer.report(1794, "create mp4 error: " + e.getMessage());
                            messageHandler.sendEmptyMessage(MSG_ENCODE_ALL_FINISHED);
                            composeVideo.destroy();
                        }
                    }

                    // Scales the overlay to imageWidth by imageHeight and, if asked, draws the
                    // watermark at the top right, 3 dp from the right edge. For example, with
                    // density 3, width 720 and a 200 px watermark, the watermark spans x 511 to
                    // 711. Both calls write the same cache file, so the latches must finish the
                    // first compose before the second call overwrites it.
                    private File createThumbFile(Bitmap thumb, boolean watermark) {
                        File tmZip;
                        float scale = displayMetrics.density;
                        final Rect recordRect = new Rect(0, 0, thumb.getWidth(), thumb.getHeight());
                        final Rect bgRect = new Rect(0, 0, imageWidth, imageHeight);
                        Bitmap thumbBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                        Canvas thumbCanvas = new Canvas(thumbBitmap);
                        thumbCanvas.drawBitmap(thumb, recordRect, bgRect, null);
                        if (watermark) {
                            Bitmap wmBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_new_hd);
                            Rect wmRect = new Rect(
                                    (int) (imageWidth - wmBitmap.getWidth() - 3 * scale),
                                    0,
                                    (int) (imageWidth - 3 * scale),
                                    wmBitmap.getHeight());
                            thumbCanvas.drawBitmap(wmBitmap, null, wmRect, null);
                        }
                        tmZip = new File(mContext.getCacheDir(), "ar_wartermark_thumb.png");
                        // Deleting first means a failed open leaves no file and the method returns
                        // null, which makes the caller skip the compose.
                        tmZip.delete();
                        try (FileOutputStream out = new FileOutputStream(tmZip)) {
                            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        } catch (IOException e) {
                            if (Macro.DEBUG) BDLog.logException("hsq", e);
                        }
                        return !tmZip.exists() ? null : tmZip;
                    }
                }).start();
            }

        });

    }

    /**
     * Position type 1 places captions at the bottom; any other type, or no material, places them
     * at the top.
     */
    private int getCurrentARMaterialGravity() {
        int gravity = Gravity.TOP;
        if (material != null) {
            switch (material.getPositionType()) {
                case 1:
                    gravity = Gravity.BOTTOM;
                    break;
            }
        }
        return gravity;
    }

    /**
     * Action 2 comes only from the save-to-album button.
     */
    private boolean isSaveAlbumAction(int action) {
        return action == 2;
    }

    @SuppressLint("WrongThread")
    private void saveImages(int action, Bitmap recordImage, boolean share) {
        Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Bitmap textImage = BitmapFactory.decodeFile(pngPath);
        Rect dst = new Rect(0, 0, imageWidth, imageHeight);

        if (isSaveAlbumAction(action)) {
            //save watermark image
            Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark_new_hd);
            Rect rect = new Rect(
                    (int) (imageWidth - watermark.getWidth() - 8 * displayMetrics.density)
                    , 0, (int) (imageWidth - 8 * displayMetrics.density)
                    , watermark.getHeight()
            );
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(textImage, null, dst, null);
            canvas.drawBitmap(recordImage, null, dst, null);
            canvas.drawBitmap(watermark, null, rect, null);
            compressPng(bitmap, watermarkImagePath);
        }

        //image without watermark
        Bitmap cleanBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        Canvas cleanCanvas = new Canvas(cleanBitmap);
        cleanCanvas.drawBitmap(textImage, null, dst, null);
        cleanCanvas.drawBitmap(recordImage, null, dst, null);
        compressPng(cleanBitmap, cleanImagePath);

        String sharePath = null;
        if(share){
            sharePath = FilesManager.getInstance().getSdcardPath("ar_preview_share");
            // Share card: a 720 by 1290 white canvas holding the clean image at (36,36) to
            // (684,900), which is 648 by 864, and the material's bottom image at (36,930) to
            // (684,1254), which is 648 by 324.
            Bitmap sharePic = Bitmap.createBitmap(684 + 36, 1254 + 36, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sharePic);
            Bitmap shareBottom = BitmapFactory.decodeFile(ARMaterialManager.getWatermarkPath(material));
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(cleanBitmap, null, new Rect(36, 36, 684, 900), null);
            canvas.drawBitmap(shareBottom, null, new Rect(36, 930, 684, 1254), null);
            compressPng(sharePic, sharePath);
        }

        // thumbNoWmPath is the clean image the handler saves for stills; the watermarked path is
        // recorded even when action 2 did not write that file.
        recordSaveData = new RecordSaveData("", cleanImagePath, watermarkImagePath, watermarkName, sharePath);

        Message msg = messageHandler.obtainMessage(MSG_ENCODE_NOT_SQ_FINISHED);
        msg.arg1 = action;
        msg.obj = recordSaveData;
        messageHandler.sendMessage(msg);
    }

    /**
     * Writes a lossless PNG to the path and overwrites any existing file; an IOException is only
     * logged in debug builds, and the caller is not told.
     */
    private static void compressPng(Bitmap source, String path) {
        try (OutputStream out = FileUtils.openOutputStream(path, false)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            if (Macro.DEBUG) BDLog.logException("hsq", e);
        }
    }

    /**
     * Adds the emoji to the manager only on the first call but updates the collect button every
     * time.
     */
    private void collectEmoji(AREmojiInfo emoji) {
        if (!faceCollected) {
            AREmojiManager.getInstance(mContext).addEmoji(emoji, null);
            faceCollected = true;
        }
        collectFaceIcon.setImageResource(R.drawable.collect_face_has_select);
        collectFaceText.setText(R.string.face_has_collect);
    }

    /**
     * Exports only once per recording; later calls only show the toast again.
     */
    private void saveToAlbum(String dstName) {
        if (!faceSaved) {
            AREmojiManager.getInstance(mContext).exportEmojiToAlbum(dstName);
            faceSaved = true;
            saveAlbumText.setText(R.string.face_has_save);
            Toast.makeText(mContext, R.string.face_has_save, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.face_has_save, Toast.LENGTH_SHORT).show();
        }
    }

    private void resetCollectButton() {
        collectFaceIcon.setImageResource(R.drawable.collect_face_bg);
        collectFaceText.setText(R.string.collect_face);
    }

    private void resetSaveButton() {
        saveAlbumText.setText(R.string.save_face_to_album);
    }

    /**
     * Also restores the click listener that a successful upload replaced with the go-to-square
     * action.
     */
    private void resetPublishButton() {
        publishSquareIcon.setImageResource(R.drawable.publish_face_to_square_bg);
        publishSquareIcon.setOnClickListener(this);
        publishSquareText.setText(R.string.publish_face_to_square);
    }

    /**
     * After a caption or voice change the cached files no longer match the preview, so the flags
     * and buttons are reset, the cache is dropped and new paths are drawn; the next action encodes
     * again and may collect or save again.
     */
    private void resetState() {
        faceCollected = false;
        resetCollectButton();
        faceSaved = false;
        resetSaveButton();
        resetPublishButton();
        recordSaveData = null;
        recordView.setTouchEnable(false);
        generateFilePaths();
    }

    /**
     * 重置recordView的绘图内容为保存的对象
     */
    private void addObject(MultiTouchObject savedObject) {
        // A null backup leaves the overlay empty while the saved index is still restored into the
        // list selection.
        recordView.removeAllObjects();
        currentObject = savedObject;
        selectedTextIndex = savedTextIndex;
        if (savedObject != null) {
            recordView.addObject(savedObject);
        }
        notifyEditSelection(savedTextIndex);
    }

    /**
     * 选中一个文字
     */
    private void selectMaterialText(int index, boolean first) {
        // Expects an index within materialTexts. A material text picture takes precedence over
        // plain text. With first true, the new object's placement becomes the shared touch
        // position; otherwise that shared position is applied to the new object, so a swapped
        // caption keeps its place, scale and angle.
        if (materialTexts != null && materialTexts.size() > 0) {
            recordView.removeAllObjects();
            Resources resources = mContext.getResources();
            int gravity = Gravity.TOP;
            if (material != null) {
                String textPicPath = ARMaterialManager.getTextPicPath(material, index);
                gravity = getCurrentARMaterialGravity();
                if (!TextUtils.isEmpty(textPicPath)) {
                    Bitmap textBitmap = BitmapFactory.decodeFile(textPicPath);
                    currentObject = new ImageObject(textBitmap, resources);
                    recordView.addImageObject(mContext, (ImageObject) currentObject, gravity);
                } else {
                    currentObject = new TextObject(materialTexts.get(index).getRecommendText(), resources);
                    recordView.addTextObject(mContext, (TextObject) currentObject, gravity);
                }
            } else {
                currentObject = new TextObject(materialTexts.get(index).getRecommendText(), resources);
                recordView.addTextObject(mContext, (TextObject) currentObject, gravity);
            }
            if (currentObject != null) {
                if (first) {
                    PositionAndScale point = new PositionAndScale();
                    recordView.getPositionAndScale(currentObject, point);
                    recordView.getCurrentTouchPointPosAndScale().set(point.getXOff(), point.getYOff(), point.isUpdateScale(), point.getScale(), point.isUpdateScaleXY(), point.getScaleX(), point.getScaleY(), point.isUpdateAngle(), point.getAngle());
                } else {
                    if (currentObject.setPositionAndScale(recordView.getCurrentTouchPointPosAndScale())) {
                        recordView.invalidate();
                    }
                }
            }
            // The index is set after the object is placed, so callers read the new selection
            // through notifyEditSelection.
            selectedTextIndex = index;
            selectedText = materialTexts.get(index);
        }
    }

    /**
     * 开启文字编辑底部面板
     *
     * @param toggle 开关
     */

    private void toggleEditBottom(boolean toggle) {
        // Closing a panel that was never inflated does nothing; the first open inflates the stub
        // and builds the list.
        if (editBottomStub == null && !toggle) {
            return;
        }
        if (editBottomStub == null) {
            editBottomStub = findViewById(R.id.ar_preview_edit_bottom);
            editBottomStub.inflate();
            initEditBottom();
        }
        editBottomLayout.setVisibility(toggle ? VISIBLE : GONE);
        // The open height is the preview area plus the edit bar, and the closed height is the
        // plain view height. The same value is pushed to the make view and the keymap's soft size
        // so the keyboard area follows.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.height = toggle
                ? getResources().getDimensionPixelSize(R.dimen.ar_preview_area_height) + getResources().getDimensionPixelSize(R.dimen.ar_preview_edit_bottom_height)
                : getResources().getDimensionPixelSize(R.dimen.ar_preview_view_height);
        setLayoutParams(layoutParams);
        EmotionViewFactory.getInstance().createView(ArMakeSoftChangeView.class).getView().getLayoutParams().height = layoutParams.height;
        Emotion.getKeymapViewManager().setSoftSize(ImeBaseGlobal.softWidth, layoutParams.height);
    }

    /**
     * 开启输入面板
     *
     * @param toggle 开关
     */

    private void toggleCustomTagPanel(boolean toggle) {
        // Opening draws the candidate view and this view into bitmaps, pauses the video and grabs
        // its frame, then shows them with a translucent dark cover as a static background behind
        // the tag keyboard.
        KeymapViewManager kvm = Emotion.getKeymapViewManager();
        if (toggle) {
            int cover = Color.parseColor("#4D000000");
            int[] loc = new int[2];
            kvm.getKeymapView().getLocationInWindow(loc);
            final Bitmap bgBitmap = Bitmap.createBitmap(Global.displayWidth, Global.screenWidth, Bitmap.Config.ARGB_8888);
            Canvas bgCanvas = new Canvas(bgBitmap);

            Bitmap bottomBitmap = Bitmap.createBitmap(Global.displayWidth, Global.scrollOffsetUnit, Bitmap.Config.ARGB_8888);

            candEmotionView = ((Emotion) ServiceLocator2.getService(IEmotion.class)).createView(mContext, "cand/emotion", null);
            candEmotionView.draw(bgCanvas);

            softEmotionView = ((Emotion) ServiceLocator2.getService(IEmotion.class)).createView(mContext, "soft/emotion", null);
            Canvas bottomCanvas = new Canvas(bottomBitmap);
            // Draws this view into the bottom bitmap, which the mask paints below the candidate
            // area at y = Global.screenWidth.
            draw(bottomCanvas);

            final Paint paint = new Paint();
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                videoBitmap = videoView.getBitmap();
            }
            View maskView = new View(mContext) {
                @Override
                protected void onDraw(Canvas canvas) {
                    canvas.drawBitmap(bgBitmap, 0, 0, paint);
                    canvas.drawBitmap(bottomBitmap, 0, Global.screenWidth, paint);
                    if (videoBitmap != null) {
                        canvas.drawBitmap(videoBitmap, previewFrame.getLeft(), previewFrame.getTop() + Global.screenWidth, paint);
                    }
                    canvas.drawColor(cover);
                }
            };
            maskView.setBackground(emotionPanelContainer.getBackgroundDrawable());
            maskView.setBackgroundResource(R.drawable.ai_voice_input_bg);
            if (keyboardTagPanel == null) {
                // The panel is created once with this view's height minus scrollOffsetUnit; later
                // opens only replace its content. Confirm closes it through this method.
                keyboardTagPanel = new CustomTagByKeyboradPanel(mContext, maskView, ViewGroup.LayoutParams.MATCH_PARENT, getHeight() - Global.scrollOffsetUnit);
                keyboardTagPanel.setOnConfirmClick(v -> toggleCustomTagPanel(false));
            } else {
                keyboardTagPanel.replaceContent(maskView);
            }
            keyboardTagPanel.initInputConnection();
        } else if (ImeBaseGlobal.inputState == 5) {
            String tag = keyboardTagPanel.getTag();
            if (!TextUtils.isEmpty(tag)) {
                customTag = tag;
                applyCustomTag();
                // Index -1 highlights the custom-tag row at list position 0.
                bottomEditAdapter.selectItem(-1);
            }
            keyboardTagPanel.releaseInputConnection();
            final KeymapViewManager panelKvm = ServiceLocator2.getService(IPanel.class).getKeymapViewManager();
            panelKvm.setCandView(candEmotionView);
            panelKvm.replaceView(softEmotionView);
            kvm.setCandSize(candEmotionView.getWidth(), candEmotionView.getHeight(), null);
            kvm.setSoftSize(softEmotionView.getWidth(), softEmotionView.getHeight());
        }
        // The FAB state event is posted on both open and close.
        notifyFabState();
    }

    /**
     * 应用自定义标签
     */

    private void applyCustomTag() {
        // An empty tag changes nothing. Otherwise the overlay is replaced with a text object and
        // the selection is set to -1; the shared placement is applied only when the touch state
        // holds a scale, scale XY or angle update.
        if (!TextUtils.isEmpty(customTag)) {
            selectedText = null;
            selectedTextIndex = -1;
            recordView.removeAllObjects();
            currentObject = new TextObject(customTag, getResources());
            recordView.addTextObject(mContext, (TextObject) currentObject, getCurrentARMaterialGravity());
            notifyEditSelection(selectedTextIndex);
            PositionAndScale pos = recordView.getCurrentTouchPointPosAndScale();
            if (pos.isUpdateScaleXY() || pos.isUpdateScale() || pos.isUpdateAngle()) {
                if (currentObject.setPositionAndScale(recordView.getCurrentTouchPointPosAndScale())) {
                    recordView.invalidate();
                }
            }
        }
    }

    /**
     * 初始化文字编辑底部面板
     */
    private void initEditBottom() {
        // The list holds the custom-tag row followed by one row per material text, marked as
        // recommended when the material has a text picture at that index.
        editBottomLayout = findViewById(R.id.llyt_edit_bottom);
        findViewById(R.id.tv_edit_cancel).setOnClickListener(this);
        findViewById(R.id.tv_edit_finish).setOnClickListener(this);
        findViewById(R.id.bottom).requestLayout();
        bottomEditAdapter = new BottomEditListAdapter(new ArrayList<BottomEditDataBean>() {
            {
                for (int i = 0; i < materialTexts.size(); i++) {
                    boolean recommend = material == null ? false : !TextUtils.isEmpty(ARMaterialManager.getTextPicPath(material, i));
                    add(new BottomEditDataBean(materialTexts.get(i).getRecommendText(), false, recommend, false));
                }
            }
        });
        RecyclerView recyclerView = findViewById(R.id.llyt_edit_list);
        recyclerView.setLayoutManager(new FlowLayoutManager());
        recyclerView.setAdapter(bottomEditAdapter);
    }

    /**
     * 声音选择面板
     *
     * @param toggle 开关
     */

    private void toggleSoundPicker(boolean toggle) {
        // Inflates the picker on first open and slides it down by the margin; closing slides it
        // back and hides the stub when the animation ends or is cancelled.
        if (soundPickerStub == null && !toggle) {
            return;
        }
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.ar_preview_sound_picker_bottom_margin);
        if (soundPickerStub == null) {
            soundPickerStub = findViewById(R.id.sound_picker_viewstub);
            soundPickerStub.inflate();
            soundPicker = findViewById(R.id.sound_picker);
        }
        ObjectAnimator animator = null;
        if (toggle) {
            soundPickerStub.setVisibility(VISIBLE);
            animator = ObjectAnimator.ofFloat(soundPicker, "translationY", 0, margin);
            animator.setDuration(200).start();
            // The voice at the moment of opening is captured so that cancel can restore it unless
            // it is -3 or unchanged.
            int savedSoundId = soundMagicManager.getCheckedId();
            soundPickerListener = new SoundMagicPicker.ISoundPickerListener() {
                @Override
                public void onCanceled() {
                    if (savedSoundId != -3 && savedSoundId != soundMagicManager.getCheckedId()) {
                        selectSound(savedSoundId);
                    }
                    toggleSoundPicker(false);
                }

                @Override
                public void onConfirmed() {
                    toggleSoundPicker(false);
                }

                @Override
                public void onSoundSelected(int soundId) {
                    // A new voice makes the cached outputs stale, so the state is reset before the
                    // voice is applied.
                    resetState();
                    selectSound(soundId);
                    StatisticsManager2.getInstance().addEventValue(50198, soundId);
                }
            };
            // A tap outside the picker confirms the current choice.
            findViewById(R.id.sound_picker_touch_outside).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundPickerListener.onConfirmed();
                }
            });
            soundPicker.setListener(soundPickerListener);
            soundPicker.refresh();
        } else {
            animator = ObjectAnimator.ofFloat(soundPicker, "translationY", margin, 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (soundPickerStub != null) {
                        soundPickerStub.setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (soundPickerStub != null) {
                        soundPickerStub.setVisibility(GONE);
                    }
                }

            });
        }
        // Starts the open or close animation built above.
        animator.setDuration(200).start();
    }

    /**
     * 选择声音
     */
    private void selectSound(int soundId) {
        soundMagicManager.setCheckedId(soundId);
        updateVoiceSwitchText();
        if (soundId == -1) {
            isVideoRecord = false;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(0, 0);
            }
        } else {
            isVideoRecord = true;
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(1, 1);
            }
            showProgress();
            soundMagicManager.process(soundMagicManager.getConfigById(soundId), this);
        }
    }

    /**
     * 修改选中状态
     *
     * @param index 0 - n: 文字列表中的位置，-1 自定义标签
     */
    private void notifyEditSelection(int index) {
        if (bottomEditAdapter != null) {
            bottomEditAdapter.selectItem(index);
        }
    }


    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture texture, int width, int height) {
        if (259 == recordType) {
            soundMagicManager.setCheckedId(-1);
            startPreviewPlayer(texture, wavePath);
        } else if (258 == recordType) {
            if (material != null && material.getSoundId() != 0) {
                soundMagicManager.setCheckedId(material.getSoundId());
                soundMagicManager.process(soundMagicManager.getConfigById(material.getSoundId()), new SoundProcessListener() {
                    @Override
                    public void onProcessSuccess() {
                        startPreviewPlayer(texture, soundMagicManager.getOutputPath());
                    }

                    @Override
                    public void onProcessFailed(String msg) {
                        startPreviewPlayer(texture, wavePath);
                    }
                });
            } else {
                soundMagicManager.setCheckedId(-2);
                startPreviewPlayer(texture, wavePath);
            }
        }
        updateVoiceSwitchText();
    }

    /**
     * 开启视频预览
     */

    private void startPreviewPlayer(SurfaceTexture surface, String audioPath) {
        try {
            mediaPlayer = new ARMediaPlayer();
            Surface drawSurface = new Surface(surface);
            mediaPlayer.setSurface(drawSurface);
            mediaPlayer.setDataSources(mp4Path, audioPath);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (recordType == 258)
                mediaPlayer.setVolume(1, 1);
            else                   //如果是GIF需要静音
                mediaPlayer.setVolume(0, 0);
            // When playback completes, the video and audio players are released.
            mediaPlayer.setOnCompletionListener((videoPlayer, audioPlayer) -> {
                videoPlayer.release();
                audioPlayer.release();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    /**
     * The player is released and dropped here. Returning true tells the TextureView to release the
     * SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    /**
     * Resumes a player that onDetachedFromWindow paused.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        // The panel switch manager is dropped when the view leaves the window.
        panelSwitchManager = null;
        if (!jumpedToLogin) {//如果没跳转去登陆，那么需要删除中间文件
            deleteTempFiles();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 通知fab button
     */

    private void notifyFabState() {
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, false));
    }

    @Override
    public void onClick(View view) {
        // Clicks that follow one another too quickly are ignored.
        if (AvoidDoubleClickUtil.isDoubleClick()) {
            return;
        }
        int vid = view.getId();
        // Remake serializes the materials used for recording and applies them to the panel
        // container again.
        if (vid == R.id.tv_remake) {
            String recordingConfig = MaterialConfig.toJsonFromMaterials(recordHelper.getPreviewMaterials());
            AREmotionPanelContainer areContainer = EmotionViewFactory.getInstance().createView(AREmotionPanelContainer.class);
            areContainer.applyMaterialConfig(recordingConfig);
            ActionLogger.getInstance().log(794);

        } else if (vid == R.id.video_view) {
            if (mediaPlayer != null) {
                boolean isPlaying = mediaPlayer.isPlaying();
                if (isPlaying) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
                // isPlaying was read before toggling, so the play button shows just after the
                // video is paused.
                playButton.setVisibility(isPlaying ? VISIBLE : GONE);
            }
        } else if (vid == R.id.tv_voice_switch) {
            // An open edit panel is closed and the state reset before the voice picker opens.
            if (editBottomLayout != null && editBottomLayout.getVisibility() == VISIBLE) {
                toggleEditBottom(false);
                resetState();
            }
            toggleSoundPicker(true);
            ActionLogger.getInstance().log(796);
        } else if (vid == R.id.tv_edittext) {
            if (Macro.ACTION_LOG_ENABLED) {
                ActionLogger.getInstance().log(774);
            }
            // Editing starts only while touch editing is off. It saves the index, copies the
            // current object as a backup or places text 0 if there is none, and then enables
            // gestures.
            if (recordView == null || !recordView.isTouchEnable()) {
                toggleSoundPicker(false);
                toggleEditBottom(true);
                savedTextIndex = selectedTextIndex;
                if (currentObject == null) {
                    backupObject = null;
                    selectMaterialText(0, true);//recordview 手势编辑切换
                } else {
                    if (currentObject instanceof TextObject) {
                        backupObject = new TextObject((TextObject) currentObject);
                    } else if (currentObject instanceof ImageObject) {
                        backupObject = new ImageObject((ImageObject) currentObject);
                    }
                }
                notifyEditSelection(selectedTextIndex);
                if (recordView != null) {
                    recordView.setTouchEnable(true);
                }
            }
        } else if (vid == R.id.tv_edit_cancel) {
            toggleEditBottom(false);
            addObject(backupObject);//使用backup恢复编辑前的对象
            recordView.setTouchEnable(false);//设置手势编辑状态
        } else if (vid == R.id.tv_edit_finish) {
            // Finishing keeps the edited overlay but drops the cached outputs so the next action
            // encodes the new caption.
            toggleEditBottom(false);
            resetState();
        } else if (vid == R.id.collect_face_iv) {
            // Collect and save skip encoding once they are done; publish and send always call
            // startRecord, which may reuse the cache.
            if (faceCollected) {
                Toast.makeText(mContext, R.string.face_has_collect, Toast.LENGTH_SHORT).show();
            } else {
                startRecord(1);
            }
            StatisticsManager2.getInstance().addEvent(50215, "0_1");
        } else if (vid == R.id.save_face_to_album_iv) {
            if (faceSaved) {
                Toast.makeText(mContext, R.string.face_has_save, Toast.LENGTH_SHORT).show();
            } else {
                startRecord(2);
            }
            StatisticsManager2.getInstance().addEvent(50215, "0_2");
        } else if (vid == R.id.publish_face_to_square_iv) {
            startRecord(3);
            StatisticsManager2.getInstance().addEvent(50215, "0_3");
        } else if (vid == R.id.send_face_iv) {
            startRecord(4);
            StatisticsManager2.getInstance().addEvent(50215, "0_4");
        }
    }

    /**
     * Packs the record type, paths, sizes, material, caption state and any cached outputs so the
     * login flow can rebuild the preview. Once a caption is chosen (index not -2), dstPath
     * replaces the original media path. Setting jumpedToLogin keeps the watermarked files on
     * detach.
     */
    private void jumpToLogin(String dstPath) {
        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean pathChanged = selectedTextIndex != -2;
        switch (recordType) {
            case 257:
                intent.putExtra("record_type", 257);
                if (pathChanged) {
                    intent.putExtra("png_path", dstPath);
                } else {
                    intent.putExtra("png_path", pngPath);
                }
                break;
            case 258:
                intent.putExtra("record_type", 258);
                if (pathChanged) {
                    intent.putExtra("mp4_path", dstPath);
                } else {
                    intent.putExtra("mp4_path", mp4Path);
                }
                intent.putExtra("gif_path", gifPath);
                break;
            case 259:
                intent.putExtra("record_type", 259);
                if (pathChanged) {
                    intent.putExtra("mp4_path", dstPath);
                } else {
                    intent.putExtra("mp4_path", mp4Path);
                }
                intent.putExtra("gif_path", gifPath);
                break;
        }
        intent.putExtra("final_image_width", finalImageWidth);
        intent.putExtra("final_image_height", finalImageHeight);
        intent.putExtra("image_width", imageWidth);
        intent.putExtra("image_height", imageHeight);
        intent.putExtra("wave_path", wavePath);
        intent.putExtra("material_id", material == null ? -1 : material.getId());
        intent.putExtra("jump_login_type", 2);
        intent.putIntegerArrayListExtra("material_list", recordHelper.getPreviewMaterialIds());
        intent.putExtra("face_has_collect", faceCollected);
        if (pathChanged) {
            intent.putExtra("user_has_edit_word", selectedTextIndex != -2);
        }
        if (recordSaveData != null) {
            intent.putExtra("thumb_path", nonNullPath(recordSaveData.thumbPath));
            intent.putExtra("thumb_no_wmpath", nonNullPath(recordSaveData.thumbNoWmPath));
            intent.putExtra("dst_path", nonNullPath(recordSaveData.dstPath));
            intent.putExtra("dst_name", nonNullPath(recordSaveData.dstName));
            intent.putExtra("share_path", nonNullPath(recordSaveData.sharePath));
        }
        intent.putExtra("record_file_name", recordFileName);
        intent.putExtra("gif_path_no_wm", gifPathNoWm);
        intent.putExtra("mp4_path_no_wm", mp4PathNoWm);

        mContext.startActivity(intent);
        jumpedToLogin = true;
    }

    /**
     * Maps null or empty to "".
     */
    private String nonNullPath(String path) {
        return TextUtils.isEmpty(path) ? "" : path;
    }

    /**
     * Result of the voice processing started in selectSound. The audio is swapped only when a
     * player exists and the picker has been inflated; a swap failure shows the same toast as a
     * processing failure.
     */
    @Override
    public void onProcessSuccess() {
        hideProgress();
        if (mediaPlayer != null && soundPicker != null) {
            try {
                playButton.setVisibility(GONE);
                mediaPlayer.replaceAudio(soundMagicManager.getOutputPath());
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.showTextRes(mContext, R.string.arpreview_change_voice_failed, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onProcessFailed(String msg) {
        hideProgress();
        ToastUtil.showTextRes(mContext, R.string.arpreview_change_voice_failed, Toast.LENGTH_LONG);
    }

    private void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Deletes only the watermarked outputs; the clean files that a collected emoji points to are
     * kept.
     */
    private void deleteTempFiles() {
        FileUtils.delete(watermarkImagePath);
        FileUtils.delete(watermarkMp4Path);
        FileUtils.delete(watermarkGifPath);
    }

    /**
     * Position 0 is the custom-tag row and position p maps to text index p - 1, so selectItem
     * takes a text index and adds one.
     */
    class BottomEditListAdapter extends RecyclerView.Adapter<BottomEditListVH> {
        private List<BottomEditDataBean> items = new ArrayList<BottomEditDataBean>() {
            {
                add(new BottomEditDataBean(Emotion.getAppContext().getString(R.string.ar_custom), false, false, true));
            }
        };

        public BottomEditListAdapter(List<BottomEditDataBean> data) {
            items.addAll(data);
        }

        @Override
        public BottomEditListVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BottomEditListVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.ar_preview_bottom_edit_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(BottomEditListVH holder, int position) {
            BottomEditDataBean bean = items.get(position);
            holder.contentText.setText(bean.content);
            holder.contentText.setSelected(bean.selected);
            int drawableLeft = 0;
            int drawableRight = 0;
            if (bean.editable) {
                drawableLeft = R.drawable.ic_ar_preview_bottom_list_item_edit;
            } else if (bean.recommended) {
                drawableRight = R.drawable.ar_preview_bottom_edit_recommend_ic;
            }
            holder.contentText.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, drawableRight, 0);
            // The custom row opens the tag keyboard; any other row selects its text. For example,
            // position 3 selects materialTexts[2].
            holder.itemView.setOnClickListener(v -> {
                if (bean.editable) {//自定义
                    toggleCustomTagPanel(true);
                } else {
                    selectMaterialText(position - 1, false);
                    notifyEditSelection(selectedTextIndex);
                    selectItem(position - 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void clearSelected() {
            for (BottomEditDataBean i : items) {
                i.selected = false;
            }
            notifyDataSetChanged();
        }

        /**
         * Takes a text index; -1 selects the custom row, and out-of-range values such as -2 leave
         * the list unchanged.
         */
        public void selectItem(int index) {
            if (index + 1 >= 0 && index + 1 < items.size()) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).selected = index + 1 == i;
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the row view and its text view, looked up once by id.
     */
    static class BottomEditListVH extends RecyclerView.ViewHolder {
        public View itemView;
        public ImeTextView contentText;

        public BottomEditListVH(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.contentText = itemView.findViewById(R.id.content);
        }
    }

    /**
     * One list row: its text, whether it is highlighted, whether it shows the recommended mark,
     * and whether it is the editable custom-tag row, which shows an edit icon instead.
     */
    static class BottomEditDataBean {
        public String content;
        public boolean selected;
        public boolean recommended;
        public boolean editable;

        public BottomEditDataBean(String content, boolean selected, boolean recommended, boolean editable) {
            this.content = content;
            this.selected = selected;
            this.recommended = recommended;
            this.editable = editable;
        }
    }

    /**
     * Encode result: thumbPath is empty wherever it is built here, thumbNoWmPath is the clean
     * thumb, dstPath is the watermarked output and dstName its base name, and sharePath is set
     * only for stills that have a share card.
     */
    static class RecordSaveData {
        String thumbPath;
        String thumbNoWmPath;
        String dstPath;
        String dstName;
        String sharePath;

        /**
         * Leaves sharePath null, as the animation branches need no share card.
         */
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
}
