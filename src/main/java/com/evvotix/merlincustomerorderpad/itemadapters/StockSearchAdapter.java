/*
 * Binds stock search results to rows showing the part code, the first description line and the
 * stock picture. getView reuses a recycled row or inflates the layout into a new LinearLayout
 * wrapper. It shows the pseudo part when one is set, and either decodes the picture bytes into the
 * image view or falls back to the noimage drawable.
 */
package com.evvotix.merlincustomerorderpad.itemadapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.merlincustomerorderpad.R;
import com.evvotix.merlincustomerorderpad.structures.StructStock;

import java.util.List;

public class StockSearchAdapter extends ArrayAdapter<StructStock> {
    /**
     * The layout inflated into each new row. It must contain stock_part, stock_desc and
     * stock_image.
     */
    int resource;

    public StockSearchAdapter(Context context, int resource, List<StructStock> items)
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

        TextView partTextView = (TextView) rowView.findViewById(R.id.stock_part);
        TextView descTextView = (TextView) rowView.findViewById(R.id.stock_desc);

        // A non-empty pseudo part replaces the part code on screen. An empty one shows getPart
        // instead.
        if (!structStock.getPseudoPart().equals(""))
        {
            partTextView.setText(structStock.getPseudoPart());
        }
        else
        {
            partTextView.setText(structStock.getPart());
        }

        // Only the first description line is shown in search results.
        descTextView.setText(structStock.getDesc1());

        ImageView imageView = (ImageView) rowView.findViewById(R.id.stock_image);
        // A picture size of 0 shows noimage. Otherwise the first PictureSize bytes are decoded. If
        // decoding throws, the stack trace is printed and the view keeps its previous image.
        if (structStock.getPictureSize() != 0)
        {
            try
            {
                Bitmap mybitmap;
                mybitmap = BitmapFactory.decodeByteArray(structStock.getPicture(), 0, structStock.getPictureSize());
                imageView.setImageBitmap(mybitmap);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            imageView.setImageResource(R.drawable.noimage);
        }

        return rowView;
    }
}
