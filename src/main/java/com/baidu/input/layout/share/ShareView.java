/*
 * Shows the share targets of a strategy in a list and finishes its host Activity once sharing is
 * done. The Intent's "action" byte picks the strategy, and canHandle fills the strategy's items.
 * ShareAdapter reads those items straight from the strategy. After a tap, shareTo calls back
 * onItemSelected, which may bump a usage counter.
 */
package com.baidu.input.layout.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.pub.Global;

/**
 * 信息分享view
 *
 */

public class ShareView extends LinearLayout implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        IShareListener {
    private Button closeButton;
    private LinearLayout contentView;
    private ListView listView;
    private Context context;
    private IShareStrategy strategy;

    public ShareView(Context context, Intent intent) {
        super(context);
        this.context = context;
        init(intent);
    }

    private void init(Intent intent) {
        ShareStrategyFactory factory = new ShareStrategyFactory(context);
        strategy = factory.createStrategy(intent.getByteExtra("action", (byte) 0));
        // When canHandle fails, the layout is never inflated and the host is finished at once.
        // This covers the case where the strategy has already opened the system chooser.
        if (!strategy.canHandle(intent)) {
            dismiss();
        } else {
            LayoutInflater.from(context).inflate(R.layout.share, this, true);
            listView = (ListView) findViewById(R.id.shareListView);
            closeButton = (Button) findViewById(R.id.bt_return);
            contentView = (LinearLayout) findViewById(R.id.contentView);

            listView.setOnItemClickListener(this);
            closeButton.setOnClickListener(this);
            ShareAdapter adapter = new ShareAdapter(strategy);
            listView.setAdapter(adapter);

        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sharing goes first and the host finishes after it.
        strategy.shareTo(strategy.getItem(position), this);
        dismiss();
    }

    /**
     * Nothing happens when the context is not an Activity.
     */
    private void dismiss() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }


    @Override
    public void onItemSelected(IShareStrategy strategy, ShareItem item, boolean success) {
        // The success flag is ignored. The counter goes up whenever the strategy reports a
        // supported count of 1 and the global options exist.
        switch (strategy.getSupportedCount()) {
            case 1:
                if (Global.option != null) {
                    Global.option.addCount((short) 674);
                }
                break;
            default:
        }
    }

    static class ShareAdapter extends BaseAdapter {
        class ViewHolder {
            TextView label;
            ImageView icon;
        }

        private IShareStrategy strategy;

        private ShareAdapter(IShareStrategy strategy) {
            this.strategy = strategy;
        }

        @Override
        public int getCount() {
            return strategy.getCount();
        }

        @Override
        public Object getItem(int position) {
            return strategy.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.share_item, null);
                holder = new ViewHolder();
                // The label view in share_item must be an ImeTextView, or this cast throws.
                holder.label = (ImeTextView) convertView.findViewById(R.id.share_label);
                holder.icon = (ImageView) convertView.findViewById(R.id.share_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShareItem item = strategy.getItem(position);
            // A null item leaves the recycled row showing its old text and icon.
            if (item != null) {
                holder.label.setText(item.getDescription());
                holder.icon.setImageDrawable(item.getIcon());
            }
            return convertView;
        }
    }

}
