/*
 * Callback for the contact lookup, which receives either a non-empty list of matches or a failure.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import com.baidu.input.ime.voicerecognize.ContactVoiceCardAdapter.TelephoneBean;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 电话/短信联系人查询回调
 */

public interface QueryCallBack {

    void onQueryResult(CopyOnWriteArrayList<TelephoneBean> telephoneBeans);

    void onQueryFailed();
}
