/*
 * Shows the stored clipboard records as a scrollable multi-column list inside the keyboard and
 * pastes a record when its row is tapped. A long press opens a six-item action menu. Construction
 * runs init, then setupViews, then handleIntent; handleIntent starts a DataLoader that reads
 * records through recordOpt in the background, hands them to refreshListView on the UI thread and
 * then registers a local broadcast receiver. From then on, broadcast record changes patch a copy
 * of the adapter's list or trigger a full reload. Symbol recognition runs on background threads
 * and fills the shared symbolResults cache, which getView reads to add clickable spans and a
 * shortcut button. onExit undoes registration and closes any open dialog.
 */
package com.baidu.input.ime.front;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.DensityUtils2;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.front.clipboard.DeleteFlagRecordMoreOpt;
import com.baidu.input.ime.front.clipboard.IRecordMoreOpt;
import com.baidu.input.ime.front.clipboard.IRecordOpt;
import com.baidu.input.ime.front.clipboard.Record;
import com.baidu.input.ime.front.clipboard.RecordManager;
import com.baidu.input.ime.front.note.Note;
import com.baidu.input.ime.front.note.NoteManager;
import com.baidu.input.ime.front.note.NoteUtils;
import com.baidu.input.ime.front.pla.MultiColumnListView;
import com.baidu.input.ime.front.pub.BackgroundStateListDrawable;
import android.support.v4.content.LocalBroadcastManager;
import com.baidu.input.ime.front.recognition.RecognitionManager;
import com.baidu.input.ime.front.recognition.SymbolData;
import com.baidu.input.ime.front.recognition.SymbolResult;
import com.baidu.input.ime.front.utils.ClipUtils;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.ime.front.utils.RealMetrics;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.CSrcGlobal;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host drives the panel through IQuickView: handleIntent (re)loads the records and onExit
 * tears down the receiver and dialog.
 */
public class ClipboardPanelListView extends RelativeLayout implements View.OnClickListener, IQuickView {
    /**
     * Set in init from RecordManager; every DataLoader reads records through it and MoreDelete
     * deletes through it, so init must run before either.
     */
    private IRecordOpt recordOpt = null;
    private final Context mContext;
    private MultiColumnListView listView;
    private ClipboardAdapter adapter;

    /**
     * Written from background recognition threads and read in getView on the UI thread, hence the
     * synchronized wrapper. Keys are the display strings built in getView. A null value is stored
     * when recognition returns null, so containsKey also means "already attempted".
     */
    private final Map<String, SymbolResult> symbolResults =
            Collections.synchronizedMap(new HashMap<String, SymbolResult>());
    /**
     * Guards register and unRegister so the receiver is never added twice, even though every
     * completed DataLoader calls register.
     */
    private boolean registered = false;
    /**
     * Set by onExit and cleared by handleIntent; applyRecords checks it so a load that finishes
     * after exit does not register the receiver again.
     */
    private boolean exited = false;

    /**
     * menuTitles and moreOpts are parallel arrays: the index the menu dialog reports is used
     * directly on moreOpts, so their orders must stay matched.
     */
    private String[] menuTitles;
    private IRecordMoreOpt[] moreOpts;
    /**
     * Holds only the most recently shown dialog from either showAlertDialog overload;
     * dismissDialog closes just this one.
     */
    private AlertDialog dialog;

    private int headerHeight;
    private TextView errHintView;

    /**
     * The note last created by MoreSaveToNote; the receiver compares incoming note broadcasts with
     * it to decide whether to show the saved toast.
     */
    private Note currentNote;

    /**
     * Runs after a plain tap on a row has pasted the record.
     */
    private IRecordMoreOpt recordClickOpt = new DeleteFlagRecordMoreOpt();

    /**
     * Editor package names for which the title label is shown; matched exactly against
     * Global.getEditorPackageName().
     */
    private static final String[] browserPackages = new String[] {
        "com.UCMobile",
        "com.tencent.mtt"
    };

    /**
     * Panel height in pixels; read only when deciding whether the empty-list icon fits.
     */
    private int height;

