/*
 * Looks up phone contacts whose names match a keyword, compared by pinyin, and hands the matches
 * to a QueryCallBack. The constructor converts the keyword to pinyin once. run() checks the
 * contacts permission, scans every contact, queries the numbers and avatar for each name match,
 * and builds TelephoneBeans with exact name matches placed first. It then calls onQueryResult or
 * onQueryFailed on whichever thread executes it.
 */
package com.baidu.input.ime.voicerecognize.voicecard;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.ime.voicerecognize.ContactVoiceCardAdapter.TelephoneBean;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.pub.Global;

import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 查询联系人任务类
 */

public class QueryRunnable implements Runnable {
    private static final String[] CONTACT_PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME
    };

    private static final String[] PHONE_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.Data.DATA15
    };

    private String keyword;
    private String pinyinKeyword;
    private QueryCallBack callBack;

    /**
     * When false, a contact matches only if its trimmed pinyin name equals the trimmed keyword
     * pinyin. When true, the name only has to contain it.
     */
    private boolean fuzzyMatch;

    public QueryRunnable(final String keyword, QueryCallBack callBack) {
        this(keyword, callBack, false);

    }

    public QueryRunnable(final String keyword, QueryCallBack callBack, boolean fuzzyMatch) {
        this.keyword = keyword;
        this.pinyinKeyword = getPinyin(keyword);
        this.callBack = callBack;
        this.fuzzyMatch = fuzzyMatch;
    }

    /**
     * Builds the pinyin one character at a time, keeping each returned byte array up to its first
     * ASCII digit. Example: bytes "ab3cd" contribute "ab". Characters for which no array is
     * returned are skipped, and empty or null input returns null.
     */
    private String getPinyin(final String str) {
        String pinyinStr = null;
        if (TextUtils.isEmpty(str)) {
            return pinyinStr;
        }
        StringBuilder pinyinBuilder = new StringBuilder();
        byte[] pinyinTempAry = null;
        int len = str.length();
        char[] charAry = str.toCharArray();
        for (int i = 0; i < len; i++) {
            pinyinTempAry = Global.imeCore.PlGetHWPinyin(charAry[i], 1);
            //取第一个发音
            if (pinyinTempAry != null) {
                int j = 0;
                for (; j < pinyinTempAry.length; j++) {
                    if (pinyinTempAry[j] >= '0'
                            && pinyinTempAry[j] <= '9') {
                        break;
                    }
                }

                pinyinBuilder.append(new String(pinyinTempAry, 0, j));
            }
        }
        pinyinStr = pinyinBuilder.toString();
        return pinyinStr;
    }

    @Override
    public void run() {
        // Without the contacts permission, the callback gets onQueryFailed and no query runs.
        if (!PermissionUtils.checkSelfPermission(Manifest.permission.READ_CONTACTS)) {
            if (callBack != null) {
                callBack.onQueryFailed();
            }
            return;
        }
        CopyOnWriteArrayList<TelephoneBean> result = new CopyOnWriteArrayList<>();
        ContentResolver contentResolver = Global.getAppContext().getContentResolver();
        Cursor cursor = null;
        //1.查询联系人
        try {
            // A failed query is swallowed and leaves the cursor null, which gives an empty result
            // and therefore onQueryFailed.
            cursor = contentResolver.query(
                    ContactsContract.Contacts.CONTENT_URI, CONTACT_PROJECTION, null, null, null);
        } catch (Exception e) {
        }
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phoneContactId = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String pinyinName = getPinyin(name);
                // A name with no pinyin is compared as written, and contacts with no name at all
                // are skipped.
                if (TextUtils.isEmpty(pinyinName)) {
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    pinyinName = name;
                }
                // If the keyword has no pinyin, the field is overwritten with the raw keyword, so
                // every later contact is compared against the raw text. An empty keyword skips
                // every contact.
                if (TextUtils.isEmpty(pinyinKeyword)) {
                    if (TextUtils.isEmpty(keyword)) {
                        continue;
                    }
                    pinyinKeyword = keyword;
                }
                if (fuzzyMatch) {
                    if (!pinyinName.contains(pinyinKeyword.trim())) {
                        continue;
                    }
                } else {
                    if (!pinyinName.trim().equals(pinyinKeyword.trim())) {
                        continue;
                    }
                }
                //2.获取联系人的电话号码
                Cursor phonesCursor = null;
                try {
                    // Fetches all number rows for this contact by its _ID, once per matching
                    // contact.
                    phonesCursor = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + '=' + phoneContactId,
                            null, null);
                } catch (Exception e) {
                }
                CopyOnWriteArrayList<String> phoneNums = new CopyOnWriteArrayList<>();
                CopyOnWriteArrayList<String> phoneTypes = new CopyOnWriteArrayList<>();
                if (phonesCursor != null) {
                    while (phonesCursor.moveToNext()) {
                        // 遍历此人的电话号码
                        phoneNums.add(phonesCursor.getString(
                                phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                        String type = phonesCursor.getString(
                                phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        // Each number gets a type label at the same index. Unknown types, and
                        // types that fail to parse as integers, fall back to the mobile label.
                        try {
                            switch (Integer.valueOf(type)) {
                                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                    phoneTypes.add(Global.getAppContext().getString(R.string.voice_card_number_type_mobile));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                    phoneTypes.add(Global.getAppContext().getString(R.string.voice_card_number_type_work));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                    phoneTypes.add(Global.getAppContext().getString(R.string.voice_card_number_type_home));
                                    break;
                                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                                    phoneTypes.add(Global.getAppContext().getString(R.string.voice_card_number_type_fax));
                                    break;
                                default:
                                    phoneTypes.add(Global.getAppContext().getString(R.string.voice_card_number_type_mobile));
                                    break;
                            }
                        } catch (NumberFormatException e) {
                            phoneTypes.add(Global.getAppContext().getString(R.string.voice_card_number_type_mobile));
                        }

                    }
                    Uri uri =
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                    Long.parseLong(phoneContactId));

                    //3.获取联系人头像
                    InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
                            Global.imeService.getContentResolver(),
                            uri, true);
                    Bitmap avatar = null;
                    if (is != null) {
                        try {
                            avatar = BitmapFactory.decodeStream(is);
                        } finally {
                            IOUtils.closeQuietly(is);
                        }
                    }
                    // Contacts with no numbers are dropped. A contact whose display name equals
                    // the raw keyword is placed at index 0, and others keep cursor order.
                    if (phoneNums.size() > 0) {
                        TelephoneBean contact = new TelephoneBean(name, phoneNums, phoneTypes, avatar);
                        if (!TextUtils.isEmpty(contact.name) && contact.name.equals(keyword)) {
                            //完全匹配的置于第一位
                            result.add(0, contact);
                        } else {
                            result.add(contact);
                        }
                    }
                    phonesCursor.close();
                }
            }
            cursor.close();
        }
        if (null != callBack) {
            // An empty result, including one caused by a failed contacts query, is reported as
            // onQueryFailed, never as an empty onQueryResult.
            if (result.size() > 0) {
                callBack.onQueryResult(result);
            } else {
                callBack.onQueryFailed();
            }
        }
    }
}
