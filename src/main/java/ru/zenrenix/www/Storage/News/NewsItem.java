package ru.zenrenix.www.Storage.News;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsItem implements Parcelable {
	public int id;
	public int version;
	public boolean isNew;

	public int changeTimeSec;
	public String header;
	public String body;

	public NewsItem() {
		id = -1;
		version = -1;
		isNew = true;
		header = "";
		body = "";
		changeTimeSec = 0;
	} // NewsItem

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(version);
		dest.writeString(header);
		dest.writeString(body);
		dest.writeInt(changeTimeSec);
		dest.writeByte((byte) (isNew ? 1 : 0));
	}

	private NewsItem(Parcel in) {
		id = in.readInt();
		version = in.readInt();
		header = in.readString();
		body = in.readString();
		changeTimeSec = in.readInt();
		isNew = in.readByte() == 1;
	}

	public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
		public NewsItem createFromParcel(Parcel in) {
			return new NewsItem(in);
		}

		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};

}
