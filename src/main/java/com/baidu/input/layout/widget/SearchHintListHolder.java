/*
 * Shows search hints for the current text in a ListView. setHint first looks for the text in a
 * cache of weakly held HintHolder objects. On a miss it empties the list and fetches urlPrefix
 * plus the encoded text. When the request for the still-current text succeeds, currentHolder
 * parses the body, is cached under that text and is bound to the adapter. setCurrentHolder must be
 * called before any response arrives, since the callback parses into that holder.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.layout.ciku.cell.StoreCellView;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.WrapLinkerTask;
import com.baidu.input.pub.Global;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

public class SearchHintListHolder implements StoreCellView.ListHolder, AbsReqTask.TaskListener {
    private String urlPrefix;
    private String hint;
    private HintHolder currentHolder;
    private HashMap<String, WeakReference<HintHolder>> holderCache;
    private SearchHintInflater inflater;
    private StoreAdapter adapter;
    private ListView listView;

    public SearchHintListHolder(Context context, String urlPrefix, View.OnClickListener listener) {
        this.urlPrefix = urlPrefix;
        hint = "";
        holderCache = new HashMap<String, WeakReference<HintHolder>>();
        listView = new ListView(context);
        listView.setSelector(android.R.color.transparent);
        inflater = new SearchHintInflater(context);
        adapter = new StoreAdapter(context, inflater);
        adapter.setListener(listener);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        // Bottom padding scales with density: 12 at density 2 gives 24 px.
        listView.setPadding(0, 0, 0, (int) (12 * Global.density));
    }

    public void setCurrentHolder(HintHolder holder) {
        currentHolder = holder;
    }

    private void bindHolder(HintHolder holder) {
        adapter.setItems(holder.getHints(), false);
    }

    public void setHint(String text) {
        if (TextUtils.isEmpty(text))
            text = "";
        // A repeated non-empty text returns early, but empty text always goes on. As a result,
        // update only re-requests when the hint is empty.
        if (text.equals(hint) && (!"".equals(text)))
            return;
        hint = text;
        WeakReference<HintHolder> ref = holderCache.get(text);
        HintHolder holder = ref == null ? null : ref.get();
        // A missing entry, or one whose holder was garbage collected, counts as a miss.
        if (holder == null) {
            adapter.setItems(null, false);
            requestHints();
        } else
            bindHolder(holder);
    }

    private void requestHints() {
        WrapLinkerTask task = new WrapLinkerTask();
        // URLEncoder.encode turns a space into '+', so the hint "a b" fetches urlPrefix + "a+b".
        task.setCall(APIWrapper.fetchByKey(urlPrefix + URLEncoder.encode(hint)), new Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return readBody((ResponseBody) o);
            }

            public String[] readBody(ResponseBody responseBody) {
                String[] rlt = new String[1];
                try {
                    rlt[0] = responseBody.string();
                } catch (IOException e) {
                    // 读取失败时结果保持为 null
                }
                return rlt;
            }
        });
        task.setListener(this);
        // The tag records which hint this request served, so replies for text that has since
        // changed are dropped.
        task.setTag(hint);
        task.startByKey(1);
    }

    @Override
    public void onTaskStateChanged(AbsReqTask netTask, int state) {
        // Acts only on state 3 for a succeeded task whose tag is the current hint, and only when
        // parse accepts the first body value.
        if (state == 3 && netTask.isSucceeded() && hint.equals(netTask.getTag())
                && currentHolder.parse(((WrapLinkerTask) netTask).getValues()[0])) {
            // The cache stores currentHolder itself, so different hints share one object unless
            // setCurrentHolder supplies a new one between requests.
            holderCache.put(hint, new WeakReference<HintHolder>(currentHolder));
            // Posting to the list view runs the adapter update on its UI thread.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    bindHolder(currentHolder);
                }
            });
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void clean() {

    }

    @Override
    public void update() {
        setHint(hint);
    }

    @Override
    public View getView() {
        return listView;
    }

    @Override
    public StoreCellView.CellStoreInfo getCellInfo() {
        return StoreCellView.searchHistoryInfo;
    }

    @Override
    public void attach(StoreCellView storeCellView) {
    }
}
