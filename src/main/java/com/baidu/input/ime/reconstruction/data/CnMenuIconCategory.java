/*
 * Builds, migrates and persists the classic menu item list for the Chinese layout, where many item
 * ids are a MenuFunction ordinal plus 3865. load() first decodes a short array from backup or
 * regular storage, migrating it once under option flag 2479. It then reads a ModelBean whose
 * classicMenuItems list and classicMap positions back the menu accessors, rebuilds the model from
 * defaultItems if it is incomplete, and runs applyPosInfos. The items array and the model are
 * stored separately: setItems and saveItems write the array, and save() writes the model. The
 * model-backed methods dereference model, so load() must run before them.
 */
package com.baidu.input.ime.reconstruction.data;

import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.reconstruction.LogoMenuDataUtil;
import com.baidu.input.ime.reconstruction.ModelBean;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import static com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction.*;

public class CnMenuIconCategory implements IMenuIconCategory {

    /**
     * Ids of five functions, each ordinal plus 3865. containsFunction treats them as present even
     * though they are not in defaultItems, and it matches only the id itself, not its toggle.
     */
    public final static short[] INVER_EMOJI_CODES = {
			(short) (CLICK_INDEX_PADMODE.ordinal() + 3865),
			(short) (CLICK_INDEX_NON_PADMOD.ordinal() + 3865),
			(short) (CLICK_INDEX_HANDWRITE_MODE.ordinal() + 3865),
			(short) (CLICK_INDEX_EMOJI_INVER_CLOSE.ordinal() + 3865),
			(short) (CLICK_INDEX_EMOJI_INVER_OPEN.ordinal() + 3865)
			
    };
    /**
     * Default order built by the constructor. initDefaults copies it into a new model,
     * applyPosInfos appends any entry still absent, and containsFunction searches it.
     */
    private short[] defaultItems = null;
    /**
     * Raw ids decoded in load() and written back by saveItems; they are separate from
     * model.classicMenuItems, which the menu accessors use.
     */
    private short[] items;
    private ModelBean model;
    private LogoMenuDataUtil dataUtil = new LogoMenuDataUtil();

    public CnMenuIconCategory() {
    	defaultItems = new short[]{
    			3846, 3848,
				3845, 3849,
				(short) (CLICK_INDEX_FEEDBACK.ordinal() + 3865),
				(short) (CLICK_INDEX_DEVELOPER_MODE.ordinal() + 3865),
				(short) (CLICK_INDEX_THEME.ordinal() + 3865),
				(short) (CLICK_INDEX_CK.ordinal() + 3865),
				(short) (CLICK_INDEX_LAZY.ordinal() + 3865),
				(short) (CLICK_INDEX_MEETING.ordinal() + 3865),
				(short) (CLICK_INDEX_TRANSLATE.ordinal() + 3865),
				(short) (CLICK_INDEX_OCR.ordinal() + 3865),
				(short) (CLICK_INDEX_LANGUAGE.ordinal() + 3865),
				(short) (CLICK_INDEX_FLOAT_MODE.ordinal() + 3865),
				(short) (CLICK_INDEX_SINGLE.ordinal() + 3865),
				(short) (CLICK_INDEX_ADJUSTHEIGHT.ordinal() + 3865),
				(short) (CLICK_INDEX_FONTSIZE.ordinal() + 3865),
				(short) (CLICK_INDEX_GAME_KEYBOARD_CLOSE.ordinal() + 3865),
				(short) (CLICK_INDEX_SOUND.ordinal() + 3865),
				3843,
				(short) (CLICK_INDEX_TRADITIONAL.ordinal() + 3865),
				(short) (CLICK_INDEX_NIGHTMODE.ordinal() + 3865),
				(short) (CLICK_INDEX_SYN.ordinal() + 3865),
				(short) (CLICK_INDEX_SMART_REPLY_ON.ordinal() + 3865),
				(short) (CLICK_INDEX_SETTING.ordinal() + 3865),
    	};
    }

