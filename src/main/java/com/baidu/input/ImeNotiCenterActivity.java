/*
 * Runs a notification center as a two-page ViewFlipper: the list layout is kept at child 0 and the
 * detail view at child 1, each built on first use. The showingDetail flag tracks which page is
 * current and decides whether a switch slides, how back and the return button behave, and whether
 * the options menu appears. The shared arranger singleton supplies entries, refreshes them on
 * request, and reports download results and lock state through listener callbacks. Those callbacks
 * are posted through mHandler onto the main thread and dropped once the activity is finishing.
 * onDestroy unregisters the listeners, saves the arranger, and releases dialogs and views.
 */
package com.baidu.input;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.noti.NotiDetailView;
import com.baidu.input.noti.NotiListLayout;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.webkit.sdk.WebViewFactory;
import com.baidu.ActionLogger;

public class ImeNotiCenterActivity extends ImeHomeFinishActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        NotificationArranger.DownloadListener, NotificationArranger.LockListener {

    private RelativeLayout rootView;
    private ViewFlipper flipper;
    private ImageView returnButton;
    private CheckBox selectAllCheckBox;
    private NotiDetailView detailView;
    /**
     * True while the detail page is shown or being switched to; showList and showDetail read it to
     * pick animations before they update it.
     */
    private boolean showingDetail;
    private NotiListLayout listLayout;

    private DetailInAnimationListener detailInListener;
    private DetailOutAnimationListener detailOutListener;
    private ProgressDialog progressDialog;
    private AlertDialog errorDialog;

    /**
     * Created on the main thread with the activity; arranger callbacks post through it, and
     * onDestroy nulls it so later callbacks post nothing.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The browser engine is set up before the key check, so a rejected launch still
        // initializes it.
        WebViewFactory.initOnAppStart(this, false);
        BdSailor.setDebug(false);
        BdSailor.getInstance().init(this, null);
        BdSailor.getInstance().initWebkit(getPackageName(), false);

        Intent intent = getIntent();
        // A missing "key" extra reads as 0, so only launches carrying exactly 48424 get past this
        // point; any other launch finishes without building UI.
        if (intent.getIntExtra("key", 0) != 48424) {
            finish();

            return;
        }

        Resources r = getResources();
        StrGroup.loadResources(this, false);

        SysInfo.init(this);
        SysInfo.updateMetrics(r);

        SysInfo.init(this);

        Global.enableCangJie(this);
        SysInfo.init(this);

        // Loaded once per process; later code reads index 12 for the select menu item and index 10
        // for the refresh toast.
        if (StrGroup.urlList == null)
            StrGroup.urlList = Global.getAppContext().getResources().getStringArray(R.array.noti_center);

        // Must run before setContentView, which comes later in this method; Android rejects window
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater =
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (RelativeLayout)inflater.inflate(R.layout.noti_content, null);
        flipper = (ViewFlipper)rootView.findViewById(R.id.noti_flipper);
        returnButton = (ImageView)rootView.findViewById(R.id.noti_return);
        returnButton.setOnClickListener(this);

        selectAllCheckBox = (CheckBox)rootView.findViewById(R.id.noti_check);
        selectAllCheckBox.setOnCheckedChangeListener(this);

        View night = rootView.findViewById(R.id.noti_night);
        // With option flag 32 set, the overlay gets black at alpha 0x7f (about half opacity);
        // otherwise it is invisible but still keeps its layout space.
        if (Global.option.getFlag(32)) {
            night.setBackgroundColor(0x7f000000);
            night.setVisibility(View.VISIBLE);
        } else
            night.setVisibility(View.INVISIBLE);

        setContentView(rootView);

        // Loading first makes the key lookup below see current entries.
        NotificationArranger.getInstance().load();

        // A missing "notiKey" defaults to -1; when the lookup finds no entry, getAt yields null
        // here and the list opens instead of a detail page.
        int key = intent.getIntExtra("notiKey", -1);

        int index = NotificationArranger.getInstance().indexOfKey(key);

        NotificationInfo info = NotificationArranger.getInstance().getAt(index);
        if (info == null) {
            ActionLogger.getInstance().logAction(24);

            // Clearing the flag first makes showList skip the slide animations, so the first page
            // appears without motion.
            showingDetail = false;

            showList();
        } else {
            // Setting the flag first sends showDetail down its direct-bind branch, so a launch
            // straight into a detail page binds at once instead of waiting for a slide-in to end.
            showingDetail = true;
            showDetail(info);
        }
    }

    /**
     * Switches to the list, reloading it on every call, and slides right only when leaving the
     * detail page; the detail view is stopped after the switch.
     */
    public void showList() {

        if (listLayout == null) {
            listLayout = new NotiListLayout(this);
            // Inserting at index 0 keeps the list as child 0 even when the detail view was added
            // first, pushing the detail view to index 1.
            flipper.addView(listLayout, 0);
        }

        listLayout.load();

        if (showingDetail) {
            flipper.setInAnimation(inFromLeftAnimation());
            flipper.setOutAnimation(outToRightAnimation());
        }

        flipper.setDisplayedChild(0);

        showingDetail = false;

        if (detailView != null)
            detailView.stop();
    }

