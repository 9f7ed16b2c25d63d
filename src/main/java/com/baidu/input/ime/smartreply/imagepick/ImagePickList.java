/*
 * A three-column RecyclerView grid of local image paths with tap-to-select. A styled boolean
 * attribute sets largeSpacing, which picks both the grid spacing and the cell layout passed to
 * ImagePickAdapter. refreshAll swaps in a new adapter for each path list, so the old adapter's
 * selection is dropped. getSelectPaths reads the current adapter's selection.
 * GridSpacingItemDecoration spreads the horizontal spacing across the columns so that every gap is
 * the same width.
 */
package com.baidu.input.ime.smartreply.imagepick;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.DensityUtils2;
import com.baidu.input.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePickList extends RecyclerView {

    private boolean largeSpacing = false;

    public ImagePickList(Context context) {
        super(context);
        init();
    }

    public ImagePickList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute index 0 is read before init, because init uses largeSpacing; the one-argument
        // constructor leaves it false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imagepicker);
        largeSpacing = a.getBoolean(0, false);
        a.recycle();
        init();
    }

    private void init(){
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        if(largeSpacing){
            // Both branches pass includeEdge true, so only the first row gets a top offset, and
            // here that offset is zero.
            addItemDecoration(new GridSpacingItemDecoration(3, (int)DensityUtils2.dp2px(9.67f), 0, true));
        } else {
            addItemDecoration(new GridSpacingItemDecoration(3, (int)DensityUtils2.dp2px(4), (int)DensityUtils2.dp2px(4), true));
        }
        ImagePickAdapter adapter = new ImagePickAdapter();
        adapter.setLargeLayout(largeSpacing);
        setAdapter(adapter);
    }

    /**
     * Replaces the adapter instead of updating it, which clears the selection and applies
     * singleSelect. A null or empty list leaves the grid empty, because setPaths ignores it.
     */
    public void refreshAll(List<String> paths, boolean singleSelect){
        ImagePickAdapter adapter = new ImagePickAdapter();
        adapter.setSingleSelect(singleSelect);
        adapter.setLargeLayout(largeSpacing);
        adapter.setPaths(paths);
        setAdapter(adapter);
    }

    /**
     * Returns the adapter's own selection list in tap order, not a copy.
     */
    public List<String> getSelectPaths(){
        return ((ImagePickAdapter)super.getAdapter()).getSelectedPaths();
    }

    public static class ImagePickAdapter extends Adapter<ImagePickAdapter.ImagePickViewHolder> {

        /**
         * 图片路径
         */
        private ArrayList<String> paths = new ArrayList<>();
        /**
         * 已选图片的路径
         */
        private ArrayList<String> selectedPaths = new ArrayList<>();

        private boolean singleSelect;

        private boolean largeLayout = false;

        @Override
        public ImagePickViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPickHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ImagePickViewHolder holder, int position) {
            bindPickHolder(holder, position);
        }

        public ImagePickViewHolder createPickHolder(final ViewGroup parent, final int viewType){
            return new ImagePickViewHolder( new ImagePickItem(parent.getContext(), largeLayout));
        }

        public void bindPickHolder(final ImagePickViewHolder holder, final int position){
            // The path is stored in the item, and the click listener reads it back from the item
            // at tap time rather than using a captured index.
            final String path = paths.get(position);
            holder.setImagePath(path);
            final ImagePickItem item = holder.pickItem;
            item.setBoxChecked(selectedPaths.contains(holder.getImagePath()));
            item.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    // Tapping a selected image removes it; tapping any other image adds it. In
                    // single-select mode the others are cleared first, so with A selected, tapping
                    // B leaves only B. notifyDataSetChanged rebinds every cell so that cleared
                    // check boxes update.
                    if(selectedPaths.contains(item.getImagePath())){
                        selectedPaths.remove(item.getImagePath());
                    } else {
                        if(singleSelect){
                            selectedPaths.clear();
                        }
                        selectedPaths.add(item.getImagePath());
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        public void setPaths(List<String> pathList){
            // Null or empty input is ignored and leaves the previous paths in place.
            if(pathList != null && pathList.size() > 0){
                paths.clear();
                paths.addAll(pathList);
            }
        }

        public ArrayList<String> getSelectedPaths() {
            return selectedPaths;
        }

        public void setSingleSelect(boolean singleSelect){
            this.singleSelect = singleSelect;
        }

        public void setLargeLayout(boolean b){
            largeLayout = b;
        }

        static class ImagePickViewHolder extends ViewHolder{

            private ImagePickItem pickItem;

            public ImagePickViewHolder(ImagePickItem itemView) {
                super(itemView);
                pickItem = itemView;
            }

            public String getImagePath(){
                return pickItem.getImagePath();
            }

            public void setImagePath(String path){
                pickItem.setImagePath(path);
            }
        }
    }

    /**
     * spanCount must match the layout manager's column count for the column arithmetic below to
     * line up.
     */
    static class GridSpacingItemDecoration extends ItemDecoration{

        private int spanCount;
        private int spacing;
        private int topSpacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, int topSpacing, boolean includeEdge){
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.topSpacing = topSpacing;
            this.includeEdge = includeEdge;
        }

        /**
         *
         * @param outRect Item的四周留白区域
         * @param view Item View
         * @param parent recyclerView
         * @param state 不重要
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // A zero span count would divide by zero in the modulo below.
            if(spanCount == 0){
                return;
            }
            int itemPosition = parent.getChildAdapterPosition(view);
            int column = itemPosition % spanCount;
            if(includeEdge){
                //左右留白按列均分，首列左侧与末列右侧也留白
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if(itemPosition < spanCount){//仅第一行有上边距
                    outRect.top = topSpacing;
                }
                outRect.bottom = spacing;//Item有底边距
            } else {
                //仅列与列之间留白，首列左侧与末列右侧不留白
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if(itemPosition >= spanCount){
                    outRect.top = topSpacing;
                }
            }
        }
    }
}
