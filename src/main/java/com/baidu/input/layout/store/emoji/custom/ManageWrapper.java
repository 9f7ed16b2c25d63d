/*
 * Drives the screen that lists DIY emoji and deletes selected ones. mState holds the mode: 1 shows
 * the scanned files, 2 lets the user mark items, and any other value finishes the Activity;
 * setLayoutMode stores the mode and updateView redraws for it. In mode 2, a tap on a cell flips
 * the item's id between 1 and 2 and keeps mDeleteCount in step, and the bottom button asks for
 * confirmation. Confirming shows a progress dialog and starts DeleteThread, which removes the
 * marked files off the main thread and then posts this object back, so run() closes the dialog and
 * rescans in mode 1.
 */
package com.baidu.input.layout.store.emoji.custom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.ImeLayoutActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.layout.AbsLayoutWrapper;
import com.baidu.input.layout.store.StoreAdapter;
import com.baidu.input.layout.store.ThumbResInfo;
import com.baidu.input.layout.widget.ActivityTitle;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;

import java.io.File;
import java.util.ArrayList;

public final class ManageWrapper extends AbsLayoutWrapper
                                 implements DialogInterface.OnClickListener,
                                            DialogInterface.OnDismissListener,
                                            View.OnClickListener, Runnable {
    private View rootView;
    private ListView listView;
    private TextView titleButton;
    private TextView bottomButton;
    private ArrayList<ThumbResInfo> thumbList;
    private StoreAdapter<ThumbResInfo> adapter;

    /**
     * Starts in browse mode, but the list is filled only once setLayoutMode is called.
     */
    private int mState = 1;

    private ProgressDialog progressDialog;
    private AlertDialog confirmDialog;

    /**
     * Counts the items whose id is 2. It is shown on the bottom button and reset each time
     * selection mode is entered.
     */
    private int mDeleteCount = 0;

    public ManageWrapper(ImeLayoutActivity a) {
        super(a);
        // Sets up global helpers before the emoji manager, which is shared through Global and
        // created only if absent.
        StrGroup.loadResources(a, true);
        SysInfo.initDisplay(a);
        SysInfo.updateMetrics(a.getResources());
        SysInfo.initContext(a);
        if (Global.emojiPkgManager == null) {
            Global.emojiPkgManager = new EmojiPkgManager(a.getApplicationContext());
        }
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.emoji_manage, null);
        listView = (ListView) rootView.findViewById(R.id.list);
        bottomButton = (ImeTextView) rootView.findViewById(R.id.bt_bottom);
        bottomButton.setOnClickListener(this);

        thumbList = new ArrayList<ThumbResInfo>();
        adapter = new StoreAdapter<ThumbResInfo>(getActivity(),
                                                 new ManageInflater(getActivity(), this),
                                                 thumbList);
        adapter.setSpan(1, 3);
        Configuration config = getActivity().getResources().getConfiguration();
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // Takes widthPixels in portrait and heightPixels otherwise, so the column width follows
        // the portrait width whatever the current orientation.
        int width = config.orientation == Configuration.ORIENTATION_PORTRAIT
            ?  dm.widthPixels : dm.heightPixels;
        adapter.setColumnWidth(width);
        listView.setAdapter(adapter);
        initViews();
    }

    private void initViews() {
        rootView.findViewById(R.id.banner_imageview).setVisibility(View.INVISIBLE);
        ActivityTitle at = (ActivityTitle) rootView.findViewById(R.id.action_bar);
        at.setListener(this);
        at.setHeading(getActivity().getString(R.string.diy_emoji));
        titleButton = (ImeTextView) rootView.findViewById(R.id.bt_title);
        titleButton.setOnClickListener(this);
        titleButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public void setLayoutMode(int which) {
        mState = which;
        updateView();
    }

    private void updateView() {
        switch (mState) {
            case 1:
                // Each pass rebuilds the list from disk. In each pair, first is the thumbnail and
                // second is the file. Id 0 shows no marker, and size takes the running position 0,
                // 1, 2 and so on, which the inflater uses for padding.
                thumbList.clear();
                ArrayList<Pair<File, File>> fl =
                    Global.emojiPkgManager.scanDiyFiles();
                // When the scan returns null, the list stays cleared but the views, title and
                // bottom button are left as they were.
                if (fl != null) {
                    int i = 0;
                    for (Pair<File, File> p : fl) {
                        ThumbResInfo info = new ThumbResInfo();
                        info.path = p.second.getAbsolutePath();
                        info.thumbPath = p.first.getAbsolutePath();
                        info.id = 0;
                        info.size = i++;
                        thumbList.add(info);
                    }
                    if (thumbList.size() == 0) {
                        rootView.findViewById(R.id.err_hint).setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.err_hint).setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    titleButton.setText(R.string.edit);
                    bottomButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Entering selection marks every item as unchecked and hides the delete button
                // until something is chosen.
                for (ThumbResInfo info : thumbList) {
                    info.id = 1;
                }
                adapter.notifyDataSetChanged();
                mDeleteCount = 0;
                titleButton.setText(R.string.bt_cancel);
                bottomButton.setText(getActivity().getString(R.string.delete));
                bottomButton.setVisibility(View.GONE);
                break;
            default:
                getActivity().finish();
                break;
        }
    }

    @Override
    public int getLayoutHeight() {
        // Returns the current mode number.
        return mState;
    }

    @Override
    public void setVisible(boolean visible) {
        // Toggles modes: from 1, true goes to 2 and false goes to 0, which finishes the Activity;
        // from any other mode it returns to 1. The title button passes true, so it switches
        // between browsing and selection.
        int state;
        switch (mState) {
            case 1:
                state = visible ? 2 : 0;
                break;
            default:
                state = 1;
                break;
        }
        setLayoutMode(state);
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        dismissProgress();
        dismissConfirmDialog();
    }

    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner_back:
                getActivity().finish();
                break;
            case R.id.bt_title:
                setVisible(true);
                break;
            case R.id.thumb:
            case R.id.check:
                // Outside selection mode, taps on cells change nothing.
                if (mState == 2) {
                    ThumbResInfo info = (ThumbResInfo) v.getTag();
                    if (info.id == 2) {
                        info.id = 1;
                        --mDeleteCount;
                    } else {
                        info.id = 2;
                        ++mDeleteCount;
                    }
                    adapter.notifyDataSetChanged();
                    // With three items marked, the label reads the delete text followed by "(3)";
                    // with none marked, the button is hidden.
                    bottomButton.setText(getActivity().getString(R.string.delete) +
                                         (mDeleteCount > 0 ? ("(" + mDeleteCount + ")") : ""));
                    bottomButton.setVisibility(mDeleteCount > 0 ? View.VISIBLE : View.GONE);
                }
                break;
            case R.id.bt_bottom:
                showConfirmDialog(getActivity().getString(R.string.emoji_delete_confirm), this);
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        dismissProgress();
        setLayoutMode(1);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the reference lets showProgress create a fresh dialog next time.
        progressDialog = null;
    }

    private final void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Global.identityContext(getActivity()));
        builder.setMessage(message);
        builder.setPositiveButton(R.string.bt_yes, listener);
        builder.setNegativeButton(R.string.bt_no, listener);
        confirmDialog = builder.create();
        AcgfontUtils.showDialog(confirmDialog);
    }

    private final void showProgress(String message) {
        // A dialog that is already showing is kept, so repeated calls don't stack dialogs. It
        // cannot be cancelled, which keeps the screen blocked while deletion runs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(StrGroup.infoNames[0x2a]);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setOnDismissListener(this);
            AcgfontUtils.showDialog(progressDialog);
        }
    }

    private final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts; the negative one just closes the dialog.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                showProgress("");
                (new DeleteThread()).start();
                break;
            default:
                break;
        }

    }

    class DeleteThread extends Thread {
        private DeleteThread() {
        }

        @Override
        public void run() {
            // Reads thumbList from this background thread. Each marked item loses its file and its
            // thumbnail, and the file's folder is removed once it has no entries left.
            for (ThumbResInfo info : thumbList) {
                if (info.id == 2) {
                    File f = new File(info.path);
                    File tf = new File(info.thumbPath);
                    File df = f.getParentFile();
                    f.delete();
                    tf.delete();
                    if (df != null && df.isDirectory()) {
                        String[] files = df.list();
                        if (files.length <= 0) {
                            df.delete();
                        }
                    }
                }
            }
            // The main-thread refresh is skipped when the view is no longer shown.
            if (rootView != null && rootView.isShown()) {
                rootView.post(ManageWrapper.this);
            }
        }
    }

}
