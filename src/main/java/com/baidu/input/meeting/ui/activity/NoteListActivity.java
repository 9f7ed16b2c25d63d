/*
 * Home screen of the meeting notes. It shows either a note list or a main page in the shared
 * content area, chosen by whether the current user has any stored sentences. onCreate first sends
 * the user to the guider screen and finishes when Global.isDefaultIme reports false. Otherwise
 * switchFragment runs, and it runs again on every resume so the screen follows changes in the
 * database. initToolbar picks the visible toolbar buttons from the current fragment and its edit
 * mode, and toolbar clicks and back presses toggle or leave that edit mode.
 */
package com.baidu.input.meeting.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.Fragment;
import android.view.View;

import android.support.v4.app.FragmentTransaction;
import com.baidu.WindowUtils;
import com.baidu.input.ImeGuiderActivity;
import com.baidu.input.R;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.db.DBManager;
import com.baidu.input.meeting.ui.NoteListFragment;
import com.baidu.input.meeting.ui.NoteMainFragment;
import com.baidu.input.meeting.ui.view.MeetingToolBar;
import com.baidu.input.meeting.ui.view.ShortCutHelper;
import com.baidu.input.pub.Global;

public class NoteListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The fragment now shown. switchFragment compares against it, so a transaction runs only when
     * the target type changes.
     */
    private Fragment currentFragment;

    private MeetingToolBar toolBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shouldRedirectToGuider()) {
            finish();
        } else {
            switchFragment();
        }
    }

    private boolean shouldRedirectToGuider() {
        boolean shouldGoGuider = false;
        // The assignment inside the condition both records and tests the result; the guider
        // receives the input-method state and a fixed key extra.
        if ((shouldGoGuider = !Global.isDefaultIme(this))) {
            Intent intent = new Intent(this, ImeGuiderActivity.class);
            intent.putExtra("state", Global.getImeState(this));
            intent.putExtra("key", 48424);
            startActivity(intent);
        }
        return shouldGoGuider;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WindowUtils.hideSoftKeyboard(this);
        // The floating window is hidden once the main thread goes idle; returning false removes
        // this handler after a single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                FloatWindowManager.getInstance(NoteListActivity.this).hideContentAnimated();
                return false;
            }
        });
        // After onCreate's own call this does nothing, since currentFragment already matches. On
        // later resumes it switches to the list once a sentence exists, or back to the main page
        // when none remain.
        switchFragment();
    }

    public void switchFragment() {
        // A count above zero selects the list. For example, a count of 0 while the list is showing
        // falls to the second branch and swaps in the main page. When the right type is already
        // shown, neither branch runs.
        if (!(currentFragment instanceof NoteListFragment) && DBManager.getInstance().countSentences(NoteUtils.getUserId()) > 0) {
            // switch to note list fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // A fragment the manager already holds under the tag, such as one restored after
            // recreation, is reused before a new one is made.
            currentFragment = getSupportFragmentManager().findFragmentByTag("note_list_fragment");
            if (currentFragment == null) {
                currentFragment = new NoteListFragment();
            }
            // Called after currentFragment is set, because initToolbar reads it to choose the
            // buttons.
            initToolbar();
            fragmentTransaction.replace(R.id.meeting_content_fragment, currentFragment, "note_list_fragment");
            fragmentTransaction.commit();
        } else if (!(currentFragment instanceof NoteMainFragment) && DBManager.getInstance().countSentences(NoteUtils.getUserId()) <= 0) {
            // switch to note main fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            currentFragment = getSupportFragmentManager().findFragmentByTag("note_main_fragment");
            if (currentFragment == null) {
                currentFragment = new NoteMainFragment();
            }
            initToolbar();
            fragmentTransaction.replace(R.id.meeting_content_fragment, currentFragment, "note_main_fragment");
            fragmentTransaction.commit();
        }
    }

    public void initToolbar() {
        // The toolbar lookup and its listeners are set up only on the first call.
        if (toolBar == null) {
            toolBar = (MeetingToolBar) findViewById(R.id.toolbar_container);
            toolBar.setEditListener(this);
            toolBar.setCancelListener(this);
        }
        if (currentFragment instanceof NoteListFragment) {
            if (((NoteListFragment) currentFragment).isInEditMode()) {
                toolBar.setSupportBar(editToolBars);
            } else {
                toolBar.setSupportBar(listToolBars);
            }
        } else {
            toolBar.setSupportBar(defaultToolBars);
        }
    }

    /**
     * Each IBars lists the toolbar ids to show. The default set has no edit button, the list set
     * adds edit, and edit mode swaps in cancel and drops the QR button.
     */
    private MeetingToolBar.IBars defaultToolBars = new MeetingToolBar.IBars() {
        @Override
        public int[] getVisibleIds() {
            return new int[]{R.id.meeting_toolbar_toggle, R.id.meeting_toolbar_qrcode};
        }
    };

    private MeetingToolBar.IBars listToolBars = new MeetingToolBar.IBars() {
        @Override
        public int[] getVisibleIds() {
            return new int[]{R.id.meeting_toolbar_edit, R.id.meeting_toolbar_toggle, R.id.meeting_toolbar_qrcode};
        }
    };

    private MeetingToolBar.IBars editToolBars = new MeetingToolBar.IBars() {
        @Override
        public int[] getVisibleIds() {
            return new int[]{R.id.meeting_toolbar_cancel, R.id.meeting_toolbar_toggle};
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_toolbar_edit:
            case R.id.meeting_toolbar_cancel:
                // Edit and cancel share one toggle call, so the same handler both enters and
                // leaves edit mode.
                if (currentFragment instanceof NoteListFragment) {
                    ((NoteListFragment) currentFragment).toggleEditMode(-1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When exitEditMode returns true, the back press has been used up by leaving edit mode and
        // the activity stays.
        if (currentFragment instanceof NoteListFragment && ((NoteListFragment) currentFragment).exitEditMode()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class still handles codes 1 and 8 through super; only codes 400 to 402 are
        // forwarded to the current fragment.
        if (requestCode == 400 ||
                requestCode == 401 ||
                requestCode == 402) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shortcut helper, if one exists, before the activity is torn down.
        if (shortCutHelper != null) {
            shortCutHelper.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The soft keyboard is hidden on stop as well as on resume.
        WindowUtils.hideSoftKeyboard(this);
    }

    private ShortCutHelper shortCutHelper;

}
