/*
 * Shows an app's notices as foldable rows with paged loading. reloadData fetches the first page,
 * replaces the adapter's items and stores the parameter for the next page. When the adapter asks
 * for more through OnMoreListener, makeRequest builds the same kind of request for that page and
 * the notices are appended. Each NoticeItem carries an unfolded flag that the row binder reads and
 * the click handler toggles. The fold state therefore lives in the items, not in recycled row
 * views.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ConvertingApiCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.image.PPImage;

import java.util.List;
import java.util.Map;

/**
 * The notices of an app (APP_ID), newest first; a tap unfolds a notice's text.
 */
public class PPNoticeList extends PPTitleActivity {

	/**
	 * A notice as a row: its title over its date.
	 */
	public static class NoticeItem implements PPCommonBaseItem {
		final Notice notice;
		/**
		 * Starts folded. A reload builds new items, so every notice folds again.
		 */
		boolean unfolded = false;

		public NoticeItem(Notice notice) {
			this.notice = notice;
		}

		@Override
		public CharSequence getTopString() {
			return notice.getTitle();
		}

		@Override
		public CharSequence getBottomString(Context context) {
			// The date line is the notice's getRegDt value formatted by Utility.getDateStr.
			return Utility.getDateStr(notice.getRegDt());
		}

		@Override
		public PPImage getIcon() {
			// Notice rows have no icon.
			return null;
		}
	}

	long appId;
	PPCommonBaseAdapter<NoticeItem> adapter;

	@Override
	int getContentId() {
		return R.layout.pp_noticelist;
	}

	@Override
	void init() {
		setTitle(getString(R.string.pp_lt_notice));
		appId = getIntent().getLongExtra(UIHelper.BUNDLE_KEY_APP_ID, PPCore.getInstance().getConfig().appId);

		ListView list = (ListView) findViewById(R.id.pp_notice_list);
		adapter = new PPCommonBaseAdapter<NoticeItem>(getApplicationContext(), R.layout.pp_row_notice) {
			@Override
			protected void setItemContent(int position, View view, NoticeItem item) {
				((TextView) view.findViewById(R.id.pp_row_notice_title)).setText(item.getTopString());
				((TextView) view.findViewById(R.id.pp_row_notice_registered)).setText(item.getBottomString(getContext()));
				((TextView) view.findViewById(R.id.pp_row_notice_description)).setText(item.notice.getContent());
				// All three visibilities are set on every bind. A reused row view would otherwise
				// keep the previous notice's fold state.
				view.findViewById(R.id.pp_row_notice_description).setVisibility(item.unfolded ? View.VISIBLE : View.GONE);
				view.findViewById(R.id.pp_row_notice_unfold).setVisibility(item.unfolded ? View.GONE : View.VISIBLE);
				view.findViewById(R.id.pp_row_notice_fold).setVisibility(item.unfolded ? View.VISIBLE : View.GONE);
			}

			@Override
			public boolean isRowHasSameHeight() {
				// an unfolded notice is taller than the others
				return false;
			}
		};
		list.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions below getItemCount are notices; taps on any later rows toggle
				// nothing.
				if (position < adapter.getItemCount()) {
					NoticeItem item = adapter.getItem(position);
					item.unfolded = !item.unfolded;
					// Rebinding applies the new flag; rows differ in height, as isRowHasSameHeight
					// says.
					adapter.notifyDataSetChanged();
				}
			}
		});
		adapter.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(PagingParam param) {
				PPCore.getInstance().executeCompositeReq(
						new ConvertingApiCallback<Map<String, CompositeRespItem>, PagingList<Notice>>(adapter.new MoreApiCallback<Notice>() {
							@Override
							public void addItem(List<Notice> notices) {
								for (Notice notice : notices) {
									adapter.add(new NoticeItem(notice));
								}
							}
						}) {
							@SuppressWarnings("unchecked")
							@Override
							protected PagingList<Notice> convert(Map<String, CompositeRespItem> result) {
								return (PagingList<Notice>) result.get("notices").getResultObject();
							}
						}, makeRequest(param), null);
			}
		});
		reloadData();
	}

	private CompositeUrlRequest makeRequest(PagingParam param) {
		Map<String, Object> params = param.toMap();
		// app_id is added to the map that toMap returned, alongside the paging values.
		params.put("app_id", appId);
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		// The "notices" key matches the lookups in convert and in onSuccess.
		req.addReqItem(new CompositeReqItem("notices", RequestFactory.APP_NOTICES, params));
		return req;
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				PagingList<Notice> notices = (PagingList<Notice>) result.get("notices").getResultObject();
				// Clearing first makes a reload start over from the first page instead of
				// appending.
				adapter.clear();
				for (Notice notice : notices.getList()) {
					adapter.add(new NoticeItem(notice));
				}
				// Stores where the next page begins, so the adapter's next onMore continues after
				// this page.
				adapter.setPagingParam(notices.nextPageParam());
				adapter.notifyDataSetChanged();
				// This runs only after every row is added and redrawn.
				stopLoadingSplash();
			}
		}, makeRequest(new PagingParam(0L)), null);
	}
}
