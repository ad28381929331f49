package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Stand-in for the materialtabs library (not served by any registry): a strip of equal tabs. A tap
 * selects its tab and tells the tab's listener; the selected tab is drawn darker.
 */
public class MaterialTabHost extends LinearLayout {
    private final ArrayList<MaterialTab> tabs = new ArrayList<>();
    private int selected = 0;

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab.view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialTab previous = tabs.get(selected);
                if (previous == tab) {
                    tab.listener.onTabReselected(tab);
                    return;
                }
                setSelectedNavigationItem(tab.position);
                previous.listener.onTabUnselected(previous);
                tab.listener.onTabSelected(tab);
            }
        });
        setSelectedNavigationItem(selected);
    }

    public void setSelectedNavigationItem(int position) {
        selected = position;
        for (MaterialTab tab : tabs) {
            tab.view.setSelected(tab.position == position);
            // These colours are fixed, while the materialtabs library takes its tab colours from
            // the host's XML attributes, which this stub ignores.
            tab.view.setBackgroundColor(tab.position == position ? Color.rgb(0, 105, 92) : Color.rgb(0, 137, 123));
        }
    }
}
