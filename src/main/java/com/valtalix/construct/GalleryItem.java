/*
 * Describes one media entry through string fields and carries it between Android components as a
 * Parcelable. The full constructor derives a localized date string and numeric copies of the date
 * and size. The empty constructor leaves every field at its default and is what CREATOR fills.
 * writeToParcel and CREATOR must handle the fourteen fields in the same order and with the same
 * types, or values land in the wrong fields.
 */
package com.valtalix.construct;

import android.os.Parcel;
import android.os.Parcelable;

public class GalleryItem implements Parcelable {

	private String mLocation = "";
	private String mBucket = "";
	private String mName = "";
	private String mPath = "";
	private String mType = "";
	private String mSize = "";
	private String mDate = "";
	private String mCheck = "";
	private String mThumbPath = "";
	private String mMD5 = "";
	private String mDateString = "";
	private Double mDateDouble = 0.0;
	private int mThumbGenID = 0;
	private Double mSizeDouble = 0.0;
	
	/**
	 * Used by CREATOR, which assigns the fields directly afterwards.
	 */
	public GalleryItem () {
		
	}

	public GalleryItem (String Location, String Bucket, String Name, String Path, String Type, String Size, String Date, String Check, String ThumbPath) {
		this.mLocation = Location;
		this.mBucket = Bucket;
		this.mName = Name;
		this.mPath = Path;
		this.mType = Type;
		this.mSize = Size;
		this.mDate = Date;
		this.mCheck = Check;
		this.mThumbPath = ThumbPath;
		// Date must parse as a long of epoch milliseconds, or Long.valueOf throws. The text uses
		// the default locale with a long date style and a short time style.
		this.mDateString = java.text.DateFormat.getDateTimeInstance(
			java.text.DateFormat.LONG,
			java.text.DateFormat.SHORT)
			.format(new java.util.Date(Long.valueOf(Date).longValue()));
		// Both Date and Size must be numeric strings, or construction throws. mThumbGenID and mMD5
		// keep their defaults on this path.
		this.mDateDouble = Double.valueOf(this.mDate);
		this.mSizeDouble = Double.valueOf(this.mSize);
	}

	public String getLocation() {
		return mLocation;
	}
	
	public String getBucket() {
		return mBucket;
	}

	public String getName() {
		return mName;
	}

	public String getPath() {
		return mPath;
	}

	public String getType() {
		return mType;
	}

	public String getSize() {
		return mSize;
	}
	
	public String getDate() {
		return mDate;
	}

	public String getCheck() {
		return mCheck;
	}
	
	public String getThumbnailPath() {
		return mThumbPath;
	}

	public String getDateString() {
		return mDateString;
	}

	public Double getDateDouble() {
		return mDateDouble;
	}
	
	public int getThumbGenID() {
		return mThumbGenID;
	}

	public Double getSizeDouble() {
		return mSizeDouble;
	}
	
	public String getMD5() {
		return mMD5;
	}
	
	public void setCheck(String check) {
		this.mCheck = check;
	}
	
	public void setThumbnailPath(String mThumbPath) {
		this.mThumbPath = mThumbPath;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<GalleryItem> CREATOR = new Parcelable.Creator<GalleryItem>() {
	    public GalleryItem createFromParcel(Parcel in) {
		// Reads the fields in exactly the sequence writeToParcel writes them: ten strings, a
		// double, an int, another double, then the MD5 string.
		GalleryItem t = new GalleryItem();
		t.mLocation = in.readString();
		t.mBucket = in.readString();
		t.mName = in.readString();
		t.mPath = in.readString();
		t.mType = in.readString();
		t.mSize = in.readString();
		t.mDate = in.readString();
		t.mCheck = in.readString();
		t.mThumbPath = in.readString();
		t.mDateString = in.readString();
		// readDouble returns a primitive, which autoboxes into the Double field.
		t.mDateDouble = in.readDouble();
		t.mThumbGenID = in.readInt();
		t.mSizeDouble = in.readDouble();
		t.mMD5 = in.readString();
		return t;
	    }

	    // Lets the Parcel machinery allocate typed arrays of this class.
	    public GalleryItem[] newArray( int size) {
		return new GalleryItem[size];
	    }
	};


	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    // order must same to CREATOR
	    dest.writeString(mLocation);
	    dest.writeString(mBucket);
	    dest.writeString(mName);
	    dest.writeString(mPath);
	    dest.writeString(mType);
	    dest.writeString(mSize);
	    dest.writeString(mDate);
	    dest.writeString(mCheck);
	    dest.writeString(mThumbPath);
	    dest.writeString(mDateString);
	    dest.writeDouble(mDateDouble);
	    dest.writeInt(mThumbGenID);
	    dest.writeDouble(mSizeDouble);
	    // Written last to match the final readString in CREATOR.
	    dest.writeString(mMD5);
	}
}
