/*
 * Shows the dialogs that manage one candidate word in the input method: a list of options, a
 * delete confirmation, a choice of contact group, and a multi-select list of one contact's
 * entries. The caller first passes the word to setTarget, which copies it and, for contact words
 * (flag 1), groups the contact's records; showOptions then builds the option list from the labels
 * resource. The mode field records which dialog is up, and both click callbacks branch on it.
 * setMode mirrors it into Global.dialogShowing. Engine commands run under a lock on
 * Global.imeCore, and finish refreshes input and then clears all dialog state through close.
 */
package com.baidu.input.ime.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeCore;
import com.baidu.input.runner.ContactRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public final class DeleterDialog implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {

    private static DeleterDialog instance;
    /**
     * Strings from R.array.deldialog, indexed both by action codes 8 to 11 and by the one-digit
     * entry types.
     */
    private String[] labels;
    /**
     * Action code for each row of the option list, in row order; filled by toLabels.
     */
    private byte[] actions;
    /**
     * True when engine query 0x15 on the target returns a positive value; it chooses between codes
     * 8 and 9 and between delete commands 45 and 46.
     */
    private boolean starred;
    private byte mode;

    private static final byte MODE_NONE = 0;
    private static final byte MODE_OPTION = 1;
    private static final byte MODE_DELETE = 2;
    private static final byte MODE_GROUP_NAMES = 3;
    private static final byte MODE_GROUP_OPTIONS = 4;

    /**
     * A private copy of the caller's word, so later changes to the caller's object do not affect
     * it.
     */
    private CoreString target;

    private AlertDialog dialog;
    /**
     * Parallel arrays: the row text and the checked state of the multi-select list.
     */
    private String[] entries;
    private boolean[] checked;

    private String selectedGroup;
    /**
     * Group names in the order they are shown, so a clicked position maps back to its key.
     */
    private String[] groupKeys;
    /**
     * Maps each group name to its "label : value" strings.
     */
    private HashMap<String, ArrayList<String>> groups;
    private String contactName;

    private ImeService service;

    /**
     * Created on the first call; later calls return the same instance and ignore their argument.
     */
    public static final DeleterDialog getInstance(ImeService service) {
        if (instance == null) {
            instance = new DeleterDialog(service);
        }
        return instance;
    }

    /**
     * Only drops the labels; the instance and its other state remain.
     */
    public static final void releaseInstance() {
        if (instance != null) {
            instance.loadLabels(null);
        }
    }

    private DeleterDialog(ImeService service) {
        this.service = service;
        setMode(MODE_NONE);
    }

    /**
     * In option mode the action is the row index. Any button index (negative) or out-of-range
     * index skips the codes and simply finishes.
     */
    @Override
    public final void onClick(DialogInterface dialog, int action) {
        switch (mode) {
        case MODE_OPTION:
            if (actions != null && action >= 0 && action < actions.length) {
                byte deleteMode = actions[action];
                switch (deleteMode) {
                // Codes 8 and 9 replace the list with a confirmation; code 10 opens the groups.
                // Both return without finish so the new dialog stays.
                case 8:
                case 9:
                    showConfirm(deleteMode);
                    return;
                case 10:
                    showGroupList();
                    return;
                case 11:
                    ImeCore core = Global.imeCore;
                    synchronized (core) {
                        Global.imeCore.PlQueryCmd(target.index, 0x2C);
                    }
                    removeContact(target);
                    break;
                default:
                    return;
                }
            }
            finish();
            break;
        // For contact words, command 45 or 46 is chosen by the starred state and the name is also
        // removed from the contact store; other words get command 4. Answering no only finishes.
        case MODE_DELETE:
            if (action == DialogInterface.BUTTON_POSITIVE) {
                if (target.hasFlag((short) 1)) {
                    ImeCore core = Global.imeCore;
                    synchronized (core) {
                        if (starred) {
                            Global.imeCore.PlQueryCmd(target.index, 45);
                        } else {
                            Global.imeCore.PlQueryCmd(target.index, 46);
                        }
                    }
                    removeContact(target);
                } else {
                    ImeCore core;
                    core = Global.imeCore;
                    synchronized (core) {
                        Global.imeCore.PlQueryCmd(target.index, 4);
                    }
                }
            }
            finish();
            break;
        case MODE_GROUP_NAMES:
            if (action == DialogInterface.BUTTON_POSITIVE) {
                StringBuilder sb = null;
                // If the contact name is already just before the cursor, it is not repeated and
                // the text starts at the colon.
                CharSequence str = ImeInputConnHelper.getInstance().getTextBeforeCursor(contactName.length(), 0);
                if (str != null && contactName.equals(str)) {
                    sb = new StringBuilder();
                } else {
                    sb = new StringBuilder(selectedGroup != null ? selectedGroup : contactName);
                }
                sb.append(':');
                boolean b = false;
                String entry;
                int i;
                // Each checked row with a colon adds a space, then its label and its value without
                // the colon. For example, "A : 5" adds " A  5". If no row qualifies, nothing is
                // committed.
                for (i = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        entry = entries[i];
                        int j = entry.indexOf(':');
                        if (j != -1) {
                            String key = entry.substring(0, j);
                            j++;
                            entry = entry.substring(j);
                            sb.append(' ' + key + entry);
                            b = true;
                        }
                    }
                }
                if (b) {
                    service.inputEventHandler.commitText(sb.toString());
                    Global.option.addCount((short) 226);
                }
            }
            finish();
            break;
        case MODE_GROUP_OPTIONS:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * Uses its own checked array rather than the list view's state, because onClick reads checked.
     */
    @Override
    public final void onItemClick(AdapterView<?> sender, View ui, int position, long id) {
        switch (mode) {
        case MODE_GROUP_OPTIONS:
            // Dismisses the group chooser before the names list replaces the dialog field.
            if (groupKeys != null && groupKeys.length > 1) {
                ArrayList<String> list = groups.get(groupKeys[position]);
                dialog.dismiss();
                selectedGroup = groupKeys[position];
                showList(list, MODE_GROUP_NAMES);
            }
            break;
        case MODE_GROUP_NAMES:
            if (ui instanceof CheckedTextView && position < checked.length){
                checked[position] = !checked[position];
                ((CheckedTextView)ui).setChecked(checked[position]);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Groups are rebuilt only for a non-null target.
     */
    public final void setTarget(CoreString target) {
        if (target == null) {
            this.target = null;
        } else {
            this.target = new CoreString();
            this.target.copy(target);
            loadGroups();
        }
    }

    /**
     * Resets mode and Global.dialogShowing directly, with the same effect as setMode(MODE_NONE).
     */
    public final void close() {
        if (dialog != null) {
            if(dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        mode = MODE_NONE;
        target = null;

        Global.dialogShowing = false;
    }

    /**
     * Uses three slots, with -1 meaning empty. Slot 0 is delete: 8 when starred, 9 otherwise, and
     * only with feature flag 4 and canDel. Slot 1 is the group list (10) for contacts. Slot 2 is
     * contact removal (11) when starred or deletable; otherwise slot 0 is forced to 9. For
     * example, a contact that is neither starred nor deletable gives {9, 10, -1}, which shows two
     * rows with actions {9, 10}.
     */
    public final void showOptions() {
        if (target != null) {
            loadLabels(service);
            ImeCore core = Global.imeCore;
            synchronized (core) {
                starred = Global.imeCore.PlQueryCmd(target.index, 0x15) > 0;
            }
            byte[] indexMap = new byte[3];
            Arrays.fill(indexMap, (byte) -1);

            if (Global.featureFlags[4]) {
                if (target.canDel()) {
                    indexMap[0] = (starred) ? (byte) 8
                            : (byte) 9;
                }
            }

            if (target.hasFlag((short) 1)) {
                indexMap[1] = 10;
                if (starred) {
                    indexMap[2] = 11;
                } else if (target.canDel()) {
                    indexMap[2] = 11;
                } else {
                    indexMap[0] = 9;
                }
            }
            String[] items = toLabels(indexMap);
            if (items != null) {
                service.inputEventHandler.clearCandidates();
                setMode(MODE_OPTION);
                // Commits any pending input and flushes the engine before the dialog takes over.
                if (ImeService.inputCodeHandler != null) {
                    ImeService.inputCodeHandler.commitBuffer();
                    ImeService.inputCodeHandler.flushEngine();
                }
                refreshInput();
                // A word that is not a contact and whose only delete code is 9 goes straight to
                // the confirmation, with no list.
                if (indexMap[0] == 9 && !target.hasFlag((short) 1)) {
                    showConfirm((byte) 9);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            service);
                    builder.setTitle(target.value);
                    builder.setCancelable(false);
                    builder.setNegativeButton(R.string.bt_cancel, this);
                    builder.setItems(items, this);
                    showDialog(builder);
                }
            }
        }
    }

    /**
     * Reads the active state before the candidates are cleared, and calls update only if input was
     * active.
     */
    public final void refreshInput() {
        Global.inputRefreshing = true;
        boolean isShowing = service.inputStat.isActive();
        service.inputEventHandler.clearCandidates();
        service.inputEventHandler.refreshInputState();
        if (isShowing) {
            service.inputEventHandler.update();
        }
    }

    /**
     * Works in two passes: it counts the non-negative slots, then fills the labels and action
     * codes in slot order. Actions are reset first so stale codes never map to new rows. It
     * returns null when every slot is -1. Labels must already be loaded.
     */
    private String[] toLabels(byte[] indexMap) {
        actions = null;
        if (indexMap != null) {
            int num = 0;
            int i;
            for (i = 0; i < indexMap.length; i++) {
                if (indexMap[i] >= 0) {
                    num++;
                }
            }
            if (num > 0) {
                String[] items = new String[num];
                actions = new byte[num];
                for (i = 0,
                        num = 0; i < indexMap.length; i++) {
                    if (indexMap[i] >= 0) {
                        items[num] = labels[indexMap[i]];
                        actions[num++] = indexMap[i];
                    }
                }
                return items;
            }
        }
        return null;
    }

    /**
     * Returns true only when the dialog was actually shown.
     */
    private boolean showDialog(AlertDialog.Builder builder) {
        boolean result = false;
        dialog = builder.create();
        if (dialog != null) {
            if (Global.sdkVersion >= Build.VERSION_CODES.FROYO) {
                // After showing, stops the list and the buttons from taking focus.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        if (dialog != null) {
                            ListView lv = dialog.getListView();
                            if (lv != null) {
                                lv.setFocusable(false);
                                lv.setItemsCanFocus(false);
                            }
                            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            if (button != null) {
                                button.setFocusable(false);
                            }
                            button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            if (button != null) {
                                button.setFocusable(false);
                            }
                            button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                            if (button != null) {
                                button.setFocusable(false);
                            }
                        }
                    }
                });
            }
            // The service has no activity window, so the dialog is attached to the candidate
            // view's window token. Without a token the dialog is dropped and nothing is shown.
            if (service.candidateView != null && service.candidateView.getWindowToken() != null) {

                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.token = service.candidateView.getWindowToken();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                dialogWindow.setAttributes(lp);

                dialog.show();

                result = true;
            } else {
                dialog.setOnShowListener(null);
                dialog = null;
            }
        }
        return result;
    }

    private void showConfirm(byte deleteMode) {
        setMode(MODE_DELETE);
        AlertDialog.Builder builder = new AlertDialog.Builder(service);
        // Code 8 shows label 7 as the message; code 9 shows label 6.
        byte index = (byte) (deleteMode == 8 ? 7 : 6);
        builder.setMessage(labels[index]);
        builder.setTitle(target.value);
        builder.setPositiveButton(R.string.bt_yes, this);
        builder.setNegativeButton(R.string.bt_no, this);
        builder.setCancelable(false);
        showDialog(builder);
    }

    /**
     * The engine returns first parts in the first half of the array and values in the second half;
     * with 6 records, record 0 pairs with record 3. A value such as "123``Work" goes into group
     * "Work" as "name : 123"; a value without the marker goes into a group named after the
     * contact.
     */
    private void loadGroups() {
        if (target.hasFlag((short) 1)) {
            contactName = target.value;
            String[] records = null;
            ImeCore core = Global.imeCore;
            synchronized (core) {
                int cid = Global.imeCore.getCtCount(target);
                if (cid != -1) {
                    records = Global.imeCore.PlCtGetContact(cid);
                }
            }
            if (records != null) {
                int size = records.length >> 1;
                entries = new String[size];
                checked = new boolean[size];

                groups = new HashMap<String, ArrayList<String>>();
                for (int i = 0; i < size; i++) {
                    // Pairs record i with record i + size, as described above.
                    int where = records[i + size].indexOf("``");
                    if (where == -1) {
                        String entry = records[i] + " : " + records[i + size];
                        if (groups.containsKey(contactName)) {
                            groups.get(contactName).add(entry);
                        } else {
                            ArrayList<String> l = new ArrayList<String>();
                            l.add(entry);
                            groups.put(contactName, l);
                        }
                    } else {
                        String key = records[i + size].substring(where + 2);
                        String entry = records[i]
                                + " : "
                                + records[i + size].subSequence(0, where);
                        if (groups.containsKey(key)) {
                            groups.get(key).add(entry);
                        } else {
                            ArrayList<String> l = new ArrayList<String>();
                            l.add(entry);
                            groups.put(key, l);
                        }
                    }
                }
            }
        }
    }

    /**
     * With one group, the names list opens directly. With several, a chooser opens whose rows
     * follow groupKeys. With none, nothing is shown.
     */
    public final void showGroupList() {
        if (groups != null) {
            service.inputEventHandler.clearCandidates();
            loadLabels(service);
            int size = groups.size();
            int i = 0;
            groupKeys = new String[size];
            Iterator<String> iter = groups.keySet().iterator();
            if (size == 1) {
                String key = iter.next();
                groupKeys[0] = key;
                ArrayList<String> list = groups.get(key);
                selectedGroup = key;
                showList(list, MODE_GROUP_NAMES);
            } else if (size > 1) {
                ArrayList<String> list = new ArrayList<String>();
                while (iter.hasNext()) {
                    String key = iter.next();
                    groupKeys[i++] = key;
                    list.add(key);
                }
                showList(list, MODE_GROUP_OPTIONS);
            }
        }
    }

    /**
     * The first character of each string must be a digit that indexes labels; the rest is appended
     * after the label. Types 0 and 1 start checked. A non-digit first character empties the list,
     * so showList shows nothing. The list is rewritten in place.
     */
    private void parseEntries(ArrayList<String> list) {
        checked = new boolean[list.size()];
        entries = new String[list.size()];
        for (int i = 0; i < checked.length; i++) {
            String str = list.get(i);
            String prefix = str.substring(0, 1);
            String postfix = str.substring(1);
            int type;
            try {
                type = Integer.parseInt(prefix);
            } catch (Exception e) {
                list.clear();
                return;
            }
            switch (type) {
            case 0:
            case 1:
                checked[i] = true;
                break;
            }
            str = labels[type] + postfix;
            entries[i] = str;
            list.set(i, str);
        }
    }

    /**
     * The context is only tested for null; the strings come from the application context.
     */
    public final void loadLabels(Context context) {
        if (context == null) {
            labels = null;
        } else {
            labels = Global.getAppContext().getResources().getStringArray(
                    R.array.deldialog);
        }
    }

    private void setMode(byte mode) {
        // Any mode other than none counts as a dialog showing.
        Global.dialogShowing = mode > 0;
        this.mode = mode;
    }

    private void finish() {
        if (Global.keyboardType == 1) {
            service.keymapState.useFactory = true;
        }
        service.inputEventHandler.update();
        close();
    }

    /**
     * Names mode parses the entries first, so checked is ready before the rows are marked.
     */
    private void showList(ArrayList<String> list, byte mode) {
        setMode(mode);
        if (mode == MODE_GROUP_NAMES) {
            parseEntries(list);
        }
        if (list != null && list.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(service);
            ListView listView = new ListView(service);

            int layoutId = android.R.layout.simple_list_item_multiple_choice;
            if (mode == MODE_GROUP_OPTIONS) {
                layoutId = android.R.layout.simple_list_item_1;
            }
            // Forces black text on every row to match the white background set below.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(service,
                    layoutId, list) {
                @Override
                public View getView(int position, View convertView,
                        ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    if (view != null) {
                        if (view instanceof CheckedTextView) {
                            ((CheckedTextView) view).setTextColor(Color.BLACK);
                        } else {
                            ((TextView) view).setTextColor(Color.BLACK);
                        }
                    }
                    return view;
                }
            };
            listView.clearChoices();
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }
            listView.setOnItemClickListener(this);
            listView.setItemsCanFocus(false);

            if (mode == MODE_GROUP_OPTIONS) {
                listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                builder.setTitle(contactName);
                builder.setCancelable(true);
                builder.setNegativeButton(R.string.bt_cancel, this);
            } else {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                // Marks the rows that parseEntries pre-checked.
                for (int i = 0; i < checked.length; i++) {
                    listView.setItemChecked(i, checked[i]);
                }
                builder.setTitle(selectedGroup);
                builder.setPositiveButton(R.string.bt_yes, this);
                builder.setNegativeButton(R.string.bt_no, this);
                builder.setCancelable(false);
            }

            listView.setDivider(new ColorDrawable(Color.LTGRAY));
            listView.setDividerHeight(1);

            builder.setView(listView);

            // The list's parent frame is only reached once the dialog has been shown.
            if(showDialog(builder)){
                if (listView.getParent()!=null){
                    ((FrameLayout)listView.getParent()).setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * English words get their key from the engine (PlGetStr mode 3); other words use their own
     * value. The deletion is saved right away.
     */
    private void removeContact(CoreString cs) {
        if (cs != null) {
            String key = null;
            if (cs.isEn()) {
                CoreString theStr = new CoreString();
                ImeCore core = Global.imeCore;
                synchronized (core) {
                    Global.imeCore.PlGetStr(theStr, cs.index, 3);
                }
                key = theStr.value;
            } else {
                key = cs.value;
            }

            if (key != null) {
                ContactRunner.ContactDeleteManager.getInstance().deleteContact(key);
                ContactRunner.ContactDeleteManager.getInstance().save();
            }
        }
    }
}
