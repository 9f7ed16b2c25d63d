/*
 * Builds and shows the list of apps that can handle a given intent, with a label, icon and radio
 * button on each row. On construction it finds the matching activities and drops blacklisted
 * packages. It drops the fixed browser package too, only recording that it was seen. It gives each
 * remaining entry a priority from the stored JSON config or a default, then sorts them. The click
 * listener keeps selectedPosition in step with the user's choice, so recycled rows redraw their
 * radio state correctly, and it reads the chosen package back through getPackageName.
 */
package com.baidu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.browser.core.util.BdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * apps list适配器
 */
public class AppListAdapter extends BaseAdapter {

    private Context context;

    private final LayoutInflater inflater;

    private PackageManager packageManager;

    private List<AppEntry> entries;

    /**
     * Adapter index of the checked row; -1 means no regular row is checked, as when a header row
     * is chosen.
     */
    private int selectedPosition = -1;

    /**
     * Set when the resolved activities include the fixed browser package, which never gets a row
     * of its own.
     */
    private boolean browserEntryFound = false;

    /**
     *
     * @param context context
     * @param intent intent
     */
    public AppListAdapter(Context context, Intent intent) {
        super();
        this.context = context;
        packageManager = context.getPackageManager();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        entries = new ArrayList<AppEntry>();
        // Only an intent with a non-empty action and data string leads to a lookup; otherwise the
        // list stays empty.
        if (isValidIntent(intent)) {
            loadResolvedApps(intent);
        }
    }

    private void bindView(View convertView, AppEntry entry, boolean selected) {
        // The holder is the one attached in getView, so this assumes the view was created by this
        // adapter.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.titleView.setText(entry.label);
        holder.iconView.setImageDrawable(entry.icon);
        holder.radioButton.setChecked(selected);
    }
    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is looked up by name at runtime, and each new row gets a ViewHolder tag
            // so later binds skip findViewById.
            int resid = ResourceUtil.getResourceId(context, "sailor_appswitch_list_item",
                    "layout");
            convertView = inflater.inflate(resid, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        // Bind the data efficiently with the holder.
        AppEntry entry = entries.get(position);

        // The radio state comes from selectedPosition rather than from the recycled view, so a
        // reused row never keeps another row's check.
        bindView(convertView, entry, selectedPosition == position);

        return convertView;
    }

    private boolean isValidIntent(Intent intent) {
        boolean valid = true;
        if (TextUtils.isEmpty(intent.getAction())) {
            valid = false;
        }
        // The data string is checked only after the action passes.
        if (valid && TextUtils.isEmpty(intent.getData().toString())) {
            valid = false;
        }

        return valid;
    }

