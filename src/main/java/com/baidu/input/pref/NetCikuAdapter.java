/*
 * List adapter for the network-sync choices in the networksyn string array, one radio row per
 * item. The checked row comes from selectedIndex. That value is reloaded from preference key 106
 * each time a row is freshly inflated: true gives 0, false gives 1.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;

public class NetCikuAdapter extends BaseAdapter{

    /**
     * -1 means nothing chosen yet. In that case getView checks the first row.
     */
    private int selectedIndex = -1;
    private String[] items;
    private Context context;

    public NetCikuAdapter(Context context) {
        Resources r = context.getResources();
        items = r.getStringArray(R.array.networksyn);
        this.context = context;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * This does not redraw any rows. The value is used on the next getView, and a fresh inflation
     * may overwrite it from the stored preference.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    
    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or beyond the end return null. A negative position throws
        // ArrayIndexOutOfBoundsException.
        if (position < items.length) {
            return items[position];
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // The hint is set only for newly inflated views. Label and check state are set for
        // every view, including a passed-in convertView.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)
                  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = (RelativeLayout) vi.inflate(R.layout.net_ciku_set_item, null);
            // Only a freshly inflated row at position 0 gets the hint text.
            if (position == 0) {
                TextView hintTxt = (TextView) v.findViewById(R.id.hintTxt);
                hintTxt.setText(StrGroup.infoNames[92]);
            }
            
            IPreference defaultPreference = PreferenceManager.defaultPreference;
            if(defaultPreference != null) {
                // The key defaults to true when unset, so a new install selects row 0.
                boolean onlyWifi = defaultPreference.getBoolean(PreferenceKeys.getInstance().getValue
                        (106), true);
                selectedIndex = onlyWifi ? 0 : 1;
            }
            
        }
        TextView labelTxt = (TextView)v.findViewById(R.id.labelTxt);
        labelTxt.setText(items[position]);
        RadioButton rbtn = (RadioButton)v.findViewById(R.id.radioBtn);
        // For example, with selectedIndex -1 only position 0 is checked, and with selectedIndex 1
        // only position 1 is checked.
        rbtn.setChecked(position == selectedIndex || (selectedIndex == -1 && position == 0));
        return v;
    }

}
