/*
 * Shows a store detail panel for one emoji or symbol package, with its name, author, size,
 * download count, intro, a paged preview gallery, share controls and a download button. show()
 * stores the info, controller and container, then initViews inflates the layout and calls setDate.
 * While details are not loaded, setDate only calls requestDetail; the network result goes through
 * toUI, which parses it and posts a message to mHandler, and the handler calls setDate again on
 * the main thread. In mode 1 the gallery shows symbol texts that sort() splits into pages and
 * SymPageAdapter draws into bitmaps; otherwise EmojiDetailAdapter shows image files from the
 * install or cache folder. dismiss() drops view references, detaches the download listener,
 * unsubscribes and notifies the container, after which the handler drops late messages.
 */
package com.baidu.input.layout.store.emoji;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.gif.GifDrawable;
import com.baidu.input.ime.front.utils.RealMetrics;
import com.baidu.input.layout.store.StoreAdapter;
import com.baidu.input.layout.widget.HintSelectionView;
import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.layout.widget.ViewPager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.freenetflow.FreeNetFlowHelper;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadManager;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.theme.SkinShareUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Serves as its own click, long-click and touch listener for the close button, share button,
 * download button, author link and gallery cells, and as the INetListener whose toUI receives
 * network results.
 */
public class EmojiDetailDialog extends RelativeLayout
  implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, INetListener
{
  /**
   * Consumes every touch so that touches on the detail card and share bar never reach
   * onTouchEvent, which would otherwise dismiss the panel on ACTION_DOWN.
   */
  private View.OnTouchListener blockTouchListener = new View.OnTouchListener()
  {
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
      return true;
    }
  };
  private LinearLayout closeButton;
  /**
   * Pending detail request started by requestDetail; cleared when message 3 delivers the parsed
   * info.
   */
  private IReactiveCall<ResponseBody> detailCall;
  /**
   * Listener for the share item views built by SkinShareUtils.createShareViews. Their ids map to
   * action codes: 0 to 1, 1 to 2, 2 to 5, 3 to 3, 4 to 4, and any other id to 6, so a view with id
   * 2 sends action 5. Clicks do nothing until the details have loaded.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      if ((EmojiDetailDialog.this.emojiInfo != null) && (EmojiDetailDialog.this.emojiInfo.detailLoaded))
      {
        int action;
        switch (view.getId())
        {
        case 0:
          action = 1;
          break;
        case 1:
          action = 2;
          break;
        case 2:
          action = 5;
          break;
        case 3:
          action = 3;
          break;
        case 4:
          action = 4;
          break;
        default:
          action = 6;
          break;
        }
        if (EmojiDetailDialog.this.controller != null)
          EmojiDetailDialog.this.controller.onEmojiMenuAction(EmojiDetailDialog.this.emojiInfo, (byte)action);
      }
    }
  };
  private TextView sizeView;
  /**
   * Main-thread dispatcher for results posted from network callbacks and worker threads: 1 symbol
   * pages ready, 2 symbol content failed, 3 detail parsed, 4 detail failed, 5 silent cache
   * download finished. Every message is dropped once the container reports the panel hidden, so no
   * view is touched after dismiss.
   */
  private Handler mHandler = new Handler()
  {
    @Override
    public void handleMessage(Message message)
    {
      if (!EmojiDetailDialog.this.isShowing())
        return;
      if (message.what == 1)
      {
        EmojiDetailDialog.PageInfo pageInfo = (EmojiDetailDialog.PageInfo)message.obj;
        // Caches the pages by uid in the downloader singleton, so a later setDate in mode 1 reuses
        // them instead of requesting the content again.
        EmojiDetailDialog.this.downloader.putPageInfo(EmojiDetailDialog.this.emojiInfo.uid, pageInfo);
        EmojiDetailDialog.this.galleryPager.setAdapter(new SymPageAdapter(EmojiDetailDialog.this.emojiInfo, pageInfo));
        if ((EmojiDetailDialog.this.emojiInfo != null) && (EmojiDetailDialog.this.hintView != null) && (EmojiDetailDialog.this.galleryPager.getAdapter() != null))
        {
          // the hint shows at most 10 dots, halving the page count until it fits
          int count = EmojiDetailDialog.this.galleryPager.getAdapter().getCount();
          // Example: 30 pages halve to 15, which rounds up to 16, then halve to 8 dots; 23 pages
          // become 11, then 12, then 6.
          while (count > 10)
          {
            count >>= 1;
            if (count % 2 != 0)
              count++;
          }
          EmojiDetailDialog.this.hintView.setCount(count);
        }
        EmojiDetailDialog.this.findViewById(R.id.sym_detail_loading).setVisibility(View.GONE);
        return;
      }
      if (message.what == 2)
      {
        EmojiDetailDialog.this.findViewById(R.id.sym_detail_loading).setVisibility(View.GONE);
        ToastUtil.showText(EmojiDetailDialog.this.mContext, EmojiDetailDialog.this.mContext.getString(R.string.plugin_net_error), Toast.LENGTH_SHORT);
        return;
      }
      if (message.what == 3)
      {
        EmojiDetailDialog.this.findViewById(R.id.detail_loading_progress).setVisibility(View.GONE);
        EmojiDetailDialog.this.detailCall = null;
        // The parsed object replaces the shown info. Setting detailLoaded before setDate makes
        // setDate fill the views instead of requesting the detail again, which would otherwise
        // loop.
        EmojiDetailDialog.this.emojiInfo = ((EmojiInfoFactory.EmojiInfo)message.obj);
        EmojiDetailDialog.this.emojiInfo.detailLoaded = true;
        EmojiDetailDialog.this.setDate();
        return;
      }
      if (message.what == 4)
      {
        EmojiDetailDialog.this.findViewById(R.id.detail_loading_progress).setVisibility(View.GONE);
        ToastUtil.showText(EmojiDetailDialog.this.mContext, EmojiDetailDialog.this.mContext.getString(R.string.plugin_net_error), Toast.LENGTH_SHORT);
        // A failed detail load closes the panel, because nothing can be shown without the details.
        EmojiDetailDialog.this.dismiss();
        return;
      }
      if (message.what == 5)
      {
        // The message carries the cache copy made by downLoadEmojiSilentlyToCache, whose
        // installDir points into the cache folder.
        EmojiDetailDialog.this.setImageForCachedViewInEmojiPageAdapter((EmojiInfoFactory.EmojiInfo)message.obj);
      }
    }
  };
  private Context mContext;
  private TextView authorView;
  /**
   * Type of the current detail request, 111 in mode 1 and 94 otherwise; toUI uses it to choose the
   * parser.
   */
  private byte requestType;
  private ObjectAnimator pressAnimator;
  private ViewPager galleryPager;
  private EmojiDetailAdapter pageAdapter;
  /**
   * 1 selects symbol text pages drawn as bitmaps; 0 gives a 110 dp gallery of image pages with one
   * hint dot per page.
   */
  private int pageMode;
  private PopupWindow popupWindow;
  private TextView nameView;
  private View divider;
  private TextView introView;
  private View detailView;
  private Button shareButton;
  private IEmojiDetailController controller;
  private IEmojiDetailContainer container;
  /**
   * Replaced by the parsed object in toUI and set to null by dismiss.
   */
  private EmojiInfoFactory.EmojiInfo emojiInfo;
  private EmojiDownloader.EmojiDownLoaderTakListener downloadListener;
  private EmojiDownloader downloader;
  private TextView mFreeFlowView;
  private ImageView thumbnailView;
  private ImageOption thumbOption;
  private DownloadTaskWrapper downloadTask;
  private EmojiDownloadBtn downloadButton;
  private HintSelectionView hintView;
  private TextView downloadCountView;
  private ImageOption pageImageOption;
  private ISubscription subscription;
  private View shareBar;

  /**
   * Returns the current info, which may be the object parsed from the detail response, or null
   * after dismiss.
   */
  public EmojiInfoFactory.EmojiInfo getDisplayEmojiInfo()
  {
    return this.emojiInfo;
  }

  public EmojiDetailDialog(Context context)
  {
    super(context);
    this.mContext = context;
  }

  public EmojiDetailDialog(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.mContext = context;
  }

  public EmojiDetailDialog(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.mContext = context;
  }

  /**
   * Must be called before any other method, since initViews and setDate read the info, the options
   * and the downloader set here; info must not be null.
   */
  public void show(IEmojiDetailContainer container, EmojiInfoFactory.EmojiInfo info, IEmojiDetailController controller, int mode)
  {
    this.emojiInfo = info;
    this.controller = controller;
    this.container = container;
    StatisticsManager2.getInstance().recordEvent(50002, info.id);
    this.pageMode = mode;
    this.downloader = EmojiDownloader.getInstance();
    // The thumbnail is stretched with FIT_XY while gallery cells keep their aspect with
    // FIT_CENTER; both show the loading image while loading and on error. Both options are built
    // before initViews uses them.
    this.thumbOption = new ImageOption.Builder().placeholder(R.drawable.loading_bg_big).error(R.drawable.loading_bg_big).scaleType(ImageView.ScaleType.FIT_XY).build();
    this.pageImageOption = new ImageOption.Builder().placeholder(R.drawable.loading_bg_big).error(R.drawable.loading_bg_big).scaleType(ImageView.ScaleType.FIT_CENTER).build();
    initViews();
    container.onDetailShow();
  }

  private void initViews()
  {
    // Inflates into this layout itself, so the findViewById calls below resolve against the
    // inflated children.
    LayoutInflater.from(this.mContext).inflate(R.layout.emoji_detail_dialog, this, true);
    Resources resources = this.mContext.getResources();
    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    this.downloadButton = ((EmojiDownloadBtn)findViewById(R.id.skin_detail_dl_btn));
    this.downloadButton.setBackgroundResource(R.drawable.emoji_download_bg);
    this.downloadButton.setEnableTextColor(-1);
    this.downloadButton.setEnableIconId(R.drawable.skin_mark_download);
    this.downloadButton.setmDisableTextColor(-14982750);
    this.introView = ((ImeTextView)findViewById(R.id.skin_detail_intro));
    this.introView.setMovementMethod(new ScrollingMovementMethod());
    this.closeButton = ((LinearLayout)findViewById(R.id.skin_detail_close));
    this.nameView = ((ImeTextView)findViewById(R.id.skin_detail_name));
    this.authorView = ((ImeTextView)findViewById(R.id.skin_base_author));
    this.downloadCountView = ((ImeTextView)findViewById(R.id.skin_base_dl_num));
    this.sizeView = ((ImeTextView)findViewById(R.id.skin_base_dl_size));
    this.hintView = ((HintSelectionView)findViewById(R.id.skin_detail_hint));
    this.thumbnailView = ((ImageView)findViewById(R.id.skin_thumbnail));
    // The thumbnail loads from the url already in the list entry, before the details arrive.
    ImageLoader.with(this.mContext).load(this.emojiInfo.thumbUrl).option(this.thumbOption).into(this.thumbnailView);
    this.galleryPager = ((ViewPager)findViewById(R.id.skin_detail_gallery));
    this.mFreeFlowView = ((TextView)findViewById(R.id.tv_free_net_flow));
    if (this.pageMode == 0)
      ((RelativeLayout.LayoutParams)this.galleryPager.getLayoutParams()).height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110.0F, this.mContext.getResources().getDisplayMetrics());
    this.galleryPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrollStateChanged(int state)
      {
        // Dragging closes any open preview and undoes the press scale.
        if ((state == ViewPager.SCROLL_STATE_DRAGGING) && (EmojiDetailDialog.this.popupWindow.isShowing()))
        {
          EmojiDetailDialog.this.popupWindow.dismiss();
          EmojiDetailDialog.this.reversePressAnimation();
        }
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
      }

      // Maps the page index onto the reduced dot count by halving it once for each halving of the
      // count. Example: 30 pages, page 25: the count goes to 16 and the page to 12, then to 8 and
      // 6, so dot 6 of 8 is selected.
      @Override
      public void onPageSelected(int position)
      {
        if (EmojiDetailDialog.this.hintView != null)
        {
          int count = EmojiDetailDialog.this.galleryPager.getAdapter().getCount();
          while (count > 10)
          {
            count >>= 1;
            if (count % 2 != 0)
              count++;
            position >>= 1;
          }
          EmojiDetailDialog.this.hintView.setSelection(position);
        }
      }
    });
    // Hint dots are 6 dp squares spaced 10 dp apart, with the same rectangle used for selected and
    // unselected dots.
    int hintSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, displayMetrics);
    int hintGap = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, displayMetrics);
    Rect hintRect = new Rect(0, 0, hintSize, hintSize);
    this.hintView.setHint(resources.getDrawable(R.drawable.emoji_hint_selected), resources.getDrawable(R.drawable.emoji_hint_unselected), hintRect, hintRect, hintGap);
    this.closeButton.setOnClickListener(this);
    this.divider = findViewById(R.id.divider);
    this.shareButton = ((Button)findViewById(R.id.share_btn));
    this.shareButton.setTypeface(TypefaceUtils.getInstance().getTypeface());
    this.shareButton.setOnClickListener(this);
    this.shareBar = findViewById(R.id.share_bar);
    this.detailView = findViewById(R.id.detail);
    this.detailView.setOnTouchListener(this.blockTouchListener);
    this.shareBar.setOnTouchListener(this.blockTouchListener);
    // One PopupWindow is reused for every long-press preview; onTouch on ACTION_UP and page
    // dragging close it.
    this.popupWindow = new PopupWindow();
    // setupShareBar runs before setDate, and its fallback path changes the download button
    // background.
    setupShareBar();
    setDate();
  }

  /**
   * Only touches that no child consumed reach here, so pressing outside the card closes the panel.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      dismiss();
      return true;
    }
    return super.onTouchEvent(event);
  }

  /**
   * Mode 1 fetches with fetchByLevel as type 111, other modes with fetchByOrder as type 94. The
   * body text goes to toUI on the observe scheduler. A failure, or an IOException while reading
   * the body, passes null results, which toUI turns into message 4. The type is copied to a final
   * local so the callback reports the type this request was made with.
   */
  public void requestDetail()
  {
    findViewById(R.id.detail_loading_progress).setVisibility(View.VISIBLE);
    if (this.pageMode == 1)
    {
      this.requestType = 111;
      this.detailCall = APIWrapper.fetchByLevel(this.emojiInfo.id).observeOn(RxUtils.getObserveScheduler());
    }
    else
    {
      this.requestType = 94;
      this.detailCall = APIWrapper.fetchByOrder(this.emojiInfo.id).observeOn(RxUtils.getObserveScheduler());
    }
    final byte type = this.requestType;
    // Kept so that dismiss can unsubscribe and stop a pending callback.
    this.subscription = this.detailCall.subscribe(new Callback<ResponseBody>()
    {
      @Override
      public void onFail(int code, String msg)
      {
        EmojiDetailDialog.this.toUI(type, null);
      }

      @Override
      public void onSuc(ResponseBody body)
      {
        try
        {
          EmojiDetailDialog.this.toUI(type, new String[] { body.string() });
        }
        catch (IOException e)
        {
          EmojiDetailDialog.this.toUI(type, null);
        }
      }
    });
  }

  /**
   * Loads the symbol list. Unless downloadState is 3, the content is fetched from the url and
   * handled by toUI as type 112. At state 3 the package is read from local storage on a background
   * thread named readSymDetail. Both paths end in doSort, which posts message 1 or 2.
   */
  public void requestContent(String url)
  {
    findViewById(R.id.sym_detail_loading).setVisibility(View.VISIBLE);
    if (this.emojiInfo.downloadState != 3)
    {
      APIWrapper.fetchByKey(url).observeOn(RxUtils.getObserveScheduler()).subscribe(new Callback<ResponseBody>()
      {
        @Override
        public void onFail(int code, String msg)
        {
          EmojiDetailDialog.this.toUI(112, null);
        }

        @Override
        public void onSuc(ResponseBody body)
        {
          try
          {
            EmojiDetailDialog.this.toUI(112, new String[] { body.string() });
          }
          catch (IOException e)
          {
            EmojiDetailDialog.this.toUI(112, null);
          }
        }
      });
      return;
    }
    Thread thread = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // The package path is the folder from EmojiPkgManager.buildPkgPath(uid, 1) followed by a
        // file named after the uid.
        SymPkgInfo pkgInfo = TextSymbolManager.loadPkg(EmojiDetailDialog.this.mContext, EmojiPkgManager.buildPkgPath(EmojiDetailDialog.this.emojiInfo.uid, 1) + File.separator + EmojiDetailDialog.this.emojiInfo.uid, false);
        EmojiDetailDialog.this.doSort(pkgInfo);
      }
    });
    thread.setName("readSymDetail");
    thread.start();
  }

  /**
   * Called from initViews and again from message 3. Without loaded details it only starts
   * requestDetail; with them it fills the text views, sets the download button state, picks the
   * gallery adapter, sizes the hint dots and adds the author link.
   */
  public void setDate()
  {
    int i = 0;
    if (!this.emojiInfo.detailLoaded)
    {
      requestDetail();
      return;
    }
    DisplayMetrics displayMetrics = this.mContext.getResources().getDisplayMetrics();
    this.introView.setText(this.emojiInfo.des);
    // When createDownloadTask returns a task, the button shows state 2 and a listener attached to
    // the task updates the button and closes the panel on a state change. Otherwise updateState
    // decides: state 3 gives button state 1 with no click listener, state 4 an update label, and
    // any other state the download label.
    this.downloadTask = this.emojiInfo.createDownloadTask();
    if (this.downloadTask != null)
    {
      this.downloadListener = new EmojiDownloader.EmojiDownLoaderTakListener(this.downloadButton, this.emojiInfo);
      this.downloadListener.stateListener = new EmojiDownloader.DownloadListener()
      {
        @Override
        public void onStateChange(boolean changed)
        {
          if (EmojiDetailDialog.this.isShowing())
            EmojiDetailDialog.this.dismiss();
        }
      };
      this.downloadButton.setState(2);
      this.downloadTask.addListener(this.downloadListener);
      this.downloadButton.setOnClickListener(this);
    }
    else
    {
      this.emojiInfo.updateState();
      if (this.emojiInfo.downloadState != 3)
      {
        if (this.emojiInfo.downloadState == 4)
          this.downloadButton.setText(R.string.sym_store_update, R.string.skin_downloaded);
        else
          this.downloadButton.setText(R.string.bt_download, R.string.skin_downloaded);
        this.downloadButton.setOnClickListener(this);
        this.downloadButton.setState(0);
      }
      else
      {
        this.downloadButton.setState(1);
      }
    }
    this.nameView.setText(this.emojiInfo.name);
    // An empty author shows the default author name after the author label.
    if (this.emojiInfo.author.equals(""))
      this.authorView.setText(this.mContext.getString(R.string.mm_auther) + getContext().getString(R.string.skin_default_author));
    else
      this.authorView.setText(this.mContext.getString(R.string.mm_auther) + this.emojiInfo.author);
    this.sizeView.setText(this.emojiInfo.size / 1000 + "K");
    String downloadLabel = this.mContext.getResources().getString(R.string.download);
    int download = this.emojiInfo.download;
    this.downloadCountView.setText(downloadLabel + ": " + download);
    // Mode 1 uses the pages cached by uid when present; otherwise it shows the loading view and
    // requests the content, and message 1 later sets the adapter.
    if (this.pageMode == 1)
    {
      if (this.downloader.getPageInfo(this.emojiInfo.uid) != null)
      {
        this.galleryPager.setAdapter(new SymPageAdapter(this.emojiInfo, this.downloader.getPageInfo(this.emojiInfo.uid)));
      }
      else
      {
        findViewById(R.id.sym_detail_loading).setVisibility(View.VISIBLE);
        requestContent(this.emojiInfo.contentUrl);
      }
    }
    else
    {
      this.pageAdapter = new EmojiDetailAdapter(this.emojiInfo, true);
      this.galleryPager.setAdapter(this.pageAdapter);
    }
    // In mode 0 one dot is shown per page, since EmojiDetailAdapter.getCount also uses the
    // copyThumbs length; other modes reduce the count as in the handler.
    if (this.pageMode == 0)
    {
      if ((this.emojiInfo != null) && (this.emojiInfo.copyThumbs != null) && (this.hintView != null))
        this.hintView.setCount(this.emojiInfo.copyThumbs.length);
    }
    else if ((this.emojiInfo != null) && (this.hintView != null) && (this.galleryPager.getAdapter() != null))
    {
      int count = this.galleryPager.getAdapter().getCount();
      while (count > 10)
      {
        count >>= 1;
        if (count % 2 != 0)
          count++;
      }
      this.hintView.setCount(count);
    }
    if ((this.emojiInfo != null) && (this.emojiInfo.thumbs != null) && (this.emojiInfo.thumbs.length > 0))
    {
      // A StoreAdapter with 24 dp cells renders the link views from thumbs. Each view gets its
      // index as id, which onClick maps back to thumbs[id].url.
      StoreAdapter storeAdapter = new StoreAdapter<>(getContext(), new EmojiGalleryInflater(getContext()));
      storeAdapter.setColumnWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0F, displayMetrics));
      storeAdapter.setRowHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0F, displayMetrics));
      storeAdapter.addItems(this.emojiInfo.thumbs, false);
      LinearLayout linkLayout = (LinearLayout)findViewById(R.id.author_link);
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      linkLayout.setVisibility(View.VISIBLE);
      // at most one author link is shown
      int linkCount = this.emojiInfo.thumbs.length > 1 ? 1 : this.emojiInfo.thumbs.length;
      for (; i < linkCount; i++)
      {
        View linkView = storeAdapter.getView(i, null, null);
        linkView.setId(i);
        linkView.setOnClickListener(this);
        linkLayout.addView(linkView, layoutParams);
      }
    }
    // The free traffic notice appears only when that feature is enabled and downloadState is 1 or
    // 4.
    if (FreeNetFlowHelper.getInstance().isFreeFlowEnabled() && ((this.emojiInfo.downloadState == 1) || (this.emojiInfo.downloadState == 4)))
      this.mFreeFlowView.setText(R.string.free_net_flow_download_emoji);
  }

  private void setupShareBar()
  {
    RealMetrics realMetrics = new RealMetrics();
    realMetrics.updateSize(getContext());
    // createShareViews fills shareBar only when the height check passes. On short screens or with
    // no items, the single share button is used instead.
    if ((realMetrics.getHeight() < 570.0F * Global.density) || (SkinShareUtils.createShareViews(getContext(), this.itemClickListener, this.shareBar).isEmpty()))
    {
      this.divider.setVisibility(View.VISIBLE);
      this.shareButton.setVisibility(View.VISIBLE);
      this.downloadButton.setBackgroundResource(R.drawable.skin_enabled_btn);
      return;
    }
    this.shareBar.setVisibility(View.VISIBLE);
  }

  /**
   * Builds a full-keyboard-sized preview for a pressed gallery cell. The rectangle comes from the
   * tag onTouch set on ACTION_DOWN, which precedes the long press. When bindPage tagged a GIF
   * path, that GIF is loaded instead of the shown image, and a load failure leaves no preview.
   * Bitmap drawables are passed with false, any other drawable with true. Returns false, so the
   * long click is not reported as consumed.
   */
  @Override
  public boolean onLongClick(View view)
  {
    Rect viewRect = (Rect)view.getTag(R.id.TAG_VIEW_RECT);
    Drawable drawable;
    if (view.getTag(R.id.TAG_VIEW_GIF_PATH) == null)
    {
      drawable = ((ImageView)view).getDrawable();
    }
    else
    {
      String gifPath = (String)view.getTag(R.id.TAG_VIEW_GIF_PATH);
      drawable = null;
      try
      {
        drawable = new GifDrawable(gifPath);
      }
      catch (IOException e)
      {
      }
    }
    if (drawable != null)
    {
      EmojiDetailDialogPreview preview = new EmojiDetailDialogPreview(this.mContext, viewRect);
      if (drawable instanceof BitmapDrawable)
        preview.setPreviewDrawable(drawable, false);
      else
        preview.setPreviewDrawable(drawable, true);
      this.popupWindow.setContentView(preview);
      this.popupWindow.setWidth(Global.keyboardWidthDefault);
      this.popupWindow.setHeight(Global.keyboardHeightDefault);
      this.popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
    }
    return false;
  }

  /**
   * ACTION_DOWN stores the view's on-screen rectangle as the preview anchor and shrinks the view
   * to 90 percent; ACTION_UP closes the preview and scales back. Returning false lets long-click
   * detection continue.
   */
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
    {
      Rect rect = new Rect();
      view.getGlobalVisibleRect(rect);
      view.setTag(R.id.TAG_VIEW_RECT, rect);
      playPressAnimation(view);
      break;
    }
    case MotionEvent.ACTION_UP:
      this.popupWindow.dismiss();
      reversePressAnimation();
      break;
    default:
      break;
    }
    return false;
  }

  private void playPressAnimation(View view)
  {
    // Only the latest animator is kept, so reversePressAnimation undoes the scale of the most
    // recently pressed view.
    this.pressAnimator = ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { PropertyValuesHolder.ofFloat("scaleX", new float[] { 1.0F, 0.9F }), PropertyValuesHolder.ofFloat("scaleY", new float[] { 1.0F, 0.9F }) });
    this.pressAnimator.start();
  }

  private void reversePressAnimation()
  {
    if (this.pressAnimator != null)
      this.pressAnimator.reverse();
  }

  /**
   * Splits the symbol texts into pages. A multi-line text takes 4 cells, a text longer than
   * 10 characters takes 2 and a short one takes 1; texts are swapped around so that each page
   * fills up to the given number of cells.
   */
  public static ArrayList<PageItem> sort(String[] texts, int pageCapacity)
  {
    ArrayList<PageItem> list = new ArrayList<>();
    if (texts != null)
    {
      int length = texts.length;
      // shift counts texts that swaps have pushed past the point where the page ends; when the
      // page closes, index moves back by shift so those texts start the next page.
      int shift = 0;
      int pageStart = 0;
      int usedCells = 0;
      for (int index = 0; index < length; index++)
      {
        if (texts[index].indexOf("\n") != -1)
        {
          // Example with capacity 8 and texts a, b, c\nd, e\nf: a and b pair up for 2 cells and
          // c\nd brings 6. e\nf would make 10, and since the text before it is multi-line and b is
          // short, both pairs are swapped, giving c\nd, e\nf, a, b with shift 2. The count becomes
          // 6 - 2 + 4 = 8, so the first page is indices 0 to 1 and the next starts at a.
          if (usedCells + 4 > pageCapacity)
          {
            if (texts[index - 1].indexOf("\n") != -1)
            {
              if (texts[index - 2].length() > 10)
              {
                String temp = texts[index];
                texts[index] = texts[index - 2];
                texts[index - 2] = temp;
                shift++;
              }
              else
              {
                String temp = texts[index - 1];
                texts[index - 1] = texts[index - 3];
                texts[index - 3] = temp;
                String temp2 = texts[index];
                texts[index] = texts[index - 2];
                texts[index - 2] = temp2;
                shift += 2;
              }
            }
            else if (texts[index - 1].length() > 10)
            {
              shift++;
              String temp = texts[index];
              texts[index] = texts[index - 1];
              texts[index - 1] = temp;
            }
            else
            {
              shift += 2;
              String temp = texts[index];
              texts[index] = texts[index - 2];
              texts[index - 2] = temp;
            }
            // The texts moved out are counted as freeing 2 cells before the multi-line text adds
            // its 4.
            usedCells -= 2;
          }
          usedCells += 4;
        }
        else if (texts[index].length() > 10)
        {
          usedCells += 2;
        }
        else
        {
          // Adjacent short texts share a row and are taken together by skipping the next index. If
          // the next text is multi-line or long, the two are swapped so the larger text is counted
          // now and the short one is looked at again on the next pass.
          int next = index + 1;
          if (next >= length)
          {
            // A short text that is the last of all takes a single cell.
            usedCells++;
          }
          else if (texts[next].indexOf("\n") == -1 && texts[next].length() <= 10)
          {
            index++;
            usedCells += 2;
          }
          else
          {
            String temp = texts[index];
            texts[index] = texts[next];
            texts[next] = temp;
            // The text swapped in from the next position gets the same overflow handling as the
            // multi-line case above.
            if (texts[index].indexOf("\n") != -1)
            {
              if (usedCells + 4 > pageCapacity)
              {
                if (texts[index - 1].indexOf("\n") != -1)
                {
                  if (texts[index - 2].length() > 10)
                  {
                    String temp1 = texts[index];
                    texts[index] = texts[index - 2];
                    texts[index - 2] = temp1;
                    shift++;
                  }
                  else
                  {
                    String temp1 = texts[index - 1];
                    texts[index - 1] = texts[index - 3];
                    texts[index - 3] = temp1;
                    String temp2 = texts[index];
                    texts[index] = texts[index - 2];
                    texts[index - 2] = temp2;
                    shift += 2;
                  }
                }
                else if (texts[index - 1].length() > 10)
                {
                  String temp1 = texts[index];
                  texts[index] = texts[index - 1];
                  texts[index - 1] = temp1;
                  shift++;
                }
                else
                {
                  String temp1 = texts[index];
                  texts[index] = texts[index - 2];
                  texts[index - 2] = temp1;
                  shift += 2;
                }
                usedCells -= 2;
              }
              usedCells += 4;
            }
            else if (texts[index].length() > 10)
            {
              usedCells += 2;
            }
          }
        }
        // A page closes only when exactly 8 cells are used (the literal 8, not pageCapacity), or
        // at the last text.
        if (usedCells == 8)
        {
          PageItem item = new PageItem();
          item.endIndex = index - shift;
          item.startIndex = pageStart;
          index -= shift;
          list.add(item);
          pageStart = index + 1;
          shift = 0;
          usedCells = 0;
        }
        else if (index + 1 >= length)
        {
          PageItem item = new PageItem();
          // The last page is closed at the current index, without subtracting shift.
          item.endIndex = index;
          item.startIndex = pageStart;
          list.add(item);
          pageStart = index + 1;
        }
      }
    }
    return list;
  }

  /**
   * Downloads a copy of the info into the cache folder, as uid.bde unpacked to a uid folder, with
   * a parameter added to the url. Packages already at state 3 are skipped. An existing task with
   * the same url and path key gets a listener added instead of a second download. The listener
   * posts message 5 after a successful unzip, which rebinds the visible image pages.
   */
  public void downLoadEmojiSilentlyToCache(EmojiInfoFactory.EmojiInfo info)
  {
    if (info.downloadState == 3)
      return;
    EmojiInfoFactory.EmojiInfo cacheInfo = EmojiInfoFactory.copyEmojiInfo(info);
    cacheInfo.path = (FilesManager.getInstance().getDirPath("/.emojiCache/") + cacheInfo.uid + ".bde");
    cacheInfo.installDir = (FilesManager.getInstance().getDirPath("/.emojiCache/") + cacheInfo.uid);
    cacheInfo.url = (cacheInfo.url + "&inputgd=1");
    SysInfo.refresh(Global.getAppContext());
    // Without an sdcard or storage permission, this returns quietly. Only a missing network type
    // shows a toast.
    if ((!Global.sdcardAvailable) || (!PermissionUtils.checkStoragePermission()))
      return;
    NetworkStateUtils.updateNetworkStateQuick(Global.getAppContext());
    if (Global.networkType <= 0)
    {
      ToastUtil.showText(Global.getAppContext(), Global.getAppContext().getString(R.string.network_nonetwork), Toast.LENGTH_SHORT);
      return;
    }
    DownloadManager downloadManager = DownloadManager.getInstance();
    DownloadTaskWrapper taskWrapper = downloadManager.get(downloadManager.computeKey(cacheInfo.url, cacheInfo.path));
    // The method is public and can run before show() sets the downloader, so the downloader is
    // fetched here if still missing.
    if (this.downloader == null)
      this.downloader = EmojiDownloader.getInstance();
    if (taskWrapper == null)
    {
      this.downloader.startDownload(cacheInfo, new SilentlyDownloadListener(cacheInfo));
      return;
    }
    taskWrapper.addListener(new SilentlyDownloadListener(cacheInfo));
  }

  /**
   * Visibility is tracked by the container; this is false only while no container has been set by
   * show().
   */
  public boolean isShowing()
  {
    if (this.container == null)
      return false;
    return this.container.isDetailShowing();
  }

  @Override
  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.skin_detail_close:
      // dismiss sets downloadButton and controller to null, so a click arriving after dismiss does
      // nothing.
      if ((this.downloadButton != null) && (this.controller != null))
      {
        this.controller.onEmojiSelected(this.emojiInfo);
        if (isShowing())
          dismiss();
      }
      break;
    case R.id.share_btn:
      // Uses action 6, the same code itemClickListener sends for unknown ids.
      if (this.controller != null)
        this.controller.onEmojiMenuAction(this.emojiInfo, (byte)6);
      dismiss();
      break;
    case R.id.skin_detail_dl_btn:
      if ((this.downloadButton != null) && (this.controller != null))
      {
        // State 2 is the state setDate and this branch set while a download task exists; clicking
        // then resets the button to 0 and reports a selection instead of downloading.
        if (this.downloadButton.getState() == 2)
        {
          this.downloadButton.setState(0);
          this.controller.onEmojiSelected(this.emojiInfo);
          break;
        }
        SysInfo.refresh(this.mContext);
        if ((Global.sdcardAvailable) && (PermissionUtils.checkStoragePermission()))
        {
          NetworkStateUtils.updateNetworkStateQuick(this.mContext);
          // A negative network type fails at once; a type of 0 is refreshed once and checked again
          // before the download is refused.
          if (Global.networkType < 0)
          {
            ToastUtil.showText(this.mContext, StrGroup.infoNames[40], Toast.LENGTH_SHORT);
            break;
          }
          if (Global.networkType == 0)
            NetworkStateUtils.refreshNetworkState(this.mContext);
          if (Global.networkType == 0)
          {
            ToastUtil.showText(this.mContext, StrGroup.infoNames[40], Toast.LENGTH_SHORT);
            break;
          }
          this.downloadButton.setState(2);
          DownloadManager downloadManager = DownloadManager.getInstance();
          // Tasks are keyed by url and path, so a download already running for this package is
          // joined rather than started again.
          DownloadTaskWrapper taskWrapper = downloadManager.get(downloadManager.computeKey(this.emojiInfo.url, this.emojiInfo.path));
          if (taskWrapper == null)
          {
            // After these two checks emojiInfo.extra always refers to the clicked button.
            if (this.emojiInfo.extra == null)
              this.emojiInfo.extra = view;
            this.downloadListener = new EmojiDownloader.EmojiDownLoaderTakListener(view, this.emojiInfo);
            this.downloadListener.stateListener = new EmojiDownloader.DownloadListener()
            {
              @Override
              public void onStateChange(boolean changed)
              {
                if (EmojiDetailDialog.this.isShowing())
                  EmojiDetailDialog.this.dismiss();
              }
            };
            if (view != this.emojiInfo.extra)
              this.emojiInfo.extra = view;
            this.controller.onEmojiDownload(this.emojiInfo, this.downloadListener);
            break;
          }
          this.downloadListener = new EmojiDownloader.EmojiDownLoaderTakListener(view, this.emojiInfo);
          this.downloadListener.stateListener = new EmojiDownloader.DownloadListener()
          {
            @Override
            public void onStateChange(boolean changed)
            {
              if (EmojiDetailDialog.this.isShowing())
                EmojiDetailDialog.this.dismiss();
            }
          };
          taskWrapper.addListener(this.downloadListener);
          break;
        }
        ToastUtil.showTextRes(this.mContext, R.string.sdcard_removed, Toast.LENGTH_SHORT);
      }
      break;
    default:
    {
      // author link views use their index as id
      int id = view.getId();
      if ((this.emojiInfo.thumbs != null) && (id >= 0) && (id < this.emojiInfo.thumbs.length))
        IntentManager.startTarget(getContext(), (byte)30, this.emojiInfo.thumbs[id].url);
      break;
    }
    }
  }

  /**
   * Drops the view references and detaches from the download task, so late callbacks do not update
   * this panel. The task lookup must run before emojiInfo is cleared, because its key is built
   * from the url and path. Exceptions are swallowed, so a failure partway through skips the later
   * steps.
   */
  public void dismiss()
  {
    try
    {
      this.closeButton = null;
      this.nameView = null;
      this.authorView = null;
      this.downloadButton = null;
      if (this.controller != null)
        this.controller = null;
      this.galleryPager = null;
      this.hintView = null;
      this.thumbOption = null;
      this.downloadTask = null;
      DownloadManager downloadManager = DownloadManager.getInstance();
      DownloadTaskWrapper taskWrapper = this.emojiInfo == null ? null : downloadManager.get(downloadManager.computeKey(this.emojiInfo.url, this.emojiInfo.path));
      if ((taskWrapper != null) && (this.downloadListener != null))
        taskWrapper.removeListener(this.downloadListener);
      this.emojiInfo = null;
      this.downloadListener = null;
      // Stops a pending detail callback from reaching toUI.
      if (this.subscription != null)
        this.subscription.unsubscribe();
      if (this.container != null)
        this.container.onDetailDismiss();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * May run off the main thread, since doSort is also called from the readSymDetail thread, so it
   * only parses and posts messages; views change only in mHandler. Type 94 parses a full info, 111
   * fills the current info as a SymInfo, and 112 parses the symbol package. Null or empty results
   * post 4 for the detail types and 2 for content.
   */
  @Override
  public void toUI(int type, String[] results)
  {
    if (type == 94)
    {
      if ((results != null) && (results.length != 0))
      {
        // The field is assigned here already; message 3 assigns the same object again on the main
        // thread.
        this.emojiInfo = EmojiStoreParser.parseEmojiInfo(results[0]);
        if (this.emojiInfo == null)
          this.mHandler.sendMessage(this.mHandler.obtainMessage(4));
        else
          this.mHandler.sendMessage(this.mHandler.obtainMessage(3, this.emojiInfo));
      }
      else
      {
        this.mHandler.sendMessage(this.mHandler.obtainMessage(4));
      }
    }
    else if (type == 111)
    {
      if ((results != null) && (results.length != 0))
      {
        this.emojiInfo = new EmojiStoreParser().parseSymDetail(results[0], (EmojiInfoFactory.SymInfo)this.emojiInfo);
        if (this.emojiInfo == null)
          this.mHandler.sendMessage(this.mHandler.obtainMessage(4));
        else
          this.mHandler.sendMessage(this.mHandler.obtainMessage(3, this.emojiInfo));
      }
      else
      {
        this.mHandler.sendMessage(this.mHandler.obtainMessage(4));
      }
    }
    else if (type == 112)
    {
      if ((results != null) && (results.length != 0))
      {
        SymPkgInfo pkgInfo = TextSymbolManager.parsePkgInfo(results[0]);
        if ((this.emojiInfo instanceof EmojiInfoFactory.SymInfo))
          ((EmojiInfoFactory.SymInfo)this.emojiInfo).uid = this.emojiInfo.uid;
        doSort(pkgInfo);
      }
      else
      {
        this.mHandler.sendMessage(this.mHandler.obtainMessage(2));
      }
    }
  }

  /**
   * Copies each package entry's text into an array and pages it with sort at capacity 8. A null
   * package or list leaves texts null, which gives no pages and posts message 2; valid pages post
   * message 1.
   */
  public void doSort(SymPkgInfo pkgInfo)
  {
    PageInfo pageInfo = new PageInfo();
    String[] texts = null;
    if ((pkgInfo != null) && (pkgInfo.mList != null))
    {
      int size = pkgInfo.mList.size();
      texts = new String[pkgInfo.mList.size()];
      for (int i = 0; i < size; i++)
        texts[i] = pkgInfo.mList.get(i).text;
    }
    pageInfo.pageItems = sort(texts, 8);
    pageInfo.symbolTexts = texts;
    if (pageInfo.isValid())
    {
      this.mHandler.sendMessage(this.mHandler.obtainMessage(1, pageInfo));
      return;
    }
    this.mHandler.sendMessage(this.mHandler.obtainMessage(2));
  }

  /**
   * Loads the files from the cache copy's installDir, then rebinds every page layout still held by
   * the weak map, so pages already on screen show the new images.
   */
  private void setImageForCachedViewInEmojiPageAdapter(EmojiInfoFactory.EmojiInfo info)
  {
    if (this.pageAdapter != null)
    {
      Iterator<Map.Entry<GridLayout, Integer>> iterator = this.pageAdapter.pageLayouts.entrySet().iterator();
      this.pageAdapter.loadImageFiles(info.installDir);
      while (iterator.hasNext())
      {
        Map.Entry<GridLayout, Integer> entry = iterator.next();
        GridLayout pageLayout = entry.getKey();
        Integer position = entry.getValue();
        this.pageAdapter.bindPage(pageLayout, position);
      }
    }
  }

  /**
   * Host callbacks for download, byte-coded menu actions and selection; every call site checks for
   * null first.
   */
  public static abstract interface IEmojiDetailController
  {
    public abstract void onEmojiDownload(EmojiInfoFactory.EmojiInfo info, AbsReqTask.TaskListener listener);

    public abstract void onEmojiMenuAction(EmojiInfoFactory.EmojiInfo info, byte action);

    public abstract void onEmojiSelected(EmojiInfoFactory.EmojiInfo info);
  }

  /**
   * Owns the panel's visibility; isShowing delegates to it and dismiss reports to it.
   */
  public static abstract interface IEmojiDetailContainer
  {
    public abstract boolean isDetailShowing();

    public abstract void onDetailDismiss();

    public abstract void onDetailShow();
  }

  /**
   * Pages as index ranges into symbolTexts; valid only when both the ranges and the texts are
   * non-empty.
   */
  public static class PageInfo
  {
    public ArrayList<EmojiDetailDialog.PageItem> pageItems;
    public String[] symbolTexts;

    public boolean isValid()
    {
      return (this.pageItems != null) && (this.pageItems.size() != 0) && (this.symbolTexts != null) && (this.symbolTexts.length != 0);
    }
  }

  /**
   * Inclusive index range of the texts on one page.
   */
  public static class PageItem
  {
    public int startIndex = 0;
    public int endIndex = 0;
  }

  /**
   * Pages of up to 8 images from an images folder. The page count follows copyThumbs, not the
   * number of files, so pages past the last file only clear their cells. pageLayouts lets a
   * finished cache download rebind live pages without keeping removed ones alive.
   */
  class EmojiDetailAdapter extends PagerAdapter
  {
    protected EmojiInfoFactory.EmojiInfo emojiInfo;
    private File[] imageFiles;
    private boolean hasGif;
    public WeakHashMap<GridLayout, Integer> pageLayouts = new WeakHashMap<>();

    public EmojiDetailAdapter(EmojiInfoFactory.EmojiInfo info, boolean loadImages)
    {
      this.emojiInfo = info;
      // SymPageAdapter passes false and loads no images. At state 3 the install folder is used,
      // otherwise an existing cache folder, otherwise a silent download whose images arrive later
      // through message 5.
      if (loadImages)
      {
        if (this.emojiInfo.downloadState == 3)
        {
          loadImageFiles(this.emojiInfo.installDir);
        }
        else
        {
          String cacheDir = FilesManager.getInstance().getDirPath("/.emojiCache/") + info.uid;
          if (new File(cacheDir).exists())
            loadImageFiles(cacheDir);
          else
            EmojiDetailDialog.this.downLoadEmojiSilentlyToCache(info);
        }
      }
    }

    /**
     * Only png and jpg files are listed; a gif file is left out but sets hasGif, and bindPage then
     * tags each image with a gif path. If the folder is missing, imageFiles keeps its previous
     * value.
     */
    public void loadImageFiles(String dir)
    {
      String imagesPath = dir + File.separator + "images" + File.separator;
      File imagesDir = new File(imagesPath);
      if (imagesDir.exists())
        this.imageFiles = imagesDir.listFiles(new FilenameFilter()
        {
          @Override
          public boolean accept(File file, String name)
          {
            if ((name.endsWith("png")) || (name.endsWith("jpg")))
              return true;
            if (name.endsWith("gif"))
              EmojiDetailDialog.EmojiDetailAdapter.this.hasGif = true;
            return false;
          }
        });
    }

    @Override
    public int getCount()
    {
      // Zero when the info or copyThumbs is null.
      return (this.emojiInfo != null) && (this.emojiInfo.copyThumbs != null) ? this.emojiInfo.copyThumbs.length : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      GridLayout pageLayout = (GridLayout)((LayoutInflater)EmojiDetailDialog.this.mContext.getSystemService("layout_inflater")).inflate(R.layout.emoji_detail_page_item, null);
      container.addView(pageLayout);
      bindPage(pageLayout, position);
      // Records the position so setImageForCachedViewInEmojiPageAdapter can rebind this page
      // later.
      this.pageLayouts.put(pageLayout, new Integer(position));
      return pageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      container.removeView((View)object);
    }

    /**
     * Page p shows files p*8 to p*8+7 in the first children of the grid, and the rest are cleared.
     * Example: page 2 with 19 files fills children 0 to 2 with files 16 to 18 and clears children
     * 3 to 7. The layout needs at least 8 ImageView children.
     */
    public void bindPage(GridLayout pageLayout, int position)
    {
      if (this.imageFiles == null)
        return;
      int child = 0;
      for (int j = position * 8; (j < (position + 1) * 8) && (j < this.imageFiles.length); j++)
      {
        File imageFile = this.imageFiles[j];
        ImageView imageView = (ImageView)pageLayout.getChildAt(child);
        String uri = "file://" + imageFile.getAbsolutePath();
        ImageLoader.with(EmojiDetailDialog.this.mContext).load(uri).option(EmojiDetailDialog.this.pageImageOption).into(imageView);
        if (this.hasGif)
          imageView.setTag(R.id.TAG_VIEW_GIF_PATH, imageFile.getAbsolutePath().replaceFirst("\\.(\\w){3}\\b", ".gif"));
        imageView.setOnLongClickListener(EmojiDetailDialog.this);
        imageView.setOnTouchListener(EmojiDetailDialog.this);
        child++;
      }
      for (; child < 8; child++)
      {
        ((ImageView)pageLayout.getChildAt(child)).setImageDrawable(null);
      }
    }
  }

  class SilentlyDownloadListener
    implements AbsReqTask.TaskListener
  {
    private EmojiInfoFactory.EmojiInfo targetInfo;

    public SilentlyDownloadListener(EmojiInfoFactory.EmojiInfo targetInfo)
    {
      this.targetInfo = targetInfo;
    }

    @Override
    public void onTaskStateChanged(AbsReqTask task, int state)
    {
      // Posts message 5 only when the task reports state 3, succeeded and the copy unzips and
      // checks out.
      if ((state == 3) && (task.isSucceeded()) && (this.targetInfo.unzipAndCheck()))
        EmojiDetailDialog.this.mHandler.sendMessage(Message.obtain(EmojiDetailDialog.this.mHandler, 5, this.targetInfo));
    }
  }

  /**
   * Draws each page of symbol texts into one bitmap: a 2 column by 4 row grid of nine-patch cells
   * with 8 dp spacing, in which a multi-line text fills a column, a long text a row and a short
   * text one cell.
   */
  class SymPageAdapter extends EmojiDetailDialog.EmojiDetailAdapter
  {
    public int cellSpacingV = (int)(8.0F * Global.density);
    public int cellSpacingH = (int)(8.0F * Global.density);
    /**
     * Size of each page bitmap in pixels, 220 by 176 dp.
     */
    public int cellWidth = (int)(220.0F * Global.density);
    public int cellHeight = (int)(176.0F * Global.density);
    private NinePatch cellBackground;
    private Paint textPaint;
    public EmojiDetailDialog.PageInfo pageInfo;

    public SymPageAdapter(EmojiInfoFactory.EmojiInfo info, EmojiDetailDialog.PageInfo pageInfo)
    {
      super(info, false);
      Bitmap cellBitmap = BitmapFactory.decodeResource(EmojiDetailDialog.this.mContext.getResources(), R.drawable.emoji_cell_bkg);
      this.cellBackground = new NinePatch(cellBitmap, cellBitmap.getNinePatchChunk(), null);
      this.textPaint = new ImeBasePaint();
      this.textPaint.setTextAlign(Paint.Align.CENTER);
      this.textPaint.setTextSize(15.0F * Global.density);
      this.textPaint.setColor(-16777216);
      this.pageInfo = pageInfo;
      if (this.pageInfo != null)
        this.pageInfo.pageItems = EmojiDetailDialog.sort(this.pageInfo.symbolTexts, 8);
    }

    @Override
    public int getCount()
    {
      if ((this.pageInfo != null) && (this.pageInfo.pageItems != null) && (this.pageInfo.pageItems.size() > 0))
        return this.pageInfo.pageItems.size();
      return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      RelativeLayout pageLayout = (RelativeLayout)((LayoutInflater)EmojiDetailDialog.this.mContext.getSystemService("layout_inflater")).inflate(R.layout.sym_detial_page_item, null);
      ImageView imageView = (ImageView)pageLayout.findViewById(R.id.load_img);
      imageView.setTag(Integer.valueOf(position));
      // Each page bitmap is drawn when the page is instantiated, not cached.
      if ((this.pageInfo != null) && (this.pageInfo.pageItems != null) && (this.pageInfo.pageItems.size() > 0))
        imageView.setImageBitmap(createPageBitmap(this.pageInfo.pageItems.get(position), this.cellWidth, this.cellHeight));
      container.addView(pageLayout);
      return pageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      container.removeView((View)object);
    }

    /**
     * A text wider than the rectangle has its size scaled by the width ratio, for example 300 px
     * wide in 150 px at size 40 becomes 20. The font metrics are read afterwards so the baseline
     * matches the new size. The size change stays on the paint, which createPageBitmap resets for
     * each text.
     */
    private void drawSingleLine(Canvas canvas, String text, Rect rect, Paint paint, boolean center)
    {
      float textWidth = paint.measureText(text);
      if (textWidth > rect.width())
      {
        float textSize = paint.getTextSize();
        paint.setTextSize(rect.width() / textWidth * textSize);
      }
      Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
      if (center)
        paint.setTextAlign(Paint.Align.CENTER);
      else
        paint.setTextAlign(Paint.Align.LEFT);
      // Centers the font box vertically. Example: rectangle 0 to 40, font top -20 and bottom 5:
      // (40 - 5 - 20) / 2 = 7, plus 20 gives baseline 27.
      int baseline = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
      canvas.drawText(text, rect.centerX(), baseline, paint);
    }

    private final void drawMultiLine(Canvas canvas, String text, Rect rect, Paint paint)
    {
      if (text == null)
        return;
      // split with limit 0 drops trailing empty strings, so a text made only of line breaks yields
      // zero lines and falls back to a single line.
      String[] lines = text.split("\n", 0);
      float maxWidth = 0.0F;
      String longestLine = "";
      for (String line : lines)
      {
        float lineWidth = paint.measureText(line);
        if (lineWidth > maxWidth)
          maxWidth = lineWidth;
        else
          line = longestLine;
        longestLine = line;
      }
      int width = rect.width();
      int height = rect.height();
      int lineCount = lines.length;
      shrinkTextSize(width, height, maxWidth, paint, lineCount, text);
      if (lineCount <= 0)
      {
        drawSingleLine(canvas, text, rect, paint, true);
        return;
      }
      Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
      int fontHeight = fontMetrics.bottom - fontMetrics.top;
      int lineHeight = height / lineCount;
      int offsetY = 0;
      // If the lines don't fit their share of the height, the text size is cut to fit; otherwise
      // the block is centered. Example: height 200, 3 lines, font height 30: the share is 66, so
      // offsetY is (200 - 90) / 2 = 55 and lines are spaced 30 apart.
      if (fontHeight > lineHeight)
      {
        paint.setTextSize((int)(paint.getTextSize() * lineHeight / fontHeight - 1.0F));
      }
      else
      {
        offsetY = height - fontHeight * lineCount >> 1;
        lineHeight = fontHeight;
      }
      Rect lineRect = new Rect(rect.left, rect.top, rect.right, rect.top + lineHeight);
      // Centers the widest line horizontally and draws every line left-aligned from the same x.
      int offsetX = width - (int)paint.measureText(longestLine) >> 1;
      paint.setTextAlign(Paint.Align.LEFT);
      for (String line : lines)
      {
        int baseline = lineRect.top + (lineRect.bottom - lineRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(line, lineRect.left + offsetX, baseline + offsetY, paint);
        lineRect.left = lineRect.left;
        lineRect.right = lineRect.right;
        lineRect.top = lineRect.bottom;
        lineRect.bottom += lineHeight;
      }
    }

    /**
     * Only the width is used. Example: size 40, width 100, text width 160 gives 40 * 100 / 160 - 1
     * = 24.
     */
    private final void shrinkTextSize(int width, int height, float textWidth, Paint paint, int lineCount, String text)
    {
      if (textWidth > width)
      {
        paint.setTextSize((int)(paint.getTextSize() * width / textWidth - 1.0F));
      }
    }

    /**
     * Row height is (height - 5 spacings) / 4 and column width is (width - 3 spacings) / 2; at
     * density 1 that is (176 - 40) / 4 = 34 and (220 - 24) / 2 = 98. The rectangle starts with
     * bottom 0, so the first row's top is one spacing down.
     */
    public Bitmap createPageBitmap(EmojiDetailDialog.PageItem item, int width, int height)
    {
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      int rowHeight = (height - this.cellSpacingV * 5) / 4;
      int columnWidth = (width - this.cellSpacingH * 3) / 2;
      Rect rect = new Rect(this.cellSpacingH, this.cellSpacingV, 0, 0);
      int index = item.startIndex;
      int usedCells = 0;
      // Stops at the inclusive endIndex or at the end of the text array, whichever comes first.
      for (; (index <= item.endIndex) && (index < this.pageInfo.symbolTexts.length); index++)
      {
        // The drawing methods shrink the shared paint, so the base size is restored before each
        // text.
        this.textPaint.setTextSize(Global.density * 15.0F);
        boolean multiLine;
        if (this.pageInfo.symbolTexts[index].indexOf("\n") != -1)
        {
          // multi-line texts take a full column
          if (index % 2 == 0)
          {
            rect.left = this.cellSpacingH;
            rect.right = rect.left + columnWidth;
            rect.top = this.cellSpacingV;
            rect.bottom = rect.top + rowHeight * 4 + this.cellSpacingV * 3;
          }
          else
          {
            rect.left = this.cellSpacingH * 2 + columnWidth;
            rect.right = rect.left + columnWidth;
            rect.top = this.cellSpacingV;
            rect.bottom = rect.top + rowHeight * 4 + this.cellSpacingV * 3;
          }
          usedCells += 4;
          multiLine = true;
        }
        else if (this.pageInfo.symbolTexts[index].length() > 10)
        {
          // long texts take a full row
          rect.left = this.cellSpacingH;
          rect.right = width - this.cellSpacingH;
          rect.top = rect.bottom + this.cellSpacingV;
          rect.bottom = rect.top + rowHeight;
          usedCells += 2;
          multiLine = false;
        }
        else
        {
          // An even count of used cells starts a new row on the left; an odd count places the text
          // right of the previous cell in the same row.
          if (usedCells % 2 == 0)
          {
            rect.left = this.cellSpacingH;
            rect.right = rect.left + columnWidth;
            rect.top = rect.bottom + this.cellSpacingV;
            rect.bottom = rect.top + rowHeight;
          }
          else
          {
            rect.left = rect.right + this.cellSpacingH;
            rect.right = rect.left + columnWidth;
          }
          usedCells++;
          multiLine = false;
        }
        this.cellBackground.draw(canvas, rect);
        if (multiLine)
          drawMultiLine(canvas, this.pageInfo.symbolTexts[index], rect, this.textPaint);
        else
          drawSingleLine(canvas, this.pageInfo.symbolTexts[index], rect, this.textPaint, true);
      }
      canvas.save();
      canvas.restore();
      return bitmap;
    }
  }
}
