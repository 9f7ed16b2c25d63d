/*
 * Shows contact cards for the names in the bean's "name" slot. loadCards collects the names and,
 * on Android M and later, requests the contacts permission if it is missing. queryContacts then
 * resolves each name through the input core and starts one background query per name. Every
 * completion goes through countQueryDone, and the last one reports all collected numbers as one
 * array, or a failure. The inherited doShow flow turns that into cards or the contact-specific
 * no-result text. The released flag, set in release, stops late results from being added or
 * reported.
 */
package com.baidu.input.ai.instructions;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.baidu.input.R;
import com.baidu.input.ai.bean.ContactsBean;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.ime.voicerecognize.ContactVoiceCardAdapter;
import com.baidu.input.ime.voicerecognize.voicecard.QueryCallBack;
import com.baidu.input.ime.voicerecognize.voicecard.QueryRunnable;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactsInstructionInterpreter extends BaseShowInstructionInterpreter {

    /**
     * Counts finished queries in the current queryContacts run. It is reset there and incremented
     * only while holding the results lock.
     */
    private int index;
    /**
     * Volatile because query callbacks on I/O threads read it while release sets it from another
     * thread.
     */
    private volatile boolean released;

    public ContactsInstructionInterpreter(String result, InstructionBean instructionBean, int actionType) {
        super(result, instructionBean, actionType);
    }

    @Override
    protected void doShow(final InsCallback callback) {
        super.doShow(callback);
        loadCards(instructionBean, new Callback<JsonArray>() {
            @Override
            public void onSuc(JsonArray o) {
                onResult(o);
            }

            @Override
            public void onFail(int errorCode, String errMsg) {
                onNoResult(callback);
            }

            private void onResult(JsonArray data) {
                handleCards(callback, data);
            }
        });
    }

    @Override
    protected void loadCards(InstructionBean instructionBean, final Callback<JsonArray> callback) {
        if (instructionBean != null && instructionBean.getSlots() != null) {
            // The cast requires "name" to hold a JSON array; any other element type throws here.
            JsonArray nodeList = (JsonArray) instructionBean.getSlots().get("name");
            final ArrayList<String> names = new ArrayList<>();
            if (nodeList != null) {
                for (JsonElement emotionField : nodeList) {
                    names.add(emotionField.getAsString());
                }
            }
            // With no names, no query starts. onFail is called, and doShow turns it into
            // no-result.
            if (names.size() == 0) {
                notifyFail(callback);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasContactsPermission()) {
                    PermissionManager permissionManager = PermissionManager.getInstance();
                    if (!permissionManager.isRequesting()) {
                        String[] readContacts = permissionManager.getPermissionsForCode(64);
                        permissionManager.requestPermissions(readContacts,
                                64, new IPermissionListener() {
                                    @Override
                                    public void onPermissonChecked(boolean[] result, int requestCode) {
                                        // Re-checks the permission directly instead of reading the
                                        // result array.
                                        boolean hasContactsPermission = PermissionUtils.hasContactsPermission();
                                        if (hasContactsPermission) {
                                            queryContacts(names, callback);
                                        } else {
                                            notifyFail(callback);
                                        }
                                    }
                                }, false);
                    }
                } else {
                    queryContacts(names, callback);
                }
            }
        } else {
            notifyFail(callback);
        }
    }

    /**
     * Queries run in parallel on the I/O executor, so results arrive in any order. Each name adds
     * one entry per number of each matching contact.
     */
    private void queryContacts(final ArrayList<String> names, final Callback<JsonArray> callback) {
        final Gson gson = new Gson();
        final JsonArray results = new JsonArray();
        index = 0;
        for (final String name : names) {
            String result = null;
            // Locking imeCore serializes this lookup with any other code that locks the same
            // object.
            synchronized (Global.imeCore) {
                result = Global.imeCore.PlCtVoiceFindAddressbook(name);
            }
            final String query;
            // Uses the core's resolved string as the query when it is non-empty; otherwise it uses
            // the raw name.
            if (TextUtils.isEmpty(result)) {
                query = name;
            } else {
                query = result;
            }
            QueryCallBack queryCallBack = new QueryCallBack() {
                @Override
                public void onQueryResult(CopyOnWriteArrayList<ContactVoiceCardAdapter.TelephoneBean> queryList) {
                    if (released) {
                        return;
                    }
                    if (queryList != null && !queryList.isEmpty()) {
                        for (ContactVoiceCardAdapter.TelephoneBean bean : queryList) {
                            for (String number : bean.numbers) {

                                ContactsBean contactsBean = new ContactsBean();
                                contactsBean.tplid = "11";
                                // The query field keeps the original name even when the lookup
                                // changed the query string. Example: a contact "A" with two
                                // numbers adds two beans whose descriptions read "A(number)".
                                contactsBean.query = name;
                                contactsBean.name = bean.name;
                                contactsBean.number = number;
                                contactsBean.description = bean.name + "(" + number + ")";

                                synchronized (results) {
                                    results.add(gson.toJsonTree(contactsBean));
                                }
                            }
                        }
                    }
                    // Successes and failures both count toward completion, so one failed name does
                    // not block reporting for the others.
                    countQueryDone(names.size(), results, callback);
                }

                @Override
                public void onQueryFailed() {
                    countQueryDone(names.size(), results, callback);
                }
            };
            QueryRunnable queryRunnable = new QueryRunnable(query,
                    queryCallBack, true);
            RxUtils.ioExecutor().execute(queryRunnable);
        }
    }

    /**
     * Counts one finished query; the last of count reports what all of them collected.
     */
    private void countQueryDone(int count, JsonArray results, Callback<JsonArray> callback) {
        // Uses the same lock as the adds in onQueryResult, so the final count sees every entry
        // added before it. Example: with three names, the third completion sets index to 3 and
        // reports; if all three found nothing, it calls notifyFail.
        synchronized (results) {
            index++;
            // After release the counter still advances, but nothing is reported.
            if (!released) {
                if (index == count) {
                    if (results.size() > 0) {
                        callback.onSuc(results);
                    } else {
                        notifyFail(callback);
                    }
                }
            }
        }
    }

    @Override
    protected float getCardWidth() {
        // Four fifths of the available keyboard width. For example, a width of 1000 gives 800.
        return getAvailableWidth() * 4 / 5;
    }

    @Override
    protected void showNoResult() {
        // Replaces the generic no-result text with the contact-search variant.
        String text = Global.getAppContext().getString(R.string.findnumber_interpreter_right_no_result);
        showText(text);
    }

    @Override
    protected void release() {
        super.release();
        released = true;
    }

}
