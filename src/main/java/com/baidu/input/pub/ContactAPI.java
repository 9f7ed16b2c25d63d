/*
 * Reads the device contacts provider into a map of ContactInfo, keyed by the value read from the
 * first column of the contacts query. loadContactInfo first creates one entry per contact row. It
 * then runs separate queries for phone numbers, emails, postal addresses and organizations,
 * attaching each row to the entry whose key equals that row's contact id and skipping rows with no
 * match. Values go into numbered slots 0–5 of ContactInfo, and each cursor is closed in a finally
 * block.
 */
package com.baidu.input.pub;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.util.HashMap;

public final class ContactAPI {
	protected ContentResolver mContentResolver;

	/**
	 * The column read as the contact id in the phone, email, postal and organization queries; it
	 * is set to Phone.CONTACT_ID.
	 */
	protected String contactIdColumn;

	public ContactAPI(Context context) {
		mContentResolver = context.getContentResolver();
		contactIdColumn = Phone.CONTACT_ID;
	}

	/**
	 * Fills the caller's map in place. The name pass must run first, because later passes only add
	 * to entries already in the map; rows with an equal key overwrite one another.
	 */
	public final void loadContactInfo(HashMap<String, ContactInfo> contacts) {
		Cursor nameCursor = null;
		try {
			// 查询出所有的名字
			nameCursor = mContentResolver.query(Contacts.CONTENT_URI,
					new String[] { "", Contacts.DISPLAY_NAME }, null,
					null, null);
			if (nameCursor != null && nameCursor.moveToFirst()) {
				do {
					ContactInfo contactInfo = new ContactInfo();
					contactInfo.mName = nameCursor.getString(nameCursor
							.getColumnIndex(Contacts.DISPLAY_NAME));

					String lookupKey = nameCursor.getString(nameCursor
							.getColumnIndex(""));

					contacts.put(lookupKey, contactInfo);
				} while (nameCursor.moveToNext());
			}
		} finally {
			if (nameCursor != null) {
				nameCursor.close();
			}
		}

		// 查询出所有的电话号码
		nameCursor = mContentResolver.query(Phone.CONTENT_URI, new String[] {
				contactIdColumn, Phone.NUMBER, Phone.TYPE }, null, null, null);

		if(nameCursor != null) {
			try {
				if (nameCursor.moveToFirst()) {
					do {
						String contactId = nameCursor
								.getString(nameCursor.getColumnIndex(contactIdColumn));
						String phoneNumber = nameCursor.getString(nameCursor
								.getColumnIndex(Phone.NUMBER));
						int phoneType = nameCursor.getInt(nameCursor
								.getColumnIndex(Phone.TYPE));
	
						ContactInfo c = contacts.get(contactId);
						if (c != null) {
							// Mobile numbers go to slot 0 and every other phone type goes to slot
							// 1.
							if (phoneType == Phone.TYPE_MOBILE) {
								c.addValue((byte) 0, phoneNumber);// 把手机号码添加到联系人ContactInfo
							} else {
								c.addValue((byte) 1, phoneNumber);// 把普通电话号码添加到联系人ContactInfo
							}
						}
					} while (nameCursor.moveToNext());
				}
			} finally {
				if(nameCursor != null) {
					nameCursor.close();
				}
			}
		}

		// 查询出所有的email 
		nameCursor = mContentResolver.query(Email.CONTENT_URI, new String[] {
				contactIdColumn, Email.DATA }, null, null, null);
		if(nameCursor != null) {
			try {
				if (nameCursor.moveToFirst()) {
					do {
						String mContactId = nameCursor
								.getString(nameCursor.getColumnIndex(contactIdColumn));
						String mEmailString = nameCursor.getString(nameCursor
								.getColumnIndex(Email.DATA));
	
						ContactInfo c = contacts.get(mContactId);
						// Only non-null email addresses are added, to slot 3.
						if (c != null && mEmailString != null) {
							c.addValue((byte) 3, mEmailString);
						}
					} while (nameCursor.moveToNext());
				}
			} finally {
				if(nameCursor != null) {
					nameCursor.close();
				}
			}
		}

		loadPostalAddresses(contacts);// 查询出所有的通讯地址

		loadOrganizations(contacts);// 查询出所有的组织关系
	}

