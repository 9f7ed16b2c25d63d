/*
 * Builds the place-picker panel: a static map image, a pin drawn over it, a list of places, and OK
 * and Cancel buttons. The delegate feeds in results through addCurrentLocation, which puts the
 * device's own position first and loads its map. Tapping another row moves the selection, hides
 * the pin and reloads the map for that place through the presenter. The pin shows only while a map
 * image has loaded. OK passes the row at the selected position to the listener, or null if no row
 * is there. Cancel calls onCancel.
 */
package com.baidu.input.ime.smartreply.lbs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.imageloader.transform.RoundedCornersTransformation;

import java.util.List;

public class LBSDetailViewHolder implements View.OnClickListener {
    private ImageView mapImage;
    private ImageView pointerImage;
    private SearchResultList searchResultList;
    private SmartReplyLBSPresenter presenter;
    private View rootView;
    private Context context;
    /**
     * Index of the row marked as chosen. It starts at 0, the slot addCurrentLocation fills with
     * the preselected current-location entry.
     */
    private int selectedPosition = 0;
    private OnIconClickListener iconClickListener;

    public LBSDetailViewHolder(Context context, SmartReplyLBSPresenter presenter, OnIconClickListener iconClickListener) {
        this.presenter = presenter;
        this.context = context;
        this.iconClickListener = iconClickListener;
        initView();
    }

    private void initView() {
        // Inflated without a parent; the delegate attaches the returned view.
        rootView = LayoutInflater.from(context).inflate(R.layout.smart_reply_lbs_detail_layout, null);
        mapImage = rootView.findViewById(R.id.map_image);
        pointerImage = rootView.findViewById(R.id.pointer_image);
        searchResultList = rootView.findViewById(R.id.search_result_list);

        TextView okButton = rootView.findViewById(R.id.ok_btn);
        TextView cancelButton = rootView.findViewById(R.id.cancel_btn);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        searchResultList.setOnItemClickListener(new SearchResultList.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                SmartReplyLBSInfo info = searchResultList.getSearchResultAdapter().getItem(i);
                // A tap on the row already chosen, or at a position with no row, does nothing.
                if (info != null && i != selectedPosition) {
                    // The pin is hidden until the new map loads, so it never sits over the
                    // previous image.
                    pointerImage.setVisibility(View.GONE);
                    info.setSelected(true);
                    searchResultList.getSearchResultAdapter().getItem(selectedPosition).setSelected(false);
                    // update selected state
                    searchResultList.getSearchResultAdapter().notifyDataSetChanged();
                    selectedPosition = i;
                    loadMap(presenter.buildMapUrl(info));
                }
            }
        });
        // Hidden at start; the first successful map load shows it.
        pointerImage.setVisibility(View.GONE);
    }

    public void setResults(List<SmartReplyLBSInfo> lbsInfoList) {
        searchResultList.getSearchResultAdapter().setData(lbsInfoList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // This is null when the list has no row at selectedPosition; the delegate's
                // onSelect ignores a null choice.
                SmartReplyLBSInfo info = searchResultList.getSearchResultAdapter().getItem(selectedPosition);
                iconClickListener.onSelect(info);
                break;
            case R.id.cancel_btn:
                iconClickListener.onCancel();
                break;
            default:
                break;
        }
    }

    public void loadMap(String url) {
        ImageOption option = new ImageOption.Builder()
                .scaleType(ImageView.ScaleType.FIT_XY)
                .placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big)
                .build();
        // The listener ties the pin to the load result: shown on success, hidden on failure.
        ImageLoader.with(context)
                .apply(option)
                .load(url)
                .transform(new RoundedCornersTransformation(8, 1))
                .listener(new ImageLoadListener() {
                    @Override
                    public void onLoadSuccess(Drawable drawable) {
                        pointerImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        pointerImage.setVisibility(View.GONE);
                    }
                })
                .into(mapImage);
    }

    /**
     * The label is passed as the entry's address, and no name is set. Its row is therefore drawn
     * in the larger, address-only style. The coordinates are the last ones given to the presenter.
     */
    public void addCurrentLocation(String label, List<SmartReplyLBSInfo> list) {
        SmartReplyLBSInfo currentLocationInfo = new SmartReplyLBSInfo(label, presenter.latitude,
                presenter.longitude, true);
        // The caller's list is changed in place, and setResults then keeps that same list as the
        // adapter's data.
        list.add(0, currentLocationInfo);
        loadMap(presenter.buildMapUrl(currentLocationInfo));
        setResults(list);
    }

    public View getView() {
        return rootView;
    }


    public interface OnIconClickListener {
        void onSelect(SmartReplyLBSInfo info);

        void onCancel();
    }
}
