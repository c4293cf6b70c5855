package com.brareno.ui.widget;

import com.brareno.core.model.PagingParam;

/**
 * Called when the "more" row of a list is tapped, with the paging of the next page.
 */
public interface OnMoreListener {
	void onMore(PagingParam param);
}
