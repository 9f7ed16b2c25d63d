/*
 * A list row that shows one image folder as a thumbnail and a name, built by inflating a folder
 * layout into itself. The no-argument init runs once from each constructor to build the views. The
 * public init(FolderWithThumbnail) fills them on each bind, loading the first path through
 * ImageLoader. FolderWithThumbnail carries a folder's display name and its image paths.
 */
package com.baidu.input.ime.smartreply.imagepick;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;

import java.util.List;

public class ImageFolderItem extends FrameLayout {

    private ImageView thumbView;

    private TextView nameView;

    public ImageFolderItem(Context context) {
        super(context);
        init();
    }

    public ImageFolderItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.smart_reply_image_folder_item, this);
        thumbView = (ImageView)findViewById(R.id.thumb);
        nameView = (TextView)findViewById(R.id.name);
    }

    /**
     * Fills the row only when there is at least one path and a non-empty name; otherwise the views
     * keep whatever they showed last.
     */
    public void init(FolderWithThumbnail folder){
        if(folder.thumbPaths != null && !folder.thumbPaths.isEmpty() && !TextUtils.isEmpty(folder.name)){
            ImageLoader.with(getContext()).load(ImageLoader.with(getContext()).fromPath(folder.thumbPaths.get(0))).into(thumbView);
            nameView.setText(folder.name);
        }
    }

    public static class FolderWithThumbnail{
        public FolderWithThumbnail(String name, List<String> thumbPaths){
            this.name = name;
            this.thumbPaths = thumbPaths;
        }

        public String name;

        public List<String> thumbPaths;
    }
}
