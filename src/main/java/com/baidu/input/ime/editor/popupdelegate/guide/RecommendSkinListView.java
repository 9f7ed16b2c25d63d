/*
 * A horizontal strip of skin tiles for the user-mode guide. It shows a default tile, an optional
 * tile for the current skin, server-recommended tiles and a store tile that is kept at the end.
 * loadSkinList fetches and parses the recommended list into mSkinInfos, then posts message 0 so
 * the handler builds the tiles in populateSkinViews. Tapping a tile either installs a local copy
 * or downloads first; the download listener chains into the install listener, which dismisses the
 * progress dialog and moves the check mark to pendingView. The applying flag blocks a second
 * request until dismissProgressDialog clears it.
 */
package com.baidu.input.ime.editor.popupdelegate.guide;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.ResponseBody;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.layout.widget.RoundImageView;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.theme.SkinThemeApplyHelper;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.ThemeStatLogger;
import com.baidu.ActionLogger;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendSkinListView extends LinearLayout {

    /**
     * Tile for the skin that was current when the view was built. It stays null when the token
     * matches the acg base name or the default label, or when no local .bds/.bdt theme is found.
     */
    private RecommendSkinView lastSkinView;

    private RecommendSkinView defaultSkinView;

    /**
     * Token of the current theme, captured in initViews. populateSkinViews drops recommended
     * entries with this token so the current skin is not shown twice.
     */
    private String lastSkinToken;

    /**
     * Corner radius in pixels applied to every tile image; for example, a density of 3 gives 5 * 3
     * = 15 px.
     */
    private int cornerRadius = (int) (5f * Global.screenDensity);

    /**
     * Recommended tiles only, kept so clearCheckedStates can uncheck them.
     */
    private ArrayList<RecommendSkinView> skinViews = new ArrayList<>();

    /**
     * Filled by the network callback, then filtered and turned into tiles by populateSkinViews.
     */
    private ArrayList<ThemeInfo> mSkinInfos = new ArrayList<>();

    /**
     * True from the start of an install or download until dismissProgressDialog closes a showing
     * dialog; while set, tile taps are ignored.
     */
    private boolean applying = false;

    /**
     * Tile that receives the check mark when the pending install succeeds.
     */
    private RecommendSkinView pendingView;

    // user mode stored under preference key 218: 0 classic, 1 acg
    private int skinMode = 0;
    private RecommendSkinView storeView;
    /**
     * Shared image option for recommended thumbnails: a placeholder and error image plus a FIT_XY
     * scale.
     */
    ImageOption def;

    public RecommendSkinListView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // skinMode is read once here; it chooses the default tile's image and theme and the action
        // code that recordStatistic logs.
        skinMode = PreferenceManager.defaultPreference.getInt(218, 0);
        initViews();
    }

    public void loadSkinList() {
        int theme = PreferenceManager.defaultPreference.getInt(218, 0);
        // The preference is read again here, so mode 0 requests list id 1 and any other mode
        // requests id 2.
        int apiMode = theme == 0?1:2;
        APIWrapper.fetchById(apiMode)
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int err, String msg) {

                    }

                    @Override
                    public void onSuc(ResponseBody response) {
                        try {
                            String jsonStr = response.string();
                            JSONObject result = new JSONObject(jsonStr);
                            JSONArray list = result.optJSONArray("list");
                            String domain = result.optString("domain");
                            String preIcon = result.optString("imgpre");
                            // The return value is not used.
                            GuideUtils.getAcgFileBaseName();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject obj = list.getJSONObject(i);
                                // parseThemeInfo builds each entry from the object plus the shared
                                // domain and image prefix; entries that come back null are
                                // skipped.
                                ThemeInfo recommendSkin = GuideUtils.parseThemeInfo(obj, domain, preIcon);
                                if (recommendSkin == null) {
                                    continue;
                                }
                                mSkinInfos.add(recommendSkin);
                            }
                        } catch (JSONException e) {
                        } catch (IOException e) {
                        }
                        // Sent even after a parse exception, so the tiles are built from whatever
                        // entries were added before the failure. The handler runs
                        // populateSkinViews on the looper it was created on, not on the callback's
                        // thread.
                        handler.sendEmptyMessage(0);
                    }
                });
    }

    private void initViews() {
        def = new ImageOption.Builder().placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big)
                .scaleType(ImageView.ScaleType.FIT_XY).build();

        // The default tile is created only once; its image and theme depend on skinMode (classic
        // default or acg theme).
        if (defaultSkinView == null) {
            defaultSkinView = new RecommendSkinView(getContext());
            ThemeInfo defaultInfo = null;
            ThemeArranger thmeMng = ThemeArranger.getInstance();
            if(skinMode == 0){
                defaultSkinView.getSkinImage().setImageResource(R.drawable.classic_def_skin_demo);
                defaultInfo = thmeMng.getDefaultTheme();
            }else{
                defaultSkinView.getSkinImage().setImageResource(R.drawable.acg_def_skin_demo);
                defaultInfo = thmeMng.getAcgTheme();
            }
            // The default tile starts checked unless the current skin gets its own tile below.
            // clearCheckedStates moves the mark when another skin is applied.
            defaultSkinView.setChecked(true);

            // A final copy is needed so the anonymous click listener can capture the theme.
            final ThemeInfo localInfo = defaultInfo;
            defaultSkinView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyLocalSkin(localInfo,defaultSkinView);
                    recordStatistic();
                }
            });

            addView(defaultSkinView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }

        ThemeArranger arranger = ThemeArranger.getInstance();
        ThemeInfo themeInfo = arranger.getCurrentTheme();
        if (null != themeInfo) {
            lastSkinToken = themeInfo.token;
        } else {
            lastSkinToken = null;
        }
        // A separate tile is made only when a current token exists and differs from both the acg
        // file base name and the default label string.
        if (lastSkinView == null && lastSkinToken != null &&
                !lastSkinToken.equals(GuideUtils.getAcgFileBaseName()) && !lastSkinToken.equals(
                Global.getAppContext().getString(R.string.label_def))) {
            lastSkinView = new RecommendSkinView(getContext());
            // The local theme is looked up as token + ".bds" first, then as token + ".bdt".
            ThemeInfo lastManagedPart = arranger.getThemeByName(lastSkinToken + ".bds");
            if (lastManagedPart == null) {
                lastManagedPart = arranger.getThemeByName(lastSkinToken + ".bdt");
            }
            if (lastManagedPart != null) {
                lastSkinView.getSkinImage().setImageBitmap(BitmapFactory.decodeFile(lastManagedPart.thumbPath));
                // When the current skin gets its own tile, the check mark moves from the default
                // tile to it.
                defaultSkinView.setChecked(false);
                lastSkinView.setChecked(true);
                final ThemeInfo localInfo = lastManagedPart;
                lastSkinView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyLocalSkin(localInfo, lastSkinView);
                        recordStatistic();
                    }
                });
                addView(lastSkinView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            } else {
                // Without a local theme file no tile is added, so clearCheckedStates and the click
                // paths skip it.
                lastSkinView = null;
            }

        }

        if(storeView == null){
            storeView = new RecommendSkinView(getContext());
            storeView.getSkinImage().setImageResource(R.drawable.user_mode_guide_skin_store);
            storeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkSdcard refreshes Global.sdcardReady before it is read.
                    SysInfo.checkSdcard(Global.getAppContext());
                    if (Global.sdcardReady) {
                        // Opens the store target, then dismisses the guide window if it is showing
                        // and hides the keyboard; without storage it only shows a toast.
                        IntentManager.startTarget(Global.getAppContext(), (byte) 9, "0");
                        if (Global.guideWindow != null && Global.guideWindow.isShowing()) {
                            Global.guideWindow.dismiss();
                        }
                        hideSoft();
                    } else {
                        ToastUtil.showText(getContext(),
                                Global.getAppContext().getResources().getString(R.string.sdcard_removed),
                                Toast.LENGTH_SHORT);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
            // The 10 dp right margin ends the strip; populateSkinViews re-adds this same view, so
            // the margin moves with it.
            lp.rightMargin = FrontUtils.dpToPx(10f);
            addView(storeView, lp);
        }
    }

    public void recordStatistic() {
        // Logs one action code for acg mode (1) and another for every other mode.
        if(skinMode == 1)
            ActionLogger.getInstance().logAction(352);
        else {
            ActionLogger.getInstance().logAction(354);
        }
    }

    private void populateSkinViews() {
        // Iterates backwards so that removing an entry does not shift indices still to be visited.
        // For example, tokens [a, b, a] with lastSkinToken a become [b].
        for (int i = mSkinInfos.size() - 1; i >= 0; i--) {
            if (mSkinInfos.get(i).token.equals(lastSkinToken)) {
                mSkinInfos.remove(i);
            }
        }
        for (int i = 0; i < mSkinInfos.size(); ++i) {
            final RecommendSkinView skinView = new RecommendSkinView(getContext());
            final ThemeInfo skinInfo = mSkinInfos.get(i);
            // Registered so clearCheckedStates can reach it; its thumbnail loads asynchronously
            // with the shared placeholder.
            skinViews.add(skinView);
            ImageLoader.with(getContext())
                    .load(skinInfo.thumbUrl)
                    .option(def)
                    .into(skinView.getSkinImage());

            addView(skinView, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            skinView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A skin (type 4) uses extension exts[1]; a theme uses exts[11], as
                    // GuideUtils builds their paths. The token plus that extension names the local
                    // copy.
                    String skinName =(skinInfo.themeType == 4)?SkinPathUtil.exts[1]:SkinPathUtil.exts[11];
                    ThemeInfo localInfo=ThemeArranger.getInstance().getThemeByName(skinInfo.token + skinName);
                    // The tile downloads when there is no local copy, when the local status is 1
                    // or 2, or when the status is 4 and networkType is non-zero. In every other
                    // case the local copy is applied.
                    if(localInfo != null){
                        if(localInfo.status == 2 || localInfo.status == 1){
                            downloadAndApplySkin(skinInfo, skinView);
                        }else if(localInfo.status == 4 && Global.networkType != 0){
                            downloadAndApplySkin(skinInfo, skinView);
                        }else {
                            applyLocalSkin(localInfo,skinView);
                        }
                    }else {
                        downloadAndApplySkin(skinInfo, skinView);
                    }
                    recordStatistic();
                }
            });
        }

        if(storeView != null){
            // Removing and re-adding the store tile places it after the recommended tiles that
            // were just appended.
            RecommendSkinListView.this.removeView(storeView);//move the store to the end
            RecommendSkinListView.this.addView(storeView);
        }

    }

    /**
     * Final step for both paths. It dismisses the dialog, which clears applying; on error code 0
     * it moves the check mark to pendingView and shows the keyboard, otherwise it hands off to
     * handleInstallError.
     */
    private SkinThemeApplyHelper.ApplyListener installListener = new SkinThemeApplyHelper.ApplyListener() {
        @Override
        public void onStart(SkinThemeApplyHelper.Response resp) {

        }

        @Override
        public void onFinish(SkinThemeApplyHelper.Response resp) {
            dismissProgressDialog();
            if (resp.mErrorCode == 0) {
                clearCheckedStates();
                pendingView.setChecked(true);
                showSoft();
            } else {
                handleInstallError(resp.mErrorCode);
            }
        }

        @Override
        public void onProgress(SkinThemeApplyHelper.Response resp) {

        }
    };

    private SkinThemeApplyHelper.ApplyListener downloadListener = new SkinThemeApplyHelper.ApplyListener() {
        @Override
        public void onStart(SkinThemeApplyHelper.Response resp) {

        }

        @Override
        public void onFinish(SkinThemeApplyHelper.Response resp) {
            // The download result is logged first. A successful download reuses installListener,
            // so the progress dialog stays up through download and install.
            ThemeStatLogger.logDownloadResult((SkinThemeApplyHelper.DownloadResponse) resp);
            if (resp.mErrorCode == 0) {
                SkinThemeApplyHelper.applyInstall(
                        new SkinThemeApplyHelper.InstallRequest(resp.themeInfo), installListener);
            } else {
                handleDownloadError(resp.mErrorCode);
            }
        }

        @Override
        public void onProgress(SkinThemeApplyHelper.Response resp) {

        }
    };

    /**
     * Ignored while another apply is running. Tapping the already-checked tile only shows a toast;
     * otherwise it hides the keyboard, sets applying, shows the dialog, records the tile and
     * starts the install.
     */
    private void applyLocalSkin(ThemeInfo localTheme, RecommendSkinView view){
        if (!applying) {
            if(view.isChecked()) {
                ToastUtil.showTextRes(getContext(), R.string.user_mode_guide_recommend_toast, Toast.LENGTH_LONG);
            }else {
                hideSoft();
                applying = true;
                showProgressDialog();
                pendingView = view;

                SkinThemeApplyHelper.applyInstall(
                        new SkinThemeApplyHelper.InstallRequest(localTheme), installListener);

            }
        }
    }
    /**
     * Same guard and setup as applyLocalSkin, but it starts a download whose success then triggers
     * the install.
     */
    private void downloadAndApplySkin(ThemeInfo skinInfo, RecommendSkinView view) {
        if (!applying) {
            if(view.isChecked()) {

                ToastUtil.showTextRes(getContext(), R.string.user_mode_guide_recommend_toast, Toast.LENGTH_LONG);
            }else {
                hideSoft();
                applying = true;
                showProgressDialog();
                pendingView = view;

                SkinThemeApplyHelper.startDownload(new SkinThemeApplyHelper.DownloadRequest(skinInfo, false, false),
                        downloadListener);
            }
        }
    }

    private ProgressDialog progressDialog;

    /**
     * Built once and reused. It is not cancelable, so it can only close through
     * dismissProgressDialog when the listener finishes.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setTitle(R.string.app_name);
            progressDialog.setIcon(R.drawable.icon);
            progressDialog.setMessage(getResources().getString(R.string.user_mode_guide_change_skin));
        }

        progressDialog.show();
    }

    /**
     * applying is reset only when a dialog was actually showing, so a call after the dialog has
     * already closed changes nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            applying = false;
        }
    }

    /**
     * Unchecks every tile that can hold the mark; the store tile is never checked.
     */
    private void clearCheckedStates() {
        if (lastSkinView != null) {
            lastSkinView.setChecked(false);
        }

        if (skinViews != null) {
            for (RecommendSkinView skinView : skinViews) {
                skinView.setChecked(false);
            }
        }

        if (defaultSkinView != null) {
            defaultSkinView.setChecked(false);
        }
    }

    /**
     * Handles only message 0; other values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    populateSkinViews();
                }
                break;
                default:
                    break;

            }

            }
    };

    public void hideSoft() {
        if (Global.imeService != null) {
            Global.imeService.hideSoft(true);
        }
    }

    /**
     * Forces the soft keyboard back after an apply finishes; toggleSoftInput with SHOW_FORCED is
     * used rather than the IME service's own call.
     */
    public void showSoft() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * onFinish has already dismissed the dialog, so the dismiss here has no effect then. After a
     * failed install the check mark returns to the default tile.
     */
    private void handleInstallError(int errorCode) {
        dismissProgressDialog();
        showSoft();
        showErrorToast(errorCode);

        clearCheckedStates();
        defaultSkinView.setChecked(true);
    }

    /**
     * Unlike install errors, check marks are left as they were.
     */
    private void handleDownloadError(int errorCode) {
        showErrorToast(errorCode);
        dismissProgressDialog();
        showSoft();
    }

    /**
     * Codes 2 and 7 share the retry message, 3 and 4 share the network-error message, and 1 shows
     * the storage message. Code 5 and any unlisted code show nothing.
     */
    private void showErrorToast(int errorCode) {
        switch (errorCode) {
            case 1:
                ToastUtil.showTextRes(getContext(), R.string.sdcard_removed, Toast.LENGTH_SHORT);
                break;
            case 2:
                ToastUtil.showText(getContext(), getContext().getString(R.string.network_problem_please_retry),
                        Toast.LENGTH_SHORT);
                break;
            case 3:
                ToastUtil.showText(getContext(), getContext().getString(R.string.net_error), Toast.LENGTH_SHORT);
                break;
            case 4:
                ToastUtil.showText(getContext(), getContext().getString(R.string.net_error), Toast.LENGTH_SHORT);
                break;
            case 6:
                ToastUtil.showText(getContext(), getContext().getString(R.string.skin_install_failed), Toast.LENGTH_SHORT);
                break;
            case 7:
                ToastUtil.showText(getContext(), getContext().getString(R.string.network_problem_please_retry),
                        Toast.LENGTH_SHORT);
                break;
            default:
                break;

        }
    }

    /**
     * populateSkinViews filters by this token, so it only takes effect if set before the list
     * response is handled. initViews has already set the token at construction.
     */
    public void setLastSkinToken(String lastSkinToken) {
        this.lastSkinToken = lastSkinToken;
    }

    /**
     * One tile: an item layout holding a rounded image and a check overlay. setChecked shows or
     * hides the overlay, and isChecked tells the apply paths whether a tap should only show a
     * toast.
     */
    class RecommendSkinView extends RelativeLayout {
        private ImageView checkBox;
        private RoundImageView skinImage;
        private boolean checked;

        private View checkBackground;

        public RecommendSkinView(Context context) {
            super(context);
            inflate(getContext(), R.layout.user_mode_guide_skin_recomend_list_item, this);
            checkBox = (ImageView) this.findViewById(R.id.user_mode_guide_recomend_skin_item_checkbox);
            skinImage = (RoundImageView) this.findViewById(R.id.user_mode_guide_recomend_skin_item_image);
            checkBackground = this.findViewById(R.id.user_mode_guide_recomend_skin_item_checkbg);
            // Uses the outer view's cornerRadius, so every tile gets the same rounding.
            skinImage.setRoundCorner(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
            if (!checked) {
                checkBox.setVisibility(GONE);
                checkBackground.setVisibility(GONE);
            } else {
                checkBox.setVisibility(VISIBLE);
                checkBackground.setVisibility(VISIBLE);
            }
        }

        public ImageView getSkinImage() {
            return skinImage;
        }

        public boolean isChecked() {
            return checked;
        }
    }
}
