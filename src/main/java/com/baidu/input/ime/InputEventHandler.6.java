package com.baidu.input.ime;
import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cand.ThemeOrnView;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.editor.DeleterDialog;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.inputtype.InputTypeManager;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.update.SkinTouchAreaCorrector;
import com.baidu.ThemeStatLogger;

public final class InputEventHandler implements InputConnectionServiceInterface{

	public ImeService imeService;
	
	private CandState	candState;
	
	private InputBarState inputBarState;

	public	KeyAction currentAction;

	private boolean capsLocked;

	public HintView hintView;

	public ThemeOrnView themeOrnView;

	public byte commitMode;
	
	private KeymapMac keymap;

	public InputStatMac inputStat;

	public InputAlertDialog alertDialog;

	private OptionDialog optionDialog;
	
	private DeleterDialog deleterDialog;

	private boolean	mWaitingRunner;

	//==多次点击按键处理
	private short	keyRepeatCount;
	private int[]	cycleChars;
	private int	cycleSize;
	private byte	cycleIndex;
	
	private boolean candidateActive;

	//笔画键显示字符
	private final static char[] STROKE_CHARS = { 0x0000, 0x4E00, 0x4E28, 0x4E3F, 0x4E36, 0x3125, '*',};
	
	//第二功能键对应的字符，按字母a-z排列
	private final static int[] CHAR_CODES = {
		26085, 26376, 37329, 26408, 27700, 28779, 22303,
		31481, 25096, 21313, 22823, 20013, 19968, 24339,
		20154, 24515, 25163, 21475, 23608, 24319, 23665,
		22899, 30000, 38627, 21340, 37325
	};
	
	
	
	public void handleBracketInput(String bracketStr){
		if(isPairOpening(bracketStr)){
			moveCursorBetweenPair(bracketStr);
		}
	}

	private void moveCursorBetweenPair(String bracketStr) {
		if (bracketStr == null || bracketStr.length() != 2) {
			return;
		}
		CharSequence textBeforeCursor = ImeInputConnHelper.getInstance().getTextBeforeCursor(1,
				0);
		char second = 0;
		if (textBeforeCursor != null && textBeforeCursor.length() > 0) {
			second = textBeforeCursor.charAt(0);
		}
		// The cursor moves back only when the char just before it is the closing bracket, which
		// puts it between the two chars of the pair.
		if (second == bracketStr.charAt(1)) {
			imeService.getCurrentInputConnection().clearMetaKeyStates(2);
			int cursorPos = getCursorPosition();
			imeService.getCurrentInputConnection().setSelection(
					cursorPos - 1, cursorPos - 1);
		}
		
	}

	private boolean isPairOpening(String bracketStr) {

		if (bracketStr == null || bracketStr.length() != 2) {
			return false;
		}
		char first = bracketStr.charAt(0);
		// Pairs whose closing char follows the opening one, like '(' and ')', match the first
		// test; '{', '<', '[' and their full-width forms are two code points apart, and '"' closes
		// with itself, so they are listed by name.
		if(first + 1 == bracketStr.charAt(1) || first == '{' || first == '<' || first == '['
				|| first == '｛' || first == '＜' || first == '［' || first == '"'){
			return true;
		}
		return false;
				
	}
	
	
	//清除ime内部状态
	public final void clearState() {
		this.keymap.keyPressed = false;
		this.candidateActive = false;
		if (this.hintView != null){
			this.hintView.hideHint(true);
		}
	}

	public final void dismissAllDialogs() {
		if (Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
			Global.keymapPopupView.dismiss();
		}
		
		if (optionDialog != null) {
			optionDialog.close();
			this.optionDialog = null;
		}
		
		if(deleterDialog != null){
			deleterDialog.close();
		}
		
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.dismiss();
			alertDialog = null;
		}
		
		try {
			if (Global.floatPopup != null && Global.floatPopup.isShowing()) {
				Global.floatPopup.dismiss();
			}
		} catch (final Exception e) {
		}
		
		if(Global.confirmDialog != null && Global.confirmDialog.isShowing()){
			Global.confirmDialog.dismiss();
		}
		
