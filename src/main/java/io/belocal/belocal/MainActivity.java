package io.belocal.belocal;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.crashlytics.android.Crashlytics;

import io.belocal.belocal.helpers.Preferences;
import io.belocal.belocal.models.User;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

/**
 * Launch screen. First-run users are sent to WelcomeActivity, then once to WalkthroughActivity.
 * Otherwise it shows four tabs kept in step with a ViewPager.
 */
public class MainActivity extends FragmentActivity implements MaterialTabListener {

	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a {@link FragmentPagerAdapter}
	 * derivative, which will keep every loaded fragment in memory. If this
	 * becomes too memory intensive, it may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;
	MaterialTabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Set before super.onCreate so the theme applies before any view is created.
		setTheme(R.style.AppTheme);
		
		super.onCreate(savedInstanceState);
		
		Crashlytics.start(this); 
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.theme_status_bar));
		}

		// The stored user is loaded before any tab fragment is created.
		User.LoadCurrentUser(this);
		
		// This branch does not set WELCOME_SEEN, so the welcome screen returns on each launch
		// until that flag is saved.
		if(!Preferences.GetBoolean(this, Preferences.WELCOME_SEEN)) {
	    	
	    	Intent welcomeIntent = new Intent(MainActivity.this, WelcomeActivity.class);
	    	welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	    			   Intent.FLAG_ACTIVITY_CLEAR_TOP |
	    			   Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	startActivity(welcomeIntent);
	    	finishActivity(0);
	    	// No animation, so the redirect looks like a direct start.
	    	overridePendingTransition(0,0);
	    } else if(!Preferences.GetBoolean(this, Preferences.WALKTHROUGH_SEEN)) {
	    	
	    	// Saved before launching, so the walkthrough shows only once even if it is left early.
	    	Preferences.SaveBoolean(this, Preferences.WALKTHROUGH_SEEN, true);
	    	
	    	Intent walkthroughIntent = new Intent(MainActivity.this, WalkthroughActivity.class);
	    	walkthroughIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	    			   Intent.FLAG_ACTIVITY_CLEAR_TOP |
	    			   Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    	startActivity(walkthroughIntent);
	    	finishActivity(0);
	    	overridePendingTransition(0,0);
	    
		} else {
		
			// The layout is inflated only in this branch. In the redirect branches, tabHost and
			// mViewPager stay null.
			setContentView(R.layout.activity_main);
	
			// Create the adapter that will return a fragment for each of the
			// primary sections of the activity.
			mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
	
			tabHost = (MaterialTabHost)findViewById(R.id.materialTabHost);
	
			// Set up the ViewPager with the sections adapter.
			mViewPager = (ViewPager) findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);
			
			// Swipes update the selected tab, and onTabSelected does the reverse.
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// NOT NEEDED
				}
	
				@Override
				public void onPageSelected(int position) {
					tabHost.setSelectedNavigationItem(position);
				}
	
				@Override
				public void onPageScrollStateChanged(int state) {
					// NOT NEEDED
				}
			});
			
			// Tab order must match the getItem positions 0 to 3.
			tabHost.addTab(tabHost.newTab().setIcon(getResources().getDrawable(R.drawable.ic_discover)).setTabListener(this));
			tabHost.addTab(tabHost.newTab().setIcon(getResources().getDrawable(R.drawable.ic_categories)).setTabListener(this));
			tabHost.addTab(tabHost.newTab().setIcon(getResources().getDrawable(R.drawable.ic_favourites)).setTabListener(this));
			tabHost.addTab(tabHost.newTab().setIcon(getResources().getDrawable(R.drawable.ic_profile)).setTabListener(this));
			
			Bundle extras = getIntent().getExtras();
	
			if(extras != null) {
				// getInt returns 0 when the key is absent. 0 is already the first page, so only
				// positive values move the pager.
				int viewToShow = extras.getInt("view_to_show");
	
				if(viewToShow > 0) {
					mViewPager.setCurrentItem(viewToShow);
				}
			}
		}
	}
	
    @Override
    public void onTabSelected(MaterialTab tab) {
    	mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab materialTab) {
    }

    @Override
    public void onTabUnselected(MaterialTab tab) {
        
    }

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Only positions 0 to 3 are requested, because getCount returns 4.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment result = null;

			// getItem is called to instantiate the fragment for the given page.
			switch(position) {
			case 0:
				result = new DiscoverFragment();
				break;
				
			case 1:
				result = new CategoriesFragment();
				break;
				
			case 2:
				result = new FavouritesFragment();
				break;
				
			case 3:
				result = new ProfileFragment();
				break;
				
			default:
				result = null;
				break;
			}

			return result;
		}

		@Override
		public int getCount() {
			// Must equal the number of tabs added and the cases in getItem.
			return 4;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String result = null;

			switch(position) {
			case 0:
				result = getString(R.string.title_discover);
				break;

			case 1:
				result = getString(R.string.title_categories);
				break;
				
			case 2:
				result = getString(R.string.title_favourites);
				break;

			case 3:
				result = getString(R.string.title_profile);
				break;
			}
			
			return result;
		}
	}
}
