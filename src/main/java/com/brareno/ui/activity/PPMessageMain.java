/*
 * Lists the friends there are message threads with: profile image, name, last message date with
 * the recent app title, and a new-message mark. init sets the result, builds the list and starts
 * reloadData. reloadData fetches the first page and installs a paging listener that appends later
 * pages. Tapping a row clears that friend's new flag and opens PPMessageList with MEMBER_ID and
 * MEMBER_NAME. A data-set observer shows or hides the empty view on each change.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

import java.util.List;

/**
 * This is the activity class for showing the list of message friends and each
 * friends profile image, nickname, last played date of game, and App title.
 * 
 */
public class PPMessageMain extends PPTitleActivity {

    /**
     * Latest first-page response; its nextPageParam seeds the adapter's paging.
     */
    PagingList<Friend> frnds;
    PPCommonBaseAdapter<PPFriendItem> frndsAdapter;
    RoundedRectListView frndsList;

    /**
     * Placeholder and fallback drawables given to every PPFriendItem.
     */
    BitmapDrawable loadingIcon;
    BitmapDrawable defaultIcon;

    @Override
    void init() {
        // RESULT_OK is set up front, so a caller gets it however this screen is left.
        setResult(Activity.RESULT_OK);
        setWidget();
        reloadData();
        this.loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small,
                this.getResources());
        this.defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small,
                this.getResources());
    }

    private void setWidget() {
        setTitle(getString(R.string.pp_message));

        frndsList = (RoundedRectListView) findViewById(R.id.pp_message_friends);

        frndsAdapter = new PPCommonBaseAdapter<PPFriendItem>(getApplicationContext(),
                R.layout.pp_row_message_friendlist) {

            @Override
            protected void setItemContent(int position, View v, PPFriendItem content) {
                // The view holder is built once per row view and reused when the view is recycled.
                Tag tag = (Tag) v.getTag();
                if (tag == null) {
                    tag = new Tag(v);
                    v.setTag(tag);
                }
                tag.friendImageView.setImageResource(R.drawable.pp_list_row_friend_offline);

                // load the icon
                PPImage image = content.getIcon();

                // The loaded-image callback uses this captured view, then notifies the adapter so
                // the list redraws.
                final ImageView iv = tag.imageView;
                // When the image arrives, this row's icon is replaced and the list is told its data
                // changed so it redraws.
                iv.setBackgroundDrawable(image.getIcon(new PPImageCallback() {
                    public void onImageLoaded(BitmapDrawable loaded) {
                        iv.setBackgroundDrawable(loaded);
                        frndsAdapter.notifyDataSetChanged();
                    }
                }));

                tag.textViewTop.setText(content.getTopString());
                // Fills the bottom line's format with the last-message text from getLastPlayedTxt
                // and the friend's recent app title.
                Utility.applyFormatArg(tag.textViewBottom,
                        Utility.getLastPlayedTxt(content.getFrnd().getLastMsgDt()), content
                                .getFrnd().getRecentAppTitle());

                // to set the new_ flag
                if (content.getFrnd().getNewMsgYn() == YN.Y) {
                    tag.newImg.setVisibility(View.VISIBLE);
                } else {
                    tag.newImg.setVisibility(View.GONE);
                }
            }

            class Tag {
                final ImageView friendImageView;
                final ImageView imageView;
                final TextView textViewTop;
                final TextView textViewBottom;
                final ImageView newImg;

                Tag(View v) {
                    friendImageView = (ImageView) v.findViewById(R.id.pp_friend_image);
                    imageView = (ImageView) v.findViewById(R.id.pp_image);
                    textViewTop = (TextView) v.findViewById(R.id.pp_name);
                    textViewBottom = (TextView) v.findViewById(R.id.pp_lastplayed);
                    newImg = (ImageView) v.findViewById(R.id.pp_message_new);
                }
            }
        };
        frndsList.setAdapter(frndsAdapter);
        // The list's height is left to the adapter, which changes it as rows change.
        frndsAdapter.setListViewHeightAutoChange(frndsList);
        frndsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        frndsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // to change new_ flag to not
                frndsAdapter.getItem(position).getFrnd().setNewMsgYn(YN.N);
                // After the flag is cleared, the rows are invalidated so the new mark disappears
                // before the message screen opens.
                frndsAdapter.notifyDataSetInvalidated();

                // These extra names are the ones PPMessageList reads in onCreate.
                Intent intent = new Intent(getApplicationContext(), PPMessageList.class);
                intent.putExtra("MEMBER_ID", frndsAdapter.getItem(position).getFrnd().getMemberId());
                intent.putExtra("MEMBER_NAME", frndsAdapter.getItem(position).getFrnd().getNickname());
                startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
            }
        });

        // Every change notification, including the clear and reload in reloadData, updates whether
        // the empty view is visible.
        frndsAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                if (frndsAdapter.isEmpty()) {
                    findViewById(R.id.pp_empty).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.pp_empty).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    int getContentId() {
        return R.layout.pp_message_main;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void reloadData() {
        // Load message frnds list
        showLoadingSplash();
        // Requests the first page (PagingParam 0); a failure goes to the error screen through
        // gotoError.
        PPCore.getInstance().listMsgFrnds(new ApiCallbackAdapter<PagingList<Friend>>() {
            @Override
            public void onError(Throwable e) {
                gotoError(e);
            }

            @Override
            public void onSuccess(PagingList<Friend> result) {
                // The adapter is cleared first, so a reload replaces the rows instead of adding
                // duplicates.
                frndsAdapter.clear();
                frnds = result;
                for (Friend friend : frnds.getList()) {
                    frndsAdapter.add(new PPFriendItem(friend, loadingIcon, defaultIcon));
                }

                // set paging info
                frndsAdapter.setPagingParam(frnds.nextPageParam());

                // set more list listener
                frndsAdapter.setOnMoreListener(new OnMoreListener() {
                    @Override
                    public void onMore(PagingParam pagingParam) {
                        PPCore.getInstance().listMsgFrnds(
                                frndsAdapter.new MoreApiCallback<Friend>() {
                                    @Override
                                    public void addItem(List<Friend> list) {
                                        for (Friend friend : list) {
                                            frndsAdapter.add(new PPFriendItem(friend, loadingIcon,
                                                    defaultIcon));
                                        }
                                    }
                                }, pagingParam);
                    }
                });

                // The observer and list are notified only after all rows and paging are set, and
                // then the loading splash is removed.
                frndsAdapter.notifyDataSetChanged();
                stopLoadingSplash();
            }
        }, new PagingParam(0L));
    }
}
