/*
 * Runs one chat screen: it loads a chat's header details and messages from ChatDatabase, keyed by
 * the long "chatID" intent extra, shows them through MessageAdapter, and lets the user add lines
 * as either side or tap a row to delete it or edit its text, sender, status and time. New lines go
 * through addMessage, which writes to the database and appends to the in-memory list; edits and
 * deletes write to the database and then reload the whole list into a fresh adapter. Edit mode is
 * state shared by the row dialog, the send button and the Enter key: isEditing, editMessageId and
 * editPosition are set by the Edit choice, reloadMessages clears isEditing and editPosition, and
 * the close button clears isEditing and editMessageId. The emoji panel is a separate WindowManager
 * window sized to the last known keyboard height, kept in step by onKeyboardHeightChanged and
 * removed on pause. onCreate also chains first-run hint overlays and requests an interstitial ad
 * that is shown once it loads.
 */
package in.co.selnevo.chatbubblesdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.fakechat.forwhatsapp.app.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.hdodenhof.circleimageview.CircleImageView;

import in.co.selnevo.chatbubblesdemo.database.ChatDatabase;
import in.co.selnevo.chatbubblesdemo.model.ChatInfo;
import in.co.selnevo.chatbubblesdemo.model.Message;
import in.co.selnevo.chatbubblesdemo.model.MessageSender;
import in.co.selnevo.chatbubblesdemo.model.MessageStatus;
import in.co.selnevo.chatbubblesdemo.model.StatusOption;
import in.co.selnevo.chatbubblesdemo.widgets.ChatLayout;
import in.co.selnevo.chatbubblesdemo.widgets.EmojiSpanBuilder;
import in.co.selnevo.chatbubblesdemo.widgets.EmojiView;
import in.co.selnevo.chatbubblesdemo.widgets.SizeNotifierRelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Listens for EventCenter notification id 999, which refreshes emoji rendering, and for keyboard
 * height reports from SizeNotifierRelativeLayout, which drive the emoji panel's size and
 * visibility.
 */
public class ChatActivity extends AppCompatActivity implements EventCenter.EventListener, SizeNotifierRelativeLayout.KeyboardSizeListener {

    private ListView chatListView;
    private EditText messageInput;
    private ImageView sendButton;
    private MessageAdapter messageAdapter;
    private ChatDatabase chatDatabase;
    /**
     * Loaded from the database in onCreate; addMessage appends to it, while edits, deletes and row
     * taps replace it with a fresh read for the current chatId.
     */
    private ArrayList<Message> messages;
    /**
     * True between choosing Edit on a row and saving or closing; it switches the send icon to the
     * save icon and makes send and Enter update a stored message instead of adding one.
     */
    private boolean isEditing = false;


    private ImageButton closeEditButton;
    private RelativeLayout editToolsLayout;
    private ImageView sendIcon;
    private ImageView senderButton;
    private ImageView cameraButton;
    private ImageView attachmentButton;

    private InterstitialAd interstitialAd;



    private TimePicker timePicker;


    /**
     * Row index of the message being edited, or -1 when none; reloadMessages scrolls back to it
     * once and then resets it to -1.
     */
    private int editPosition = -1;
    private int senderMode = 1;  // 1 is sender 2 is receiver
    /**
     * Database id of the message being edited; 0 means none, and the save paths require it to be
     * greater than 0 before they update.
     */
    private long editMessageId = 0;
    /**
     * Taken from the "chatID" extra in onCreate and used for every database read and write; it
     * stays 0 when the activity starts without extras.
     */
    private long chatId;
    private CircleImageView profileImage;
    private TextView usernameView, lastSeenView, statusView , backView;

    private ImageButton statusButton;
    /**
     * Backs the status picker dialog; its rows are the four StatusOption entries built in
     * onCreate, each drawn with its icon.
     */
    private ListAdapter statusAdapter;



    /**
     * Status written into a message when an edit is saved; the Edit choice loads it from the
     * stored message and the status dialog overwrites it.
     */
    private MessageStatus messageStatus = MessageStatus.UNSENT;
    /**
     * Status given to every new message by addMessage; the status dialog sets it together with
     * messageStatus, so a pick made while editing also applies to later new messages.
     */
    private MessageStatus defaultStatus = MessageStatus.SEEN;


    /**
     * Holds the opposite of the sender an edit will save: the save paths write SELF when this is
     * OTHER and OTHER otherwise, and the sender button toggles it along with its balloon icon.
     */
    private MessageSender messageSender = MessageSender.OTHER ;


    private RelativeLayout actionBarLayout;

    /**
     * Returns the activity's own toolbar when it implements ToolbarProvider; otherwise it looks up
     * the view id named "action_bar_container", in the app's package for an AppCompatActivity and
     * in the "android" package otherwise, and returns whatever findViewById gives for that id.
     */
    public static View findActionBarView(Activity activity) {
        View bar;

        if (activity instanceof ToolbarProvider) {
            bar = ((ToolbarProvider) activity).getToolbar();
        } else {
            String packageName = activity instanceof AppCompatActivity ? activity.getPackageName() : "android";
            bar = activity.findViewById(activity.getResources().getIdentifier("action_bar_container", "id", packageName));
        }
        return bar;
    }

    /**
     * Builds a menu title with an icon in front: the text gets four leading spaces and the first
     * of them is replaced by the drawable, so the icon sits before the title with the remaining
     * three spaces as a gap.
     */
    private CharSequence buildDrawableTitle(Drawable d, String title) {
        // An ImageSpan draws its drawable at the drawable's bounds, so they are set to the
        // intrinsic size first; with empty bounds the icon would draw with no size.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        String padding = "    ";

        SpannableString spanString = new SpannableString(padding + title);
        ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        // The span covers only index 0 to 1, the first padding space, and is exclusive at both
        // ends so text typed next to it does not join the span.
        spanString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Turns a 24-hour hour and a minute into "hh:mm AM/PM" with two-digit fields, e.g. (0, 5)
     * gives "12:05 AM", (12, 30) gives "12:30 PM" and (13, 7) gives "01:07 PM".
     */
    public static String formatTime(int hour24, int min) {
        String hour = "";
        String minute = "";
        String amPm = "";

        if (hour24 < 12) {
            amPm = "AM";
            if (hour24 == 0) {
                hour24 = 12;
            }
        } else {
            amPm = "PM";
            if (hour24 != 12)
                hour24 -= 12;

        }
        // Appending the int to an empty String gives its decimal digits, so the length check below
        // can tell a one-digit value from a two-digit one.
        hour += hour24;
        minute += min;
        // 0 + hour is int plus String, which concatenates, so "1" becomes "01"; the minute line
        // below does the same.
        if (hour.length() == 1)
            hour = 0 + hour;
        if (minute.length() == 1)
            minute = 0 + minute;

        return hour + ":" + minute + " " + amPm;
    }

    public static void setViewMargins(View v, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            v.requestLayout();
        }
    }

