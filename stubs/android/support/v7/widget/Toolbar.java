package android.support.v7.widget;

import android.content.Context;

/**
 * Stand-in for the support library's Toolbar: the platform Toolbar under the support name.
 */
public class Toolbar extends android.widget.Toolbar {

    /**
     * This takes only a Context, unlike the support Toolbar, which can also be built from layout
     * attributes.
     */
    public Toolbar(Context context) {
        super(context);
    }
}
