/*
 * Feeds a ViewPager one page per tour image. getItem builds an ImageFragment and hands it its
 * image directly, and the fragment loads image.path with Picasso into a full-page ImageView.
 */
package io.belocal.belocal.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import io.belocal.belocal.models.Tour;

import java.util.ArrayList;

/**
 * Pager adapter with one fragment per tour image.
 */
public class ImagesGalleryAdapter extends FragmentPagerAdapter {
    private ArrayList<Tour.Image> images;

    public ImagesGalleryAdapter(FragmentManager fm, ArrayList<Tour.Image> images) {
        super(fm);
        this.images = images;
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment fr = new ImageFragment();
        // The image goes in through a public field, not fragment arguments, so a page fragment the
        // system recreates from saved state has a null image and shows a blank page.
        fr.image = this.images.get(position);
        return fr;
    }

    @Override
    public int getCount() {
        // The count follows the list passed to the constructor, which must not be null.
        return images.size();
    }

    /**
     * One gallery page: the image, cropped to fill the pager.
     */
    public static class ImageFragment extends Fragment {
        public Tour.Image image;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso loads the image off the main thread and sets it when it arrives. With no
            // image the page stays empty.
            if (image != null) {
                Picasso.with(getActivity()).load(image.path).into(imageView);
            }
            return imageView;
        }
    }
}