    /**
     * Order matters: init sets recordOpt and headerHeight, which setupViews and the loader need,
     * and setupViews creates listView and errHintView, which refreshListView touches when the load
     * completes.
     */
    public ClipboardPanelListView(Context context, int width, int height) {
        super(context);
        mContext = context;
        this.height = height;
        init();
        setupViews();
        handleIntent(null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both branches fall through, so every key event, Back included, goes to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    break;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Cleared before loading so applyRecords will register the receiver again after an earlier
        // onExit; the intent argument is not read.
        exited = false;
        new DataLoader().execute(recordOpt);
    }

    /**
     * Initialize component and data members.
     */
    public void init() {
        // Density turns the 40dp fallback header height into pixels; for example, density 2.0
        // gives 80px.
        float density = getResources().getDisplayMetrics().density;

        recordOpt = RecordManager.getInstance(mContext);

        // header
        if (Global.panelHeaderHeight > 0) {
            // A positive global header height wins, so this panel's header matches the one used
            // elsewhere.
            headerHeight = Global.panelHeaderHeight;
        } else {
            headerHeight = (int) (density * 40);
        }

        menuTitles = new String[] { mContext.getString(R.string.bt_paste),
                mContext.getString(R.string.bt_edit),
                mContext.getString(R.string.bt_search),
                mContext.getString(R.string.bt_share),
                mContext.getString(R.string.front_save_to_note),
                mContext.getString(R.string.bt_delete) };

        // The order matches menuTitles: paste, edit, search, share, save to note, delete.
        moreOpts = new IRecordMoreOpt[] { new MorePaste(), new MoreEdit(),
                new MoreSearch(), new MoreShare(), new MoreSaveToNote(),
                new MoreDelete() };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The left title button logs and starts an intent target; the right one only dismisses
            // the keymap popup when it is showing.
            case R.id.btn_left:
                ActionLogger.getInstance().log(150);
                IntentManager.startTarget(mContext, (byte) 64, null);
                break;
            case R.id.btn_right:
                if (Global.keymapPopupView.isShowing()) {
                    Global.keymapPopupView.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onExit() {
        // Marked before unregistering so a DataLoader still in flight cannot register the receiver
        // afterwards.
        exited = true;
        unRegister();
        dismissDialog();
    }

    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setupViews() {

        // hold the touch
        OnTouchListener nullListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissDialog();
                return true;
            }
        };
        // Touches that reach the panel itself, and are not consumed by a child, are swallowed (the
        // listener returns true) and close any open dialog.
        setOnTouchListener(nullListener);

        boolean dark = ServiceLocator3.getState().isDarkMode();
        int themeColor = ThemeColors.computePressedColor();
        int bgColor = ThemeColors.computeBgColor();
        int titleBg;
        int lineColor;
        int hintColor;
        int titleColor;

        // Dark mode replaces the theme-derived colors with fixed constants; the light branch
        // derives every color from the pressed and background theme colors.
        if (dark) {
            titleBg = 0xffeeeeee;
            bgColor = 0xfff4f4f4;
            lineColor = 0xffa9b0b8;
            hintColor = 0xffbcc1c9;
            titleColor = 0xff45455a;
        } else {
            // The AND keeps themeColor's RGB bits and cuts its alpha to at most 0x4c; for example,
            // 0xff3366cc becomes 0x4c3366cc.
            lineColor = 0x4cffffff & themeColor;
            hintColor = themeColor;
            titleColor = themeColor;
            titleBg = bgColor;
        }

        int dividerColor;
        int contentBg;
        // The alpha of the divider and content background is capped differently per mode: 0xfa in
        // dark mode, 0xf4 when themeMode is 1, else 0xf2. For example, 0xfff4f4f4 & 0xfaffffff
        // gives 0xfaf4f4f4.
        if (ServiceLocator3.getState().isDarkMode()) {
            dividerColor = lineColor & 0xfaffffff;
            contentBg = 0xfaffffff & bgColor;
        } else if (KeymapLoader.themeMode == 1) {
            dividerColor = lineColor & 0xf4ffffff;
            contentBg = 0xf4ffffff & bgColor;
        } else {
            dividerColor = lineColor & 0xf2ffffff;
            contentBg = 0xf2ffffff & bgColor;
        }

        // Inflating into this attaches the layout as children, which every later findViewById call
        // relies on.
        LayoutInflater.from(mContext).inflate(
                R.layout.clipboard_control, this);

        // title layout
        RelativeLayout titleLayout = (RelativeLayout) findViewById(
                R.id.lv_title);
        // Inflated without a parent and then added with full width and exactly headerHeight, so
        // the header height follows the computed value and not the layout file.
        View headerView = LayoutInflater.from(mContext).inflate(
                R.layout.clipboard_control_header, null);
        titleLayout.addView(headerView, LayoutParams.MATCH_PARENT, headerHeight);

        TextView labelView = (TextView) findViewById(R.id.label);
        if (dark) {
            labelView.setTextColor(0xff999999);
        } else {
            labelView.setTextColor(themeColor);
        }
        // The label is shown only when the current editor's package is in browserPackages.
        if (isInBrowser()) {
            labelView.setVisibility(View.VISIBLE);
        } else {
            labelView.setVisibility(View.GONE);
        }

        // Margins in pixels for the label; they are scaled together with the views below when the
        // keyboard is narrower than full width.
        float labelVerticalPadding = DensityUtils2.dipToPx(7.5);
        float labelHorizontalPadding = DensityUtils2.dipToPxF(10);

        titleLayout.setBackgroundColor(titleBg);
        // title bottom line
        titleLayout.findViewById(R.id.divider).setBackgroundColor(dividerColor);
        // title top line
        titleLayout.findViewById(R.id.top_divider).setBackgroundColor(dividerColor);

        ImeTextView titleText = (ImeTextView) titleLayout
                .findViewById(R.id.text_center);
        ImageButton leftButton = (ImageButton) titleLayout
                .findViewById(R.id.btn_left);
        ImageButton rightButton = (ImageButton) titleLayout
                .findViewById(R.id.btn_right);

        titleText.setTextColor(titleColor);
        Drawable leftDrawable;
        Drawable rightDrawable;
        Drawable emptyDrawable;

        // Dark mode uses ready-made selector drawables. Otherwise each icon is decoded, tinted to
        // themeColor by GraphicsLibrary, and wrapped in BackgroundStateListDrawable to get pressed
        // states.
        if (dark) {
            leftDrawable = mContext.getResources().getDrawable(R.drawable.front_list_clip_setting_selector);
            rightDrawable = mContext.getResources().getDrawable(R.drawable.front_list_clip_close_selector);

            emptyDrawable = mContext.getResources().getDrawable(R.drawable.front_list_nonet);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.front_list_clip_setting);
            bitmap = GraphicsLibrary.getBitmapByColor(
                    bitmap, themeColor);
            leftDrawable = new BackgroundStateListDrawable(
                    new BitmapDrawable(mContext.getResources(), bitmap));
            bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.front_list_clip_close);
            bitmap = GraphicsLibrary.getBitmapByColor(
                    bitmap, themeColor);
            rightDrawable = new BackgroundStateListDrawable(
                    new BitmapDrawable(mContext.getResources(), bitmap));

            // The empty-list icon is tinted the same way but not wrapped, since it is not
            // pressable.
            bitmap = GraphicsLibrary.getBitmapByColor(BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.front_list_nonet), themeColor);
            emptyDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
        }
        leftButton.setImageDrawable(leftDrawable);
        rightButton.setImageDrawable(rightDrawable);

        // content layout
        RelativeLayout contentLayout = (RelativeLayout) findViewById(
                R.id.lv_content);
        contentLayout.setBackgroundColor(contentBg);

        listView = (MultiColumnListView) findViewById(R.id.list);

        errHintView = (ImeTextView) findViewById(R.id.err_hint);
        errHintView.setText(R.string.front_clip_empty);
        errHintView.setTextColor(hintColor);
        listView.setLongClickable(false);

        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);

        // sizeRate is the current keyboard width over the full width. Below 0.95 the title
        // controls, hint and label shrink by that factor; for example, a ratio of 0.8 draws them
        // at 80%. At 0.95 or more nothing is scaled.
        float sizeRate = Global.getKeyboardWidth() / Global.fullKeyboardWidth;
        if (sizeRate < 0.95f) {
            leftButton.setScaleX(sizeRate);
            leftButton.setScaleY(sizeRate);
            rightButton.setScaleX(sizeRate);
            rightButton.setScaleY(sizeRate);
            titleText.setScaleX(sizeRate);
            titleText.setScaleY(sizeRate);

            errHintView.setScaleX(sizeRate);
            errHintView.setScaleY(sizeRate);

            labelView.setScaleX(sizeRate);
            labelView.setScaleY(sizeRate);

            // The label margins shrink by the same factor so the spacing keeps pace with the
            // scaled label.
            labelVerticalPadding = labelVerticalPadding * sizeRate;
            labelHorizontalPadding = labelHorizontalPadding * sizeRate;
        }
        // The label margins are applied only after the possible scaling, so they use the final
        // pixel values.
        RelativeLayout.LayoutParams lvParam_note = (LayoutParams) labelView
                .getLayoutParams();
        lvParam_note.setMargins((int) labelHorizontalPadding, (int) labelVerticalPadding,
                (int) labelHorizontalPadding, (int) labelVerticalPadding);
        // In night mode a ShadowView covering the whole panel is added after all other children,
        // so it draws above them.
        if (ImePref.nightMode) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            ShadowView shadow = new ShadowView(mContext);
            addView(shadow, params);
        }
        // show the empty icon only when there is room for it
        int errHeight = emptyDrawable.getIntrinsicHeight()
                + (int) (errHintView.getTextSize()) + headerHeight
                + errHintView.getCompoundDrawablePadding()
                + contentLayout.getPaddingTop()
                + contentLayout.getPaddingBottom()
                + (int) (2 * labelVerticalPadding);

        // errHeight adds up the icon height, hint text size, header height, drawable padding,
        // content padding and both label margins. For example, 120 + 40 + 80 + 10 + 0 + 30 = 280,
        // so a 250px panel shows the text hint without the icon.
        if (height > errHeight) {
            errHintView.setCompoundDrawablesWithIntrinsicBounds(null, emptyDrawable, null, null);
        }
    }

    /**
     * Returns false for an empty editor package name, and otherwise returns true only on an exact
     * match with one of browserPackages.
     */
    private boolean isInBrowser() {
        if (!TextUtils.isEmpty(Global.getEditorPackageName())) {
            for (String packageName : browserPackages) {
                if (TextUtils.equals(packageName, Global.getEditorPackageName())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Every paste path in this class ends here, handing the text to FrontUtils.commitText.
     */
    private void copyText(String text) {
        FrontUtils.commitText(text);
    }

    protected String filterNewline(String source) {
        return FrontUtils.filterNewline(source);
    }

    /**
     * The cast needs the text to have been set with BufferType.SPANNABLE, which getView does
     * before calling this. Each non-null symbol gets its own span over [start, end); exclusive
     * bounds keep text typed at either edge out of the span.
     */
    protected void markSymbols(TextView contentText, List<SymbolData> datas) {
        if (datas != null && datas.size() > 0) {
            Spannable sp = (Spannable) contentText.getText();
            for (int i = 0; i < datas.size(); i++) {
                SymbolData data = datas.get(i);
                if (data != null) {
                    sp.setSpan(getClickableSpan(), data.getStart(),
                            data.getEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            contentText.setHighlightColor(Color.RED);
        }
    }

    protected void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The first call creates the adapter and attaches it, and later calls swap the items in place.
     * Because setItems ignores null, a null list keeps the old items, but the list is hidden and
     * the empty hint shown in that case.
     */
    protected void refreshListView(List<Record> notes) {
        if (adapter == null) {
            adapter = new ClipboardAdapter(notes);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(notes);
            notifyDataSetChanged();
        }
        if (notes != null && notes.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            errHintView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            errHintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens for record and note change actions through LocalBroadcastManager, so only broadcasts
     * sent inside this process arrive.
     */
    protected void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("INSERT_RECORD");
            filter.addAction("EDIT_RECORD");
            filter.addAction("DELETE_RECORDS");
            filter.addAction("CLEAN_RECORDS");
            filter.addAction("LIMIT_RECORDS");
            filter.addAction("INSERT_NOTE");
            filter.addAction("EDIT_NOTE");

            LocalBroadcastManager.getInstance(mContext)
                    .registerReceiver(receiver, filter);
            registered = true;
        }
    }

    /**
     * An id of -1 leaves out the icon or that button, and an empty title or message is left out.
     * The window gets the soft keyboard view's token and a sub-panel type so the dialog can show
     * above the keyboard window without an activity.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected AlertDialog showAlertDialog(Context context, int iconId,
                                          String title, String content, View view, int positiveButtonId,
                                          DialogInterface.OnClickListener positiveButtonListener, int negativeButtonId,
                                          DialogInterface.OnClickListener negativeButtonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT);
        if (-1 != iconId) {
            builder.setIcon(iconId);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }

        if (-1 != positiveButtonId) {
            builder.setPositiveButton(positiveButtonId,
                    positiveButtonListener);
        }

        if (-1 != negativeButtonId) {
            builder.setNegativeButton(negativeButtonId,
                    negativeButtonListener);
        }

        if (view != null) {
            builder.setView(view);
        }
        final AlertDialog alertDialog = builder.create();
        // Dismisses again only if the dialog still reports showing, so the call cannot loop.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setCancelable(true);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = Global.imeService.softKeyboardView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        // In float mode the dialog sits at the bottom, offset by the screen height minus
        // topOffset; for example, 2000 - 1400 puts it 600px above the bottom edge. Nothing changes
        // when topOffset is not smaller than the screen height.
        if (Global.isFloatMode()) {
            RealMetrics metrics = new RealMetrics();
            metrics.updateSize(mContext);
            int screenResolutionHeight = metrics.getHeight();
            int cadidateViewHeight = Global.topOffset;
            if (screenResolutionHeight > cadidateViewHeight) {
                lp.gravity = Gravity.BOTTOM;
                lp.y = screenResolutionHeight - cadidateViewHeight;
            }
        }
        window.setAttributes(lp);
        // Shown through AcgfontUtils and remembered in dialog, replacing any earlier reference, so
        // dismissDialog and onExit can close it.
        AcgfontUtils.showDialog(alertDialog);
        dialog = alertDialog;
        return alertDialog;
    }

    /**
     * List variant used by the long-press menu and the symbol menu; unlike the other overload it
     * applies the bottom offset whether or not float mode is on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected AlertDialog showAlertDialog(Context context,
                                          CharSequence[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setItems(items, listener);
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.setCancelable(true);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = Global.imeService.softKeyboardView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        RealMetrics metrics = new RealMetrics();
        metrics.updateSize(mContext);
        int screenResolutionHeight = metrics.getHeight();
        int cadidateViewHeight = Global.topOffset;
        if (screenResolutionHeight > cadidateViewHeight) {
            lp.gravity = Gravity.BOTTOM;
            lp.y = screenResolutionHeight - cadidateViewHeight;
        }
        window.setAttributes(lp);
        AcgfontUtils.showDialog(alertDialog);
        dialog = alertDialog;
        return alertDialog;
    }

    /**
     * Safe to call with no dialog or an already closed one; used on panel touch and on exit.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Mirrors register: it unregisters only when registration happened, then clears the flag so a
     * later load can register again.
     */
    protected void unRegister() {
        if (registered) {
            LocalBroadcastManager.getInstance(mContext)
                    .unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Returns null both when content was never recognized and when recognition stored a null
     * result for it.
     */
    protected List<SymbolData> getSymbolDatasFromMap(String content) {
        SymbolResult result = symbolResults.get(content);
        if (result != null) {
            return result.getSymbols();
        }

        return null;
    }

    /**
     * Same lookup as getSymbolDatasFromMap, but returns the single best match that drives the
     * shortcut button.
     */
    protected SymbolData getShortcutFromMap(String content) {
        SymbolResult result = symbolResults.get(content);
        if (result != null) {
            return result.getBestMatch();
        }

        return null;
    }

    /**
     * One holder per inflated row, stored as the view's tag. getView reassigns record on every
     * bind, so after recycling the listeners act on whichever record the row currently shows.
     */
    class ViewHolder implements OnClickListener {
        Record record;
        ViewGroup itemLayout;
        ViewGroup symbolButton;
        TextView symbolLabel;
        ViewGroup contentButton;
        ClickableSpanTextView contentText;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Builds the cache key from the record by filtering newlines and limiting length;
                // with no cached shortcut nothing is pasted, but the tap is still logged.
                case R.id.btn_symbol:
                    SymbolData shortcut = getShortcutFromMap(FrontUtils.limitLength(
                            filterNewline(record.getSource())));
                    if (shortcut != null) {
                        copyText(shortcut.getContent());
                    }
                    ActionLogger.getInstance().log(156);
                    break;
                // A tap on the row or content pastes the full source, not the shortened display
                // text, then runs recordClickOpt on the record.
                case R.id.btn_content:
                case R.id.item:
                    copyText(record.getSource());
                    recordClickOpt
                            .performOptObject(mContext, record);
                    ActionLogger.getInstance().log(154);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A new span per symbol is needed because each one keeps its own pressed state and looks up
     * its own bounds with getSpanStart(this).
     */
    private ClickableSpan getClickableSpan() {
        return new PressableClickableSpan();
    }

    /**
     * The index the dialog reports selects the action from moreOpts, so menuTitles and moreOpts
     * must keep the same order.
     */
    private void showMoreMenu(final Record record) {
        showAlertDialog(mContext, menuTitles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moreOpts[which].performOptObject(mContext, record);
            }
        });
    }

    /**
     * The adapter keeps its own list; setItems copies records into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    public class ClipboardAdapter extends BaseAdapter {
        private final ArrayList<Record> items = new ArrayList<Record>();

        int padding;

        public ClipboardAdapter(List<Record> records) {
            setItems(records);
            // Row padding is 10dp scaled by the keyboard width ratio, so a narrower keyboard gets
            // tighter rows.
            padding = (int) (FrontUtils.dpToPx(10) * Global.getKeyboardWidth() / Global.fullKeyboardWidth);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getRecord(position);
        }

        public Record getRecord(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so an id changes whenever records are inserted or
            // removed above that row.
            return position;
        }

        /**
         * A new view builds its holder and wires every listener once; a recycled view just takes
         * the holder from its tag, and the binding below runs in both cases.
         */
        @SuppressLint("NewApi")
        @TargetApi(11)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Record record = getRecord(position);

            SymbolData shortcut = null;
            View view = convertView;
            final ViewHolder holder;
            if (view == null) {
                view = View.inflate(mContext,
                        R.layout.clipborad_control_item, null);

                holder = new ViewHolder();
                holder.itemLayout = (ViewGroup) view.findViewById(R.id.item);

                holder.symbolButton = (ViewGroup) view
                        .findViewById(R.id.btn_symbol);

                holder.symbolLabel = (ImeTextView) view
                        .findViewById(R.id.tv_symbol);
                holder.contentButton = (ViewGroup) view
                        .findViewById(R.id.btn_content);
                holder.contentText = (ClickableSpanTextView) view
                        .findViewById(R.id.contentText);

                // The row and symbol button backgrounds are wrapped to get pressed-state drawing,
                // as the title icons are.
                Drawable itemBg = mContext.getResources().getDrawable(
                        R.drawable.front_control_item_bg);
                itemBg = new BackgroundStateListDrawable(itemBg);

                Drawable symBg = mContext.getResources().getDrawable(
                        R.drawable.front_control_item_bottom_bg);
                symBg = new BackgroundStateListDrawable(symBg);
                FrontUtils.setViewBackground(holder.itemLayout, itemBg);
                FrontUtils.setViewBackground(holder.symbolButton, symBg);

                // getTextSize returns pixels while setTextSize(float) takes sp, so the pixel size
                // is scaled and divided by density. For example, 32px at rate 0.8 and density 2
                // becomes 12.8sp, about 25.6px.
                float sizeRate = Global.getKeyboardWidth() / Global.fullKeyboardWidth;
                if (sizeRate < 0.95f) {
                    holder.contentText.setTextSize(holder.contentText
                            .getTextSize() * sizeRate / Global.density);
                    holder.symbolLabel.setTextSize(holder.symbolLabel
                            .getTextSize() * sizeRate / Global.density);
                }

                holder.symbolButton.setOnClickListener(holder);

                holder.itemLayout.setOnClickListener(holder);

                // One listener is shared by the button, row and text. It reads holder.record when
                // the press happens, not when the listener is created, so it follows view
                // recycling.
                OnLongClickListener listener = new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showMoreMenu(holder.record);
                        return true;
                    }
                };
                holder.symbolButton.setOnLongClickListener(listener);
                holder.itemLayout.setOnLongClickListener(listener);
                // LinkMovementMethod routes taps inside the text to the clickable spans that
                // markSymbols adds.
                holder.contentText.setMovementMethod(LinkMovementMethod
                        .getInstance());
                holder.contentText.setAllowLongPress(true);
                holder.contentText.setOnLongClickListener(listener);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The display key is the newline-filtered source cut by limitLength; the same string
            // is the symbolResults key and the text that PressableClickableSpan later reads back.
            holder.record = record;
            String source = filterNewline(record.getSource());
            String content = FrontUtils.limitLength(FrontUtils.filterNewline(source));
            // On a cache hit the text is set as spannable, the shortcut button shows the "input"
            // string plus the type name, and the symbols are marked. On a miss, plain text is
            // shown and recognition is queued; its completion calls notifyDataSetChanged, which
            // rebinds this row through the hit branch.
            if (symbolResults.containsKey(content)) {
                holder.contentText.setText(content, TextView.BufferType.SPANNABLE);
                shortcut = getShortcutFromMap(content);
                if (shortcut != null) {
                    holder.symbolButton.setVisibility(View.VISIBLE);
                    int stringId = shortcut.getType().getTypeName();
                    String string = mContext
                            .getString(R.string.input);
                    string += mContext.getString(stringId);
                    holder.symbolLabel.setText(string);
                } else {
                    holder.symbolButton.setVisibility(View.GONE);
                }
                List<SymbolData> symbolDatas = getSymbolDatasFromMap(content);
                markSymbols(holder.contentText, symbolDatas);
            } else {
                holder.contentText.setText(content);
                holder.symbolButton.setVisibility(View.GONE);
                // AsyncTask.execute(Runnable) uses the serial executor, so queued recognitions run
                // one at a time; duplicates queued by repeated binds are skipped by the
                // containsKey check in run.
                AsyncTask.execute(new SymbolRecogRunnable(content));
            }

            holder.contentButton
                    .setPadding(padding, padding, padding, padding);
            // Keeps the text view from taking focus after a movement method has been set on it.
            holder.contentText.setFocusable(false);
            return view;
        }

        protected ArrayList<Record> getItems() {
            return items;
        }

        /**
         * A null argument leaves the current items untouched; any other list, including an empty
         * one, replaces them.
         */
        protected void setItems(List<Record> records) {
            if (records != null) {
                items.clear();
                items.addAll(records);
            }
        }

        /**
         * Background task that recognizes one display string and caches the result under that same
         * string.
         */
        public class SymbolRecogRunnable implements Runnable {
            final String content;

            public SymbolRecogRunnable(String content) {
                this.content = content;
            }

            /**
             * The result is stored even when null, so a failed recognition is not retried. The
             * adapter is refreshed only when symbols were found.
             */
            @Override
            public void run() {
                if (!symbolResults.containsKey(content)) {
                    SymbolResult result = RecognitionManager.getInstance(mContext)
                            .recognize(content);
                    symbolResults.put(content, result);

                    if (result != null) {
                        List<SymbolData> list = result.getSymbols();
                        if (list == null || list.size() == 0) {
                            return;
                        }
                        // Sorting by start is what lets PressableClickableSpan binary-search this
                        // same list with SymbolData.startOrder.
                        Collections.sort(list, SymbolData.startOrder);
                        // run executes off the UI thread, so the adapter refresh is posted to this
                        // view's UI thread.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Clickable span whose color depends on a pressed flag that is set from outside through the
     * Pressable interface.
     */
    class PressableClickableSpan extends ClickableSpan implements Pressable {
        boolean pressed;

        @Override
        public void onClick(View view) {
            ActionLogger.getInstance().log(158);

            TextView edit = (TextView) view;
            // The selection bounds are tried first. If either one is outside the text, for example
            // -1 when nothing is selected, the span's own bounds are used instead.
            int textSpanStart = edit.getSelectionStart();
            int textSpanEnd = edit.getSelectionEnd();

            String editText = edit.getText().toString();
            int length = editText.length();
            if (textSpanStart < 0 || textSpanStart > length || textSpanEnd > length
                    || textSpanEnd < 0) {
                CharSequence charSequence = edit.getText();
                if (!(charSequence instanceof Spannable)) {
                    return;
                }

                Spannable spannable = (Spannable) charSequence;
                textSpanStart = spannable.getSpanStart(this);
                textSpanEnd = spannable.getSpanEnd(this);
            }
            if (textSpanStart < 0 || textSpanStart > length || textSpanEnd > length
                    || textSpanEnd < 0) {
                return;
            }

            // The view's full text equals the display key set in getView, so it finds this row's
            // cached symbol list.
            List<SymbolData> list = getSymbolDatasFromMap(editText);
            if (list == null || list.size() == 0) {
                return;
            }

            final SymbolData temp = list.get(0);
            // The search key borrows the first symbol's type and subtype. The match found must
            // also end where the tapped span ends, or the click is ignored.
            SymbolData searchKey = new SymbolData(textSpanStart, textSpanEnd,
                    editText.substring(textSpanStart, textSpanEnd),
                    temp.getType(), temp.getSubType());
            int position = Collections.binarySearch(list, searchKey,
                    SymbolData.startOrder);
            if (-1 < position) {
                final SymbolData current = list.get(position);
                if (current == null || current.getEnd() != searchKey.getEnd()) {
                    return;
                }
                // One menu item per shortcut option plus a final "input <type>" item. For example,
                // 2 options give size 3, and index 2 pastes the symbol's content.
                final int size = current.getShortcutOpts().length + 1;
                String[] items = new String[size];
                for (int i = 0; i < size - 1; i++) {
                    items[i] = mContext.getString(current.getShortcutOpts()[i].getTitleRes(mContext));
                }
                int stringId = current.getType().getTypeName();
                String string = mContext.getString(R.string.input);
                string += mContext.getString(stringId);
                items[size - 1] = string;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An option index marks the clipboard as the content source and then runs
                        // that option's action; the last index commits the symbol content instead.
                        if (which < size - 1) {
                            markClipboardSource();
                            current.getShortcutOpts()[which].performAction(mContext,
                                    current);
                        } else {
                            copyText(current.getContent());
                        }
                        dialog.dismiss();
                    }
                };
                showAlertDialog(mContext, items, listener);
            }
        }

        /**
         * Pressed spans use the same RGB at alpha 0x72 instead of fully opaque; underlining is
         * turned off in both states.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            if (isPressed()) {
                ds.setColor(0x724392db);
            } else {
                ds.setColor(0xff4392db);
            }
            ds.setUnderlineText(false);
        }

        @Override
        public void setPressed(boolean isSelected) {
            pressed = isSelected;
        }

        public boolean isPressed() {
            return pressed;
        }

        @Override
        public void reset() {
            this.pressed = false;
        }
    }

    /**
     * An empty source does nothing, and also skips the base-class step that the other branch runs
     * after pasting.
     */
    class MorePaste extends DeleteFlagRecordMoreOpt {
        @Override
        public void performOptObject(Context context, Object object) {
            Record record = (Record) object;
            performOpt(context, record);
        }

        @Override
        public void performOpt(Context context, Record record) {
            ActionLogger.getInstance().log(160);
            if (record == null || context == null) {
                return;
            }

            String source = record.getSource();
            if (!TextUtils.isEmpty(source)) {
                copyText(source);
                super.performOpt(context, record);
            }
        }
    }

    /**
     * An id of 0 is treated as a record with no stored id: no editor opens and the base step is
     * skipped. Otherwise the base step runs before the editor target starts.
     */
    class MoreEdit extends DeleteFlagRecordMoreOpt {
        @Override
        public void performOptObject(Context context, Object object) {
            Record record = (Record) object;
            performOpt(context, record);
        }

        @Override
        public void performOpt(Context context, Record record) {
            ActionLogger.getInstance().log(162);
            if (record == null || context == null) {
                return;
            }
            long id = record.get_id();
            if (0 != id) {
                super.performOpt(context, record);
                IntentManager.startTarget(context, (byte) 69,
                        String.valueOf(id));
            }
        }
    }

    /**
     * An empty or null source is searched as an empty string; the base step runs in every non-null
     * case.
     */
    class MoreSearch extends DeleteFlagRecordMoreOpt {
        @Override
        public void performOptObject(Context context, Object object) {
            Record record = (Record) object;
            performOpt(context, record);
        }

        @Override
        public void performOpt(Context context, Record record) {
            ActionLogger.getInstance().log(164);
            if (record == null || context == null) {
                return;
            }

            String src = record.getSource();
            if (!TextUtils.isEmpty(src)) {
                searchText(src);
            } else {
                searchText("");
            }
            super.performOpt(context, record);
        }
    }

    /**
     * Shares a non-empty source and shows a failure toast otherwise; the base step runs either
     * way.
     */
    class MoreShare extends DeleteFlagRecordMoreOpt {
        @Override
        public void performOptObject(Context context, Object object) {
            Record record = (Record) object;
            performOpt(context, record);
        }

        @Override
        public void performOpt(Context context, Record record) {
            ActionLogger.getInstance().log(166);
            if (record == null || context == null) {
                return;
            }

            String source = record.getSource();

            if (!TextUtils.isEmpty(source)) {
                IntentManager.startTarget(context,
                        (byte) 57, source);
            } else {
                ToastUtil.showTextRes(context,
                               R.string.front_quickinput_share_fail, Toast.LENGTH_SHORT);
            }

            super.performOpt(context, record);
        }
    }

    /**
     * The created note is kept in currentNote so the later INSERT_NOTE or EDIT_NOTE broadcast can
     * be matched and confirmed with a toast.
     */
    class MoreSaveToNote extends DeleteFlagRecordMoreOpt {
        @Override
        public void performOptObject(Context context, Object object) {
            Record record = (Record) object;
            performOpt(context, record);
        }

        @Override
        public void performOpt(Context context, Record record) {
            ActionLogger.getInstance().log(168);
            if (record == null || context == null) {
                return;
            }

            String source = record.getSource();
            if (!TextUtils.isEmpty(source)) {
                currentNote = NoteUtils.createNote(source);
                NoteManager.getInstance(context).insertNote(currentNote);

                super.performOpt(context, record);
            }
        }
    }

    /**
     * Deletion waits for the confirm button; the base step runs as soon as the dialog is shown,
     * before the user answers.
     */
    class MoreDelete extends DeleteFlagRecordMoreOpt {
        @Override
        public void performOptObject(Context context, Object object) {
            Record record = (Record) object;
            performOpt(context, record);
        }

        /**
         * This action checks recordOpt rather than context for null, because the delete goes
         * through recordOpt.
         */
        @Override
        public void performOpt(Context context, final Record record) {
            ActionLogger.getInstance().log(170);
            if (record == null || recordOpt == null) {
                return;
            }

            showAlertDialog(context, R.drawable.icon, "", context.getString(R.string.front_list_delete_warning), null, R.string.bt_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recordOpt.deleteNotes(new Record[] { record });
                        }
                    }, R.string.bt_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            super.performOpt(context, record);
        }
    }

    /**
     * Tags later input as coming from the clipboard panel; it runs before a search starts and
     * before a symbol action runs.
     */
    private void markClipboardSource() {
        CSrc src = new CSrc(CSrc.SubdivisionSource.CLIPBOARD_BOARD, CSrc.InputType.AUTO);
        CSrcGlobal.setCurrent(src);
    }

    private void searchText(String src) {
        markClipboardSource();
        IntentManager.startTarget(mContext, (byte) 53, src);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        // Works on a clone of the adapter's list, so the adapter is changed only through
        // refreshListView. Broadcasts that come before the first load (adapter still null) are
        // dropped.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (adapter == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            ArrayList<Record> items = (ArrayList<Record>) adapter.getItems()
                    .clone();
            // extra_count is the record total after the change. It must equal the list size (an
            // existing record updated) or size + 1 (a new one). An equal record is replaced in
            // place; otherwise the loop ends with i == size and the record goes to the top. For
            // example, 5 items and count 6 with no match gives 6 items. Any other count reloads
            // everything.
            if ("INSERT_RECORD".equals(action)) {
                Record r = intent.getParcelableExtra("extra_note");
                int count = intent.getIntExtra("extra_count", 0);
                if (null != r && (count == items.size() + 1 || count == items.size())) {
                    int i = 0;
                    for (; i < items.size(); i++) {
                        if (r.equals(items.get(i))) {
                            items.set(i, r);
                            refreshListView(items);
                            break;
                        }
                    }
                    if (items != null && items.size() == i) {
                        items.add(0, r);
                        refreshListView(items);
                    }
                } else {
                    new DataLoader().execute(recordOpt);
                }
            } else if ("EDIT_RECORD".equals(action)) {
                // Updates the list only when the count shows the size is unchanged; a record with
                // no equal in the list leaves the view as it is.
                Record r = intent.getParcelableExtra("extra_note");
                int count = intent.getIntExtra("extra_count", 0);
                if (null != r && count == items.size()) {
                    for (int i = 0; i < items.size(); i++) {
                        if (r.equals(items.get(i))) {
                            items.set(i, r);
                            refreshListView(items);
                            break;
                        }
                    }
                } else {
                    new DataLoader().execute(recordOpt);
                }
            } else if ("DELETE_RECORDS".equals(action)) {
                // extra_count is what remains, so the deleted records plus the count must equal
                // the current size; for example, 10 shown, 3 deleted, count 7. A deleted record
                // marked current causes a single space to be copied to the clipboard. removeAll
                // matches records by equals.
                int count = intent.getIntExtra("extra_count", 0);
                Parcelable[] rs = intent
                        .getParcelableArrayExtra("extra_notes");
                if (null != rs && rs.length > 0
                        && (count + rs.length == items.size())) {
                    Record[] records = new Record[rs.length];
                    for (int i = 0; i < records.length; i++) {
                        records[i] = (Record) rs[i];
                        if (records[i].isCurrent()) {
                            ClipUtils.copyText(mContext, " ");
                        }
                    }
                    items.removeAll(Arrays.asList(records));
                    refreshListView(items);
                } else {
                    new DataLoader().execute(recordOpt);
                }
            } else if ("CLEAN_RECORDS".equals(action)
                    || "LIMIT_RECORDS".equals(action)) {
                // Clearing and limiting are not applied item by item; the list reloads only when
                // the remaining count differs from what is shown.
                int count = intent.getIntExtra("extra_count", 0);
                if (count != items.size()) {
                    new DataLoader().execute(recordOpt);
                }
            } else if ("INSERT_NOTE".equals(action)
                    || "EDIT_NOTE".equals(action)) {
                Note tmp = (Note) intent.getParcelableExtra("extra_note");
                // Confirms the save when the broadcast note matches currentNote by equals, by md5,
                // or by source text; with no note saved from this panel nothing is shown.
                if (null != tmp && null != currentNote &&
                        (tmp.equals(currentNote) ||
                          TextUtils.equals(currentNote.getMd5(), tmp.getMd5()) ||
                          TextUtils.equals(currentNote.getSource(), tmp.getSource()))) {
                    ToastUtil.showTextRes(mContext,
                                    R.string.float_quickinput_note_content_suceesd, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    public class DataLoader extends AsyncTask<IRecordOpt, Integer, List<Record>> {
        protected DataLoader() {
        }

        // 可变长输入参数，与AsyncTask.execute()对应
        @Override
        protected List<Record> doInBackground(IRecordOpt... opts) {
            return loadRecords(opts);
        }

        // doInBackground返回时触发，换句话说，就是doInBackground执行完后触发
        @Override
        protected void onPostExecute(List<Record> values) {
            applyRecords(values);
        }

        // 在publishProgress()被调用以后执行，publishProgress()用于更新进度
        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }

        // 执行后台耗时操作前被调用，通常用于进行初始化操作
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Only the first argument is read, so execute must be given exactly one IRecordOpt, and
         * that is what every call in this class passes.
         */
        protected List<Record> loadRecords(IRecordOpt... opts) {
            return opts[0].list();
        }

        /**
         * Runs on the UI thread after loading. It refreshes the list and then registers the
         * receiver unless onExit has happened in the meantime.
         */
        protected void applyRecords(List<Record> values) {
            super.onPostExecute(values);
            refreshListView(values);
            if (!exited) {
                register();
            }
        }

        protected void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }
    }

    /**
     * Batch recognition over a list of records; its results go into the panel's symbolResults
     * instead of the task's return value.
     */
    public class DataRecognize extends AsyncTask<List<Record>, Integer, Map<String, SymbolResult>> {
        /**
         * Must be assigned before execute, since recognizeSymbols reads the panel's cache and
         * context through it.
         */
        ClipboardPanelListView panel;

        private boolean hasResults;

        @Override
        protected Map<String, SymbolResult> doInBackground(
                List<Record>... params) {
            Map<String, SymbolResult> values = recognizeSymbols(params);

            return values;
        }

        @Override
        protected void onPostExecute(Map<String, SymbolResult> result) {
            finishRecognition(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            reportProgress(progress);
        }

        protected Map<String, SymbolResult> recognizeSymbols(
                List<Record>... params) {
            // Reset on every run; becomes true only when at least one record not yet cached
            // produces a non-empty symbol list.
            hasResults = false;

            if (params == null) {
                return null;
            }

            List<Record> list = params[0];
            if (list == null) {
                return null;
            }

            for (Record record : list) {
                //符号化识别时  检测不一致编码
                String src = record.getSource();
                // When enabled, each record's source, content and md5 are handed to
                // MessyCodeHandler before recognition.
                if (MessyCodeHandler.isEnabled()) {
                    MessyCodeHandler.getInstance().report(src, record.getContent(),
                            record.getMd5());
                }

                String source = FrontUtils.filterNewline(src);
                if (!TextUtils.isEmpty(source)) {
                    // Entries already cached are skipped, and results are stored even when null,
                    // so each source is recognized at most once.
                    if (!panel.symbolResults.containsKey(source)) {
                        SymbolResult result = RecognitionManager.getInstance(panel.mContext).recognize(source);
                        panel.symbolResults.put(source, result);

                        if (result != null) {
                            List<SymbolData> symbols = result.getSymbols();
                            if (symbols == null || symbols.size() == 0) {
                                continue;
                            }

                            Collections.sort(symbols, SymbolData.startOrder);

                            hasResults = true;
                        }
                    }
                }
            }
            // Returns null in every case shown; finishRecognition relies on hasResults, not on
            // this value.
            return null;
        }

        /**
         * Refreshes the panel's adapter only when new symbols were found, avoiding a rebind when
         * nothing changed.
         */
        protected void finishRecognition(Map<String, SymbolResult> result) {
            super.onPostExecute(result);
            if (hasResults) {
                panel.notifyDataSetChanged();
            }
        }

        protected void reportProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

    }

}
