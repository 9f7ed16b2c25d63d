/*
 * Shows the user's input types in a drag-sort list, with a clickable overlay view stacked on top
 * that blocks touches while it is visible. Drops are checked in onItemMoved against the adapter's
 * canMove and then applied to the adapter, and SortListener is told about the new order. Clicking
 * a row opens a confirm dialog, and confirming asks the presenter to delete the type. The
 * presenter's result is posted to mHandler: message 1 removes the row, closes the dialogs and
 * shows a toast, and message 2 only closes the progress dialog. The overlay is shown or hidden by
 * the adapter's intercept callbacks, and it is also hidden when the confirm dialog is dismissed.
 */
package com.baidu.input.ime.international.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.presenter.InputTypeSettingPresenter;
import com.baidu.input.layout.widget.dslv.DragSortListView;
import com.baidu.input.lazy.DSLVWrapper;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.util.ArrayList;
import java.util.List;

public class InputTypeEditLayout extends RelativeLayout implements DSLVWrapper.DSLVSortListener {
    private EditInputTypeAdapter adapter;
    private DragSortListView dragSortListView;
    private DSLVWrapper dslvWrapper;
    private Context mContext;
    /**
     * The constructor casts the caller's list to this field, and onItemMoved replaces it with the
     * adapter's edited list after each move.
     */
    private ArrayList<InputType> inputTypes;
    /**
     * This list is owned by the caller; a type whose deletion succeeds is taken out of it.
     */
    private ArrayList<InputType> removedInputTypes;
    private InputTypeSettingPresenter presenter;
    private View overlayView;
    /**
     * At most one progress dialog is kept; showDeletingDialog dismisses any existing one before it
     * creates a new one.
     */
    private ProgressDialog progressDialog;
    private SortListener sortListener;