	private final void loadPostalAddresses(
			HashMap<String, ContactInfo> contacts) {
		// Get all addresses
		String selection = Data.MIMETYPE + " = ?";
		// Restricts Data rows to postal addresses by MIME type.
		String[] selectionArgs = { StructuredPostal.CONTENT_ITEM_TYPE };
		Cursor addrCur = mContentResolver.query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { contactIdColumn, StructuredPostal.STREET,
						StructuredPostal.POBOX, StructuredPostal.NEIGHBORHOOD,
						StructuredPostal.CITY, StructuredPostal.REGION,
						StructuredPostal.POSTCODE,
						StructuredPostal.COUNTRY,
						StructuredPostal.DATA2 }, selection, selectionArgs,
				null);

		if(addrCur != null) {
			try {
				if (addrCur.moveToFirst()) {
					do {
						String contactId = addrCur.getString(addrCur
								.getColumnIndex(contactIdColumn));
						ContactInfo cInfo = contacts.get(contactId);
						if (cInfo != null) {
							// Address parts are joined with no separator in the order street, PO
							// box, neighborhood, city, region, postcode, country, skipping null
							// parts. A row with no parts adds an empty string.
							StringBuilder sb = new StringBuilder();
							final String street = addrCur
									.getString(addrCur
											.getColumnIndex(StructuredPostal.STREET));
							if (street != null) {
								sb.append(street);
							}
	
							final String poBox = addrCur
									.getString(addrCur
											.getColumnIndex(StructuredPostal.POBOX));
							if (poBox != null) {
								sb.append(poBox);
							}
	
							final String neighborhood = addrCur
									.getString(addrCur
											.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
							if (neighborhood != null) {
								sb.append(neighborhood);
							}
	
							final String city = addrCur
									.getString(addrCur
											.getColumnIndex(StructuredPostal.CITY));
							if (city != null) {
								sb.append(city);
							}
	
							final String region = addrCur
									.getString(addrCur
											.getColumnIndex(StructuredPostal.REGION));
							if (region != null) {
								sb.append(region);
							}
	
							final String postal = addrCur
									.getString(addrCur
											.getColumnIndex(StructuredPostal.POSTCODE));
							if (postal != null) {
								sb.append(postal);
							}
	
							final String country = addrCur
									.getString(addrCur
											.getColumnIndex(StructuredPostal.COUNTRY));
							if (country != null) {
								sb.append(country);
							}
	
							int postType = addrCur.getInt(addrCur
									.getColumnIndex(StructuredPostal.DATA2));
	
							// Home addresses go to slot 2 and all other address types go to slot
							// 5.
							if (postType == StructuredPostal.TYPE_HOME) {
								cInfo.addValue((byte) 2, sb.toString());
							} else {
								cInfo.addValue((byte) 5, sb.toString());
							}
						}
					} while (addrCur.moveToNext());
				}
			} finally {
				if(addrCur != null) {
					addrCur.close();
				}
			}
		}
	}

	/**
	 * Adds each non-null company name to slot 4 of the matching contact, selecting organization
	 * rows by MIME type.
	 */
	private final void loadOrganizations(HashMap<String, ContactInfo> contacts) {
		// Get all organizations
		String selection = Data.MIMETYPE + " = ?";
		String[] selectionArgs = { Organization.CONTENT_ITEM_TYPE };
		Cursor orgCur = mContentResolver.query(
				ContactsContract.Data.CONTENT_URI, new String[] {
						contactIdColumn, Organization.COMPANY }, selection,
				selectionArgs, null);

		if(orgCur != null) {
			try {
				if (orgCur.moveToFirst()) {
					do {
						String contactId = orgCur.getString(orgCur
								.getColumnIndex(contactIdColumn));
						final String company = orgCur.getString(orgCur
								.getColumnIndex(Organization.COMPANY));
						ContactInfo cInfo = contacts.get(contactId);
	
						if (cInfo != null && company != null) {
							cInfo.addValue((byte) 4, company);
						}
					} while (orgCur.moveToNext());
				}
			} finally {
				if(orgCur != null) {
					orgCur.close();
				}
			}
		}
	}
}
