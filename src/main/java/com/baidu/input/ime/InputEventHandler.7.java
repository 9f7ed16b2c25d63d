package com.baidu.input.ime;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import android.support.v4.util.ArrayMap;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.ime.ocr.ui.OcrCandView;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.inputconnection.InputConnectionServiceInterface;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.update.SkinTouchAreaCorrector;
import com.baidu.AlphaUtils;
import com.baidu.StatsReporter;
import java.util.Map;

public final class InputEventHandler implements InputConnectionServiceInterface {
	private boolean boolHwKeyDisplaySymbolBoard;
	public OperationHintDetector hintDetector;
	public SubList subList;
	public byte commitMode;
	private boolean listCandidateChosen;
	private boolean directInput;
	private boolean boolFloatMode;
	private SymFilterHelper mSymFilterHelper;
	public ImeService imeService;
	private KeymapMac keymap;
	private InputBarState inputBarState;
	private CandState candState;
	private ListState listState;
	public InputStatMac inputStat;
	private InputCodeHandler inputCodeHandler;
	public KeyAction currentAction;
	public KeyAction currentKey;

	/**
	 * Handles currentKey and returns true unless a default-branch key was appended while the
	 * located state is active and search input is active. If the previous delete closed the symbol
	 * board, this key is swallowed: both actions are reset and nothing else runs.
	 */
	private final boolean processKeyEvent() {
		boolean inSubList = true;
		if (boolHwKeyDisplaySymbolBoard) {
			boolHwKeyDisplaySymbolBoard = false;
			currentAction.reset();
			currentKey.reset();
		} else {
			if (!isCommittable(currentKey)) {
				waitForCoreThread();
			}
			Global.lastKeyCode = currentKey.code;
			// the high bits select the key category, the low bits hold its value
			final int keyType = currentKey.code & 0x00FF0000;
			// Example: code 720945 is 0xB0031, so keyType is 0xB0000 and keyValue is 0x31 (49).
			int keyValue = currentKey.code & 0x0000FFFF;
			directInput = shouldHandleKey(keyType, keyValue);
			// set when the delete key arrives with an empty input bar
			final int count = keyValue == 36 && inputBarState.getKeyCount() == 0
					&& !Global.featureFlags[9] ? 1 : 0;
			handleVoiceInput(keyType, (char) keyValue);
			if (Global.option.getFlag(1815)
					&& Global.keyboardType == 1) {
				if (currentKey.keySource != 2) {

					final int index = keymap.keymapType;
					// Only keymap types 1 to 14 are counted, into counters 1656 to 1669. For
					// example, type 3 counts index 1658.
					if (index > 0 && index <= 14) {
						Global.option.countIndex(1656 + index - 1);
					}
				}
			}
			// Pending input is committed before the selected candidate is read, for every key
			// except delete-type 0xF0000/36 and any 0xE0000 key.
			if (keyType != 0xF0000 || keyValue != 36) {
				if (keyType != 0xE0000)
					inputCodeHandler.commitBuffer();
			}
			final CoreString candString = candState.getSelectedItem();
			switch (keyType) {
			case 0x10000: {
				String dictCand = null;
				// The candidate is captured before resetState, which runs next in this branch.
				if (Global.featureFlags[4] && candState.hasCandidate()
						&& candString != null && candString.isAvailable()) {
					dictCand = candString.value;
				}
				resetState();
				if (Global.keyboardType == 1) {
					if (Global.option.getFlag(1812)
							&& Global.recSymbolHandler != null) {
						Global.recSymbolHandler.record(
								currentKey.text,
								keymap.keymapType);
					}
				}
				final String constStr = currentKey.text;
				if (isPairOpening(constStr)) {
					// A two-character text with a candidate is committed one character at a time,
					// with the candidate first only under the listed modes. The cursor is then
					// placed between the pair.
					if ((dictCand == null) || (constStr.length() != 2))
						commitText(constStr);
					else {
						if ((inputStat != null
								&& ((inputStat.inputMode == 17 && inputStat.subMode == 1)
										|| inputStat.keyboardMode != 16)) || isPendingSymbolState())
							commitText(dictCand);
						commitText(constStr.substring(0, 1));
						commitText(constStr.substring(1));
					}
					moveCursorBetweenPair(constStr);
				} else {
					if (dictCand != null)
						commitText(dictCand);
					commitText(constStr);
				}
				break;
			}

			case 0x20000: {
				final String tempStr = currentKey.text;
				if (tempStr != null) {
					resetState();
					// Drops the first two characters and keeps the rest as the keymap name. A text
					// shorter than two characters throws here.
					final String partStr = tempStr
							.substring(2);
					keymap.indexName = partStr;
					imeService.softKeyboardView.switchLanguage((byte) 0);
					inputStat.setState((byte) 52);
					keymap.dirty = true;
				}
				break;
			}

			case 0x70000:
				if (Global.option.getFlag(1815)
						&& listState.getCurrentIndex() == listState.getLastIndex()
						&& listState.getCurrentText() != null
						&& listState.getCurrentText().charAt(0) == '\u82f1') {
					Global.option.countEvent((short) 142);
				}
				handleKey((KeyAction) null);
				break;

			case 0x80000:
			case 0xE0000: {
				boolean inCandOperationMode;
				// Candidate-operation mode means input type 2 or handwriting mode.
				if (inputStat.inputType != 2
						&& !Global.hwMode) {
					inCandOperationMode = false;
				} else {
					inCandOperationMode = true;
				}
				if (inCandOperationMode && Global.recentSymbolManager != null) {
					if (candString != null && !candString.hasFlag((short) 8)) {
						Global.recentSymbolManager
								.add(candString.value);
					}
				}
				if (currentKey.oneShot) {
					handleFunctionKey(4);
				}
				// Index -27 passes this check even with a null value.
				if (candString != null
						&& (candString.value != null
								|| candString.index == -27)) {
					if (inCandOperationMode) {
						if (candString.isEmoji()) {
							applyEmojiCode(candString);
							if (candString.hasFlag((short) 4)) {
								if (Global.editorType != 2
										&& imeService != null
										&& imeService.isMmEdit() == false) {
									candString.value = AbsEmojiPicsManager
											.getInstance()
											.getEmojiName(
													candString.index,
													(byte) 1);
								}
								if ((null != AbsEmojiPicsManager
										.getInstance())
										&& AbsEmojiPicsManager.getInstance()
										.getPanelType() == 8
										&& !currentKey.oneShot) {
									Global.emojiCommitted = true;
								}
								Global.option.countEvent((short) 302);
								handleEmojiInput(candString.value);
							}
						} else {
							if (candString.index == -25) {
								Global.option.countEvent((short) 318);
							}
							sendStringInput(candString.value);
						}
						Global.lastCommit = null;
						// Leaves the case so handleInput is skipped. lastCommit is cleared only on
						// this path.
						break;
					}
					handleInput(candString);
				}
				break;
			}

			case 0x90000: {
				String userCandidate = null;
				if (subList.listMode == 3) {
					userCandidate = candString.value;
					listCandidateChosen = true;
				}
				Stats.of(StatsReporter.class).recordElapsed((byte) 9);
				Stats.of(StatsReporter.class).recordByte(
						(byte) 9, (byte) 0x1,
						(byte) (subList.getSelectedIndex() + 1));
				if (null != userCandidate) {
					Stats.of(StatsReporter.class).recordString(
							(byte) 17, (byte) 0x5, userCandidate);
				}
				// Captured before finishInput changes the input bar.
				final String temp = inputBarState.buildDisplayText(false);
				finishInput(null, (byte) 2);
				if (true == inputBarState.isFullyMatched()) {
					String part = inputBarState.buildDisplayText(false);
					inputCodeHandler.setComposingText(part, false);
					inputCodeHandler.commitBuffer();
					if (null != userCandidate && temp != null
							&& temp.length() > 0) {
						final int backIndex = temp.length() - 1;
						// Replaces the last character of the earlier text. For example, "abc" with
						// candidate "x" gives "abx".
						userCandidate = temp.substring(0, backIndex) + userCandidate;
					}
					if (inputStat.subMode == 1) {
						commitText(userCandidate);
					}
					maybeAppendSpace(userCandidate, false);

					logTraceInput(userCandidate);
					resetState();
				}
				break;
			}

			case 0xA0000: {
				if (currentKey.oneShot) {
					handleFunctionKey(4);
				}
				String cand = null;
				int index;
				switch (inputStat.candMode) {
				case 1:
				case 2:
					if (Global.featureFlags[4]) {
						if (candState.hasCandidate()) {
							imeService.copyFirstWord();
							final int[] matchInfo;
							// The match info is read under the core lock.
							synchronized (Global.imeCore) {
								matchInfo = Global.imeCore
										.PlMatchInfo(0);
							}
							if (inputStat.inputMode == 35
									&& Global.inlineMode) {
								// In mode 35 with inline input, the raw length overrides the match
								// end, so isAtEnd treats the input as fully matched.
								matchInfo[1] = inputBarState
										.getRawLength();
							}
							// The candidate is committed only when the match reaches the end.
							// Otherwise the sub list is just reset.
							if (inputBarState.isAtEnd(matchInfo[1])) {
								if (subList != null) {
									cand = subList
											.getSelectedAltItem();
									index = subList.getSelectedIndex();
									subList.reset();
								} else {
									index = 0;
								}
								if (Global.keyboardType == 1) {
									if (Global.option
											.getFlag(1812)
											&& Global.recSymbolHandler != null) {
										Global.recSymbolHandler.record(
												candString.value,
												keymap.keymapType);
									}
								}
								handleInput(candString);
							} else {
								if (subList != null) {
									subList.reset();
								}
								index = 0;
							}
						} else if (subList != null) {
							subList.reset();
							index = 0;
						} else {
							index = 0;
						}
						break;
					}
					resetPendingState();
					if (subList != null) {
						cand = subList.getSelectedAltItem();
						index = subList.getSelectedIndex();
						// The sub list is fully reset only while committing or composing.
						// Otherwise it keeps its items and loses only focus and selection.
						if (commitMode > 0 || candState.isComposing()) {
							subList.reset();
							break;
						}
						subList.clearFocus();
						subList.clearSelected();

					} else {
						index = 0;
					}
					break;
				case 3:
					if (subList != null) {
						cand = subList.getSelectedAltItem();
						index = subList.getSelectedIndex();
						subList.reset();
					} else {
						index = 0;
					}
					if (!Global.featureFlags[9] && candState.hasCandidate()) {
						imeService.copyFirstWord();
						handleInput(candString);
					}
					Global.queryHandWritingCmd();
					if (Global.featureFlags[56]) {
						if (imeService.softKeyboardView.extPanel != null) {
							imeService.softKeyboardView.extPanel
							.dismiss();
						}
					}

					break;
				default:
					if (subList != null) {
						cand = subList.getSelectedAltItem();
						index = subList.getSelectedIndex();
						subList.reset();
					} else {
						index = 0;
					}
					break;
				}

				if (candState.hasCandidate()) {
					resetState();
				}

				if (SmartReplyManager.getInstance().isReplyShowing()) {
					SmartReplyManager.getInstance().hideAll();
				}

				// The alternate item is dispatched by prefix. "Z+" switches keymap, "F" runs a
				// function key, and anything else is tried as an emoji path before being sent as
				// text.
				if (null != cand) {
					Stats.of(StatsReporter.class).recordElapsed((byte) 9);
					Stats.of(StatsReporter.class).recordByte(
							(byte) 9, (byte) 0x1,
							(byte) (index + 1));
					if (cand.startsWith("Z+")) {
						resetState();
						final String h = cand.substring(2);
						keymap.indexName = h;
						inputStat.setState((byte) 52);
						keymap.dirty = true;
					} else if (cand.startsWith("F")) {
						// For example, "F12" runs function key 12. Unparsable or non-positive
						// numbers leave 0, and nothing runs.
						final String functionStr = cand.substring(1);
						int functionVal = 0;
						try {
							functionVal = Integer.parseInt(functionStr);
						} catch (Exception e) {
						}
						if (functionVal > 0) {
							handleFunctionKey(functionVal);
						}
					} else {
						int patchIndex = -1;
						if (null != AbsEmojiPicsManager.getInstance()) {
							patchIndex = AbsEmojiPicsManager.getInstance()
									.getPathIndex(cand);
						}
						if (patchIndex >= 0) {
							// Ordinary editors get name form 1 through emoji input. Editor type 2
							// or MmEdit get name form 3 as plain text.
							if (Global.editorType != 2
									&& (null == imeService || false == imeService
									.isMmEdit())) {
								handleEmojiInput(AbsEmojiPicsManager
										.getInstance().getEmojiName(
												patchIndex,
												(byte) 1));
							} else
								sendStringInput(AbsEmojiPicsManager
										.getInstance().getEmojiName(
												patchIndex,
												(byte) 3));

						} else {
							sendStringInput(cand);
						}
					}
				}

				break;
			}

			case 0xB0000:
				// Codes 720945 to 720950 are recorded as stat values 240 to 245.
				if (currentKey.code >= 720945 && currentKey.code <= 720950) {
					Stats.of(StatsReporter.class).recordByte((byte) 8,
							(byte) 0x1, (byte) (currentKey.code - 720945 + 240));
				}
				handleKey(currentKey);
				break;

			case 0xC0000: {
				Global.featureFlags[9] = false;
				OcrCandView.getInstance().hide();
				SmartReplyManager.getInstance().reset();
				if (Global.imeService.candidateView != null
						&& Global.imeService.candidateView.candList != null) {
					Global.imeService.candidateView.candList.clear();
				}
				imeService.getSmartPredictor().reset();
				final byte realKeyMode = inputStat.getProcessedKeymode();
				if (realKeyMode == 37) {
					imeService.softKeyboardView.keyboardState.mode = 0;
					Global.featureFlags[8] = false;
				}
				// Associate mode: list items come from associateList only for processed key modes
				// 36 and 37.
				inputStat.candMode = 3;
				boolFloatMode = true;
				if (realKeyMode != 36 && realKeyMode != 37) {
					listState.setItems(null);
				} else {
					listState.setItems(Global.associateList);
				}
				candState.reset();
				Global.hwAssociate = true;
				Global.associateWord = "";
				// count the codes currently held by the input handler
				int codeCount;
				// Stops at the first absent index. For example, codes at 0, 1 and 2 give 3.
				for (codeCount = 0; inputCodeHandler.isCodeAt(codeCount); codeCount++) {
				}
				final String word = candState.getText(codeCount);
				if (word != null) {
					Global.associateWord = word;
					if (AbsEmojiPicsManager.getInstance() != null) {
						int index = AbsEmojiPicsManager.getInstance().getIndex(Global.associateWord);
						if (index > -1) {
							Global.associateWord = AbsEmojiPicsManager.getInstance().getEmojiName(index, (byte) 1);
						}
					}
				}
				if (imeService.softKeyboardView.extPanel != null && !Global.featureFlags[55]
						&& Global.associateWord.length() > 1) {
					if (realKeyMode == 36) {
						imeService.softKeyboardView.extPanel.show(imeService.softKeyboardView.primaryView);
					} else if (realKeyMode == 37) {
						imeService.softKeyboardView.extPanel.show(imeService.softKeyboardView.secondaryView);
					}
				}
				refreshCandidates();
				break;
			}

			case 0xF0000: {
				// Coordinates are cast to short and keep only the low 16 bits.
				short[] touchInfo = { (short) (keyValue + 128), (short) currentKey.touchX,
						(short) currentKey.touchY };
				byte pressureLevel = AlphaUtils.quantize(currentKey.pressure);
				byte areaLevel = AlphaUtils.quantize(currentKey.touchArea);
				Stats.of(StatsReporter.class).recordTouch((byte) 36, (byte) 15, touchInfo,
						pressureLevel, areaLevel);
				// In handwriting mode, function value 1 is remapped to 4.
				if (Global.hwMode && keyValue == 1) {
					keyValue = 4;
				}
				handleFunctionKey(keyValue);
				break;
			}

			default: {
				final boolean isCandVisible = Global.featureFlags[4];
				if (handleSymFilterKey(currentKey.code)) {
					break;
				}
				if (appendInputCode(currentKey)) {
					if (Global.keyboardType == 1) {
						if (keymap.isSpecialKey()) {
							if (!isCandVisible) {
								commitChar(currentKey.code);
								if (inputStat.keyboardMode == 48) {
									handleFunctionKey(4);
								}
							}
						} else if (inputStat.keyboardMode == 48) {
							handleFunctionKey(4);
						}
					}
					inSubList = !ServiceLocator3.getState().isActive() || !isSearchInputActive();
					break;
				}
				commitChar(currentKey.code);
				// A key committed as a plain character is not direct input, so neither the delete
				// hint nor the float-mode check treats it as direct.
				directInput = false;
				break;
			}
			}
			if (Global.deleteHintState != 2 && directInput && count != 0) {
				Global.deleteHintState = 1;
			}
			// The engine is flushed once, on the first non-direct key after associate mode was
			// entered, and this may be the same key that entered it.
			if (boolFloatMode && !directInput) {
				inputCodeHandler.flushEngine();
				boolFloatMode = false;
			}
			if (hintDetector != null) {
				hintDetector.dispatchEvent((byte) 1,
						keyType, keyValue);
				hintDetector.dispatchEvent((byte) 5,
						keyType, keyValue);
			}
			clearPendingKey(keyType, keyValue);
			// Only currentKey is reset here. currentAction is reset only on the swallowed-key
			// path.
			currentKey.reset();
		}
		return inSubList;
	}

