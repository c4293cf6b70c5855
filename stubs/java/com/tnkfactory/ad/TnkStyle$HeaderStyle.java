// Stand-in for the TNK Factory SDK's TnkStyle.HeaderStyle: the style of the offer wall header: white text on dark blue.
package com.tnkfactory.ad;

import android.os.Parcel;

public class TnkStyle$HeaderStyle extends TnkStyle {

	TnkStyle$HeaderStyle() {
		super();
		textColor = 0xffffffff;
		backgroundColor = 0xff203a6e;
		textSize = 18;
	}

	TnkStyle$HeaderStyle(Parcel in) {
		super(in);
	}
}
