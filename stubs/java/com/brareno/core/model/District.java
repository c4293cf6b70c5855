// Stand-in for the game platform's client library (com.brareno.core): an area of the regional leaderboards: a district, or a county in it.
package com.brareno.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A district (countySrl 0) or one of its counties. A special district has no counties and is
 * chosen as it is.
 */
public class District implements Parcelable {
	private long districtSrl;
	private String districtName;
	private long countySrl;
	private String countyName;
	private boolean specialDistrict;

	public District() {
	}

	public District(long districtSrl, String districtName, long countySrl, String countyName, boolean specialDistrict) {
		this.districtSrl = districtSrl;
		this.districtName = districtName;
		this.countySrl = countySrl;
		this.countyName = countyName;
		this.specialDistrict = specialDistrict;
	}

	public long getDistrictSrl() {
		return districtSrl;
	}

	public void setDistrictSrl(long districtSrl) {
		this.districtSrl = districtSrl;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public long getCountySrl() {
		return countySrl;
	}

	public String getCountyName() {
		return countyName;
	}

	public boolean isSpecialDistrict() {
		return specialDistrict;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(districtSrl);
		out.writeString(districtName);
		out.writeLong(countySrl);
		out.writeString(countyName);
		out.writeInt(specialDistrict ? 1 : 0);
	}

	public static final Parcelable.Creator<District> CREATOR = new Parcelable.Creator<District>() {
		@Override
		public District createFromParcel(Parcel in) {
			return new District(in.readLong(), in.readString(), in.readLong(), in.readString(), in.readInt() != 0);
		}

		@Override
		public District[] newArray(int size) {
			return new District[size];
		}
	};
}
