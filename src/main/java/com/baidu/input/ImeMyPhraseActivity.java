/*
 * Manages the user's phrase list through three views that share this activity: groups, the phrases
 * of one group, and a delete list with check boxes. inGroupMode and inDeleteMode record which view
 * is showing; they decide the options menu, what the back key does and the title. Back moves from
 * the delete list to the view under it, from phrases to groups, and from groups out of the screen.
 * The screen opens only when the launch intent carries the expected key value, and it finishes
 * whenever it stops. It flushes the phrase data in imeCore when destroyed.
 */
package com.baidu.input;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.baidu.input.ime.ImePref;
import com.baidu.input.layout.myphrase.MyPhraseDeleterView;
import com.baidu.input.layout.myphrase.MyPhraseEditView;
import com.baidu.input.layout.myphrase.MyPhraseGroupView;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.PhraseGPInfo;
import com.baidu.input.pub.PhraseInfo;
import com.baidu.input.pub.SysInfo;

import java.util.ArrayList;

/**
 * 短语详情页
 * 
 */
public final class ImeMyPhraseActivity extends ImeHomeFinishActivity {
    /**
     * 界面文字
     */
    public static String[] strings;

    /**
     * 短语信息
     */
    public ArrayList<PhraseInfo> phraseInfos;

    /**
     * 分组信息
     */
    public ArrayList<PhraseGPInfo> groupInfos;

    /**
     * 删除模式
     */
    public boolean inDeleteMode;

    /**
     * 分组模式
     */
    public boolean inGroupMode;

    /**
     * Set once back starts leaving from the group view; after that every key is swallowed.
     */
    private boolean finishing;

    /**
     * Read from the "menulogo" extra. When true, leaving from the group view first opens target
     * 0x0D.
     */
    private boolean showMenuLogo;

    /**
     * 本实例载入的界面文字
     */
    private String[] ownStrings;

    /**
     * 编辑短语视图
     */
    private MyPhraseEditView editView;

    /**
     * 删除短语视图
     */
    private MyPhraseDeleterView deleterView;

    /**
     * 分组短语视图
     */
    private MyPhraseGroupView groupView;

