/*
 * Binds a list of Category objects to grid rows showing the name, a tour count line and an
 * optional icon. The icon is loaded with Picasso and scaled against the device's display width.
 * When a category has no icon, or the load fails, the image view is hidden so the text fills the
 * row. Recycled rows are reset on each bind.
 */
package io.belocal.belocal.adapters;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.belocal.belocal.R;
import io.belocal.belocal.helpers.ScaleToFitWidthHeightTransform;
import io.belocal.belocal.models.Category;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<Category> categories;

    /**
     * Holds the caller's list by reference. getCount and getItem read it live on each call.
     */
    public CategoriesAdapter(Context c, ArrayList<Category> categories) {
        mContext = c;
        this.categories = categories;
    }

    public int getCount() {
        return categories.size();
    }

    public Category getItem(int position) {
        // A position at or past the end returns null instead of throwing, and getView then returns
        // no row for it. A negative position still reaches ArrayList.get.
        return categories.size() > position ? categories.get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Retrieve the category at this position
        final Category category = getItem(position);

        // If null, return null
        if (category == null) return null;

        // Instantiate the view for this category
        View item;
        // A row is inflated only when none is offered for reuse. A recycled row keeps whatever
        // visibility the previous category left, which the icon branch below resets.
        if (convertView == null) {
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            item = inflater.inflate(R.layout.grid_category, parent, false);
        } else {
            item = convertView;
        }

        // Category name
        TextView categoryName = (TextView) item.findViewById(R.id.categoryName);
        categoryName.setText(category.name);

        // Category number of tours
        TextView categoryToursCount = (TextView) item.findViewById(R.id.categoryToursCount);
        // The count is joined into plain text, so 12 becomes "12 tours to choose from" and 1
        // becomes "1 tours to choose from".
        categoryToursCount.setText(category.tours + " tours to choose from");

        // Category pic
        final ImageView categoryPic = (ImageView) item.findViewById(R.id.categoryPic);
        if (category.icon != null) {
            // The view is made visible again here because a recycled row may have been hidden by
            // an earlier failed or missing icon.
            categoryPic.setVisibility(View.VISIBLE);

            // We use the real display width as a hint for what size to use ...
            final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            // The screen width in pixels, for example 1080 on a 1080-pixel-wide display, is passed
            // with false to ScaleToFitWidthHeightTransform before the image is set.
            Picasso.with(mContext).load(category.icon)
                    .transform(new ScaleToFitWidthHeightTransform(size.x, false))
                    .into(categoryPic, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // A failed load hides the image. The next bind of this row shows it again
                    // through the visibility reset above.
                    categoryPic.setVisibility(View.GONE);
                }
            });
        } else {
            categoryPic.setVisibility(View.GONE);
        }

        return item;
    }
}
