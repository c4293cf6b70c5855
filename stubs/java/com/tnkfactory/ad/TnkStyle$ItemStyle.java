// Stand-in for the TNK Factory SDK's TnkStyle.ItemStyle: the style of an offer wall row or section.
package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkStyle$ItemStyle extends TnkStyle {

	TnkStyle$ItemStyle() {
		super();
		textSize = 15;
	}

	TnkStyle$ItemStyle(Parcel in) {
		super(in);
	}
}
