/*
 * Hosts one of several cell-dictionary screens below a title bar, chosen by the "index" byte
 * extra. Index 1 or 5 shows local cells, 2 the optimizer, 3 the store, and 6 or 7 the store's hot
 * or last listing; any other index finishes. onCreate accepts only intents with the expected key,
 * initialises shared settings, reads store and category records from numbered serializable extras,
 * and calls initView, which can also be called later to swap screens. A static weak reference to
 * the live instance lets static helpers act on it, and they do nothing when it is gone or
 * finishing. mIndex, recorded by initView, decides what onResume, onActivityResult and goBack do.
 */
package com.baidu.input;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.LabelRecorder;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.layout.ciku.CikuOptmizerView;
import com.baidu.input.layout.ciku.cell.CellStoreData;
import com.baidu.input.layout.ciku.cell.LocalCellView;
import com.baidu.input.layout.ciku.cell.StoreCellView;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationInfo;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;

import java.lang.ref.WeakReference;

public final class ImeCellManActivity extends ImeHomeFinishActivity {

    /**
     * Store holder for the hot listing (index 6); its path is the fourth URI entry followed by
     * "hot".
     */
    public static final StoreCellView.CellStoreInfo hotCellStoreInfo = StoreCellView.CellStoreInfo
            .forCate(null, null, StrGroup.uriList[3] + "hot");

    /**
     * Weak so a finished activity can still be collected; onDestroy clears it only if it still
     * points at that instance, so a newer instance's reference survives.
     */
    private static WeakReference<ImeCellManActivity> instanceRef;

    /**
     * Caches the cellman string array weakly; getAssetMessage reloads it from resources whenever
     * the cache is empty or the array was collected.
     */
    private static WeakReference<String[]> assetMessageCache;

    public static String[] getAssetMessage() {
        String[] m = assetMessageCache == null ? null : assetMessageCache.get();
        if (m == null) {
            m = Global.getAppContext().getResources().getStringArray(R.array.cellman);
            assetMessageCache = new WeakReference<String[]>(m);
        }
        return m;
    }

    public static ImeCellManActivity getInstance() {
        return instanceRef == null ? null : instanceRef.get();
    }

    /**
     * Screen index last applied by initView, read by the lifecycle callbacks and goBack.
     */
    private int mIndex;

    private CellStoreData storeCellData;
    
    /**
     * Filled from the "cellCount" count and the extras cellInfo0, cellInfo1 and so on; passed with
     * the category array to the store view for indexes 6 and 7.
     */
    private CellStoreData[] cellDataArray;
    private CellStoreData[] cateDataArray;

    private StoreCellView storeCellView;
    private LocalCellView localCellView;
    private CikuOptmizerView cikuOptimizerView;

    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ActivityTitle titleBar;
    private ProgressDialog progressDialog;
    private Handler mHandler = new Handler();
    /**
     * Store holder for the last listing (index 7); its path is the fourth URI entry followed by
     * "last".
     */
    public final static StoreCellView.CellStoreInfo lastCellStoreInfo = StoreCellView.CellStoreInfo
            .forCate(null, null, StrGroup.uriList[3] + "last");

    /**
     * Holder shown on the store screen (index 3) when no "info" extra was supplied; built from the
     * eighth URI entry.
     */
    public final static StoreCellView.CellStoreInfo defaultCellStoreInfo = StoreCellView.CellStoreInfo
            .forCate(null, null, StrGroup.uriList[7]);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the key check, so even a rejected launch is the current instance until it is
        // destroyed.
        instanceRef = new WeakReference<ImeCellManActivity>(this);

        Intent intent = getIntent();
        // 只接受带校验key的启动
        if (intent.getIntExtra("key", 0) != 0x0000BD28) {
            finish();
            return;
        }

