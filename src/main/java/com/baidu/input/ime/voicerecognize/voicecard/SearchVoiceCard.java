/*
 * Builds the voice card for a search or weather result as a horizontal list fed by
 * SearchVoiceCardAdapter with the element's keyword. One constructor is used per element type, and
 * each sets its own commandFlag. execute() runs the base setup, fills the recycler, then posts
 * showCard to the main looper unless the card was cancelled first.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.baidu.input.R;
import com.baidu.input.ime.voicerecognize.SearchVoiceCardAdapter;
import com.baidu.input.ime.voicerecognize.command.BaseVoiceCardCommand;
import com.baidu.input.ime.voicerecognize.command.NluResultCommand;
import com.baidu.input.voice.presenter.nlu.SearchNluElement;
import com.baidu.input.voice.presenter.nlu.WeatherNluElement;

/**
 * 搜索或天气卡片的命令类
 */

public class SearchVoiceCard extends BaseVoiceCardCommand {
    private String keyword;

    public SearchVoiceCard(Rect region, ViewGroup parent,
            NluResultCommand.CommandFunction function, SearchNluElement element) {
        // Search elements set commandFlag to 16, and weather elements set it to 32 in the other
        // constructor.
        super(region, parent.getContext(), parent, function);
        this.keyword = element.getKeyword();
        commandFlag = 16;

    }

    public SearchVoiceCard(Rect region, ViewGroup parent,
            NluResultCommand.CommandFunction function, WeatherNluElement element) {
        super(region, parent.getContext(), parent, function);
        this.keyword = element.getKeyword();
        commandFlag = 32;
    }

    @Override
    protected void inflateView() {
        // Reuses the contact card layout, which supplies the iv_card_recycler list found in
        // setupRecycler.
        inflate(getContext(), R.layout.voice_card_telephone_contact, this);
    }

    @Override
    public void execute() {
        // The base execute runs before the recycler lookup, and setupRecycler depends on the view
        // it looks up already being inflated.
        super.execute();
        setupRecycler();
        notifyCardReady();
    }

    private void setupRecycler() {
        RecyclerView recycler = (RecyclerView) findViewById(R.id.iv_card_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        // The adapter receives this card, together with the keyword taken from whichever element
        // built it.
        SearchVoiceCardAdapter adapter = new SearchVoiceCardAdapter(getContext(), this.keyword, this);
        recycler.setAdapter(adapter);
    }

    private void notifyCardReady() {
        // Posted to the main looper. mCancel and commandFunction are read when the post runs, so a
        // card cancelled before that is not shown.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancel && commandFunction != null) {
                            showCard();
                        }
                    }
                });
    }

    @Override
    protected void release() {

    }

    @Override
    public int getComposingTextOperationResult() {
        return 1;
    }

    @Override
    public int getCommandType() {
        return 4;
    }
}
