/*
 * Toolbar holding a title and four action views (toggle, edit, cancel and QR code), whose click
 * listeners are supplied by callers. Init inflates the content, wraps the three image buttons'
 * drawables in pressed-state variants, and indexes all four action views by view id. setSupportBar
 * then uses that index to show the ids a caller lists and hide the rest.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.meeting.NoteUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MeetingToolBar extends RelativeLayout {

    /**
     * Maps view id to view for the four action views; filled in init and read only by
     * setSupportBar.
     */
    private Map<Integer, View> idToViewMap = new HashMap<>();

    private ImeTextView titleView;
    private ImageView toggleButton;
    private ImageView editButton;
    private ImageView qrCodeButton;
    private ImeTextView cancelButton;

    public MeetingToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MeetingToolBar(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // Inflating with attachToRoot returns the root, so the background colour is applied to the
        // toolbar itself.
        LayoutInflater.from(context).inflate(R.layout.meeting_toolbar_content, this, true)
                .setBackgroundColor(getResources().getColor(R.color.meeting_toolbar_background));
        idToViewMap.clear();

        if (titleView == null) {
            titleView = (ImeTextView) findViewById(R.id.meeting_toolbar_title);
        }

        if (toggleButton == null) {
            toggleButton = (ImageView) findViewById(R.id.meeting_toolbar_toggle);
            // Replaces the button's drawable with a pressed-state variant built by NoteUtils from
            // its current drawable.
            toggleButton.setImageDrawable(NoteUtils.createPressedDrawable(context, toggleButton.getDrawable()));
        }

        if (editButton == null) {
            editButton = (ImageView) findViewById(R.id.meeting_toolbar_edit);
            editButton.setImageDrawable(NoteUtils.createPressedDrawable(context, editButton.getDrawable()));
        }

        if (cancelButton == null) {
            cancelButton = (ImeTextView) findViewById(R.id.meeting_toolbar_cancel);
        }

        if (qrCodeButton == null) {
            qrCodeButton = (ImageView)findViewById(R.id.meeting_toolbar_qrcode);
            qrCodeButton.setImageDrawable(NoteUtils.createPressedDrawable(context, qrCodeButton.getDrawable()));
        }
        // Each of the four ids must be in the inflated layout; a missing view would make getId
        // throw here.
        idToViewMap.put(toggleButton.getId(), toggleButton);
        idToViewMap.put(editButton.getId(), editButton);
        idToViewMap.put(cancelButton.getId(), cancelButton);
        idToViewMap.put(qrCodeButton.getId(), qrCodeButton);
    }

    public void setTitle(String tile) {
        if (titleView != null) {
            titleView.setText(tile);
        }
    }

    public void setToggleListener(View.OnClickListener clickLsn) {
        if (toggleButton != null) {
            toggleButton.setOnClickListener(clickLsn);
        }
    }

    public void setEditListener(View.OnClickListener clickLsn) {
        if (editButton != null) {
            editButton.setOnClickListener(clickLsn);
        }
    }

    public void setCancelListener(View.OnClickListener clickLsn) {
        if (cancelButton != null) {
            cancelButton.setOnClickListener(clickLsn);
        }
    }

    public void setQRCodeListener(View.OnClickListener clickLsn){
        if(qrCodeButton != null){
            qrCodeButton.setOnClickListener(clickLsn);
        }
    }

    public void setSupportBar(IBars supportBars) {
        // A null argument falls back to the default set: toggle and QR code.
        if (supportBars == null) {
            supportBars = new IBars() {

                @Override
                public int[] getVisibleIds() {
                    return new int[]{R.id.meeting_toolbar_toggle, R.id.meeting_toolbar_qrcode};
                }
            };
        }

        final int[] visibleIds = supportBars.getVisibleIds();
        // Starts from every indexed id and removes each listed one; whatever remains is hidden.
        // The default list, for example, hides edit and cancel.
        Set<Integer> shouldHideItems = new HashSet<>(idToViewMap.keySet());
        for (int i = 0; i < visibleIds.length; i++) {
            Integer id = visibleIds[i];
            // Each listed id must be one of the four indexed views, since an unknown id yields
            // null from the map.
            idToViewMap.get(id).setVisibility(View.VISIBLE);
            shouldHideItems.remove(id);
        }

        for (Integer id : shouldHideItems) {
            idToViewMap.get(id).setVisibility(View.GONE);
        }

        // Whatever the list says, the QR code button finishes GONE, so the default leaves only the
        // toggle visible.
        if(qrCodeButton != null){
            qrCodeButton.setVisibility(View.GONE);
        }
    }

    public interface IBars {
        int[] getVisibleIds();
    }
}