    /**
     * Adds one new message to the open chat, stamped with the current clock time in 12-hour form
     * and defaultStatus, records which side sent the previous message, stores it, and scrolls the
     * list to it.
     */
    private void addMessage(String text, MessageSender sender) {

        // Text that is empty or only whitespace adds nothing, so an empty send or Enter press
        // leaves the chat unchanged.
        if (text.trim().length() != 0) {
            Message message = new Message();
            message.setStatus(defaultStatus);
            message.setText(text);
            message.setSender(sender);
            Calendar c = Calendar.getInstance();
            // Calendar.HOUR runs 0 to 11, so values below 10 get a leading zero; e.g. 9:05 PM
            // gives hour "09", minute "05" and amPm "PM", stored as "09:05 PM".
            String hour = "" + c.get(Calendar.HOUR);
            String min = "" + c.get(Calendar.MINUTE);
            String amPm = "AM";

            if (c.get(Calendar.HOUR) < 10)
                hour = "0" + c.get(Calendar.HOUR);
            if (c.get(Calendar.MINUTE) < 10)
                min = "0" + c.get(Calendar.MINUTE);
            // Calendar.HOUR is 0 at noon and midnight, which the 12-hour form shows as 12.
            if (c.get(Calendar.HOUR) == 0)
                hour = "12";

            if (c.get(Calendar.AM_PM) == Calendar.PM)
                amPm = "PM";


            Log.i("731my" , "New Message Time:" +hour+":"+min +" "+amPm);
            message.setTime(hour + ":" + min + " " + amPm);

            // The previous sender comes from the current last message in the list: SELF or OTHER
            // as stored, or NONE when the chat has no messages yet.
            if (messages.size()>0 && messages.get(messages.size()-1).getSender() == MessageSender.SELF) {
                message.setPreviousSender(MessageSender.SELF);
            }
            else if(messages.size()>0 && messages.get(messages.size()-1).getSender() == MessageSender.OTHER)
            {
                message.setPreviousSender(MessageSender.OTHER);
            }else
            {
                message.setPreviousSender(MessageSender.NONE);
            }

            // The message is written to the database before it joins the in-memory list; later
            // edits and deletes reload from the database, so a message kept only in the list would
            // be lost on the next reload.
            chatDatabase.addMessage(message, chatId);
            messages.add(message);
            if (messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
                // getCount() - 1 is the index of the message just appended, so the list scrolls to
                // the bottom.
                chatListView.setSelection(messageAdapter.getCount() - 1);


               // After each added message a rectangular hint overlay points at the list to say
               // that tapping a message edits it.
               new MaterialIntroView.Builder(this)
                        .enableDotAnimation(false)
                        .enableIcon(false)
                        .setFocusGravity(FocusGravity.CENTER)
                        .setFocusType(Focus.MINIMUM)
                        .setDelayMillis(500)
                        .enableFadeAnimation(true)
                        .performClick(true)
                        .dismissOnTouch(true)
                        .setInfoText("Click on message to edit.")
                        .setShape(ShapeType.RECTANGLE)
                        .setTarget(chatListView)
                        .setUsageId("click_on_message_to_update")
                        .show();

            }

        }
    }

    private ImageView emojiButton;

    /**
     * Keeps the send icon in step with the input: mic when the box is empty, send arrow when it
     * has text, save icon while editing.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Any text sets the mic icon here, but afterTextChanged runs after this callback for
            // the same change and decides the icon that is finally shown.
            if (!messageInput.getText().toString().equals("")) {
                sendIcon.setImageResource(R.drawable.input_mic_white);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // isEditing wins over text length, so during an edit the save icon stays even when the
            // box is cleared.
            if (editable.length() == 0 && !isEditing) {
                sendIcon.setImageResource(R.drawable.input_mic_white);
            } else if (editable.length() > 0 && !isEditing) {
                sendIcon.setImageResource(R.drawable.input_send);
            } else if (isEditing) {
                sendIcon.setImageResource(R.drawable.ic_save_black_24dp);
            }
        }
    };

    /**
     * Root layout that reports keyboard height changes and gets bottom padding equal to the emoji
     * panel's height while the panel is open without the keyboard.
     */
    private SizeNotifierRelativeLayout sizeNotifierLayout;
    private WindowManager.LayoutParams emojiLayoutParams;
    private EmojiView emojiView;
    /**
     * True while the emoji panel is meant to be open; the emoji button toggles it and back, pause,
     * and tapping the input close it.
     */
    private boolean emojiShown;
    /**
     * Last keyboard height in pixels, used as the emoji panel's height; 0 or less means not yet
     * known, in which case setEmojiVisible reads the saved value.
     */
    private int keyboardHeight;
    /**
     * Whether the last keyboard report had a height above 0; onKeyboardHeightChanged reads the
     * previous value before it replaces it.
     */
    private boolean keyboardOpen;
    private String emojiHint;