    /**
     * Switches to the detail page for info, creating the detail view on first use.
     */
    public void showDetail(NotificationInfo info) {

        if (detailView == null) {
            detailView = new NotiDetailView(this);
            // Appended, so it is child 1 when the list exists; when it is the only child,
            // ViewAnimator wraps setDisplayedChild(1) back to 0, which is this view.
            flipper.addView(detailView);
        }

        // Already on detail: rebind immediately. From the list: the in-listener keeps info and
        // binds it only when the slide-in ends, and the out-listener pauses the detail view as the
        // list starts sliding out.
        if (showingDetail) {
            detailView.bindInfo(info);
        } else {
            Animation a = inFromRightAnimation();
            if (detailInListener == null)
                detailInListener = new DetailInAnimationListener();
            detailInListener.setInfo(info);
            a.setAnimationListener(detailInListener);
            flipper.setInAnimation(a);

            a = outToLeftAnimation();
            if (detailOutListener == null)
                detailOutListener = new DetailOutAnimationListener();
            a.setAnimationListener(detailOutListener);
            flipper.setOutAnimation(a);
        }
        flipper.setDisplayedChild(1);

        showingDetail = true;
    }

    /**
     * Starts one parent width to the right (x from +1.0 to 0) and accelerates into place over 300
     * ms; the other three builders mirror this direction or distance.
     */
    protected Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(300);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    protected Animation outToLeftAnimation() {

        Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoLeft.setDuration(300);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    protected Animation inFromLeftAnimation() {

        Animation infromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        infromLeft.setDuration(300);
        infromLeft.setInterpolator(new AccelerateInterpolator());
        return infromLeft;
    }

    protected Animation outToRightAnimation() {

        Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(300);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    /**
     * Re-registers as lock listener on each resume; a detail page whose entry has disappeared
     * (indexOfKey below 0) falls back to the list, otherwise the detail view resumes.
     */
    @Override
    protected void onResume() {

        super.onResume();

        BdSailor.getInstance().resume();

        Global.notiCenterResumed = true;

        NotificationArranger na = NotificationArranger.getInstance();

        na.setLockListener(this);

        if (showingDetail && detailView != null) {
            if (NotificationArranger.getInstance()
                    .indexOfKey(detailView.getInfo().key) < 0) {

                showList();
            } else {
                detailView.resume();
            }
        }
    }

    /**
     * Global.notiCenterResumed is true only between onResume and onPause.
     */
    @Override
    protected void onPause() {

        super.onPause();

        BdSailor.getInstance().pause();

        if (detailView != null)
            detailView.pause();

        Global.notiCenterResumed = false;
    }

    @Override
    protected void onStop() {
        // Pauses the engine again before super.onStop, even when onPause already did.
        BdSailor.getInstance().pause();
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        BdSailor.getInstance().destroy();

        // Drops posted callbacks that have not run yet; with mHandler null, arranger callbacks
        // arriving later post nothing.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (detailView != null) {
            detailView.destroy();
            detailView = null;
        }

        // The lock listener, and the download listener while it is still this activity, are
        // unregistered before saving, so no callback targets this dying activity.
        NotificationArranger.getInstance().setLockListener(null);
        if (NotificationArranger.getInstance().getDownloadListener() == this) {
            NotificationArranger.getInstance().setDownloadListener(null);
        }
        // Saved after both listeners are cleared, so saving cannot call back into this activity.
        NotificationArranger.getInstance().saveToDisk(false);
        // Option 2150 is reset to 0 each time the activity is destroyed.
        Global.option.setInt(2150, 0);

        dismissProgress();

        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }

        // Child views are removed from the root before its reference is dropped.
        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }

