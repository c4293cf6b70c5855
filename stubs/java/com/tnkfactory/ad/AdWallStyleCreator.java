// Stand-in for the TNK Factory SDK's creator of parcelled AdWall styles.
package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

final class AdWallStyleCreator implements Parcelable.Creator<TnkStyle$AdWallStyle> {

	public TnkStyle$AdWallStyle createFromParcel(Parcel in) {
		return new TnkStyle$AdWallStyle(in);
	}

	public TnkStyle$AdWallStyle[] newArray(int size) {
		return new TnkStyle$AdWallStyle[size];
	}
}
