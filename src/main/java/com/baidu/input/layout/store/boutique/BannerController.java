/*
 * Builds the white banner strip for the boutique store list, fetches its ads from the network and
 * pages through them. loadBanners requests the banner JSON, and toUI parses it into AdInfo objects
 * and sets the empty flag. The handler then puts an ImageAdapter on the Banner, starts
 * auto-scrolling and refreshes storeListView if that list's data is already loaded. Failures and
 * bad responses go to handler message 1, which only marks the load finished and refreshes the
 * list. destroy clears queued messages and drops the handler, so later results are no longer
 * posted.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import okhttp3.ResponseBody;
import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.layout.widget.Banner;
import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.layout.widget.recycling.RecyclingImageView;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class BannerController implements BoutiqueDetailView.OnDismssPopListener, INetListener
{
    private PopupWindow popupWindow;
    public BoutiqueStoreListView storeListView;
    private Context mContext;
    private Banner banner;
    private PagerAdapter adapter;

    private ImageOption imageOption;
    /**
     * Set only after a response parses and never reset in this class, so once it is true,
     * loadBanners makes no further requests.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private boolean empty = false;
    private boolean loaded = false;
    /**
     * Created without a Looper argument, so messages run on the thread that built the controller;
     * toUI posts here so that view work happens on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case 0:
                // loaded turns true even when the list is empty; in that case no adapter is
                // installed and any earlier adapter stays in place.
                loaded = true;
                if(msg.obj != null)
                {
                    @SuppressWarnings("unchecked")
                    List<AdInfo> adInfos = (List<AdInfo>)msg.obj;
                    // 有广告 则绑定adapter
                    if(adInfos != null && adInfos.size() != 0)
                    {
                        adapter = new ImageAdapter(adInfos);
                        banner.setAdapter(adapter,true);
                        adapter.notifyDataSetChanged();
                        startScroll();
                    }
                    // The list is refreshed only if its own data is already loaded; otherwise this
                    // message does not update it.
                    if(storeListView != null && storeListView.isDataLoaded())
                        storeListView.updateView();
                }
                break;
            case 1:
                loaded = true;
                if(storeListView != null && storeListView.isDataLoaded())
                    storeListView.updateView();
                break;
            default:
                break;
            }
        }
    };

    public BannerController(Context context)
    {
        this.mContext = context;
        banner = new Banner(mContext);

        // Height is 150 density-independent pixels converted with the global screen density, e.g.
        // 300 px at density 2.0.
        banner.setLayoutParams(
                new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int)(150 * Global.screenDensity)));
        banner.setBackgroundColor(Color.WHITE);

        imageOption = new ImageOption.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big)
                .scaleType(ImageView.ScaleType.FIT_XY)
                .build();
    }

    public Banner getBanner()
    {
        return banner;
    }

    public PagerAdapter getAdapter()
    {
        return adapter;
    }

    public void loadBanners()
    {
        if(!loading.get())
        {
            // loaded stays false while the request is pending and turns true when the handler
            // receives message 0 or 1.
            loaded = false;
            APIWrapper.requestBanners()
                      .compose(RxUtils.applySchedulers())
                      .subscribe(new Callback<ResponseBody>() {
                          @Override
                          public void onFail(int errorCode, String errorMessage)
                          {
                              // A failed request takes the same path as a bad response: toUI sees
                              // null, marks the banner empty and posts message 1.
                              toUI(-1,null);
                          }

                          @Override
                          public void onSuc(ResponseBody response)
                          {
                              String data = null;
                              try
                              {
                                  // If reading the body throws, data stays null and is still
                                  // passed on as the payload.
                                  data = response.string();
                              } catch(IOException ignore) {}
                              // The array follows the form toUI checks for: element 0 must equal
                              // "true" and element 1 holds the JSON text.
                              String[] objects = new String[] { "true", data };
                              toUI(-1,objects);
                          }
                      });
        }
    }

    public void destroy()
    {
        if(banner != null) banner.destroy();
        if(handler != null)
        {
            // Once the handler is null, toUI and notifyPending skip posting, so a late response
            // never reaches the destroyed views.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public boolean isPopupShowing()
    {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismissPopup()
    {
        if(popupWindow != null) popupWindow.dismiss();
    }

    public void startScroll()
    {
        if(banner != null) banner.startScroll();
    }

    public void stopScroll()
    {
        if(banner != null) banner.stopScroll();
    }

    @Override
    public void toUI(int reason, String[] objects)
    {
        boolean reLoad = false;
        // Anything other than an array of two or more elements whose first element is "true"
        // counts as a failed load.
        if(objects == null || objects.length <= 1 || !objects[0].equals("true"))
        {
            reLoad = true;
            empty = true;
        }
        else
        {
            try
            {
                final JSONArray jo = new JSONArray(objects[1]);
                AdInfoManager infoManager = AdInfoManager.getInstance();
                List<AdInfo> adInfos = new ArrayList<AdInfo>();
                // An empty array still falls through to posting message 0 with an empty list, so
                // loaded becomes true and no adapter is set.
                if (jo.length() == 0)
                {
                    empty = true;
                }
                else
                {
                    // 所有的广告 新生成AdInfo
                    for (int i = 0; i < jo.length(); i++)
                    {
                        // Entries for which parseAdInfo returns null are dropped, e.g. three
                        // entries with one unparseable give a two-ad list and empty false.
                        AdInfo adInfo = infoManager.parseAdInfo(jo.optJSONObject(i));
                        if (adInfo != null) adInfos.add(adInfo);
                    }
                    if (adInfos.size() == 0)
                    {
                        empty = true;
                    }
                    else empty = false;
                }
                loading.set(true);
                if(handler != null)
                {
                    Message message = handler.obtainMessage(0);
                    message.obj = adInfos;
                    handler.sendMessage(message);
                }
            }
            catch (Exception e)
            {
                // Any exception during parsing, including malformed JSON, is handled like a failed
                // request.
                reLoad = true;
                empty = true;
            }
        }
        if(reLoad)
        {
            if(handler != null) handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onDismissPop()
    {
        if(storeListView != null) storeListView.onDismissPop();
    }

    public void notifyPending()
    {
        if(handler != null) handler.sendEmptyMessage(2);
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public boolean isBannerEmpty()
    {
        return empty;
    }

    /**
     * Pager adapter that creates one image view per ad on demand; pager positions map one to one
     * onto the ad list.
     */
    public class ImageAdapter extends PagerAdapter
    {
        private List<AdInfo> adInfos;

        public ImageAdapter(List<AdInfo> adInfos)
        {
            this.adInfos = adInfos;
        }

        @Override
        public int getCount()
        {
            return getRealCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The views made in instantiateItem are the page objects themselves, which is why
            // isViewFromObject compares by identity and this cast holds.
            final RecyclingImageView image = (RecyclingImageView)object;
            container.removeView(image);
            // The view was told not to clear its drawable on detach, so the reference to the image
            // is dropped here once the page leaves the container.
            image.setImageDrawable(null);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            int p = toRealPosition(position);
            final AdInfo adInfo = adInfos.get(p);
            RecyclingImageView image = new RecyclingImageView(mContext);
            image.setClearDrawableAfterDetached(false);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The list index stored as the tag lets the shared click handler find the ad for
            // whichever page was tapped.
            image.setTag(p);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    onItemClick((Integer)v.getTag());
                }
            });
            container.addView(image);
            ImageLoader.with(mContext)
                    .load(adInfo.getImageUrl())
                    .options(imageOption)
                    .into(image);
            return image;
        }

        @Override
        public int getItemPosition(Object object)
        {
            return -2;
        }

        public List<AdInfo> getAdInfos()
        {
            return adInfos;
        }

        public int toRealPosition(int position)
        {
            return position;
        }

        public int getRealCount()
        {
            return adInfos == null ? 0 : adInfos.size();
        }

        public void onItemClick(int position)
        {
            // A click whose position is past the end of the list is ignored; otherwise the ad
            // handles its own click.
            if(adInfos != null && adInfos.size() > position)
                adInfos.get(position).performClick();
        }
    }
}
