/*
 * Lists the user's self-made words from the input core and deletes one after a yes/no
 * confirmation. onCreate rejects launches without a nonzero "key" extra, and that value is also
 * the word mode sent to the core, where 20 selects English words. showLoadingDialog shows a
 * progress dialog and posts this Runnable; its run method queries the core, fills the list and
 * dismisses the dialog. Clicking a row titles the confirmation by whether the word is a system
 * word, and Yes deletes the word and reloads through the same loading path. The activity finishes
 * whenever it stops, unless skipFinishOnStop was set.
 */
package com.baidu.input;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.util.ArrayList;

public final class ImeCikuManActivity extends ListActivity implements DialogInterface.OnClickListener, Runnable {
	private Handler handler;
	private ProgressDialog progressDialog;
	private AlertDialog optionsDialog;
	
	private String[] uiStrings;
	private ArrayList<String> wordList;
	private ArrayList<Integer> wordIdList;
	private boolean isCnWordMode;
	private int	selectedWordId;
	private int selectedPosition;
	
	public int mode;
	/**
	 * Reset to false on every start and consumed by onStop, so one set skips the finish for a
	 * single stop only.
	 */
	public boolean skipFinishOnStop;
	
	@Override
	protected final void onCreate(Bundle  icicle) {
        super.onCreate(icicle);
        getListView().setCacheColorHint(0);
        
       // The key extra doubles as the word mode; 0 or a missing extra finishes immediately.
       mode = getIntent().getIntExtra("key", 0);
       if (mode==0) {
            finish();
            return ;
       }
       // 20 为英文词模式
       isCnWordMode = (mode != 20);
        
        SysInfo.initContext(this);
		SysInfo.updateMetrics(getResources());
        uiStrings = Global.getAppContext().getResources().getStringArray(R.array.cikures);
        
        handler = new Handler();
        showLoadingDialog();
    }

	@Override
	protected final void onStart() {
		super.onStart();
		skipFinishOnStop = false;
	}

	@Override
	protected final void onStop() {
        super.onStop();
		if(!skipFinishOnStop) {
			finish();
		} else {
			skipFinishOnStop = false;
		}
    }

    @Override
	protected final void onDestroy() {
        super.onDestroy();
        
        wordList = null;
        wordIdList = null;
        
        if (optionsDialog != null) {
			optionsDialog.dismiss();
			optionsDialog = null;
		}
        
        handler = null;
        uiStrings = null;
    }

	public final void onClick(DialogInterface  dialog, int which) {
	    // Only the positive (Yes) button deletes; No just closes the dialog. Chinese words are
	    // deleted by id, English ones by the word's bytes.
	    if (which == DialogInterface.BUTTON1) {
	        //删除自造词
	        synchronized (Global.imeCore) {
				if (isCnWordMode) {
			        Global.imeCore.PlDeleteUsWord(null, selectedWordId, isCnWordMode);
	            } else {
	              if(wordList!=null && selectedPosition<wordList.size()){
	                    String findresult = wordList.get(selectedPosition);
	                  int len = findresult.getBytes().length;
	                  // The array is one byte longer than the encoded word, and new Java arrays
	                  // start zeroed, so the bytes passed to the core end with a zero byte.
	                  byte[] wordToBeDeleted = new byte[len+1];
	                  System.arraycopy(findresult.getBytes(), 0, wordToBeDeleted, 0, len);
	                    Global.imeCore.PlDeleteUsWord(wordToBeDeleted, selectedWordId, isCnWordMode);
	              }
	            }
			}
	        
	        // Reloads the list through the same loading path, so the deleted word disappears.
	        showLoadingDialog();
		}
	}
	
	@Override
	protected final void onListItemClick(ListView  l, View  v, int position, long id) {
        selectedPosition = position;
        // wordIdList holds the core's result index for this row, which differs from the position
        // once any empty result has been skipped.
        selectedWordId = wordIdList.get(selectedPosition);
        
        if (optionsDialog == null) {
        	optionsDialog = new AlertDialog.Builder(this)
        		.setPositiveButton(R.string.bt_yes, this)
        		.setNegativeButton(R.string.bt_no, this)
        		.create();
        }
        
        //判断是否为系统词以设定title
        int msg_id;
        boolean isSysWord;
        
        if (isCnWordMode) {
            isSysWord = Global.imeCore.PlIsCNSysword(selectedWordId);
        } else {
            
          String bWords = wordList.get(selectedPosition);
          byte bword[] = bWords.getBytes();
          isSysWord = Global.imeCore.PlIsENSysword(bword);
      }
        // System words take string 39 for the dialog title, other words string 38.
        msg_id = isSysWord ? 39 : 38;
        
        optionsDialog.setTitle(uiStrings[msg_id]);
        optionsDialog.show();
	}

	/**
	 * Runs on the thread that created the handler in onCreate, via handler.post. PlFindUsWord with
	 * an empty string and the mode returns a count, and PlGetStr reads each result back by index.
	 * Null or empty strings are skipped while the original index is kept in wordIdList. With no
	 * core, the list shows empty.
	 */
	public final void run() {
    	wordList = new ArrayList<String>();
    	wordIdList = new ArrayList<Integer>();
        
    	if (Global.imeCore != null) {
        	synchronized (Global.imeCore) {
        		int count = Global.imeCore.PlFindUsWord("", mode);
                
            	if (count > 0) {
					CoreString    temp = new CoreString();
					
            		for (int i = 0; i < count; ++i) {
                        Global.imeCore.PlGetStr(temp, i, 100);
						String item = temp.value;
                
                        if (item != null && item.length() > 0) {
                            wordList.add(item);
                            wordIdList.add(Integer.valueOf(i));
                        }
					}
            	}
        	}
    	}
        
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, wordList));
        
        if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
    }
    
    private final void showLoadingDialog() {
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setTitle(uiStrings[14]);
    	progressDialog.setMessage(uiStrings[13]);
    	progressDialog.setCancelable(false);
    	AcgfontUtils.showDialog(progressDialog);
    	// Posting defers the query until after the current message, so it runs after this call
    	// returns and not inside it.
    	handler.post(this);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		
		if (itemId == android.R.id.home) {
            finish();
            return true;
        }
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Zero resources remove the closing transition for every finish, including the ones from
		// onStop and the Home button.
		overridePendingTransition(0, 0);
	}
}
