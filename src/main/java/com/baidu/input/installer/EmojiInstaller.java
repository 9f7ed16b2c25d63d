/*
 * Downloads an emoji pack to the sdcard and installs it. The constructor builds the EmojiInfo and
 * works out the install path. If the file is already there, it asks before downloading again;
 * otherwise it starts the DownloadTask at once. Task updates arrive through onTaskStateChanged and
 * are moved to the handler. A finished task ends with an install attempt, a toast and finish().
 */
package com.baidu.input.installer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;

import java.io.File;

public class EmojiInstaller extends AbsInstaller 
    implements AbsReqTask.TaskListener {
	
	/**
	 * Three tips from emoji_install_tip, used by index: 0 after a successful install, 1 after a
	 * failed install, 2 after a failed download.
	 */
	private String[] tipStrings;
    private EmojiInfoFactory.EmojiInfo emojiInfo;
    
    public EmojiInstaller(final Context context, String downLink, String uid, int id) {
    	super(context);
    	emojiInfo = EmojiInfoFactory.createEmojiInfo(id);
    	emojiInfo.url = downLink;
    	emojiInfo.uid = uid;
    	emojiInfo.id = id;
    	
		tipStrings = context.getResources().getStringArray(R.array.emoji_install_tip);
    	
        SysInfo.checkSdcard(context);
        // Global.sdcardReady is read right after SysInfo.checkSdcard(context) runs; with no sdcard
        // the user gets a toast and the installer finishes.
        if (Global.sdcardReady) {
            try {
            	emojiInfo.installDir = FilesManager.getInstance().getSdcardPath("/.emoji/")
            								+ uid;
			} catch (StoragePermissionException e) {
				// Without storage permission the constructor returns here, with no dialog, no
				// download and no finish().
				return;
			}
            // The pack file sits in the per-uid directory under .emoji and is named with the
            // suffix SkinPathUtil.exts[17].
            emojiInfo.path = emojiInfo.installDir + SkinPathUtil.exts[17];
            
        	File emoji = new File(emojiInfo.path);
        	
        	if(emoji.exists()) {
                // An existing file is not reused: pressing the alert's positive button sends
                // onButtonClick to startDownload, which downloads it again.
                buildAlert((byte) 40,
                        context.getString(R.string.noti_already_downloaded), 
                        R.string.bt_download,
                        R.string.bt_cancel,
                        0);
        	} else {
            	startDownload();
        	}
        } else {
            showToastRes(R.string.sdcard_removed, Toast.LENGTH_SHORT);
            finish();
        } // if
    }
    
    private void startDownload() {
    	downloading = true;
    	buildProgress((byte) 51, StrGroup.getInfoWithWaiting((byte) 21));
        
    	DownloadTask downloadTask = new DownloadTask();
        downloadTask.withParam(new DownloadTask.DownloadParam(emojiInfo.url, emojiInfo.path));
        downloadTask.setListener(this);
        downloadTask.setTag(this);	
        // The request key is built from type 2 and the emoji id, and the task carries this
        // installer as both its listener and its tag.
        downloadTask.startByKey(ReqManager.makeKey((byte) 2,
        		emojiInfo.id));
    }
    
    @Override
    public void onTaskStateChanged(final AbsReqTask task, final int state) {
        // The task reports on its own thread; the dialogs and toasts are handled on the main one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onTaskState(task, state);
            }
        });
    }

    private void onTaskState(AbsReqTask task, int state) {
    	// State 3 ends the task and state 2 reports progress; any other state is ignored.
    	if (state == 3) {
            dismissDialog(true);
	        
            if(task.isSucceeded()) {
            	boolean success = emojiInfo.install();
            	if (success) {
            		//安装成功，删除通知
            		NotificationArranger.getInstance().removeByType(
            				51, 
            				emojiInfo.id,
            				emojiInfo.uid);
            	}
            	showToast(success ? tipStrings[0] : tipStrings[1], Toast.LENGTH_SHORT);
            } else {
            	showToast(tipStrings[2], Toast.LENGTH_SHORT);
            }
            finish();
    	} else if (state == 2) {
    		// The progress number is turned into a string with + "" before the dialog text is
    		// updated.
    		updateProgress(task.getProgress() + "");
    	}
    }

    @Override
    protected boolean onButtonClick(int which) {
        boolean shouldDismiss = true;
        if (which == DialogInterface.BUTTON_POSITIVE) {
        	startDownload();
        	shouldDismiss = false;
        }
        return shouldDismiss;
    }
}
