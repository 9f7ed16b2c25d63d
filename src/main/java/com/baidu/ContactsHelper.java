/*
 * Searches the device contacts provider and opens the system contacts app for a contact. Phone and
 * email lookups run in two stages: a query over ContactsContract.Contacts picks contacts by
 * display name, then a per-contact query on the Phone or Email data table by CONTACT_ID yields one
 * result per number or address. matchContactData ranks names by the longest common substring they
 * share with the input, while the two search methods use a SQL LIKE substring match. openContact
 * chooses insert, edit or list view by how many contacts have exactly the given name, and
 * putContactExtras fills the phone and email fields of the insert and edit intents.
 */
package com.baidu;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.input.ime.smartreply.SmartReplyContactBean;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsHelper {
    /**
     * Key under which the search methods store the contact's display name in each result map; it
     * is public and non-final, so any caller can change the key.
     */
    static public String DISPLAY_NAME = "display_name";
    /**
     * Key for the phone number or email address in each result map built by searchPhoneContacts
     * and searchEmailContacts.
     */
    static public String DATA = "data";

    /**
     * Finds contacts whose display name equals name exactly, returning only the _ID and display
     * name columns; openContact uses the row count to choose between insert, edit and list.
     */
    private static Cursor queryContactByName(String name) {
        String where = ContactsContract.Data.DISPLAY_NAME + " = ?";
        return Global.imeService.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Data.DISPLAY_NAME},
                where, new String[]{String.valueOf(name)}, null);
    }

    /**
     * Wraps name in % wildcards so the LIKE clause matches any display name containing it, e.g.
     * "ab" becomes "%ab%" and matches "cab" and "abba".
     */
    private static Cursor queryContactsLike(String name) {
        String where = ContactsContract.Data.DISPLAY_NAME + " like ?";
        return Global.imeService.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Data.DISPLAY_NAME},
                where, new String[]{"%" + name + "%"}, null);
    }

    /**
     * 查找是否有模糊匹配的联系人
     *
     * @param type 0：查找电话信息  1：查找邮箱信息
     * @param content 搜索内容
     */
    public static List<Pair<String, String>> matchContactData(int type, String content) {
        // Holds (display name, phone or email) pairs for every contact tied at the longest match
        // length found so far.
        List<Pair<String, String>> mouths = new ArrayList<Pair<String, String>>();
        // Length of the best common substring seen so far; contacts with a shorter match or a
        // shorter name are skipped.
        int maxCount = 0;
        // Inputs shorter than two characters return an empty list without touching the provider.
        if (!TextUtils.isEmpty(content) && content.length() >= 2) {
            ContentResolver cr = Global.getAppContext().getContentResolver();
            Cursor cursor = null;
            try {
                // All contacts are scanned with no selection; a query exception leaves cursor null
                // and the method returns an empty list.
                cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Data.DISPLAY_NAME,}, null, null, null);
            } catch (Exception e) {

            }
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    // A name shorter than maxCount cannot contain a longer common substring, so it
                    // is skipped before the substring work.
                    if (!TextUtils.isEmpty(name) && name.length() >= 2 && name.length() >= maxCount) {
                        char[] content_char = content.toCharArray();
                        char[] name_char = name.toCharArray();
                        // 获取公共子字符串长度
                        int count = commonSubstringLength(content_char, name_char);
                        // Matches of one character are ignored; equal-length matches add to the
                        // list, longer ones replace it. Example: content "abcd" against names
                        // "xbcy" (count 2) and then "abce" (count 3) keeps only the second
                        // contact's data.
                        if (count >= 2 && count >= maxCount) {
                            // 匹配更长时清空之前的结果
                            if (count > maxCount) {
                                mouths.clear();
                                // maxCount is raised before the data lookup, so with a type other
                                // than 0 or 1, or a contact with no stored data, the list is still
                                // cleared and may end empty.
                                maxCount = count;
                            }
                            // 如果是提取电话信息
                            if (type == 0) {
                                // 根据联系人_ID来查询电话信息
                                Cursor phoneCursor = null;
                                try {
                                    // Selects every phone number stored for this contact id; each
                                    // number becomes its own pair, and a failed query is ignored
                                    // so the contact adds nothing.
                                    phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                                } catch (Exception e) {

                                }
                                if (phoneCursor != null) {
                                    int col_phone_index = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                    while (phoneCursor.moveToNext()) {
                                        mouths.add(new Pair<String, String>(name, phoneCursor.getString(col_phone_index)));
                                    }
                                    phoneCursor.close();
                                }
                            } else if (type == 1) {// 如果是提取邮箱信息
                                Cursor emailCursor = null;
                                try {
                                    // Same per-contact lookup as the phone branch, reading
                                    // Email.DATA, which holds the address.
                                    emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);
                                } catch (Exception e) {

                                }
                                if (emailCursor != null) {
                                    int col_email_index = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                                    while (emailCursor.moveToNext()) {
                                        mouths.add(new Pair<String, String>(name, emailCursor.getString(col_email_index)));
                                    }
                                    emailCursor.close();
                                }
                            }
                        }
                    }
                }
                // The outer cursor is closed only after every inner query has finished; each inner
                // cursor is closed per contact.
                cursor.close();
            }
        }
        return mouths;
    }

    /**
     * Returns the length of the longest run of characters that appear consecutively in both
     * arrays, using one rolling row c, where c[j] is the length of the common run ending at x[j]
     * and the current y[i]. j runs from high to low, so c[j - 1] still holds the previous row's
     * value when it is read. max[0] keeps the best length; the other max entries record ties but
     * are never read. Example: x = "abcd" and y = "xbcy" give runs of 1 and then 2 at "bc", so 2
     * is returned.
     */
    private static int commonSubstringLength(char[] x, char[] y) {
        int m = x.length, n = y.length;
        int len = (m > n) ? m : n;
        int max[] = new int[len];
        int c[] = new int[len];
        for (int i = 0; i < n; i++) {
            for (int j = m - 1; j >= 0; j--) {
                if (y[i] == x[j]) {
                    if (i == 0 || j == 0) {
                        c[j] = 1;
                    } else {
                        c[j] = c[j - 1] + 1;
                    }
                } else {
                    c[j] = 0;
                }
                if (c[j] > max[0]) {
                    max[0] = c[j];
                    for (int k = 1; k < len; k++) {
                        max[k] = 0;
                    }
                } else if (c[j] == max[0]) {
                    for (int k = 1; k < len; k++) {
                        if (max[k] == 0) {
                            max[k] = c[j];
                            break;
                        }
                    }
                }
            }
        }
        return max[0];
    }

    // 搜索联系人手机
    public static List<HashMap<String, String>> searchPhoneContacts(String keyword) {
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        // Keywords under two characters return an empty list before any query.
        if (TextUtils.isEmpty(keyword) || keyword.length() < 2) {
            return data;
        }
        // Each contact whose name contains the keyword yields one map per stored phone number;
        // contacts without numbers add nothing.
        Cursor cursor = queryContactsLike(keyword);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Looks up the numbers for this contact id; unlike matchContactData, exceptions
                // from this query are not caught and propagate to the caller.
                Cursor phoneCursor = Global.imeService.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                if (phoneCursor != null) {
                    while (phoneCursor.moveToNext()) {
                        HashMap<String, String> values = new HashMap<String, String>();
                        // The name is re-read from the outer cursor for each number, so a contact
                        // with two numbers produces two maps with the same name.
                        values.put(DISPLAY_NAME, cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
                        values.put(DATA, phoneCursor.getString(phoneCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                        data.add(values);
                    }
                    phoneCursor.close();
                }
            }
            cursor.close();
        }
        return data;
    }

    // 搜索联系人信箱
    public static List<HashMap<String, String>> searchEmailContacts(String keyword) {
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        // No minimum keyword length is checked here, so even a one-character keyword runs the LIKE
        // query.
        Cursor cursor = queryContactsLike(keyword);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Each email address for the contact becomes its own map under the DISPLAY_NAME
                // and DATA keys.
                Cursor emailCursor = Global.imeService.getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, null, null);
                if (emailCursor != null) {
                    while (emailCursor.moveToNext()) {
                        HashMap<String, String> values = new HashMap<String, String>();
                        values.put(DISPLAY_NAME, cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
                        values.put(DATA, emailCursor.getString(emailCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                        data.add(values);
                    }
                    emailCursor.close();
                }

            }
            cursor.close();
        }
        return data;
    }

    /**
     * Opens the system insert screen for a new raw contact, prefilled with the bean's name and the
     * fields putContactExtras adds.
     */
    private static void insertContact(SmartReplyContactBean contact) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        // Android requires NEW_TASK when startActivity is called from a context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getName());
        putContactExtras(contact, intent);
        Global.imeService.startActivity(intent);
    }

    /**
     * Chooses the contacts screen by exact-name matches: no match or no READ_CONTACTS permission
     * opens insert, exactly one match opens edit on that contact, and more than one opens the full
     * contact list. A null contact does nothing.
     */
    public static void openContact(SmartReplyContactBean contact) {
        if (contact == null)
            return;
        Cursor cursor = null;
        // Without the permission no query is made and cursor stays null, which falls through to
        // insert.
        if (PermissionUtils.checkSelfPermission(Manifest.permission.READ_CONTACTS)) {
            cursor = queryContactByName(contact.getName());
        }
        if (cursor == null || cursor.getCount() == 0) {
            //新增
            insertContact(contact);
        } else if (cursor.getCount() == 1) {
            //编辑
            cursor.moveToNext();
            // With exactly one row, moveToNext above positions the cursor on it before the _ID is
            // read.
            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The edit intent targets the contact's URI built from its _ID and also carries the
            // bean's phone and email extras.
            intent.setDataAndType(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    id), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            putContactExtras(contact, intent);
            Global.imeService.startActivity(intent);
        } else if (cursor.getCount() > 1) {
            //打开联系人列表
            openContactList();
        }
        // Closed after every branch, because the insert and list paths do not use it.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Opens the system contacts list with a VIEW intent on the Contacts URI; openContact also uses
     * it when several contacts share a name.
     */
    public static void openContactList() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        Global.imeService.startActivity(intent);
    }

    /**
     * Adds only non-empty fields: mobile as the primary phone of type mobile, office as the
     * secondary phone of type work, home as the tertiary phone of type home, plus email; empty
     * fields leave the form blank.
     */
    private static void putContactExtras(SmartReplyContactBean contact, Intent intent) {
        if (!TextUtils.isEmpty(contact.getMobile())) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getMobile());
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        if (!TextUtils.isEmpty(contact.getOffice())) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contact.getOffice());
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        }
        if (!TextUtils.isEmpty(contact.getHome())) {
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, contact.getHome());
            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
        }
        if (!TextUtils.isEmpty(contact.getEmail())) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getEmail());
        }
    }
}
