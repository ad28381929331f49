/*
 * Shows the current user's notifications in a grid with pull-to-refresh. onCreateView inflates the
 * layout and fillView binds a NotificationsAdapter built on the fragment's notifications list,
 * then loads it if empty. onRefresh asks the API client for notifications, replaces the list
 * contents on the UI thread and notifies the adapter. When any returned item is unread it also
 * asks the server to mark them as read. Without a current user no request is made.
 */
package io.belocal.belocal;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import io.belocal.belocal.adapters.NotificationsAdapter;
import io.belocal.belocal.api.Core;
import io.belocal.belocal.api.ResponseNotifications;
import io.belocal.belocal.api.ResponseNull;
import io.belocal.belocal.models.Notification;
import io.belocal.belocal.models.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationsFragment extends Fragment
								   implements SwipeRefreshLayout.OnRefreshListener {

	Activity activity;
	SwipeRefreshLayout swipeLayout;
	/**
	 * Owned by the fragment and filled in place by onRefresh, so items loaded once remain when the
	 * same instance recreates its view.
	 */
	ArrayList<Notification> notifications = new ArrayList<Notification>();
	NotificationsAdapter adapter;

	public NotificationsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		activity = getActivity();

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

		// Fill our view with items
		fillView(rootView);

		return rootView;
	}

	public void fillView(View v) {

		// The adapter is built on the same list that onRefresh later clears and refills.
		adapter = new NotificationsAdapter(activity, notifications); 

		// Load the GridView
		GridView list = (GridView) v.findViewById(R.id.itemsview);
		list.setAdapter(adapter);

		// Load swipe to refresh
		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.refresh_progress_1,
				R.color.refresh_progress_2, R.color.refresh_progress_3);

		// Loads automatically only while the list is empty; a recreated view on an instance that
		// already has items shows them without a new request.
		if(notifications.size() == 0) {
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		
		// Without a signed-in user the spinner started by a swipe is stopped and nothing is
		// fetched.
		if(User.CurrentUser() == null) {
			swipeLayout.setRefreshing(false);
			return;
		}
		
		swipeLayout.setRefreshing(true);

		final NotificationsFragment fragment = this;

		// Called with 30 and null as they stand; results arrive in the callback below.
		Core.Current().getApiClient().getUserNotifications(30, null, new Callback<ResponseNotifications>() {

			@Override
			public void success(final ResponseNotifications results, Response response) {
				
				/* Save the items */
				if(fragment.getActivity() != null) {
					
					fragment.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							// Cleared and refilled rather than replaced, then the adapter is
							// notified so the grid redraws with the new items.
							fragment.notifications.clear();
							fragment.notifications.addAll(results.notifications);
							adapter.notifyDataSetChanged();
							swipeLayout.setRefreshing(false);
							
							/* check if there are unread notifications */
							Boolean someAreUnread = false;
							
							// Stops at the first item whose unread equals 1; any other value
							// counts as read. For unread values 0, 1, 0 the flag becomes true at
							// index 1.
							for(int i = 0; i < fragment.notifications.size(); i++) {
								if(fragment.notifications.get(i).unread == 1) {
									someAreUnread = true;
									break;
								}
							}
							
							/* if so, mark all as read */
							if(someAreUnread) {
								// Both outcomes are ignored, so the items shown keep their unread
								// values until the next refresh.
								Core.Current().getApiClient().markNotificationsAsRead(new Callback<ResponseNull>() {
									
									@Override
									public void success(ResponseNull responseNull, Response response) { }
									@Override
									public void failure(RetrofitError retrofitError) { }
								});
							}
							
						}
					});
				}
			}
			@Override
			public void failure(RetrofitError retrofitError) {
				// On failure the list keeps its previous items and only the spinner stops.
				swipeLayout.setRefreshing(false);
			}
		});
	}
}
