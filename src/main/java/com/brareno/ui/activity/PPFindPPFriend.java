/*
 * Lets the user search members by keyword and lists the results in a growing list. init inserts
 * the search bar above the title screen's content and wires the search button and the keyboard's
 * search action to doSearch. Each search clears the adapter and loads the first page. It also
 * installs a more-listener that fetches later pages with the same keyword. A ViewSwitcher is
 * flipped while the request runs and flipped back when results arrive.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPFindPPFriend extends PPTitleActivity {

    RoundedRectListView listViewFriend;
    PPFriendRequestAdapter adapterFriend;
    EditText keywordEt;
    ViewSwitcher switcher;
    View emptyView;
    InputMethodManager imm;

    @Override
    int getContentId() {
        return R.layout.pp_find_pp_friends;
    }

    @Override
    void init() {
    	imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        setTitle(getString(R.string.pp_pp_friends));

        // The top search bar is inflated separately and added at index 0, so it sits above the
        // layout's existing children.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pp_find_pp_friends_top, null);
        ((ViewGroup)findViewById(R.id.pp_title_screen_main)).addView(view, 0);

        switcher = (ViewSwitcher)findViewById(R.id.pp_loading_switcher);

        emptyView = findViewById(R.id.pp_empty);

        keywordEt = (EditText)findViewById(R.id.pp_search_text);
        ImageButton button = (ImageButton)findViewById(R.id.pp_search_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch();
            }
        });
        keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }

        });

        listViewFriend = (RoundedRectListView)findViewById(R.id.pp_friendlist);
        listViewFriend.setFocusable(false);
        adapterFriend = new PPFriendRequestAdapter(getApplicationContext());
        listViewFriend.setAdapter(adapterFriend);
        adapterFriend.setListViewHeightAutoChange(listViewFriend);

        // No data is loaded up front, since results come only from doSearch, so the splash is
        // stopped as soon as the views are ready.
        stopLoadingSplash();
    }
    
	/**
	 * Nothing to reload, because the list is rebuilt on each search.
	 */
	@Override
	protected void reloadData() {
		
	}

    void doSearch() {
        // The keyword is captured as a final value, so later page requests reuse it even if the
        // text field changes.
        final String key = keywordEt.getText().toString();

        // Only an exactly empty keyword is rejected. Text of only spaces is sent as it is.
        if (key.equals("")) {
            UIHelper.showConfirmDiag(this, getString(R.string.pp_err_find_pp_friend));
        } else {
            // The switcher flips to its other child for the duration of the request, and the
            // keyboard is dismissed so the results are visible.
            switcher.showNext();
            imm.hideSoftInputFromWindow(keywordEt.getWindowToken(), 0);

            PPCore.getInstance().searchMembers(new ApiCallbackAdapter<PagingList<MemberInfo>>() {

                @Override
                public void onError(Throwable t) {
                    gotoError(t);
                }

                @Override
                public void onSuccess(PagingList<MemberInfo> result) {

                    // A new search replaces earlier results rather than appending to them.
                    adapterFriend.clear();

                    if (result.getList().size() > 0) { 
                        for (MemberInfo memberInfo : result.getList()) {
                            adapterFriend.add(memberInfo);
                        }

                        // The adapter keeps the next page's parameter and passes it back through
                        // onMore when more items are wanted.
                        adapterFriend.setPagingParam(result.nextPageParam());
                        adapterFriend.setOnMoreListener(new OnMoreListener() {
                            @Override
                            public void onMore(final PagingParam pagingParam) {

                                // MoreApiCallback is an inner class bound to this adapter, and
                                // addItem receives only the newly fetched page's members.
                                PPCore.getInstance().searchMembers(adapterFriend.new MoreApiCallback<MemberInfo>() {

                                    @Override
                                    public void addItem(List<MemberInfo> result) {

                                        for (MemberInfo memberInfo : result) {
                                            adapterFriend.add(memberInfo);
                                        }
                                    }

                                }, key, "all", pagingParam, -1L);
                            }
                        });
                        adapterFriend.notifyDataSetChanged();

                        listViewFriend.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // An empty first page hides the list and shows the empty-state view
                        // instead.
                        listViewFriend.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    switcher.showPrevious();
                }

            }, key, "all", new PagingParam(0L), -1L);
        }
    }

    
}
