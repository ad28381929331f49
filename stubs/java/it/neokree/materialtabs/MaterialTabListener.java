package it.neokree.materialtabs;

/**
 * Stand-in for the materialtabs library (not served by any registry): what a tab tap reports.
 */
public interface MaterialTabListener {
    void onTabSelected(MaterialTab tab);

    void onTabReselected(MaterialTab tab);

    void onTabUnselected(MaterialTab tab);
}