    /**
     * Rules are applied in list order, so each insertion shifts the indices that later rules see.
     * Type 0 inserts at index arg, type 1 inserts before the item whose MenuFunction ordinal is
     * arg, and type 2 removes the function and its toggle.
     */
    private static List<PosInfo> buildPosInfos() {
		List<PosInfo> posInfos = new ArrayList<PosInfo>();
		posInfos.add(new PosInfo(CLICK_INDEX_VOICE, 0,11));
		posInfos.add(new PosInfo(CLICK_INDEX_SMART_REPLY_ON,1,CLICK_INDEX_SETTING.ordinal()));
		posInfos.add(new PosInfo(CLICK_INDEX_TRANSLATE,0,7));
		posInfos.add(new PosInfo(CLICK_INDEX_LANGUAGE,0,11));
		posInfos.add(new PosInfo(CLICK_INDEX_OCR,0,8));
		posInfos.add(new PosInfo(CLICK_INDEX_GAME_KEYBOARD_OPEN,1,CLICK_INDEX_SOUND.ordinal()));
		posInfos.add(new PosInfo(CLICK_INDEX_MEETING,1,CLICK_INDEX_TRANSLATE.ordinal()));
		posInfos.add(new PosInfo(CLICK_INDEX_TOOL,2,0));
		posInfos.add(new PosInfo(CLICK_INDEX_FEEDBACK,0,4));
		posInfos.add(new PosInfo(CLICK_INDEX_DEVELOPER_MODE,0,4));
		return posInfos;
    }

	@Override
	public List<Short> getMenuItems() {
		return model.classicMenuItems;
	}

	@Override
	public void load() {
		byte[] result = FileSys.readBackupData((byte) 1); // 获取配置，读取菜单项

        if (result != null) {
        	// Each item is two big-endian bytes and an odd trailing byte is dropped: 5 bytes give
        	// 2 items, and bytes 0x0F,0x06 decode to 3846.
        	items = new short[result.length / 2];

        	for (int i = 0; i < (result.length / 2) && i < items.length; i++) {
        		items[i] = (short) ((((result[2 * i]) & (short) 0xff) << 8) | (((result[2 * i + 1]) & (short) 0xff)));
        	}
        } else {
        	// Regular storage is read only when no backup exists, and only this path runs the
        	// one-time migration below.
        	result = FileSys.readData((byte) 1);

        	if (result != null) {
        		items = new short[result.length / 2];

        		for (int i = 0; i < (result.length / 2) && i < items.length; i++) {
        			items[i] = (short) ((((result[2 * i]) & (short) 0xff) << 8) | (((result[2 * i + 1]) & (short) 0xff)));
        		}
				// Runs once, because flag 2479 is set after the list is rewritten, so later loads
				// keep the stored order.
				if (!Global.option.getFlag(2479)) {
    				ArrayList<Short> list = new ArrayList<Short>();
        			for (int i = 0; i < items.length; i++) {
        				// Every 3844 is dropped from the list.
        				if (items[i] != 3844) {
        					list.add(items[i]);
        				}
        			}
         			if (list.size() > 0) {
         				// Puts 3848 at index 1 when it is absent.
         				if (!list.contains((short) 3848)) {
     						list.add(1, (short) 3848);
     					}
     					// When item 2 outweighs item 0 they swap, with 3849 placed between them:
     					// [3845,3848,3843] with weight(3843) > weight(3845) becomes
     					// [3843,3848,3849,3845].
     					if (list.size() > 2 && getSortWeight(list.get(2)) > getSortWeight(list.get(0))) {
     						short tmp = list.remove(2);
     						short tmp2 = list.remove(0);
     						list.add(0, tmp);
     						list.add(2, (short) 3849);
     						list.add(3, tmp2);
     					} else if (list.size() > 2 && (list.get(2)) == 3845 
     							&& getSortWeight(list.get(2)) == 0 
     							&& getSortWeight(list.get(0)) == 0) {
     						// Here item 2 is 3845 and both it and item 0 weigh 0; other ids weigh
     						// -1, so item 0 must be one of the four weighted ids. 3845 moves to
     						// the front, 3849 to index 2 and the old front to index 3.
     						list.remove(2);
     						short tmp = list.remove(0);
     						list.add(0, (short) 3845);
     						list.add(2, (short) 3849);
     						list.add(3, tmp);
     					} else {
     						// Otherwise 3849 goes to index 2, which is an append when the list has
     						// at most two items.
     						list.add(Math.min(2, list.size()), (short) 3849);
     					}
        			}
         			// A stored list holding only 3844 leaves items empty here rather than null, so
         			// the defaults below are skipped.
         			items = new short[list.size()];
         			for (int i = 0; i < list.size(); i++) {
         				items[i] = list.get(i);
         			}
     				Global.option.setFlag(2479, true);
     			}
        	}
        }
		// Reached only when neither storage returned data.
		if (items == null) {
			items = new short[5];
			items[0] = 3845;
			items[1] = 3848;
			items[2] = 3849;
			items[3] = 3843;
			items[4] = 3846;
		}
		// Any read failure is swallowed, leaving model null so initDefaults rebuilds it.
		try {
			model = (ModelBean) FileSys.readModel();
		} catch (Exception e) {
		}

		// A model lacking either the list or the map is rebuilt whole, which overwrites both.
		if ((model == null) || (model.classicMenuItems == null)
				|| (model.classicMap == null)) {
			initDefaults();
		}

		// Runs on every load, so the rules re-apply to a stored model and re-insert any
		// rule-placed function that is absent from it.
		applyPosInfos();

	}
    /**
     * Returns the option value tied to 3843, 3844, 3845 or 3846, and -1 for any other id.
     */
    private final int getSortWeight(short item) {
		int temp = -1;
		switch (item) {
		case 3843:
			temp = Global.option.getInt(2458);
			break;
		case 3844:
			temp = Global.option.getInt(2462);
			break;
		case 3845:
			temp = Global.option.getInt(2454);
			break;
		case 3846:
			temp = Global.option.getInt(2460);
			break;
		}
		return temp;
	}
	
