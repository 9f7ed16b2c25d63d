/*
 * Wraps a list of notification records in row items that each carry a checked flag, and binds each
 * item to a recycled row showing its title, formatted start time and a type-based icon, plus a
 * check mark in selection mode. The selection operations toggleItem, setAllChecked and delete each
 * recount the checked items, pass the count to the optional listener, and call
 * notifyDataSetChanged so the list redraws. Deleting removes checked rows from this adapter and
 * from the shared NotificationArranger singleton, then saves the arranger once. Counts reach a
 * listener only after it has been set through setSelectionMode.
 */
package com.baidu.input.noti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 通知列表项适配器
 */
public final class NotiListAdapter extends BaseAdapter {
    /**
     * Built once in the constructor. Selection flags live on these wrappers, so row positions,
     * checked flags and the arranger entries they point to must be kept in step.
     */
    private List<NotiItem> items; // 通知项列表，也承载选择状态信息
    private DateFormat dateFormat; // 日期格式化对象
    private LayoutInflater inflater;
    private boolean selectMode; // 是否处于选择修改模式
    private Context mContext;
    private OnSelectionChangeListener selectionListener;

    public NotiListAdapter(Context context, List<NotificationInfo> notisList) {
        mContext = context;
        // The date pattern comes from a shared string table entry, and this one formatter is used
        // for every row's start time.
        dateFormat = new SimpleDateFormat(StrGroup.urlList[13]);
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Each notification gets a fresh unchecked wrapper in list order. A null element still
        // gets a wrapper, which getView then leaves unbound.
        items = new ArrayList<NotiItem>();
        for (NotificationInfo curNoti : notisList) {
            NotiItem item = new NotiItem();
            item.info = curNoti;
            items.add(item);
        }
    }

