/*
 * Shows NotificationsFragment as the whole content of the activity, with no layout file of its
 * own.
 */
package io.belocal.belocal;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts NotificationsFragment, opened from the profile's "Notifications" section.
 */
public class NotificationsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores it and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NotificationsFragment()).commit();
        }
    }
}
