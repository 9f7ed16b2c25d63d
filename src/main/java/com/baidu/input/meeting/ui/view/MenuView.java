/*
 * Handles two "new note" menu actions: one starts a single-user note, the other opens a dialog to
 * choose an attendee count and then starts a meeting. Both need recording permission. When it is
 * missing, the request is made with code 400 or 402, and the host activity must route the outcome
 * to onPermissionResult, which resumes the matching action or offers the permission settings.
 */
package com.baidu.input.meeting.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.RecordPermissionHelper;
import com.baidu.input.mpermissions.PermissionResultDialog;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;

public class MenuView {

    private Activity activity;
    private RecordPermissionHelper recordPermissionHelper;

    public MenuView(Activity activity) {
        this.activity = activity;
        recordPermissionHelper = new RecordPermissionHelper();
    }

    public void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.note_main_single:
                // Request code 400 is matched in onPermissionResult to resume the single note.
                if (recordPermissionHelper.hasPermissions()) {
                    startSingleNote();
                } else {
                    recordPermissionHelper.requestPermissions(activity,
                            400);
                }
                break;

            case R.id.note_main_more:
                if (recordPermissionHelper.hasPermissions()) {
                    startMoreAction();
                } else {
                    // Request code 402 is matched in onPermissionResult to reopen the attendee
                    // dialog.
                    recordPermissionHelper.requestPermissions(activity,
                            402);
                }
                break;
        }
    }

    private void startSingleNote() {
        NoteUtils.startNewNote(activity);
    }

    private void startMoreAction() {
        showNumberChooserDialog();
    }

    /**
     * Re-checks permissions instead of reading a grant result; with permission held, an unknown
     * code does nothing.
     */
    public void onPermissionResult(int requestCode) {
        if (recordPermissionHelper.hasPermissions()) {
            switch (requestCode) {
                case 400:
                    startSingleNote();
                    break;
                case 402:
                    startMoreAction();
                    break;
            }
        } else {
            // On denial, the left button just closes the dialog, while the right one opens the
            // permission settings and finishes the activity.
            new PermissionResultDialog(
                    activity,
                    null,
                    new PermissionResultDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightButtonClick(AlertDialog dialog) {
                            PermissionUtils.showPermissionSettings();
                            if (activity instanceof Activity) {
                                activity.finish();
                            }
                        }
                    },
                    8).show();
        }
    }

    private void showNumberChooserDialog() {
        // A new dialog is built on each call.
        final Dialog numberDialog = new Dialog(activity, R.style.NoteBaseDialog);
        numberDialog.setContentView(R.layout.view_meeting_number_choose_dialog);
        final ImeTextView okButton =  (ImeTextView) numberDialog.findViewById(R.id.meeting_number_ok);
        ImeTextView hintTextView = (ImeTextView) numberDialog.findViewById(R.id.meeting_hint_text);
        final MeetingNumberChooser numberChooser = (MeetingNumberChooser) numberDialog.findViewById(R.id.number_chooser);
        // The OK button turns blue once a positive number is picked and stays blue for the rest of
        // the dialog.
        numberChooser.setOnChangeListener(new MeetingNumberChooser.OnSelectedChange() {
            @Override
            public void onNumberSelected(int number) {
                if(number > 0) {
                    okButton.setTextColor(Global.getAppContext().getResources().getColor(R.color.common_ime_blue));
                }
            }
        });
        numberDialog.findViewById(R.id.meeting_number_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero is the chooser's "nothing picked" value: a toast is shown and the dialog
                // stays open.
                if (numberChooser.getAttendNumber() == 0) {
                    ToastUtil.showText(Global.getAppContext(), Global.getAppContext().getString(R.string.meeting_number_please_choose), Toast.LENGTH_SHORT);
                } else {
                    // Records the chosen count and an action, then dismisses the dialog before
                    // starting the meeting with that count.
                    StatisticsManager2.getInstance().addCount(50185, numberChooser.getAttendNumber());
                    ActionLogger.getInstance().logAction(730);
                    numberDialog.dismiss();

                    NoteUtils.startNewMeeting(activity, numberChooser.getAttendNumber());
                }
            }
        });

        numberDialog.show();
    }

}
