/*
 * Lists the counties of the district passed in the "county" extra, fetching them from PPCore by
 * that district's serial. Tapping a row returns the chosen item, with the district's name
 * attached, as the RESULT_OK data.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectCounty extends PPWhiteLabelSupportingActivity {
	String districtName = null;
	RoundedRectListView lv;
	PPSelectDistrict.DistrictAdapter adapter;
	District district;
	int previousSelectedCountySrl;

	@Override
	int getContentId() {
		return R.layout.pp_select_county;
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	void init() {
		// Requires both the "county" parcelable and the "county_srl" int in the extras.
		Bundle b = getIntent().getExtras();
		district = (District) b.getParcelable("county");
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");

		lv = (RoundedRectListView) findViewById(R.id.countylist);
		// In county mode the rows show county names and no arrow; the row whose serial matches the
		// previous choice gets a check mark.
		adapter = new PPSelectDistrict.DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, true);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent data = new Intent();
				District d = adapter.getItem(position);
				// Copies the district name onto the county so the caller receives both names in
				// one object.
				d.setDistrictName(districtName);
				data.putExtra("county", d);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		districtName = district.getDistrictName();
		setTitle(districtName);

		reloadData();
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().listCounty(new ApiCallbackAdapter<List<District>>() {

			@Override
			public void onError(Throwable t) {
				gotoError(t);
			}

			@Override
			public void onSuccess(List<District> retValue) {
				adapter.clear();
				for (District district : retValue) {
					adapter.add(district);
				}
				adapter.notifyDataSetChanged();
				stopLoadingSplash();
			}
		}, district.getDistrictSrl());
	}
}