        StrGroup.loadResources(this, true);
        SysInfo.initContext(this);
        SysInfo.updateMetrics(getResources());
        SysInfo.init(this);
        Global.enableCangJie(this);
        SysInfo.init(this);

        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        titleBar = (ActivityTitle) inflater.inflate(R.layout.activity_title, null);
        BDLog.w("ImeCellManActivity");
        titleBar.setImage(R.drawable.app_tabaction_banner_logo_1);

        // Handles title-bar clicks; only the back button id does anything, and it finishes the
        // activity.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BDLog.w("click");
                BDLog.w("id: " + v.getId());
                switch (v.getId()) {
                    case R.id.banner_back:
                        BDLog.w("finish");
                        finish();
                        break;

                    default:
                        break;
                }
            }
        };
        titleBar.setListener(listener);

        // The title gets a fixed id so the content layout can be placed BELOW it.
        titleBar.setId(android.R.id.title);
        rootLayout.addView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        contentLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.BELOW, android.R.id.title);
        rootLayout.addView(contentLayout, lp);

        setContentView(rootLayout);

        // A missing extra reads as 0, which initView does not handle, so that entry ends in finish
        // after the index 0 setup below.
        int index = (int) getIntent().getByteExtra("index", (byte) 0);
        boolean isfromseting = false;
        // Only for index 0 is "fromsetting" read; the two option values are zeroed, fixed
        // notification 10 is marked read, notification state is saved, and flag 2859 is cleared.
        // Other indexes pass false to initView.
        if (index == 0) {
            isfromseting = getIntent().getBooleanExtra("fromsetting", false);
            Global.option.setInt(2151, 0);
            Global.option.setInt(2162, 0);
            Global.intArrayT[2] = 0;
            NotificationInfo noti = NotificationArranger.getInstance().getFixed(10);
            if (noti != null)
                noti.read();
            NotificationArranger.getInstance().saveToDisk(false);
            Global.option.setFlag(2859, false);
        }
        // Null when the "info" extra is absent, in which case the store screen falls back to
        // defaultCellStoreInfo.
        storeCellData = (CellStoreData) getIntent().getSerializableExtra("info");
        int cellCnt = getIntent().getIntExtra("cellCount", 0);
        // A zero or absent count gives an empty array, and a missing numbered extra leaves a null
        // slot.
        cellDataArray = new CellStoreData[cellCnt];
        for(int i = 0; i < cellCnt; i++) {
            cellDataArray[i] = (CellStoreData) getIntent().getSerializableExtra("cellInfo" + i);
        }
        int size = getIntent().getIntExtra("cateCount", 0);
        cateDataArray = new CellStoreData[size];
        for(int i = 0; i < size; i++) {
            cateDataArray[i] = (CellStoreData) getIntent().getSerializableExtra("cateInfo" + i);
        }
        
        initView(index, isfromseting);
    }


    /**
     * Clears contentLayout, then reuses or lazily creates the view for the index and adds it at
     * full size. Indexes 3, 6 and 7 share one store view, so whichever of them runs first decides
     * which constructor builds it. mIndex is stored last, even in the default branch that
     * finishes. For example, goBack calling initView(1, false) swaps the store out for the local
     * list and sets mIndex to 1.
     */
    public final void initView(int index, boolean isfromseting) {
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        switch (index) {
            case 1:
            case 5: {
                if (localCellView == null) {
                    localCellView = new LocalCellView(this);
                }
                contentLayout.addView(localCellView, lp);
                localCellView.update();
                break;
            }

            case 2: {
                if (cikuOptimizerView == null) {
                    cikuOptimizerView = new CikuOptmizerView(this, null);
                }
                contentLayout.addView(cikuOptimizerView, lp);
                break;
            }

            case 3: {
                if (storeCellView == null) {
                    storeCellView = new StoreCellView(this, false);
                    storeCellView.setActivity(this);
                }
                // Each time the store screen is entered while its network-error state shows, an
                // action is logged, plus the loading ad's zone, position and id when an ad exists.
                if (storeCellView.isNetErrorShowing()) {
                    ActionLogger.getInstance().logAction(12);
                    AdInfo adInfo = storeCellView.getLoadingAdInfo();
                    if (storeCellView.getLoadingAdInfo() != null) {
                        LabelRecorder.getInstance().record(
                                1, adInfo.getAdZone(),
                                adInfo.getPosId(), adInfo.getAdId(), null);
                    }
                }

                contentLayout.addView(storeCellView, lp);
                // With no store data, the default holder is shown and update is called. With data,
                // a holder is built from its type, id, count, name, description and url, and
                // update is not called here.
                if (storeCellData == null) {
                    storeCellView.showHolder(defaultCellStoreInfo, false, false);
                    storeCellView.update();
                } else {
                    storeCellView.showHolder(new StoreCellView.CellStoreInfo(storeCellData.type,
                                storeCellData.id, storeCellData.count, storeCellData.name, storeCellData.des,
                                storeCellData.url), false, false);
                }
                break;
            }
            case 6: {
                setTitle(getString(R.string.ciku_hotcell));
                if (storeCellView == null) {
                    storeCellView = new StoreCellView(this);
                    storeCellView.setActivity(this);
                }
                contentLayout.addView(storeCellView, lp);
                // The store view receives the cell and category arrays from the extras before the
                // hot holder is shown.
                storeCellView.setData(cellDataArray, cateDataArray);
                storeCellView.showHolder(hotCellStoreInfo, false, false);
                break;
            }
            case 7: {
                setTitle(getString(R.string.ciku_lastcell));
                if (storeCellView == null) {
                    storeCellView = new StoreCellView(this);
                    storeCellView.setActivity(this);
                }
                contentLayout.addView(storeCellView, lp);
                storeCellView.setData(cellDataArray, cateDataArray);
                storeCellView.showHolder(lastCellStoreInfo, false, false);
                break;
            }
            default: {
                this.finish();
                break;
            }
        }
        this.mIndex = index;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On the store screen, a returning result refreshes the store list, or finishes the
        // activity if the input core is gone; this covers request 12 from installCellFromStore. On
        // the optimizer screen the optimizer is refreshed.
        if (this.mIndex == 3 && storeCellView != null) {
            if (Global.imeCore == null) {
                finish();
            } else {
                storeCellView.update();
            }
        } else if (this.mIndex == 2 && cikuOptimizerView != null) {
            cikuOptimizerView.update();
        }
    }


    @Override
    protected final void onStart() {
        super.onStart();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Entered as index 5, the local-cell screen finishes when the input core is missing; index
        // 1 has no such check.
        if (this.mIndex == 5) {
            if (Global.imeCore == null)
                finish();
        } else if (this.mIndex == 2) {
            if (cikuOptimizerView != null) {
                cikuOptimizerView.update();
            }
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Clearing the static reference when it still points here makes getInstance return null,
        // so the static helpers become no-ops.
        if (instanceRef != null && instanceRef.get() == this) {
            instanceRef = null;
        }
        // Dismissing here keeps the progress dialog from outliving the activity's window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (localCellView != null) {
            localCellView.clean();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * On the store screen, Back first pops the store's holder stack, and when popHolder returns
     * false it switches to the local cell list instead of finishing. Every other screen finishes.
     */
    public void goBack() {
        if (mIndex == 3) {
            if (!storeCellView.popHolder()) {
                initView(1, false);
            }
        } else {
            finish();
        }
    }

    public void setTitle(String title) {
        titleBar.setHeading(title);
    }

    public void initSearch() {
        if (storeCellView != null) {
            if (!storeCellView.isShown()) {
            }
        }
    }

    /**
     * Forwarded only while the store view is actually on screen.
     */
    public void hintSearch(String keyword) {
        if (storeCellView != null) {
            if (storeCellView.isShown()) {
                storeCellView.hintSearch(keyword);
            }
        }
    }

    /**
     * Null or empty keywords are ignored, as is any call while the store view is not shown.
     */
    public void showSearch(String keyword) {
        if (storeCellView != null) {
            if (storeCellView.isShown()) {
                if (!TextUtils.isEmpty(keyword)) {
                    storeCellView.showSearch(keyword);
                }
            }
        }
    }

    public void quitSearch() {
        if (storeCellView != null) {
            if (!storeCellView.isShown()) {
            }
        }
    }

    /**
     * Starts ImeUpdateActivity with type 6, the name and the download link, using request code 12,
     * which onActivityResult then handles. Nothing happens without a live instance that is not
     * finishing.
     */
    public static void installCellFromStore(String name, String dlink) {
    	ImeCellManActivity activity = ImeCellManActivity.getInstance();
    	if (activity != null && !activity.isFinishing()) {
        	Intent intent = new Intent();
        	intent.putExtra("type", (byte)6);
        	intent.putExtra("dlink", dlink);
        	intent.putExtra("name", name);
        	intent.setClass(activity, ImeUpdateActivity.class);
        	activity.startActivityForResult(intent, 12);
    	}
    }

    /**
     * Shows a one-button alert on the live instance; the confirm button has no listener and only
     * closes it.
     */
    public static void alertError(String title, String message) {
        ImeCellManActivity activity = ImeCellManActivity.getInstance();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNeutralButton(R.string.bt_confirm, null);
            AlertDialog dlg = builder.create();

            AcgfontUtils.showDialog(dlg);
        }
    }


    public boolean requestInputFocus() {
        return false;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * Builds the message from cellman labels at indexes 5, 6, 7, 8, 1 and 9, interleaved with the
     * cell's name, author, version, word count and keywords. For example, versions 2, 0 and 1
     * print as "2.0.1". Update and uninstall share one listener, which tells them apart by the
     * button value it receives.
     */
    public static void alertCell(CellInfo cell, DialogInterface.OnClickListener listener) {
        ImeCellManActivity activity = ImeCellManActivity.getInstance();
        if (activity != null && !activity.isFinishing()) {
            String[] u = ImeCellManActivity.getAssetMessage();
            String name = u[5] + cell.name + "\n" + u[6] + cell.author + "\n" + u[7] + cell.ver1
                + "." + cell.ver2 + "." + cell.ver3 + "\n" + u[8] + cell.ci_count + "\n" + u[1]
                    + cell.keywords + "\n" + u[9];

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(u[2]);
            builder.setMessage(name);
            builder.setPositiveButton(R.string.bt_update, listener);
            builder.setNeutralButton(R.string.bt_back, null);
            builder.setNegativeButton(R.string.bt_unins, listener);
            AcgfontUtils.showDialog(builder.create());
        }
    }

    /**
     * Stores the dialog on the instance so dismissProgress and onDestroy can find it. It is not
     * cancelable, so Back cannot close it; only its neutral cancel button or dismissProgress can.
     */
    public static final void showProgress(String name, String message,
            DialogInterface.OnClickListener listener) {
        ImeCellManActivity activity = getInstance();
        if (activity != null && !activity.isFinishing()) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setTitle(name);
            String label = StrGroup.waitingText;
            activity.progressDialog.setMessage(message + "\n" + label);
            activity.progressDialog.setButton(ProgressDialog.BUTTON_NEUTRAL,
                    activity.getString(R.string.bt_cancel), listener);
            activity.progressDialog.setCancelable(false);
            AcgfontUtils.showDialog(activity.progressDialog);
        }
    }

    /**
     * The field is cleared only when the dialog was showing, so a dialog that was created but is
     * not showing stays referenced.
     */
    public static final void dismissProgress() {
        ImeCellManActivity activity = getInstance();
        if (activity != null && activity.progressDialog != null) {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
        }
    }

	@Override
	protected boolean shouldFinishWhenHome() {
		return true;
	}

}