    /**
     * 设置列表处于选择修改模式，同时设置一个选择响应监听器
     * @param isSelectMode 是否进入选择修改模式
     * @param selListener 选择数量变化的监听器，可为 null
     */
    public void setSelectionMode(boolean isSelectMode, OnSelectionChangeListener selListener) {
        // The listener is stored before clearing, so entering selection mode reports a count of 0
        // to the new listener. Leaving the mode passes a null listener, keeps the flags and only
        // hides the check marks.
        selectMode = isSelectMode;
        selectionListener = selListener;
        if (selectMode) {
            setAllChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * 切换指定项的选择状态
     *
     * @param index 指定项的索引值
     */
    public void toggleItem(int index) {
        // An out-of-range index is ignored instead of throwing.
        if (index < 0 || index >= items.size()) {
            return;
        }
        boolean checked = !items.get(index).checked;
        items.get(index).checked = checked;
        updateSelectedCount();
        notifyDataSetChanged();
    }

    /**
     * 设置所有项的选择状态
     *
     * @param checked 是否选择
     */
    public void setAllChecked(boolean checked) {
        for (NotiItem item : items) {
            item.checked = checked;
        }
        updateSelectedCount();
        notifyDataSetChanged();
    }

    /**
     * 删除已选择的通知
     */
    public void delete() {
        // Removing through the iterator lets checked items be dropped while walking the list
        // without skipping any or causing a ConcurrentModificationException.
        Iterator<NotiItem> iter = items.iterator();
        boolean deleted = false;
        while (iter.hasNext()) {
            NotiItem curItem = iter.next();
            if (curItem.checked) {
                // The arranger entry is found by the notification key, not by this adapter's row
                // position.
                NotificationArranger.getInstance().removeAt(NotificationArranger
                        .getInstance().indexOfKey(curItem.info.key));
                iter.remove();
                deleted = true;
            }
        }
        // Saving, recounting and redrawing happen only if at least one row was removed, so
        // deleting with nothing checked causes no disk write and no listener callback.
        if (deleted) {
            NotificationArranger.getInstance().saveToDisk(false);
            updateSelectedCount();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotiItem(position);
    }

    public NotiItem getNotiItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id shifts once an earlier row is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder cached in the tag
        // saves repeated findViewById calls when a view is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.noti_list_item, parent, false);
            // The row height is fixed at 66 units scaled by the global density, for example 132 px
            // at density 2.0.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    (int) (66 * Global.density)));
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.noti_item_title);
            holder.dateView = (TextView) convertView.findViewById(R.id.noti_item_date);
            holder.iconView = (ImageView) convertView.findViewById(R.id.noti_item_icon);
            holder.checkView = (ImageView) convertView.findViewById(R.id.noti_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NotiItem item = items.get(position);
        NotificationInfo curNoti = items.get(position).info;
        // The background is set on every bind because a recycled view may have held a row of the
        // other parity.
        if (position % 2 == 0) { // 奇偶行使用不同的背景
            convertView.setBackgroundResource(R.drawable.list_bkg_even);
        } else {
            convertView.setBackgroundResource(R.drawable.list_bkg_odd);
        }

        // If a wrapper's info is null, the row keeps whatever the recycled view last showed,
        // except for its background.
        if (curNoti != null) { // 修改通知项的显示
            holder.titleView.setText(curNoti.title);
            holder.dateView.setText(dateFormat.format(new Date(curNoti.startTime)));
            int iconId;
            int readIconId;
            // The type codes fall into three icon families. Each family has an unread and a read
            // drawable, and any other type uses the generic pair.
            switch (curNoti.type) {
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 17:
                case 49: // 词库类通知
                    iconId = R.drawable.noti_ciku;
                    readIconId = R.drawable.noti_ciku_read;
                    break;
                case 18:
                case 19:
                case 52: // 皮肤类通知
                    iconId = R.drawable.noti_skin;
                    readIconId = R.drawable.noti_skin_read;
                    break;
                case 32: // 活动类通知
                    iconId = R.drawable.noti_event;
                    readIconId = R.drawable.noti_event_read;
                    break;
                default:
                    iconId = R.drawable.noti_icon;
                    readIconId = R.drawable.noti_icon_read;
            }
            if (!curNoti.hasRead) { // 未读
                holder.titleView.setTextColor(0xFF424242);
                holder.iconView.setImageResource(iconId);
            } else { // 已读
                holder.titleView.setTextColor(0xFF9E9E9E);
                // On screens with density 1.25 or below, the read look is made at bind time by
                // graying the unread icon. Denser screens use the separate read drawable. A new
                // bitmap is decoded and converted on each such bind.
                if (Global.density <= 1.25F) {
                    Bitmap grayBmp = BitmapFactory.decodeResource(mContext.getResources(), iconId);
                    grayBmp = toGrayscale(grayBmp);
                    holder.iconView.setImageBitmap(grayBmp);
                } else {
                    holder.iconView.setImageResource(readIconId);
                }
            }
            // The check state is set on every bind so a recycled row never shows another row's
            // check.
            if (selectMode) { // 选择修改模式下显示可选择的复选框
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setSelected(item.checked);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Draws the source onto a new ARGB_8888 bitmap of the same size. The paint uses a
     * zero-saturation color matrix, which removes the color but keeps the brightness, and an alpha
     * of 128 of 255. The source bitmap is left as it is.
     */
    private static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int height = bmpOriginal.getHeight();
        Bitmap grayBmp = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(grayBmp);
        Paint paint = new ImeBasePaint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        paint.setAlpha(128); // 半透明
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return grayBmp;
    }

    /**
     * 更新已选择项的数量，同时通过选择监听器通知外部数量变化了
     */
    private void updateSelectedCount() {
        // A full scan runs every time, so the reported number always matches the flags, including
        // after deletions.
        int count = 0;
        for (NotiItem curItem : items) {
            if (curItem.checked) {
                ++count;
            }
        }
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(count);
        }
    }

    /**
     * Mutable pair of a notification and its selection flag. The flag starts as false.
     */
    static final class NotiItem {
        NotificationInfo info; // 通知对象
        boolean checked; // 是否被选择
    }

    static final class ViewHolder {
        private TextView titleView;
        private TextView dateView;
        private ImageView iconView;
        private ImageView checkView;

        private ViewHolder() {}
    }

    /**
     * 选择响应监听器，当选择项的数量变化后，会回调此接口的方法。
     */
    public interface OnSelectionChangeListener {
        /**
         * 已选择项的数量变化回调
         *
         * @param count 新的已选择项的数量
         */
        void onSelectionCountChanged(int count);
    }
}
