package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class TnkStyle$AdWallStyle extends TnkStyle implements Parcelable {

	public TnkStyle$HeaderStyle Header = null;
	public TnkStyle$ItemStyle Section = null;
	public TnkStyle$ItemStyle Item = null;
	public TnkStyle$DialogStyle Dialog = null;
	public TnkStyle CopyRight = null;

	public TnkStyle$AdWallStyle() {
		super();
		this.textColor = 0xff000000;

		Header = new TnkStyle$HeaderStyle();
		Header.parent = this;

		Section = new TnkStyle$ItemStyle();
		Section.parent = this;

		Item = new TnkStyle$ItemStyle();
		Item.parent = this;

		Dialog = new TnkStyle$DialogStyle();
		Dialog.parent = this;
		CopyRight = new TnkStyle();
		CopyRight.parent = this;
		CopyRight.textSize = 12;
		CopyRight.textColor = 0xff7c7c7c;
		backgroundColor = 0xffeaeaea;
	}

	public TnkStyle$AdWallStyle(Parcel in) {
		super(in);
		Header = new TnkStyle$HeaderStyle(in);
		Section = new TnkStyle$ItemStyle(in);
		Item = new TnkStyle$ItemStyle(in);
		Dialog = new TnkStyle$DialogStyle(in);
		Header.parent = this;
		Section.parent = this;
		Item.parent = this;
		Dialog.parent = this;
		CopyRight = new TnkStyle(in);
		CopyRight.parent = this;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// The flags argument is not passed on; every part is written with 0.
		super.writeToParcel(out, 0);
		Header.writeToParcel(out, 0);
		Section.writeToParcel(out, 0);
		Item.writeToParcel(out, 0);
		Dialog.writeToParcel(out, 0);
		CopyRight.writeToParcel(out, 0);
	}

	public static final Parcelable.Creator CREATOR = new AdWallStyleCreator();
}