    /**
     * @see Activity#onCreate(Bundle)
     * @non-javadoc
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the expected key extra the activity finishes at once, before any view or string
        // is set up.
        if (getIntent().getIntExtra("key", 0) != 48424) {
            finish();
            return;
        }
        showMenuLogo = getIntent().getBooleanExtra("menulogo", false);
        // strings is static and is nulled in onDestroy of the instance that loaded it last, so it is
        // valid only while an instance is alive. initPhraseList, initDeleteList and the menu index
        // into it without a null check.
        strings = Global.getAppContext().getResources().getStringArray(R.array.myphrase);
        // Records which array this instance loaded, so onDestroy nulls the shared static only if
        // no later instance has replaced it.
        ownStrings = strings;
        SysInfo.init(getResources());
        // 读取配置
        ImePref.load(this, true);
        if(Global.imeService != null && Global.imeService.inputStat != null) {
            Global.updateImeConfig(false, Global.imeService.inputStat.getCurrentType() != 0);
        } else {
            Global.updateImeConfig(false, true);
        }

        editView = new MyPhraseEditView(this);
        deleterView = new MyPhraseDeleterView(this);
        groupView = new MyPhraseGroupView(this);

        // Every session starts on the group view, in group mode and not in delete mode.
        initGroupList();
        finishing = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen always ends it, so a return always goes through onCreate again.
        finish();
    }

    /**
     * @see Activity#onDestroy()
     * @non-javadoc
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Global.settingsChanged = true;

        if (editView != null) {
            editView.clean();
        }
        editView = null;
        if (deleterView != null) {
            deleterView.clean();
        }
        deleterView = null;
        if (groupView != null) {
            groupView.clean();
        }
        groupView = null;
        groupInfos = null;
        phraseInfos = null;
        // Compared by reference: a newer instance that loaded its own array keeps it.
        if (strings == ownStrings) {
            strings = null;
        }

        // Phrase changes are flushed under the imeCore lock, which onDestroy takes only after the
        // views have been cleaned.
        synchronized (Global.imeCore) {
            Global.imeCore.PlFlush();
        }
    }

    /**
     * 处理返回按键
     * 
     * @see Activity#onKeyDown(int, KeyEvent)
     * @non-javadoc
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (finishing) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // From the delete list, back returns to whichever view was showing before, based on
            // inGroupMode, which initDeleteList leaves as it was.
            if (inDeleteMode) {
                inDeleteMode = false;
                if (inGroupMode) {
                    setContentView(groupView);
                } else {
                    setContentView(editView);
                }
                return true;
            }

            if (inGroupMode) {
                finishing = true;
                if (showMenuLogo) {
                    IntentManager.startTarget(this, (byte) 0x0D, null);
                }
                finish();
                return true;
            }

            // Reached only in the phrase view (neither delete nor group mode), so back returns to
            // the group list.
            initGroupList();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * @see Activity#onPrepareOptionsMenu(Menu)
     * @non-javadoc
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch each time it opens, so it follows the current mode. Its
        // item ids are the ones onOptionsItemSelected switches on.
        menu.clear();
        StringBuilder builder;

        if (inDeleteMode) {
            builder = new StringBuilder();
            builder.append(strings[1]);
            builder.append('(');
            // The delete label carries the checked count, for example strings[1] followed by "(3)"
            // when three entries are checked.
            builder.append(deleterView.prepareCheckedCount());
            builder.append(')');

            if (inGroupMode) {
                menu.add(0, 5, 0, builder.toString()).setIcon(
                        android.R.drawable.ic_menu_delete);
            } else {
                menu.add(0, 5, 0, builder.toString()).setIcon(
                        android.R.drawable.ic_menu_delete);
            }
            menu.add(0, 2, 0, strings[3]).setIcon(
                    android.R.drawable.ic_menu_agenda);
            menu.add(0, 3, 0, strings[5]).setIcon(
                    android.R.drawable.ic_menu_close_clear_cancel);
            menu.add(0, 4, 0, strings[4]).setIcon(
                    android.R.drawable.ic_menu_agenda);
        } else {
            if (inGroupMode) {
                menu.add(0, 11, 0, strings[0]).setIcon(
                        android.R.drawable.ic_menu_add);
                menu.add(0, 12, 0, strings[1]).setIcon(
                        android.R.drawable.ic_menu_agenda);
            } else {
                menu.add(0, 21, 0, strings[0]).setIcon(
                        android.R.drawable.ic_menu_add);
                menu.add(0, 22, 0, strings[1]).setIcon(
                        android.R.drawable.ic_menu_agenda);
            }
        }

        return true;
    }

    /**
     * 处理MENU的事件
     * 
     * @see Activity#onOptionsItemSelected(MenuItem)
     * @non-javadoc
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // 标题栏返回键
        switch (id) {
        case android.R.id.home: {
            finish();
            return true;
        }
        // Ids 2, 3 and 4 are passed on as they are, and setAllChecked tells the select, unselect
        // and reverse actions apart by that id.
        case 2: // select all
        case 3: // unselect all
        case 4: // reverse all
            deleterView.setAllChecked(id);
            break;

        case 5: // delete
            deleterView.showDeleteConfirm();
            break;

        case 11: // group add
            groupView.showGroupEditDialog(true);
            break;

        case 21: // phrase add
            editView.showEditDialog(true);
            break;

        case 12: // group delete
            // -1 makes the delete list show groups; item 22 passes the group whose phrases are
            // showing instead.
            initDeleteList(-1);
            break;

        case 22: // phrase delete
            initDeleteList(editView.groupId);
            break;
        }

        // Every item counts as handled, including ids that match no case.
        return true;
    }

    /**
     * 初始化分组页
     */
    public void initGroupList() {
        closeOptionsMenu();
        // Null checks here cover calls made when the strings or views are not set.
        if (strings != null) {
            setTitle(strings[7]);
        }
        inGroupMode = true;
        inDeleteMode = false;
        if (groupView != null) {
            groupView.init();
            setContentView(groupView);
        }
    }

    /**
     * 初始化编辑页
     * 
     * @param groupId
     */
    public void initPhraseList(int groupId) {
        closeOptionsMenu();
        // Uses strings and editView without null checks, so it relies on onCreate having run and
        // onDestroy not yet.
        setTitle(strings[8]);
        inGroupMode = false;
        inDeleteMode = false;
        editView.init(groupId);
        setContentView(editView);
    }

    /**
     * 初始化删除页
     * 
     * @param groupId
     */
    public void initDeleteList(int groupId) {
        closeOptionsMenu();
        // The title follows the view that the delete list was opened from, and inGroupMode is left
        // as it is for the back key.
        if (inGroupMode) {
            setTitle(strings[7]);
        } else {
            setTitle(strings[8]);
        }
        inDeleteMode = true;
        deleterView.init(groupId);
        setContentView(deleterView);
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }
}
