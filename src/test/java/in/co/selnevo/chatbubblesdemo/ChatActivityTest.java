/*
 * Robolectric tests that drive ChatActivity through its views, options menu and dialogs, then
 * check both the widgets and the rows stored in ChatDatabase. openChat is the entry point for
 * every test here, and EmojiTest reuses it: it saves one chat with generated messages and starts
 * the activity on that chat's id. stored() reads chat id 1 back, so it depends on openChat's chat
 * being the first one saved in the test's database. The helpers type, pressEnter and tapMessage
 * act for the user on the input and the message list.
 */
package in.co.selnevo.chatbubblesdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fakechat.forwhatsapp.app.R;

import in.co.selnevo.chatbubblesdemo.database.ChatDatabase;
import in.co.selnevo.chatbubblesdemo.model.ChatInfo;
import in.co.selnevo.chatbubblesdemo.model.Message;
import in.co.selnevo.chatbubblesdemo.model.MessageSender;
import in.co.selnevo.chatbubblesdemo.model.MessageStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /** Saves a chat with messages of the given times (odd ones incoming) and opens it as start does. */
    static ChatActivity openChat(String... times) {
        ChatDatabase db = new ChatDatabase(RuntimeEnvironment.getApplication());
        ChatInfo chat = new ChatInfo();
        chat.setName("Bob");
        // addChat returns the new row id, which the messages and the intent below are keyed on.
        long chatId = db.addChat(chat);
        for (int i = 0; i < times.length; i++) {
            Message message = new Message();
            message.setText("message " + i);
            // Index 0 gets OTHER, which these tests treat as the outgoing side whose status icon
            // is shown.
            message.setSender(i % 2 == 0 ? MessageSender.OTHER : MessageSender.SELF);
            message.setTime(times[i]);
            message.setStatus(MessageStatus.DELIVERED);
            // Messages are added in array order, and the tests index both the list and stored() by
            // that order.
            db.addMessage(message, chatId);
        }
        // The chat is handed to the activity under the extra key "chatID", the same key the
        // intents checked in ChatsTest carry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatID", chatId);
        // A phone's screen is in touch mode; Robolectric's is not unless asked.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Running queued main-looper work here means anything the activity posted during setup has
        // happened before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ArrayList<Message> stored() {
        return new ChatDatabase(RuntimeEnvironment.getApplication()).getMessages(1);
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_edit_text1)).setText(text);
    }

    private static void pressEnter(ChatActivity chat) {
        // Only a key-down event is sent, so these tests rely on the activity acting on the
        // ACTION_DOWN of Enter.
        chat.findViewById(R.id.chat_edit_text1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static void tapMessage(ChatActivity chat, int position, int choice) {
        ListView list = chat.findViewById(R.id.chat_list_view);
        // A null view is enough for performItemClick to reach the list's item click listener, and
        // the id is read from the adapter so a listener that uses ids gets the right one.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // The message click is expected to show an alert dialog with a list; choice picks its row,
        // 0 to delete and 1 to edit in these tests.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    @Test
    public void openShowsTheChatsMessagesScrolledToTheLast() {
        String[] times = new String[30];
        java.util.Arrays.fill(times, "10:00 AM");
        ChatActivity chat = openChat(times);
        ListView list = chat.findViewById(R.id.chat_list_view);
        assertEquals(30, list.getAdapter().getCount());
        // Thirty rows are more than the screen shows, so a last visible position of 29 shows the
        // list was scrolled to the end rather than merely fitting.
        assertEquals(29, list.getLastVisiblePosition());

        // Rows are built straight from the adapter with no recycled view: position 0 is OTHER and
        // position 1 is SELF.
        View outgoing = list.getAdapter().getView(0, null, list);
        View incoming = list.getAdapter().getView(1, null, list);
        assertEquals("message 0", ((TextView) outgoing.findViewById(R.id.message_text)).getText().toString());
        assertEquals("10:00 AM", ((TextView) outgoing.findViewById(R.id.message_time)).getText().toString());
        assertEquals(View.VISIBLE, outgoing.findViewById(R.id.message_status).getVisibility());
        assertEquals(View.GONE, incoming.findViewById(R.id.message_status).getVisibility());
    }

    @Test
    public void sendAddsMessagesAsEachSideAndIgnoresBlankText() {
        TimeZone zone = TimeZone.getDefault();
        // A zone in which it is now 12:30 PM: Calendar.HOUR is 0 then.
        long now = System.currentTimeMillis() % 86400000L;
        // now is milliseconds since UTC midnight, and offset is how far 12:30 lies ahead of it;
        // Java's % keeps the sign, so offset falls strictly between minus one day and plus one
        // day. The next line folds it into plus or minus twelve hours. Example: at 20:00 UTC, now
        // is 72000000 and offset is 45000000 - 72000000 = -27000000, a UTC-7:30 zone. At 00:10
        // UTC, offset is 44400000, which is over twelve hours, so 86400000 is taken off to give
        // -42000000, a UTC-11:40 zone where it is 12:30 of the day before.
        long offset = (12 * 3600000L + 30 * 60000L - now) % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset < -43200000L ? offset + 86400000L : offset), "test"));
        try {
            ChatActivity chat = openChat();
            type(chat, "Hello");
            chat.findViewById(R.id.enter_chat1).performClick();
            // The receiver menu item switches later sends to SELF, which the second stored message
            // checks.
            shadowOf(chat).clickMenuItem(R.id.reciver);
            type(chat, "Hi there");
            pressEnter(chat);
            // Whitespace alone must not be saved; the count of 2 below checks this.
            type(chat, "   ");
            chat.findViewById(R.id.enter_chat1).performClick();
        } finally {
            // The default zone is shared by the whole process, so it is put back even if a step
            // throws.
            TimeZone.setDefault(zone);
        }
        ArrayList<Message> messages = stored();
        assertEquals(2, messages.size());
        assertEquals("Hello", messages.get(0).getText());
        assertEquals(MessageSender.OTHER, messages.get(0).getSender());
        // With no status chosen, the first send is stored as OTHER and SEEN.
        assertEquals(MessageStatus.SEEN, messages.get(0).getStatus());
        // The pattern accepts any minute from 12:30 to 12:39, so a run that crosses a minute
        // boundary still passes; on failure the assertion's message shows the actual time.
        assertTrue(messages.get(0).getTime(), messages.get(0).getTime().matches("12:3\\d PM"));
        assertEquals(MessageSender.SELF, messages.get(1).getSender());
        // The previous sender records who sent the message before this one, here the first
        // message's OTHER.
        assertEquals(MessageSender.OTHER, messages.get(1).getPreviousSender());
    }

    @Test
    public void deleteRemovesTheTappedMessage() {
        ChatActivity chat = openChat("10:00 AM", "10:01 AM", "10:02 AM");
        tapMessage(chat, 1, 0);
        ArrayList<Message> messages = stored();
        assertEquals(2, messages.size());
        assertEquals("message 2", messages.get(1).getText());
        assertEquals(2, ((ListView) chat.findViewById(R.id.chat_list_view)).getAdapter().getCount());
    }

    @Test
    public void editLoadsTheMessageAndSavesWithSendOrEnterOrCancels() {
        // Message 0 is OTHER at 3:07 PM, and message 1 is SELF.
        ChatActivity chat = openChat("03:07 PM", "10:01 AM");
        shadowOf(chat).clickMenuItem(R.id.reciver);
        tapMessage(chat, 0, 1);
        EditText input = chat.findViewById(R.id.chat_edit_text1);
        TimePicker picker = chat.findViewById(R.id.message_time_picker);
        assertEquals("message 0", input.getText().toString());
        // The picker holds 24-hour values, so 03:07 PM loads as hour 15.
        assertEquals(15, (int) picker.getCurrentHour());
        assertEquals(7, (int) picker.getCurrentMinute());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.EditTools).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.input_cam).getVisibility());

        input.setText("changed");
        // Only the hour changes, so saving gives 09:07 AM with the stored minute kept.
        picker.setCurrentHour(9);
        // The sender button flips message 0 from OTHER to SELF.
        chat.findViewById(R.id.sender).performClick();
        chat.findViewById(R.id.msg_status).performClick();
        // Item 2 of the status dialog is SENT; the status-dialog test below uses item 3 for
        // UNSENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        chat.findViewById(R.id.enter_chat1).performClick();
        Message saved = stored().get(0);
        assertEquals("changed", saved.getText());
        assertEquals("09:07 AM", saved.getTime());
        assertEquals(MessageSender.SELF, saved.getSender());
        assertEquals(MessageStatus.SENT, saved.getStatus());
        // Saving leaves edit mode: the edit tools and sender button hide, and the camera and
        // attachment buttons come back.
        assertEquals(View.GONE, chat.findViewById(R.id.EditTools).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.sender).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.input_cam).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.input_attachment).getVisibility());

        tapMessage(chat, 1, 1);
        input.setText("by enter");
        pressEnter(chat);
        assertEquals("by enter", stored().get(1).getText());
        assertEquals(MessageSender.SELF, stored().get(1).getSender());
        // Enter saves an edit just as Send does, and it replaces message 1 instead of adding a
        // row, so the count stays 2.
        assertEquals(2, stored().size());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.input_cam).getVisibility());

        tapMessage(chat, 1, 1);
        input.setText("not saved");
        // Closing the edit clears the input and drops the change; the Enter that follows adds a
        // third message, and message 1 keeps its earlier edited text.
        chat.findViewById(R.id.CloseEditingMessage).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.EditTools).getVisibility());
        type(chat, "new one");
        pressEnter(chat);
        assertEquals("by enter", stored().get(1).getText());
        assertEquals(3, stored().size());
    }

    @Test
    public void editReadsStoredTimesBackIntoThePicker() {
        ChatActivity chat = openChat("12:05 AM", "12:40 PM", "01:15 AM", "11:59 PM");
        TimePicker picker = chat.findViewById(R.id.message_time_picker);
        // These are the expected 24-hour values for the four stored times: 12 AM maps to 0, 12 PM
        // stays 12, 1 AM is 1 and 11:59 PM is 23.
        int[] hours = {0, 12, 1, 23};
        for (int i = 0; i < hours.length; i++) {
            tapMessage(chat, i, 1);
            assertEquals(hours[i], (int) picker.getCurrentHour());
            // Each edit is closed before the next tap, so every load starts from normal mode.
            chat.findViewById(R.id.CloseEditingMessage).performClick();
        }
    }

    @Test
    public void formatTimeGivesTwelveHourText() {
        // Hour 0 prints as 12 AM and hour 13 as 01 PM, with hours and minutes padded to two
        // digits.
        assertEquals("12:05 AM", ChatActivity.formatTime(0, 5));
        assertEquals("12:30 PM", ChatActivity.formatTime(12, 30));
        assertEquals("01:07 PM", ChatActivity.formatTime(13, 7));
        assertEquals("11:59 AM", ChatActivity.formatTime(11, 59));
    }

    @Test
    public void statusDialogSetsTheStatusOfNewMessages() {
        ChatActivity chat = openChat();
        chat.findViewById(R.id.msg_status).performClick();
        // Item 3 of the status list is UNSENT, and it applies to messages sent after it is chosen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        type(chat, "pending");
        chat.findViewById(R.id.enter_chat1).performClick();
        assertEquals(MessageStatus.UNSENT, stored().get(0).getStatus());
    }

    @Test
    public void rateDialogOpensFromEachControlAndRatesOrCloses() {
        ChatActivity chat = openChat();
        // Each of the six controls should open the rate dialog; Send is among them because the
        // input is empty at that point.
        Runnable[] triggers = {
                () -> chat.findViewById(R.id.input_cam).performClick(),
                () -> chat.findViewById(R.id.input_attachment).performClick(),
                () -> chat.findViewById(R.id.enter_chat1).performClick(),
                () -> shadowOf(chat).clickMenuItem(R.id.call_icon),
                () -> shadowOf(chat).clickMenuItem(R.id.video_call),
                () -> shadowOf(chat).clickMenuItem(R.id.attachment)};
        Dialog previous = null;
        for (Runnable trigger : triggers) {
            trigger.run();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A different dialog each time shows that every trigger built its own dialog rather
            // than showing an old one again.
            assertNotSame(previous, dialog);
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.close_rating_dialog).performClick();
            assertFalse(dialog.isShowing());
            previous = dialog;
        }
        // None of the triggers stored a message, Send included.
        assertEquals(0, stored().size());

        chat.findViewById(R.id.input_cam).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.rate_us_message)).getText().toString().contains("rate"));
        dialog.findViewById(R.id.rate_app).performClick();
        Intent store = shadowOf(chat).getNextStartedActivity();
        // Rate starts a view intent with a store link for the app's package.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fakechat.forwhatsapp.app", store.getDataString());
    }

    @Test
    public void navigationLeadsToStartAndToTheChatsForm() {
        ChatActivity chat = openChat();
        // Activities started during setup are dropped, so the next read gets the back button's
        // intent.
        shadowOf(chat).clearNextStartedActivities();
        chat.findViewById(R.id.myback).performClick();
        assertEquals(start.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        chat.findViewById(R.id.my_action_bar).performClick();
        Intent form = shadowOf(chat).getNextStartedActivity();
        assertEquals(CreateNew.class.getName(), form.getComponent().getClassName());
        // The form is told it came from the chat and which chat to edit; 1 is the first chat's id.
        assertEquals("chat", form.getStringExtra("from"));
        assertEquals(1, form.getLongExtra("chatID", 0));

        chat.onBackPressed();
        // Back both finishes the chat and starts start, not only closes the screen.
        assertTrue(chat.isFinishing());
        assertEquals(start.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
