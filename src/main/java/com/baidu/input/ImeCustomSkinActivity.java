/*
 * Runs a screen where the user edits a custom keyboard theme on three pager pages: background
 * brightness and blur, key shape, color and alpha, and word color. A live preview shows each edit.
 * onCreate checks a guard extra, resolves the theme directory and picks a new or existing theme
 * from the intent. It then has DiyResHandler prepare resources; the prepare callbacks hop to
 * mHandler, and applyLoadResult builds a DiyThemeController that serves as background, key and
 * word controller, so widget edits reach the preview. The finish button queues SaveDiyThemeRunner
 * on a worker HandlerThread, which stages files, packs the theme and starts ThemeInstallRunner,
 * whose toUI result returns to mHandler as message 1. onDestroy nulls mHandler and queues
 * ReleaseRunner on the same worker, which frees resources and quits the thread.
 */
package com.baidu.input;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.ToastUtil;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.ThemeLoader;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.layout.widget.ColorPickerView;
import com.baidu.input.layout.widget.HorizontalListView;
import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.layout.widget.SeekbarView;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ThemeInstallRunner;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.input.theme.diy.DiyResHandler;
import com.baidu.input.theme.diy.DiyThemeController;
import com.baidu.input.theme.diy.DiyThemeDisplayView;
import com.baidu.input.theme.diy.DiyThemeSaver;
import com.baidu.input.theme.diy.DiyUtils;
import com.baidu.input.theme.diy.KeyShapeAdapter;
import com.baidu.input.theme.diy.NoScrollViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImeCustomSkinActivity extends ImeHomeFinishActivity
        implements View.OnClickListener, IRunListener, DiyResHandler.IDiyThemeResPrepare {
    // Keeps RGB and scales alpha to 70%, used for the pressed state of banner buttons
    private static final float[] dimColorMatrix = {
            1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 1f, 0, 0, 0, 0, 0, 0.7f, 0
    };

    /**
     * Holds the three pre-inflated setting pages in order: index 0 background, 1 key, 2 word. The
     * tab click cases in onClick and the page-change listener rely on this order.
     */
    private NoScrollViewPager viewPager;
    private List<View> pages;

    /**
     * Underline image that slides under the selected tab. cursorWidth is the scaled bitmap width,
     * cursorOffset centers it inside a third of the screen, and currentTab is the last selected
     * page, which tells the next animation where to start.
     */
    private ImageView cursor;
    private int cursorWidth;
    private int cursorOffset = 0;
    private int currentTab = 0;
    private TextView keyTab;
    private TextView wordTab;
    private TextView bgTab;

    private TextView keyShapeLabel;
    private TextView keyColorLabel;
    private TextView keyAlphaLabel;
    private TextView bgBrightLabel;
    private TextView bgBlurLabel;
    private TextView wordColorLabel;

    private ColorPickerView keyColorPicker;
    private ColorPickerView wordColorPicker;

    private SeekbarView keyAlphaBar;
    private SeekbarView bgBrightBar;
    private SeekbarView bgBlurBar;

    private HorizontalListView keyShapeList;
    private ImageView leftMore;
    private ImageView rightMore;
    private KeyShapeAdapter keyShapeAdapter;

    private ImageView backButton;
    private ImageView finishButton;
    private ImageView restoreButton;

    /**
     * Read from the intent: 0 creates a new theme, 1 edits the existing skin file named by
     * custom_skin_path, and any other value finishes the activity.
     */
    private int customSkinType;
    private ThemeInfo themeInfo;
    private String skinName;
    /**
     * Staging directory under themeDir. Save recreates it empty and deletes it afterwards; restore
     * reads from it for type 1.
     */
    private String tempDir;
    private File tempDirFile;
    private String themeDir;
    /**
     * Loader whose values seed the setting widgets. It is replaced by the prepare result, by
     * restoreDefaults and by the finish click.
     */
    private ThemeLoader themeData;
    private KeymapLoader keymapLoader;
    Bitmap cursorBitmap = null;
    private StateListDrawable backButtonDrawable = null;
    private StateListDrawable finishButtonDrawable = null;
    private StateListDrawable restoreButtonDrawable = null;

    private DiyThemeDisplayView displayView;
    private DiyThemeController diyThemeController;
    private BackgroundController backgroundController;
    private KeyController keyController;
    private WordController wordController;

    /**
     * Set on the worker thread when an install starts and cleared in toUI once its result is
     * forwarded; toUI ignores callbacks while it is null.
     */
    private ThemeInstallRunner themeInstallRunner = null;

    /**
     * Started in onCreate before anything is posted to it; both save and release run here, so a
     * release queued in onDestroy runs after any save already queued.
     */
    private HandlerThread workerThread =
            new HandlerThread("CustomSkinActivity");
    private Handler workerHandler;
    private ReleaseRunner releaseRunner = new ReleaseRunner();

    private DiyResHandler diyResHandler;

    /**
     * Main-thread message codes: 1 carries an install result (arg1 result, obj error), 2 shows the
     * apply progress, 3 dismisses it. onDestroy sets this field to null, so every poster copies it
     * to a local and checks for null first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleInstallMessage(msg);
                    break;
                case 2:
                    DiyUtils.showProgress(ImeCustomSkinActivity.this, null,
                            getResources().getString(R.string.custom_theme_apply));
                    break;
                case 3:
                    DiyUtils.dismissProgress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * All three controller setters receive the same DiyThemeController in applyLoadResult; until
     * then the widget listeners drop their events through their null checks.
     */
    public void setBackgroundController(BackgroundController backgroundController) {
        this.backgroundController = backgroundController;
    }

    public void setKeyController(KeyController keyController) {
        this.keyController = keyController;
    }

    public void setWordController(WordController wordController) {
        this.wordController = wordController;
    }

    /**
     * Receives seekbar progress as a float percentage from the background page bars.
     */
    public interface BackgroundController {

        void onBgBrightnessChanged(float percent);

        void onBgBlurChanged(float percent);
    }

    public interface KeyController {

        void onKeyShapeChanged(Bitmap bitmap, String name);

        void onKeyAlphaChanged(float percent);

        void onKeyColorChanged(int color);
    }

    public interface WordController {

        void onWordColorChanged(int color);
    }

    /**
     * Pages are inflated up front and never recreated. instantiateItem returns the page view
     * itself as the key, so isViewFromObject is a plain identity check, and destroyItem only
     * detaches the view, which keeps it alive for later reuse.
     */
    public class CustomSkinPagerAdapter extends PagerAdapter {

        public List<View> views;

        public CustomSkinPagerAdapter(List<View> view) {
            this.views = view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inserting at index 0 rather than appending; the pager identifies pages by the
            // returned object, not by child order.
            container.addView(views.get(position), 0);

            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, and it is skipped when the
        // activity is already finishing.
        if (!isFinishing()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        Intent intent = getIntent();
        // Finishes unless the intent carries the expected integer under "key". In that case no
        // worker thread is started, so workerHandler stays null and postToWorker in onDestroy does
        // nothing.
        if (intent.getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }

        setContentView(R.layout.activity_custom_skin);

        // The Handler is built on the worker's looper, so the thread must be started first.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // init resolves tempDir, loadThemeFromIntent starts preparation, and initViews binds
        // widgets while themeData is still null, so defaults show first. Prepare results are
        // posted through mHandler, so applyLoadResult runs only after onCreate returns and the
        // views exist.
        init();
        loadThemeFromIntent();
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.custom_skin_banner_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.custom_skin_banner_finish:
                // Takes the controller's current loader, copies the preview's state into it with
                // syncThemeFromView, then queues the save. If no controller exists yet, because
                // loading failed or has not finished, nothing is saved; the guide flag is cleared
                // either way.
                ActionLogger.getInstance().logAction(258);
                ThemeInstallRunner.setEnabled(true);
                if (diyThemeController != null &&
                        diyThemeController.getThemeLoader() != null) {
                    themeData = diyThemeController.getThemeLoader();
                    diyThemeController.syncThemeFromView();
                    saveTheme();
                }
                DiyUtils.userModeGuidePending = false;
                break;
            case R.id.restore_btn:
                restoreDefaults();
                ActionLogger.getInstance().logAction(256);
                break;
            case R.id.bg_tv:
                // Tab clicks only move the pager; the page-change listener recolors the tabs and
                // animates the cursor.
                viewPager.setCurrentItem(0);
                break;
            case R.id.key_tv:
                viewPager.setCurrentItem(1);
                break;
            case R.id.word_tv:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Marks the DIY-theme-experience preference true the first time the screen opens, then
     * resolves the sdcard theme directory.
     */
    private void init() {
        IPreference sp = PreferenceManager.defaultPreference;
        if (sp != null &&
                !sp.getBoolean(
                        PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_DIY_THEME_EXPERIENCE), false)) {
            String pref = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_DIY_THEME_EXPERIENCE);
            sp.putBoolean(pref, true);
            sp.apply();
        }

        try {
            themeDir = FilesManager.getInstance().getSdcardPath("theme/");
        } catch (StoragePermissionException ignored) {
            // Without storage permission themeDir and tempDir stay null; the save runner checks
            // storage permission again before it uses tempDir.
            return;
        }
        // Plain string concatenation, so the result names an entry inside themeDir only when the
        // returned path ends with a separator.
        tempDir = themeDir + "temp";
    }

    private void loadThemeFromIntent() {
        customSkinType = getIntent().getIntExtra("custom_skin_type", -1);
        switch (customSkinType) {
            case 0:
                // A new theme gets a fresh ThemeInfo typed as THEME_CUSTOM; customSkinType 0 later
                // triggers MD5-based naming during save.
                themeInfo = new ThemeInfo((byte) 2);
                themeInfo.themeType = (byte) ThemeInfo.ThemeType.THEME_CUSTOM.ordinal();
                break;
            case 1:
                String skinPath =
                        getIntent().getStringExtra("custom_skin_path");
                if (skinPath == null) {
                    finish();
                    break;
                }

                // skinName is the file name with everything from the last occurrence of the skin
                // extension removed, so "abc" followed by that extension yields "abc".
                File skinFile = new File(skinPath);
                String tmpName = skinFile.getName();
                if (tmpName != null && tmpName.length() > 0) {
                    skinName = tmpName.substring(0,
                            tmpName.lastIndexOf(SkinPathUtil.exts[11]));
                }

                // Looks up the installed theme by base name plus extension. finish() here does not
                // return, but the themeInfo null check below keeps preparation from starting.
                themeInfo = ThemeArranger.getInstance().getThemeByName(
                        skinName + SkinPathUtil.exts[11]);
                if (themeInfo == null) {
                    finish();
                }
                break;
            default:
                finish();
                return;
        }

        // Created lazily. Progress and the result arrive through the IDiyThemeResPrepare callbacks
        // on this activity.
        if (diyResHandler == null) {
            diyResHandler = new DiyResHandler();
        }

        if (themeInfo != null) {
            diyResHandler.prepare(this, themeInfo.path, this);
        }
    }

    private void initViews() {
        displayView = (DiyThemeDisplayView) findViewById(R.id.display_view);

        // Banner buttons first, then the pager and its widgets, and only then the listeners,
        // because bindSettingListeners dereferences the widgets setupPager creates.
        bindBannerButtons();
        setupPager();
        bindSettingListeners();
    }

    /**
     * Each banner icon gets a pressed-state dimmed copy through buildButtonDrawable.
     */
    private void bindBannerButtons() {
        backButton = (ImageView) findViewById(R.id.custom_skin_banner_back);
        backButton.setImageDrawable(buildButtonDrawable(backButtonDrawable,
                getResources()
                        .getDrawable(R.drawable.activity_title_back)));
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setContentDescription(
                getResources().getString(R.string.bt_back));
        backButton.setOnClickListener(this);

        finishButton = (ImageView) findViewById(R.id.custom_skin_banner_finish);
        finishButton.setImageDrawable(buildButtonDrawable(finishButtonDrawable,
                getResources().getDrawable(R.drawable.custom_skin_finish)));
        finishButton.setScaleType(ImageView.ScaleType.CENTER);
        finishButton.setOnClickListener(this);
        finishButton.setContentDescription(
                getResources().getString(R.string.mini_map_complete));
    }

    @SuppressWarnings("deprecation")
    private void setupPager() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        restoreButton = (ImageView) findViewById(R.id.restore_btn);
        restoreButton.setImageDrawable(buildButtonDrawable(restoreButtonDrawable,
                getResources().getDrawable(R.drawable.custom_skin_recover)));
        restoreButton.setScaleType(ImageView.ScaleType.CENTER);
        restoreButton.setOnClickListener(this);

        bgTab = (TextView) findViewById(R.id.bg_tv);
        keyTab = (TextView) findViewById(R.id.key_tv);
        wordTab = (TextView) findViewById(R.id.word_tv);
        bgTab.setOnClickListener(this);
        keyTab.setOnClickListener(this);
        wordTab.setOnClickListener(this);

        cursor = (ImageView) findViewById(R.id.cursor);
        // Scales the tab-focus bitmap to a third of the screen width. The source is recycled only
        // when createScaledBitmap returned a different bitmap, since it can return the same
        // instance when the size already matches.
        int screenWidth = dm.widthPixels;
        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                R.drawable.custom_skin_tab_focus);
        if (bm != null) {
            final int x = 3;
            cursorBitmap = Bitmap.createScaledBitmap(bm,
                    screenWidth / x, bm.getHeight(), true);
            if (cursorBitmap != bm) {
                bm.recycle();
            }
        }
        if (cursorBitmap != null) {
            cursorWidth = cursorBitmap.getWidth();
        }
        cursor.setImageBitmap(cursorBitmap);
        // Centers the cursor in the first third. For a 1080-pixel screen and a 360-pixel cursor
        // the offset is 0; if decoding failed, cursorWidth stays 0 and the offset becomes 180.
        cursorOffset = (screenWidth / 3 - cursorWidth) / 2;
        Matrix cursorMatrix = new Matrix();
        cursorMatrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(cursorMatrix);

        // The selected tab gets one text color and the other two get another; on a fresh start
        // currentTab is 0, so the background tab is highlighted.
        switch (currentTab) {
            case 0:
                keyTab.setTextColor(-7039852);
                wordTab.setTextColor(-7039852);
                bgTab.setTextColor(-14581287);
                break;
            case 1:
                keyTab.setTextColor(-14581287);
                wordTab.setTextColor(-7039852);
                bgTab.setTextColor(-7039852);
                break;
            case 2:
                keyTab.setTextColor(-7039852);
                wordTab.setTextColor(-14581287);
                bgTab.setTextColor(-7039852);
                break;
        }

        viewPager = (NoScrollViewPager) findViewById(R.id.vPager);
        pages = new ArrayList<>();
        LayoutInflater layoutInflater = getLayoutInflater();

        // bg view
        View bgView =  layoutInflater.inflate(R.layout.custom_skin_bg_setting, null);
        bgBrightLabel = (ImeTextView) bgView.findViewById(R.id.bgBright_tv);
        bgBrightLabel.setText(R.string.custom_theme_background_bright);
        bgBrightBar = (SeekbarView) bgView.findViewById(R.id.bgBrightBar);
        // The accessibility text joins the label with the bar's progress at inflation time, before
        // bindSettingListeners sets the bar.
        bgView.findViewById(R.id.bgBright).setContentDescription(
                getString(R.string.custom_theme_background_bright) + bgBrightBar.getProgress());
        bgBlurLabel = (ImeTextView) bgView.findViewById(R.id.bgBlur_tv);
        bgBlurLabel.setText(R.string.custom_theme_background_blur);
        bgBlurBar = (SeekbarView) bgView.findViewById(R.id.bgBlurBar);
        bgView.findViewById(R.id.bgBlur).setContentDescription(
                getString(R.string.custom_theme_background_blur) + bgBlurBar.getProgress());
        pages.add(bgView);

        // key view
        View keyView = layoutInflater.inflate(R.layout.custom_skin_key_setting, null);
        keyShapeLabel =  (ImeTextView) keyView.findViewById(R.id.keyShape_tv);
        keyShapeLabel.setText(R.string.custom_theme_key_shape);
        leftMore = (ImageView) keyView.findViewById(R.id.leftMore);
        leftMore.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rightMore = (ImageView) keyView.findViewById(R.id.rightMore);
        rightMore.setScaleType(ImageView.ScaleType.FIT_CENTER);

        HorizontalListView list = (HorizontalListView)
                keyView.findViewById(R.id.keyShapeList);
        keyShapeList = list;
        keyShapeAdapter = new KeyShapeAdapter(this);
        // Starts on shape 0; bindSettingListeners later moves the selection to the shape named by
        // the loaded theme.
        keyShapeAdapter.setSelectedPosition(0);
        keyShapeList.setAdapter(keyShapeAdapter);

        keyColorLabel =  (ImeTextView) keyView.findViewById(R.id.keyColor_tv);
        keyColorLabel.setText(R.string.custom_theme_key_color);
        keyColorPicker = (ColorPickerView) keyView.findViewById(R.id.keyColorPicker);

        keyAlphaLabel =  (ImeTextView) keyView.findViewById(R.id.keyAlpha_tv);
        keyAlphaLabel.setText(R.string.custom_theme_key_alpha);
        keyAlphaBar = (SeekbarView) keyView.findViewById(R.id.keyAlphaBar);
        keyView.findViewById(R.id.keyAlpha)
                .setContentDescription(getString(R.string.custom_theme_key_alpha) +
                        keyAlphaBar.getProgress());
        pages.add(keyView);

        // word view
        View wordView = layoutInflater.inflate(R.layout.custom_skin_word_setting, null);
        wordColorLabel =  (ImeTextView) wordView.findViewById(R.id.wordColor_tv);
        wordColorLabel.setText(R.string.custom_theme_word_color);
        wordColorPicker = (ColorPickerView) wordView.findViewById(R.id.wordColorPicker);
        pages.add(wordView);

        viewPager.setAdapter(new CustomSkinPagerAdapter(pages));
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Animation animation = null;
                // one is the width of one tab slot, cursorOffset*2+cursorWidth, about a third of
                // the screen, and two is twice that. With a 1080 screen and a 360 cursor, one=360
                // and two=720, so moving from tab 1 to 2 slides from 360 to 720.
                int one = cursorOffset * 2 + cursorWidth;
                int two = one * 2;

                switch (position) {
                    case 0:
                        keyTab.setTextColor(-7039852);
                        wordTab.setTextColor(-7039852);
                        bgTab.setTextColor(-14581287);
                        if (currentTab == 1) {
                            animation = new TranslateAnimation(one, 0, 0, 0);
                        } else if (currentTab == 2) {
                            animation = new TranslateAnimation(two, 0, 0, 0);
                        }
                        ActionLogger.getInstance().logAction(250);
                        break;
                    case 1:
                        keyTab.setTextColor(-14581287);
                        wordTab.setTextColor(-7039852);
                        bgTab.setTextColor(-7039852);
                        if (currentTab == 0) {
                            animation = new TranslateAnimation(
                                    cursorOffset, one, 0, 0);
                        } else if (currentTab == 2) {
                            animation = new TranslateAnimation(two, one, 0, 0);
                        }
                        ActionLogger.getInstance().logAction(252);
                        break;
                    case 2:
                        keyTab.setTextColor(-7039852);
                        wordTab.setTextColor(-14581287);
                        bgTab.setTextColor(-7039852);
                        if (currentTab == 0) {
                            animation = new TranslateAnimation(cursorOffset, two, 0, 0);
                        } else if (currentTab == 1) {
                            animation = new TranslateAnimation(one, two, 0, 0);
                        }
                        ActionLogger.getInstance().logAction(254);
                        break;
                }
                // Updated before the animation starts so the next selection knows where the cursor
                // came from.
                currentTab = position;
                // fillAfter keeps the cursor at the end position after the 100 ms slide instead of
                // snapping back to its matrix offset.
                animation.setFillAfter(true);
                animation.setDuration(100);
                cursor.startAnimation(animation);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Runs after initViews, after a successful load and after a restore. Each run resets the
     * widgets from themeData and replaces the listeners. The background bars are reset to 0
     * whatever themeData holds.
     */
    private void bindSettingListeners() {
        bgBrightBar.setProgress(0);
        bgBrightBar.setOnSeekBarChangeListener(new SeekbarView.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                if (backgroundController != null) {
                    backgroundController.onBgBrightnessChanged(progress);
                }
            }
        });

        bgBlurBar.setProgress(0);
        bgBlurBar.setOnSeekBarChangeListener(new SeekbarView.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                if (backgroundController != null) {
                    backgroundController.onBgBlurChanged(progress);
                }
            }
        });

        int pos = 0;
        if (themeData != null) {
            // Selects the shape whose name matches the loaded theme's nine-patch file, and
            // notifyDataSetChanged redraws the highlight.
            pos = keyShapeAdapter.indexOfKeyShape(themeData.ninePatchFileName);
        }
        keyShapeAdapter.setSelectedPosition(pos);
        keyShapeAdapter.notifyDataSetChanged();
        // The left and right arrows follow the edge states the list reports as it scrolls.
        keyShapeList.setOnItemStateListener(new HorizontalListView.OnItemsState() {
            @Override
            public void onStartEdgeState(boolean isEdge) {
                if (isEdge) {
                    leftMore.setVisibility(View.VISIBLE);
                } else {
                    leftMore.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onEndEdgeState(boolean isEdge) {
                if (isEdge) {
                    rightMore.setVisibility(View.VISIBLE);
                } else {
                    rightMore.setVisibility(View.INVISIBLE);
                }
            }
        });

        keyShapeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shows a toast when key alpha is 0; the shape change still goes ahead.
                if (keyAlphaBar.getProgress() == 0) {
                    ToastUtil.showTextRes(ImeCustomSkinActivity.this,
                            R.string.custom_theme_full_transparent, Toast.LENGTH_SHORT);
                }

                int prePos = keyShapeAdapter.getSelectedPosition();
                keyShapeAdapter.setSelectedPosition(position);

                // getChildAt indexes visible children only, so the previous selection's child is
                // its adapter position minus the first visible position. With prePos 5 and first
                // visible 3 that is child 2; it is null when that item has scrolled away.
                View preView = parent.getChildAt(prePos -
                        ((HorizontalListView) parent).getFirstVisiblePosition());
                if (preView != null) {
                    preView.setBackgroundResource(R.drawable.key_shape_normal);
                }

                if (view != null) {
                    view.setBackgroundResource(R.drawable.key_shape_focus);
                }

                // The preview gets both the shape bitmap and its name; the save runner later reads
                // the same pair from the adapter's selected position.
                if (keyController != null) {
                    keyController.onKeyShapeChanged(
                            keyShapeAdapter.loadBitmap(position),
                            keyShapeAdapter.getKeyShapeName(position));
                }
            }
        });

        if (themeData != null) {
            // Key color starts from the loader's filterColor, or opaque black while no theme is
            // loaded.
            keyColorPicker.setColorPicked(themeData.filterColor);
        } else {
            keyColorPicker.setColorPicked(0xFF000000);
        }

        String name = getResources().getString(R.string.custom_theme_key_color);
        keyColorPicker.setContentDescription(name);
        keyColorPicker.setOnColorChangedLisner(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (keyController != null) {
                    keyController.onKeyColorChanged(color);
                }
            }
        });

        if (themeData != null) {
            // Maps the filter color's alpha from 0-255 to a 0-100 bar value in float math, so
            // alpha 128 gives about 50.2 and 255 gives 100.
            keyAlphaBar.setProgress(Color.alpha(themeData.filterColor)
                    * 1.0f * 100 / 255);
        } else {
            keyAlphaBar.setProgress(0);
        }
        keyAlphaBar.setOnSeekBarChangeListener(new SeekbarView.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(float progress) {
                if (keyController != null) {
                    keyController.onKeyAlphaChanged(progress);
                }
            }
        });

        if (themeData != null) {
            // The word color picker is seeded from the loader's backgroundColor field.
            wordColorPicker.setColorPicked(themeData.backgroundColor);
        } else {
            wordColorPicker.setColorPicked(0xFF000000);
        }

        String description = getResources().getString(R.string.custom_theme_word_color);
        wordColorPicker.setContentDescription(description);
        wordColorPicker.setOnColorChangedLisner(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (wordController != null) {
                    wordController.onWordColorChanged(color);
                }
            }
        });
    }

    /**
     * Returns dst unchanged when it is non-null. Otherwise it builds a state list whose pressed
     * state draws src through the dim matrix into a new ARGB_8888 bitmap. The empty state set is
     * added last because a StateListDrawable picks the first matching entry and an empty set
     * matches everything. With a null src the list stays empty, and src must be a BitmapDrawable
     * for the cast.
     */
    private Drawable buildButtonDrawable(StateListDrawable dst, Drawable src) {
        if (dst == null) {
            dst = new StateListDrawable();

            if (src != null) {
                Paint paint = new ImeBasePaint();
                Bitmap bmpSrc = ((BitmapDrawable) src).getBitmap();
                Bitmap bmpDim = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(),
                        Bitmap.Config.ARGB_8888);
                paint.setColorFilter(new ColorMatrixColorFilter(dimColorMatrix));
                new Canvas(bmpDim).drawBitmap(bmpSrc, 0, 0, paint);
                Drawable pressedDrawable = new BitmapDrawable(getResources(), bmpDim);
                dst.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                dst.addState(new int[]{}, src);
            }
        }

        return dst;
    }

    /**
     * Shows progress and rebuilds the loader on a plain thread: type 0 uses a crop loader and type
     * 1 reloads from tempDir. The result is posted back to the main thread to rebind widgets and
     * apply it; any other type finishes the activity.
     */
    private void restoreDefaults() {
        DiyUtils.showProgress(this, null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = true;
                switch (customSkinType) {
                    case 0:
                        if (diyThemeController != null) {
                            themeData = diyThemeController.createCropLoader();
                        }
                        break;
                    case 1:
                        if (diyThemeController != null) {
                            themeData = diyThemeController
                                    .createThemeLoader(tempDir);
                        }
                        break;
                    default:
                        done = false;
                        break;
                }

                if (done) {
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rebinding first makes the widgets show the restored values
                                // before the preview is redrawn with them.
                                bindSettingListeners();
                                if (diyThemeController != null) {
                                    diyThemeController
                                            .applyTheme(themeData);
                                }
                                DiyUtils.dismissProgress();
                            }
                        });
                    }
                } else {
                    finish();
                }
            }
        }).start();
    }

    private void saveTheme() {
        // Runs on the worker thread, so file writing and packing stay off the UI thread; nothing
        // is queued once the worker is released.
        postToWorker(new SaveDiyThemeRunner());
    }

    @Override
    public void toUI(int type, int result) {
        // Only type 101 from the installer is handled. Removing a pending message 2 keeps a queued
        // "applying" progress from reappearing after the result has arrived.
        if (type == 101 && themeInstallRunner != null) {
            Handler handler = mHandler;
            if (handler != null) {
                handler.removeMessages(2);
                handler.obtainMessage(1, result,
                        themeInstallRunner.getError()).sendToTarget();
            }
            themeInstallRunner = null;
        }
    }

    private void handleInstallMessage(Message msg) {
        int result = msg.arg1;
        // A result of 1 counts as success. For an edited existing skin, a local broadcast carries
        // the theme token, and the activity then finishes with RESULT_OK. Any other result shows a
        // failure toast, sets RESULT_CANCELED and leaves the screen open so the user can retry.
        if (result == 1) {
            ToastUtil.showTextRes(ImeCustomSkinActivity.this,
                    R.string.custom_theme_install_success, Toast.LENGTH_SHORT);
            if (customSkinType == 1 &&
                    themeInfo != null) {
                Intent intent =
                        new Intent("com.baidu.input.action.CUSTOM_SKIN_EDIT_SUCESSED");
                intent.putExtra("skin_token", themeInfo.token);

                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            DiyUtils.dismissProgress();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            ToastUtil.showTextRes(ImeCustomSkinActivity.this,
                    R.string.custom_theme_install_fail, Toast.LENGTH_SHORT);
            DiyUtils.dismissProgress();
            setResult(Activity.RESULT_CANCELED);
        }
    }

    private void postToWorker(Runnable runner) {
        Handler tmpHandler = workerHandler;
        // Silently drops the runner once ReleaseRunner has nulled workerHandler, or before the
        // worker exists.
        if (runner != null && tmpHandler != null) {
            tmpHandler.post(runner);
        }
    }

    class SaveDiyThemeRunner implements Runnable {
        private File tempFile;

        private SaveDiyThemeRunner() {
        }

        @Override
        public void run() {
            // A save queued just before destruction is skipped when the activity is finishing or
            // the worker has been released.
            if (isFinishing() || workerHandler == null) {
                return;
            }

            SysInfo.checkSdcard(ImeCustomSkinActivity.this);
            if (!Global.sdcardAvailable || !PermissionUtils.checkStoragePermission()) {
                ToastUtil.showTextRes(ImeCustomSkinActivity.this,
                        R.string.sdcard_removed, Toast.LENGTH_SHORT);
                return;
            }

            // The staging directory is wiped and recreated for every save, so leftovers from an
            // earlier attempt never end up in the package.
            tempDirFile = new File(tempDir);
            try {
                final Handler handler = mHandler;
                if (handler != null) {
                    // Cancels a pending dismiss and asks for the "applying" progress, which stays
                    // up until the install result or the error path dismisses it.
                    handler.removeMessages(3);
                    handler.sendEmptyMessage(2);
                }

                if (tempDirFile.exists()) {
                    FileUtils.delete(tempDirFile);
                }
                tempDirFile.mkdirs();
                Bitmap bgShaper = keyShapeAdapter == null ? null :
                        keyShapeAdapter.loadBitmap(
                                keyShapeAdapter.getSelectedPosition());
                String shapeName = keyShapeAdapter == null ? null :
                        keyShapeAdapter.getKeyShapeName(
                                keyShapeAdapter.getSelectedPosition());

                if (themeData != null && themeInfo != null) {
                    // version is a decimal string incremented on each save, so "3" becomes "4"; a
                    // non-numeric value throws into the catch below.
                    themeInfo.version = Integer.parseInt(themeInfo.version) + 1 + "";
                    DiyThemeSaver saver = new DiyThemeSaver(themeData, themeInfo);
                    // Every piece below is written into tempDir and only combined by packTheme.
                    saver.setThemeDir(tempDir);
                    saver.saveBar(themeData.barBitmap);
                    saver.saveBack(themeData.backBitmap);
                    saver.saveInfo(
                            getResources().getString(R.string.custom_theme_info_name));
                    if (diyThemeController != null) {
                        saver.saveDemo(diyThemeController.getDemoBitmap());
                    }

                    saver.saveToken(skinName);
                    saver.saveCss(themeData);
                    saver.saveImage(bgShaper, shapeName);
                    switch (customSkinType) {
                        case 0:
                            // A new theme is named after the MD5 of its packed file
                            File tmpFile = new File(FilesManager.getInstance().getSdcardPath("theme/")
                                    + System.currentTimeMillis() + SkinPathUtil.exts[11]);
                            saver.packTheme(tmpFile);
                            byte[] md5;
                            // Locking on Global.imeCore serializes this native MD5 call with other
                            // users of the same core object. The result is written into a 32-entry
                            // buffer.
                            synchronized (Global.imeCore) {
                                md5 = new byte[32];
                                Global.imeCore.PlCheckFileMD5(
                                        tmpFile.getPath(), md5);
                            }
                            final StringBuilder newName = new StringBuilder();
                            // Each entry becomes one character: values 0-9 map to '0'-'9' and 10
                            // and up map to 'a' onward, so 3 gives '3' and 12 gives 'c'.
                            for (int i = 0; i < md5.length; i++) {
                                if (md5[i] < 10) {
                                    newName.append((char) (md5[i] + '0'));
                                } else {
                                    newName.append((char) (md5[i] + 'a' - 10));
                                }
                            }
                            if (newName.length() > 0) {
                                skinName = newName.toString();
                            }
                            // The timestamp-named pack existed only for hashing. The token is then
                            // rewritten so the final package carries the new name.
                            FileUtils.delete(tmpFile);
                            saver.saveToken(skinName);
                            break;
                        default:
                            break;
                    }

                    if (skinName != null) {
                        // Packs into the theme directory as skinName plus the skin extension. The
                        // installer reports back through toUI because this activity is passed as
                        // its listener.
                        saver.packTheme(new File(FilesManager.getInstance().getSdcardPath("theme/")
                                + skinName + SkinPathUtil.exts[11]));
                        themeInstallRunner = new ThemeInstallRunner(
                                ImeCustomSkinActivity.this, themeInfo,
                                ImeCustomSkinActivity.this);
                        themeInstallRunner.start();
                    }
                }
            } catch (Throwable ignored) {
                ToastUtil.showTextRes(
                        ImeCustomSkinActivity.this, R.string.custom_theme_error_save,
                        Toast.LENGTH_SHORT);
                if (tempFile != null) {
                    FileUtils.delete(tempFile);
                }

                final Handler handler = mHandler;
                if (handler != null) {
                    handler.removeMessages(2);
                    handler.sendEmptyMessage(3);
                }
            } finally {
                // Runs after the try block on success or failure; the early returns above happen
                // before tempDirFile is set and skip this.
                FileUtils.delete(tempDirFile);
            }
        }

    }

    /**
     * Runs on the worker thread, queued by onDestroy after any pending save. It frees the preview,
     * resource handler, controller and cursor bitmap, drops view references, then clears the queue
     * and quits the thread. Nulling workerHandler makes postToWorker and later save runs stop.
     */
    class ReleaseRunner implements Runnable {
        private ReleaseRunner() {
        }

        @Override
        public void run() {
            if (workerHandler == null) {
                return;
            }
            if (displayView != null) {
                displayView.clean();
                displayView = null;
            }

            if (diyResHandler != null) {
                diyResHandler.clean();
                diyResHandler = null;
            }

            viewPager = null;
            pages = null;

            cursor = null;
            keyTab = null;
            wordTab = null;
            bgTab = null;

            keyShapeLabel = null;
            keyColorLabel = null;
            keyAlphaLabel = null;
            bgBrightLabel = null;
            bgBlurLabel = null;
            wordColorLabel = null;

            keyColorPicker = null;
            wordColorPicker = null;

            keyAlphaBar = null;
            bgBrightBar = null;
            bgBlurBar = null;

            keyShapeList = null;
            keyShapeAdapter.release();

            backButtonDrawable = null;
            backButton = null;
            finishButtonDrawable = null;
            finishButton = null;
            restoreButtonDrawable = null;
            restoreButton = null;

            if (cursorBitmap != null) {
                cursorBitmap.recycle();
                cursorBitmap = null;
            }

            if (diyThemeController != null) {
                diyThemeController.clean();
                diyThemeController = null;
            }

            // Drops anything posted after this runner so nothing runs against the released state;
            // quit then ends the looper.
            workerHandler.removeCallbacksAndMessages(null);
            workerThread.quit();
            workerThread = null;
            workerHandler = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mHandler is nulled before its queue is cleared, so background callbacks that arrive
        // later (toUI, prepare results, restore) find null and do nothing.
        Handler tmp = mHandler;
        mHandler = null;
        if (tmp != null) {
            tmp.removeCallbacksAndMessages(null);
        }

        DiyUtils.dismissProgress();
        // Shows the guide only if it is still pending; the finish click clears that flag.
        DiyUtils.showPendingUserModeGuide();
        postToWorker(releaseRunner);
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void onPrepareStarted() {
        // Hops to the main thread through mHandler to show the loading dialog, and does nothing
        // after destruction.
        final Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingProgress();
                }
            });
        }
    }

    /**
     * The intermediate prepare stages are not acted on; only start and finish drive the UI.
     */
    @Override
    public void onSkinPrepared(boolean success) {

    }

    @Override
    public void onThemePrepared(boolean success) {

    }

    @Override
    public void onPrepareFinished(final boolean success) {
        // The final result is applied on the main thread; if the activity has been destroyed, it
        // is dropped.
        final Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyLoadResult(success);
                }
            });
        }
    }

    private void showLoadingProgress() {
        DiyUtils.showProgress(this, null,
                getResources().getString(R.string.loading_data_tips));
    }

    /**
     * On success it takes both loaders, initializes the preview with the keymap, applies the theme
     * and registers one controller for all three roles. It then rebinds the widgets so they show
     * the loaded values. On failure the controllers stay null, so later edits and the finish
     * button have no effect.
     */
    private void applyLoadResult(boolean success) {
        if (success) {
            themeData = diyResHandler.getThemeLoader();
            keymapLoader = diyResHandler.getKeymapLoader();

            displayView.init(keymapLoader);
            diyThemeController = new DiyThemeController(displayView);

            diyThemeController.applyTheme(themeData);
            setBackgroundController(diyThemeController);
            setKeyController(diyThemeController);
            setWordController(diyThemeController);

            bindSettingListeners();
            DiyUtils.dismissProgress();
        } else {
            DiyUtils.dismissProgress();
            ToastUtil.showTextRes(this, R.string.custom_theme_error_load,
                    Toast.LENGTH_SHORT);
        }
    }
}
