/*
 * Builds and shows a list dialog of input-method options attached to the keyboard's window, then
 * acts on the item the user taps. showOptions fills _optionCodes with indexes into the string
 * array loaded in the constructor, choosing which entries and how many from the mode. onClick maps
 * the tapped position back through the same array to a command code. A command either reopens the
 * dialog in mode 2, starts an intent target, or changes input state and then passes a key code to
 * the service's event handler followed by update(). showOptions must run before onClick, and
 * close() clears every field, so nothing can be shown again afterwards.
 */
package com.baidu.input.ime;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

/**
 * 输入法选项菜单
 */
public final class OptionDialog implements DialogInterface.OnClickListener {
    private ImeService _service;// 服务
    private String[] _optionNames; // 目标选项名
    /**
     * Filled by showOptions: list position i shows _optionNames[_optionCodes[i]], and the same
     * value is the command code that onClick switches on.
     */
    private byte
            _optionCodes[]; // 各菜单项对应的选项名下标
    private AlertDialog _dialog;// 选项对话框

    public OptionDialog(ImeService service) {
        _service = service;
        // The order of this array fixes the meaning of every code used in showOptions and onClick,
        // since each code is also an index into it.
        _optionNames = service.getResources().getStringArray(R.array.IMEOPT);    //返回输入法选项
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        int ops = 0;
        // whichButton is the list position, so only the slots written by the latest showOptions
        // call are meaningful here.
        int cmd = _optionCodes[whichButton];
        switch (cmd) {
            case 0:
                // Code 0 reopens the dialog with the seven-entry list of mode 2, which builds a
                // new dialog and replaces _dialog.
                showOptions((byte) 2, false);
                break;
            case 3:
                IntentManager.startTarget(_service, (byte) 1, null);
                break;
            case 4:
                IntentManager.startTarget(_service, (byte) 2, null);
                break;
            // Codes 11 and 12 set candidateSize and feature flag 3 as a pair (0 with false, 1 with
            // true), then send key code 25.
            case 11:
                _service.inputStat.candidateSize = 0;
                Global.featureFlags[3] = false;
                ops = 25;
                break;
            case 12:
                _service.inputStat.candidateSize = 1;
                Global.featureFlags[3] = true;
                ops = 25;
                break;
            default:
                // 10与7对应同一输入类型
                if (cmd == 10) {
                    cmd = 7;
                }
                cmd -= 5;
                byte fun = (byte) (33 + cmd);
                _service.inputStat.setType(fun);    //修改输入法类型
                _service.inputStat.switchType(fun);
                ops = 107;
                break;
        }
        // ops stays 0 for codes 0, 3 and 4, so the event handler is only called after a state
        // change.
        if (ops != 0) {
            _service.inputEventHandler.handleKey(ops);
            _service.inputEventHandler.update();
        }
    }

    public final void close() {
        // Dismisses only a dialog that is still showing, then drops all references whatever the
        // state.
        if (_dialog != null && _dialog.isShowing()) {
            _dialog.dismiss();
        }
        _dialog = null;
        _service = null;
        _optionNames = null;
        _optionCodes = null;
    }

    /**
     * 按模式显示选项对话框
     *
     * @param mode 1=3项; 4=4项; 5=2项; 2=7项; 其他=5项
     * @param flag 模式5下决定第一项的选项
     */
    public final void showOptions(byte mode, boolean flag) {
        // Example: mode 1 gives codes 0, 3, 4 (three items), mode 5 gives 11 or 12 then 4, mode 4
        // gives 5, 6, 7 or 10, 4, and any other mode gives 5, 6, 7 or 10, 8, 9.
        int size = 5;
        if (_optionCodes == null) {
            // Allocated once with ten slots and reused on every call. The longest list, mode 2,
            // uses seven.
            _optionCodes = new byte[10];
        }
        switch (mode) {
            case 1:
                size = 3;
                _optionCodes[0] = 0;
                _optionCodes[1] = 3;
                _optionCodes[2] = 4;
                break;
            case 5:
                size = 2;
                // The entry shown is the setting onClick will apply: true offers code 12, false
                // offers code 11.
                if (flag) {
                    _optionCodes[0] = 12;
                } else {
                    _optionCodes[0] = 11;
                }
                _optionCodes[1] = 4;
                break;
            case 4:
                size = 4;
                _optionCodes[0] = 5;
                _optionCodes[1] = 6;
                // Global.flagC only chooses which title is shown, because onClick treats codes 10
                // and 7 as the same type.
                if (Global.flagC) {
                    _optionCodes[2] = 10;
                } else {
                    _optionCodes[2] = 7;
                }
                _optionCodes[3] = 4;
                break;
            default:
                size = 5;
                _optionCodes[0] = 5;
                _optionCodes[1] = 6;
                if (Global.flagC) {
                    _optionCodes[2] = 10;
                } else {
                    _optionCodes[2] = 7;
                }
                _optionCodes[3] = 8;
                _optionCodes[4] = 9;
                // Mode 2 appends codes 11 and 12 after the five default entries, giving seven
                // items.
                if (mode == 2) {
                    _optionCodes[5] = 11;
                    _optionCodes[6] = 12;
                    size += 2;
                }
                break;
        }
        final CharSequence[] item = new CharSequence[size];
        for (byte i = 0; i < size; i++)
            item[i] = _optionNames[_optionCodes[i]];

        AlertDialog.Builder builder = new AlertDialog.Builder(_service);

        builder.setItems(item, this);
        builder.setTitle(R.string.menu_title);
        _dialog = builder.create();
        Global.optionDialog = _dialog;
        Window window = _dialog.getWindow();
        WindowManager.LayoutParams winPms = window.getAttributes();
        // The window token comes from the candidate view when keyboardType is 2 and from the soft
        // keyboard view otherwise. Together with TYPE_APPLICATION_ATTACHED_DIALOG, this attaches
        // the dialog to the input method's own window rather than to an activity.
        if (Global.keyboardType == 2) {
            winPms.token = _service.candidateView.getWindowToken();
        } else {
            winPms.token = _service.softKeyboardView.getWindowToken();
        }
        winPms.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(winPms);

        // onAlertShow is called as soon as the dialog is built, and onAlertHide fires on every
        // dismissal, including the one in close().
        _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Global.imeService.inputEventHandler.mAlertHandler.onAlertHide();
            }
        });

        Global.imeService.inputEventHandler.mAlertHandler.onAlertShow();

        //设置字体方式
        AcgfontUtils.showDialog(_dialog);
    }
}
