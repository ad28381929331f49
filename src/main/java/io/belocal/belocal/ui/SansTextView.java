/*
 * A TextView that always draws in sans-serif. The font is set in the two-argument constructor, the
 * one layout inflation calls.
 */
package io.belocal.belocal.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Body text in the app's sans-serif face.
 */
public class SansTextView extends TextView {
    public SansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.SANS_SERIF);
    }
}
