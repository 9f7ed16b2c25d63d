/*
 * Shows a dialog anchored to the bottom of the screen, holding one equal-width button per item of
 * the meeting_note_add_control menu, and passes a tapped item to a MenuView. show must run before
 * setMenuState or onClick, because it creates the MenuView they use. Each click forwards its item
 * and then dismisses the dialog. Calling show again first dismisses any dialog still showing.
 */
package com.baidu.input.meeting.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.view.menu.MenuBuilder;
import com.baidu.input.R;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.ui.view.MenuView;

public class NoteAddPopupHelper implements View.OnClickListener{

    private Dialog dialog;
    private MenuView menuView;

    @Override
    public void onClick(View v) {
        // The tag holds the MenuItem set in show; a view without one only dismisses the dialog.
        if (v.getTag() instanceof MenuItem) {
            menuView.onMenuItemSelected((MenuItem) v.getTag());
        }
        dismiss();
    }

    public void show(Context context) {
        Menu menu = new MenuBuilder(context);
        // The context must be an Activity, because both MenuView and the menu inflater need one,
        // and a plain Context fails this cast.
        menuView = new MenuView((Activity) context);
        ((Activity) context).getMenuInflater().inflate(R.menu.meeting_note_add_control, menu);
        LinearLayout viewGroup = new LinearLayout(context);
        viewGroup.setBackgroundColor(0xffffffff);

        // Zero width with weight 1 splits the row evenly; for example, four items each get a
        // quarter of the width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        for (int i = 0; i < menu.size(); i++) {
            View ctrlItem = LayoutInflater.from(context).inflate(R.layout.meeting_add_control_item, null);
            TextView ctrlTextView = (TextView) ctrlItem.findViewById(R.id.meeting_item_add_btn);
            ImageView ctrlArrow = (ImageView) ctrlItem.findViewById(R.id.meeting_item_add_btn_arrow);
            MenuItem menuItem = menu.getItem(i);
            ctrlTextView.setTag(menuItem);
            ctrlTextView.setText(menuItem.getTitle());
            // The arrow appears only on the item whose title equals the
            // meeting_note_main_more_title string.
            ctrlArrow.setVisibility(menuItem.getTitle().equals(context.getString(R.string.meeting_note_main_more_title)) ?
                    View.VISIBLE : View.GONE);
            ctrlTextView.setCompoundDrawablesWithIntrinsicBounds(null,
                    NoteUtils.createPressedDrawable(context, menuItem.getIcon()), null, null);
            ctrlTextView.setOnClickListener(this);
            viewGroup.addView(ctrlItem, layoutParams);
        }
        // Closes a dialog left from an earlier call, so only one is shown at a time.
        dismiss();
        dialog = new Dialog(context, R.style.NoteBaseDialog);
        dialog.setContentView(viewGroup);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // The window is sized after show: full width, wrapped height, anchored to the bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public void setMenuState(int permission) {
        menuView.onPermissionResult(permission);
    }

    public void dismiss(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
