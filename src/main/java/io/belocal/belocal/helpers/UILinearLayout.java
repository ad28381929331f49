/*
 * Builds a wrapping flow layout out of nested LinearLayouts: one vertical container holding
 * horizontal rows, filled in a single left-to-right pass over the views.
 */
package io.belocal.belocal.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Lays views out left to right in rows that wrap inside a vertical LinearLayout.
 */
public class UILinearLayout {
    /**
     * Fills container with rows of views, starting a new row when the next view would pass the
     * screen width less the container's padding. margin is the space in pixels between views;
     * extraView is not used.
     */
    public static void populateViews(Activity activity, LinearLayout container, View[] views, Context context,
                                     View extraView, int margin) {
        // Uses the full display width, not the container's laid-out width, so the rows fit only
        // when the container spans the screen.
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int maxWidth = size.x - container.getPaddingLeft() - container.getPaddingRight();

        // Earlier rows are removed first, so each call rebuilds the layout from scratch.
        container.removeAllViews();
        LinearLayout row = null;
        int rowWidth = 0;
        for (View view : views) {
            // UNSPECIFIED lets each view report its natural width. The margin is added to that
            // width because it is the gap left after the view.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int width = view.getMeasuredWidth() + margin;
            // The first view always opens a row. Example: with maxWidth 300, views 120 wide and
            // margin 10, two views take 260, and a third would reach 390, so it starts a new row.
            // A view wider than maxWidth still gets a row of its own.
            if (row == null || rowWidth + width > maxWidth) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(row);
                rowWidth = 0;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Right and bottom margins only, so the gap falls after each view and below each row.
            params.setMargins(0, 0, margin, margin);
            row.addView(view, params);
            rowWidth += width;
        }
    }
}
