/*
 * Shows a pull-to-refresh list of boutique apps under a banner header, loaded page by page from
 * the network. requestData fetches page pageIndex + 1, and toUI parses it, skips installed apps,
 * buffers valid ones in pendingDownloads and requests the next page while fewer than pageSize
 * items are buffered and more pages remain. toUI posts message 0 or 1 to the handler, and
 * updateView acts only once both the list data and the banner are loaded, moving buffered items
 * into the adapter's list and showing either the list or the error view. Tapping a row opens one
 * shared detail popup, and closing it rechecks install states.
 */
package com.baidu.input.layout.store.boutique;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.ResponseBody;
import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.boutique.BoutiqueDetail;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.store.boutique.process.BoutiqueDownloadInstallManager;
import com.baidu.input.layout.widget.LoadingView;
import com.baidu.input.layout.widget.onbottomload.IOnBottomLoadListener;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadListView;
import com.baidu.input.layout.widget.pulltorefresh.PullToRefreshListView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.LabelRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoutiqueStoreListView
        extends PullToRefreshListView
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        BoutiqueDetailView.OnDismssPopListener, INetListener {
    protected BoutiqueStoreAdapter adapter;
    public BannerController bannerController;
    private Context mContext;
    /**
     * Page index of the last request sent; requestData will not send twice for the same pageIndex,
     * and a failure sets it back to pageIndex - 1 so the same page can be asked for again.
     */
    private int lastRequestedPage;
    /**
     * Zero-based count of pages consumed; the request asks for pageIndex + 1. It is raised in toUI
     * when another page is chained and in updateView when buffered items are shown.
     */
    private int pageIndex = 0;
    /**
     * Set from the server's "lastpage" field; while true, requestData sends nothing. A failure
     * resets it to false.
     */
    private boolean isLastPage = false;
    /**
     * False while a request is outstanding and true once the handler has a result; updateView does
     * nothing until it is true.
     */
    private boolean dataLoaded = false;
    /**
     * Result of the latest load, 0 for success and 1 for failure, picked up by updateView.
     */
    private int loadResult;
    /**
     * arg1 of message 0, which is 1 when the server marked the last page; updateView reports more
     * pages only when it is 0.
     */
    private int hasMoreFlag;
    private LoadingView netErrorView;
    private ImageOption imageOption;
    private BoutiqueDetailView detailView;
    private PopupWindow detailPopup;
    /**
     * Items already shown; the adapter reads this same list.
     */
    private List<BoutiqueDownload> downloads;
    /**
     * Items parsed but not yet shown. It gathers items across chained page requests and is emptied
     * into downloads by updateView.
     */
    private List<BoutiqueDownload> pendingDownloads;
    /**
     * Item whose detail opens once, after the first successful updateView.
     */
    private BoutiqueDownload firstShowDownload;
    /**
     * Least number of buffered items before toUI stops chaining requests. For example, if page 1
     * gives 5 valid items and is not the last page, page 2 is fetched and its items are added to
     * the same buffer.
     */
    private static byte pageSize = 8;
    private OnBottomLoadListView listView;
    private RelativeLayout rootContainer;

    public BoutiqueStoreListView(Context context, int mode) {
        super(context, mode);
        mContext = context;
        imageOption = new ImageOption.Builder().placeholder(R.drawable.loading_bg_big).
                error(R.drawable.loading_bg_big).scaleType(ImageView.ScaleType.FIT_XY).build();
        bannerController = new BannerController(context);
        bannerController.storeListView = this;
        // The banner stays hidden until updateView has data to show.
        if (bannerController.getBanner() != null) {
            bannerController.getBanner().setVisibility(INVISIBLE);
        }
        listView = (OnBottomLoadListView) getRefreshableView();
        listView.setHeaderDividersEnabled(false);
        // Reaching the footer asks for the next page; requestData drops calls for a page that is
        // already requested.
        IOnBottomLoadListener listener = new IOnBottomLoadListener() {
            @Override
            public void onBottomLoad() {
                requestData();
            }
        };
        listView.init(new StoreLoadFooterView(context), listener);
        downloads = new ArrayList<>();
        // The adapter is set on the list only in updateView, after the banner header may have been
        // added, because older Android versions need header views added before setAdapter.
        adapter = new BoutiqueStoreAdapter(downloads, mContext);
        // This handler treats position 0 as the banner; updateView later sets a listener that
        // matches whether the banner header is present.
        listView.setOnItemClickListener(this);
        setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(Color.TRANSPARENT);
        pageIndex = 0;
        // Starts at -1 so the first request for pageIndex 0 passes the guard in requestData.
        lastRequestedPage = -1;
        isLastPage = false;
    }

    public LoadingView getNetErrorView() {
        return netErrorView;
    }

    private void initNetErrorView() {
        // rootContainer must already be set; the view is created once and centered in it.
        if (netErrorView == null) {
            netErrorView = new LoadingView(mContext, (byte) 3);
            RelativeLayout.LayoutParams params = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            netErrorView.setLayoutParams(params);
            rootContainer.addView(netErrorView, params);
        }
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        OnBottomLoadListView listView = new OnBottomLoadListView(context, attrs);
        listView.setBackgroundColor(Color.WHITE);
        // Gives the list the id android.R.id.list.
        listView.setId(android.R.id.list);
        return listView;
    }

    /**
     * Must be called before data arrives, since updateView and the error view both depend on the
     * container; the list stays hidden until updateView shows it.
     */
    public void setRootContainer(RelativeLayout layout) {
        rootContainer = layout;
        if (netErrorView == null) {
            initNetErrorView();
        }
        setVisibility(INVISIBLE);
    }

    public void init(Context mContext) {
        // Starts loading only while no page has been shown; banner and list data load side by
        // side, and updateView waits for both.
        if (pageIndex == 0) {
            bannerController.loadBanners();
            requestData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // R.id.btn is the retry button of the error view, which updateView wires to this
            // listener: the error view is reset to state 0, the banner and list are hidden, and
            // both are loaded again.
            case R.id.btn:
                if (netErrorView != null) {
                    netErrorView.setState((byte) 0);
                    bannerController.getBanner().setVisibility(INVISIBLE);
                    setVisibility(INVISIBLE);
                }
                bannerController.loadBanners();
                requestData();
                break;
            default:
                // Any other click asks for the next page.
                requestData();
                break;
        }
    }

    private void requestData() {
        // For example, with pageIndex 2 and lastRequestedPage 2 the call returns at once.
        if (isLastPage || lastRequestedPage == pageIndex) {
            return;
        }

        NetworkStateUtils.updateNetworkStateQuick(mContext);
        // With no network, failure is reported without setting lastRequestedPage, so a later call
        // can still request this page.
        if (Global.networkType == 0) {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        } else {
            dataLoaded = false;
            // Server pages are one-based, so pageIndex 0 fetches page 1.
            APIWrapper.fetchByIndex(pageIndex + 1)
                    .compose(RxUtils.applySchedulers())
                    .subscribe(new com.baidu.input.common.rx.Callback<ResponseBody>() {
                        @Override
                        public void onFail(int code, String msg) {
                            // Passing null sends toUI down its failure path.
                            toUI(-1, null);
                        }

                        @Override
                        public void onSuc(ResponseBody responseBody) {
                            // If reading the body fails, response stays null, parsing it in toUI
                            // throws, and the catch there leads to message 1.
                            String response = null;
                            try {
                                response = responseBody.string();
                            } catch (IOException e) {
                                // ignored
                            }
                            toUI(-1, new String[]{"true", response});
                        }
                    });
            // Set after the request is started; any later call for the same pageIndex is then
            // dropped.
            lastRequestedPage = pageIndex;
        }
    }

    // what: 0 = load succeeded, 1 = load failed, 2 = show toast text
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // When the banner is still loading, the flags set here wait for a later updateView call.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dataLoaded = true;
                    loadResult = 0;
                    // 1 means the server marked the last page.
                    hasMoreFlag = msg.arg1;
                    if (bannerController.isLoaded()) {
                        updateView();
                    }
                    break;
                case 1:
                    dataLoaded = true;
                    loadResult = 1;
                    if (bannerController.isLoaded()) {
                        updateView();
                    }
                    break;
                case 2:
                    if (msg.obj != null && msg.obj instanceof String) {
                        showToast((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the banner header, so list positions are one more than indexes into
        // downloads.
        if (position != 0) {
            showDetail(position - 1);
        }
    }

    /**
     * position is an index into downloads; an index past the end is ignored.
     */
    public void showDetail(int position) {
        BoutiqueDownload boutiqueDownload;
        if (downloads != null && downloads.size() > position) {
            boutiqueDownload = downloads.get(position);
            // The popup is created once, sized to the default keyboard size, and reused for every
            // item; closing it forwards to detailView.onDismiss.
            if (detailPopup == null) {
                LayoutInflater vi = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                detailView = (BoutiqueDetailView) vi.inflate(
                        R.layout.boutique_detail, null);
                detailView.setOnDismissPopListener(this);
                detailPopup = new PopupWindow(detailView, Global.keyboardWidthDefault, Global.keyboardHeightDefault);
                detailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        detailView.onDismiss();
                    }
                });
            }
            // Opening the detail of an ad records event type 2.
            if (boutiqueDownload.adFlag == 1) {
                LabelRecorder.getInstance().record(2, boutiqueDownload.adZone, boutiqueDownload.adPos,
                        boutiqueDownload.adId, boutiqueDownload.getPackageName());
            }

            ((BoutiqueDetailView) detailPopup.getContentView()).setPosition(position);
            ((BoutiqueDetailView) detailPopup.getContentView()).init(detailPopup, boutiqueDownload,
                    false, false);
            // Shown centered over this view.
            detailPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Like showDetail, but for firstShowDownload, which must be non-null, and without setting a
     * position; a complete cached APK first marks the item as installable.
     */
    private void showFirstDetail() {
        BoutiqueDownload boutiqueDownload = firstShowDownload;
        boolean isDowloadedApk = isApkDownloaded(boutiqueDownload);
        if (isDowloadedApk) {
            boutiqueDownload.setInstallStatus(BoutiqueDetail.InstallStatus.INSTALL);
        }
        if (detailPopup == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            detailView = (BoutiqueDetailView) vi.inflate(
                    R.layout.boutique_detail, null);
            detailView.setOnDismissPopListener(this);
            detailPopup = new PopupWindow(detailView, Global.keyboardWidthDefault, Global.keyboardHeightDefault);
            detailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    detailView.onDismiss();
                }
            });

        }
        if (boutiqueDownload.adFlag == 1) {
            LabelRecorder.getInstance().record(2, boutiqueDownload.adZone, boutiqueDownload.adPos,
                    boutiqueDownload.adId, boutiqueDownload.getPackageName());
        }

        ((BoutiqueDetailView) detailPopup.getContentView()).init(detailPopup, boutiqueDownload,
                false, false);
        detailPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
    }

    public void setFirstShow(BoutiqueDownload bd) {
        firstShowDownload = bd;
    }

    public boolean isAnyPopupShowing() {
        // && binds tighter than ||, so this is true when either the detail popup or a banner popup
        // is showing.
        return (detailPopup != null && detailPopup.isShowing()) || bannerController != null && bannerController.isPopupShowing();
    }

    public PopupWindow getDetailPopupWindow() {
        return detailPopup;
    }

    /**
     * The cached APK lives at boutique/apks/<package>.apk on the sdcard and counts only when its
     * length equals the item's size; a file of any other length is deleted. Without storage
     * permission the result is false.
     */
    private boolean isApkDownloaded(BoutiqueDownload download) {
        boolean isDownloaded = false;
        File file;
        try {
            file = new File(
                    FilesManager.getInstance().
                            getSdcardPath("/boutique/")
                            + "apks/" + download.getPackageName() + ".apk");
        } catch (StoragePermissionException e) {
            return isDownloaded;
        }
        // For example, a 1,000,000-byte item with a 400,000-byte file gives false and the file is
        // deleted.
        if (file.exists() && file.length() == download.getSize()) {
            isDownloaded = true;
        } else if (file.exists()) {
            file.delete();
        }
        return isDownloaded;
    }

    @Override
    public void toUI(int code, String[] response) {
        boolean isDataFail = true;
        // The buffer size before this page is kept so a parse error removes only this page's
        // items.
        int pendingCountBefore = pendingDownloads == null ? 0 : pendingDownloads.size();
        // Success needs response[0] to be "true"; the null response from onFail leads to message
        // 1.
        if (response != null && response.length > 1
                && response[0].equals("true")) {
            try {
                JSONObject root = new JSONObject(response[1]);
                // optString gives an empty string when the key is missing, so isLastPage becomes
                // false.
                String lastpage = root.optString("lastpage");
                if (null != lastpage) {
                    isLastPage = lastpage.equals("1");
                }
                JSONArray jsonAllDatas = root.optJSONArray("apps");
                AdInfoManager adInfoManager = AdInfoManager.getInstance();
                AdInfoParser.getInstance();
                if (jsonAllDatas != null) {
                    for (int i = 0; i < jsonAllDatas.length(); i++) {
                        if (jsonAllDatas.get(i) instanceof JSONObject) {
                            JSONObject obj = (JSONObject) jsonAllDatas.get(i);
                            int isAd = adInfoManager.getAdFlag(obj);
                            String id = obj.optString("id");
                            String apkName = obj.optString("apk_name");
                            // Apps already installed are left out, and their cached APK is
                            // deleted.
                            if (Global.getPackageInfo(apkName, 0) != null) {
                                deleteApk(apkName);
                                continue;
                            }
                            String displayName = obj.optString("name");
                            String longName = obj.optString("subhead");
                            String iconUrl = obj.optString("icon");
                            String thumbnailUrl1 = obj.optString("thum1");
                            String thumbnailUrl2 = obj.optString("thum2");
                            String describe = obj.optString("desc");
                            String versionName = obj.optString("version_name");
                            String downloadUrl = obj.optString("durl");
                            // A missing or non-numeric size throws NumberFormatException, which
                            // ends the whole page in the catch below.
                            long fileSize = Long.parseLong(obj
                                    .optString("size"));
                            String uploadTime = obj.optString("mtime");
                            String rTime = obj.optString("type");
                            // "type" equal to "1" sets enabled, which the adapter shows as the
                            // recommended badge.
                            boolean enabled = false;
                            if (rTime != null) {
                                enabled = rTime.equals("1");
                            }
                            BoutiqueDownload bd = new BoutiqueDownload(
                                    id, apkName, displayName, longName, iconUrl,
                                    thumbnailUrl1, thumbnailUrl2, enabled,
                                    describe, versionName, downloadUrl,
                                    fileSize, uploadTime, isAd);
                            // Ad ids, zone and position are read only for ad entries and are later
                            // passed to LabelRecorder.
                            if (isAd == 1) {
                                bd.adId = obj.optInt("ad_id");
                                bd.adZone = obj.optInt("ad_zone");
                                bd.adPos = obj.optInt("ad_pos");
                            }
                            boolean isDowloadedApk = isApkDownloaded(bd);
                            if (isDowloadedApk) {
                                bd.setInstallStatus(BoutiqueDetail.InstallStatus.INSTALL);
                            }
                            // Only entries with a package, name, download URL and positive size
                            // are buffered.
                            if (apkName != null && displayName != null
                                    && downloadUrl != null && fileSize > 0) {
                                if (pendingDownloads == null) {
                                    pendingDownloads = new ArrayList<>();
                                }
                                pendingDownloads.add(bd);
                            }
                        }
                    }
                    // Returning here sends no handler message, so dataLoaded stays false while the
                    // next page is fetched. When the server marks the last page, or no "apps"
                    // array comes back, success is reported with whatever is buffered.
                    if (pendingDownloads == null
                            || (pendingDownloads != null && pendingDownloads
                            .size() < pageSize)) {
                        if (!isLastPage) {
                            pageIndex++;
                            requestData();
                            return;
                        }
                    }
                }
                isDataFail = false;
                if (handler != null) {
                    Message msg = handler.obtainMessage(0);
                    // Becomes hasMoreFlag in the handler.
                    msg.arg1 = isLastPage ? 1 : 0;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Items parsed from this page before the error are dropped so a retry does not
                // add them twice.
                if (pendingDownloads != null && pendingDownloads.size() > pendingCountBefore) {
                    pendingDownloads.subList(pendingCountBefore, pendingDownloads.size()).clear();
                }
            }
        }
        // Reached on a failed request or a parse error.
        if (isDataFail) {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Same path as isApkDownloaded; without storage permission nothing is deleted.
     */
    private void deleteApk(String apkName) {
        File file;
        try {
            file = new File(
                    FilesManager.getInstance().
                            getSdcardPath("/boutique/") + "apks/"
                            + apkName + ".apk");
        } catch (StoragePermissionException e) {
            return;
        }

        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Re-checks every listed item. Installed apps are removed along with their APK, items with a
     * complete cached APK become installable, and the rest are marked not installed.
     */
    public void refreshInstallStatus() {
        if (bannerController != null) {
            bannerController.notifyPending();
            if (adapter != null) {
                // Cleared so every row can register again, unless the open detail popup's package
                // sets it again below.
                adapter.setPkgName(null);
            }
            for (int i = 0; i < downloads.size(); i++) {
                String apkName = downloads.get(i).getPackageName();
                File file;
                try {
                    file = new File(
                            FilesManager.getInstance().
                                    getSdcardPath("/boutique/") + "apks/"
                                    + apkName + ".apk");
                } catch (StoragePermissionException e) {
                    // Returns at once, leaving earlier items updated and the adapter not notified.
                    return;
                }

                // The status is reset first, so only the checks below decide it.
                downloads.get(i).setInstallStatus(BoutiqueDetail.InstallStatus.NO_INSTALL);
                if (Global.getPackageInfo(apkName, 0) != null) {
                    downloads.get(i).setInstallStatus(BoutiqueDetail.InstallStatus.INSTALLED);
                    downloads.remove(i);
                    deleteApk(apkName);
                    // Keeps the index on the item that moved into the removed slot; removing index
                    // 2 of 5 makes the next pass read the new index 2.
                    i--;
                } else if (file.exists() && file.length() == downloads.get(i).getSize()) {
                    downloads.get(i).setInstallStatus(BoutiqueDetail.InstallStatus.INSTALL);
                } else if (file.exists()) {
                    file.delete();
                }
                // When the open popup shows this package, its status button is synced with the
                // manager's progress and the package is handed to the adapter, so row buttons do
                // not register for it.
                if (detailView != null && detailPopup.isShowing()) {
                    BoutiqueDetail boutique = detailView.statusButton.getBoutique();
                    if (boutique != null && boutique.getPackageName().equals(apkName)) {
                        int state = BoutiqueDownloadInstallManager.getInstance().
                                getProgress(apkName);
                        if (state != -1) {
                            detailView.statusButton.setState(2, state);
                            BoutiqueDownloadInstallManager.getInstance().addListener(apkName, detailView.statusButton);
                        } else {
                            detailView.statusButton.recoveryState();
                        }
                        if (adapter != null) {
                            adapter.setPkgName(apkName);
                        }
                    }
                }
            }
            if (adapter != null) {
                // One notify after the whole scan.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 此方法中进行资源的释放
     */
    public void onDestory() {
        // Removing queued messages and nulling the handler means later network results are
        // dropped, since toUI checks the handler for null.
        if (bannerController != null) {
            bannerController.destroy();
            bannerController = null;
        }
        if (adapter != null) {
            adapter.onDestory();
            adapter = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (downloads != null) {
            // Removes the progress listener registered for each listed package.
            for (int i = 0; i < downloads.size(); i++) {
                BoutiqueDownloadInstallManager.getInstance().
                        removeListener(downloads.get(i).getPackageName());
            }
        }
    }

    private void showToast(String text) {
        if ((mContext != null) && (text != null)) {
            ToastUtil.showText(mContext, text, Toast.LENGTH_SHORT);
        }
    }

    public void hideAll() {
        // Dismissing the detail popup also runs its dismiss listener, which calls
        // detailView.onDismiss.
        if (detailPopup != null) {
            detailPopup.dismiss();
        }
        if (bannerController != null) {
            bannerController.dismissPopup();
        }

    }

    @Override
    public void onDismissPop() {
        refreshInstallStatus();
    }

    public void stopScroll() {
        if (bannerController != null) {
            bannerController.stopScroll();
        }
    }

    public void startScroll() {
        if (bannerController != null) {
            bannerController.startScroll();
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void updateView() {

        // Called from the handler; does nothing until both the list data and the banner are
        // loaded.
        if (dataLoaded && bannerController.isLoaded()) {
            if (loadResult == 0) {
                // Buffered items are moved only when the root container is set; pageIndex counts
                // the page now shown, and the banner exposure is recorded each time.
                if (adapter != null && pendingDownloads != null
                        && pendingDownloads.size() > 0 && downloads != null && rootContainer != null) {
                    bannerController.getBanner().setVisibility(VISIBLE);
                    reportBannerExposure();
                    pageIndex++;
                    downloads.addAll(pendingDownloads);
                    pendingDownloads.clear();
                    adapter.notifyDataSetChanged();
                    // The root background follows the parity of the item count, so 9 items give
                    // list_odd.
                    rootContainer.setBackgroundColor(downloads.size() % 2 == 0 ? getResources().getColor(R.color.list_even)
                            : getResources().getColor(R.color.list_odd));
                }
                if (netErrorView != null) {
                    netErrorView.setState((byte) 1);
                }
                setVisibility(VISIBLE);
                // More pages are reported unless the server marked the last one.
                listView.setHasMore(hasMoreFlag  == 0);
                listView.setHasError(false);
                listView.loadComplete();

                // Opened once after the first successful update, then cleared.
                if (firstShowDownload != null) {
                    showFirstDetail();
                    firstShowDownload = null;
                }
            } else if (loadResult == 1) {
                boolean shouldCheck = false;
                // The full error view appears only when nothing is shown yet; with items already
                // listed, the list stays visible and the footer shows the error.
                if (downloads == null || downloads.size() <= 0) {
                    if (netErrorView == null) {
                        initNetErrorView();
                    }

                    netErrorView.setState((byte) 2);
                    netErrorView.setRetryListener(this);
                    shouldCheck = true;
                }
                // Lets requestData ask for the same page again: with pageIndex 3,
                // lastRequestedPage becomes 2 and the retry requests page 4 once more.
                lastRequestedPage = pageIndex - 1;
                isLastPage = false;
                if (!shouldCheck) {
                    setVisibility(VISIBLE);
                } else if (bannerController != null) {
                    bannerController.getBanner().setVisibility(INVISIBLE);
                    bannerController.stopScroll();
                }

                listView.setHasError(true);
                listView.loadComplete();
            }
            // The click handler is rebuilt on each update: with a banner header, position 0 is the
            // banner and rows shift by the header count; without one, positions map straight to
            // indexes.
            final boolean bannerEmpty = bannerController.isBannerEmpty();
            AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!bannerEmpty) {
                        if (position != 0) {
                            showDetail(position - listView.getHeaderViewsCount());
                        }
                    } else {
                        showDetail(position);
                    }
                }
            };
            listView.setOnItemClickListener(onItemClickListener);
            if (!bannerEmpty) {
                // The banner is added as a header only once.
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(bannerController.getBanner());
                }
            }
            // The adapter is set once, after the header.
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
        }
    }

    public boolean isNetErrorShowing() {
        // True when the error view is visible and its own loading has not failed; getLoadingAdInfo
        // returns the view's AdInfo only then.
        return (netErrorView != null && netErrorView.getVisibility() == View.VISIBLE && !netErrorView.isLoadingFailed());
    }

    public AdInfo getLoadingAdInfo() {
        if (isNetErrorShowing()) {
            return netErrorView.getAdInfo();
        }
        return null;
    }

    public void reportBannerExposure() {
        if (bannerController != null) {
            try {
                // Records event type 1 for each ad in the banner; any exception is caught, so a
                // failure here does not stop updateView.
                BannerController.ImageAdapter adapter = (BannerController.ImageAdapter) bannerController.getAdapter();
                List<AdInfo> adInfos = adapter.getAdInfos();
                for (int index = 0; index < adInfos.size(); index++) {
                    AdInfo info = adInfos.get(index);
                    if (info != null) {
                        LabelRecorder.getInstance().record(1, info.getAdZone(),
                                info.getPosId(), info.getAdId(), null);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }
}
