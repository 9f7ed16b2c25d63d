/*
 * Voice command card that looks up the contact named in an NLU element and shows the matches in a
 * horizontal list. execute() runs a QueryRunnable on the background executor. With results, the
 * list is filled, the command function receives the queried name and the first matched name, and
 * showing the card is posted to the main looper. An empty result does nothing, while a failure
 * shows a not-found toast naming the contact.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.baidu.input.R;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.ime.voicerecognize.ContactVoiceCardAdapter;
import com.baidu.input.ime.voicerecognize.command.BaseVoiceCardCommand;
import com.baidu.input.ime.voicerecognize.command.NluResultCommand;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.voice.presenter.nlu.ContactNluElement;

import java.util.concurrent.CopyOnWriteArrayList;

public class ContactVoiceCard extends BaseVoiceCardCommand implements QueryCallBack {
    private ContactVoiceCardAdapter adapter;
    private String contactName;

    public ContactVoiceCard(Rect rect, ViewGroup vg, NluResultCommand.CommandFunction function,
            ContactNluElement contactNluElement) {
        super(rect, vg.getContext(), vg, function);
        contactName = contactNluElement.getName();
        statType = 2;
    }

    @Override
    protected void inflateContent() {
        inflate(getContext(), R.layout.voice_card_telephone_contact, this);
    }

    @Override
    public void execute() {
        super.execute();
        // The query runs off the calling thread and reports back through onQueryResult or
        // onQueryFailed on this card.
        RxUtils.getBackgroundExecutor().execute(
                new QueryRunnable(contactName, this));
    }

    public static class ContactResult {
        public String queryName;
        public String matchedName;
    }

    @Override
    protected void release() {
    }

    @Override
    public void onQueryResult(
            CopyOnWriteArrayList<ContactVoiceCardAdapter.TelephoneBean> data) {
        // An empty result returns before any list, callback or card is shown.
        if (data.size() == 0) {
            return;
        }

        showContacts(data);

        ContactResult result = new ContactResult();
        result.queryName = contactName;
        // The first entry counts as the match, so the order of the query results decides it.
        result.matchedName = data.get(0).name;
        if (commandFunction != null) {
            commandFunction.handleEvent(result);
        }

        showCardDelayed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The adapter exists only after a non-empty result, hence the null check.
        if (adapter != null) {
            adapter.release();
        }
    }

    private void showContacts(
            CopyOnWriteArrayList<ContactVoiceCardAdapter.TelephoneBean> data) {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.iv_card_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new ContactVoiceCardAdapter(getContext(), data,
                1, this);
        recyclerView.setAdapter(adapter);
    }

    private void showCardDelayed() {
        // Posting defers the check until this card's turn on the main looper. A card cancelled by
        // then, or one with no command function, is never shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mCancel && commandFunction != null) {
                    showOnScreen();
                }
            }
        });
    }

    @Override
    public void onQueryFailed() {
        // The contact name is formatted into the not-found string.
        String notFound =
                getContext().getString(R.string.voice_card_contact_notfound, contactName);
        KeyboardToastCompat.show(notFound, false);
    }

    @Override
    public int getComposingTextOperationResult() {
        return 1;
    }

    @Override
    public int getCommandType() {
        return 1;
    }
}
