/*
 * Handles a tap in the app chooser list, which has header rows above the adapter's rows. It
 * unchecks every visible radio button and then checks the tapped one. A tap on a header row
 * selects the fixed browser package; any other tap selects the adapter entry under it. In both
 * cases it updates the always checkbox, the confirm button, the adapter selection and the
 * activity's selected package to match.
 */
package com.baidu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.baidu.browser.sailor.feature.appswitch.AppSwitchActivity;
import com.baidu.browser.sailor.feature.appswitch.BdDownloadHelper;

public class AppListItemClickListener implements AdapterView.OnItemClickListener {

    final AppSwitchActivity activity;

    /**
     *
     * @param activity activity
     */
    public AppListItemClickListener(AppSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only attached child views are cleared here, while rows scrolled off screen are redrawn
        // later from the adapter's selectedPosition.
        for (int i = 0; i < AppSwitchActivity.getListView(activity).getChildCount(); i++) {
            View childView = AppSwitchActivity.getListView(activity).getChildAt(i);
            if (childView != null) {
                Object object = childView.getTag();
                if (object != null && object instanceof AppListAdapter.ViewHolder) {
                    AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder) object;
                    holder.radioButton.setChecked(false);
                }
            }
        }

        Object object = view.getTag();
        if (object != null && object instanceof AppListAdapter.ViewHolder) {
            AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder) object;
            holder.radioButton.setChecked(true);
        }

        // Positions below the header count belong to header rows, which stand for the fixed
        // browser package.
        if (position < AppSwitchActivity.getListView(activity).getHeaderViewsCount()) {
            AppSwitchActivity.getAlwaysCheckBox(activity).setChecked(true);
            if (AppSwitchActivity.isPackageInstalled(activity, "com.baidu.browser.apps")) {
                AppSwitchActivity.getConfirmButton(activity).setEnabled(true);
            } else if (BdDownloadHelper.getInstance(AppSwitchActivity.getAppContext(activity)).isDownloadSuccess()) {
                AppSwitchActivity.getConfirmButton(activity).setEnabled(false);
            }
            // The adapter selection is reset to -1 so that no regular row shows as checked when
            // rows are rebound.
            AppSwitchActivity.getListView(activity).clearChoices();
            ((AppListAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter())
                    .setSelectedPosition(-1);
            if (AppSwitchActivity.getHeaderRadioButton(activity) != null) {
                AppSwitchActivity.getHeaderRadioButton(activity).setChecked(true);
            }
            AppSwitchActivity.setSelectedPackage(activity, "com.baidu.browser.apps");
        } else {
            if (AppSwitchActivity.getHeaderRadioButton(activity) != null) {
                AppSwitchActivity.getHeaderRadioButton(activity).setChecked(false);
            }
            AppSwitchActivity.getAlwaysCheckBox(activity).setChecked(false);
            AppSwitchActivity.getConfirmButton(activity).setEnabled(true);
            // The parent's adapter must be a HeaderViewListAdapter wrapping an AppListAdapter, or
            // these casts throw.
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) parent
                    .getAdapter();
            AppListAdapter appListAdapter = (AppListAdapter) headerViewListAdapter
                    .getWrappedAdapter();

            // List positions count the headers but adapter indices do not, so with one header a
            // tap at position 3 maps to entry 2.
            position = position - AppSwitchActivity.getListView(activity).getHeaderViewsCount();
            appListAdapter.setSelectedPosition(position);
            String packageName = appListAdapter.getPackageName(position);
            AppSwitchActivity.setSelectedPackage(activity, packageName);
        }
    }
}
