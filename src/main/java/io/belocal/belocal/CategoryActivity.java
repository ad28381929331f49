/*
 * Shows the tours of the category taken from Globals.CurrentCategory, with pull-to-refresh. The
 * adapter is built from the same RequestTours object that is passed to Core.fetchTours, and it is
 * notified after each fetch completes. Tapping a tour stores it in Globals.CurrentTour and opens
 * TourActivity. The slide animations match those of BookingRequestActivity.
 */
package io.belocal.belocal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import io.belocal.belocal.adapters.ToursAdapter;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.RequestTours;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Category;

public class CategoryActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener{
    Category category;
    ToursAdapter adapter;
    SwipeRefreshLayout swipeLayout;
    /**
     * A single request object lives for the whole activity and carries the category for every
     * fetch.
     */
    RequestTours request = new RequestTours();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_category);
        this.overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        // Globals.CurrentCategory must be set before this activity starts, because its name is
        // read for the title right away.
        category = Globals.CurrentCategory;
        request.category = category;
        getSupportActionBar().setTitle(category.name);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Zero elevation removes the action bar's shadow.
        getSupportActionBar().setElevation(0);

        // Set status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_accent_alt));
        }

        adapter = new ToursAdapter(this, request);

        ListView itemsView = (ListView)findViewById(R.id.itemsview);
        itemsView.setAdapter(adapter);

        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Globals is the hand-off that TourActivity is started with.
                Globals.CurrentTour = adapter.getItem(position);
                Intent tourIntent = new Intent(getApplicationContext(), TourActivity.class);
                startActivity(tourIntent);
            }
        });

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);

        // Loads the first results without waiting for a pull gesture.
        onRefresh();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result=true;
                break;
            default:
                result= super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Redraws the list on return only after some tour has been opened, so rows can reflect
        // changes to the shared tour objects.
        if (Globals.CurrentTour != null && adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // Posted to the view's message queue so it runs after the current layout pass, which lets
        // the spinner show even when onRefresh is called from onCreate.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        // Clears fetchMore before each refresh, so a refresh never carries over a fetchMore flag
        // left set on the shared request.
        request.fetchMore = false;
        Core.Current().fetchTours(request, new Core.OnFetchListener() {
            @Override
            public void onComplete(Boolean success, int addedToursCount) {
                // Runs whether or not the fetch succeeded, so the spinner always stops and the
                // list redraws with whatever data the request now holds.
                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
