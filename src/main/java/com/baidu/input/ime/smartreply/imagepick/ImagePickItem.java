/*
 * A grid cell that shows one local image, cropped to fill, with a check box and a shaded layer
 * that mark selection. The constructor's flag picks one of two layouts and sizes: fixed dimensions
 * with 4dp rounded corners, or a square a third of the screen wide. setImagePath loads the picture
 * through ImageLoader with memory and disk caching. setBoxChecked mirrors the selection state that
 * the adapter keeps.
 */
package com.baidu.input.ime.smartreply.imagepick;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.layout.widget.RoundImageView;
import com.baidu.SystemUtils2;

public class ImagePickItem extends FrameLayout {

    private String imagePath;

    private final int layerColor = 0x66000000;

    private ImageView imageView;

    private ImageOption imageOption;

    private boolean largeLayout = false;

    public ImagePickItem(Context context, boolean large) {
        super(context);
        // Must be set before init, which reads it to choose the layout and the size.
        largeLayout = large;
        init();
    }

    private void init(){

        View contentLayout;
        int width, height;

        if(largeLayout){
            contentLayout = LayoutInflater.from(getContext()).inflate(R.layout.ar_image_pick_item, null);
            width = (int)getContext().getResources().getDimension(R.dimen.ar_image_picker_item_width);
            height = (int)getContext().getResources().getDimension(R.dimen.ar_image_picker_item_height);
            int round = (int)DensityUtils2.dp2px(4);
            RoundImageView imageView = (RoundImageView)contentLayout.findViewById(R.id.image);
            imageView.setRoundCorner(round, round, round, round);
        } else {
            contentLayout = LayoutInflater.from(getContext()).inflate(R.layout.smart_reply_image_pick_item, null);
            // A third of the screen width matches the three-column grid; for example, a 1080px
            // wide screen gives 360px square cells.
            width = height = (int)(SystemUtils2.getScreenWidth(getContext()) / 3f);
        }

        // Inflating with a null root drops the layout's own size, so the size chosen above is
        // applied here through explicit LayoutParams.
        addView(contentLayout, new ViewGroup.LayoutParams(width, height));

        imageOption = new ImageOption.Builder().scaleType(ImageView.ScaleType.CENTER_CROP).cacheInMemory().cacheOnDisk().build();
        imageView = (ImageView)findViewById(R.id.image);

    }

    public void setImagePath(String path){
        // Skips empty paths and the path already shown, so rebinding a recycled cell to the same
        // image does not start a second load.
        if(!TextUtils.isEmpty(path) && !path.equals(imagePath)){
            imagePath = path;
            ImageLoader.with(getContext()).load(ImageLoader.with(getContext()).fromPath(imagePath))
                    .options(imageOption).into(imageView);
        }
    }

    public String getImagePath(){
        return imagePath;
    }

    public void setBoxChecked(boolean checked){
        CheckBox checkBox = (CheckBox)findViewById(R.id.check_box);
        checkBox.setChecked(checked);

        // Both layouts must hold a RoundImageView with id image for these casts; when checked,
        // layerColor is drawn over the image.
        if(checked){
            ((RoundImageView)findViewById(R.id.image)).setMongoliaLayerColor(layerColor);
            ((RoundImageView)findViewById(R.id.image)).setDrawMongoliaLayer(true);
        } else {
            ((RoundImageView)findViewById(R.id.image)).setDrawMongoliaLayer(false);
        }
    }

}
