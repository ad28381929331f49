package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Stand-in for the materialtabs library (not served by any registry): one icon tab of a
 * MaterialTabHost.
 */
public class MaterialTab {
    final ImageView view;
    MaterialTabListener listener;
    int position;

    MaterialTab(Context context) {
        view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public MaterialTab setIcon(Drawable icon) {
        view.setImageDrawable(icon);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }
}
