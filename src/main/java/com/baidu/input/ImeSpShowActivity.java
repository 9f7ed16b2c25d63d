/*
 * Shows a vertical list of preview images, each under a caption, and closes when the close view is
 * tapped. The int extra "type" chooses the set: 1 pairs spImages with ARRAY_SPDIY_TYPES, and any
 * other value pairs miImages with ARRAY_SP10DIY_TYPES. ImgAdapter is an inner class, so it reads
 * the activity's resources and image arrays directly. ImgViewHolder keeps the image and caption
 * views so that binding only sets their content.
 */
package com.baidu.input;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class ImeSpShowActivity extends ImeHomeFinishActivity {

    /**
     * Matched by position with ARRAY_SPDIY_TYPES. Its length sets the item count when type is 1.
     */
    private int[] spImages = {
            R.drawable.sp_ms,
            R.drawable.sp_xh,
            R.drawable.sp_py,
            R.drawable.sp_abc,
            R.drawable.sp_zg,
            R.drawable.sp_nature
    };

    /**
     * Matched with ARRAY_SP10DIY_TYPES shifted by one entry. Its length sets the item count for
     * any type other than 1.
     */
    private int[] miImages = {R.drawable.mi_3, R.drawable.mi_2, R.drawable.gushi, R.drawable.gu_dc};
    private RecyclerView recyclerView;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sp_show);
        TextView close = (TextView) findViewById(R.id.close);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(ImeSpShowActivity.this));
        Intent intent = getIntent();
        // A missing extra defaults to 1, which selects the first set.
        int type = intent.getIntExtra("type", 1);
        recyclerView.setAdapter(new ImgAdapter(type, getApplicationContext()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recyclerView = null;
        // Clearing these fields after super.onDestroy means the adapter must not bind again once
        // the activity is destroyed.
        miImages = null;
        spImages = null;
    }

    static class ImgViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public ImgViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.sp_img);
            name = (TextView) view.findViewById(R.id.sp_name);
        }
    }

    /**
     * Builds ImgViewHolder items from sp_img_layout, and binds each position to one image and one
     * caption from the set chosen in the constructor.
     */
    class ImgAdapter extends RecyclerView.Adapter {

        private String[] names;
        private int[] images;
        private Context ctx;
        private int mType;

        public ImgAdapter(int type, Context context) {
            mType = type;
            if (type == 1) {
                names = getResources().getStringArray(R.array.ARRAY_SPDIY_TYPES);
                images = spImages;
            } else {
                names = getResources().getStringArray(R.array.ARRAY_SP10DIY_TYPES);
                images = miImages;
            }
            ctx = context;
        }

        public ImgViewHolder createHolder(ViewGroup group, int type) {
            return new ImgViewHolder(LayoutInflater.from(ctx).inflate(R.layout.sp_img_layout, group, false));
        }

        /**
         * For example, with a type other than 1, position 0 shows names[1] beside miImages[0], and
         * position 3 needs names[4]. The second string array must therefore hold one more entry
         * than miImages.
         */
        public void bindHolder(ImgViewHolder holder, int position) {
            // The second name list starts with an extra entry that has no image
            if (mType != 1) {
                holder.name.setText(names[position + 1]);
            } else {
                holder.name.setText(names[position]);
            }
            holder.image.setImageResource(images[position]);
        }

        @Override
        public int getItemCount() {
            // The image array alone sets the count, so a shorter name array would make binding
            // throw.
            return images.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ImgViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
