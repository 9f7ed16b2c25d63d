/*
 * Shows a checklist of data groups the user can clear, and on Clear deletes the chosen groups and
 * then ends the process. onCreate builds one adapter row per entry in the descriptions array, each
 * a map whose "checked" value the row and select-all handlers update. clearSelected reads rows 0
 * to 3 from those maps and passes each flag to its clear helper, which does nothing when its flag
 * is false. After any deletion a Handler waits 400 ms, clears notification and ad data, and calls
 * System.exit(0).
 */
package com.baidu.input;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.notification.ImeNotiManager;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.FileSys;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImeDataClearActivity extends ListActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_clear);

        List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>();
        String [] titles=getResources().getStringArray(R.array.dataclear_item_titles);
        String [] descs=getResources().getStringArray(R.array.dataclear_item_descs);
        // The row count follows the descriptions array, so the titles array needs at least as many
        // entries or indexing it throws.
        int len=descs.length;
        for(int i=0; i<len;i++){
        	Map<String, Object> map = new HashMap<String, Object>();
        	map.put("titles", titles[i]);
        	map.put("descs", descs[i]);
        	// Rows start unchecked; SimpleAdapter binds the Boolean to the CheckBox because the
        	// CheckBox is Checkable.
        	map.put("checked", false);
        	lst.add(map);
        }   
        SimpleAdapter adapter = new SimpleAdapter(this, 
        		lst, 
        		R.layout.data_clear_items,
        		new String[]{"titles","descs","checked"},
        		new int[]{R.id.data_clear_item_title, R.id.data_clear_item_desc, R.id.data_clear_item_check});
        setListAdapter(adapter);
		listView = getListView();  
		// A zero cache colour hint stops the list from filling its background with a solid colour
		// while it scrolls.
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position,long id) { 
        	   // Checkbox state is kept in the adapter data under "checked" and bound to the row views.
        	   LinearLayout selectedstatechanged=(LinearLayout)view;
        	   CheckBox chk_box=(CheckBox)selectedstatechanged.findViewById(R.id.data_clear_item_check);
        	   // The view and the row map are flipped together, so a recycled row rebinds to the
        	   // state just shown.
        	   boolean value=chk_box.isChecked();
        	   chk_box.setChecked(!value);
        	   ((Map<String, Object>)parent.getItemAtPosition(position)).put("checked", !value);
           } 
		});    
		
		Button btnSelect=(Button)findViewById(R.id.data_clear_btn_select_all);
		btnSelect.setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getCount covers every row in the adapter, while getChildCount below covers only
				// the rows currently laid out.
				int child = listView.getCount();
				for (int i = 0; i < child; i++) {
					((Map<String, Object>)listView.getItemAtPosition(i)).put("checked", true);
				}
				// Rows laid out now are checked directly; the others bind "checked" when shown.
				for (int i = 0; i < listView.getChildCount(); i++) {
					((CheckBox)listView.getChildAt(i).findViewById(R.id.data_clear_item_check)).setChecked(true);
				}
			}
		}));

		Button btnClear=(Button)findViewById(R.id.data_clear_btn_clear);
		btnClear.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(clearSelected())
					finish();
			}
		});

		Button btnCancel=(Button)findViewById(R.id.data_clear_btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	

    private ListView listView;

	private boolean isRowChecked(int position) {
		// Boolean.TRUE.equals counts a missing or non-Boolean value as unchecked.
		return Boolean.TRUE.equals(((Map<?, ?>)listView.getItemAtPosition(position)).get("checked"));
	}

	/**
	 * Rows 0 to 3 must be cache, plugins, settings and plugin data, in that order, matching the
	 * string arrays. The adapter must hold at least four rows.
	 */
	private boolean clearSelected() {
		boolean cache_checked= isRowChecked(0);
		
		boolean plugins_checked= isRowChecked(1);
		
		boolean setting_checked= isRowChecked(2);


		boolean emoji_plugins_checked= isRowChecked(3);
		 // When every row is unchecked nothing is deleted and no toast appears.
		 if(emoji_plugins_checked||cache_checked||setting_checked||plugins_checked)
		 {
				// The success toast is shown before any deletion runs.
				Toast.makeText(this, R.string.dataclear_toast_clear_sucess, Toast.LENGTH_SHORT).show();
				
				clearPluginData(emoji_plugins_checked);
				clearCache(cache_checked);
				clearSharedPrefs(setting_checked);
				clearPlugins(plugins_checked);

				Handler delayed = new Handler();
				// After 400 ms notification state is cleaned and saved, ad info is cleared, and
				// System.exit(0) ends the whole process, not just this activity.
				delayed.postDelayed(new Runnable() {
					@Override
					public void run() {
						ImeNotiManager.getInstance().clean();
						NotificationArranger.getInstance().saveToDisk(true);
						AdInfoManager.clearAll();
						System.exit(0);
					}
				}, 400);
				
		 }
		 
		return false;
	}

	private void clearPluginData(boolean clear_flag) {
		if(clear_flag){

	    	String Skin=FilesManager.getInstance().getSkinPath("");
	    	String PluginsIndex=FilesManager.getInstance().getFilePath("plugin_index");
	    	String ChannelFile=FilesManager.getInstance().getFilePath("channel");
	    	String Arm=FilesManager.getInstance().getFilePath("armaterial")+File.separator;
	    	String ArmMaterial=FilesManager.getInstance().getFilePath("ar_m")+File.separator;
	    	String SpecialChr=FilesManager.getInstance().getFilePath("symcc");
	    	
	    	// These paths are passed as the exception list for deleting the SD card root; the two
	    	// directory entries carry a trailing separator.
	    	String[] ExcludeList={Skin,PluginsIndex,ChannelFile,Arm,SpecialChr,ArmMaterial};
	    	String RootDir=FilesManager.getInstance().getSdcardDir();
	    	FileSys.deleteDirExcept(RootDir, ExcludeList);
	    	
			// Errors while deleting the skins, theme and ar_emoji directories are swallowed so the
			// account steps and preference reset below still run.
			try {
				String DelPsddlZipDirString0=FilesManager.getInstance().getSdcardPath("skins/");
				String DelPsddlZipDirString1=FilesManager.getInstance().getSdcardPath("theme/");
				final String DelPsddlZipDirString3=FilesManager.getInstance().getSdcardPath("/ar_emoji/");
				FileSys.deleteDir(DelPsddlZipDirString0);
				FileSys.deleteDir(DelPsddlZipDirString1);
				FileSys.deleteDir(DelPsddlZipDirString3);
			} catch (Exception e) {}
	    	
	    	// Stored login info is cleared before logout is called.
	    	AccountManagerFactory.getManager().clearLoginInfo();
			AccountManagerFactory.getManager().logout();
			
			resetPreferences();
		}
	}

	private void resetPreferences(){
		
    	FileUtils.delete(new File(IntlUtils.getLanguageConfigPath()));
    	FileUtils.delete(new File(IntlUtils.getFacemojiDictPath("")));
		
    	// The recommended input type keys go to 0, both install flags to false, and the current
    	// language is set to the name "zh" with its index value.
    	IPreference preference = PreferenceManager.mmkvPreference;
    	preference.putInt("KEY_rec_port_inputtype_lang", 0);
    	preference.putInt("KEY_rec_port_inputtype_ch", 0);
    	preference.putInt("KEY_rec_land_inputtype_lang", 0);
    	preference.putInt("KEY_rec_land_inputtype_ch", 0);
    	preference.putBoolean("zhuyin_installed", false);
    	preference.putBoolean("cangjie_installed", false);
    	
    	preference.putInt("KEY_current_language_index", 33554432);
    	preference.putString("KEY_current_language_name", "zh");
        preference.apply();

	}
	
	private void clearSharedPrefs(boolean clear_flag) {
	    if(clear_flag){

	    	// Both paths sit under the app data directory's shared_prefs folder;
	    	// packageName_preferences.xml is the file Android uses for default shared preferences.
	    	String preference_dir= getFilesDir().getParent()+File.separator + "shared_prefs" + "/" + getPackageName() + "_"+ "preferences.xml";
	    	String guide_dir= getFilesDir().getParent()+File.separator + "shared_prefs" + "/" + getPackageName() + "_"+ "guideswitch.xml";
	    	FileSys.delete(preference_dir);
			FileSys.delete(guide_dir);
	    }
	}
	
	private void clearCache(boolean clear_flag) {
	    if(clear_flag){
	    	String DelPsddlZipDirString=FilesManager.getInstance().getCacheDir();
	      	FileSys.deleteDir(DelPsddlZipDirString);
	    }
	}

	private void clearPlugins(boolean clear_flag) {
	    if(clear_flag){

	    	// Plugin clearing removes the plugin_index file in the files directory, the app_megapp
	    	// directory beside it, and the SD card plugins directory, where an exception is
	    	// swallowed.
	    	FileSys.delete(getFilesDir()+File.separator+"plugin_index");
	    	String dexopt_dir = getFilesDir().getParent()+"/app_megapp";
			FileSys.deleteDir(dexopt_dir);
	    	String DelPsddlZipDirString3=null;
			try {
				DelPsddlZipDirString3 = FilesManager.getInstance().getSdcardPath("/plugins/");
				FileSys.deleteDir(DelPsddlZipDirString3);
			} catch (Exception e) {
				
			}
	    	

	    }
	}
	
}