    public void setSortListener(SortListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, so delete
     * results from the presenter are applied to the adapter and dialogs on that thread. Message 1
     * means success and message 2 means failure.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    InputType inputType = (InputType) msg.obj;
                    adapter.removeInputType(inputType);
                    adapter.notifyDataSetChanged();
                    dismissProgressDialog();
                    // Global.alertDialog is a shared static, so any dialog still stored there is
                    // closed as well.
                    if (Global.alertDialog != null && Global.alertDialog.isShowing()) {
                        Global.alertDialog.dismiss();
                    }
                    ToastUtil.showText(Global.getAppContext(), Global.getAppContext().getResources()
                            .getString(R.string.delete_suc), Toast.LENGTH_SHORT);
                    break;
                case 2:
                    dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    public InputTypeEditLayout(Context context, InputTypeSettingPresenter presenter,
            List<InputType> dataObjects, ArrayList<InputType> removedInputTypes) {
        super(context);

        mContext = context;
        // The caller must pass an ArrayList, otherwise this cast throws ClassCastException.
        this.inputTypes = (ArrayList<InputType>) dataObjects;
        this.presenter = presenter;
        this.removedInputTypes = removedInputTypes;
        // initData must run first, because initView hands the adapter to the DSLVWrapper.
        initData();
        initView();

        // This is registered after initView because overlayView is created there; the null checks
        // cover callbacks that arrive before that.
        adapter.setOnInterceptTouchEvent(new EditInputTypeAdapter.OnInterceptTouchEvent() {

            @Override
            public void onInterceptStop() {
                if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                    overlayView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onInterceptStart() {
                if (overlayView != null && overlayView.getVisibility() == View.GONE) {
                    overlayView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initData() {
        adapter = new EditInputTypeAdapter(inputTypes);
        adapter.setItemClickListener(new EditInputTypeAdapter.ItemClickListener() {

            @Override
            public void onItemClick(InputType inputType) {
                deleteInputType(inputType);
            }
        });
    }

    void initView() {
        dragSortListView = (DragSortListView) LayoutInflater.from(Global.getAppContext())
                .inflate(R.layout.inputtype_sort_dslv, this, false);
        dragSortListView.setFocusable(false);
        dragSortListView.setVerticalScrollBarEnabled(false);
        dragSortListView.setAnimationCacheEnabled(false);
        dragSortListView.setBackgroundColor(Color.WHITE);
        dragSortListView.setCacheColorHint(Color.WHITE);
        dragSortListView.setDividerHeight(0);
        dslvWrapper = new DSLVWrapper(dragSortListView);
        dslvWrapper.setAdapter(adapter).setDragHandleId2(R.id.sort_button).build();
        dslvWrapper.setSortListener(this);
        // Dragging is turned off only when there is exactly one item. A null or empty list leaves
        // dragging on.
        if (inputTypes != null && inputTypes.size() == 1) {
            dragSortListView.setDragEnabled(false);
        } else {
            dragSortListView.setDragEnabled(true);
        }
        addView(dragSortListView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // Transparent layer that swallows touches while it is visible
        overlayView = new View(Global.getAppContext());
        // Being clickable lets the overlay consume touches. It is added after the list, so it sits
        // above it and the list gets no touches while the overlay is visible.
        overlayView.setClickable(true);
        overlayView.setVisibility(GONE);
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.TOP);
    }

    @Override
    public void onDragStarted(int position) {
        adapter.notifyDataSetChanged();
        if (sortListener != null) {
            sortListener.onSortStarted();
        }
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // A move the adapter rejects shows a toast and cancels the drag, so the order does not
        // change.
        if (!adapter.canMove(fromPosition, toPosition)) {
            ToastUtil.showText(Global.getAppContext(),
                    getResources().getString(R.string.input_type_sort_text), Toast.LENGTH_SHORT);
            dragSortListView.cancelDrag();
        } else {
            // When an item is dropped back at its own position, nothing is moved and the listener
            // is not called.
            if (fromPosition != toPosition) {
                adapter.moveItem(fromPosition, toPosition);
                inputTypes = adapter.getEditedInputTypeList();
                if (sortListener != null) {
                    sortListener.onSortListChanged(inputTypes);
                }
            }
        }
    }

    public ArrayList<InputType> getEditedInputTypeList() {
        return adapter.getEditedInputTypeList();
    }

    /**
     * This repeats the single-item drag rule from initView, because the item count may differ from
     * the one the view was built with.
     */
    public void setDate(ArrayList<InputType> inputTypes) {
        this.inputTypes = inputTypes;
        if (this.inputTypes != null && this.inputTypes.size() == 1) {
            dragSortListView.setDragEnabled(false);
        } else {
            dragSortListView.setDragEnabled(true);
        }
        adapter.setData(inputTypes);
        adapter.notifyDataSetChanged();
    }

    public void restoreInputType(InputType inputType) {
        adapter.restoreInputType(inputType);
    }

    public List<InputType> getDeletedInputTypes() {
        return adapter.getDeletedInputTypes();
    }

    private final void deleteInputType(final InputType inputType) {
        // If the shared dialog is already showing, the click is ignored, so confirm dialogs never
        // stack.
        if (Global.alertDialog != null && Global.alertDialog.isShowing()) {
            return;
        }

        // checkSdcard is called before Global.sdcardAvailable is read on the next line. Deleting
        // is refused when storage is unavailable or the storage permission is missing.
        SysInfo.checkSdcard(getContext());
        if (!Global.sdcardAvailable || !PermissionUtils.checkStoragePermission()) {
            ToastUtil.showText(getContext(),
                    getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(Global.getAppContext().getString(R.string.uninstall_title));
        builder.setMessage(Global.getAppContext().getString(R.string.zy_cj_ask_delete)
                + "\"" + inputType.getName() + "\"?");
        builder.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is shown before the presenter is called, and it stays up
                // until mHandler receives message 1 or 2.
                showDeletingDialog();
                presenter.deleteInputType(inputType, new Callback() {
                    @Override
                    public void onSuc(Object o) {
                        handleSuccess((Boolean) o);
                    }

                    @Override
                    public void onFail(int error, String msg) {
                        // Message 2 only closes the progress dialog; the row stays in the list.
                        mHandler.sendMessage(mHandler.obtainMessage(2, 0, 0, inputType));
                        ToastUtil.showText(Global.getAppContext(),
                                getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT);
                    }

                    public void handleSuccess(Boolean success) {
                        // The Boolean passed in is not checked, so any success callback removes
                        // the type both from the caller's list and, through message 1, from the
                        // adapter.
                        if (removedInputTypes != null && removedInputTypes.contains(inputType)) {
                            removedInputTypes.remove(inputType);
                        }
                        mHandler.sendMessage(mHandler.obtainMessage(1, 0, 0, inputType));
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.bt_cancel, null);
        // Storing the dialog in Global.alertDialog lets the guard at the top of this method and
        // the Handler's success path find it.
        Global.alertDialog = builder.create();
        // However the dialog closes, by confirm, cancel or back, the touch-blocking overlay is
        // hidden.
        Global.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                    overlayView.setVisibility(View.GONE);
                }
            }
        });
        Global.alertDialog.show();
    }

    private void showDeletingDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getContext().getString(R.string.str_sym_del_tips));
        progressDialog.setCancelable(false);
        AcgfontUtils.showDialog(progressDialog);
    }

    /**
     * Calling this again is harmless because the field is cleared after dismiss.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * This is the callback for reorder events: onSortStarted fires when a drag begins, and
     * onSortListChanged fires after each move that is accepted.
     */
    public interface SortListener {
        void onSortStarted();

        void onSortListChanged(List<InputType> inputTypes);
    }
}
