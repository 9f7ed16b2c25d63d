/*
 * Shows the keyboard's handwriting-mode dialogs from static methods that share one dialog's state.
 * show first checks whether the handwriting file is ready. If it is not, show either asks the user
 * to wait for a running handwriting task or offers to install the file bundled in the assets; if
 * it is, show opens showChooser. showChooser offers three radio choices, keeps the pick in
 * currentMode through selectRadio, and on confirm saves it with saveMode and hides the keyboard.
 * Both dialogs are stored in Global.confirmDialog and, when a keyboard view is given, are attached
 * to its window token.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ReplaceRunner;

import java.io.File;
import java.io.FileOutputStream;

public class HWKeyHandAlertDailog{
    /**
     * Set by showChooser, read by selectRadio and cleared when the chooser is dismissed, so
     * selectRadio only works while the chooser is open.
     */
    private static RadioButton[] radioButtons;
    /**
     * The mode the chooser will save: 0 for the half button, 1 for the full button and 2 for the
     * none button.
     */
    private static int currentMode;
    /**
     * Inside show and showChooser a parameter of the same name hides this field, so the dialogs
     * use the caller's context rather than this application context.
     */
    private static Context mContext;

    public static void show(final Context mContext, final SoftKeyboardView skv){
        HWKeyHandAlertDailog.mContext = mContext.getApplicationContext();
        // The chooser is never shown until the handwriting file is ready.
        if (Global.isHandWritingFileReady() == false){
            InputAlertDialog confirmDialog = new InputAlertDialog(mContext);
            confirmDialog.setTitle(R.string.bt_hint);
            confirmDialog.setCancelable(false);
            // When a handwriting task is already running, the user gets only a wait message and a
            // confirm button.
            if (ReqManager.hasTask(ReqManager.TASK_HANDWRITING)){
                confirmDialog.setMessage(R.string.hw_download_wait);
                confirmDialog.setNegativeButton(R.string.bt_confirm, null);
            }else{
                confirmDialog.setMessage(R.string.hw_download_check);
                confirmDialog.setPositiveButton(R.string.bt_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Copies the bundled asset into the files directory. Any failure is
                            // ignored, and the runner below still starts.
                            byte buffer[] = AssetsManager.readAsset(Global.getAppContext(), "ipt/" + StrGroup.iptFiles[24]);
                            if (buffer != null) {
                                FileOutputStream fos = new FileOutputStream(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[24]));
                                IOUtils.writeBytes(buffer, 0, buffer.length, fos);
                            }
                        } catch (Exception e) {
                        }
                        new ReplaceRunner(new IRunListener() {
                            @Override
                            public void toUI(int type, int value) {
                                // Only type 2 reports are acted on. A value of 1 also reloads and
                                // refreshes the input core when it exists, and the copied file is
                                // deleted whatever the value.
                                if (type == 2) {
                                    if (value == 1 && Global.imeCore != null) {
                                        Global.imeCore.reload(2);
                                        Global.imeCore.refresh(true);
                                    }
                                    File f = new File(FilesManager.getInstance().getFilePath(StrGroup.iptFiles[24]));
                                    if (f != null && f.exists()) {
                                        f.delete();
                                    }
                                    ILanguageSetting settingWithBestLayout = LanguageManager.getInstance().getLanguageSetting(Global.isPortrait);
                                    // Then the default language's input type with code 2 is
                                    // linked, using its first layout name or an empty name when it
                                    // has none, and saved in the setting for the current
                                    // orientation.
                                    InputType it = LanguageCompat.findInputTypeByCode(LanguageFactory.getDefaultLanguage(), (byte) 2);
                                    settingWithBestLayout.applyConfig(it, CollectionUtil.isEmpty(it.getLayouts()) ? "" : it.getLayouts().get(0).getName(), -1, null, null);
                                    settingWithBestLayout.linkToLanguage(it);
                                    settingWithBestLayout.save();
                                }
                            }
                        }, 2, 9, FilesManager.getInstance().getFilePath(StrGroup.iptFiles[24]), Global.getAppContext()).start();

                    }
                });
                confirmDialog.setNegativeButton(R.string.bt_cancel, null);
            }
            Global.confirmDialog = confirmDialog;
            if (skv != null) {
                Window window = Global.confirmDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // The keyboard view's token attaches the dialog to the keyboard's window; without
                // a view the dialog keeps its default window.
                lp.token = skv.getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                window.setAttributes(lp);
            }
            Global.confirmDialog.show();
        }else{
            showChooser(mContext, skv);
        }
    }

    private static final void showChooser(Context mContext, SoftKeyboardView skv){
        // Without a keyboard view, IntentManager opens target 41 instead of the dialog.
        if (skv == null) {
            IntentManager.startTarget(mContext, (byte) 41, null);
            return;
        }
        InputAlertDialog confirmDialog = new InputAlertDialog(mContext);
        confirmDialog.setTitle(R.string.keyhand_title);
        View view = ((LayoutInflater)mContext.getSystemService("layout_inflater")).inflate(R.layout.keyhand_chooser, null);
        confirmDialog.setView(view);
        radioButtons = new RadioButton[3];
        radioButtons[0] = (RadioButton) view.findViewById(R.id.half_radio);
        radioButtons[1] = (RadioButton) view.findViewById(R.id.full_radio);
        radioButtons[2] = (RadioButton) view.findViewById(R.id.none_radio);
        View.OnClickListener radioListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Starts at 2, so any view other than the half and full buttons selects none.
                int newValue = 2;
                switch(v.getId()){
                    case R.id.half_radio:{
                        newValue = 0;
                        break;
                    }
                    case R.id.full_radio:{
                        newValue = 1;
                        break;
                    }
                }
                selectRadio(newValue, true);
            }

        };
        radioButtons[0].setOnClickListener(radioListener);
        radioButtons[1].setOnClickListener(radioListener);
        radioButtons[2].setOnClickListener(radioListener);
        // The stored mode, defaulting to 2, sets both currentMode and the checked button; passing
        // false to selectRadio leaves currentMode as loaded.
        currentMode = PreferenceManager.defaultPreference.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYHANDMODE), 2);
        selectRadio(currentMode, false);
        confirmDialog.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button saves, and the keyboard is hidden after saving.
                if (which == android.content.DialogInterface.BUTTON_POSITIVE){
                    saveMode(currentMode);
                    Global.imeService.hideSoft(true);
                }
            }
        });
        Global.confirmDialog = confirmDialog;
        Global.confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                    // Clearing the array on dismiss keeps the static field from holding the closed
                    // dialog's views.
                    radioButtons = null;
            }});
        // Back presses and outside touches do not close the chooser.
        Global.confirmDialog.setCancelable(false);
        Window window = Global.confirmDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = skv.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        Global.confirmDialog.show();
    }

    private static final void selectRadio(int mode, boolean isUserOperation){
        // Any mode outside 0 and 1 checks the third button, and every case sets all three buttons
        // explicitly.
        switch (mode){
            case 0:{
                radioButtons[0].setChecked(true);
                radioButtons[1].setChecked(false);
                radioButtons[2].setChecked(false);
                break;
            }
            case 1:{
                radioButtons[0].setChecked(false);
                radioButtons[1].setChecked(true);
                radioButtons[2].setChecked(false);
                break;
            }
            default:{
                radioButtons[0].setChecked(false);
                radioButtons[1].setChecked(false);
                radioButtons[2].setChecked(true);
                break;
            }
        }
        // Only user taps change currentMode; the initial display keeps the loaded value.
        if (isUserOperation){
            currentMode = mode;
        }
    }

    /**
     * Nothing is saved when pref is null. handWritingMode changes only along with the stored value, so
     * the two stay in step; modes 0 to 2 fit the byte.
     */
    private static final void saveMode(int radioMode){
        IPreference pref = PreferenceManager.defaultPreference;
        if (pref != null){
            pref.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_KEYHANDMODE), radioMode).apply();
            ImePref.handWritingMode = (byte) radioMode;
        }
    }
}
