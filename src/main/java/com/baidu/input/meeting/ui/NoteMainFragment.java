/*
 * A fragment for the main notes screen: it inflates a NavigationView layout, puts a background
 * bitmap at the bottom stretched across the width, and passes navigation item clicks and
 * permission results to a MenuView created along with the view.
 */
package com.baidu.input.meeting.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.ViewCompat;
import com.baidu.input.R;
import com.baidu.input.meeting.ui.activity.BaseFragment;
import com.baidu.input.meeting.ui.view.MenuView;
import com.baidu.input.meeting.ui.view.navigation.NavigationView;

public class NoteMainFragment extends BaseFragment{
    private MenuView menuView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        menuView = new MenuView(getActivity());
        NavigationView root = (NavigationView) inflater.inflate(R.layout.meeting_note_main, null);
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Marks the source bitmap as 480 dpi, so decoding scales it to the screen density: on a
        // 320 dpi device it comes out two thirds of its pixel size.
        option.inDensity = 480;
        Bitmap stretchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.meeting_note_main_back, option);
        BitmapDrawable bd = new BitmapDrawable(getResources(), stretchBitmap);
        bd.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        ViewCompat.setBackground(root, bd);
        root.setOnNavigationItemClickListener(new NavigationView.OnNavigationClickListener() {
            @Override
            public boolean onNavigationItemClick(MenuItem item) {
                // The menu view handles the item, and false is returned to NavigationView in every
                // case.
                menuView.onMenuItemSelected(item);
                return false;
            }
        });
        return root;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        menuView.onPermissionResult(requestCode);
    }
}
