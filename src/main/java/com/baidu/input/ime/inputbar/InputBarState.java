/*
 * Tracks the input bar of an input method: the raw key presses, the text already committed from
 * them, the keys confirmed as composed pieces, and a cursor, and keeps these in step with the
 * native engine in Global.imeCore. Keys enter through addKey and leave through deleteBackward.
 * commitText and addCompositionEvent record engine commits (type 0) and confirmed compositions
 * (type 1) as InputCommitEvent entries, which undoCommit and removeCommitsAt take back. Most
 * methods share three offsets: cursorStart counts keys consumed by engine commits, confirmedEnd
 * ends the confirmed keys, and cursor is a display position that toKeyIndex and displayToKeyCount
 * convert to and from key indexes. Display text is built from inputBuffer plus the engine's show
 * text, which refreshShowText splits per key into pieceLengths.
 */
package com.baidu.input.ime.inputbar;

import com.baidu.ActionLogger;
import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.IImeState;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputCodeHandler;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.KeyAction;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InputBarState implements IImeState {
	private List<InputCommitEvent> commitEvents;
	/**
	 * Number of leading keys already turned into text in inputBuffer by engine commits; the
	 * uncommitted keys start at this index.
	 */
	private int cursorStart;
	/**
	 * Key index where the confirmed keys end; keys from cursorStart up to here are confirmed but
	 * not yet committed, and commitText raises it to at least cursorStart.
	 */
	private int confirmedEnd;
	/**
	 * Position in display units: each committed character counts one and each later key counts
	 * one; toKeyIndex turns it into a key index.
	 */
	private int cursor;
	private StringBuilder inputBuffer;
	/**
	 * Engine show text for the uncommitted keys; cleared whenever keys or commits change and
	 * refilled by refreshShowText.
	 */
	private String showText;
	/**
	 * Display mode; commitText switches 0 to 1 while composing, and mode 2 changes how display
	 * text is split and which engine mode the core queries get.
	 */
	private byte mode;
	/**
	 * Cap on the key count enforced by addKey; each branch of setLimitsForMode keeps it at most
	 * 63, one below the 64-slot buffers.
	 */
	private byte maxLength;
	private byte wrapLength;

	/**
	 * Copies of every accepted key press; null until the first addKey after reset.
	 */
	private List<KeyAction> keyActions;

	/**
	 * Whether keys are inserted and deleted at the cursor rather than at the end; recomputed by
	 * updateComposing before each insert.
	 */
	private boolean composing;
	/**
	 * When set, the next deleteBackward outside composing undoes the latest commit instead of
	 * removing a key; applySegments sets it and addKey clears it.
	 */
	private boolean undoPending;
	private byte[] committedLengths; // input key count of each commit
	private byte[] committedSources; // text length of each commit
	/**
	 * Number of valid entries in committedLengths and committedSources; commitText stops recording
	 * once it passes 63.
	 */
	private int commitCount;
	private int segmentCount;
	/**
	 * Key length of each committed segment, 63 slots, allocated lazily; segmentCount counts the
	 * used ones and deleteBackward takes back the last.
	 */
	private int[] segments;
	/**
	 * Dirty flag for callers, set on each content change.
	 */
	private boolean changed;
	/**
	 * Engine mode passed to core queries; processPendingOp swaps it for 12 while mode is 2.
	 */
	private byte engineMode;
	/**
	 * Uncommitted key codes handed to the core, zero-terminated after rawLength bytes by
	 * prepareEncase.
	 */
	private byte[] rawChars;
	private byte rawLength;
	private StringBuilder englishBuffer;
	/**
	 * Per-key case flags sent to the core: bit 1 from the key flags, bit 4 for shift on engines 33
	 * and 17; slots after the keys are padded from global flags.
	 */
	private byte[] encaseFlags;
	/**
	 * Show-text length of each uncommitted key, indexed from cursorStart.
	 */
	private byte[] pieceLengths;
	private byte[] kpChars; // keypress char
	private byte[] kpTypes; // keypress type
	private int kpDataCount;
	private List<Byte> pendingOps; // pending operations
	private InputStatMac inputStat;
	private InputCodeHandler codeHandler;

	/**
	 * Buffers are allocated first so methods that index them, such as reset and clearRawChars,
	 * work before any key arrives.
	 */
	public InputBarState(ImeService is) {
		initState();
		inputStat = is.inputStat;
		codeHandler = ImeService.inputCodeHandler;
	}

	/**
	 * Keeps the fixed arrays and zeroes the kp ones; pendingOps is emptied in place so the object
	 * used as its lock stays the same.
	 */
	public void reset() {
		clearRawChars();

		inputBuffer = null;
		englishBuffer = null;
		keyActions = null;
		commitEvents = null;
		setShowText(null);
		cursorStart = 0;
		confirmedEnd = 0;
		cursor = 0;
		segmentCount = 0;
		segments = null;
		commitCount = 0;
		committedSources = null;
		committedLengths = null;
		changed = false;
		pieceLengths = null;
		undoPending = false;
		kpDataCount = 0;
		Arrays.fill(kpChars, (byte) 0);
		Arrays.fill(kpTypes, (byte) 0);
		if (pendingOps != null) {
			pendingOps.clear();
		}

		updateCommitFlag(); // DO NOT forget this!
	}

	/**
	 * Stores a copy of the key and reports whether it was taken; false when the cap is hit or an
	 * apostrophe would sit next to another. While composing, the key goes in at the cursor's key
	 * index and the cursor steps past it, after composition events at or after that point are
	 * dropped; otherwise it is appended. In special mode an op 1 is queued for processPendingOp.
	 */
	public final boolean addKey(KeyAction keyAction) {
		// The first key after reset starts a new commit history.
		if (keyActions == null) {
			commitCount = 0;
			kpDataCount = 0;
			ensureBuffers();
		}

		int pendingLength = keyActions.size();
		if (pendingLength >= maxLength) {
			return false;
		} else if (keyAction.code == '\'' && pendingLength > 0) {
			boolean within = false;
			switch (engineMode) {
			case 1:
				within = inputStat.subMode == 1;
				break;

			case 3:
				within = true;
				break;
			}

			if (!within) {
				// an apostrophe next to another apostrophe is rejected
				int keyAt = pendingLength - 1;
				// While composing, neighbours are looked up around the cursor instead of at the
				// end, except in engine mode 1 with the English key option. Example: keys a ' b
				// with the cursor at key index 2 give keyAt 1, an apostrophe, so the new one is
				// refused.
				if (composing) {
					if (engineMode != 1 || !ImePref.englishKeyOption) {
						keyAt = toKeyIndex(cursor) - 1;
					}
				}
				int nextKey = keyAt + 1;
				if ((keyAt >= 0 && keyAt < pendingLength &&
						keyActions.get(keyAt).code == '\'') ||
						(nextKey >= 0 && nextKey < pendingLength &&
						keyActions.get(nextKey).code == '\'')) {
					return false;
				}
			}
		}

		KeyAction keyEvent = new KeyAction();
		keyEvent.copyFrom(keyAction);
		updateComposing(); // first, check before adding
		if (composing) {
			int keyAt = toKeyIndex(cursor);

			// Composition events covering, following or ending at the insert point are dropped,
			// since the keys under them shift.
			removeCommitsAt(keyAt, false);
			// A key index past the end appends rather than letting add(index) throw.
			if (keyAt > keyActions.size()) {
				keyActions.add(keyEvent);
			} else {
				keyActions.add(keyAt, keyEvent);
			}

			cursor++;
		} else {
			keyActions.add(keyEvent);
		}

		if (isSpecialMode()) {
			if (pendingOps != null) {
				synchronized (pendingOps) {
					pendingOps.add(Byte.valueOf((byte) 1));
				}
			}
		}

		// Show text no longer matches the keys, so it stays cleared until refreshShowText.
		setShowText(null);
		changed = true;
		undoPending = false; // reset undo mark
		return true;
	}

	/**
	 * Only in this mode (input type 33, sub mode 2) are key additions and deletions queued in
	 * pendingOps.
	 */
	public final boolean isSpecialMode() {
		return inputStat.inputType == 33 &&
		inputStat.subMode == 2;
	}

	/**
	 * Drops, newest first, each composition event in the uncommitted area that starts after keyAt
	 * or covers it; with removeBefore false, an event ending exactly at keyAt goes too.
	 * confirmedEnd moves back to each removed event's start, and the core is told once per
	 * removal. Example: an event at 2 spanning 3 keys is removed for keyAt 5 when removeBefore is
	 * false (2 + 3 >= 5) and kept when it is true.
	 */
	public final void removeCommitsAt(int keyAt, boolean removeBefore) {
		if (keyAt < confirmedEnd) {
			for (int i = commitEvents.size() - 1; i >= 0; i--) {
				InputCommitEvent ce = commitEvents.get(i);
				if (ce.type == 1 && ce.startPos >= cursorStart && ce.spanLength > 0 &&
						(ce.startPos > keyAt ||
								(ce.startPos <= keyAt && ce.startPos + ce.spanLength > keyAt) ||
								(!removeBefore && ce.startPos <= keyAt &&
										ce.startPos + ce.spanLength >= keyAt))) {
					confirmedEnd = ce.startPos;
					commitEvents.remove(i);
					synchronized (Global.imeCore) {
						Global.imeCore.PlQueryCmd(1, 32);
					}
				}
			}
		}
		updateCommitFlag();
	}

	/**
	 * Swaps each commit's text length for its key count. Example: one commit turned 3 keys into 2
	 * characters, so display position 4 maps to 4 + 3 - 2 = 5.
	 */
	private final int toKeyIndex(int candidateIndex) {
		return candidateIndex + getMatchLength() - sumCommittedSources();
	}

	/**
	 * Keys consumed by all recorded commits.
	 */
	private final int getMatchLength() {
		int len = 0;
		if (commitCount > 0) {
			for (int i = 0; i < commitCount; i++) {
				len += committedLengths[i];
			}
		}
		return len;
	}

	/**
	 * Characters produced by all recorded commits.
	 */
	private final int sumCommittedSources() {
		int len = 0;
		if (commitCount > 0) {
			for (int i = 0; i < commitCount; i++) {
				len += committedSources[i];
			}
		}
		return len;
	}

	/**
	 * Maps a display offset to a cursor value: inside inputBuffer it is unchanged; past it, each
	 * following key adds its piece length until the offset is reached, counting one per key.
	 * Example: buffer length 2, pieces 1, 2, 1 and offset 5 give lengths 3 then 5, so 4. Returns 0
	 * with no keys.
	 */
	public final int displayToKeyCount(int candidateIndex) {
		if (keyActions == null || keyActions.isEmpty()) {
			return 0;
		}
		int keyIndex = 0;
		int length = inputBuffer == null ? 0 : inputBuffer.length();

		if (inputBuffer != null && candidateIndex <= inputBuffer.length()) {
			keyIndex = candidateIndex;
		} else {
			length = inputBuffer == null ? 0 : inputBuffer.length();
			keyIndex = length;
			int index = 0;
			while (cursorStart + index < keyActions.size() &&
					length < candidateIndex) {
				length += pieceLengthAt(index);
				keyIndex++;
				index++;
			}
		}
		return keyIndex;
	}

	public void moveCursorTo(int index) {
		cursor = displayToKeyCount(index);
	}

	/**
	 * Out-of-range positions count as zero, so callers can probe i - 1 and i + 1; pieceLengths
	 * must already be filled.
	 */
	private final int pieceLengthAt(int position) {
		if (position >= 0 && position < pieceLengths.length) {
			return pieceLengths[position];
		}
		return 0;
	}

	/**
	 * Turns the compacted kp arrays into one KpInputData per live entry, each with a start offset
	 * in display text and a length. The start is the buffer length plus the pieces before the
	 * entry's span; types 2 and 18 also span the previous key, type 8 the next one. Example:
	 * buffer length 1, pieces 1, 2, 1 and a type 2 entry at 2 start at 1 + 1 = 2 with length 2 + 1
	 * = 3. Returns null when the preference is off or nothing was found.
	 */
	public final KpInputData[] buildKpData() {
		KpInputData[] datas = null;
		if (ImePref.key39Enabled && kpChars != null && kpTypes != null && kpDataCount > 0) {
			datas = new KpInputData[kpDataCount];
			int datasIdx = 0;
			for (int i = 0; i < kpChars.length && datasIdx < kpDataCount; i++) {
				if (kpTypes[i] == 0) {
					continue;
				}
				int startPos = inputBuffer != null ? inputBuffer.length() : 0;
				int last = kpTypes[i] == 2 ||
						kpTypes[i] == 18 ? i - 2 : i - 1;
				for (int pos = 0; pos <= last; pos++) {
					startPos += pieceLengthAt(pos);
				}
				int lastPos = 0;
				switch (kpTypes[i]) {
				case 1:
				case 4:
					lastPos = pieceLengthAt(i);
					break;

				case 2:
				case 18:
					lastPos = pieceLengthAt(i - 1) + pieceLengthAt(i);
					break;

				case 8:
					lastPos = pieceLengthAt(i) + pieceLengthAt(i + 1);
					break;
				}
				datas[datasIdx++] = new KpInputData(startPos, lastPos, (char) kpChars[i],
						kpTypes[i]);
				// A pair of type 8 entries yields one record; the second is skipped.
				if (kpTypes[i] == 8 && i + 1 < kpTypes.length &&
						kpTypes[i + 1] == 8) {
					i++;
				}
			}
		}
		return datas;
	}

	/**
	 * True only when keys exist and every one is consumed by an engine commit.
	 */
	public boolean isAllConfirmed() {
		return keyActions != null && keyActions.size() > 0 &&
				keyActions.size() <= cursorStart;
	}

	/**
	 * Handles backspace and returns whether the bar should be redrawn; false when nothing is left
	 * to show or nothing could be undone. Outside composing it undoes a commit or drops the last
	 * key. While composing it deletes the key before the cursor, or, with the cursor in committed
	 * text, takes back the last committed segment.
	 */
	public final boolean deleteBackward() {
		boolean invalidate = true;
		if (keyActions == null || keyActions.size() == 0) {
			return false;
		} else if (!composing) {
			if (undoPending) {
				invalidate = undoCommit();
			} else {
				int pendingLength = keyActions.size();

				// With one key left, backspace clears the input through the code handler.
				if (pendingLength > 1) {
					// Every key is committed: one committed character goes and both offsets step
					// back, while the key list is kept.
					if (cursorStart >= pendingLength) {
						cursorStart--;
						confirmedEnd--;
						inputBuffer.deleteCharAt(cursorStart);
					} else {
						keyActions.remove(--pendingLength);
						// Dropping a key into the confirmed range undoes the latest commit through
						// a recursive call with undoPending forced on; it is reset so the next
						// backspace deletes a key again.
						if (pendingLength <= confirmedEnd) {
							undoPending = true;
							deleteBackward();
							undoPending = false;
						}
						if (isSpecialMode()) {
							if (pendingOps != null) {
								synchronized (pendingOps) {
									pendingOps.add(Byte.valueOf((byte) 2));
								}
							}
						}
					}
					changed = true;
					invalidate = true;
				} else {
					codeHandler.reset();
					invalidate = false;
				}
			}
		} else {
			// The cursor is in the uncommitted keys, or there are no commits to take back.
			if (commitCount <= 0 || toKeyIndex(cursor) > cursorStart) {
				// Cursor 0 with keys present deletes nothing but still asks for a redraw.
				if (cursor < 1) {
					if (cursor != 0 || keyActions.isEmpty()) {
						codeHandler.reset();
						invalidate = false;
					}
				} else {
					int keyAt = toKeyIndex(cursor) - 1;

					// removeBefore true keeps an event that ends just before the deleted key.
					if (keyAt < confirmedEnd) {
						removeCommitsAt(keyAt, true);
					}
					keyActions.remove(keyAt);
					cursor--;

					if (isSpecialMode()) {
						if (pendingOps != null) {
							synchronized (pendingOps) {
								pendingOps.add(Byte.valueOf((byte) 2));
							}
						}
					}

					changed = true;
					if (keyActions == null || keyActions.isEmpty()) {
						codeHandler.reset();
						invalidate = false;
					}
				}
			} else if (cursor != 0 || keyActions == null || keyActions.isEmpty()) {
				// take back the last segment of the latest engine commit
				InputCommitEvent ce = null;
				for (int i = commitEvents.size() - 1; i >= 0; --i) {
					InputCommitEvent event = commitEvents.get(i);
					if (event.type == 0) {
						ce = event;
						break;
					}
				}

				// Without an engine commit or recorded segments, the whole latest commit is undone
				// instead.
				if (ce == null || segments == null) {
					invalidate = undoCommit();
				} else {
					try {
						// The last segment's keys are the tail of the last commit's keys, and
						// keyAt is where that commit's keys begin. Example: commits of 4 and 5
						// keys with a last segment of 2 remove indexes 8 then 7.
						int commitIndex = commitCount - 1;
						int segLength = segments[segmentCount - 1];
						int keyAt = 0;
						for (int j = 0; j < commitIndex; j++) {
							keyAt += committedLengths[j];
						}

						// Removing from the highest index down keeps the lower indexes valid.
						for (int i = committedLengths[commitIndex] - 1;
								i >= committedLengths[commitIndex] - segLength; i--) {
							keyActions.remove(keyAt + i);
						}

						int endPos = 0;
						// A commit of several characters loses one character and the segment's
						// keys, while a one-character commit is dropped whole; endPos is where the
						// removed keys began.
						if (committedSources[commitIndex] > 1) {
							committedSources[commitIndex]--;
							committedLengths[commitIndex] -= segLength;

							ce.spanLength -= segLength;
							endPos = ce.startPos + ce.spanLength;
						} else {
							endPos = ce.startPos;
							commitEvents.remove(ce);
							--commitCount;
						}
						// Composition events inside the removed keys go; later ones shift left by
						// the segment length.
						for (int i = commitEvents.size() - 1; i >= 0; i--) {
							InputCommitEvent compEvent = commitEvents.get(i);
							if (compEvent.type == 1 && compEvent.startPos >= endPos &&
									compEvent.spanLength > 0) {
								if (compEvent.startPos + compEvent.spanLength <=
										endPos + segLength) {
									commitEvents.remove(i);
								} else if (compEvent.startPos >= endPos + segLength) {
									compEvent.startPos -= segLength;
								}
							}
						}

						cursor--;

						inputBuffer.deleteCharAt(cursor);
						if (inputBuffer.length() == 0) {
							inputBuffer = null;
						}

						cursorStart -= segLength;
						confirmedEnd -= segLength;
						segmentCount--;

						synchronized (Global.imeCore) {
							Global.imeCore.PlQueryCmd(1, 5);
						}
						changed = true;
					} catch (Exception e) {
						// partial updates are kept
					}
					if (keyActions == null || keyActions.isEmpty()) {
						invalidate = false;
					}
				}
			}
		}

		updateCommitFlag(); // DO NOT forget this!!
		return invalidate;
	}

	/**
	 * Joins committed text and show text. In composing mode 2 the show text of confirmed keys is
	 * glued to the committed text and the rest follows; a space goes between them when addSpace is
	 * set and either keys are confirmed or committed text exists. Example: buffer "x", show text
	 * "abcd", one confirmed key of piece 1: "xa bcd", or "xabcd" without addSpace.
	 */
	public final String buildDisplayText(boolean addSpace) {
		StringBuilder text = new StringBuilder();
		boolean hasText = false;
		if (inputBuffer != null && inputBuffer.length() != 0) {
			hasText = true;
			text.append(inputBuffer);
		}

		if (composing && mode == 2) {
			String suffix = showText;
			boolean separate = true;
			if (confirmedEnd > cursorStart) {
				int committedLength = 0;
				for (int i = cursorStart; i < confirmedEnd; i++) {
					committedLength += pieceLengths[i - cursorStart];
				}
				if (committedLength > 0 && committedLength <= showText.length()) {
					text.append(showText.substring(0, committedLength));
					suffix = showText.substring(committedLength);
				}
			} else {
				separate = hasText;
			}

			if (suffix != null && suffix.length() > 0) {
				if (addSpace && separate) {
					text.append(' ');
				}
				text.append(suffix);
			}
		} else if (showText != null && showText.length() > 0) {
			text.append(showText);
		}

		return text.toString();
	}

	/**
	 * Counts non-space characters among the first sourceCount positions, ignoring positions past
	 * the end, which strips separators added by buildDisplayText(true). Example: "ab cd" with 4
	 * gives 3.
	 */
	public final int countNonSpace(String text, int sourceCount) {
		int length = 0;
		for (int i = 0; i < sourceCount; i++) {
			if (i < text.length() && text.charAt(i) != ' ') {
				length++;
			}
		}
		return length;
	}

	/**
	 * True when nothing is unconfirmed or an unconfirmed key is literal or an apostrophe; false
	 * only when every unconfirmed key is plain.
	 */
	public final boolean hasUnconfirmedSpecial() {
		if (keyActions == null || keyActions.size() <= confirmedEnd) {
			return true; // ALL CONFIRMED
		}
		for (int i = confirmedEnd; i >= 0 && i < keyActions.size(); i++) {
			if (keyActions.get(i).literal || keyActions.get(i).code == '\'') {
				return true;
			}
		}
		return false;
	}

	/**
	 * -1 means no count applies. Engine mode 1 counts composition events, only with the English
	 * count option on, the current keyboard's composing edit option off and keys confirmed; engine
	 * mode 2 asks the core, or gives 0 without one.
	 */
	public final int queryEngineCount() {
		int matchCount = -1;
		switch (engineMode) {
		case 1:
			if (ImePref.englishCountEnabled &&
					((Global.keyboardType == 1 && !ImePref.composingEditSoftKeyboard) ||
							(Global.keyboardType == 2 && !ImePref.composingEditHardKeyboard)) &&
							cursorStart < confirmedEnd && commitEvents != null) {
				matchCount = 0;
				for (InputCommitEvent ce : commitEvents) {
					if (ce == null) {
						continue;
					} else if (ce.type == 1) {
						++matchCount;
					}
				}
			}
			break;

		case 2:
			matchCount = 0;
			if (Global.imeCore != null) {
				synchronized (Global.imeCore) {
					matchCount = Global.imeCore.PlQueryCmd(0, 63);
				}
			}
			break;
		}
		return matchCount;
	}

	/**
	 * Engine mode 2 only: true when the core's count equals the key count.
	 */
	public final boolean isFullyMatched() {
		return engineMode == 2 && keyActions != null &&
				keyActions.size() > 0 && queryEngineCount() == keyActions.size();
	}

	/**
	 * Records that the engine turned the first keyCount uncommitted keys into text: appends it,
	 * adds a type 0 event, advances cursorStart and stores the key and character counts. Nothing
	 * happens once 64 commits exist, which keeps the 64-slot arrays in range. text must be
	 * non-null whenever keys exist, since its length is read.
	 */
	public final void commitText(String text, int keyCount) {
		ensureBuffers();

		if (commitCount <= 63) {

			// beforeCount is the cursor value at the end of the non-space display text, taken
			// before the text is appended.
			int beforeCount = 0;
			if (composing && keyActions != null) {
				String text1 = buildDisplayText(true);
				int length = text1.length();
				length = countNonSpace(text1, length);
				beforeCount = displayToKeyCount(length);
			}

			if (text != null) {
				if (inputBuffer == null) {
					inputBuffer = new StringBuilder();
				}
				inputBuffer.append(text);
			}

			if (keyActions != null) {
				if (composing) {
					// Segment lengths are split at apostrophes, each closing a segment that
					// includes it. Example: keys n i ' h a ' give 3 and 3; keys after the last
					// apostrophe are not recorded.
					if (inputStat.primaryMode == 32 && inputStat.inputType == 34) {
						if (segments == null) {
							segments = new int[63];
						}
						int segIndex = segmentCount;
						int length = 0;
						for (int i = 0; i < keyCount; i++) {
							length++;
							if (keyActions.get(cursorStart + i).code == '\'') {
								segments[segIndex++] = length;
								length = 0;
							}
						}
					}
					if (mode == 0) {
						setMode((byte) 1);
					}

					// keyCount keys become text.length() characters, so the cursor shifts by the
					// difference. Example: beforeCount 5 with 3 keys committed as 2 characters
					// gives 5 + 2 - 3 = 4.
					cursor = text.length() + beforeCount - keyCount;
				}

				commitEvents.add(new InputCommitEvent((byte) 0, keyCount,
						cursorStart, keyCount));
				cursorStart += keyCount;
				// An engine commit can reach past the confirmed keys, so confirmedEnd is raised to
				// at least cursorStart.
				if (confirmedEnd < cursorStart) {
					confirmedEnd = cursorStart;
				}

				// Counts fit in a byte since keys are capped at 63.
				committedLengths[commitCount] = (byte) keyCount;
				committedSources[commitCount] = (byte) text.length();

				commitCount++;
			}

			setShowText(null);

			changed = true;

			updateCommitFlag(); // DO NOT forget this!!
		}
	}

	/**
	 * Takes back the newest event and returns whether anything was undone. A composition event
	 * only returns its keys to the unconfirmed range. An engine commit gives back its keys:
	 * cursorStart moves back by its key count, its characters come off the end of inputBuffer, and
	 * confirmedEnd is recomputed from the newest composition event. Each undo notifies the core.
	 */
	public final boolean undoCommit() {
		boolean valid = false;
		if (commitEvents == null || commitEvents.size() <= 0) {
			valid = false;
		} else {
			InputCommitEvent ce = commitEvents.remove(commitEvents.size() - 1);
			if (commitEvents.isEmpty()) {
				undoPending = false;
			}

			if (ce.type != 0) {
				confirmedEnd = ce.startPos;
				synchronized (Global.imeCore) {
					Global.imeCore.PlQueryCmd(1, 32);
				}

				changed = true;
				valid = true;
			} else {
				if (commitCount > 0) {
					int index = commitCount - 1;
					// srcCount is the commit's key count and keyCount2 its character count.
					byte srcCount = committedLengths[index];
					cursorStart -= srcCount;

					byte keyCount2 = committedSources[index];
					--commitCount;
					if (composing) {
						// Inverse of commitText's cursor step. Example: cursor 4 after 3 keys
						// became 2 characters returns to 4 - 2 + 3 = 5.
						cursor = cursor - keyCount2 + srcCount;
					}
					if (cursorStart <= 0) {
						inputBuffer = null;
						segmentCount = 0;
					} else {
						int part = inputBuffer.length() - 1;
						// One segment is dropped per removed character.
						for (int i = 0; i < keyCount2; ++i, --segmentCount) {
							inputBuffer.deleteCharAt(part--);
						}
					}
					synchronized (Global.imeCore) {
						Global.imeCore.PlQueryCmd(1, 2);
					}

					confirmedEnd = cursorStart;
					// Only the newest composition event counts, and only if it lies in the
					// uncommitted keys.
					for (int i = commitEvents.size() - 1; i >= 0; --i) {
						ce = commitEvents.get(i);
						if (ce.type != 1) {
							continue;
						} else {
							if (ce.startPos >= cursorStart) {
								confirmedEnd = ce.startPos + ce.spanLength;
							}
						}
						break;
					}
					changed = true;
					valid = true;
				} else {
					valid = false;
				}
			}
		}
		updateCommitFlag(); // DO NOT forget this!!
		return valid;
	}

	/**
	 * Mirrors whether any commit event exists into global feature flag 47.
	 */
	private void updateCommitFlag() {
		boolean empty = commitEvents == null || commitEvents.isEmpty();
		Global.featureFlags[47] = !empty;
	}

	public final int getInputLength() {
		return inputBuffer != null ? inputBuffer.length() : 0;
	}

	public final String getInputBufferText() {
		return inputBuffer == null ? null : inputBuffer.toString();
	}

	public final String getInputTextOrEmpty() {
		return hasInputText() ? inputBuffer.toString() : "";
	}

	/**
	 * Returns the display text left of the cursor. Each cursor step consumes one committed
	 * character plus a following space, or one key's piece; lone spaces cost no step. Example:
	 * buffer "x", display "x ab", cursor 2 gives "x a". Gives "" for cursor 0 or below, and the
	 * whole text when the cursor's key index is at the end.
	 */
	public final String getComposingPrefix() {
		if (cursor <= 0) {
			return "";
		}
		String displayText = buildDisplayText(true);
		if (toKeyIndex(cursor) == keyActions.size()) {
			return displayText;
		}

		int textIndex = 0;
		int cursor1 = cursor;
		int index = 0;
		while (cursor1 > 0 && textIndex < displayText.length()) {
			int c = displayText.charAt(textIndex);
			if (c == ' ' || (inputBuffer != null && inputBuffer.length() > index)) {
				textIndex++;
				if (c == ' ') {
					continue;
				} else if (textIndex < displayText.length() &&
						displayText.charAt(textIndex) == ' ') {
					textIndex++;
				}
			} else {
				textIndex += pieceLengthAt(index -
						(inputBuffer == null ? 0 : inputBuffer.length()));
			}
			cursor1--;
			index++;
		}
		return displayText.substring(0, textIndex);
	}

	/**
	 * True when no key exists offset positions past cursorStart.
	 */
	public final boolean isAtEnd(int offset) {
		return keyActions == null || cursorStart + offset >= keyActions.size();
	}

	/**
	 * Clears the kp arrays and refills them from the core only with feature flag 53 set, the
	 * English key option off, engine mode 1 and a kp top candidate; otherwise kpDataCount stays 0.
	 */
	public final void refreshKpData() {
		kpDataCount = 0;
		if (kpChars != null && kpTypes != null) {
			Arrays.fill(kpChars, (byte) 0);
			Arrays.fill(kpTypes, (byte) 0);

			if ((!Global.featureFlags[53]) || ImePref.englishKeyOption ||
					engineMode != 1) {
				return;
			}

			CoreString cstr = new CoreString();
			Global.imeCore.getStrWithMode(cstr, 0);
			cstr.index = 0;
			if (cstr.isTopKp()) {
				Global.imeCore.PlKpQueryIecTip(0, kpChars, kpTypes);
				kpDataCount = compactKpData();
			}
		}
	}

	// keeps one entry of each pair of type-8 entries, clears single ones and counts the rest
	private final int compactKpData() {
		// Example: types 8, 8, 1, 8 become 8, 0, 1, 0 with count 2.
		int dataCount = 0;
		if (kpTypes != null) {
			for (int i = 0; i < kpTypes.length; i++) {
				if (kpTypes[i] != 8) {
					if (kpTypes[i] != 0) {
						++dataCount;
					}
				} else {
					if (i + 1 < kpTypes.length) {
						if (kpTypes[i + 1] == 8) {
							kpTypes[i + 1] = 0;
							kpChars[i + 1] = 0;
							++dataCount;
							++i;
							continue;
						}
					}
					kpTypes[i] = 0;
					kpChars[i] = 0;
				}
			}
		}
		return dataCount;
	}

	public final int getKeyCount() {
		return keyActions != null ? keyActions.size() : 0;
	}

	/**
	 * Key codes as characters up to the first zero code.
	 */
	public final String getKeyString() {
		if (keyActions == null || keyActions.size() <= 0) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < keyActions.size(); i++) {
			int code = keyActions.get(i).code;
			if (code == 0) {
				break;
			}
			buffer.append((char) code);
		}
		return buffer.toString();
	}

	/**
	 * First uncommitted key, or null.
	 */
	public final KeyAction getCurrentKeyAction() {
		return keyActions != null && keyActions.size() > cursorStart ? keyActions
				.get(cursorStart) : null;
	}

	/**
	 * Rebuilds rawChars, englishBuffer and encaseFlags from the uncommitted keys for the given
	 * engine, then hands the flags to the core. Literal keys use their code; engine 34 uses mapped
	 * codes for the rest.
	 */
	public final void prepareEncase(byte engine) {
		// This also resets rawLength, which the loop below increments.
		clearRawChars();
		if (keyActions == null) {
			return;
		}
		int pendingCount = keyActions.size() - cursorStart;
		if (pendingCount <= 0) {
			return;
		}

		if (engine == 34 && Global.keyboardType == 2) {
			int previousCode = 0;
			int count = 0;
			while (count < pendingCount) {
				int code = keyActions.get(cursorStart + count).mappedCode;
				if (code == 0) {
					break;
				} else if (code == '\'' &&
						(count == 0 || previousCode == '\'')) {
					break;
				}
				++count;
				previousCode = code;
			}
		}

		englishBuffer = new StringBuilder();

		int rawIndex = 0;
		while (rawIndex < pendingCount) {
			KeyAction action = keyActions.get(cursorStart + rawIndex);
			int code = action.literal ? action.code :
				(engine == 34 ?
						action.mappedCode : action.code);

			if ((action.flags & 1) != 0) {
				encaseFlags[rawIndex] = 1;
			} else {
				encaseFlags[rawIndex] = 0;
			}

			if (engine == 33 ||
					engine == 17) {
				if (action.isShiftPressed()) {
					encaseFlags[rawIndex] |= (byte) 4;
				}
			}

			// Only a flag of exactly 1 shifts the letter by 32, so 'a' becomes 'A'; with the shift
			// bit also set the code is kept.
			englishBuffer.append((char) (encaseFlags[rawIndex] == 1 ? code - 32 : code));

			rawChars[rawIndex] = (byte) code;
			rawLength++;
			rawIndex++;
		}
		rawChars[rawIndex] = 0;

		// Past the keys, feature flag 1 sets the first slot to 1 and later slots take feature flag
		// 2.
		if (rawIndex >= 0 && rawIndex < encaseFlags.length) {
			if (Global.featureFlags[1] && rawIndex < encaseFlags.length) {
				encaseFlags[rawIndex] = 1;
				++rawIndex;
			}

			for (; rawIndex < encaseFlags.length; ++rawIndex) {
				encaseFlags[rawIndex] = (byte) (Global.featureFlags[2] ? 1 : 0);
			}
		}

		if (Global.imeCore != null) {
			synchronized (Global.imeCore) {
				Global.imeCore.PlSetEncase(encaseFlags);
			}
		}
	}

	public final void clearRawChars() {
		rawChars[0] = 0;
		rawLength = 0;
	}

	/**
	 * Joins each uncommitted key's piece of the show text, dropping a leading apostrophe from
	 * pieces longer than one character. Example: pieces "a" and "'b" give "ab". Returns null when
	 * data is missing or a piece runs past the show text.
	 */
	public final String getPieceText() {
		try {
			if (pieceLengths == null || keyActions == null || keyActions.isEmpty() ||
					showText == null) {
				return null;
			}

			int keySize = keyActions.size();
			int pieceIndex = 0;
			StringBuffer buff = new StringBuffer();
			for (int i = cursorStart; i < keySize; i++) {
				byte len = pieceLengths[i - cursorStart];
				String text = showText.substring(pieceIndex, pieceIndex + len);
				if (text.length() > 1 && text.charAt(0) == '\'') {
					text = text.substring(1);
				}
				buff.append(text);
				pieceIndex += len;
			}
			return buff.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * In sub mode 2, replays the oldest queued key change into the core's kp point list and
	 * returns its candidate count: op 1 appends the added key's touch point, op 2 deletes the
	 * removed key's point, and any other value, including 0 from an empty queue, calls
	 * kpDeletePoint with 127 when flags is 127, else 0. Otherwise it searches the raw codes with
	 * engine mode 1, or 12 in display mode 2.
	 */
	public final int processPendingOp(int flags) {
		int candCount = 0;
		if (inputStat.subMode == 2 &&
				pendingOps != null) {
			synchronized (pendingOps) {
				int op = pendingOps.size() > 0 ?
						pendingOps.remove(0).byteValue() : 0;
				byte orgMode = engineMode;
				// Restored after the switch.
				if (mode == 2) {
					engineMode = 12;
				}
				switch (op) {
				case 1: {
					int index = 0;
					int keyAt = 0;
					if (composing) {
						// The point index counts uncommitted keys only: the cursor minus committed
						// characters, less one for the key just inserted before it.
						index = cursor - 1;
						if (inputBuffer != null) {
							index -= inputBuffer.length();
						}
						keyAt = toKeyIndex(cursor) - 1;
					} else {
						index = keyActions.size() - cursorStart - 1;
						keyAt = keyActions.size() - 1;
					}
					KeyAction ka = keyActions.get(keyAt);
					// Bit 1 copies the key's case flag; bit 4 marks a key neither literal nor of
					// touch type 2.
					int eflags = 0;
					if ((ka.flags & 1) != 0) {
						eflags |= 1;
					}
					if (ka.touchType != 2 && !ka.literal) {
						eflags |= 4;
					}
					candCount = Global.imeCore.kpAppendPoint(engineMode, index,
							(short) ka.touchX, (short) ka.touchY, eflags,
							(byte) keyActions.get(keyAt).code);
				}
					break;

				case 2: {
					int index = 0;
					// After a delete, the cursor or key count already points at the removed key's
					// index.
					if (composing) {
						index = cursor;
						if (inputBuffer != null) {
							index -= inputBuffer.length();
						}
					} else {
						index = keyActions.size() - cursorStart;
					}
					candCount = Global.imeCore.kpDeletePoint(engineMode, index,
							1);
				}
					break;

				default: {
					int cursorPos = flags == 127 ?
							127 : 0;
					candCount = Global.imeCore.kpDeletePoint(engineMode, cursorPos,
							0);
				}
					break;
				}

				engineMode = orgMode;
			}
		} else {
			candCount = Global.imeCore.findBytes(rawChars, flags, mode != 2 ? 1 : 12);
		}
		return candCount;
	}

	/**
	 * Tests whether the queue exists, not whether it is empty.
	 */
	public boolean hasNoPendingOps() {
		return pendingOps == null;
	}

	public final boolean isRealtimeEnabled() {
		return inputStat.realtimeFlag == 1 && inputStat.inputType == 33
				&& Global.featureFlags[53];
	}

	public int queryEngine(int cursorPos) {
		return Global.imeCore.findBytes(rawChars, cursorPos, engineMode);
	}

	/**
	 * Upper-cases in place each lowercase ASCII letter whose flag is exactly 1, e.g. 97 becomes
	 * 65.
	 */
	public void applyUpperCase() {
		for (int i = 0; i < rawLength; i++) {
			if (rawChars[i] >= 'a' && rawChars[i] <= 'z') {
				if (encaseFlags[i] == 1) {
					rawChars[i] -= 32;
				}
			}
		}
	}

	/**
	 * "" when the array is missing or the length exceeds it.
	 */
	public String getRawString() {
		if (rawChars == null || rawLength > rawChars.length) {
			return "";
		}
		return new String(rawChars, 0, rawLength);
	}

	/**
	 * Allocates only what is missing, so existing content survives; each byte array has 64 slots,
	 * one more than the 63-key cap.
	 */
	private void ensureBuffers() {
		if (encaseFlags == null) {
			encaseFlags = new byte[64];
		}
		if (rawChars == null) {
			rawChars = new byte[64];
		}
		if (keyActions == null) {
			keyActions = new ArrayList<KeyAction>();
		}
		if (commitEvents == null) {
			commitEvents = new ArrayList<InputCommitEvent>();
		}
		if (pendingOps == null) {
			pendingOps = new ArrayList<Byte>();
		}
		if (committedLengths == null) {
			committedLengths = new byte[64];
		}
		if (committedSources == null) {
			committedSources = new byte[64];
		}
		if (kpChars == null) {
			kpChars = new byte[64];
		}
		if (kpTypes == null) {
			kpTypes = new byte[64];
		}
	}

	private void initState() {
		rawLength = 0;
		commitCount = 0;
		kpDataCount = 0;

		ensureBuffers();
	}

	public int queryEngineRaw(int cursorPos) {
		return Global.imeCore.findBytes(rawChars, cursorPos, engineMode);
	}

	/**
	 * Display length taken as final: all committed characters, plus, when keys are confirmed, the
	 * pieces from cursorStart to the end of the newest composition event. Example: 2 characters
	 * and pieces 1 and 2 under that event give 5.
	 */
	public final int getCommittedLength() {
		int length = 0;
		if (cursorStart < confirmedEnd) {
			for (int i = 0; i < commitCount; i++) {
				length += (int) committedSources[i];
			}

			for (int i = commitEvents.size() - 1; i >= 0; i--) {
				InputCommitEvent ce = commitEvents.get(i);
				if (ce.type != 1) {
					continue;
				}

				for (int j = cursorStart; j < ce.startPos + ce.spanLength; j++) {
					length += (int) pieceLengths[j - cursorStart];
				}
				break;
			}
		} else {
			for (int i = 0; i < commitCount; i++) {
				length += (int) committedSources[i];
			}
		}
		return length;
	}

	/**
	 * Display offset where the newest event's text begins: committed characters plus pieces before
	 * a composition's start, or the characters of all earlier commits for an engine commit.
	 */
	public final int getLengthBeforeLastEvent() {
		int length = 0;
		if (commitEvents != null && commitEvents.size() > 0) {
			InputCommitEvent ce = commitEvents.get(commitEvents.size() - 1);
			if (ce.type == 1) {
				for (int i = 0; i < commitCount; i++) {
					length += (int) committedSources[i];
				}

				for (int i = cursorStart; i < ce.startPos; i++) {
					length += (int) pieceLengths[i - cursorStart];
				}
			} else {
				for (int i = 0; i < commitCount - 1; i++) {
					length += (int) committedSources[i];
				}
			}
		}
		return length;
	}

	/**
	 * Display length of the newest event: its keys' pieces for a composition, its character count
	 * for an engine commit.
	 */
	public final int getLastEventLength() {
		int length = 0;
		if (commitEvents != null && commitEvents.size() > 0) {
			InputCommitEvent ce = commitEvents.get(commitEvents.size() - 1);
			if (ce.type == 1) {
				for (int i = ce.startPos; i < ce.startPos + ce.spanLength; i++) {
					length += (int) pieceLengths[i - cursorStart];
				}
			} else {
				length += (int) committedSources[commitCount - 1];
			}
		}
		return length;
	}

	/**
	 * Decides whether a candidate can be built and, with checkEn, writes it into the state's
	 * current string. False with no keys, with fewer keys than cursorStart, or, in the branch
	 * without English text, when an unconfirmed key is literal.
	 */
	public final boolean fillCandidate(boolean checkEn, CandState state) {
		boolean filled = true;
		if (keyActions == null || keyActions.isEmpty()) {
			filled = false;
		} else {
			int keySize = keyActions.size();

			if (keySize < cursorStart) {
				filled = false;
			} else if (keySize == cursorStart) {
				// All keys are committed: the display text without separator becomes the
				// candidate.
				if (checkEn) {
					if (inputBuffer != null && inputStat.primaryMode == 32 &&
							codeHandler.countPendingChars() > 0) {
						codeHandler.setComposingLength(inputBuffer.length());
					}
					state.getCurrentString().value = buildDisplayText(false);
				}
			} else {
				// Keys remain and input type is not 34: committed text plus an English rendering
				// of the keys, which also goes to the core's English word adjustment.
				if (checkEn && inputStat.inputType != 34) {
					StringBuilder sb = new StringBuilder();
					if (inputBuffer != null) {
						sb.append(inputBuffer);
						if (inputStat.primaryMode == 32) {
							if (codeHandler.countPendingChars() > 0) {
								codeHandler.setComposingLength(inputBuffer.length());
							}
							codeHandler.commitAndReset();
						}
					}

					// englishBuffer is used with feature flag 11 set and no literal confirmed key;
					// otherwise the per-key show text, falling back to englishBuffer.
					boolean useEnglish = Global.featureFlags[11];
					if (useEnglish && confirmedEnd > cursorStart) {
						for (int i = cursorStart; i < confirmedEnd; i++) {
							if (keyActions.get(i).literal) {
								useEnglish = false;
								break;
							}
						}
					}

					if (useEnglish) {
						if (englishBuffer != null) {
							sb.append(englishBuffer);
							if (Global.imeCore != null) {
								synchronized (Global.imeCore) {
									Global.imeCore.PlAdjustEnWord(englishBuffer.toString(),
											0);
								}
							}
						}
					} else {
						String text = getPieceText();
						if (text != null) {
							sb.append(text);
							if (Global.imeCore != null) {
								synchronized (Global.imeCore) {
									Global.imeCore.PlAdjustEnWord(text, 0);
								}
							}
						} else if (englishBuffer != null) {
							sb.append(englishBuffer);
							if (Global.imeCore != null) {
								synchronized (Global.imeCore) {
									Global.imeCore.PlAdjustEnWord(englishBuffer.toString(),
											0);
								}
							}
						}
					}

					state.getCurrentString().value = sb.toString();
				} else {
					for (int i = confirmedEnd; i < keySize; i++) {
						if (keyActions.get(i).literal) {
							filled = false;
							break;
						}
					}
				}
			}
		}
		return filled;
	}

	/**
	 * The core fills pieceLengths alongside the show text; zeroing first keeps stale lengths from
	 * a longer input out.
	 */
	public String refreshShowText() {
		if (pieceLengths == null) {
			pieceLengths = new byte[64];
		} else {
			Arrays.fill(pieceLengths, (byte) 0);
		}
		setShowText(Global.imeCore.PlGetShow(0, pieceLengths));
		return showText;
	}

	/**
	 * segs[0] is the match count n, with segment lengths from index 2 + n on. They are stored only
	 * for primaryMode 32 with input type 33, and the array is allocated only when segs holds
	 * exactly 2n + 2 entries; segmentCount grows by n regardless, up to 63. Example: [2, a, b, c,
	 * 3, 1] stores 3 and 1. undoPending makes the next non-composing backspace undo.
	 */
	public final void applySegments(int[] segs) {
		int matchLength = segs[0];

		if (inputStat.primaryMode == 32) {
			if (inputStat.inputType == 33) {
				if (segs.length == matchLength * 2 + 2 && segments == null) {
					segments = new int[63];
				}
			}
		}

		for (int i = 0; i < matchLength; i++) {
			if (segmentCount < 63) {
				if (inputStat.primaryMode == 32) {
					if (inputStat.inputType == 33) {
						if (segments != null) {
							segments[segmentCount] = segs[2 + i + matchLength];
						}
					}
				}
				++segmentCount;
			}
		}
		setUndoPending(true);
	}

	public final int getSegmentCount() {
		return segmentCount;
	}

	/**
	 * Confirms length keys from confirmedEnd as a type 1 event with source index index - 1, then
	 * moves confirmedEnd past them.
	 */
	public void addCompositionEvent(int index, int length) {
		if (commitEvents == null) {
			commitEvents = new ArrayList<InputCommitEvent>();
		}
		commitEvents.add(new InputCommitEvent((byte) 1, index - 1,
				confirmedEnd, length));
		updateCommitFlag();
		confirmedEnd += length;
	}

	public boolean hasInputText() {
		return inputBuffer != null && inputBuffer.length() > 0;
	}

	public int getRawLength() {
		return rawLength;
	}

	public boolean hasRawChars() {
		return rawLength > 0;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	/**
	 * Spaces in text are skipped before the offset is mapped to a cursor value.
	 */
	public void setCursorFromText(String text, int candidateIndex) {
		cursor = displayToKeyCount(countNonSpace(text, candidateIndex));
	}

	public boolean isCursorAfter(int cursor) {
		return this.cursor > cursor;
	}

	public boolean isCursorAtOrAfter(int cursor) {
		return this.cursor >= cursor;
	}

	public boolean isCursorBefore(int cursor) {
		return this.cursor < cursor;
	}

	public boolean isCursorAtOrBefore(int cursor) {
		return this.cursor <= cursor;
	}

	public void moveCursorLeft() {
		if (cursor > 0) {
			cursor--;
		}
	}

	public void advanceCursor(int cursor) {
		this.cursor += cursor;
	}

	/**
	 * No upper bound is applied.
	 */
	public void moveCursorRight() {
		cursor++;
	}

	public final boolean isCommitEmpty() {
		return commitEvents == null || commitEvents.size() == 0;
	}

	public String getShowText() {
		return showText;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public void setUndoPending(boolean undoPending) {
		this.undoPending = undoPending;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Modes 2 and others allow 63 keys; mode 4 allows 4 unless the unlimited preference is on;
	 * mode 5 takes both limits from the core's match length.
	 */
	public void setLimitsForMode(byte adjmod) {
		switch (adjmod) {
		case 2:
			maxLength = 63;
			wrapLength = 63;
			break;

		case 4:
			if (ImePref.unlimitedInputMode4) {
				maxLength = 63;
			} else {
				maxLength = 4;
			}
			wrapLength = 4;
			break;

		case 5:
			wrapLength = 0;
			// 0 or over 63 falls back to 63.
			wrapLength = (byte) Global.imeCore.PlGetMatchLen();
			if (wrapLength > 63) {
				wrapLength = 63;
			} else if (wrapLength == 0) {
				wrapLength = 63;
			}
			maxLength = wrapLength;
			break;

		default:
			maxLength = 63;
			wrapLength = 63;
			break;
		}
	}

	public void resetMaxLength() {
		maxLength = 63;
	}

	public boolean isMaxReached() {
		return getKeyCount() >= maxLength;
	}

	public boolean isAtWrapLength(int length) {
		return length >= wrapLength;
	}

	public byte getEngineMode() {
		return engineMode;
	}

	public void setEngineMode(byte engineMode) {
		this.engineMode = engineMode;
	}

	public final void updateComposing() {
		// composing needs one of the listed input modes (or an active keymap)
		// and the composing edit option of the current keyboard
		if (inputStat != null) {
			composing = !((inputStat.inputType != 33 &&
					inputStat.inputType != 34 &&
					inputStat.inputType != 35 &&
					inputStat.inputType != 38 &&
					inputStat.inputType != 39 &&
					!Global.isFloatMode()) ||
					((Global.keyboardType != 1 || !ImePref.composingEditSoftKeyboard) &&
							(Global.keyboardType != 2 || !ImePref.composingEditHardKeyboard)));
		} else {
			composing = false;
		}
	}

	public boolean isComposing() {
		return composing;
	}

	/**
	 * True while the cursor stands before the last key, so only a part of the input is chosen.
	 */
	public boolean isSelecting() {
		return keyActions != null && toKeyIndex(cursor) < keyActions.size();
	}

	public void setComposing(boolean composing) {
		this.composing = composing;
	}

	/**
	 * Cursor value at the end of the committed text, by counting its non-space characters in the
	 * display text; 0 without committed text.
	 */
	public final int getInputKeyCount() {
		int len = getInputLength();
		return len > 0 ? displayToKeyCount(countNonSpace(buildDisplayText(true),
				len)) : len;
	}

	public final boolean isSpecialInput() {
		return inputStat.inputType == 33 ||
		Global.isFloatMode();
	}

	/**
	 * Makes this state a copy of another InputBarState; other types are ignored. Lists are rebuilt
	 * from clones of their entries and arrays are cloned; a failed clone leaves that list empty,
	 * and an empty source list clears ours rather than nulling it.
	 */
	public void copy(IImeState from) {
		if (from == null || !(from instanceof InputBarState)) {
			return;
		}
		InputBarState state = (InputBarState) from;

		if (state.keyActions == null || state.keyActions.size() <= 0) {
			if (keyActions != null) {
				keyActions.clear();
			}
		} else {
			if (keyActions != null) {
				keyActions.clear();
			} else {
				keyActions = new ArrayList<KeyAction>();
			}
			try {
				for (KeyAction ka : state.keyActions) {
					if (ka == null) {
						continue;
					}
					Object obj = ka.clone();
					if (obj != null) {
						keyActions.add((KeyAction) obj);
					}
				}
			} catch (CloneNotSupportedException e) {
				keyActions.clear();
			}
		}

		if (state.commitEvents == null || state.commitEvents.size() <= 0) {
			if (commitEvents != null) {
				commitEvents.clear();
			}
		} else {
			if (commitEvents != null) {
				commitEvents.clear();
			} else {
				commitEvents = new ArrayList<InputCommitEvent>();
			}
			try {
				for (InputCommitEvent ce : state.commitEvents) {
					if (ce == null) {
						continue;
					}
					Object obj = ce.clone();
					if (obj != null) {
						commitEvents.add((InputCommitEvent) obj);
					}
				}
			} catch (CloneNotSupportedException e) {
				commitEvents.clear();
			}
		}

		kpDataCount = state.kpDataCount;
		if (state.kpChars == null || state.kpChars.length <= 0) {
			Arrays.fill(kpChars, (byte) 0);
		} else {
			kpChars = state.kpChars.clone();
		}
		if (state.kpTypes == null || state.kpTypes.length <= 0) {
			Arrays.fill(kpTypes, (byte) 0);
		} else {
			kpTypes = state.kpTypes.clone();
		}

		if (state.pendingOps == null || state.pendingOps.size() <= 0) {
			if (pendingOps != null) {
				pendingOps.clear();
			}
		} else {
			if (pendingOps == null) {
				pendingOps = new ArrayList<Byte>();
			} else {
				pendingOps.clear();
			}
			pendingOps.addAll(state.pendingOps);
		}

		undoPending = state.undoPending;

		commitCount = state.commitCount;
		if (state.committedLengths == null || state.committedLengths.length <= 0) {
			committedLengths = null;
		} else {
			committedLengths = state.committedLengths.clone();
		}
		if (state.committedSources == null || state.committedSources.length <= 0) {
			committedSources = null;
		} else {
			committedSources = state.committedSources.clone();
		}

		cursorStart = state.cursorStart;
		confirmedEnd = state.confirmedEnd;
		cursor = state.cursor;
		composing = state.composing;

		maxLength = state.maxLength;
		wrapLength = state.wrapLength;

		if (state.showText != null) {
			setShowText(new String(state.showText));
		} else {
			setShowText(null);
		}

		if (state.inputBuffer == null || state.inputBuffer.length() <= 0) {
			if (inputBuffer != null) {
				inputBuffer.delete(0, inputBuffer.length());
			}
		} else {
			if (inputBuffer == null) {
				inputBuffer = new StringBuilder();
			} else {
				inputBuffer.delete(0, inputBuffer.length());
			}
			inputBuffer.append(state.inputBuffer);
		}

		segmentCount = state.segmentCount;
		// The segments array is shared with the source, so writes through either state reach both.
		segments = state.segments;

		changed = state.changed;
		engineMode = state.engineMode;
		if (state.rawChars == null || state.rawChars.length <= 0) {
			rawChars = null;
		} else {
			rawChars = state.rawChars.clone();
		}
		if (state.encaseFlags == null || state.encaseFlags.length <= 0) {
			encaseFlags = null;
		} else {
			encaseFlags = state.encaseFlags.clone();
		}
		if (state.englishBuffer == null || state.englishBuffer.length() <= 0) {
			if (englishBuffer != null) {
				englishBuffer.delete(0, englishBuffer.length());
			}
		} else {
			if (englishBuffer == null) {
				englishBuffer = new StringBuilder();
			} else {
				englishBuffer.delete(0, englishBuffer.length());
			}
			englishBuffer.append(state.englishBuffer);
		}

		rawLength = state.rawLength;
		if (state.pieceLengths == null || state.pieceLengths.length <= 0) {
			pieceLengths = null;
		} else {
			pieceLengths = state.pieceLengths.clone();
		}
		mode = state.mode;
	}

	/**
	 * Entering mode 2 records an action code that depends on the layout.
	 */
	public void setMode(byte mode) {
		this.mode = mode;
		if (2 == mode) {
			if (Global.isCompactLayout()) {
				ActionLogger.getInstance().record(394);
			} else {
				ActionLogger.getInstance().record(396);
			}
		}
	}

	public byte getMode() {
		return mode;
	}

	/**
	 * Key codes separated by spaces, null with no keys.
	 */
	public String getKeyActionsDebug() {
		String info = null;
		StringBuilder sb = null;
		if (keyActions != null) {
			for (int i = 0; i < keyActions.size(); i++) {
				KeyAction a = keyActions.get(i);
				if (a == null) {
					continue;
				}
				if (sb == null) {
					sb = new StringBuilder();
				}
				sb.append(a.code).append(" ");
			}
		}
		return sb != null ? sb.toString() : info;
	}

	/**
	 * Event strings joined by "|", null with no events.
	 */
	public String getCommitEventsDebug() {
		String info = null;
		StringBuilder sb = null;
		if (commitEvents != null) {
			for (int i = 0; i < commitEvents.size(); i++) {
				InputCommitEvent e = commitEvents.get(i);
				if (i > 0) {
					sb.append("|");
				}
				if (e == null) {
					continue;
				}
				if (sb == null) {
					sb = new StringBuilder();
				}
				sb.append(e.toString());
			}
		}
		return sb != null ? sb.toString() : info;
	}

	/**
	 * One commit step: type 0 from commitText, type 1 from addCompositionEvent. startPos and
	 * spanLength are in keys; sourceIndex is the key count for type 0 and index - 1 for type 1.
	 */
	class InputCommitEvent implements Cloneable {
		byte type;
		int sourceIndex;
		int startPos;
		int spanLength; // length of span (ends at last char)

		public InputCommitEvent(byte type, int sourceIndex, int startPos, int spanLength){
			this.type = type;
			this.sourceIndex = sourceIndex;
			this.startPos = startPos;
			this.spanLength = spanLength;
		}

		@Override
		public String toString() {
			return new String(type + " " + sourceIndex + " " + startPos + " "
					+ spanLength);
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
}
