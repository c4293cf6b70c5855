/*
 * Top-level area picker made of three lists: a built-in "current position" entry (serial -100), a
 * built-in "global" entry (serial 0), and the districts fetched from PPCore. The two built-in
 * entries return straight to the caller. A fetched district with serial 9999 also returns at once;
 * any other opens PPSelectCounty for a result, and the county it returns is passed back unchanged
 * through finishSelect.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectDistrict extends PPWhiteLabelSupportingActivity {
	DistrictAdapter adapter;
	RoundedRectListView districtLv;
	int previousSelectedCountySrl;

	/**
	 * The single exit path: every selection, including one forwarded from PPSelectCounty, is
	 * returned under the "county" key.
	 */
	private void finishSelect(District d) {
		Intent i = new Intent();
		i.putExtra("county", d);
		setResult(RESULT_OK, i);
		finish();
	}

	/**
	 * Passes on the previous serial so the county list can mark it, and the white-label flag so
	 * the child uses the same look.
	 */
	private void openSelectCountyActivity(District d) {
		Intent i = new Intent(PPSelectDistrict.this, PPSelectCounty.class);
		i.putExtra("county", d);
		i.putExtra("county_srl", previousSelectedCountySrl);
		i.putExtra("WHITELABEL", isWhiteLabel);
		startActivityForResult(i, UIHelper.REQ_CODE_GET_DISTRICT_CODE);
	}

	/**
	 * Builds a fresh adapter on every call, so a reload replaces the rows instead of adding to
	 * them.
	 */
	private void setListView(ListView lv, List<District> query) {
		DistrictAdapter adapter = new DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, false);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);

		for (District district : query) {
			adapter.add(district);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	int getContentId() {
		return R.layout.pp_select_district;
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	void init() {
		districtLv = (RoundedRectListView) findViewById(R.id.pp_select_dist_list);
		((PPTitle) findViewById(R.id.pp_title)).setText(getString(R.string.pp_tab_game_area));

		RoundedRectListView current = (RoundedRectListView) findViewById(R.id.pp_select_dist_curr);
		RoundedRectListView global = (RoundedRectListView) findViewById(R.id.pp_select_dist_global);

		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");

		// The two built-in entries are created locally and never fetched; their serials are what
		// the caller receives.
		District currDis = new District();
		currDis.setDistrictName(getString(R.string.pp_district_current_position_f, Utility
				.getAreaNameTxt(getResources())));
		currDis.setDistrictSrl(-100);

		District globalDis = new District();
		globalDis.setDistrictSrl(0);
		globalDis.setDistrictName(getString(R.string.pp_district_global));

		setListView(current, Util.newList(new District[]{currDis}));
		setListView(global, Util.newList(new District[]{globalDis}));

		AdapterView.OnItemClickListener selectDistrictListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finishSelect((District) parent.getAdapter().getItem(position));
			}
		};

		current.setOnItemClickListener(selectDistrictListener);
		global.setOnItemClickListener(selectDistrictListener);
		districtLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				District d = (District) parent.getAdapter().getItem(position);
				// Serial 9999 is returned directly; every other fetched district opens its county
				// list.
				if (d.getDistrictSrl() == 9999) {
					finishSelect(d);
				} else {
					openSelectCountyActivity(d);
				}

			}
		});

		reloadData();
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == UIHelper.REQ_CODE_GET_DISTRICT_CODE) {
			Bundle b = data.getExtras();

			finishSelect((District) b.getParcelable("county"));
		}
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().listDistrict(new ApiCallbackAdapter<List<District>>() {

			@Override
			public void onError(Throwable t) {
				gotoError(t);
			}

			@Override
			public void onSuccess(List<District> retValue) {
				setListView(districtLv, retValue);
				stopLoadingSplash();
			}
		});
	}

	/**
	 * Shared with PPSelectCounty. isForCounty decides whether rows show the county or the district
	 * name, and whether the expand arrow can appear.
	 */
	static class DistrictAdapter extends PPCommonBaseAdapter<District> {
		private int previousSelectCountySrl;
		private boolean isForCounty = false;

		public DistrictAdapter(Context context, int previousSelectCountySrl, boolean isForCounty) {
			super(context, R.layout.pp_row_district);
			this.previousSelectCountySrl = previousSelectCountySrl;
			this.isForCounty = isForCounty;
		}

		@Override
		protected void setItemContent(int pos, View v, District data) {
			Tag t = (Tag) v.getTag();
			if (t == null) {
				t = new Tag(v);
				v.setTag(t);
			}

			if (isForCounty) {
				t.nameTv.setText(data.getCountyName());
			} else {
				t.nameTv.setText(data.getDistrictName());
			}

			if (data.isSpecialDistrict() || isForCounty) {
				t.arrowImg.setVisibility(View.GONE);
			} else {
				t.arrowImg.setVisibility(View.VISIBLE);
				t.arrowImg.setImageDrawable(t.arrowDrawable);
			}
			if (data.getCountySrl() == previousSelectCountySrl) {
				t.arrowImg.setVisibility(View.VISIBLE);
				t.arrowImg.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.pp_ic_ok_check));
			}
		}

		/**
		 * arrowDrawable is taken from the layout when the row is first bound, so a recycled row
		 * that showed the check mark can be reset to the arrow.
		 */
		class Tag {
			final ImageView arrowImg;
			final Drawable arrowDrawable;
			final TextView nameTv;

			Tag(View v) {
				arrowImg = (ImageView) v.findViewById(R.id.pp_district_expand);
				arrowDrawable = arrowImg.getDrawable();
				nameTv = (TextView) v.findViewById(R.id.pp_district_name);
			}
		}
	}
}
