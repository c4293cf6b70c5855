/*
 * Holds the resource ids for a link's short label, an optional longer title and a URL, and passes
 * them between components as a Parcelable. The two-argument constructor stores -1 as the long
 * label. getTitleRes then falls back to the short label.
 */
package com.brareno.ui.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.ui.widget.PPLabelLinkItem;

public class EulaLinkItem implements Parcelable, PPLabelLinkItem {
    private int mLabelRes;
    /**
     * -1 means there is no long label. For example, new EulaLinkItem(a, u) makes getTitleRes
     * return a.
     */
    private int mLongLabelRes = -1;
    private int mUrlRes;

    public EulaLinkItem(int mLabelRes, int mUrlRes) {
        this(mLabelRes, -1, mUrlRes);
    }

    public EulaLinkItem(int mLabelRes, int mLongLabelRes, int mUrlRes) {
        this.mLabelRes = mLabelRes;
        this.mLongLabelRes = mLongLabelRes;
        this.mUrlRes = mUrlRes;
    }

    public int describeContents() {
        return 0;
    }

    public int getLabelRes() {
        return mLabelRes;
    }

    public int getTitleRes() {
        return mLongLabelRes != -1 ? mLongLabelRes : mLabelRes;
    }

    public int getUrlRes() {
        return mUrlRes;
    }

    /**
     * The write order (label, long label, URL) must match the read order in createFromParcel,
     * because those reads are passed straight to the three-argument constructor.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(mLabelRes);
        parcel.writeInt(mLongLabelRes);
        parcel.writeInt(mUrlRes);
    }

    public static final Creator<EulaLinkItem> CREATOR = new Creator<EulaLinkItem>() {
        public EulaLinkItem createFromParcel(Parcel parcel) {
            return new EulaLinkItem(parcel.readInt(), parcel.readInt(), parcel.readInt());
        }

        public EulaLinkItem[] newArray(int size) {
            return new EulaLinkItem[size];
        }
    };
}
