/*
 * Runs a transparent skin-try screen over the current theme, with a text field for typing and
 * optional share and ad areas. The screen runs only when the intent carries a fixed "key_uid"
 * value. A share bar is built when the screen is tall enough, the theme has a thumbnail and share
 * views exist. Its clicks become share types for SkinShareUtils, whose onShareStart and
 * onShareComplete callbacks post to a Handler that shows or dismisses a loading dialog. When
 * "fromNet" is set, an ad is fetched with the theme token and shown in an image view. A static
 * weak reference exposes the live instance, and SearchChangeEvent updates adjust the soft-input
 * mode only while the share bar exists.
 */
package com.baidu.input;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.LabelRecorder;
import okhttp3.ResponseBody;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.front.utils.RealMetrics;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.searchservice.event.SearchChangeEvent;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.theme.SkinShareUtils;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImeSkinTryActivity extends ImeHomeFinishActivity implements
        View.OnClickListener, IPostEvent, AbsStoreShareUtils.OnShareListener {

    private RelativeLayout rootLayout;
    private LinearLayout bannerLayout;
    private EditText hintEdit;

    private ImageView adImage;

    private Toast toast;

    private ThemeInfo skinTheme;
    private ThemeInfo shareTheme;
    private SkinShareUtils shareUtils;
    /**
     * Weak, so static access does not keep a destroyed activity alive; finish and onDestroy clear
     * it.
     */
    private static WeakReference<ImeSkinTryActivity> instanceRef;
    /**
     * The no-argument Handler binds to the creating thread's looper, the main thread for an
     * activity field. what 0 shows the loading dialog; what 1 dismisses it, shows the fail toast
     * when the first result is "fail", and hides the keyboard.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showProcessDialog();
                    break;
                case 1:
                    dismissProcessDialog();
                    String[] result = (String[]) msg.obj;
                    // onShareComplete replaces a null result with {"fail"}, so a null result also
                    // reaches the failure toast.
                    if (result[0].equals("fail")) {
                        showFailToast();
                    }
                    hideSoft();
                    break;
                default:
                    break;
            }
        }
    };

    private View shareBar;

    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int type;
            // View ids 0 to 4 map to share types 1, 2, 5, 3 and 4; any other id falls back to type
            // 6, the same type the custom share button uses.
            switch (v.getId()) {
                case 0:
                    type = 1;
                    break;
                case 1:
                    type = 2;
                    break;
                case 2:
                    type = 5;
                    break;
                case 3:
                    type = 3;
                    break;
                case 4:
                    type = 4;
                    break;
                default:
                    type = 6;
                    break;
            }
            shareUtils.share(ImeSkinTryActivity.this, ImeSkinTryActivity.this,
                    getCurSkinThemeInfo(),
                    (byte) type);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("key_uid", 0) != 48424) {
            finish();
            return;
        }
        // The window feature must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instanceRef = new WeakReference<>(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.activity_skin_try, null);
        hintEdit = (EditText) rootLayout.findViewById(R.id.et_hint);
        hintEdit.setTypeface(TypefaceUtils.getInstance().getTypeface());
        hintEdit.setInputType(1888);
        adImage = (ImageView) rootLayout.findViewById(R.id.ad_img);
        bannerLayout = (LinearLayout) rootLayout.findViewById(R.id.banner);
        bannerLayout.setOnClickListener(this);
        shareUtils = new SkinShareUtils();
        rootLayout.setOnClickListener(this);
        setContentView(rootLayout);
        showTryToast();
        // Read once here; loadAd uses this theme's token for the ad request.
        skinTheme = getCurSkinThemeInfo();

        // The share bar needs enough screen height, a thumbnail for the theme and a non-empty list
        // of share views. Event registration happens only then, matching onDestroy, which
        // unregisters only when shareBar is non-null.
        if (isScreenHighEnough() && SkinShareUtils.hasThumbnail(skinTheme)) {
            List<View> sharePlatforms = SkinShareUtils.buildShareViews(this);
            if (sharePlatforms != null && !sharePlatforms.isEmpty()) {
                shareBar = findViewById(R.id.share_bar);
                shareBar.setVisibility(View.VISIBLE);
                LinearLayout shareList = (LinearLayout) shareBar.findViewById(R.id.share_list);
                for (View platform : sharePlatforms) {
                    platform.setOnClickListener(shareClickListener);
                    // Each platform view gets weight 1, so the bar is split evenly among them.
                    shareList.addView(platform,
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                }
                InnerEventBus.getInstance().register(this, SearchChangeEvent.class,
                        false, 0, ThreadMode.PostThread);
            }
        }
        loadAd();
    }

    private void loadAd() {
        // Only when "fromNet" is true. The reply is a JSON object whose "data" field is a string
        // holding a JSON array, and only its first element is parsed as the ad. Any parse or read
        // error is swallowed and the ad stays hidden.
        if (getIntent().getBooleanExtra("fromNet", false)) {
            APIWrapper.fetchStringInt(skinTheme.token, 30)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFail(int code, String reason) {
                            BDLog.v(reason);
                        }

                        @Override
                        public void onSuc(ResponseBody data) {
                            if (data != null) {
                                try {
                                    JSONObject response = new JSONObject(data.string());
                                    String string = response.optString("data");
                                    JSONArray result = new JSONArray(string);
                                    if (result.length() != 0) {
                                        final AdInfo adInfo = AdInfoManager.getInstance().parseAdInfo(result.optJSONObject(0));
                                        if (adInfo != null && !TextUtils.isEmpty(adInfo.getImageUrl())) {
                                            // Records the ad display before loading its image; a
                                            // click on the image hands off to the ad's own click
                                            // handling.
                                            LabelRecorder.getInstance()
                                                    .record(1, adInfo.getAdZone(),
                                                            adInfo.getPosId(), adInfo.getAdId(), null);
                                            adImage.setVisibility(View.VISIBLE);
                                            ImageLoader.with(ImeSkinTryActivity.this)
                                                    .load(adInfo.getImageUrl()).into(adImage);
                                            adImage.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    adInfo.performClick();
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    //do nothing
                                }
                            }
                        }
                    });
        }
    }

    private boolean isScreenHighEnough() {
        RealMetrics metrics = new RealMetrics();
        metrics.updateSize(this);
        // Height is compared with 570 times Global.sysScale; e.g. a sysScale of 2.0 needs at least
        // 1140 px.
        return metrics.getHeight() >= 570 * Global.sysScale;
    }

    public ThemeInfo getCurSkinThemeInfo() {
        ThemeArranger arranger = ThemeArranger.getInstance();
        return (arranger.getCurrentTheme());
    }

    /**
     * Returns null before the first launch, after finish or destroy, or once the activity has been
     * collected.
     */
    public static ImeSkinTryActivity getInstance() {
        return instanceRef == null ? null : instanceRef.get();
    }

    @Override
    public void onClick(View v) {
        // The custom share button shares the current theme with type 6. Taps on the banner or hint
        // field are ignored, and any other click, including the root background, closes the
        // screen.
        if (v.getId() == R.id.cus_share) {
            shareTheme = getCurSkinThemeInfo();
            shareUtils.share(this, this, shareTheme, (byte) 6);
        } else if (v.getId() != R.id.banner
                && v.getId() != R.id.et_hint) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hintEdit != null) {
            // Reapplies the typeface on resume in case the global typeface changed while the
            // screen was away.
            if (hintEdit.getTypeface() != TypefaceUtils.getInstance().getTypeface())
                hintEdit.setTypeface(TypefaceUtils.getInstance().getTypeface());

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen pauses.
        hideSoft();
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared as soon as finishing starts, so getInstance returns null before onDestroy runs.
        if (instanceRef != null)
            instanceRef = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instanceRef != null)
            instanceRef = null;
        hintEdit = null;
        rootLayout = null;
        adImage = null;
        if (toast != null)
            toast.cancel();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Unregisters only when the share bar was built, since only that path registered for the
        // event.
        if (shareBar != null) {
            InnerEventBus.getInstance().unregister(this, SearchChangeEvent.class);
            shareBar = null;
        }
    }

    private final void hideSoft() {
        if (Global.imeService != null)
            Global.imeService.hideSoft(true);
    }

    private ProgressDialog loadingDialog;

    private ProgressDialog progressDialog;

    protected void showProcessDialog() {
        // The loading dialog is created once, then reused; it is shown only if not already
        // showing.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setTitle(R.string.app_name);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            AcgfontUtils.showDialog(loadingDialog);
        }
    }

    protected void dismissProcessDialog() {
        // Skips dismissing while finishing; onDestroy dismisses the dialog in that case.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    private void showTryToast() {
        if (toast == null) {
            // The toast exists only when the keymap root style enables it; once created it is
            // shown again on each call.
            if (KeymapLoader.rootCss != null && KeymapLoader.rootCss.tryToastEnabled) {
                toast = Toast.makeText(this, getString(R.string.skin_try_toast), Toast.LENGTH_LONG);
                TypefaceUtils.getInstance().applyTypeface(toast, "typefacename");
            }
        }
        if (toast != null)
            toast.show();
    }

    private void showFailToast() {
        ToastUtil.showText(this, StrGroup.infoNames[73], Toast.LENGTH_SHORT);
    }

    @Override
    public void onShareStart() {
        // Posting to the handler moves dialog work onto the handler's thread whatever thread the
        // share code calls from.
        handler.obtainMessage(0, 0, 0).sendToTarget();
    }

    @Override
    public void onShareComplete(String[] result) {
        // A null result is treated as a failure.
        if (result == null) {
            result = new String[]{"fail"};
        }
        handler.obtainMessage(1, 0, 0, result).sendToTarget();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onEvent(IEvent event) {
        // A switch to type 3 makes the window pan for the keyboard, and leaving type 3 makes it
        // resize again; other switches leave the mode unchanged.
        if (event instanceof SearchChangeEvent && shareBar != null) {
            SearchChangeEvent changeEvent = (SearchChangeEvent) event;
            if (changeEvent.getToType() == 3) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            } else if (changeEvent.getFromType() == 3) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }
}