	/**
	 * Works only in a special keymap. It returns true when the code maps to a non-empty symbol
	 * string, which is then sent followed by function key 4.
	 */
	private boolean handleSymFilterKey(int code) {
		if (keymap.isSpecialKey()) {
			if (mSymFilterHelper == null) {
				mSymFilterHelper = new SymFilterHelper();
			}

			ArrayMap<Character, String> map2 = mSymFilterHelper
					.getSymbolMap();
			String content = null;
			for (Map.Entry<Character, String> entrySet2 : map2.entrySet()) {
				if (code == entrySet2.getKey().charValue()) {
					content = entrySet2.getValue();
					break;
				}
			}
			// The map is cleared after every lookup, matched or not.
			map2.clear();
			if (!TextUtils.isEmpty(content)) {
				if (candState.hasCandidate()) {
					candState.dismiss();
				} else if (Global.featureFlags[4]) {
					commitCandidate();
				}
				sendStringInput(content);
				handleFunctionKey(4);
				return true;
			}
		}
		return false;
	}

	/**
	 * Teaches the core the chosen symbol. Flag 4 looks up the emoji name from the selected
	 * candidate's index; flag 8 uses the symbol dictionary and skips a '\0' symbol or a frequency
	 * of 0 or less.
	 */
	private void applyEmojiCode(CoreString string) {
		if (string != null) {
			if (string.hasFlag((short) 4)) {
				if (Global.imeCore != null) {
					String name = AbsEmojiPicsManager.getInstance()
							.getEmojiName(candState.getSelectedItem().index, (byte) 4);
					if (AbsEmojiPicsManager.getInstance().contains(name)) {
						Global.imeCore.learnSymbol(AbsEmojiPicsManager.getInstance().getCode(name), 0);
					}
				}
			} else if (string.hasFlag((short) 8)) {
				String value = string.value;
				if (value != null && value.length() > 0 && Global.symbolDict != null) {
					char symbol = Global.symbolDict.getSymbol(value, string.index);
					int frequency = Global.symbolDict.getFrequency(value);
					if (symbol != '\0' && frequency > 0 && Global.imeCore != null) {
						Global.imeCore.learnSymbol(symbol, frequency);
					}
				}
			}
		}
	}

