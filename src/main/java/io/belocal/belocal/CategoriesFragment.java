/*
 * Lists tour categories, opens a category screen on tap, and runs a text search for tours. A tap
 * stores the chosen Category in Globals.CurrentCategory before starting CategoryActivity, which
 * reads it in its onCreate. A search builds a RequestTours and calls Core.fetchTours behind a
 * progress dialog. It then shows a no-results dialog, or stores the request in
 * Globals.CurrentSearchToursRequest and starts SearchActivity. The categories are kept in a field
 * across view recreation and loaded by onRefresh, automatically when empty or on pull-to-refresh,
 * with results applied on the UI thread.
 */
package io.belocal.belocal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import io.belocal.belocal.adapters.CategoriesAdapter;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.RequestTours;
import io.belocal.belocal.api.ResponseCategories;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Category;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoriesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The adapter is built around this same list, so refreshing its contents in place and
     * notifying is enough to update the screen.
     */
    ArrayList<Category> categories = new ArrayList<>();
    CategoriesAdapter adapter;
    Activity activity;
    SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        fillView(rootView);

        return rootView;
    }

    public void fillView(View v){
        adapter = new CategoriesAdapter(activity, categories);

        ListView itemsView = (ListView)v.findViewById(R.id.itemsview);
        itemsView.setAdapter(adapter);

        itemsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Globals is the hand-off to CategoryActivity, so it must be set before
                // startActivity.
                Globals.CurrentCategory = adapter.getItem(position);
                Intent categoryIntent = new Intent(getActivity().getApplicationContext(), CategoryActivity.class);
                startActivity(categoryIntent);
            }
        });

        EditText txtSearch = (EditText)v.findViewById(R.id.txtSearch);
        // Labels the keyboard action key with the search title, using KEYCODE_ENTER as the action
        // id.
        txtSearch.setImeActionLabel(getString(R.string.title_activity_search), KeyEvent.KEYCODE_ENTER);
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String query = v.getText().toString();
                // An empty query does nothing, although the action is still consumed by the return
                // below.
                if (!query.isEmpty()) {
                    // Declared final so the fetch callback can dismiss it when the search
                    // finishes.
                    final ProgressDialog progress = new ProgressDialog(getActivity());
                    progress.setTitle(getString(R.string.searching));
                    progress.setMessage(getString(R.string.please_wait_search));
                    progress.show();

                    final RequestTours searchRequest = new RequestTours();
                    searchRequest.query = query;
                    Core.Current().fetchTours(searchRequest, new Core.OnFetchListener() {
                        @Override
                        public void onComplete(Boolean success, int addedToursCount) {
                            progress.dismiss();
                            // The results are dropped when the fragment has left its activity.
                            if (getActivity() == null) return;
                            // A failed fetch and a successful one with zero added tours are
                            // handled the same way. For example, success true with count 0 still
                            // shows the dialog.
                            if (addedToursCount == 0 || !success) {
                                // If there are no results show a dialog
                                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                        .setTitle(getString(R.string.no_results))
                                        .setMessage(getString(R.string.no_tour_results_found))
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .create();
                                dialog.show();
                            } else {
                                // Otherwise, start a new search activity
                                Globals.CurrentSearchToursRequest = searchRequest;
                                // The search request is stored in Globals before the activity
                                // starts, the same hand-off used for categories.
                                Intent searchIntent = new Intent(getActivity().getApplicationContext(), SearchActivity.class);
                                startActivity(searchIntent);
                            }
                        }
                    });

                }
                // Returning true consumes every editor action, including those with an empty
                // query.
                return true;
            }
        });

        swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2,
                R.color.refresh_progress_3);

        // Auto-loads only when no categories are cached from an earlier view.
        if (categories.size() == 0) onRefresh();
    }

    @Override
    public void onRefresh() {
        swipeLayout.setRefreshing(true);
        final CategoriesFragment fragment = this;

        // The API call is started from a new background thread. The success path posts its list
        // changes back through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                Core.Current().getApiClient().getCategories(
                        new Callback<ResponseCategories>() {
                            @Override
                            public void success(final ResponseCategories data, Response response) {
                                // Skips the update when the fragment has no activity, for example
                                // after it was detached while the request ran.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Clears and refills the cached list so the adapter,
                                            // which holds this same list, sees the new categories.
                                            fragment.categories.clear();
                                            fragment.categories.addAll(data.getAllCategories());
                                            adapter.notifyDataSetChanged();
                                            swipeLayout.setRefreshing(false);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // A failure only stops the spinner and leaves the current
                                // categories in place.
                                swipeLayout.setRefreshing(false);
                            }
                        }

                );
            }
        }).start();

    }

}
