/*
 * Builds one chat row per message from the list it was given. getView reuses a recycled row when
 * there is one and resets all the row's settings each time. It sets the bubble's side, gap,
 * background, text with emoji images, time and status icon. Sides come from the sender: OTHER goes
 * right with a status icon, and any other sender goes left with none.
 */
package in.co.selnevo.chatbubblesdemo;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fakechat.forwhatsapp.app.R;

import in.co.selnevo.chatbubblesdemo.model.Message;
import in.co.selnevo.chatbubblesdemo.model.MessageSender;
import in.co.selnevo.chatbubblesdemo.model.MessageStatus;
import in.co.selnevo.chatbubblesdemo.widgets.EmojiSpanBuilder;

import java.util.List;

/**
 * One row per message. An OTHER message is the outgoing bubble on the right with its status
 * icon; a SELF message the incoming bubble on the left. A message that continues a run of its
 * own side gets a smaller gap above it than the first of a run. The item id is the message's
 * database id.
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, not a copy, so messages the caller adds show after the
     * adapter is told its data changed.
     */
    private final List<Message> messages;
    private final Context context;

    public MessageAdapter(List<Message> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // This is the row id from ChatDatabase; a message not yet saved gives 0.
        return messages.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries another message's settings, so every property below is set
        // on each call.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.chat_item, parent, false);
        }
        Message message = messages.get(position);
        boolean outgoing = message.getSender() == MessageSender.OTHER;
        LinearLayout bubble = row.findViewById(R.id.bubble);
        TextView text = row.findViewById(R.id.message_text);
        TextView time = row.findViewById(R.id.message_time);
        ImageView status = row.findViewById(R.id.message_status);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bubble.getLayoutParams();
        params.gravity = outgoing ? Gravity.RIGHT : Gravity.LEFT;
        // A message from the same side as the one before it gets a 2 dp gap, otherwise 10 dp. A
        // chat's first message has previous sender NONE, so it gets 10 dp; at density 2 these come
        // to 4 and 20 px.
        params.topMargin = AndroidUtilities.dp(message.getPreviousSender() == message.getSender() ? 2 : 10);
        bubble.setLayoutParams(params);
        bubble.setBackgroundResource(outgoing ? R.drawable.balloon_outgoing_normal : R.drawable.balloon_incoming_normal);

        // Emoji are drawn 20 dp square and keep the text view's own font metrics, so they do not
        // change the line height.
        text.setText(EmojiSpanBuilder.replaceEmoji(message.getText(), text.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20)));
        time.setText(message.getTime());
        status.setVisibility(outgoing ? View.VISIBLE : View.GONE);
        status.setImageResource(statusIcon(message.getStatus()));
        return row;
    }

    /**
     * SEEN and any other status fall to the default read icon.
     */
    private static int statusIcon(MessageStatus status) {
        switch (status) {
            case DELIVERED:
                return R.drawable.msg_status_client_received;
            case SENT:
                return R.drawable.msg_status_server_receive;
            case UNSENT:
                return R.drawable.msg_status_gray_waiting;
            default:
                return R.drawable.msg_status_client_read;
        }
    }
}
