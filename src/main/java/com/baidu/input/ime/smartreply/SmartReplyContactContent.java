/*
 * Turns the contacts part of a smart-reply JSON result into tappable entries. A tap either commits
 * the entry's label as text, opens the contact list, or opens a contact editor prefilled from the
 * JSON "object". "view" and "suspected_view" search contacts by name and give one entry per match;
 * "show_entrance" gives a single list-opening entry; the create and modify intents give one
 * create-contact entry. Searches run only with READ_CONTACTS granted and give nothing otherwise.
 * Create intents still give an entry whose tap first requests permissions.
 */
package com.baidu.input.ime.smartreply;

import android.graphics.BitmapFactory;
import android.util.Pair;

import com.baidu.ContactsHelper;
import com.baidu.input.R;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact entries. Each parse branch supplies its onClick action as an anonymous subclass.
 */
public abstract class SmartReplyContactContent extends SmartReplyIntentContent {

    @Override
    public String getType() {
        // Combines domain and intent, e.g. "contacts_view".
        return "contacts_" + intent;
    }

    /**
     * getJSONObject throws JSONException when "object" is missing or not an object, rather than
     * returning null. A missing or unknown intent matches no case and gives an empty list.
     */
    public static List<ISmartReplyContent> parseContacts(JSONObject root) throws JSONException {

        ArrayList<ISmartReplyContent> contents = new ArrayList<>();
        String intent = root.optString("intent");
        // 取root下面的object
        final JSONObject contact = root.getJSONObject("object");
        switch (intent) {
            case "view":
                if (PermissionUtils.checkSelfPermission("android.permission.READ_CONTACTS")) {
                    if (contact != null) {
                        String name = contact.optString("name");
                        String suffix = contact.optString("type");
                        // A type of "email" searches email contacts; any other value, including a
                        // missing one, searches phone contacts.
                        boolean isEmail = suffix.equals("email");

                        // One entry per returned map, labelled with display name and data joined
                        // by a space. A tap commits that label when an input handler exists.
                        for (HashMap map : isEmail ? ContactsHelper.searchEmailContacts(name)
                                : ContactsHelper.searchPhoneContacts(name)) {
                            SmartReplyContactContent content = new SmartReplyContactContent() {
                                @Override
                                public void onClick() {
                                    if (Global.imeService.inputEventHandler != null) {
                                        Global.imeService.inputEventHandler.commitText(this.label);
                                    }
                                }
                            };
                            content.label = (String) map.get(ContactsHelper.DISPLAY_NAME) + " "
                                    + (String) map.get(ContactsHelper.DATA);
                            content.intent = intent;
                            content.domain = "contacts";
                            contents.add(content);
                        }
                    }
                }
                break;
            // Added regardless of contacts permission.
            case "show_entrance":
                SmartReplyContactContent content1 = new SmartReplyContactContent() {
                    @Override
                    public void onClick() {
                        ContactsHelper.openContactList();
                    }
                };
                content1.icon = BitmapFactory.decodeResource(Global.imeService.getResources(),
                        R.drawable.smart_reply_open_contact);
                content1.label = Global.imeService.getString(
                        R.string.smart_reply_open_contacts);
                content1.intent = intent;
                content1.domain = "contacts";
                contents.add(content1);
                break;
            // All three intents share this branch and yield the same create-contact entry.
            case "modify":
            case "create":
            case "show_create_entrance":
                if (contact != null) {
                    if (PermissionUtils.checkSelfPermission("android.permission.READ_CONTACTS")) {
                        contents.add(buildCreateContact(contact, intent));
                    } else {
                        //permission
                        SmartReplyContactContent content = new SmartReplyContactContent() {
                            @Override
                            public void onClick() {
                                PermissionManager manager = PermissionManager.getInstance();
                                manager.requestPermissions(manager.getPermissionsForCode(64), 64, null, true);
                                // The bean is built at tap time from the captured JSON; optString
                                // gives "" for absent fields.
                                SmartReplyContactBean bean = new SmartReplyContactBean();
                                bean.setName(contact.optString("name"));
                                bean.setEmail(contact.optString("email"));
                                bean.setHome(contact.optString("home"));
                                bean.setMobile(contact.optString("mobile"));
                                bean.setOffice(contact.optString("office"));
                                ContactsHelper.openContact(bean);
                            }
                        };
                        content.icon = BitmapFactory.decodeResource(Global.imeService.getResources(),
                                R.drawable.smart_reply_add_contact);
                        content.label = Global.imeService.getString(R.string.smart_reply_create_contact);
                        content.intent = intent;
                        content.domain = "contacts";
                        contents.add(content);
                    }
                }
                break;
            case "suspected_view":
                if (PermissionUtils.checkSelfPermission("android.permission.READ_CONTACTS")) {
                    if (contact != null) {
                        String name = contact.optString("name");
                        boolean isEmail = contact.optString("type")
                                .equals("email");

                        // matchContactData gets 1 for email and 0 for phone. Each returned pair
                        // becomes one entry labelled first and second joined by a space.
                        for (Pair item : ContactsHelper.matchContactData(isEmail ? 1 : 0, name)) {
                            SmartReplyContactContent content = new SmartReplyContactContent() {
                                @Override
                                public void onClick() {
                                    if (Global.imeService.inputEventHandler != null) {
                                        Global.imeService.inputEventHandler.commitText(this.label);
                                    }
                                }
                            };
                            content.label = (String) item.first + " " + (String) item.second;
                            content.intent = intent;
                            content.domain = "contacts";
                            contents.add(content);
                        }
                    }
                }
                break;
        }
        return contents;
    }

    /**
     * Captures the JSON object and builds the bean only when tapped. Label and icon are the
     * create-contact string and drawable.
     */
    private static SmartReplyContactContent buildCreateContact(final JSONObject contact, final String intent) {
        SmartReplyContactContent content = new SmartReplyContactContent() {
            @Override
            public void onClick() {
                SmartReplyContactBean bean = new SmartReplyContactBean();
                bean.setName(contact.optString("name"));
                bean.setEmail(contact.optString("email"));
                bean.setHome(contact.optString("home"));
                bean.setMobile(contact.optString("mobile"));
                bean.setOffice(contact.optString("office"));
                ContactsHelper.openContact(bean);
            }
        };
        content.icon = BitmapFactory.decodeResource(Global.imeService.getResources(),
                R.drawable.smart_reply_add_contact);
        content.label = Global.imeService.getString(R.string.smart_reply_create_contact);
        content.intent = intent;
        content.domain = "contacts";
        return content;
    }
}
