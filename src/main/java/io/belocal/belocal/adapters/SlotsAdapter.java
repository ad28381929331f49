/*
 * Lists the bookable slots of a tour with a date line and an availability line, and highlights the
 * one slot passed in as selected. The selection is fixed at construction, so changing it means
 * building a new adapter. Every row has both its colours set on each bind, so recycled rows never
 * keep a stale highlight.
 */
package io.belocal.belocal.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.belocal.belocal.R;
import io.belocal.belocal.models.Slot;

import java.util.ArrayList;

public class SlotsAdapter extends BaseAdapter {
    private Context mContext;
    private Slot selectedSlot;
    private ArrayList<Slot> slots;

    /**
     * selectedSlot may be null, in which case no row is highlighted.
     */
    public SlotsAdapter(Context c, ArrayList<Slot> slots, Slot selectedSlot) {
        mContext = c;
        this.slots = slots;
        this.selectedSlot = selectedSlot;
    }

    public int getCount() {
        return slots.size();
    }

    public Slot getItem(int position) {
        return slots.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Retrieve the slot to display
        final Slot slot = getItem(position);

        // Instantiate the view for this slot
        View item;
        if (convertView == null) {
            item = LayoutInflater.from(mContext).inflate(R.layout.grid_slot, parent, false);
        } else {
            item = convertView;
        }

        // Slot Date
        TextView slotTitle = (TextView) item.findViewById(R.id.slotTitle);
        slotTitle.setText(slot.getLongDescription());

        // Slot Availability
        TextView slotDescription = (TextView) item.findViewById(R.id.slotDescription);
        // For example, available 3 and capacity 10 give "3 slots available of 10".
        slotDescription.setText(slot.available + " slots available of " + slot.capacity);

        // Apply highlight if this slot is the one selected
        if (selectedSlot == slot) {
            item.setBackgroundResource(R.color.theme_accent_1);
            slotTitle.setTextColor(Color.WHITE);
            slotDescription.setTextColor(Color.WHITE);
        } else {
            // The unselected colours are set on every row, not just left as defaults. This undoes
            // the highlight on a recycled row that was selected before.
            item.setBackgroundColor(Color.WHITE);
            slotTitle.setTextColor(Color.BLACK);
            slotDescription.setTextColor(Color.parseColor("#AAAAAA"));
        }

        return item;
    }
}
