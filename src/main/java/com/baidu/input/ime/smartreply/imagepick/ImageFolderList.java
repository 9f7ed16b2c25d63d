/*
 * A vertical RecyclerView of image folders whose adapter is created once in init and reached
 * through getImageFolderAdapter. Callers append folders with addFolders and register one
 * OnFolderItemClick through setOnItemClick. The adapter wraps each folder in an ImageFolderItem
 * held by an ImageFolderHolder. A tap on a row hands that row's FolderWithThumbnail to the
 * listener, which is read at tap time, so it may be registered before or after folders arrive.
 */
package com.baidu.input.ime.smartreply.imagepick;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderList extends RecyclerView {

    public ImageFolderList(Context context) {
        super(context);
        init();
    }

    public ImageFolderList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){

        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter(new ImageFolderAdapter());
    }

    public void setOnItemClick(OnFolderItemClick listener){
        getImageFolderAdapter().setOnFolderItemClick(listener);
    }

    /**
     * The cast holds only while the adapter set in init is still the one attached to this view.
     */
    public ImageFolderAdapter getImageFolderAdapter(){
        return (ImageFolderAdapter)super.getAdapter();
    }

    public interface OnFolderItemClick {
        void onItemClick(ImageFolderItem.FolderWithThumbnail folder);
    }

    public static class ImageFolderAdapter extends Adapter<ImageFolderHolder> {

        /**
         * Holds the folders in display order; bind positions index straight into it.
         */
        private ArrayList<ImageFolderItem.FolderWithThumbnail> folders = new ArrayList<>();

        private OnFolderItemClick itemClickListener;

        public void setOnFolderItemClick(OnFolderItemClick listener){
            itemClickListener = listener;
        }

        /**
         * Appends rather than replaces, and ignores null or empty input. With 3 folders shown and
         * 2 added, firstItem is 3, and the call reports 2 rows inserted from position 3, so only
         * the new rows are bound.
         */
        public void addFolders(List<ImageFolderItem.FolderWithThumbnail> folderList){
            if(folderList != null && folderList.size() > 0){
                int firstItem = folders.size();
                folders.addAll(folderList);
                notifyItemRangeInserted(firstItem, folderList.size());
            }
        }

        @Override
        public ImageFolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFolderHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ImageFolderHolder holder, int position) {
            bindFolderHolder(holder, position);
        }

        public ImageFolderHolder createFolderHolder(final ViewGroup parent, final int viewType){
            return new ImageFolderHolder(new ImageFolderItem(parent.getContext()));
        }

        public void bindFolderHolder(ImageFolderHolder holder, int position){

            final ImageFolderItem.FolderWithThumbnail folder = folders.get(position);

            holder.init(folder);

            // A fresh listener is set on every bind and captures this position's folder, so a
            // recycled row reports the folder it shows now, not the one it showed before.
            holder.folderItem.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if(itemClickListener != null){
                        itemClickListener.onItemClick(folder);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    }

    static class ImageFolderHolder extends ViewHolder {

        private ImageFolderItem folderItem;

        public ImageFolderHolder(ImageFolderItem itemView) {
            super(itemView);

            this.folderItem = itemView;
        }

        public void init(ImageFolderItem.FolderWithThumbnail folder){
            if(folderItem != null){
                folderItem.init(folder);
            }
        }
    }
}
