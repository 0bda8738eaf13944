package in.co.selnevo.chatbubblesdemo.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import in.co.selnevo.chatbubblesdemo.EventCenter;

/**
 * The emoji that the panel offers, their images, and the spans that show them in text. The images
 * are drawn once, off the main thread, from the system font's glyphs; event 999 tells that they
 * are ready. Until then an emoji span keeps its size and draws nothing.
 */
public class EmojiSpanBuilder {

    /**
     * An emoji's index here is also its image index and its panel position; adding or reordering
     * moves all three together.
     */
    public static final String[] EMOJI = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE0E",
            "\uD83D\uDE09", "\uD83D\uDE1C", "\uD83D\uDE05", "\uD83D\uDE07", "\uD83D\uDE0B", "\uD83D\uDE0F",
            "\uD83D\uDE12", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDE34",
            "\uD83D\uDE42", "\uD83D\uDE43", "\uD83E\uDD14", "\uD83E\uDD23", "\uD83D\uDC4D", "\uD83D\uDC4E",
            "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDC4C", "\u270C", "\u2764", "\uD83D\uDC94",
            "\uD83D\uDD25", "\uD83C\uDF89", "\uD83D\uDCAF", "\u2B50", "\u2600", "\uD83C\uDF39",
            "\uD83C\uDF82", "\u2615", "\uD83C\uDF55", "\u26BD"};

    /**
     * Pixel size of each drawn image; spans and panel cells scale it to their own size.
     */
    private static final int IMAGE_SIZE = 64;
    /**
     * volatile so the array assigned by the drawing thread is seen by the main thread; null until
     * ready.
     */
    private static volatile Bitmap[] images;

    /** Draws the images on a thread of their own and posts event 999 when they are ready. */
    public static void loadEmojis() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap[] made = new Bitmap[EMOJI.length];
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Text at 80% of the image, 51.2 pixels for 64, leaving a margin round the glyph.
                paint.setTextSize(IMAGE_SIZE * 0.8f);
                paint.setTextAlign(Paint.Align.CENTER);
                Paint.FontMetrics fm = paint.getFontMetrics();
                for (int i = 0; i < EMOJI.length; i++) {
                    made[i] = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888);
                    // The baseline (64 - ascent - descent) / 2 centres the glyph vertically;
                    // ascent is negative, so it lies below the middle.
                    new Canvas(made[i]).drawText(EMOJI[i], IMAGE_SIZE / 2f, (IMAGE_SIZE - fm.ascent - fm.descent) / 2f, paint);
                }
                // Assigned only after every image is drawn, so a reader never sees a half-filled
                // array.
                images = made;
                // Posted from this thread; EventCenter delivers it on the main thread.
                EventCenter.getInstance().postEvent(999);
            }
        }, "emoji-images").start();
    }

    /** A drawable of the set's emoji at that index, size pixels square. */
    static Drawable getEmojiDrawable(int index, int size) {
        Drawable drawable = new EmojiDrawable(index, size);
        // Bounds are set here because ImageSpan measures and draws by them.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /** The text with each emoji of the set covered by an image span of that size. */
    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size) {
        Spannable spannable = new SpannableString(cs);
        String text = cs.toString();
        for (int i = 0; i < EMOJI.length; i++) {
            // Each occurrence gets its own span; text without any emoji of the set comes back with
            // no spans.
            for (int start = text.indexOf(EMOJI[i]); start >= 0; start = text.indexOf(EMOJI[i], start + 1)) {
                spannable.setSpan(new EmojiSpan(getEmojiDrawable(i, size), fontMetrics), start,
                        start + EMOJI[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    private static class EmojiDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final int index;
        private final int size;

        EmojiDrawable(int index, int size) {
            this.index = index;
            this.size = size;
        }

        @Override
        public void draw(Canvas canvas) {
            // Read once, so the check and the draw use the same array.
            Bitmap[] ready = images;
            // Before event 999 nothing is drawn, but the bounds still keep the space.
            if (ready != null) {
                canvas.drawBitmap(ready[index], null, getBounds(), paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /** An image span that keeps the line's own font metrics, so an emoji does not change its height. */
    private static class EmojiSpan extends ImageSpan {

        private final Paint.FontMetricsInt fontMetrics;

        EmojiSpan(Drawable drawable, Paint.FontMetricsInt fontMetrics) {
            super(drawable, ImageSpan.ALIGN_BOTTOM);
            this.fontMetrics = fontMetrics;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // fm is null when only the width is asked; with no fontMetrics given, the line keeps
            // its own metrics.
            if (fm != null && fontMetrics != null) {
                fm.ascent = fontMetrics.ascent;
                fm.descent = fontMetrics.descent;
                fm.top = fontMetrics.top;
                fm.bottom = fontMetrics.bottom;
            }
            // The width comes from the drawable's bounds, not from paint.
            return getDrawable().getBounds().width();
        }
    }
}
