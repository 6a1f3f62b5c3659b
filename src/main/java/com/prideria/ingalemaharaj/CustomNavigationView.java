/*
 * A ListView that serves as a drawer menu. Clicks go through one internal item-click listener,
 * which moves the highlight from the last tapped row to the new one and then gives the caller a
 * position counted from the first title. The highlight colour and the list height can be changed
 * at any time, and a new colour applies from the next tap.
 */
package com.prideria.ingalemaharaj;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * The drawer's menu: a list of titles under an optional header. A tap reports the title's own
 * position, the header not counted, and shows the tapped title in the selection background.
 */
public class CustomNavigationView extends ListView {

    public interface OnNavigationItemSelectedListener {
        void onNavigationItemSelected(View view, int position);
    }

    private int selectionBackGround = Color.LTGRAY;
    /**
     * The row highlighted last; it is null until the first tap, so nothing is cleared then.
     */
    private View selectedView;

    public CustomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a header that can't be selected, with padding pixels on each side.
     */
    public void addHeaderView(View header, int padding) {
        header.setPadding(padding, padding, padding, padding);
        // A null data object makes the adapter return null for this row, and false keeps the row
        // from being clicked.
        addHeaderView(header, null, false);
    }

    public void setOnNavigationItemSelectedListner(final OnNavigationItemSelectedListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selectedView != null) {
                    selectedView.setBackgroundColor(Color.TRANSPARENT);
                }
                selectedView = view;
                view.setBackgroundColor(selectionBackGround);
                // With one header, a tap on list row 2 reports 1, and the first title reports 0.
                listener.onNavigationItemSelected(view, position - getHeaderViewsCount());
            }
        });
    }

    /**
     * The list's height: WRAP_CONTENT sizes it to its rows, MATCH_PARENT fills the drawer and
     * scrolls the rows that don't fit.
     */
    public void setScrollState(int height) {
        getLayoutParams().height = height;
        requestLayout();
    }

    public void setSelectionBackGround(int colour) {
        selectionBackGround = colour;
    }
}
