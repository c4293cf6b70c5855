// Stand-in for the TNK Factory SDK's TnkStyle.DialogStyle: the style of the offer wall pop-up.
package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkStyle$DialogStyle extends TnkStyle {

	TnkStyle$DialogStyle() {
		super();
	}

	TnkStyle$DialogStyle(Parcel in) {
		super(in);
	}
}
