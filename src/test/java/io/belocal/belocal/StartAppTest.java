/*
 * Starts MainActivity as a later run and checks that the tab host holds four tabs and that tapping
 * the third moves the pager to page 2 and selects that tab.
 */
package io.belocal.belocal;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import it.neokree.materialtabs.MaterialTabHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start, as the launcher opens it.
 */
public class StartAppTest extends AppTestBase {

    @Test
    public void laterRunShowsFourTabsAndATabTapMovesThePager() {
        markFirstRunDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialTabHost tabs = (MaterialTabHost) main.findViewById(R.id.materialTabHost);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(4, tabs.getChildCount());

        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
    }
}
