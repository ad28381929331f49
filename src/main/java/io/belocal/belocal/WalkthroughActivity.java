/*
 * Runs the introductory walkthrough: a background image sized to the screen, a ViewPager of five
 * fixed steps, and a row of indicator circles that follows the current page. onCreate builds the
 * step list, hands it to WalkthroughAdapter, and inflates one circle per step before it starts
 * listening for page changes. onPageSelected depends on the circles matching the steps in number
 * and order. onProceedClicked starts MainActivity as a fresh task, which drops this screen from
 * the back stack.
 */
package io.belocal.belocal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import io.belocal.belocal.adapters.WalkthroughAdapter;
import io.belocal.belocal.helpers.ScaleToFitWidthHeightTransform;
import io.belocal.belocal.models.WalkthroughStep;

import java.util.ArrayList;

public class WalkthroughActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener {
    /**
     * One child view per step, in step order, so child i is the indicator for page i.
     */
    LinearLayout stepIndications;

    WalkthroughAdapter adapter;
    /**
     * One list feeds both the adapter and the indicator loops, so the pager and the circles always
     * agree on the page count.
     */
    ArrayList<WalkthroughStep> steps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses the theme accent colour, not the status bar accent used on the tour screens;
            // the API check is needed because this call exists only from Lollipop on.
            getWindow().setStatusBarColor(getResources().getColor(R.color.theme_accent_1));
        }

        // Window size
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // The display width in pixels is used as the target width for scaling the background
        // image.
        display.getSize(size);

        Picasso.with(this).load(R.drawable.walkthrough_bg)
                .transform(new ScaleToFitWidthHeightTransform(size.x, false))
                .into((ImageView) findViewById(R.id.bgImg));

        // Each step carries two drawables, a title and a body text; the order of these add calls
        // is the order of the pages.
        steps.add(new WalkthroughStep(R.drawable.walkthrough_1,
                R.drawable.walkthrough_location, "It's time to step outside",
                "Belocal puts travelers in touch with independent guides and tour operators around the world."));

        steps.add(new WalkthroughStep(R.drawable.walkthrough_2,
                R.drawable.walkthrough_filters, "Search your own dream",
                "We made a curated shortlist of the best trips, but you can always refine them on your needs."));

        steps.add(new WalkthroughStep(R.drawable.walkthrough_3,
                R.drawable.walkthrough_categories, "Beautifully organised",
                "Tours are added daily by our editors and carefully tagged to some of our categories."));

        steps.add(new WalkthroughStep(R.drawable.walkthrough_4,
                R.drawable.walkthrough_favourites, "Don't lose the loved",
                "Favourite the tours you like on the cloud to make sure you'll always find them again."));

        steps.add(new WalkthroughStep(R.drawable.walkthrough_5,
                R.drawable.walkthrough_book, "Easy as 1, 2, 3",
                "Getting in contact with tour operators to book your tours in just one step."));

        // The adapter takes the support fragment manager together with the shared steps list.
        adapter = new WalkthroughAdapter(getSupportFragmentManager(), steps);

        ViewPager walkthroughSteps = (ViewPager) findViewById(R.id.walkthroughSteps);
        walkthroughSteps.setAdapter(adapter);

        // Add indication circles
        LayoutInflater inflater = LayoutInflater.from(this);

        stepIndications = (LinearLayout) findViewById(R.id.stepIndications);
        for (int i = 0; i < steps.size(); i++) {
            // Inflating with the parent but without attaching gives the circle the row's layout
            // params; it is then added explicitly on the next line.
            View circle = inflater.inflate(R.layout.grid_walkthrough_circle, stepIndications, false);
            stepIndications.addView(circle);
            // The pager opens on page 0, so the first circle starts out selected to match.
            if(i == 0) {
                circle.setSelected(true);
            }
        }

        // Registered only after every circle exists, so onPageSelected never looks up a missing
        // child.
        walkthroughSteps.setOnPageChangeListener(this);
    }

    public void onProceedClicked() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK wipes the current task before MainActivity starts, so
        // pressing back from there leaves the app instead of returning to the walkthrough.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivity);
        finishActivity(0);
        // Passing zero for both animations disables the transition, which overrides the slide
        // animations used elsewhere.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is consumed without doing anything, so the Up item never leaves the
            // walkthrough.
            case android.R.id.home: {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Left empty because only page selection affects the indicators; the interface still requires
     * this method.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Change selected circle
        for (int i = 0; i < steps.size(); i++) {
            // Selects only the circle at the new position; for position 2, circles 0, 1, 3 and 4
            // are deselected and circle 2 is selected.
            View circle = stepIndications.getChildAt(i);
            circle.setSelected(i == position);
        }
    }

    /**
     * Left empty because only page selection affects the indicators; the interface still requires
     * this method.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