	/**
	 * Fills the model with a fresh copy of defaultItems and a position map that gives three
	 * functions fixed slots (6, 6 and 13). An existing model object is reused.
	 */
	private void initDefaults() {
		final List<Short> items = new ArrayList<Short>();

		for (int i = 0; i < defaultItems.length; i++) {
			items.add(defaultItems[i]);
		}

		final HashMap<Short, Integer> map = new HashMap<Short, Integer>();
		map.put(LogoMenuDataUtil.toItemId(MenuFunction.CLICK_INDEX_EMOJI_INVER_CLOSE), 6);
		map.put(LogoMenuDataUtil.toItemId(MenuFunction.CLICK_INDEX_EMOJI_INVER_OPEN), 6);
		map.put(LogoMenuDataUtil.toItemId(MenuFunction.CLICK_INDEX_HANDWRITE_MODE), 13);

		if (model == null) {
			model = new ModelBean();
		}
		model.classicMenuItems = items;
		model.classicMap = map;
	}

	private void applyPosInfos() {
		final List<Short> items = model.classicMenuItems;
		final List<PosInfo> posInfos = buildPosInfos();
		for (PosInfo info : posInfos) {
			switch (info.type) {
			case 0:
				final short id0 = LogoMenuDataUtil.toItemId(info.function);
				boolean exists0;
				// A function counts as present when either it or its toggle is in the list.
				if(MenuFunction.hasToggle(info.function)){
					
					short toggleId = LogoMenuDataUtil.toItemId(MenuFunction.getToggle(info.function));
					exists0 = items.contains(id0) || items.contains(toggleId);
				}else{
					exists0 = items.contains(id0);
				}
				if (!exists0) {
					// A list shorter than arg gets the id appended; when the size equals arg,
					// add(arg) also places it at the end.
					if(items.size()<info.arg){
						items.add(Short.valueOf(id0));
					}else{
						items.add(info.arg, Short.valueOf(id0));	
					}	
				}
				break;
			case 1:
				final short id1 = LogoMenuDataUtil.toItemId(info.function);
				boolean exists1; 
				if(MenuFunction.hasToggle(info.function)){
					short toggleId = LogoMenuDataUtil.toItemId(MenuFunction.getToggle(info.function));
					exists1 = items.contains(id1) || items.contains(toggleId);
				}else{
					exists1 = items.contains(id1);
				}
				if (!exists1) {
					// Here arg is a MenuFunction ordinal. The id goes before the last occurrence
					// of that anchor, or at the end when the anchor is absent.
					short anchorId = LogoMenuDataUtil.toItemId(MenuFunction.values()[info.arg]);
					int anchorIndex = -1;
					for(int index = 0;index< items.size();index++){
						if (items.get(index).shortValue() == anchorId) {
							anchorIndex = index;
						}
					}
					if (anchorIndex >= 0) {
						items.add(anchorIndex, Short.valueOf(id1));
					} else {
						items.add(Short.valueOf(id1));
					}

				}
				break;
			case 2:
				final short id2 = LogoMenuDataUtil.toItemId(info.function);
				if(MenuFunction.hasToggle(info.function)){
					short toggleId = LogoMenuDataUtil.toItemId(MenuFunction.getToggle(info.function));
					int index2 = items.indexOf(id2);
					int index3 = items.indexOf(toggleId);
					if(index2>=0){
						items.remove(index2);
					}
					if(index3>=0){
						items.remove(Short.valueOf(toggleId));
					}					
				}else{
					int index2 = items.indexOf(id2);
					if(index2>=0){
						items.remove(index2);
					}
				}
				break;
			}
		}
		
		// append default items that are missing in neither form
		for(short id : defaultItems){				
			// toggleId stays 0 when the function has no toggle, and then only the id itself is
			// checked.
			MenuFunction function = MenuFunction.getToggle(LogoMenuDataUtil.toFunction(id));
			short toggleId = 0;
			if(function !=null ){
				toggleId = LogoMenuDataUtil.toItemId(function);
			}
			if(!items.contains(id) && (toggleId == 0 || !items.contains(toggleId))){
				items.add(Short.valueOf(id));
			}
		}
	}