	/**
	 * Returns true when the key was fully handled here. Keys consumed by the extension panel take
	 * priority when flag 56 is set.
	 */
	private final boolean handleNavKey(final int keyCode) {
		boolean dispatched;
		if (imeService.softKeyboardView.extPanel != null && Global.featureFlags[56]
				&& imeService.softKeyboardView.extPanel.consumeKey(keyCode)) {
			dispatched = true;
		} else {
			switch (keyCode) {
			case 36:
				if (null != hintDetector) {
					hintDetector.dispatchEvent((byte) 0, 983040, 36);
				}
				if (inputBarState.getKeyCount() > 0) {
					Stats.of(StatsReporter.class).recordByte(
							(byte) 18, (byte) 0x1, (byte) -92);
					Stats.of(StatsReporter.class).recordElapsed((byte) 18);
					Stats.of(StatsReporter.class).recordByte(
							(byte) 18, (byte) 0x06,
							(byte) inputBarState.getCursor());
				} else if (!getCandState().isComposing()) {
					Stats.of(StatsReporter.class).recordByte((byte) 19,
							(byte) 0x1, (byte) -92);
					ExtractedText extractedText = ImeInputConnHelper.getInstance()
							.getExtractedText(
									new ExtractedTextRequest(),
									0);
					if (extractedText != null) {
						Stats.of(StatsReporter.class).recordByte((byte) 19,
								(byte) 0x06,
								(byte) (extractedText.startOffset + extractedText.selectionEnd));
						logSelectionTrace(extractedText);
					}
				}
				// A deletion inside the input bar is always reported as handled.
				if (inputBarState.deleteBackward()) {
					if (inputStat.keyboardMode == 16) {
						finishInput(null, (byte) 2);
					} else if (inputStat.keyboardMode == 32
							|| keymap.isSpecialKey()) {
						listState.setSelectedIndex(0);
						if (subList != null) {
							subList.reset();
						}
						handleKey((KeyAction) null);
					}
					return true;
				}
				if (candState.isComposing() && !Global.hwMode) {
					if (keymap.symbolMode) {
						imeService.softKeyboardView.closeSymbolBoard();
						// Makes processKeyEvent swallow the next key.
						boolHwKeyDisplaySymbolBoard = true;
					}
					if (null != hintDetector) {
						hintDetector.dispatchEvent((byte) 0, -1,
								1);
					}
					deleteComposingChar();
					if (inputStat.inputMode == 17) {
						updateCommitText(null, true);
					}
					if (!TextUtils.isEmpty(Global.associateWord)
							&& inputStat.candMode == 3
							&& !Global.featureFlags[9]) {
						if (Global.imeCore != null) {
							synchronized (Global.imeCore) {
								Global.imeCore.PlQueryCmd(0, 64);
							}
						}
						Global.imeService.softKeyboardView.candidateBar.update(false);
					} else {
						if (imeService.getSmartPredictor()
								.consumeDelete()) {
							// A delete taken by the smart predictor is reported as not handled.
							return false;
						}
						resetState();
					}
					return true;
				}
				if (inputStat.inputType == 1) {
					deleteComposingChar();
					resetState();
					return true;
				}
				break;

			case 38:
				if (inputStat.candMode == 3 && Global.hwAssociate) {
					if (inputStat.getAssociateCount() >= 1) {
						if (candState.hasCandidate()) {
							imeService.copyFirstWord();
							handleInput(candState.getSelectedItem());
							if (currentKey.oneShot) {
								handleFunctionKey(4);
							}
						} else {
							resetState();
						}
					} else {
						clearComposing(true);
					}
					if (inputStat.inputType == 1) {
						handleFunctionKey(4);
					}
					return true;
				}
				if (inputStat.inputType < 2
						&& !Global.hwMode) {
					if (Global.keyboardType != 2
							&& !ImePref.leftKeyCommits) {
						if (Global.featureFlags[4]) {
							if (candState.hasCandidate()) {
								handleInput(candState.getSelectedItem());
								SkinTouchAreaCorrector.getInstance().exportMisKeyTrace();
								if (currentKey.oneShot) {
									handleFunctionKey(4);
								}
							} else {
								commitCandidate();
							}
							return true;
						}
						resetPendingState();
						resetState();
					} else {
						if (candState.hasCandidate()) {
							if (Global.keyboardType != 2) {
								final CoreString fistCand = imeService.candidateView.candList
										.getFirst();
								if (fistCand != null) {
									handleInput(fistCand);
								} else {
									commitText(String.valueOf(' '));
									resetState();
								}
							} else
								handleInput(candState.getSelectedItem());
							if (currentKey.oneShot) {
								handleFunctionKey(4);
							}
							return true;
						}
						if (Global.featureFlags[4]) {
							commitCandidate();
							return true;
						}
						resetPendingState();
						resetState();
					}
				}
				return false;

			case 39:
				if (inputStat.candMode == 3) {
					if (inputStat.getAssociateCount() >= 1
							&& !Global.featureFlags[9]) {
						if (candState.hasCandidate()) {
							imeService.copyFirstWord();
							handleInput(candState.getSelectedItem());
						}
					} else {
						clearComposing(true);
					}
					resetState();
					// Ends with dispatched false even after committing or resetting.
					break;
				}
				if (!GameKeyboardManager.getInstance().tryConfirmCorpusSetting()) {
					if (Global.featureFlags[4]) {
						commitCandidate();
						GameKeyboardManager.getInstance().recordCurrentText();
						return true;
					}
					if (inputStat.inputType < 2
							&& !Global.hwMode) {
						if (candState.isComposing()) {
							resetState();
						} else if (inputStat.inputType == 1) {
							resetState();
						}
					}
					GameKeyboardManager.getInstance().recordCurrentText();
				}
				break;

			case 40: {
				CloudOutputService result = CloudDataManager.getInstance().getResult();
				if (result != null && result.getSugAction() == null) {
					CloudDataManager.getInstance().setCloudUsageLog(result.word, (short) 4);
				}
				switch (inputStat.candMode) {
				case 3:
					// In associate mode, the clear runs only with handwriting association or
					// composing text.
					if (!Global.hwAssociate && !candState.isComposing()) {
						break;
					}
					commitText("");
					Global.queryHandWritingCmd();
					resetState();
					return true;
				default:
					if (!candState.isComposing() && !Global.featureFlags[4]) {
						break;
					}
					commitText("");
					SkinTouchAreaCorrector.getInstance().cleanDynamicRects();
					// The clear query runs under the core lock, like the other core queries.
					synchronized (Global.imeCore) {
						Global.imeCore.PlQueryCmd(0, 2);
					}
					if (inputStat.inputMode == 17) {
						updateCommitText(null, true);
					}
					resetState();
					return true;
				}
				break;
			}

			default:
				break;
			}
			dispatched = false;
		}
		return dispatched;
	}
}
