/*
 * A Picasso transformation that resizes images to a fixed width or a fixed height. key() names the
 * mode and size, so Picasso caches each resize separately.
 */
package io.belocal.belocal.helpers;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a bitmap to the given width, or to the given height when isHeight is set, keeping its
 * aspect ratio.
 */
public class ScaleToFitWidthHeightTransform implements Transformation {
    private int size;
    private boolean isHeight;

    public ScaleToFitWidthHeightTransform(int size, boolean isHeight) {
        this.size = size;
        this.isHeight = isHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 400x300 source with size 200 by width gives 200x150. By height it gives
        // 267x200, since 400*200/300 = 266.7 rounds to 267.
        int width = isHeight ? Math.round((float) source.getWidth() * size / source.getHeight()) : size;
        int height = isHeight ? size : Math.round((float) source.getHeight() * size / source.getWidth());
        // Returning the source unchanged is allowed by Picasso, and a computed side of zero would
        // make createScaledBitmap throw.
        if (width < 1 || height < 1 || (width == source.getWidth() && height == source.getHeight())) {
            return source;
        }
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        // Picasso expects the source to be recycled when a new bitmap is returned.
        // createScaledBitmap may return the source itself, which must then stay alive.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "scaleToFit" + (isHeight ? "Height" : "Width") + size;
    }
}