    private void loadResolvedApps(Intent intent) {
        List<ResolveInfo> list = AppSwitchUtil.queryActivities(context, intent);

        entries.clear();
        // Maps package names to their configured priority strings and is filled from the config
        // below.
        HashMap<String, String> priorityList = new HashMap<String, String>();
        List<String> blaceList = new ArrayList<String>();
        // This package is excluded even when no config is stored, and config entries whose black
        // value is "1" are added to the list.
        blaceList.add("com.taobao.taobao");

        SharedPreferences preference = context.getSharedPreferences(AppSwitchUtil.prefsName,
                Context.MODE_PRIVATE);
        // CONFIG_JSON is expected to hold a JSON array of objects; a missing or empty value skips
        // the config entirely, so the defaults apply.
        String json = preference.getString("CONFIG_JSON", "");
        if (!TextUtils.isEmpty(json)) {
            JSONArray items = null;
            try {
                items = new JSONArray(json);
            } catch (JSONException e) {
                // An array that cannot be parsed is logged and ignored, which leaves every package
                // on its default priority.
                BdLog.e(e.toString());
            }
            if (items != null) {
                List<AppConfig> configs = new ArrayList<AppConfig>();
                try {
                    // A failure on one item stops the loop, but packages handled before it keep
                    // their blacklist and priority settings.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = (JSONObject) items.get(i);
                        AppConfig config = ConfigParser.parseConfig(item);
                        if (config != null) {
                            if (config.blacklisted.equals("1")) {
                                blaceList.add(config.packageName);
                            }
                            // A later entry for the same package replaces its priority, and an
                            // empty priority string falls through to the default below.
                            priorityList.put(config.packageName, config.priority);
                            configs.add(config);
                        }
                    }
                } catch (JSONException e) {
                    BdLog.e(e.toString());
                }
            }
        }
        if (list != null) {
            for (ResolveInfo resolveInfo : list) {
                if (resolveInfo.activityInfo.packageName
                        .equals("com.baidu.browser.apps")) {
                    // This package gets no row; hasBrowserEntry reports it instead.
                    browserEntryFound = true;
                    continue;
                }
                AppEntry entry = new AppEntry(resolveInfo);
                if (blaceList.contains(resolveInfo.activityInfo.packageName)) {
                    continue;
                }
                // A configured non-empty priority wins. It must be a decimal integer string; a
                // non-numeric value makes Integer.valueOf throw NumberFormatException.
                if (!TextUtils.isEmpty(priorityList.get(resolveInfo.activityInfo.packageName))) {
                    entry.priority = Integer.valueOf(priorityList
                            .get(resolveInfo.activityInfo.packageName));
                } else {
                    // The default is 7 for these two listed browser packages and 15 for all
                    // others, so a configured priority below 7, such as 3, moves an app above
                    // them.
                    if (resolveInfo.activityInfo.packageName.equals("com.android.chrome")
                            || resolveInfo.activityInfo.packageName.equals("com.android.browser")) {
                        entry.priority = 7;
                    } else {
                        entry.priority = 15;
                    }
                }
                entries.add(entry);
            }
        }
        // Sorting once every entry is added puts lower positive priorities first; a configured 0
        // or negative value sorts after all positive ones.
        Collections.sort(entries, new AppEntryComparator(this));
    }

    /**
     * @param position position
     * @return v
     */
    public String getPackageName(int position) {
        // An out-of-range position, such as -1, gives an empty string instead of throwing.
        if (position < 0 || position >= entries.size()) {
            return "";
        }
        AppEntry entry = entries.get(position);
        if (entry != null) {
            return entry.packageName;
        }
        return "";
    }

    /**
     * @return r
     */
    public boolean hasBrowserEntry() {
        return browserEntryFound;
    }

    /**
     *
     * @param position position
     */
    public void setSelectedPosition(int position) {
        // This only changes the value getView reads and does not notify the list; visible rows are
        // updated directly by the click listener.
        this.selectedPosition = position;
    }

    /**
     * item
     */
    final class AppEntry {
        // The label displayed in the item UI.
        CharSequence label;
        // The icon displayed in the item UI.
        Drawable icon;
        String packageName;
        int priority; // 优先级，越小越高

        AppEntry(ResolveInfo info) {
            // The icon and label are loaded through the PackageManager as soon as the entry is
            // built.
            icon = info.loadIcon(packageManager);
            label = info.loadLabel(packageManager);
            packageName = info.activityInfo.packageName;
        }
    }

    static class ViewHolder {
        //CHECKSTYLE IGNORE 5 LINES
        public TextView titleView; // 标题
        public ImageView iconView; // 图标
        public RadioButton radioButton;

        /**
         * View ids are resolved by name through ResourceUtil, so rootView must be an inflated list
         * item layout.
         */
        public ViewHolder(View rootView) {
            titleView = (TextView) rootView.findViewById(ResourceUtil.getViewId(rootView
                    .getContext(), "appswitchListItemTitle"));
            iconView = (ImageView) rootView.findViewById(ResourceUtil.getViewId(rootView
                    .getContext(), "appswitchListItemIcon"));
            radioButton = (RadioButton) rootView.findViewById(ResourceUtil.getViewId(rootView
                    .getContext(), "appswitchListItemBtnRadio"));
        }
    }
}
