/*
 * Binds stock records to list rows with alternating backgrounds. Each row shows the part code, two
 * description lines, the quantity on hand and the date last updated. getView reuses a recycled row
 * or inflates the layout into a new LinearLayout wrapper, fills the five text views, and then
 * chooses the background from the row position using isOdd.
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
import com.evvotix.merlincustomerorderpad.structures.StructStock;

import java.util.List;

public class StockItemAdapter extends ArrayAdapter<StructStock> {
    /**
     * The layout inflated into each new row. It must contain the five stock text views and
     * stock_row_layout.
     */
    int resource;

    public StockItemAdapter(Context context, int resource, List<StructStock> items)
    {
        super(context,resource,items);
        this.resource=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StructStock structStock = getItem(position);

        LinearLayout rowView;
        if (convertView == null)
        {
            // A new row is a LinearLayout with the layout attached inside it. This is why a
            // recycled convertView can be cast back to LinearLayout.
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

        TextView partTextView = (TextView) rowView.findViewById(R.id.txt_stock_part);
        TextView desc1TextView = (TextView) rowView.findViewById(R.id.txt_stock_desc1);
        TextView desc2TextView = (TextView) rowView.findViewById(R.id.txt_stock_desc2);
        TextView qtyHandTextView = (TextView) rowView.findViewById(R.id.txt_stock_qty_hand);
        TextView dateUpdatedTextView = (TextView) rowView.findViewById(R.id.txt_stock_date_updated);

        // A non-empty pseudo part is shown in place of the part code. An empty one falls back to
        // getPart.
        if (!structStock.getPseudoPart().equals(""))
        {
            partTextView.setText(structStock.getPseudoPart());
        }
        else
        {
            partTextView.setText(structStock.getPart());
        }

        desc1TextView.setText(structStock.getDesc1());
        desc2TextView.setText(structStock.getDesc2());

        // The quantity on hand is formatted to two decimals in the default locale, so 7.5 shows as
        // "7.50".
        qtyHandTextView.setText(String.format("%.2f", structStock.getQtyHand()));
        dateUpdatedTextView.setText(structStock.getDateUpdated());

        LinearLayout stockLayout = (LinearLayout) rowView.findViewById(R.id.stock_row_layout);
        // Odd positions get ListRowOdd and the rest get ListRowEven, so rows 1 and 3 are odd and
        // rows 0 and 2 are even. A color is set on every bind, so a reused row never keeps a stale
        // shade.
        if (isOdd(position) && position != 0)
        {
            stockLayout.setBackgroundResource(R.color.ListRowOdd);
        }
        else
        {
            stockLayout.setBackgroundResource(R.color.ListRowEven);
        }

        return rowView;
    }

    /**
     * Tests the lowest bit: 7 & 1 = 1 gives true and 6 & 1 = 0 gives false.
     */
    boolean isOdd(int val)
    {
        return (val & 0x01) != 0;
    }
}
