/*
 * Shows the conversation with one friend and lets the user send messages to that friend. The
 * friend comes from the MEMBER_ID and MEMBER_NAME extras, and pages of messages are requested from
 * PPCore. MessageApiCallback flattens each day of a page into a date header row followed by sent
 * or received rows in MessageAdapter. After a pull-to-refresh it puts the older page above the
 * existing rows; after any other load it appends the rows and scrolls to the end. beforeDate,
 * taken from each response, is the cursor for the next older request. refreshType is shared state
 * telling the single callback which kind of load is pending. A successful send resets the cursor,
 * clears the list and reloads it.
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.DailyMessages;
import com.brareno.core.internal.model.Message;
import com.brareno.core.internal.model.Messages;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PullToRefreshListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity for showing the message list.
 * 
 */
public class PPMessageList extends PPLoadingActivity {

    /**
     * Text box under the list; it is cleared after a successful send and by the empty-message
     * dialog.
     */
    EditText sendMsg;
    Button sendBtn;

    /**
     * One instance serves every getMessage call, so how a response is placed depends on
     * refreshType at the moment it arrives.
     */
    private MessageApiCallback callback;
    /**
     * Read from the MEMBER_ID extra, which PPMessageMain sets when a friend row is tapped; it is
     * passed to every fetch and send.
     */
    long friendId;
    /**
     * Shown as the sender name on every received row.
     */
    String frndName;
    private LayoutInflater layoutInflater;

    /**
     * Friend's image URL from the latest Messages response; FriendTag reads it when it starts an
     * icon load, so only rows built after a response use it.
     */
    String profileUrl;
    BitmapDrawable loadingIcon;
    BitmapDrawable defaultIcon;
    /**
     * Holds the friend icon once it has loaded, so FriendTag instances created afterwards reuse it
     * instead of starting another load.
     */
    Drawable loadedIcon;

    private View viewLoading;

    PullToRefreshListView listView;
    MessageAdapter adapter;
    /**
     * When true, getView reads the item one position earlier.
     */
    private boolean moreExist = false;
    private final int MAX_LINE = 4;
    private final int MAX_TOTAL = 150;

    /**
     * Paging cursor from the last response; pull-to-refresh only fetches when it is non-null, and
     * it is reset to null before the reload that follows a send.
     */
    Date beforeDate = null;

    /**
     * Set just before a pull-to-refresh fetch, so the callback prepends the rows; the callback
     * resets it on success and on error.
     */
    boolean refreshType = false;
    LinearLayout progressbar;

    // for dialog
    final int DIAG_EMPTY_SEND = 346;
    /**
     * Kept so onSaveInstanceState can record whether it is showing and onDestroy can dismiss it.
     */
    private Dialog etcDialog;

    /**
     * Get the time String from the given time string
     */
    private String getTimeString(Type type, String pubDate) {
        // pubDate is parsed with pp_message_format; text that does not match that pattern yields
        // the empty string instead of an exception.
        String dateStr = "";

        Date date = null;
        try {
            date = new SimpleDateFormat(getString(R.string.pp_message_format)).parse(pubDate);
        } catch (ParseException e) {
            return dateStr;
        }

        // Header rows get only the date pattern, and message rows get only the time pattern.
        if (type == Type.DATE) {
            dateStr = new SimpleDateFormat(getString(R.string.pp_message_format_date)).format(date);
        } else {
            dateStr = new SimpleDateFormat(getString(R.string.pp_message_format_time)).format(date);
        }
        return dateStr;
    }

    /**
     * The fetch is asynchronous and its rows arrive in callback; notifyDataSetChanged here only
     * redraws the rows already present.
     */
    private void refresh() {
        PPCore.getInstance().getMessage(callback, friendId, beforeDate);
        adapter.notifyDataSetChanged();
    }

    private void startProgress() {
        progressbar.setVisibility(View.VISIBLE);
    }

    private void stopProgress() {
        progressbar.setVisibility(View.GONE);
    }