    /**
     * Writes only the model; the items array is persisted through saveItems.
     */
    public void save() {
    	if (model != null) {
    		FileSys.writeModel(model);
    	}
    }

	@Override
	public HashMap<Short, Integer> getItemPositions() {
		// Maps an item id to its fixed position, for example 6 or 13 after initDefaults.
		return model.classicMap;
	}
	
	

	@Override
	public int indexOfItem(short icon) {
		return (model.classicMenuItems != null) ? model.classicMenuItems
				.indexOf(Short.valueOf(icon)) : -1;
	}

	@Override
	public void performAction(int actionId) {
		// Action 0 passes the list and this category to restoreItems, action 1 passes the list to
		// reorderItems, and other ids do nothing.
		switch (actionId) {
		case 0:
			dataUtil.restoreItems(model.classicMenuItems, this);
			break;
		case 1:
			dataUtil.reorderItems(model.classicMenuItems);
			break;
		}
	}

	@Override
	public void shiftPositions(boolean isInsert, int position) {
		// Keeps fixed positions aligned with list edits. Inserting at 6 turns {a:6, b:13} into
		// {a:7, b:14}, removing at 6 turns it into {a:5, b:12}, and a position of 0 is never
		// lowered.
		if (model.classicMap == null) {
			return;
		}

		Iterator<Entry<Short, Integer>> iterator = model.classicMap.entrySet()
				.iterator();
		if (isInsert) {
			while (iterator.hasNext()) {
				Entry<Short, Integer> entry = iterator.next();
				Integer current = entry.getValue();
				if (current.intValue() >= position) {
					entry.setValue(current + 1);
				}
			}
		} else {
			while (iterator.hasNext()) {
				Entry<Short, Integer> entry = iterator.next();
				Integer current = entry.getValue();
				if (current.intValue() >= position && current >= 1) {
					entry.setValue(current - 1);
				}
			}
		}
	}

