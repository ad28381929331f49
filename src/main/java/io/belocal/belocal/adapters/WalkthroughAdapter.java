/*
 * Supplies one fragment per walkthrough step to a ViewPager through FragmentPagerAdapter. Each
 * fragment shows the step's title, description, an optional image and an optional icon. Only the
 * final step shows a Continue button, which calls back into the hosting WalkthroughActivity. Each
 * step and its last-step flag travel both as public fields and in the fragment's arguments. The
 * fields serve a freshly built fragment, and the arguments serve one the system recreates later
 * without going through getItem.
 */
package io.belocal.belocal.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.belocal.belocal.R;
import io.belocal.belocal.WalkthroughActivity;
import io.belocal.belocal.models.WalkthroughStep;
import io.belocal.belocal.ui.HeadingTextView;
import io.belocal.belocal.ui.SansTextView;

import java.util.ArrayList;

public class WalkthroughAdapter extends FragmentPagerAdapter {
    private Context mContext;
    private ArrayList<WalkthroughStep> steps = new ArrayList<>();

    public WalkthroughAdapter(FragmentManager fm, ArrayList<WalkthroughStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for each call and gets its step as a field, and in its arguments
        // for when the system restores it.
        WalkthroughSlideFragment fr = new WalkthroughSlideFragment();
        fr.step = this.steps.get(position);
        // With four steps, only position 3 gets true.
        fr.isLastStep = position == this.steps.size() - 1;
        Bundle args = new Bundle();
        args.putSerializable("step", fr.step);
        args.putBoolean("isLastStep", fr.isLastStep);
        fr.setArguments(args);
        return fr;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    /**
     * A static nested class with the default constructor, which the framework needs to recreate
     * the fragment on its own.
     */
    public static class WalkthroughSlideFragment extends Fragment {
        public WalkthroughStep step;
        public Boolean isLastStep = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A null step means the fragment was recreated rather than built by getItem, so both
            // values are read back from the arguments saved there.
            if (step == null && getArguments() != null) {
                step = (WalkthroughStep) getArguments().getSerializable("step");
                isLastStep = getArguments().getBoolean("isLastStep");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.grid_walkthrough_step, container, false);
            // Without a step, the inflated layout is returned with none of its views filled in.
            if (step != null) {
                // Title
                HeadingTextView titleView = (HeadingTextView) rootView.findViewById(R.id.stepTitle);
                titleView.setText(step.title);

                // Description
                SansTextView descriptionView = (SansTextView) rootView.findViewById(R.id.stepDescription);
                descriptionView.setText(step.description);

                // If Last Step, Lets set the continue button
                Button btnContinue = (Button) rootView.findViewById(R.id.btnContinue);
                if (isLastStep) {
                    // Show Continue Button
                    btnContinue.setVisibility(View.VISIBLE);
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cast works only when the fragment is hosted by a
                            // WalkthroughActivity. Any other host throws ClassCastException on
                            // click.
                            WalkthroughActivity activity = (WalkthroughActivity) WalkthroughSlideFragment.this.getActivity();
                            activity.onProceedClicked();
                        }
                    });
                } else {
                    btnContinue.setVisibility(View.GONE);
                }

                // Image
                final ImageView imgView = (ImageView) rootView.findViewById(R.id.stepImage);
                final ImageView iconView = (ImageView) rootView.findViewById(R.id.stepIcon);

                // Picasso is given the application context rather than the activity.
                Context ctx = getActivity().getApplicationContext();

                // Set Image
                if (step.resource != 0) {
                    // fit() sizes the drawable to the view and centerInside() scales it to fit
                    // without cropping. Both callbacks are empty, so a failed load leaves the view
                    // blank.
                    Picasso.with(ctx).load(step.resource).fit().centerInside().into(imgView, new Callback() {
                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onError() {}
                    });
                }

                // Set Icon
                if (step.icon != 0) {
                    Picasso.with(ctx).load(step.icon).fit().centerInside().into(iconView, new Callback() {
                        @Override
                        public void onSuccess() {}

                        @Override
                        public void onError() {}
                    });
                }
            }
            return rootView;
        }
    }
}
