/*
 * A list view that lets the user pick one string from a titled list, marking the current choice
 * and offering a cancel button. setData fills it and wires its listeners, and may be called again
 * to show another list in the same cell. The tag given to setData comes back with every callback,
 * so the listener can tell which list the event belongs to.
 */
package com.elrotro.freight.shipper.activity.inputAddress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotro.freight.shipper.R;

import java.util.List;

/**
 * A titled list to pick one item from, with the selected item marked and a cancel button. The
 * caller's tag comes back with every choice, so one cell serves several lists.
 */
public class SelectCell extends LinearLayout {

    /**
     * Callbacks from the cell, each carrying the tag given to setData and the cell itself.
     */
    public interface OnSelectListener {
        void onCancel(int tag, SelectCell cell);

        void onSubmit(int tag, SelectCell cell);

        void onClick(int tag, SelectCell cell, int pos, String value);
    }

    /**
     * Only the XML-inflation constructor exists, so the cell is meant to come from a layout that
     * holds tv_title, listView and btn_dialog_cancel.
     */
    public SelectCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the adapter and both listeners, so only the latest tag and listener are
     * told about clicks.
     */
    public void setData(String title, final List<String> items, int selectedIndex, final int tag, final OnSelectListener listener) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.select_cell_item, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Clears the mark left by an earlier call before setting a new one. A negative
        // selectedIndex leaves no row marked.
        listView.clearChoices();
        if (selectedIndex >= 0) {
            listView.setItemChecked(selectedIndex, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes both the position and that row's text, read from the same items list the
                // adapter shows.
                listener.onClick(tag, SelectCell.this, position, items.get(position));
            }
        });

        findViewById(R.id.btn_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(tag, SelectCell.this);
            }
        });
    }
}