    /**
     * emojiShown and the button icon change before the panel is attached, so a failed attach
     * leaves them showing the panel as open. On API 23 and above, showing the panel opens the
     * overlay settings screen when the app may not draw overlays, and the attach attempt still
     * follows.
     */
    private void setEmojiVisible(boolean value) {
        // The flag is set first, so every branch below, including an early return or a failed
        // attach, leaves emojiShown equal to the requested value.
        emojiShown = value;
        if (value && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getHostActivity())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1234);
            }
        }
        if (value) {
            emojiButton.setImageResource(R.drawable.input_kbd);
            // The panel view, its listener and its window parameters are built once and reused on
            // every later show.
            if (emojiView == null) {
                if (getHostActivity() == null) {
                    return;
                }
                emojiView = new EmojiView(getHostActivity());
                emojiView.setListener(new EmojiView.EmojiListener() {
                    @Override
                    public void onBackspace() {
                        // A DEL key-down removes the character before the cursor, the same as a
                        // keyboard backspace.
                        messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    }

                    @Override
                    public void onEmojiSelected(String code) {
                        // getSelectionEnd() is negative when the field has no selection, so the
                        // emoji then goes at the start.
                        int i = messageInput.getSelectionEnd();
                        if (i < 0) {
                            i = 0;
                        }
                        try {
                            CharSequence cs = EmojiSpanBuilder.replaceEmoji(code, messageInput.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20));
                            // The emoji span is inserted at the cursor and the whole text is set
                            // back so the field redraws with the span.
                            messageInput.setText(messageInput.getText().insert(i, cs));
                            // The cursor moves past the inserted sequence; e.g. a cursor at 3 and
                            // a span text of length 2 give position 5.
                            int pos = i + cs.length();
                            messageInput.setSelection(pos, pos);
                        } catch (Exception e) {
                            Log.e("chatbubbles", "Error showing emoji");
                        }
                    }
                });
                // The panel window is pinned to the bottom-left corner; its width and height are
                // filled in each time it is shown.
                emojiLayoutParams = new WindowManager.LayoutParams();
                emojiLayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on the panel uses a system overlay type that needs no parent
                    // token; below that it is an application panel that must carry the activity
                    // window's token to attach.
                    emojiLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    emojiLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                    emojiLayoutParams.token = getHostActivity().getWindow().getDecorView().getWindowToken();
                }
                // FLAG_NOT_FOCUSABLE keeps the panel window from taking input focus, so key events
                // and the soft keyboard stay with the message field.
                emojiLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }


            // With no height learned this session, the height saved under "kbd_height" in the
            // "emoji" preferences is used, or 200dp when none was ever saved.
            if (keyboardHeight <= 0) {
                keyboardHeight = App.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE).getInt("kbd_height", AndroidUtilities.dp(200));
            }
            WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
            emojiLayoutParams.height = keyboardHeight;
            // The panel spans the full display width as recorded in AndroidUtilities.displaySize.
            emojiLayoutParams.width = AndroidUtilities.displaySize.x;

            try {
                // If the panel is still attached from an earlier show it is removed first, since
                // adding a view that already has a parent would fail.
                if (emojiView.getParent() != null) {
                    wm.removeViewImmediate(emojiView);
                }
            } catch (Exception e) {
                Log.e("chatbubbles", e.getMessage());
            }
            try {
                // If the attach fails the method returns before any padding is applied, so the
                // layout does not reserve room for a panel that is not there.
                wm.addView(emojiView, emojiLayoutParams);
            } catch (Exception e) {
                Log.e("chatbubbles", e.getMessage());
                return;
            }

            // With the keyboard closed, bottom padding equal to the panel height keeps the chat
            // content above the panel; with the keyboard open the keyboard already takes that
            // space.
            if (!keyboardOpen) {
                if (sizeNotifierLayout != null) {
                    sizeNotifierLayout.setPadding(0, 0, 0, keyboardHeight);
                }
            }
        } else {
            emojiButton.setImageResource(R.drawable.input_emoji);
            hideEmojiPopup();
            if (sizeNotifierLayout != null) {
                // Removing the padding is posted to run later on the UI thread, after the panel
                // window has been removed.
                sizeNotifierLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sizeNotifierLayout != null) {
                            sizeNotifierLayout.setPadding(0, 0, 0, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the interstitial only if it has finished loading; otherwise the call does nothing.
     */
    private void showInterstitialAd()
    {
        if(interstitialAd.isLoaded())
        {
            interstitialAd.show();
        }
    }

    /**
     * Re-reads the chat's messages into a new adapter, then, if an edit just finished, scrolls to
     * the edited row, leaves edit mode and restores the mic icon.
     */
    private void reloadMessages() {

        messages = chatDatabase.getMessages(chatId);
        messageAdapter = new MessageAdapter(messages,getHostActivity());
        chatListView.setAdapter(messageAdapter);
        // Only a pending edit position triggers the scroll and the edit-mode reset; a value of -1
        // leaves the list at its default position.
        if (editPosition >= 0) {
            chatListView.setSelection(editPosition);
            editPosition = -1;
            isEditing = false;
            sendIcon.setImageResource(R.drawable.input_mic_white);
        }
        // A new adapter already fills the list when set, so this extra notify only asks the list
        // to redraw again.
        messageAdapter.notifyDataSetChanged();
    }

    private Activity getHostActivity() {
        return ChatActivity.this;
    }

    /**
     * Only detaches the panel window; emojiShown, the button icon and the layout padding are left
     * to the caller.
     */
    private void hideEmojiPopup() {
        if (emojiView != null) {
            try {
                if (emojiView.getParent() != null) {
                    WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
                    wm.removeViewImmediate(emojiView);
                }
            } catch (Exception e) {
                Log.e("chatbubbles", e.getMessage());
            }
        }
    }

    /**
     * Id 999 is the notification this activity registers for in onCreate; it redraws the emoji
     * panel and every visible chat row so emoji images appear once ready.
     */
    @Override
    public void onNotification(int id, Object... args) {
        if (id == 999) {
            if (emojiView != null) {
                emojiView.refreshEmojis();
            }
            if (chatListView != null) {
                chatListView.invalidateViews();
            }
        }
    }

    /**
     * Called by the size-notifying layout with the current keyboard height in pixels; it learns
     * and saves that height, resizes an open emoji panel to match, and closes the panel when the
     * keyboard opens over it or when the keyboard closes.
     */
    @Override
    public void onKeyboardHeightChanged(final int height) {
        Rect r = new Rect();

        getHostActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        WindowManager wm = (WindowManager) App.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null || wm.getDefaultDisplay() == null) {
            return;
        }
        // A height is trusted only if it is above 50dp and the previous report also had the
        // keyboard open, since keyboardOpen is updated only further down; the value is saved so
        // later sessions start with it.
        if (height > AndroidUtilities.dp(50) && keyboardOpen) {
            keyboardHeight = height;
            App.getInstance().getSharedPreferences("emoji", Context.MODE_PRIVATE).edit().putInt("kbd_height", keyboardHeight).commit();
        }

        if (emojiShown) {

            // The panel window is updated only when its width or height no longer matches the
            // display width or the learned keyboard height, which avoids redundant layout updates.
            if (emojiLayoutParams.width != AndroidUtilities.displaySize.x || emojiLayoutParams.height != keyboardHeight) {
                emojiLayoutParams.width = AndroidUtilities.displaySize.x;
                emojiLayoutParams.height = keyboardHeight;
                wm.updateViewLayout(emojiView, emojiLayoutParams);
                if (!keyboardOpen) {
                    // With the keyboard closed the layout's bottom padding is reset to the new
                    // panel height after the window update, so the content stays above the panel.
                    sizeNotifierLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sizeNotifierLayout != null) {
                                sizeNotifierLayout.setPadding(0, 0, 0, emojiLayoutParams.height);
                                sizeNotifierLayout.requestLayout();
                            }
                        }
                    });
                }
            }
        }

        // The previous state is kept so that a keyboard closing can be told apart from a report
        // that it stayed closed.
        boolean oldValue = keyboardOpen;
        keyboardOpen = height > 0;
        // A keyboard opening while the layout still reserves bottom padding for the panel means
        // both would stack, so the panel is closed.
        if (keyboardOpen && sizeNotifierLayout.getPaddingBottom() > 0) {
            setEmojiVisible(false);
        } else if (!keyboardOpen && keyboardOpen != oldValue && emojiShown) {
            setEmojiVisible(false);
        }
    }

    /**
     * Public entry point for closing the panel; it does nothing when the panel is already closed.
     */
    public void hideEmojiIfShown() {

        if (emojiShown)
            setEmojiVisible(false);
    }

    public boolean isEmojiShown() {
        return emojiShown;
    }

    /**
     * Lets an activity hand findActionBarView its own toolbar instead of having it search by
     * resource name.
     */
    public interface ToolbarProvider {

        public Toolbar getToolbar();
    }



    /**
     * Reads the system dimension named "status_bar_height"; when the platform has no such resource
     * the result stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Shows the rate dialog from the rate_us_dialog layout: the close button dismisses it, and the
     * rate button opens a market details link for this app's package.
     */
    public void showRateDialog() {

        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.rate_us_dialog);
        dialog.setTitle("Custom Dialog");

        Button rateButton = dialog.findViewById(R.id.rate_app);

        ImageButton btn = dialog.findViewById(R.id.close_rating_dialog);
        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        TextView message = dialog.findViewById(R.id.rate_us_message);

        // The message string resource is rendered as HTML so its markup shows as formatting rather
        // than raw tags.
        message.setText(Html.fromHtml(getString(R.string.RateUsMessage)));

        rateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + getApplicationInfo().packageName));
                startActivity(i);
            }
        });


        dialog.show();

    }

    /**
     * Back closes an open emoji panel and goes no further; otherwise the default back handling
     * runs and then the start activity is opened.
     */
    @Override
    public void onBackPressed() {

        if (isEmojiShown()) {
            setEmojiVisible(false);
        } else {
            super.onBackPressed();

            Intent intent = new Intent(this, start.class);
            startActivity(intent);
        }
    }

    /**
     * Builds the whole screen: custom action bar, hint overlays, ad, database, list and input
     * listeners, chat header from the database, and edit-mode controls; it ends by registering for
     * keyboard size reports and EventCenter id 999.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The window background is the chat wallpaper, so it shows behind the list.
        getWindow().setBackgroundDrawableResource(R.drawable.default_wallpaper);


        // Only the custom view is shown in the action bar, and it is taken from the
        // chat_action_bar layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.chat_action_bar);


        setContentView(R.layout.activity_main);


        // From Marshmallow on, showing the emoji panel needs the overlay permission, so the hint
        // also asks for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            emojiHint = "Click and give the app permission to use emojis";
        } else {
            emojiHint = "Click to use emojis";
        }

        // Three hint overlays are chained through their click listeners: the action bar first,
        // then the message input, then the emoji button, and the last one opens the overlay
        // permission screen on Marshmallow and above when the permission is missing.
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .enableIcon(false)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .performClick(true)
                .dismissOnTouch(false)
                .setInfoText("Click on menu button on the right side \r\nto switch between sender and receiver")
                .setShape(ShapeType.RECTANGLE)
                .setTarget(findActionBarView(this))
                .setUsageId("click_to_switch_between_sender_receiver2")
                .setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String s) {
                        new MaterialIntroView.Builder(getHostActivity())
                                .enableDotAnimation(true)
                                .enableIcon(false)
                                .setFocusGravity(FocusGravity.CENTER)
                                .setFocusType(Focus.MINIMUM)
                                .setDelayMillis(500)
                                .enableFadeAnimation(true)
                                .performClick(true)
                                .dismissOnTouch(true)
                                .setInfoText("Start writing your message")
                                .setShape(ShapeType.RECTANGLE)
                                .setTarget(messageInput)
                                .setUsageId("start_write_message")
                                .setListener(new MaterialIntroListener() {
                                    @Override
                                    public void onUserClicked(String s) {

                                        new MaterialIntroView.Builder(getHostActivity())
                                                .enableDotAnimation(false)
                                                .enableIcon(false)
                                                .setFocusGravity(FocusGravity.CENTER)
                                                .setFocusType(Focus.MINIMUM)
                                                .setDelayMillis(500)
                                                .setTargetPadding(20)
                                                .enableFadeAnimation(true)
                                                .performClick(true)
                                                .dismissOnTouch(true)
                                                .setInfoText(emojiHint)
                                                .setShape(ShapeType.CIRCLE)
                                                .setTarget(emojiButton)
                                                .setUsageId("click_view_emoji")
                                                .setListener(new MaterialIntroListener() {
                                                    @Override
                                                    public void onUserClicked(String s) {

                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                            if (!Settings.canDrawOverlays(getHostActivity())) {
                                                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                                        Uri.parse("package:" + getPackageName()));
                                                                startActivityForResult(intent, 1234);
                                                            }
                                                        }
                                                    }
                                                })
                                                .show();

                                    }
                                })
                                .show();
                    }
                })
                .show();


        // The interstitial is loaded once per screen creation and shown from onAdLoaded as soon as
        // it is ready.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_fullscreen));



        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });

        chatDatabase = new ChatDatabase(getApplicationContext());
        // The status bar height is stored in a static field of AndroidUtilities for shared use.
        AndroidUtilities.statusBarHeight = getStatusBarHeight();
        messages = new ArrayList<>();
        chatListView = findViewById(R.id.chat_list_view);

        // Only onScroll is used: it adds 40px of top padding while the first row is the first
        // visible one and removes it once the list scrolls past it.
        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {


            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                if (i == 0) {
                    chatListView.setPadding((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 40, (int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
                } else {
                    chatListView.setPadding((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
                }
            }
        });
        messageInput = findViewById(R.id.chat_edit_text1);


        // Order matters: the status dialog's switch maps index 0 to SEEN, 1 to DELIVERED, 2 to
        // SENT and 3 to UNSENT, matching these entries.
        StatusOption[] statusOptions = new StatusOption[]{
                new StatusOption("Seen", R.drawable.msg_status_client_read),
                new StatusOption("Delivered", R.drawable.msg_status_client_received),
                new StatusOption("Sent", R.drawable.msg_status_server_receive),
                new StatusOption("Waiting", R.drawable.msg_status_gray_waiting) };

        // Uses the platform's dialog row layout and adds each option's icon to the left of its
        // text.
        statusAdapter =
                new ArrayAdapter<StatusOption>(
                        this,
                        android.R.layout.select_dialog_item,
                        android.R.id.text1,
                        statusOptions) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView tv = v.findViewById(android.R.id.text1);
                        //Put the image on the TextView
                        tv.setCompoundDrawablesWithIntrinsicBounds(statusOptions[position].iconResId, 0, 0, 0);
                        // 5dp converted to pixels and rounded: at density 2.0, 5 * 2 + 0.5 = 10.5
                        // truncates to 10; at density 3.0 it gives 15.
                        int padding = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
                        tv.setCompoundDrawablePadding(padding);

                        return v;
                    }
                };

        statusButton = findViewById(R.id.msg_status);
        statusButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Picking a status sets both messageStatus, for the edit being saved, and
                // defaultStatus, for later new messages, and shows the chosen icon on the status
                // button.
                new AlertDialog.Builder(getHostActivity())
                        .setAdapter(statusAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case 0:
                                        messageStatus = MessageStatus.SEEN;
                                        defaultStatus = MessageStatus.SEEN;
                                        statusButton.setImageResource(R.drawable.msg_status_client_read);
                                        break;

                                    case 1:
                                        messageStatus = MessageStatus.DELIVERED;
                                        defaultStatus = MessageStatus.DELIVERED;

                                        statusButton.setImageResource(R.drawable.msg_status_client_received);
                                        break;
                                    case 2:
                                        messageStatus = MessageStatus.SENT;
                                        defaultStatus = MessageStatus.SENT;


                                        statusButton.setImageResource(R.drawable.msg_status_server_receive);
                                        break;
                                    case 3:
                                        messageStatus = MessageStatus.UNSENT;
                                        defaultStatus = MessageStatus.UNSENT;

                                        statusButton.setImageResource(R.drawable.msg_status_gray_waiting);
                                        break;
                                }

                            }
                        }).show();
            }
        });



        sendButton = findViewById(R.id.enter_chat1);
        sendIcon = findViewById(R.id.enter_chat_icon);
        messageInput.setHintTextColor(getResources().getColor(R.color.hint_color));
        cameraButton = findViewById(R.id.input_cam);
        attachmentButton = findViewById(R.id.input_attachment);


        // The camera and attachment buttons share this listener and both only show the rate
        // dialog.
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showRateDialog();
            }
        };

        cameraButton.setOnClickListener(clickListener);
        attachmentButton.setOnClickListener(clickListener);


        closeEditButton = findViewById(R.id.CloseEditingMessage);
        // Leaves edit mode without saving: the edit tools, sender and status buttons are hidden,
        // camera and attachment return, and the input and edit id are cleared.
        closeEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sendIcon.setImageResource(R.drawable.input_mic_white);
                editToolsLayout.setVisibility(View.GONE);
                senderButton.setVisibility(View.GONE);
                attachmentButton.setVisibility(View.VISIBLE);
                statusButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.VISIBLE);
                messageInput.setText("");
                isEditing = false;
                editMessageId = 0;
                inputTopMargin = (int)ChatLayout.dpToPx(44,getHostActivity());
                inputLeftMargin = (int) ChatLayout.dpToPx(17,getHostActivity());
                inputBottomMargin =  (int)ChatLayout.dpToPx(52,getHostActivity());
                inputRightMargin =  (int)ChatLayout.dpToPx(20,getHostActivity());

            }
        });




        timePicker = findViewById(R.id.message_time_picker);

        // Toggles messageSender between OTHER and SELF and swaps the balloon icon to match; an
        // edit then saves the opposite side.
        senderButton = findViewById(R.id.sender);
        senderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(messageSender == MessageSender.OTHER)
                {
                    senderButton.setImageDrawable(getResources().getDrawable(R.drawable.balloon_outgoing_normal_test));
                    messageSender = MessageSender.SELF;
                    Log.i("731my" , "Changed to reciver");
                }
                else if(messageSender == MessageSender.SELF)
                {
                    senderButton.setImageDrawable(getResources().getDrawable(R.drawable.balloon_incoming_normal_test));
                    messageSender = MessageSender.OTHER;
                    Log.i("731my" , "Changed to sender");
                }
            }
        });

        profileImage = findViewById(R.id.profile_image);
        usernameView = findViewById(R.id.username);
        lastSeenView = findViewById(R.id.lastseen);
        statusView = findViewById(R.id.status);
        backView = findViewById(R.id.myback);
        // The back arrow in the header opens the start activity.
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getHostActivity() , start.class);
                startActivity(intent);
            }
        });





        actionBarLayout = findViewById(R.id.my_action_bar);

        editToolsLayout = findViewById(R.id.EditTools);


        // Without extras there is no chat to show, so the start activity is opened instead, and
        // the rest of onCreate runs on an empty message list.
        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            chatId = extra.getLong("chatID");
            Log.i("731my" , "ChatID:"+ chatId);
            ChatInfo chatInfo = chatDatabase.getChatInfo(chatId);
            usernameView.setText(chatInfo.getName());

            // An empty status text hides the status line and drops the list's top padding and
            // margins that left room for it.
            if(chatInfo.getStatusText().length() !=0 && chatInfo.getStatusText()!=null)
                statusView.setText(chatInfo.getStatusText());
            else
            {
                statusView.setVisibility(View.GONE);
                chatListView.setPadding((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0, (int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0);
                setViewMargins(chatListView,0,0,0,0);
            }




            // Header subtitle priority: "Online" first, then "Typing...", then the stored
            // last-seen text; if none applies the layout's own text stays.
            if (chatInfo.getOnline() == 1) {
                lastSeenView.setText("Online");

            } else if (chatInfo.getTyping() == 1) {
                lastSeenView.setText("Typing...");
            }
            else if(!chatInfo.getLastSeen().isEmpty()) {
                lastSeenView.setText(chatInfo.getLastSeen());
            }



            // An empty image path uses the default avatar; otherwise the named file is read from
            // the app's private files.
            if(chatInfo.getImagePath().isEmpty())
            {
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.avatar_contact));
            }
            else
            {
                Log.i("731my" , "Load Image From : "+chatInfo.getImagePath());
                try {

                    FileInputStream fin = openFileInput(chatInfo.getImagePath());

                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    int nRead;
                    byte[] data = new byte[1024];
                    // The file is copied into memory in 1024-byte chunks until read() returns -1
                    // at end of file, and the bytes are decoded as one bitmap.
                    while ((nRead = fin.read(data)) != -1)
                    {
                        buffer.write(data, 0, nRead);
                    }
                    fin.close();
                    byte[] byteArray = buffer.toByteArray();



                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();


                    // The avatar is scaled to exactly 150x150 pixels whatever its shape, so
                    // non-square images are stretched.
                    int newHeight = 150;
                    int newWidth = 150;

                    // Each axis gets its own factor, e.g. a 600x300 image gives 0.25 and 0.5, both
                    // ending at 150; any read or decode error is logged and the layout's image
                    // stays.
                    float scaleWidth = ((float) newWidth) / width;
                    float scaleHeight = ((float) newHeight) / height;

                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);

                     bitmap = Bitmap.createBitmap(
                            bitmap, 0, 0, width, height, matrix, true);

                    profileImage.setImageBitmap(bitmap);

                }
                catch (Exception e)
                {
                    Log.i("731my" , e.getMessage());
                }
            }


            // The chat's stored messages replace the empty list created earlier.
            messages = chatDatabase.getMessages(chatId);

        } else {
            startActivity(new Intent(this, start.class));
        }
        messageAdapter = new MessageAdapter(messages, this);

        // Tapping the header opens CreateNew for this chat, passing its id and "chat" as the
        // source.
        actionBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getHostActivity(), CreateNew.class);
                intent.putExtra("chatID", chatId);
                intent.putExtra("from", "chat");
                startActivity(intent);
            }
        });
        // Tapping the input closes an open emoji panel, since the keyboard is about to take that
        // space.
        messageInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emojiShown)
                    hideEmojiIfShown();
            }
        });

        // A TextView set to marquee ellipsizing scrolls only while selected, so this lets a long
        // last-seen text scroll.
        lastSeenView.setSelected(true);


        emojiButton = findViewById(R.id.emojiButton);
        emojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setEmojiVisible(!emojiShown);
            }
        });


        // The list starts scrolled to its last row; an empty chat gives index -1.
        chatListView.setAdapter(messageAdapter);
        messageAdapter.notifyDataSetChanged();
        if (messageAdapter != null) {
            chatListView.setSelection(messageAdapter.getCount() - 1);
        }

        // Enter pressed down in the input does what the send button does; the event is consumed so
        // no newline reaches the field.
        messageInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    if (v == messageInput) {
                        // Mode 1 adds new lines as OTHER and mode 2 as SELF; in either mode an
                        // active edit with a valid id updates the stored message instead.
                        if (senderMode==1) {

                            if(isEditing&&editMessageId>0)
                            {
                                Message message = new Message();
                                message.setId(editMessageId);
                                // The saved sender is the opposite of messageSender, matching how
                                // the Edit choice and the sender button set that field.
                                if(messageSender == MessageSender.OTHER)
                                    message.setSender(MessageSender.SELF);
                                else
                                    message.setSender(MessageSender.OTHER);

                                message.setText(messageInput.getText().toString());
                                try {
                                    // The picker's current hour is in 0 to 23 form, and formatTime
                                    // turns it into the stored 12-hour string; if reading the
                                    // picker throws, the message keeps its unset time and the
                                    // error is logged.
                                    message.setTime(formatTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                                }
                                catch (Exception e)
                                {
                                    Log.i("731my" , "Time Error:"+ e.getMessage()) ;
                                }
                                message.setStatus(messageStatus);

                                // Only the fields set above are written for this id; the list
                                // refreshes through reloadMessages further down.
                                chatDatabase.updateMessage(message);
                                editToolsLayout.setVisibility(View.GONE);
                                senderButton.setVisibility(View.GONE);
                                statusButton.setVisibility(View.GONE);
                                cameraButton.setVisibility(View.VISIBLE);
                                attachmentButton.setVisibility(View.VISIBLE);
                                inputTopMargin = (int)ChatLayout.dpToPx(44,getHostActivity());
                                inputLeftMargin = (int) ChatLayout.dpToPx(17,getHostActivity());
                                inputBottomMargin =  (int)ChatLayout.dpToPx(52,getHostActivity());
                                inputRightMargin =  (int)ChatLayout.dpToPx(20,getHostActivity());
                            }
                            else
                            addMessage(messageInput.getText().toString(), MessageSender.OTHER);
                        } else if (senderMode == 2) {

                            if(isEditing&&editMessageId>0)
                            {
                                Message message = new Message();
                                message.setId(editMessageId);
                                if(messageSender == MessageSender.OTHER)
                                    message.setSender(MessageSender.SELF);
                                else
                                    message.setSender(MessageSender.OTHER);
                                message.setText(messageInput.getText().toString());
                                try {
                                    message.setTime(formatTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                                }
                                catch (Exception e)
                                {
                                    Log.i("731my" , "Time Error:"+ e.getMessage()) ;
                                }
                                message.setStatus(messageStatus);
                                chatDatabase.updateMessage(message);
                                editToolsLayout.setVisibility(View.GONE);
                                senderButton.setVisibility(View.GONE);
                                statusButton.setVisibility(View.GONE);
                                cameraButton.setVisibility(View.VISIBLE);
                                attachmentButton.setVisibility(View.VISIBLE);
                                inputTopMargin = (int)ChatLayout.dpToPx(44,getHostActivity());
                                inputLeftMargin = (int) ChatLayout.dpToPx(17,getHostActivity());
                                inputBottomMargin =  (int)ChatLayout.dpToPx(52,getHostActivity());
                                inputRightMargin =  (int)ChatLayout.dpToPx(20,getHostActivity());
                            }
                            else
                                addMessage(messageInput.getText().toString(), MessageSender.SELF);

                        }

                    }

                    // The input is cleared after every Enter press; an edit then reloads the list
                    // so the changed row shows and edit mode ends.
                    messageInput.setText("");
                    if(isEditing)
                    {
                        reloadMessages();
                    }
                    return true;
                }
                return false;
            }
        });
        // Send works like Enter; an empty input also shows the rate dialog, and the add path below
        // then ignores the blank text.
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {


                if (messageInput.getText().length() == 0) {
                    showRateDialog();
                }

                // Mode 1 adds new lines as OTHER and mode 2 as SELF; during an edit the stored
                // message is updated with the picker time, messageStatus and the opposite of
                // messageSender.
                if (view == sendButton) {
                    if (senderMode == 1) {

                        if(isEditing&&editMessageId>0)
                        {
                            Message message = new Message();
                            message.setId(editMessageId);
                            if(messageSender == MessageSender.OTHER)
                                message.setSender(MessageSender.SELF);
                            else
                                message.setSender(MessageSender.OTHER);
                            message.setText(messageInput.getText().toString());
                            try {
                                message.setTime(formatTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                            }catch (Exception e)
                            {
                                Log.i("731my" , "Time Error:"+ e.getMessage()) ;
                            }
                            message.setStatus(messageStatus);

                            chatDatabase.updateMessage(message);
                            editToolsLayout.setVisibility(View.GONE);
                            senderButton.setVisibility(View.GONE);
                            statusButton.setVisibility(View.GONE);
                            cameraButton.setVisibility(View.VISIBLE);
                            attachmentButton.setVisibility(View.VISIBLE);
                            inputTopMargin = (int)ChatLayout.dpToPx(44,getHostActivity());
                            inputLeftMargin = (int) ChatLayout.dpToPx(17,getHostActivity());
                            inputBottomMargin =  (int)ChatLayout.dpToPx(52,getHostActivity());
                            inputRightMargin =  (int)ChatLayout.dpToPx(20,getHostActivity());
                        }
                        else
                            addMessage(messageInput.getText().toString(), MessageSender.OTHER);
                    } else if (senderMode == 2) {

                        if(isEditing&&editMessageId>0)
                        {
                            Message message = new Message();
                            message.setId(editMessageId);
                            if(messageSender == MessageSender.OTHER)
                                message.setSender(MessageSender.SELF);
                            else
                                message.setSender(MessageSender.OTHER);
                            message.setText(messageInput.getText().toString());
                            try {
                                message.setTime(formatTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                            }
                            catch (Exception e)
                            {
                                Log.i("731my" , "Time Error:"+ e.getMessage()) ;
                            }
                            message.setStatus(messageStatus);


                            chatDatabase.updateMessage(message);
                            editToolsLayout.setVisibility(View.GONE);
                            senderButton.setVisibility(View.GONE);
                            statusButton.setVisibility(View.GONE);
                            cameraButton.setVisibility(View.VISIBLE);
                            attachmentButton.setVisibility(View.VISIBLE);
                        }
                        else
                            addMessage(messageInput.getText().toString(), MessageSender.SELF);

                    }

                    // After an edit the list is reloaded, which scrolls to the edited row and
                    // leaves edit mode.
                    if(isEditing)
                    {
                        reloadMessages();
                    }

                }


                // The input is always cleared and the icon reset to the mic, whether a message was
                // added, updated or nothing happened.
                messageInput.setText("");
                sendIcon.setImageResource(R.drawable.input_mic_white);

            }
        });

        // Tapping a row reloads the list from the database and offers Delete or Edit for the
        // tapped message.
        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, final long id) {

                List<String> choices = new ArrayList<String>();
                // The fresh read means the row id below comes from the stored data rather than a
                // list that may be out of date.
                messages = chatDatabase.getMessages(chatId);
                messageAdapter = new MessageAdapter(messages, getHostActivity());
                chatListView.setAdapter(messageAdapter);
                messageAdapter.notifyDataSetChanged();
                chatListView.setSelection(position);
                choices.add("Delete");
                choices.add("Edit");


                // The row's id comes from the adapter and is narrowed to int; it is the key for
                // delete, load and update.
                final int itemId = (int) chatListView.getItemIdAtPosition(position);

                final CharSequence[] sequences = choices.toArray(new String[choices.size()]);

                AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
                builder.setItems(sequences, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                // After a delete the list is reloaded and scrolls to the row above
                                // the removed one, or stays at the top when the first row was
                                // removed.
                                chatDatabase.deleteMessage(itemId);
                                messages = chatDatabase.getMessages(chatId);
                                messageAdapter = new MessageAdapter(messages, getHostActivity());
                                chatListView.setAdapter(messageAdapter);
                                if (messageAdapter != null) {
                                    if (position > 0)
                                        chatListView.setSelection(position - 1);

                                    messageAdapter.notifyDataSetChanged();
                                }
                                break;


                            case 1:
                                // Edit sets the shared edit state used by send and Enter, shows
                                // the edit tools, sender and status buttons, and hides camera and
                                // attachment.
                                isEditing = true;
                                editMessageId = itemId;
                                editPosition = position;
                                editToolsLayout.setVisibility(View.VISIBLE);
                                senderButton.setVisibility(View.VISIBLE);
                                statusButton.setVisibility(View.VISIBLE);
                                cameraButton.setVisibility(View.GONE);
                                attachmentButton.setVisibility(View.GONE);
                                inputTopMargin = (int)ChatLayout.dpToPx(44,getHostActivity());
                                inputLeftMargin = (int) ChatLayout.dpToPx(17,getHostActivity());
                                inputBottomMargin =  (int)ChatLayout.dpToPx(70,getHostActivity());
                                inputRightMargin =  (int)ChatLayout.dpToPx(20,getHostActivity());
                                sendIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_save_black_24dp));

                                // The stored message fills the controls: its status sets
                                // messageStatus and the status icon, its sender sets
                                // messageSender, its time sets the picker and its text fills the
                                // input.
                                Message message = chatDatabase.getMessage(itemId);

                                messageStatus = message.getStatus();


                                if(message.getStatus() == MessageStatus.SEEN)
                                {
                                    Log.i("731my" , "status: SEEN");
                                    statusButton.setImageResource(R.drawable.msg_status_client_read);
                                }
                                else if(message.getStatus() == MessageStatus.DELIVERED)
                                {

                                    Log.i("731my" , "status: DELIVERED");
                                    statusButton.setImageResource(R.drawable.msg_status_client_received);
                                }
                                else if(message.getStatus() == MessageStatus.SENT)
                                {

                                    Log.i("731my" , "status: SENT");
                                    statusButton.setImageResource(R.drawable.msg_status_server_receive);
                                }
                                else if(message.getStatus() == MessageStatus.UNSENT)
                                {

                                    Log.i("731my" , "status: UNSENT");
                                    statusButton.setImageResource(R.drawable.msg_status_gray_waiting);
                                }





                                // messageSender is set to the side opposite the message's sender,
                                // since the save paths invert it again, so saving without touching
                                // the sender button keeps the original side.
                                if(message.getSender() == MessageSender.SELF)
                                {
                                    senderButton.setImageDrawable(getResources().getDrawable(R.drawable.balloon_incoming_normal_test));
                                    messageSender = MessageSender.OTHER;
                                    Log.i("731my" , "Changed to sender");
                                }
                                else if(messageSender == MessageSender.OTHER)
                                {
                                    senderButton.setImageDrawable(getResources().getDrawable(R.drawable.balloon_outgoing_normal_test));
                                    messageSender = MessageSender.SELF;
                                    Log.i("731my" , "Changed to reciver");
                                }


                                Log.i("731my", "Time Problem:"+message.getTime());
                                // The stored time is split into hour and "minute AM/PM", e.g.
                                // "01:07 PM" gives "01" and ["07", "PM"]; the hour then becomes
                                // 13, while "12:05 AM" gives hour 0.
                                String[] parts = message.getTime().split(":");
                                String[] minuteParts = parts[1].split(" ");
                                // convert the stored 12-hour time to the picker's 24-hour value
                                if ("PM".equals(minuteParts[1]) && Integer.parseInt(parts[0]) < 12) {
                                    parts[0] = "" + (Integer.parseInt(parts[0]) + 12);
                                } else if ("AM".equals(minuteParts[1]) && Integer.parseInt(parts[0]) == 12) {
                                    parts[0] = "0";
                                }
                                timePicker.setCurrentHour(Integer.parseInt(parts[0]));
                                timePicker.setCurrentMinute(Integer.parseInt(minuteParts[0]));
                                // The picker switches to 24-hour display, matching the 0 to 23
                                // hour it was just given.
                                timePicker.setIs24HourView(true);

                                // The text is rebuilt with emoji spans at 20dp so emoji show as
                                // images in the input while editing.
                                CharSequence cs = EmojiSpanBuilder.replaceEmoji(message.getText(), messageInput.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20));
                                messageInput.setText(cs);

                                break;
                        }

                    }
                });
                builder.create().show();
            }
        });


        // The watcher is attached after the initial setup, so only later typing and edits change
        // the send icon.
        messageInput.addTextChangedListener(textWatcher);


        sizeNotifierLayout = findViewById(R.id.chat_layout);
        // The layout reports keyboard height changes to onKeyboardHeightChanged through this
        // listener.
        sizeNotifierLayout.listener = this;

        // Paired with removeObserver for the same id in onDestroy.
        EventCenter.getInstance().addObserver(this, 999);

    }

    private int inputTopMargin ,inputLeftMargin ,inputBottomMargin ,inputRightMargin;

    /**
     * Each sender-mode menu item gets a title with its balloon icon in front, built by
     * buildDrawableTitle.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);

        menu.findItem(R.id.sender).setTitle(buildDrawableTitle( getResources().getDrawable(R.drawable.balloon_outgoing_normal),"Sender" ));
        menu.findItem(R.id.reciver).setTitle(buildDrawableTitle( getResources().getDrawable(R.drawable.balloon_incoming_normal),"Receiver" ));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().removeObserver(this, 999);
    }



    /**
     * Sender and receiver set senderMode to 1 and 2, which decide the side of new messages; video
     * call, call and attachment only show the rate dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sender) {

            senderMode = 1;

        } else if (id == R.id.reciver) {
            senderMode = 2;
        } else if (id == R.id.video_call) {
            showRateDialog();
        } else if (id == R.id.call_icon) {
            showRateDialog();
        } else if (id == R.id.attachment) {
            showRateDialog();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The emoji panel is its own window added through the WindowManager, so it is closed here
     * rather than left on screen while the activity is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hideEmojiIfShown();

    }


}
