/*
 * Shows the achievements of one app in a list, with a summary header of counts and points when a
 * member is logged in. init sets up the list and the shared drawables, then calls reloadData,
 * which fetches data asynchronously and hands the list to setAchvs. AchievementAdapter renders
 * each AchvItem through a Tag view holder. Anonymous members also get a button that starts an
 * account merge, and a successful merge result reruns init to refresh the screen.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPAchievementInfoNoHeader;
import com.brareno.ui.widget.image.PPAchvImage;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

import java.util.List;
import java.util.Map;

public class PPAchievementMain extends PPWhiteLabelSupportingActivity {

    AchievementAdapter achvAdapter;
    long appId;
    ListView achvList;

    /**
     * Placeholder, fallback and locked images shared by every AchvItem icon. They are assigned in
     * init before reloadData runs, so items built afterwards can use them.
     */
    BitmapDrawable locked, defaultImg, loading;

    /**
     * True only for a logged-in member whose anonymous flag is Y; a logged-out user is not treated
     * as anonymous.
     */
    private boolean isAnonyUser() {
        PPCore core = PPCore.getInstance();
        return core.isLoggedIn() && core.getLoginMember().getAnonymousYn() == YN.Y;
    }

    @Override
    int getContentId() {
        return R.layout.pp_achievement_main;
    }

    @Override
    void init() {

        setTitle(getString(R.string.pp_tab_game_achievement));

        // The launching intent must carry extras or this line throws, and a missing APP_ID key
        // reads as 0.
        appId = getIntent().getExtras().getLong("APP_ID");

        achvList = (ListView) findViewById(R.id.pp_achvs);
        achvAdapter = new AchievementAdapter(this, R.layout.pp_row_achievement);
        achvList.setAdapter(achvAdapter);
        achvList.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // Automatic change notification is off, so setAchvs can clear and add items as a batch and
        // then notify once at the end.
        achvAdapter.setNotifyOnChange(false);
        // Disabling the list keeps its rows from taking clicks or selection.
        achvList.setEnabled(false);

        locked = Utility.getBitmapDrawable(R.drawable.pp_locked_achivement_icon, getResources());
        defaultImg = Utility.getBitmapDrawable(R.drawable.pp_ic_achievement_list, getResources());
        loading = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());


        // anony
        Button anonyButton = (Button) this.findViewById(R.id.pp_anony_compare_frnd);

        // The compare button is shown only to anonymous members. Tapping it starts the merge flow,
        // whose result comes back to onActivityResult under REQ_CODE_ANONY_MERGE_ACHV_COMPARE.
        if (isAnonyUser()) {
            anonyButton.setVisibility(View.VISIBLE);
            anonyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIHelper.openAnonymousMerge(PPAchievementMain.this, UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE, null, PPCore.getInstance().getLoginMember().getNickname());
                }
            });
        } else {
            anonyButton.setVisibility(View.GONE);

        }

        reloadData();

    }

    @Override
    boolean isTopOfWhiteLabeling() {
        return true;
    }

    @Override
    PPDelegate.UIType getWhiteLabelType() {
        return PPDelegate.UIType.ACHIEVEMENT;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful merge started from this screen is handled here; every other result
        // goes to the superclass.
        if (requestCode == UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE && resultCode == RESULT_OK) {

            TextView status = (TextView) PPAchievementMain.this.findViewById(R.id.pp_top_status_text);
            // Any failure while refreshing the user name is swallowed, so the reload in init still
            // runs.
            try {
                if (status != null)
                    status.setText(UIHelper.getUserName(getApplicationContext()));
            } catch (Exception e) {
                // ignore
            }
            // Rerunning init rebuilds the adapter, decides the anonymous button again for the
            // merged member and reloads the data.
            this.init();

        } else

            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * View holder stored as the row's tag, so a recycled row skips the findViewById lookups.
     */
    class Tag {
        final ImageView iconView;
        final TextView title;
        final TextView desc;
        final TextView point;
        final ImageView doneCheck;

        Tag(View row) {
            iconView = (ImageView) row.findViewById(R.id.pp_icon);
            title = (TextView) row.findViewById(R.id.pp_name);
            desc = (TextView) row.findViewById(R.id.pp_description);
            point = (TextView) row.findViewById(R.id.pp_points);
            doneCheck = (ImageView) row.findViewById(R.id.pp_achv_check);
        }
    }

    /**
     * Pairs an achievement with its icon loader, which is built from the activity's three shared
     * drawables.
     */
    class AchvItem {
        Achievement achv;
        PPImage icon;
        boolean isSelected;

        AchvItem(Achievement achv) {
            this.achv = achv;
            this.icon = new PPAchvImage(loading, defaultImg, locked, achv);
        }
    }

    /**
     * Replaces the whole list contents. An empty result hides the ListView and shows the
     * empty-state view; otherwise the reverse happens and the list height is then adjusted to its
     * children.
     */
    private void setAchvs(List<Achievement> achvs) {
        achvAdapter.clear();
        for (Achievement a : achvs) {
            achvAdapter.add(new AchvItem(a));
        }
        achvAdapter.notifyDataSetChanged();
        if (achvAdapter.isEmpty()) {
            achvList.setVisibility(View.GONE);
            findViewById(R.id.pp_achv_none).setVisibility(View.VISIBLE);
        } else {
            achvList.setVisibility(View.VISIBLE);
            findViewById(R.id.pp_achv_none).setVisibility(View.GONE);
            Utility.setListViewHeightBasedOnChildren(achvList, true);
        }
    }

    @Override
    protected void reloadData() {
        showLoadingSplash();

        // Logged-in members get both the summary and the list in one composite GET. The two items
        // are keyed achv_sum and achv_list so that onSuccess can pick each result by its key.
        if (PPCore.getInstance().isLoggedIn()) {
            CompositeUrlRequest reqs = new CompositeUrlRequest(HttpMethod.GET);

            CompositeReqItem reqSum =
                    new CompositeReqItem("achv_sum", RequestFactory.MEMBER_APP_INFO, Util.newMap("app_id", appId, "member_id", "@self"));
            reqs.addReqItem(reqSum);

            CompositeReqItem reqList =
                    new CompositeReqItem("achv_list", RequestFactory.APP_ACHV_LIST_LOGIN, Util.newMap("app_id", appId));
            reqs.addReqItem(reqList);

            // On success the header and the list are filled and the splash is stopped; on error
            // the failure is passed to gotoError.
            PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
                @Override
                public void onSuccess(Map<String, CompositeRespItem> values) {
                    PPAchievementInfoNoHeader header = (PPAchievementInfoNoHeader) findViewById(R.id.ac_info);
                    header.setVisibility(View.VISIBLE);
                    // The achv_sum result is read as a MemberAppInfo, and a null summary hides the
                    // header rather than showing empty counts.
                    MemberAchvSummary summary = ((MemberAppInfo) values.get("achv_sum").getResultObject()).getAchvSummary();
                    if (summary != null) {
                        header.setCount(summary.getTotalCount(), summary.getAchievedCount());
                        header.setPoint(summary.getTotalPoint(), summary.getEarnedPoint());
                    } else {
                        header.setVisibility(View.GONE);
                    }
                    setAchvs((List<Achievement>) values.get("achv_list").getResultObject());
                    stopLoadingSplash();
                }

                @Override
                public void onError(Throwable t) {
                    gotoError(t);
                }
            }, reqs, null);
        } else {
            // Logged-out users get only the app's achievement list, and no summary is fetched.
            PPCore.getInstance().getAchievements(new ApiCallbackAdapter<List<Achievement>>() {
                @Override
                public void onSuccess(List<Achievement> result) {
                    setAchvs(result);
                    stopLoadingSplash();
                }

                @Override
                public void onError(Throwable t) {
                    stopLoadingSplash();
                    gotoError(t);
                }
            }, appId);
        }
    }

    private class AchievementAdapter extends ArrayAdapter<AchvItem> {
        public AchievementAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        /**
         * A row and its Tag are inflated only when no recycled view is given. Otherwise the cached
         * Tag is reused, and every field is overwritten for the new position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Tag tag;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pp_row_achievement, parent, false);
                tag = new Tag(convertView);
                convertView.setTag(tag);
            } else {
                tag = (Tag) convertView.getTag();
            }

            AchvItem item = getItem(position);
            if (item != null) {
                tag.title.setText(item.achv.getTitle());
                tag.desc.setText(item.achv.getDesc());
                tag.point.setText(getString(R.string.pp_achv_point_with_format, item.achv.getPoint()));
                // getIcon returns a drawable to show right away. When its image finishes loading,
                // the callback tells the list its data changed so every visible row runs getView
                // again.
                tag.iconView.setBackgroundDrawable(item.icon.getIcon(new PPImageCallback() {
                    @Override
                    public void onImageLoaded(BitmapDrawable drawable) {
                        notifyDataSetChanged();
                    }
                }));

                // Completed achievements show the check mark and the default point colour; any
                // other status hides the check and greys the points. Both branches set the state,
                // so a recycled row never keeps the previous item's look.
                if (item.achv.getStatus() == Achievement.Status.DONE) {
                    tag.doneCheck.setVisibility(View.VISIBLE);
                    tag.point.setTextColor(getResources().getColor(R.color.pp_text_default));
                } else {
                    tag.doneCheck.setVisibility(View.GONE);
                    tag.point.setTextColor(getResources().getColor(R.color.pp_text_row_grey));
                }
            }

            // The icon's pressed state follows the row's pressed state.
            tag.iconView.setPressed(convertView.isPressed());

            return convertView;
        }
    }
}