		this.hideUcSearchRedirection();
		dismissThemeOrnIfNeeded();
	}

	// 键盘可见且有候选时关闭主题装饰视图
	public final void dismissThemeOrnIfNeeded() {
		// Returns without dismissing when the keyboard is hidden, there are no candidates, or
		// there is no view.
		if(Global.imeService.softKeyboardView == null || !Global.imeService.softKeyboardView.isVisible(false) || Global.imeService.candidateView.candList.getCount(true) <= 0 || themeOrnView == null){
			return;
		}
		themeOrnView.dismiss();
	}

	private final void commitCandidate() {
		String resultStr = null;
		SkinTouchAreaCorrector.getInstance().cleanDynamicRects();
		if (inputBarState.fillCandidate(true, candState)) {
			switch (inputStat.inputMode) {
				case 17:
					if (inputStat.subState == 2) {
						resultStr = null;
						break;
					}
					resultStr = inputBarState.buildDisplayText(false);
					break;
				case 33:
				case 35:
					resultStr = candState.getSelected().value;
					break;
				default:
					resultStr = inputBarState.buildDisplayText(false);
					break;
			}
			// An empty or null result commits nothing, but the state is still reset.
			if (resultStr != null && resultStr.length() > 0)
				commitText(resultStr);

			resetState();
			if( inputStat.spaceMode == 1 )
				handleKey( 4 );
		}
	}
	
	public final void handleKey(KeyAction action) {
		handleKeyWithFlag(action, false);
	}

	public final void handleKeyWithFlag(KeyAction action, boolean searchFlag) {
		byte n = 5;

		switch (inputStat.inputMode) {
			case 33 :
				n = 1;
				break;
			case 34 :
				n = 3;
				break;
			case 35 :
				if( !Global.chineseMode )
					n = 4;
				break;
			case 38 :
				n = 10;
				break;
			case 39 :
				n = 11;
				break;
			case 54 :
				if( inputStat.baseMode == 33 ) {
					n = 1;
					break;
				}
				if( inputStat.baseMode == 35 ) {
					if( !Global.chineseMode )
						n = 4;
					break;
				}
				// 其他基础模式按默认处理
			default :
				// Count 0 makes handleKeyWithCount ignore the key; mode 54 with any other base
				// mode falls through to here.
				n = 0;
				break;
		}
		
		handleKeyWithCount(action, n, searchFlag);
	}

	public void handleKeyWithCount(KeyAction action, byte count, boolean searchFlag){

		// Zero or negative counts drop the key without any input.
		if (count > 0){
			if (searchFlag && this.isSearchInputActive()) {
				this.startInput(action, count);
			}
			else{
				this.finishInput(action, count);
			}
		}
	}

	private final void commitPlainKey() {
		boolean validChar = false;
		String hintText = null;
		if( currentAction.code != 0 ) {
			// The key code packs a type in bits 16 to 23 and the content in the low 16 bits; 65536
			// is type 0x01 and 720896 is type 0x0B.
			int commitType = currentAction.code & 0xff0000;
			int commitContent = currentAction.code & 0xffff;
			if (keymap.hintActive && !currentAction.isDirect) {
				switch (commitType) {
					case 0 :
						if( commitContent == 0 ) {
							validChar = false;
							break;
						}

						//==虚拟键盘被敲了，显示tip时后仍需要屏蔽不可用键
						if( !isKeyEnabled() ) {
							validChar = false;
							break;
						}

						//==大小写状态为1或2时字母显示为大写
						if( commitContent >= 'a'
								&& commitContent <= 'z'
								&& (currentAction.caseState == 2
									||	currentAction.caseState == 1) )
							commitContent -= 32;
						hintText = String.valueOf((char)commitContent);
						validChar = true;
						break;
					case 65536 :
						//==按键标签
						hintText = currentAction.label;
						validChar = true;
						break;
					case 720896 :
						//==笔画字符
						hintText = String.valueOf(STROKE_CHARS[ commitContent & 0x000F ]);
						validChar = true;
						break;
				}
			}
			if( validChar )
				showHint(String.valueOf(hintText), false);
			else
				showHint(null, true);
		}else{
			// A key with code 0 hides the hint and clears the waiting flag.
			showHint(null, true);
			mWaitingRunner = false;
		}

	}

	//多次点击循环输入的按键处理
	private final void commitMultiTapKey() {
		boolean validChar = false;
		String hintText = null;
		if( currentAction.code != 0 ) {
			int commitType = currentAction.code & 0xff0000;

			//==优先取keymap中按键配置的字符
			int keymapContent = -1;
			// Custom layouts skip the keymap lookup and use the low 16 bits of the action code.
			if(inputStat.isCustomLayout())
				keymapContent = -1;
			else
				keymapContent = Global.imeService.softKeyboardView.keyMap
						.getKeyFieldValue(currentAction.keyId, currentAction.button);
			int commitContent = -1;
			if( keymapContent != -1 ){
				commitContent = keymapContent & 0xffff;
			}else{
				commitContent = currentAction.code & 0xffff;
			}
			
			if( inputStat.multiTap ){
				if( !currentAction.isRepeat )
				{
					// keyRepeatCount holds the keyId of the last tapped key, so a repeat tap on
					// that key steps through the cycle and wraps to 0 at cycleSize.
					if( keyRepeatCount == currentAction.keyId )
					{
						//==点击同一键时在循环序列中前进
						if( cycleSize > 1 )
						{
							imeService.startRunner(-1);
							if( candState.hasCandidates() )
								this.resetState();
							cycleIndex++;
							if( cycleIndex >= cycleSize )
								cycleIndex = 0;
						}
					}
					else
					{
						//==点击不同键需要重新生成一个字符循环序列
						this.resetPendingState();

						if( candState.hasCandidates() )
							this.resetState();
						keyRepeatCount = currentAction.keyId;
						// Runs before keys[keyRepeatCount] is read, so a keyId past the end of the
						// key array is logged first.
						logKeymapMismatch();
						// Key codes above 65535 do not fit a char, so no cycle is built and
						// cycleSize 0 turns off cycling for this key.
						if (imeService.softKeyboardView.keyMap.keys[keyRepeatCount].charCode > 65535){
							//==按键配置超出字符范围
							cycleSize = 0;
							keyRepeatCount = 0;
						}
						else{
							// The returned array holds up to 15 candidate characters in slots 0 to
							// 14 and the cycle length in slot 15; zero slots are skipped when
							// compacting into cycleChars.
							char[] chrs = imeService.softKeyboardView.keyMap.keys[keyRepeatCount].getCycleChars(true);
							//==获取输入循环，下标15为循环长度
							cycleSize = chrs[15];
							cycleChars = new int[cycleSize];
							byte j = 0;	//填入下标
							// k ends up as the compacted index of raw slot 5, or of the next
							// non-zero slot after it; with non-zero slots 0, 2 and 5, j is 2 when
							// i reaches 5, so the cycle starts at cycleChars[2].
							byte k = 0;	//下标5的字符作为循环初始下标
							for( byte i=0; i<15; i++ ){
								if( i == 5 )
									k = j;
								if( chrs[i] != 0 ) {
									cycleChars[j] = chrs[i];
									j++;
								}
							}
							if( cycleSize > 1 )
								cycleIndex = k;
							else {
								// With one character or none there is nothing to cycle, and
								// clearing keyRepeatCount sends the next tap through the rebuild
								// branch.
								cycleIndex = 0;
								keyRepeatCount = 0;
							}
						}
					}
				}
				if( cycleSize > 1 )
				{
					// Keeps the index inside cycleChars when a stored index no longer fits the
					// current cycle.
					if( cycleIndex >= cycleSize || cycleIndex < 0 )
						cycleIndex = 0;
					// The cycled character replaces the key code and forces commit mode and type
					// 0, so the hint switch below treats it as a plain character.
					currentAction.code = cycleChars[cycleIndex];
					commitMode = 0;
					commitContent = cycleChars[cycleIndex];
					commitType = 0;
				}
			}

			if( keymap.hintActive && commitMode == 0 && !currentAction.isDirect ) {
				switch (commitType) {
					case 0 :
						if( commitContent == 0 ) {
							validChar = false;
							break;
						}

						//==虚拟键盘被敲了， 显示tip时后仍需要屏蔽不可用键
						if( !isKeyEnabled() ) {
							validChar = false;
							break;
						}

						if( (inputStat.inputMode == 38
								||	inputStat.inputMode == 39)
								&& currentAction.button == 2 ) {
							//==第二功能键映射为特殊字符
							if( inputStat.inputMode == 38 ) {
								if( InputTypeManager.keyMap != null )
									commitContent = InputTypeManager.keyMap.get(commitContent, commitContent);
							}
							else {
								// Letters a to z map by offset, so 'c' gives CHAR_CODES[2];
								// anything outside that range keeps its own code.
								int delta = commitContent-'a';
								if( delta < CHAR_CODES.length && delta >= 0 )
									commitContent = CHAR_CODES[delta];
							}
							hintText = String.valueOf((char)commitContent);
							validChar = true;
							break;
						}

						//==大小写状态为1或2时字母显示为大写
						if( commitContent >= 'a' && commitContent <= 'z'
								&& (currentAction.caseState == 2
									|| currentAction.caseState == 1) )
							commitContent -= 32;
						hintText = String.valueOf((char)commitContent);
						validChar = true;
						break;
					case 65536 :
						//==按键标签
						hintText = currentAction.label;
						validChar = true;
						break;
					case 720896 :
						//==笔画字符
						hintText = String.valueOf(STROKE_CHARS [ commitContent & 0x000F ]);
						validChar = true;
						break;
				}
			}

			if( validChar )
				showHint(String.valueOf(hintText), false);
			else
				showHint(null, true);

		}else{
			showHint(null, true);
			mWaitingRunner = false;
		}

	}

	//==记录按键下标超出keymap范围的情况
	private void	logKeymapMismatch(){
		if (imeService != null
				&& imeService.softKeyboardView != null
				&& imeService.softKeyboardView.keyMap != null){
		KeyMap map = imeService.softKeyboardView.keyMap;
		if (map.keys == null)
			return;
		if (keyRepeatCount < map.keys.length)
			return;
		final StringBuilder str = new StringBuilder(
				map.getClass().getSimpleName());
		str.append("|").append(currentAction.code);
		str.append("|").append(currentAction.keyId);
		str.append("|").append(currentAction.rowId);
		str.append("|").append(map.keys.length);
		if (map.keyboardInfo != null)
			str.append("|").append(map.keyboardInfo.name);
		ThemeStatLogger.log(6147, str.toString());
		}
	}
	
	private void adjustKeyCode(KeyAction action){
		int ret = action.code;
		switch( inputStat.inputMode ){
			case 35 :
				if( ret != 0x0027 && ret != 0x002A )
				{
					if( ret >= 0x0030 && ret <= 0x0039
							&& Global.featureFlags[4]
							&& Global.imeService.skinStatus.getState().isActive()
							&& !action.isDirect
							&& action.code == ret )
						action.directDigit = true;
					break;
				}
				// Apostrophe and '*' become 'z' when ASCII input is on, except that '*' keeps its
				// code in Chinese mode.
				if(isAsciiInputOn()){
					if( ret == 0x002A )
					{
						if( !Global.chineseMode)
							action.code = 0x007A;
						break;
					}
					action.code = 0x007A;
				}
				break;
			case 33 :
				if( ret >= 0x0030 && ret <= 0x0039
						&& Global.featureFlags[4]
						&& Global.imeService.skinStatus.getState().isActive()
						&& !action.isDirect
						&& action.code == ret )
					action.directDigit = true;
				break;
			default :
				break;
		}
	}
	
	private boolean isAsciiInputOn(){
		return Global.featureFlags[4] || capsLocked;
	}
	
	private boolean isCommittable(KeyAction action){
				
		int ret = action.code;
		
		if(action.isDirect){
			return true;
		}
		
		if (ret >= 0x0030 && ret <= 0x0039)
		{
			//数字直接可用的情况
			if( inputStat.inputMode != 34 )
				return Global.featureFlags[4];
		}
		else if (ret >= 0x0061 && ret <= 0x007A)
		{
			return true;
		}
		else if (ret == 0x0027 || ret == 0x002A)
		{
			// The apostrophe is also accepted in mode 33 with sub state 1, even when ASCII input
			// is off.
			if (isAsciiInputOn() || (ret == 0x0027 && inputStat.inputMode == 33
					&& inputStat.subState == 1)){
				return true;
			}
		}
		return false;
	}
	
	private boolean isSearchInputActive(){
		return Global.keyboardType == 1
				&& inputStat.inputMode == 33 && !Global.imeService.isSearchServiceOn();
	}
}