    /**
     * Builds, without showing, a dialog whose EditText is prefilled with msg and capped at 150
     * characters. Confirm reads the text at click time and sends it through the two-argument
     * sendMsg with sentAppId; cancel only closes the dialog.
     */
    public Dialog makeMsgSendDialog(Context c, String msg, final long sentAppId) {
        AlertDialog dialog = new AlertDialog.Builder(c).create();
        dialog.setTitle(c.getString(R.string.pp_message));
        final EditText ed = new EditText(c);
        ed.append(msg);

        // The multi-line flag lets Enter insert a line break, while the IME action shows Done on
        // the soft keyboard.
        ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        ed.setImeOptions(EditorInfo.IME_ACTION_DONE);
        ed.setMaxLines(4);
        ed.setLines(4);

        setFilterMaxLength(ed);
        ed.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String[] line = ((EditText) v).getText().toString().split("\\n");
                        if (line.length > 3) {
                        }
                    }
                }
                // Returning false leaves every key to the EditText's default handling.
                return false;
            }
        });

        dialog.setView(ed);
        dialog.setButton(c.getString(R.string.pp_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sendMsg(ed.getText().toString(), sentAppId);
            }
        });
        dialog.setButton2(c.getString(R.string.pp_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of steps matters: the callback, adapter, list, progress bar and placeholder
        // icons are all set up before the first refresh at the end, because the callback and
        // FriendTag use them.
        setContentView(R.layout.pp_message);

        // In default, hide the KeyBoard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initialize call back object
        callback = new MessageApiCallback();

        // get friend id and name
        friendId = getIntent().getExtras().getLong("MEMBER_ID");
        frndName = getIntent().getExtras().getString("MEMBER_NAME");

        layoutInflater = LayoutInflater.from(getApplicationContext());
        viewLoading = layoutInflater.inflate(R.layout.pp_row_message_loading, null);
        viewLoading.setTag(Integer.valueOf(1));
        // This adapter holds the rows for the whole activity; MessageApiCallback adds to it and
        // sendMsg clears it.
        adapter = new MessageAdapter(getApplicationContext());

        listView = (PullToRefreshListView) this.findViewById(R.id.pp_messagelist);
        listView.setClickable(false);
        listView.setFocusable(false);
        listView.setDivider(null);
        listView.setAdapter(adapter);

        // progress bar
        progressbar = (LinearLayout) findViewById(R.id.pp_loading_progress);

        // With no cursor yet, a pull does nothing; otherwise refreshType is raised before refresh
        // so the response lands above the existing rows.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                if (beforeDate != null) {
                    startProgress();
                    refreshType = true;
                    refresh();
                }
            }
        });

        sendMsg = (EditText) findViewById(R.id.pp_msgs_edit);
        // Same 150-character cap as the dialog's EditText.
        setFilterMaxLength(sendMsg);

        // A key-down Enter sends the box's text; false is returned, so the key is not consumed.
        sendMsg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        sendMsg(sendMsg.getText().toString());
                    }
                }
                return false;
            }
        });

        // When ETC is present, the send dialog opens prefilled with it and tagged with APP_ID,
        // on first creation, and again on recreation only if it was still open.
        String etc = getIntent().getExtras().getString("ETC");
        if (etc != null && (savedInstanceState == null || savedInstanceState.getBoolean("ETC_DIALOG"))) {
            etcDialog = makeMsgSendDialog(this, etc, getIntent().getExtras().getLong("APP_ID"));
            etcDialog.show();
        }

        // send button
        sendBtn = (Button) findViewById(R.id.pp_msgs_btn_send);
        // Sends the box's current text, with the same empty-text check as the Enter key.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsg(sendMsg.getText().toString());
            }
        });

        ImageButton btnClose = (ImageButton) findViewById(R.id.pp_topstatus_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the game first, then onExit sets RESULT_CODE_FINISH as the result.
                UIHelper.exitToGame(PPMessageList.this);
                onExit();
            }
        });

        this.loadingIcon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_small,
                this.getResources());
        this.defaultIcon = Utility.getBitmapDrawable(R.drawable.pp_user_icon_small,
                this.getResources());
        refresh();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // DIAG_EMPTY_SEND gives a confirm dialog whose button dismisses it and clears the input
        // box; other ids go to the base class.
        switch (id) {
        case DIAG_EMPTY_SEND:
            return UIHelper.makeConfirmDiag(this, getString(R.string.pp_err_message_send), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            sendMsg.setText("");
                        }
                    }, R.string.pp_confirm);
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public void onExit() {
        setResult(UIHelper.RESULT_CODE_FINISH);
        super.onExit();
    }

    @Override
    protected void reloadData() {
        // not implemented.
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this flag after recreation to decide whether to reopen the ETC dialog.
        outState.putBoolean("ETC_DIALOG", etcDialog != null && etcDialog.isShowing());
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity; nulling it keeps
        // onSaveInstanceState from seeing a stale dialog.
        if (etcDialog != null) {
            etcDialog.dismiss();
            etcDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Text that trims to empty opens the empty-message dialog and nothing is sent. Otherwise the
     * spinner starts. On a true result the cursor and rows are reset and the list is reloaded, and
     * the message callback stops the spinner. On a false result the spinner stops and a failure
     * dialog is shown.
     */
    public void sendMsg(String msg) {
        if (msg.trim().equals("")) {
            showDialog(DIAG_EMPTY_SEND);
        } else {
            startProgress();
            PPCore.getInstance().sendMessage(new ApiCallbackAdapter<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        beforeDate = null;
                        adapter.clear();
                        refresh();
                        sendMsg.setText("");
                    } else {
                        stopProgress();
                        UIHelper.showConfirmDiag(PPMessageList.this,
                                getString(R.string.pp_err_message_fail));
                    }
                }
            }, friendId, msg);
        }
    }

    /**
     * Same flow as sendMsg(String), but it also passes sentAppId; the ETC dialog's confirm button
     * calls this version.
     */
    public void sendMsg(String msg, long sentAppId) {
        if (msg.trim().equals("")) {
            showDialog(DIAG_EMPTY_SEND);
        } else {
            startProgress();
            PPCore.getInstance().sendMessage(new ApiCallbackAdapter<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        beforeDate = null;
                        adapter.clear();
                        refresh();
                        sendMsg.setText("");
                    } else {
                        stopProgress();
                        UIHelper.showConfirmDiag(PPMessageList.this,
                                getString(R.string.pp_err_message_fail));
                    }
                }
            }, friendId, msg, sentAppId);
        }
    }

    /* ---------- inner classes ---------- */

    enum Type {
        /**
         * BYME and BYFRIEND choose the row layout and view holder; DATE marks a day header and
         * selects the date-only pattern in getTimeString.
         */
        BYME, BYFRIEND, DATE
    }

    /**
     * Immutable row model; the date-only constructor builds a header and leaves name, from and
     * message null.
     */
    private static class MessageItem {
        final Type type;
        final CharSequence name;
        final CharSequence from;
        final CharSequence date;
        final CharSequence message;

        MessageItem(CharSequence date) {
            this.type = Type.DATE;
            this.name = null;
            this.from = null;
            this.date = date;
            this.message = null;
        }

        MessageItem(boolean byMe, CharSequence name, CharSequence message, CharSequence date,
                CharSequence from) {
            this.type = byMe ? Type.BYME : Type.BYFRIEND;
            this.name = name;
            this.from = from;
            this.date = date;
            this.message = message;
        }
    }

    /**
     * Three row kinds share one list: a recycled view is reused only when its tag class matches
     * the item type; otherwise the matching layout is inflated and a new tag attached.
     */
    class MessageAdapter extends ArrayAdapter<MessageItem> {
        public MessageAdapter(Context context) {
            super(context, R.layout.pp_row_message_friend);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageItem item = getItem(position - (moreExist ? 1 : 0));

            View v = convertView;

            // check the possibility to reuse exist view.
            if (v != null) {
                Object tag = v.getTag();
                // A mismatched recycled view, such as a date row offered for a friend message,
                // falls through to inflating a new view.
                if (tag instanceof DateTag && item.type == Type.DATE) {
                    ((DateTag) tag).textView
                            .setText(getTimeString(item.type, item.date.toString()));
                    return v;
                } else if (tag instanceof FriendTag && item.type == Type.BYFRIEND) {
                    ((FriendTag) tag).setBy(item);
                    return v;
                } else if (tag instanceof MeTag && item.type == Type.BYME) {
                    ((MeTag) tag).setBy(item);
                    return v;
                }
            }

            // build new view
            if (item.type == Type.DATE) {
                v = layoutInflater.inflate(R.layout.pp_row_message_date, null);
                DateTag tag = new DateTag(v);
                tag.textView.setText(getTimeString(item.type, item.date.toString()));
                v.setTag(tag);
            } else if (item.type == Type.BYME) {
                v = layoutInflater.inflate(R.layout.pp_row_message_me, null);
                MeTag tag = new MeTag(v);
                tag.setBy(item);
                v.setTag(tag);
            } else {
                v = layoutInflater.inflate(R.layout.pp_row_message_friend, null);
                FriendTag tag = new FriendTag(v);
                tag.setBy(item);
                v.setTag(tag);
            }
            return v;
        }
    }

    class MessageApiCallback extends ApiCallbackAdapter<Messages> {

        @Override
        public void onError(Throwable e) {
            // Resetting refreshType here keeps a failed pull from making the next ordinary load
            // prepend its rows.
            refreshType = false;
            stopProgress();
            UIHelper.showConfirmDiag(PPMessageList.this, getString(R.string.pp_err_message_get));
            listView.onRefreshComplete();
        }

        @Override
        public void onSuccess(Messages result) {
            // Updated before any rows are built, so FriendTag instances created below can load the
            // friend icon.
            profileUrl = result.getFriendProfileImgUrl();

            // Rows are first collected in order, then inserted at index 0 from last to first,
            // which keeps them in order above the old rows. Example: collected [H, a, b];
            // inserting b, then a, then H at 0 gives [H, a, b, old...].
            MessageAdapter tempAdapter = new MessageAdapter(getApplicationContext());
            if (refreshType) { // earlier messages go on top of the list
                for (DailyMessages dailyMessage : result.getMessages()) {
                    // isReceive false means the user sent the message, which gives a BYME row.
                    tempAdapter.add(new MessageItem(Utility.getDateStr(dailyMessage.getDate())));
                    for (Message message : dailyMessage.getList()) {
                        tempAdapter.add(new MessageItem(!message.isReceive(), frndName, message
                                .getMessageContent(), Utility.getDateStr(message.getCrtDt()),
                                message.getAppTitle()));
                    }
                }
                for (int i = tempAdapter.getCount() - 1; i >= 0; i--) {
                    adapter.insert(tempAdapter.getItem(i), 0);
                }
                // Keeps the view near the top, at the first inserted row, after the older page is
                // added.
                listView.setSelection(1);
                refreshType = false;
            } else {
                for (DailyMessages dailyMessages : result.getMessages()) {
                    adapter.add(new MessageItem(Utility.getDateStr(dailyMessages.getDate())));
                    for (Message message : dailyMessages.getList()) {
                        adapter.add(new MessageItem(!message.isReceive(), frndName, message
                                .getMessageContent(), Utility.getDateStr(message.getCrtDt()),
                                message.getAppTitle()));
                    }
                }

                // Scrolls to the newest message at the end of the list.
                listView.setSelection(adapter.getCount());
            }

            // The new cursor is stored and handed to the list, and only then does the spinner
            // stop.
            beforeDate = result.getBefore();
            listView.onRefreshComplete(beforeDate);
            stopProgress();
        }
    }

    @SuppressWarnings("unused")
    class LoadingTag {
    }

    /**
     * Holds the single text view of a date header row.
     */
    class DateTag {
        final TextView textView;

        DateTag(View v) {
            textView = (TextView) v.findViewById(R.id.pp_date);
        }
    }

    /**
     * The user's own rows only need the shared date, source and text fields.
     */
    class MeTag extends CommonTag {
        MeTag(View v) {
            super(v);
        }
    }

    /**
     * Adds the friend's name and image to the shared fields.
     */
    class FriendTag extends CommonTag {
        final TextView name;
        final ImageView icon;

        public FriendTag(View v) {
            super(v);

            icon = (ImageView) v.findViewById(R.id.pp_image);
            // The first load draws the drawable that getIcon returns at once; the callback then
            // swaps in the loaded image, caches it in loadedIcon and redraws the list.
            if (loadedIcon == null) {
                PPUrlImage img = new PPUrlImage(loadingIcon, defaultIcon, profileUrl);
                Drawable image = img.getIcon(new PPImageCallback() {
                    @Override
                    public void onImageLoaded(BitmapDrawable loaded) {
                        loadedIcon = loaded;
                        icon.setBackgroundDrawable(loaded);
                        listView.invalidate();
                    }
                });
                icon.setBackgroundDrawable(image);
            } else {
                icon.setBackgroundDrawable(loadedIcon);
            }

            name = (TextView) v.findViewById(R.id.pp_name);
        }

        @Override
        void setBy(MessageItem item) {
            super.setBy(item);
            name.setText(item.name);
        }
    }

    /**
     * Binds the fields shared by both message row kinds; from holds the app title and is shown
     * through the pp_message_send_from format.
     */
    class CommonTag {
        final TextView date;
        final TextView from;
        final TextView message;

        CommonTag(View v) {
            date = (TextView) v.findViewById(R.id.pp_date);
            from = (TextView) v.findViewById(R.id.pp_from);
            message = (TextView) v.findViewById(R.id.pp_message);
        }

        void setBy(MessageItem item) {
            from.setText(String.format(getString(R.string.pp_message_send_from), item.from));
            message.setText(item.message);
            // Message rows are never DATE, so this shows only the time of day.
            date.setText(getTimeString(item.type, item.date.toString()));
        }
    }

    /**
     * Replaces any filters the field had with a single 150-character length limit.
     */
    public void setFilterMaxLength(final EditText editText) {
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(150) });
    }
}