	@Override
	public void moveItem(int from, int to) {
		// When to < from, entries in (to, from] rise by one unless canSlideOver lets them stay;
		// when from < to, entries in (from, to] drop by one. With {a:6, b:13}, moving from 13 to 6
		// raises b to 14, because positions 6 and 13 are not contiguous.
		if (model.classicMap == null) {
			return;
		}

		Iterator<Entry<Short, Integer>> iterator = model.classicMap.entrySet()
				.iterator();
		// Snapshot ordered by ascending position, read by canSlideOver.
		List<Entry<Short, Integer>> values = sortedClassicEntries();
		while (iterator.hasNext()) {
			Entry<Short, Integer> entry = iterator.next();
			Integer current = entry.getValue();
			if (to < current.intValue() && current.intValue() <= from) {
				if (!canSlideOver(to, entry, values)) {
					current++;
				}
			} else if (from < current.intValue() && current.intValue() <= to) {
				current--;
			}
			entry.setValue(current);
		}
	}
	
	private List<Entry<Short, Integer>> sortedClassicEntries() {
		ArrayList<Entry<Short, Integer>> entries = new ArrayList<Entry<Short, Integer>>(
				model.classicMap.entrySet());
		Collections.sort(entries,
				new Comparator<Entry<Short, Integer>>() {
					@Override
					public int compare(Entry<Short, Integer> lhs,
							Entry<Short, Integer> rhs) {
						return lhs.getValue().compareTo(rhs.getValue());
					}
				});
		return entries;
	}
	/**
	 * Returns true when the positions from the entry back to the last entry at dst form an
	 * unbroken run, each step differing by at most one. Sorted values [6,7,8] with dst 6 and the
	 * entry at 8 give true, while [6,8] give false. Returns false for null arguments or when no
	 * entry sits at dst.
	 */
	public boolean canSlideOver(int dst, Entry entry,
			List<Entry<Short, Integer>> src) {
		if (entry == null || src == null) {
			return false;
		}

		int first = src.size() - 1;
		for (; first >= 0; first--) {
			if (src.get(first).getValue().intValue() == dst)
				break;
		}
		if (first == -1) {
			return false;
		}

		int index = src.indexOf(entry);
		int step = ((Integer) entry.getValue()).intValue();
		for (int i = index - 1; i >= first; i--) {
			Entry<Short, Integer> entrySrc = src.get(i);
			if (entrySrc == null
					|| Math.abs(entrySrc.getValue().intValue() - step) > 1) {
				return false;
			}

			step = entrySrc.getValue().intValue();
		}

		return true;
	}

	@Override
	public boolean containsFunction(MenuFunction function) {
		// Checks the defaults, not the current list: it matches the id or its toggle in
		// defaultItems, or the id alone in INVER_EMOJI_CODES.
		short id = LogoMenuDataUtil.toItemId(function);
		short toggleId = LogoMenuDataUtil.toItemId(MenuFunction.getToggle(function));
		for (short item : defaultItems) {
			if (item == id || item == toggleId) {
				return true;
			}
		}
		for (short item : INVER_EMOJI_CODES) {
			if (item == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the field itself, so callers share it and can change it.
	 */
	public short[] getItemArray() {
		return items;
	}


	/**
	 * 更新配置
	 */
	public final void setItems(short[] args) {
		// Null is ignored; otherwise the array is copied and persisted at once.
		if (args != null) {
			items = new short[args.length];
			for (int i = 0; i < args.length; i++) {
				items[i] = args[i];
			}
			saveItems();
		}
	}
	
	public final void saveItems() { // 更新配置
		// Encodes each item as two big-endian bytes, the inverse of load(), so 3846 becomes
		// 0x0F,0x06.
		byte[] b = new byte[items.length * 2];
		for (int i = 0; i < items.length; i++) {
			b[2 * i] = (byte) (items[i] >> 8);
			b[2 * i + 1] = (byte) (items[i]);
		}
		FileSys.writeData((byte) 1, b);
	}
	

    /**
     * One rule for applyPosInfos. type picks the action, and arg is an index for type 0 or a
     * MenuFunction ordinal for type 1; type 2 ignores arg.
     */
    static class PosInfo {
		final MenuFunction function;
		final int type;
		final int arg;

		PosInfo(MenuFunction f, int type, int arg) {
			this.function = f;
			this.type = type;
			this.arg = arg;
		}
	}
}
