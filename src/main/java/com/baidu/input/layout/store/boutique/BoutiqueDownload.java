/*
 * Parcelable boutique entry that adds an icon URL, a thumb URL and an enabled flag to
 * BoutiqueDetail and carries its main fields across a Parcel. writeToParcel and the Parcel
 * constructor use the same field order, so any new field must be added at the same position in
 * both. The install status, file path and source are not written to the Parcel, so a copy rebuilt
 * from it does not carry them over from the sender.
 */
package com.baidu.input.layout.store.boutique;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.input.boutique.BoutiqueDetail;

public class BoutiqueDownload extends BoutiqueDetail implements Parcelable {

	public static final Creator<BoutiqueDownload> CREATOR = new Creator<BoutiqueDownload>() {

		@Override
		public BoutiqueDownload createFromParcel(Parcel in) {
			return new BoutiqueDownload(in);
		}

		@Override
		public BoutiqueDownload[] newArray(int size) {
			return new BoutiqueDownload[size];
		}

	};

	protected String iconUrl;

	protected String thumbUrl;

	protected boolean enabled;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them: packageName first, which is
	 * passed to the superclass, then id through size. The enabled flag travels as one byte, where
	 * any non-zero value means true.
	 */
	public BoutiqueDownload(Parcel in) {
		super(in.readString());
		id = in.readString();
		iconUrl = in.readString();
		thumbUrl = in.readString();
		enabled = in.readByte() != 0;
		versionName = in.readString();

		description = in.readString();
		downloadUrl = in.readString();

		displayName = in.readString();
		thumb1Url = in.readString();
		thumb2Url = in.readString();
		storeIconUrl = in.readString();
		size = in.readLong();
	}

	/**
	 * Builds an entry that is not yet installed and has no file path; the html argument is stored
	 * as iconUrl. This form leaves source as the superclass sets it.
	 */
	public BoutiqueDownload(String id, String packageName,
			String displayName, String html,
			 String thumb1Url,
			String thumb2Url, String storeIconUrl, boolean enabled,
			String description, String versionName, String downloadUrl,
			long size, String thumbUrl) {
		super(packageName);
		this.id = id;
		this.displayName = displayName;
		this.iconUrl = html;
		this.thumb1Url = thumb1Url;
		this.thumb2Url = thumb2Url;
		this.storeIconUrl = storeIconUrl;
		this.enabled = enabled;
		this.description = description;
		this.versionName = versionName;
		this.downloadUrl = downloadUrl;
		this.size = size;
		this.thumbUrl = thumbUrl;
		this.installStatus = InstallStatus.NO_INSTALL;
		this.filePath = null;
	}

	/**
	 * Same as the previous constructor but also sets source, which BoutiqueDetailView.init uses to
	 * choose how the label event is recorded.
	 */
	public BoutiqueDownload(String id, String packageName,
							String displayName, String html,
							String thumb1Url,
							String thumb2Url, String storeIconUrl, boolean enabled,
							String description, String versionName, String downloadUrl,
							long size, String thumbUrl, int source) {
		super(packageName);
		this.id = id;
		this.displayName = displayName;
		this.iconUrl = html;
		this.thumb1Url = thumb1Url;
		this.thumb2Url = thumb2Url;
		this.storeIconUrl = storeIconUrl;
		this.enabled = enabled;
		this.description = description;
		this.versionName = versionName;
		this.downloadUrl = downloadUrl;
		this.size = size;
		this.thumbUrl = thumbUrl;
		this.installStatus = InstallStatus.NO_INSTALL;
		this.filePath = null;
		this.source = source;
	}


	public String getIconUrl() {
		return iconUrl;
	}



	public boolean isEnabled() {
		return enabled;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(id);

		dest.writeString(iconUrl);
		dest.writeString(thumbUrl);
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeString(versionName);
		dest.writeString(description);
		dest.writeString(downloadUrl);
		dest.writeString(displayName);
		dest.writeString(thumb1Url);
		dest.writeString(thumb2Url);
		dest.writeString(storeIconUrl);
		dest.writeLong(size);
	}
}
