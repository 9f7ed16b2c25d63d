/*
 * Binds a shared list of BoutiqueDownload entries to list rows, each with a title, a recommended
 * badge, an icon loaded through ImageLoader and a status button. Rows are recycled, so the fixed
 * look and the shared click listener are set once when a row is inflated, and the item data is
 * bound again on every getView call. Each bound row registers its status button with
 * BoutiqueDownloadInstallManager for its package, unless that package equals the one set through
 * setPkgName. The list is held by reference, so the owner changes it and then calls
 * notifyDataSetChanged.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.boutique.BoutiqueDetail;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.layout.store.boutique.process.BoutiqueDownloadInstallManager;
import com.baidu.input.pub.Global;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;

import java.util.List;

public class BoutiqueStoreAdapter extends BaseAdapter {
    /**
     * Opaque white, applied to each newly inflated row.
     */
    private int backgroundColor;
    /**
     * The caller's list instance, read live; the list view appends to and removes from this same
     * list.
     */
    protected List<BoutiqueDownload> downloads;
    protected Context mContext;
    /**
     * The loading_bg_big drawable is shown as both the placeholder and the error image, and icons
     * are stretched with FIT_XY.
     */
    private ImageOption imageOption;
    /**
     * A single listener is shared by every status button; getView sets each button's position and
     * boutique, so the listener can tell which item was tapped.
     */
    private ImplClickBoutiqueStatusBtnListener statusBtnListener;
    /**
     * Package whose row does not register its button in getView; null lets every row register.
     */
    private String pkgName;

    public BoutiqueStoreAdapter(List<BoutiqueDownload> boutiques, Context context) {
        backgroundColor = Color.parseColor("#FFFFFF");
        downloads = boutiques;
        mContext = context;
        statusBtnListener = new ImplClickBoutiqueStatusBtnListener(mContext);
        mContext.getResources().getDimensionPixelSize(
                R.dimen.plugin_list_icon_size);
        imageOption = new ImageOption.Builder().placeholder(R.drawable.loading_bg_big).error(R.drawable.loading_bg_big).
                scaleType(ImageView.ScaleType.FIT_XY).build();
    }

    @Override
    public int getCount() {
        return downloads.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions and a null list give null, and getView then skips binding the
        // row.
        if (downloads != null && position < downloads.size()) {
            return downloads.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only new inflations get the fixed height, background and click listener; recycled views
        // keep them. The height is 66 scaled by Global.density, so a density of 3.0 gives 198 px.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.boutique_store_item, null);
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, (int) (66.0F * Global.density)));
            v.setBackgroundColor(backgroundColor);
            BoutiqueStatusButton bstatusButton = (BoutiqueStatusButton)
                    v.findViewById(R.id.bstatus_button);
            bstatusButton.setType((byte) 0);
            bstatusButton.setOnClickListener(statusBtnListener);
        }
        Object o = getItem(position);
        // Recorded on every bind, including rebinding while scrolling, so the count is per bind
        // and not per distinct item.
        StatisticsManager2.getInstance().addIntData(50036, position);
        if (o != null) {
            BoutiqueDownload boutiqueDownload = (BoutiqueDownload) o;
            String pkg = boutiqueDownload.getPackageName();
            if (pkg != null) {
                StatisticsManager2.getInstance().addStringData(50034, pkg);
            }

            // adFlag 1 marks an ad entry; showing the row records event type 1, while opening its
            // detail in the list view records type 2.
            if (boutiqueDownload != null && boutiqueDownload.adFlag == 1) {
                LabelRecorder.getInstance().record(1, boutiqueDownload.adZone, boutiqueDownload.adPos,
                        boutiqueDownload.adId, boutiqueDownload.getPackageName());
            }
            ImeTextView tv = (ImeTextView) v
                    .findViewById(R.id.btitle_textview);
            tv.setText(boutiqueDownload.getDisplayName());
            ImageView recommendIcon = (ImageView) v
                    .findViewById(R.id.brecommend_icon);
            // The list view sets the enabled flag when the server's "type" field is "1".
            boolean recommend = isRecommended(boutiqueDownload);
            recommendIcon.setVisibility(recommend ? View.VISIBLE : View.GONE);
            ImeTextView tv_sub = (ImeTextView) v
                    .findViewById(R.id.bsubtitle_textview);
            tv_sub.setText(boutiqueDownload.getIconUrl());
            StoreImageView imageView = (StoreImageView) v
                    .findViewById(R.id.boutique_store_icon);
            BoutiqueStatusButton bstatusButton = (BoutiqueStatusButton)
                    v.findViewById(R.id.bstatus_button);
            if (bstatusButton != null) {
                // Applied on every bind because a recycled button may still hold another item's
                // position and boutique.
                bstatusButton.setType((byte) 0);
                bstatusButton.setPosition(position);
                bstatusButton.setBoutique((BoutiqueDetail) o);
                // The list view sets pkgName to the package of the item open in its detail popup,
                // after registering that popup's button, so rows for that package do not register
                // their own button.
                if (pkgName == null || !pkgName.equals(boutiqueDownload.getPackageName())) {
                    BoutiqueDownloadInstallManager.getInstance().addListener(
                            ((BoutiqueDownload) o).getPackageName(),
                            bstatusButton);
                }
                // A result of -1 means the manager has no progress for the package; any other
                // value is shown in state 2, and otherwise recoveryState resets the button so a
                // recycled row drops the previous item's progress.
                int state = BoutiqueDownloadInstallManager.getInstance().getProgress(
                        ((BoutiqueDownload) o).getPackageName());
                if (state != -1) {
                    bstatusButton.setState(2, state);
                } else {
                    bstatusButton.recoveryState();
                }
            }
            ImageLoader.with(mContext).load(((BoutiqueDownload) o).getIconUrl()).options(imageOption).into(imageView);
        }
        return v;
    }

    /**
     * Read on every following getView; the list view clears it to null before rechecking install
     * states.
     */
    public void setPkgName(String pkgName){
        this.pkgName = pkgName;
    }

    private boolean isRecommended(BoutiqueDownload bd) {
        // A null entry counts as not recommended.
        return bd != null ? bd.isEnabled() : false;
    }

    public void onDestory() {

    }
}
