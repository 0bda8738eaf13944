/*
 * The Builder writes each setting straight into the single MaterialIntroView it creates, and
 * show() posts the check-and-attach step to the main looper after the delay, returning the view
 * before it is attached. Once the view is on the decor view, onDraw outlines the target in window
 * coordinates taken relative to the overlay. A tap runs dismiss, which detaches the view, then
 * writes the usage-id flag and calls the listener.
 */
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

/**
 * Stand-in for the first-run hint library, written from its callers. A hint is shown once per
 * usage id: after its delay it lays a view over the activity with the info text and a mark around
 * the target view; a tap removes it, records the id in SharedPreferences and calls the listener.
 * Setters whose meaning the callers do not show are accepted and change nothing.
 */
public class MaterialIntroView extends FrameLayout {

    private static final String PREFS = "material_intro";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView infoView;
    private View target;
    private ShapeType shape = ShapeType.RECTANGLE;
    private int padding;
    private String usageId;
    private MaterialIntroListener listener;

    private MaterialIntroView(Activity activity) {
        super(activity);
        setBackgroundColor(0xB0000000);
        setWillNotDraw(false);
        infoView = new TextView(activity);
        infoView.setTextColor(Color.WHITE);
        infoView.setTextSize(18);
        infoView.setGravity(Gravity.CENTER);
        addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target == null) {
            return;
        }
        int[] targetPos = new int[2];
        int[] ownPos = new int[2];
        target.getLocationInWindow(targetPos);
        getLocationInWindow(ownPos);
        float left = targetPos[0] - ownPos[0];
        float top = targetPos[1] - ownPos[1];
        if (shape == ShapeType.CIRCLE) {
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + padding;
            canvas.drawCircle(left + target.getWidth() / 2f, top + target.getHeight() / 2f, radius, paint);
        } else {
            canvas.drawRect(left - padding, top - padding, left + target.getWidth() + padding,
                    top + target.getHeight() + padding, paint);
        }
    }

    private void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(usageId, true).apply();
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialIntroView view;
        private int delay;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialIntroView(activity);
        }

        public Builder enableFadeAnimation(boolean flag) {
            return this;
        }

        public Builder dismissOnTouch(boolean flag) {
            return this;
        }

        public Builder enableDotAnimation(boolean flag) {
            return this;
        }

        public Builder enableIcon(boolean flag) {
            return this;
        }

        public Builder performClick(boolean flag) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity gravity) {
            return this;
        }

        public Builder setFocusType(Focus focus) {
            return this;
        }

        /** Delay before the hint shows, in milliseconds. */
        public Builder setDelayMillis(int delay) {
            this.delay = delay;
            return this;
        }

        /** Padding around the target's mark, in pixels. */
        public Builder setTargetPadding(int padding) {
            view.padding = padding;
            return this;
        }

        public Builder setInfoText(String infoText) {
            view.infoView.setText(infoText);
            return this;
        }

        public Builder setShape(ShapeType shape) {
            view.shape = shape;
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            view.setTag(usageId);
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        /** Shows the hint after the delay, unless its usage id was shown before or is showing. */
        public MaterialIntroView show() {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                    if (activity.isFinishing()
                            || activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(view.usageId, false)
                            || decor.findViewWithTag(view.usageId) != null) {
                        return;
                    }
                    decor.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
            }, delay);
            return view;
        }
    }
}
