/*
 * Shows a list of installed packages, emoji or symbol as chosen by mType, that can be reordered by
 * dragging and has a delete button on each row. The constructor wraps a DragSortListView in a
 * DSLVWrapper with this class as its sort listener, so a drag reorders resList in place and tells
 * the optional SortListener. A delete click reads the row position from the button tag, asks for
 * confirmation in a dialog, removes the package on a worker thread and posts the result to
 * mHandler. mHandler drops the row on success and closes the progress dialog in every case.
 * Whenever the list passed in is non-null, resList and the adapter's item list are the same
 * object.
 */
package com.baidu.input.layout.store.emoji;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.store.StoreResInfo;
import com.baidu.input.layout.widget.dslv.DragSortListView;
import com.baidu.input.lazy.DSLVWrapper;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.util.ArrayList;
import java.util.List;

public final
class EmojiSortLayout extends RelativeLayout implements View.OnClickListener, DSLVWrapper.DSLVSortListener {

    private DSLVWrapper sortWrapper;
    private SortListener sortListener;
    /**
     * Row index whose name and buttons are drawn invisible; -1 hides no row, and any value of 0 or
     * more also dims every sort handle (see updateItemState).
     */
    private int hiddenPosition = -1;
    /**
     * 0 picks the emoji delete title and maps to package type 2 in getType; 1 maps to type 1, and
     * any other value maps to 0.
     */
    private int mType = 0;
    private ProgressDialog progressDialog;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this layout; the deleteEmoji worker posts here with arg1 set to the row position and obj set
     * to the Boolean returned by removePackage.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            // Only a successful removal changes the list; on failure the rows stay as they are.
            if((Boolean)msg.obj){
                if (resList != null) {
                    // remove(int) removes by index, so the row recorded when the dialog opened
                    // leaves the same list the adapter shows.
                    resList.remove(msg.arg1);
                }

                if (resList != null && resList.size() == 1) {
                    listView.setDragEnabled(false);
                } else {
                    listView.setDragEnabled(true);
                }
                adapter.notifyDataSetChanged();
            }
            // Runs after success and failure alike, so the non-cancelable progress dialog is
            // always closed.
            dismissProgressDialog();
            Global.option.addCount((short) 330);
        }
    };

    private ArrayList<StoreResInfo> resList;
    private StoreAdapter<StoreResInfo> adapter;
    private DragSortListView listView;

    public
    EmojiSortLayout(Context context, int type, ArrayList<StoreResInfo> list) {
        super(context);
        this.mType = type;
        resList = list;
        // When list is null the adapter makes its own empty list, which is not shared with
        // resList.
        adapter = new StoreAdapter<StoreResInfo>(getContext(), resList, this);
        LayoutInflater inflater = LayoutInflater.from(context);
        listView = (DragSortListView) inflater.inflate(R.layout.emoji_sort_dslv, this, false);
        listView.setFocusable(false);
        listView.setVerticalScrollBarEnabled(false);// 隐藏滚动条
        listView.setAnimationCacheEnabled(false);// 禁用动画缓存
        listView.setBackgroundColor(0xffffffff);
        listView.setCacheColorHint(0xffffffff);
        listView.setDividerHeight(0);
        sortWrapper = new DSLVWrapper(listView);
        // The wrapper takes the adapter and the sort_button id, and reports drags back through
        // onDragStarted and onItemMoved.
        sortWrapper.setAdapter(adapter).setDragHandleId2(R.id.sort_button).build();
        sortWrapper.setSortListener(this);
        // A single row has nothing to reorder, so dragging is off; a null list or one with two or
        // more rows turns it on.
        if (resList != null && resList.size() == 1) {
            listView.setDragEnabled(false);
        } else {
            listView.setDragEnabled(true);
        }
        addView(listView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.TOP);
    }

    public final
    void setSortListener(final SortListener listener) {
        sortListener = listener;
    }

    @Override
    public
    void onDragStarted(final int position) {
        // Redraws every row when a drag begins, so updateItemState runs again for each visible
        // row.
        adapter.notifyDataSetChanged();
    }

    @Override
    public
    void onItemMoved(final int from, final int to) {
        if (from == to) {
            return;
        }
        // Remove then insert at the target index: moving 0 to 2 in [A,B,C,D] gives [B,C,D], then
        // [B,C,A,D].
        resList.add(to, resList.remove(from));
        adapter.notifyDataSetChanged();
        if (sortListener != null) {
            sortListener.onSortChanged();
        }
    }

    @Override
    public
    void onClick(final View v) {
        switch (v.getId()) {
        case R.id.delete_button:
            // The tag is the row position set by updateItemState; that row's id, turned into a
            // string, is passed on as the package name.
            Object obj = v.getTag();
            if (obj instanceof Integer) {
                int p = ((Integer) obj).intValue();
                showDeleteDialog(resList.get(p).id + "", p);
            }
            break;

        default:
            break;
        }
    }

    private final
    void showDeleteDialog(final String name, final int position) {
        // Deletion needs a ready storage card and storage permission; otherwise only the failure
        // toast at the else branch is shown.
        SysInfo.checkSdcard(getContext());
        if (Global.sdcardReady && PermissionUtils.checkStoragePermission()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Global.identityContext(getContext()));
            builder.setTitle(R.string.app_name);
            // This title replaces the app_name title set just above.
            if (mType == 0) {
                builder.setTitle(R.string.str_emoji_del_title);
            } else {
                builder.setTitle(R.string.str_sym_del_title);
            }
            String cns = Global.emojiPkgManager.getDeleteMessage(name, getType());
            builder.setMessage(cns);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public
                void onCancel(final DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {

                @Override
                public
                void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    // The dialog closes first, then deleteEmoji shows its own progress dialog.
                    deleteEmoji(name, position);
                }
            });
            builder.setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {

                @Override
                public
                void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            AcgfontUtils.showDialog(builder.create());
        } else {
            ToastUtil.showTextRes(getContext(), R.string.delete_emoji_fail, Toast.LENGTH_SHORT);
        }
    }

    public
    interface SortListener {

        void onSortChanged();
    }

    /**
     * Replaces the list and hands the same object to the adapter, then applies the single-row drag
     * rule again.
     */
    public
    void setDate(ArrayList<StoreResInfo> list) {
        resList = list;
        if (resList != null && resList.size() == 1) {
            listView.setDragEnabled(false);
        } else {
            listView.setDragEnabled(true);
        }
        adapter.setItems(resList, false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps mType to the type passed to the package manager: mType 0 gives 2, mType 1 gives 1, and
     * anything else gives 0.
     */
    public
    int getType() {
        int type = 0;
        switch (mType) {
        case 0:
            type = 2;
            break;
        case 1:
            type = 1;
            break;
        default:
            break;
        }
        return type;
    }

    public
    class StoreAdapter<T extends StoreResInfo> extends BaseAdapter {

        private List<T> items;

        private View.OnClickListener clickListener;

        public
        StoreAdapter(final Context context, final List<T> list, final View.OnClickListener listener) {
            items = list == null ? new ArrayList<T>() : list;
            clickListener = listener;
        }

        @Override
        public
        int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public
        Object getItem(int position) {
            return getPositionItem(position);
        }

        /**
         * Returns the position itself, boxed, so getItem never returns a StoreResInfo.
         */
        public
        Integer getPositionItem(int position) {
            return position;
        }

        @Override
        public
        long getItemId(int position) {
            return position;
        }

        public
        class Holder {

            View pageView;
            View infoView;

            TextView nameView;
            ImageView sortButton;
            ImageView deleteButton;
        }

        public
        View createItemView() {
            LinearLayout layout = (LinearLayout)LayoutInflater.from(getContext()).inflate(
                    R.layout.emoji_sort_item, null);
            Holder h = new Holder();
            h.pageView = layout.findViewById(R.id.page);
            h.infoView = layout.findViewById(R.id.info);
            h.sortButton = (ImageView)h.infoView.findViewById(R.id.sort_button);
            h.deleteButton = (ImageView)h.infoView.findViewById(R.id.delete_button);
            h.deleteButton.setOnClickListener(clickListener);
            h.nameView = (ImeTextView)h.infoView.findViewById(R.id.name);
            layout.setTag(h);
            return layout;
        }

        @Override
        public
        View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = createItemView();
            }
            // bindInfo must run first, because updateItemState reads the StoreResInfo that
            // bindInfo stores in the infoView tag.
            bindInfo(view, items.get(position));
            updateItemState(view, position);
            return view;
        }

        public
        void bindInfo(View view, StoreResInfo info) {
            Holder h = (Holder)view.getTag();
            h.nameView.setText(info.name);
            h.infoView.setTag(info);
            // Ids of at most two digits get no delete button: id 7 gives "7" and is hidden, id
            // 1234 is shown; deleteEmoji applies the same length rule.
            if (String.valueOf(info.id).length() <= 2) {
                h.deleteButton.setVisibility(GONE);
            } else {
                h.deleteButton.setVisibility(VISIBLE);
            }
            h.sortButton.setVisibility(View.VISIBLE);
        }

        public
        void updateItemState(View view, int position) {
            Holder h = (Holder)view.getTag();
            h.nameView.setVisibility(position == hiddenPosition ? INVISIBLE
                    : VISIBLE);
            Object obj = h.infoView.getTag();
            StoreResInfo resInfo = (StoreResInfo)obj;
            if (String.valueOf(resInfo.id).length() <= 2) {
                h.deleteButton.setVisibility(GONE);
            } else {
                h.deleteButton.setVisibility(position == hiddenPosition ? INVISIBLE
                        : VISIBLE);
            }
            h.sortButton.setVisibility(position == hiddenPosition ? INVISIBLE
                    : VISIBLE);
            // While any row is hidden, every sort handle drops to alpha 0x33 out of 0xff.
            h.sortButton.setAlpha(hiddenPosition >= 0 ? 0x33 : 0xff);
            // These position tags are what onClick reads to find the row to delete.
            h.sortButton.setTag(position);
            h.deleteButton.setTag(position);
        }

        public
        void setItems(List<T> list, boolean notify) {
            items = list;
            notifyDataSetChanged();
        }
    }

    private
    void showProgressDialog() {
        // Closes any earlier dialog first, so the field only ever tracks one.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.app_name);
        String msg = getContext().getString(R.string.str_sym_del_tips);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        AcgfontUtils.showDialog(progressDialog);
    }

    public
    void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public
    void deleteEmoji(final String emojiId, final int position) {
        // Refuses empty names and names of at most two characters, which matches the ids whose
        // delete button bindInfo hides.
        if (TextUtils.isEmpty(emojiId) || emojiId.length() <= 2) {
            return;
        }
        // The dialog is shown before the thread starts, so the handler's dismissProgressDialog
        // always finds it.
        showProgressDialog();
        Thread downTh = new Thread(new Runnable() {

            @Override
            public
            void run() {
                boolean result = Global.emojiPkgManager.removePackage(emojiId, getType());
                // what is 1, arg1 is the row position and obj is the boxed result, which
                // handleMessage casts back to Boolean.
                mHandler.sendMessage(mHandler.obtainMessage(1, position, 0, result));
            }
        });
        downTh.setName("deleteEmoji");
        downTh.start();
    }
}
