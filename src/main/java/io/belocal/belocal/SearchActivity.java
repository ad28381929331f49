/*
 * Lists the tours for the search held in Globals.CurrentSearchToursRequest. It can also be
 * launched directly by a system search action, which carries a "query" extra. ToursAdapter reads
 * its rows through that shared request, and fetchTours fills it, so refreshes only need to notify
 * the adapter. Tapping a row stores the tour in Globals.CurrentTour and opens TourActivity.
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

public class SearchActivity extends ActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the global request object itself, so changes to query or tours are seen by every other
     * holder of Globals.CurrentSearchToursRequest.
     */
    RequestTours request;
    ToursAdapter adapter;
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_category);
        overridePendingTransition(R.xml.push_left_in, R.xml.push_left_out);

        request = Globals.CurrentSearchToursRequest;

        // this means the app was started right here with a search
        if (getIntent().getAction() != null && getIntent().getAction().equals("com.google.android.gms.actions.SEARCH_ACTION")) {
            // "tours" is removed before "tour" so no stray "s" is left behind. For example, "paris
            // tours" becomes "paris " here.
            request.query = getIntent().getStringExtra("query").replace("tours", "").replace("tour", "");
            // Drops results from any earlier search; the empty adapter then triggers a fetch at
            // the end of onCreate.
            request.tours.clear();
        }

        // Capitalises only the first letter, so "paris" becomes "Paris". An empty query keeps the
        // screen's own title.
        if (!request.query.isEmpty()) {
            getSupportActionBar().setTitle(request.query.substring(0, 1).toUpperCase() + request.query.substring(1));
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.statusbar_accent_alt));
        }

        adapter = new ToursAdapter(this, request);

        ListView itemsView = (ListView) findViewById(R.id.itemsview);
        itemsView.setAdapter(adapter);
        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Globals.CurrentTour = adapter.getItem(position);
                Intent tourIntent = new Intent(getApplicationContext(), TourActivity.class);
                startActivity(tourIntent);
            }
        });

        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.refresh_progress_1,
            R.color.refresh_progress_2, R.color.refresh_progress_3);

        // Fetches only when there are no results, so reopening the screen reuses the earlier
        // search results.
        if (adapter.getCount() == 0) {
            onRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.xml.push_right_in, R.xml.push_right_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the rows after returning from another screen, so they reflect any changes made
        // to the shared tour objects.
        if (Globals.CurrentTour != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is turned on through post because onRefresh is also called directly from
        // onCreate, before the layout is attached.
        swipeLayout.post(new Runnable() {
            @Override public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        request.fetchMore = false;
        Core.Current().fetchTours(request, new Core.OnFetchListener() {
            @Override
            public void onComplete(Boolean success, int addedToursCount) {
                // Runs whether or not the fetch succeeded: the list is redrawn and the spinner
                // stops either way.
                adapter.notifyDataSetChanged();
                swipeLayout.setRefreshing(false);
            }
        });
    }
}
