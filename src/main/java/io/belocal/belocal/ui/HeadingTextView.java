/*
 * A TextView for headings that always draws bold sans-serif. The font is set in the two-argument
 * constructor, the one layout inflation calls.
 */
package io.belocal.belocal.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Heading text: the sans-serif face in bold.
 */
public class HeadingTextView extends TextView {
    public HeadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
