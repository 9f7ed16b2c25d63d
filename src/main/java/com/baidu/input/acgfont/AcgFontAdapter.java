/*
 * Backs the font picker list: two fixed rows, the system font at position 0 and the default ACG
 * font at position 1, are followed by the fonts passed to refreshFontList. Each downloaded row's
 * install status comes from whether its zip exists on disk, and getView turns that status and the
 * current font token into an AcgFontButton state, a shared click listener and a current-font
 * label. setAcgFontUrl and setCurrentFontToken change state that the next refresh or redraw reads.
 */
package com.baidu.input.acgfont;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.StoragePermissionException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcgFontAdapter extends BaseAdapter {
    /**
     * Backing list; positions 0 and 1 hold the built-in entries only after a non-append refresh.
     */
    private List<AcgFontInfo> fontList = new ArrayList<>();
    private Context mContext;
    private String currentFontToken;
    private ImplAcgFontBtnListener btnListener;
    private ImageOption imageOption;
    private String acgFontUrl;  //zip url
    private int mMode;

    public AcgFontAdapter(Context context) {
        this.mContext = context;
        imageOption = new ImageOption.Builder()
                .setPlaceholder(R.drawable.loading_bg_big)
                .setErrorImage(R.drawable.loading_bg_big)
                .setScaleType(ImageView.ScaleType.FIT_XY)
                .build();
        btnListener = new ImplAcgFontBtnListener(this.mContext,this);
        // Token of the font in use, read from preference 220 and defaulting to the system font's
        // token, so with nothing stored the system row is marked current.
        currentFontToken = PreferenceManager.defaultPreference.getString(220,"systemfontoken");
        mMode = PreferenceManager.defaultPreference.getInt(218, 0);
    }

    /**
     * 添加数据并刷新UI
     * @param list
     * @param append
     */
    public void refreshFontList(List<AcgFontInfo> list, boolean append) {
        // A full refresh rebuilds the two built-in rows before appending; an append keeps the
        // existing rows and only adds the new fonts at the end.
        if (!append) {
            fontList.clear();
            AcgFontInfo sysFontData = new AcgFontInfo();
            sysFontData.displayName = mContext.getString(R.string.system_font_name);
            //System font's fontKey:
            sysFontData.fontKey = "systemfontoken";
            fontList.add(sysFontData);
            //default acg font
            AcgFontInfo acgDefault = new AcgFontInfo();
            acgDefault.displayName = mContext.getString(R.string.acgfont_default_name);
            acgDefault.fontKey = "acgfont";
            // The default font's status comes from GuideUtils rather than the .font/ zip check
            // used for the other rows.
            if (!GuideUtils.isAcgFontInstalled()) {
                acgDefault.setInstallStatus(AcgFontInfo.InstallStatus.NO_INSTALL);
            } else {
                acgDefault.setInstallStatus(AcgFontInfo.InstallStatus.INSTALL);
            }
            acgDefault.filePath = FilesManager.getInstance().getBaseDir()
                    + "acgfont.zip";
            // Uses the URL last given to setAcgFontUrl; if none was set yet it stays null until
            // setAcgFontUrl patches this entry.
            acgDefault.downloadUrl = acgFontUrl;
            fontList.add(acgDefault);
        }
        for (int i = 0; i < list.size(); i++) {
            fontList.add(list.get(i));
        }
        // Recompute install status for the appended fonts before the list redraws.
        refreshInstallStatus();
        notifyDataSetChanged();
    }

    public void setCurrentFontToken(String currentToken) {
        this.currentFontToken = currentToken;
    }

    @Override
    public int getCount() {
        return fontList.size();
    }

    @Override
    public Object getItem(int position) {
        return fontList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Bounds-checked access that returns null for an index outside the list instead of throwing.
     */
    public final AcgFontInfo getFontInfoAt(int index) {
        if (index < 0 || index >= fontList.size()) {
            return null;
        }
        return fontList.get(index);
    }

    public void refreshInstallStatus() {
        File downloadedFontFile = null;
        // Starts at 2 to skip the system and default entries, whose status is set in
        // refreshFontList. A font counts as installed when .font/<fontKey>.zip exists, e.g. key
        // "abc" checks .font/abc.zip.
        for (int i = 2; i < fontList.size(); i++) {
            final AcgFontInfo acgFontInfo = fontList.get(i);
            try {
                downloadedFontFile = new File(FilesManager.getInstance().getDirPath(".font/") + acgFontInfo.fontKey + ".zip");
            } catch (StoragePermissionException e) {
            }
            if (downloadedFontFile != null && downloadedFontFile.exists()) {
                acgFontInfo.setInstallStatus(AcgFontInfo.InstallStatus.INSTALL);
            } else {
                acgFontInfo.setInstallStatus(AcgFontInfo.InstallStatus.NO_INSTALL);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view without a holder tag is treated like no view and inflated afresh.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.acg_font_item, null);
            holder.fontImage = (ImageView) convertView.findViewById(R.id.fontimg);
            holder.fontName = (TextView) convertView.findViewById(R.id.fontname);
            holder.sysFontLabel = (TextView) convertView.findViewById(R.id.sysfont_tv);
            holder.curFontLabel = (TextView) convertView.findViewById(R.id.cur_font_tv);
            holder.downloadButton = (AcgFontButton) convertView.findViewById(R.id.fontdlbtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Type 0 makes the button draw through its state-driven path, a progress ring or the "use"
        // circle.
        holder.downloadButton.setType((byte) 0);
        final AcgFontInfo fontInfo = this.getFontInfoAt(position);

        if (position == 0) {
            holder.fontImage.setVisibility(View.GONE);
            holder.sysFontLabel.setVisibility(View.VISIBLE);
            // The system font entry has no install status, so recoveryState below leaves this
            // state 5 in place and the button shows "use".
            holder.downloadButton.setState(5);
        } else if (position == 1) {
            holder.fontImage.setVisibility(View.VISIBLE);
            holder.fontImage.setImageResource(R.drawable.acg_font_img);
            holder.sysFontLabel.setVisibility(View.GONE);
        } else {
            holder.sysFontLabel.setVisibility(View.GONE);
            holder.fontImage.setVisibility(View.VISIBLE);
            ImageLoader.with(mContext)
                    .load(fontInfo.imageUrl)
                    .option(imageOption)
                    .into(holder.fontImage);
        }

        // The row of the font in use shows the current label instead of the button.
        if (currentFontToken != null && currentFontToken.equals(fontInfo.fontKey)) {
            holder.curFontLabel.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
        } else {
            holder.curFontLabel.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
        }
        // Bind the recycled button to this row's font before restoring its state, because
        // recoveryState reads the bound font info.
        holder.downloadButton.setFontInfo(fontInfo);
        holder.downloadButton.setOnClickListener(btnListener);
        holder.downloadButton.recoveryState();
        holder.fontName.setText(fontInfo.displayName);

        return convertView;
    }



    //download url of the default acg font
    public void setAcgFontUrl(String downloadUrl) {
        this.acgFontUrl = downloadUrl;
        // Also patches the default entry already in the list, because refreshFontList copies the
        // URL only when it rebuilds that entry.
        if (!fontList.isEmpty()) {
            for (AcgFontInfo mFontInfo : fontList) {
                if (mFontInfo != null && "acgfont".equals(mFontInfo.fontKey)) {
                    mFontInfo.downloadUrl = acgFontUrl;
                    break;
                }
            }
        }
    }

    static class ViewHolder {
        ImageView fontImage;
        TextView fontName;
        TextView sysFontLabel;
        TextView curFontLabel;
        AcgFontButton downloadButton;
    }

    public void release() {
        if (fontList != null) {
            fontList.clear();
        }
    }


}
