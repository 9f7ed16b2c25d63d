package com.baidu.input.ime.voicerecognize.command;

import android.text.TextUtils;

import com.baidu.input.pub.Global;
import com.baidu.input.voice.presenter.nlu.PersonNluElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录场景：把识别出的人名换成通讯录中的写法
 */
public class NluPersonCommand implements NluResultCommand {

    public static class PersonResult {
        public final String[] replacedWords;
        public final String[] replacingWords;

        public PersonResult(String[] replacedWords, String[] replacingWords) {
            this.replacedWords = replacedWords;
            this.replacingWords = replacingWords;
        }
    }

    private final PersonNluElement element;
    private final CommandFunction callback;
    private int operationResult;

    public NluPersonCommand(PersonNluElement element, CommandFunction callback) {
        this.element = element;
        this.callback = callback;
    }

    /**
     * Names the address book knows under another spelling are handed to the callback in pairs.
     */
    @Override
    public void execute() {
        List<String> replaced = new ArrayList<>();
        List<String> replacing = new ArrayList<>();
        for (PersonNluElement.Keyword keyword : element.getKeywords()) {
            if (TextUtils.isEmpty(keyword.person)) {
                continue;
            }
            String found;
            synchronized (Global.imeCore) {
                found = Global.imeCore.PlCtVoiceFindAddressbook(keyword.person);
            }
            if (!TextUtils.isEmpty(found) && !found.equals(keyword.person)) {
                replaced.add(keyword.person);
                replacing.add(found);
            }
        }
        if (callback != null) {
            boolean handled = callback.handleEvent(new PersonResult(
                    replaced.toArray(new String[0]), replacing.toArray(new String[0])));
            operationResult = handled ? 1 : 0;
        }
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void remove() {
    }

    @Override
    public int getCommandType() {
        return 8;
    }

    @Override
    public int getComposingTextOperationResult() {
        return operationResult;
    }
}
