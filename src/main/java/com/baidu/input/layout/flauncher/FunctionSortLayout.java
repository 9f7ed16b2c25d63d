/*
 * Shows functions in a drag-sortable list and writes the new order back after each drop. The
 * constructor picks one of two delegates, loads resList through it, then builds the adapter and a
 * DragSortListView wrapped by DSLVWrapper. The wrapper reports drags to onDragStarted and drops to
 * onItemMoved. In order mode the list holds the saved candidate-menu shortcuts with 3848 taken
 * out, and saving puts 3848 back at index 1 before passing the order to FLauncherManager. Saves
 * are posted to the view's message queue, so they read resList as it stands when the runnable
 * executes.
 */
package com.baidu.input.layout.flauncher;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.ime.front.floatwindow.FloatWindowConfig;
import com.baidu.input.layout.store.StoreAdapter;
import com.baidu.input.layout.store.StoreResInfo;
import com.baidu.input.layout.widget.dslv.DragSortListView;
import com.baidu.input.lazy.DSLVWrapper;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public final class FunctionSortLayout extends RelativeLayout implements IFunctionSortLayoutData
        , DSLVWrapper.DSLVSortListener {
    private ListView listView;
    private ArrayList<StoreResInfo> resList;
    private StoreAdapter<StoreResInfo> adapter;
    private DSLVWrapper dslWrapper;
    private CandSortInflater inflater;
    private final IFunctionSortLayoutData dataDelegate;

    public static FunctionSortLayout createOrderLayout(Activity activity) {
        return new FunctionSortLayout(activity, true);
    }

    public static FunctionSortLayout createPlainLayout(Activity activity) {
        return new FunctionSortLayout(activity, false);
    }

    /**
     * loadData runs first because the adapter is built from resList, which loadData creates. The
     * list settings after initListView override the white background it sets, leaving 0xffebebed.
     */
    public FunctionSortLayout(Activity activity, boolean bSort) {
        super(activity);
        if (bSort) {
            dataDelegate = orderData;
        } else {
            dataDelegate = plainData;
        }
        loadData();
        inflater = new CandSortInflater(getContext(), null, bSort);
        inflater.setSelectedPosition(3);
        adapter = new StoreAdapter<StoreResInfo>(getContext(), inflater, resList);
        initListView();
        listView.setFocusable(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAnimationCacheEnabled(false);
        listView.setBackgroundColor(0xffebebed);
        listView.setCacheColorHint(0xffebebed);
        listView.setDividerHeight(0);
        this.addView(listView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.TOP);
    }

    private void initListView() {
        adapter = new StoreAdapter<StoreResInfo>(getContext(), inflater, resList);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        listView = (DragSortListView) layoutInflater.inflate(R.layout.emoji_sort_dslv, this, false);

        listView.setFocusable(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAnimationCacheEnabled(false);
        listView.setBackgroundColor(0xffffffff);
        listView.setCacheColorHint(0xffffffff);
        listView.setDividerHeight(0);

        dslWrapper = new DSLVWrapper(listView);
        // Drags start only from the row view with id R.id.info, and this layout receives the sort
        // callbacks.
        dslWrapper.setAdapter(adapter).setDragHandleId2(R.id.info).build();
        dslWrapper.setSortListener(this);

    }

    @Override
    public void onItemMoved(int from, int to) {
        // Example: [A, B, C] with from 0 and to 2 removes A to give [B, C], then inserts at 2 to
        // give [B, C, A]. The value of to is an index into the list after the removal.
        if (from != to) {
            StoreResInfo item = resList.remove(from);
            resList.add(to, item);
        }
        // Clearing the placeholder and notifying redraws every row normally, and the order is
        // saved even when the item was dropped where it started.
        inflater.setPlaceholderPosition(-1);
        adapter.notifyDataSetChanged();
        saveOrder();
    }

    @Override
    public void onDragStarted(int position) {
        // Marks the dragged row's position for the inflater, and the notify rebinds the rows so
        // that position is drawn with the placeholder state until the drop.
        inflater.setPlaceholderPosition(position);
        adapter.notifyDataSetChanged();
    }

    private IFunctionSortLayoutData plainData = new IFunctionSortLayoutData() {
        private final FloatWindowConfig floatConfig = FloatWindowConfig.getInstance();
        private List<String> selectedUrls = new ArrayList<String>();

        @Override
        public void saveOrder() {
            FunctionSortLayout.this.post(new Runnable() {
                @Override
                public void run() {
                    List<String> newIndex = new ArrayList<String>();
                    for (int i = 0; i < resList.size(); i++) {
                        newIndex.add(resList.get(i).url);
                    }
                }
            });
        }

        @Override
        public void loadData() {
            resList = new ArrayList<StoreResInfo>();

            // Moves items whose url is in selectedUrls to the front; walking selectedUrls
            // backwards leaves them in selectedUrls order.
            for (int i = selectedUrls.size() - 1; i >= 0; i--) {
                for (int j = 0; j < resList.size(); j++) {
                    if (selectedUrls.get(i).equals(resList.get(j).url)) {
                        StoreResInfo info = resList.get(j);
                        resList.remove(j);
                        resList.add(0, info);
                        break;
                    }
                }
            }
        }

    };

    private IFunctionSortLayoutData orderData = new IFunctionSortLayoutData() {
        // Set by loadData when the saved order contains 3848; saveOrder reads it to decide whether
        // to reinsert 3848.
        boolean hasFixedItem = false;

        @Override
        public void loadData() {
            //快捷工具
            String[] resNames = Global.getAppContext().getResources().getStringArray(R.array.fl_selector);
            short[] resOrder = FLauncherManager.getInstance().getCnMenuShortcuts();

            for (int c = 0; c < resOrder.length; c++) {
                if (resOrder[c] == 3848) {
                    hasFixedItem = true;
                    break;
                }
            }

            // 3848 is kept out of the sortable list
            short fixedOrder[];
            if (hasFixedItem) {
                // Example: saved [3845, 3848, 3849] gives fixedOrder [3845, 3849], one entry
                // shorter than resOrder.
                fixedOrder = new short[resOrder.length - 1];
                int i = 0;
                for (int j = 0; j < resOrder.length; j++) {
                    if (resOrder[j] != 3848) {
                        fixedOrder[i] = resOrder[j];
                        i++;
                    }
                }
            } else {
                fixedOrder = resOrder;
            }

            byte[] candSizes = FLauncherManager.menuFunctionCodes;
            resList = new ArrayList<StoreResInfo>();
            for (int id, c = 0; c < fixedOrder.length; c++) {
                id = fixedOrder[c] & 0x00FF;

                // Ids below 3, which have no title entries, and ids outside menuFunctionCodes are
                // not listed, so a later save writes back only the listed ids plus 3848.
                if (3 <= id && id < candSizes.length) {
                    StoreResInfo info = new StoreResInfo();
                    info.size = candSizes[id];
                    final int offset = 4 + 3 * (id - 3);
                    info.name = resNames[offset];
                    info.des = resNames[offset + 1];
                    info.id = fixedOrder[c];
                    resList.add(info);
                }
            }
        }

        @Override
        public void saveOrder() {
            FunctionSortLayout.this.post(new Runnable() {
                @Override
                public void run() {
                    // An empty list saves nothing, so the stored order is left as it was.
                    if (resList.size() > 0) {

                        short[] fixedOrder = new short[resList.size()];
                        for (int i = 0; i < fixedOrder.length; i++) {
                            fixedOrder[i] = (short) resList.get(i).id;
                        }

                        // 3848 goes back into the second slot
                        short resOrder[];
                        // Example: list ids [3849, 3845] with hasFixedItem set give [3849, 3848,
                        // 3845]; a one-item list [3845] gives [3845, 3848].
                        if (hasFixedItem) {
                            resOrder = new short[fixedOrder.length + 1];
                            for (int k = 0, j = 0; j < resOrder.length; j++) {
                                if (j == 1) {
                                    resOrder[j] = 3848;
                                } else {
                                    resOrder[j] = fixedOrder[k];
                                    k++;
                                }
                            }
                        } else {
                            resOrder = fixedOrder;
                        }
                        FLauncherManager.getInstance().setCnMenuShortcuts(resOrder);
                        if (Global.option != null) {
                            // The counter is incremented only after an order has been written, and
                            // only when Global.option exists.
                            Global.option.addCount((short) 368);
                        }
                    }
                }
            });
        }

    };

    @Override
    public void loadData() {
        dataDelegate.loadData();
    }

    @Override
    public void saveOrder() {
        dataDelegate.saveOrder();
    }
}
