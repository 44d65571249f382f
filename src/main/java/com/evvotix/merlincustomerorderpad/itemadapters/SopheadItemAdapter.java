/*
 * Binds order headers to list rows that show the sales order number and the creation date. getView
 * reuses a recycled row or inflates the layout into a new LinearLayout wrapper, fills the two text
 * views, and chooses an alternating background from the row position using isOdd.
 */
package com.evvotix.merlincustomerorderpad.itemadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.merlincustomerorderpad.R;
import com.evvotix.merlincustomerorderpad.structures.StructSophead;

import java.util.List;

public class SopheadItemAdapter extends ArrayAdapter<StructSophead> {
    /**
     * The layout inflated into each new row. It must contain txt_salesorder, txt_orderdate and
     * order_row_layout.
     */
    int resource;

    public SopheadItemAdapter(Context context, int resource, List<StructSophead> items)
    {
        super(context,resource,items);
        this.resource=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StructSophead structSophead = getItem(position);

        LinearLayout rowView;
        if (convertView == null)
        {
            rowView = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater)getContext().getSystemService(inflater);
            li.inflate(resource, rowView, true);
        }
        else
        {
            rowView = (LinearLayout) convertView;
        }

        TextView salesOrderTextView = (TextView) rowView.findViewById(R.id.txt_salesorder);
        TextView orderDateTextView = (TextView) rowView.findViewById(R.id.txt_orderdate);

        salesOrderTextView.setText(structSophead.getSalesOrder());
        orderDateTextView.setText(structSophead.getDateCreated());

        LinearLayout linearLayout = (LinearLayout) rowView.findViewById(R.id.order_row_layout);
        // Odd positions get ListRowOdd and all others get ListRowEven, so rows 1 and 3 are odd and
        // rows 0, 2 and 4 are even. Position 0 is even anyway, so the zero test does not change
        // its color. A color is set on every bind, so a recycled row never keeps the previous
        // row's shade.
        if (isOdd(position) && position != 0)
        {
            linearLayout.setBackgroundResource(R.color.ListRowOdd);
        }
        else
        {
            linearLayout.setBackgroundResource(R.color.ListRowEven);
        }

        return rowView;
    }

    /**
     * Tests the lowest bit: 5 & 1 = 1 gives true and 4 & 1 = 0 gives false.
     */
    boolean isOdd(int val)
    {
        return (val & 0x01) != 0;
    }

}