        listLayout = null;
        detailView = null;
        flipper = null;
        returnButton = null;
        selectAllCheckBox = null;
        detailInListener = null;
        detailOutListener = null;

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        BdSailor.getInstance().onLowMemory();
        super.onLowMemory();
    }

    /**
     * Rebuilt on each open; returning false shows no menu, which happens on the detail page and in
     * list mode 1.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.clear();

        // The detail check runs first, so listLayout, which stays null until showList runs, is not
        // read while a detail page opened at launch is showing.
        if (!showingDetail && listLayout.getMode() != 1) {
            menu.add(Menu.NONE, 2, 1, R.string.bt_refresh);
            // The select item (id 1) is offered only when the list holds at least one entry;
            // refresh (id 2) is always offered.
            if (listLayout.getNotiCount() > 0)
                menu.add(Menu.NONE, 1, 0, StrGroup.urlList[12]);
            return true;
        } else
            return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Refresh: shows progress, registers this activity for the download result, requests
            // an update, and stores the request time in slot 1 of Global.timestamps.
            case 2:
                buildProgress(getString(R.string.app_name),
                        getString(R.string.label_linking));
                NotificationArranger.getInstance().setDownloadListener(this);
                NotificationArranger.getInstance().requestUpdate(false);
                Global.timestamps[1] = System.currentTimeMillis();
                break;
            case 1:
                setSelect(true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Return button: detail goes back to the list, list mode 1 leaves selection, and otherwise the
     * activity finishes.
     */
    @Override
    public void onClick(View v) {

        if (showingDetail) {
            showList();
        }
        else {
            if (listLayout != null &&
                    listLayout.getMode() == 1) {
                setSelect(false);
            } else {
                finish();
            }
        }
    }

    /**
     * The handler is read once into a local, so the null check and the post use the same reference
     * even if onDestroy clears mHandler meanwhile.
     */
    @Override
    public void onDownloadFail(final int errorCode, String errorMsg) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    dismissProgress();

                    // Only error codes -2 and -3 show the non-cancelable network error dialog; any
                    // other code just dismisses the progress dialog.
                    if (errorCode == -2 ||
                            errorCode == -3) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ImeNotiCenterActivity.this);
                        builder.setMessage(getString(R.string.network_err));
                        builder.setNeutralButton(R.string.bt_confirm, null);
                        builder.setCancelable(false);
                        // Kept in a field so onDestroy can dismiss it.
                        errorDialog = builder.create();
                        AcgfontUtils.showDialog(errorDialog);
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadSuccess(final int result) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    dismissProgress();

                    // A result of 0 also shows a toast; the list is reloaded for every result.
                    if (result == 0) {
                        ToastUtil.showText(ImeNotiCenterActivity.this,
                                StrGroup.urlList[10], Toast.LENGTH_SHORT);
                    }

                    listLayout.load();
                }
            });
        }
    }

    /**
     * Creates and shows a dialog only when none exists, so lockOn followed by a refresh yields one
     * dialog and the later title and message are ignored.
     */
    private void buildProgress(String title, String msg) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(title);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            AcgfontUtils.showDialog(progressDialog);
        }
    }

    /**
     * Clears the field so the next buildProgress creates a fresh dialog; with no dialog open it
     * does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //SAILOR CALL
        BdSailor.getInstance().onKeyDown(keyCode, event);

        // Back follows the return button's order but never finishes directly: detail goes to the
        // list, list mode 1 leaves selection, and anything else goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (showingDetail) {
                showList();
                return true;
            }

            if (listLayout != null &&
                    listLayout.getMode() == 1) {
                setSelect(false);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any check change, including the reset in setSelect, selects or clears every list entry.
        listLayout.setAllSelected(isChecked);
    }

    /**
     * Mode 1 is selection mode; the select-all box is shown only there.
     */
    public void setSelect(boolean selecting) {
        if (selecting) {
            listLayout.setMode((byte) 1);
            selectAllCheckBox.setVisibility(View.VISIBLE);
            // If the box was left checked, unchecking it fires onCheckedChanged, so entering
            // selection always starts with nothing selected.
            selectAllCheckBox.setChecked(false);
        } else {
            listLayout.setMode((byte) 0);
            selectAllCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the box only while it is visible, that is in selection mode.
     */
    public void setCheckOn(boolean isOn) {
        if (selectAllCheckBox != null &&
                selectAllCheckBox.getVisibility() == View.VISIBLE) {
            // The box only follows the selection here, so unchecking it must not clear the list.
            selectAllCheckBox.setOnCheckedChangeListener(null);
            selectAllCheckBox.setChecked(isOn);
            selectAllCheckBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void lockOn() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;

                    buildProgress(getString(R.string.app_name),
                            getString(R.string.label_linking));
                }
            });
        }
    }

    @Override
    public void lockOff() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    dismissProgress();

                    // The list reloads only when it is the page being shown.
                    if (!showingDetail)
                        listLayout.load();
                }
            });
        }
    }

    /**
     * No-op base so each subclass overrides just the callback it needs.
     */
    static class EmptyAnimationListener implements Animation.AnimationListener {

        private EmptyAnimationListener() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Holds the entry to bind once the detail page finishes sliding in; showDetail overwrites it
     * on each animated switch.
     */
    final class DetailInAnimationListener extends EmptyAnimationListener {

        private NotificationInfo info;

        private DetailInAnimationListener() {
            super();
        }

        private void setInfo(NotificationInfo info) {
            this.info = info;
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // Skips work when the activity is finishing or the detail view has already been
            // released.
            if (isFinishing()) return;

            if (detailView != null) {
                detailView.resume();
                detailView.bindInfo(info);
            }
        }
    }

    /**
     * Its animation runs on the outgoing list, so pausing here stops the detail view while it
     * slides in; the in-listener resumes it at the end.
     */
    final class DetailOutAnimationListener extends EmptyAnimationListener {

        private DetailOutAnimationListener() {
            super();
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (detailView != null) {
                detailView.pause();
            }
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        // Returns true for this activity in every state.
        return true;
    }
}
