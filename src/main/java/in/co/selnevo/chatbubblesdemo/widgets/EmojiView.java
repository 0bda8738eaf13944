/*
 * A GridView of the emoji set in 8 columns, with one extra cell after them for backspace. The
 * adapter turns each position into an emoji image or the "Del" cell, and a click on a position
 * goes to the listener as that emoji's string or as a backspace. Emoji cells use EmojiSpanBuilder
 * drawables, which draw nothing until the images are ready. refreshEmojis makes the grid rebuild
 * its cells once the images exist.
 */
package in.co.selnevo.chatbubblesdemo.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import in.co.selnevo.chatbubblesdemo.AndroidUtilities;

/**
 * The emoji panel: a grid of the set's emoji, and a backspace control in its last cell.
 */
public class EmojiView extends GridView {

    public interface EmojiListener {
        void onBackspace();

        void onEmojiSelected(String code);
    }

    private EmojiListener listener;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The set's 40 emoji plus one backspace cell come to 41 cells. At 8 columns that is
            // five full rows, with "Del" alone on a sixth.
            return EmojiSpanBuilder.EMOJI.length + 1;
        }

        @Override
        public Object getItem(int position) {
            // The backspace cell has no emoji, so it returns null.
            return position < EmojiSpanBuilder.EMOJI.length ? EmojiSpanBuilder.EMOJI[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New views are made on every call and convertView is never used, so a reused cell can
            // never show the wrong kind of item.
            if (position == EmojiSpanBuilder.EMOJI.length) {
                TextView backspace = new TextView(getContext());
                backspace.setText("Del");
                backspace.setGravity(Gravity.CENTER);
                backspace.setMinHeight(AndroidUtilities.dp(44));
                return backspace;
            }
            ImageView image = new ImageView(getContext());
            // Each drawable is 32 dp square; it stays blank until EmojiSpanBuilder's images exist.
            image.setImageDrawable(EmojiSpanBuilder.getEmojiDrawable(position, AndroidUtilities.dp(32)));
            image.setMinimumHeight(AndroidUtilities.dp(44));
            return image;
        }
    };

    public EmojiView(Context context) {
        super(context);
        setNumColumns(8);
        setBackgroundColor(0xFFF0F0F0);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks before setListener is called are ignored.
                if (listener == null) {
                    return;
                }
                // Positions below the emoji count are emoji; the one after them is the backspace
                // cell.
                if (position < EmojiSpanBuilder.EMOJI.length) {
                    listener.onEmojiSelected(EmojiSpanBuilder.EMOJI[position]);
                } else {
                    listener.onBackspace();
                }
            }
        });
    }

    public void setListener(EmojiListener listener) {
        this.listener = listener;
    }

    /** Redraws the emoji, once their images are ready. */
    public void refreshEmojis() {
        // This makes the grid call getView again for its visible cells, so they are redrawn with
        // the finished images.
        adapter.notifyDataSetChanged();
    }
}
