/*
 * Confirmation dialog for deleting a batch of themes from the local skin view. It shows how many
 * themes are selected and, on confirm, deletes each one through the view, leaves the view's edit
 * mode and closes. Its views are built in onCreate, so the count reflects the list as it stands
 * when the dialog is first shown.
 */
package com.baidu.input.theme;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.utils.TypefaceUtils;

import java.util.ArrayList;

public class SkinDelDialog extends Dialog implements View.OnClickListener {
    private ArrayList<ThemeInfo> mSkinInfos;
    private TextView mContent;
    private Context mContext;
    private Button leftButton;
    private Button rightButton;
    private SkinLocalView mSkinView;

    /**
     * The list is stored by reference, so changes made to it before onCreate alter the count shown
     * and the set deleted.
     */
    public SkinDelDialog(Context context, ArrayList<ThemeInfo> skinInfos, SkinLocalView skinView) {
        super(context, R.style.skin_style_dialog);
        mContext = context;
        mSkinInfos = skinInfos;
        mSkinView = skinView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        // This must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.del_dialog_layout);
        initContent();
        leftButton = (Button) findViewById(R.id.cancel_btn);
        rightButton = (Button) findViewById(R.id.ok_btn);
        leftButton.setTypeface(TypefaceUtils.getInstance().getTypeface());
        rightButton.setTypeface(TypefaceUtils.getInstance().getTypeface());
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private final void initContent() {
        mContent = (TextView) findViewById(R.id.del_intro);
        // The selection count fills the string's format argument, so three selected themes pass 3.
        mContent.setText(mContext.getString(R.string.del_skin, mSkinInfos.size()));
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id do nothing.
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.ok_btn:
                for (ThemeInfo info : mSkinInfos) {
                    // Entries of type 4 go through deleteSkin; every other entry only through
                    // deleteSkinFromPreference.
                    boolean exit = info.type == 4;
                    if (exit) {
                        mSkinView.deleteSkin(info);
                    } else {
                        mSkinView.deleteSkinFromPreference(info);
                    }
                }
                // The view's resumed flag is cleared before it leaves edit mode and the dialog
                // closes.
                mSkinView.resumed = false;
                mSkinView.exitEditMode();
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
