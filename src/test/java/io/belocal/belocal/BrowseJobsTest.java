/*
 * Covers the ways to reach a list of tours: the categories tab, a tag on the tour screen, the
 * search box and a voice-search intent. Each path ends in a CategoryActivity or SearchActivity
 * list fed by the stub server. waitForList polls a list's adapter until it holds an exact number
 * of rows, which is how the tests wait for API answers. Two cases check that a screen left before
 * its answer arrives, or run with no network, does not act on the missing answer.
 */
package io.belocal.belocal;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.belocal.belocal.adapters.CategoriesAdapter;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.RequestFavourite;
import io.belocal.belocal.api.ResponseFavourite;
import io.belocal.belocal.helpers.Globals;
import io.belocal.belocal.models.Category;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Categories, tag lists, text search and voice search.
 */
public class BrowseJobsTest extends AppTestBase {

    /**
     * The wait is for an exact count, so a list that grows past it, or stays short, ends in a
     * timeout.
     */
    static ListView waitForList(android.app.Activity activity, int count) {
        ListView list = (ListView) activity.findViewById(R.id.itemsview);
        waitFor(count + " rows", () -> list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void categoriesShowCountsAndATapListsTheirTours() {
        signIn();
        MainActivity main = ProfileJobsTest.openTab(1).get();
        ListView list = waitForList(main, 4);
        Category walks = ((CategoriesAdapter) list.getAdapter()).getItem(0);
        assertEquals("City walks", walks.name);
        assertEquals(4, walks.tours);

        ((CategoriesFragment) ProfileJobsTest.tab(main, 1)).onRefresh();
        waitFor("the refresh", () -> !((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());
        assertEquals(4, list.getAdapter().getCount());

        shadowOf(list).performItemClick(3);
        Intent intent = nextStarted(main);
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals("Trips", category.getSupportActionBar().getTitle().toString());
        waitForList(category, 2);
        assertEquals("t4", category.adapter.getItem(0)._id);
        assertEquals("t5", category.adapter.getItem(1)._id);

        // Favourites t5 through the API client and refreshes only in the success callback, so the
        // reload follows the change on the server; t5 is then expected to show as favourited.
        Core.getApiClient().addFavourite(new RequestFavourite("t5"), new Callback<ResponseFavourite>() {
            @Override
            public void success(ResponseFavourite responseFavourite, Response response) {
                category.onRefresh();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        waitFor("the refreshed list", () -> category.adapter.getItem(1).isFavourited());
    }

    @Test
    public void categoriesStopTheSpinnerWithoutNetwork() throws Exception {
        // With nothing listening, the categories call fails, but the spinner must still stop and
        // the list stay empty.
        withoutApi(null, null, () -> {
            MainActivity main = ProfileJobsTest.openTab(1).get();
            waitFor("the spinner to stop", () -> !((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());
            assertEquals(0, ((ListView) main.findViewById(R.id.itemsview)).getAdapter().getCount());
        });
    }

    @Test
    public void aTagOnTheTourScreenListsToursWithThatTag() {
        DiscoverJobsTest.openDiscover();
        // The tour screen is built with no intent; the tour it shows is put in Globals.CurrentTour
        // first.
        Globals.CurrentTour = Globals.CurrentToursRequest.tours.get(0);
        TourActivity tour = Robolectric.buildActivity(TourActivity.class).setup().get();
        LinearLayout rows = (LinearLayout) tour.findViewById(R.id.tagsContainer);
        // The tags container holds rows, each a LinearLayout of tag views; the first tag of the
        // first row is tapped.
        LinearLayout firstRow = (LinearLayout) rows.getChildAt(0);
        assertEquals("walking", ((TextView) firstRow.getChildAt(0).findViewById(R.id.tagName)).getText().toString());
        firstRow.getChildAt(0).performClick();

        CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class, nextStarted(tour)).setup().get();
        assertEquals("walking", list.getSupportActionBar().getTitle().toString());
        waitForList(list, 3);
        assertEquals("t6", list.adapter.getItem(1)._id);
    }

    @Test
    public void textSearchOpensResultsAndTellsWhenNothingMatches() {
        MainActivity main = ProfileJobsTest.openTab(1).get();
        EditText search = (EditText) main.findViewById(R.id.txtSearch);

        // An empty query is expected to do nothing: no dialog and no new screen.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(ShadowDialog.getLatestDialog());

        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AlertDialog none = AccountJobsTest.waitForAlert();
        assertEquals(main.getString(R.string.no_results), shadowOf(none).getTitle().toString());
        assertNull(nextStarted(main));

        search.setText("wine");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results screen starts only after the search has answered, so the wait peeks without
        // taking the intent.
        waitFor("the results screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, nextStarted(main)).setup().get();
        assertEquals("Wine", results.getSupportActionBar().getTitle().toString());
        waitForList(results, 2);
        assertEquals("t4", results.adapter.getItem(0)._id);

        ActivityController<MainActivity> left = ProfileJobsTest.openTab(1);
        EditText leftSearch = (EditText) left.get().findViewById(R.id.txtSearch);
        leftSearch.setText("wine");
        // A second main screen searches and is destroyed while the server object is held. Its
        // answer therefore comes after the screen is gone, and it must not start a results screen.
        synchronized (server) {
            // The stand-in answers only once the screen is left.
            leftSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            left.pause().stop().destroy();
        }
        settle();
        assertNull(nextStarted(left.get()));
    }

    @Test
    public void voiceSearchListsTheSpokenQuery() {
        // The intent carries the action and query extra of a voice search; the results screen is
        // expected to take the query from it.
        Intent voice = new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "kayak tours");
        SearchActivity results = Robolectric.buildActivity(SearchActivity.class, voice).setup().get();
        waitForList(results, 1);
        assertEquals("Arrábida Kayak", results.adapter.getItem(0).name);

        Intent onlyTours = new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra("query", "tours");
        SearchActivity all = Robolectric.buildActivity(SearchActivity.class, onlyTours).setup().get();
        // A query of only the word tours is expected to list 10 tours.
        waitForList(all, 10);
    }
}
