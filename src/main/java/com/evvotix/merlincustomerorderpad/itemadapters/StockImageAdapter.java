/*
 * Shows stock pictures as a list of image tiles. Tiles whose item has Selected set get an orange
 * frame and the rest get dark gray. getView reuses or builds a LinearLayout row and decodes the
 * item's picture bytes into the ImageView, or shows the noimage drawable when the size is 0. It
 * then sets the frame color from the item's flag. A change of selection appears only after the
 * flag on the StructImages item changes and the row is bound again.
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

import com.evvotix.merlincustomerorderpad.R;
import com.evvotix.merlincustomerorderpad.structures.StructImages;

import java.util.List;

public class StockImageAdapter extends ArrayAdapter<StructImages> {

    /**
     * The layout inflated into each new tile. It must contain imageview1 and stock_image_layout.
     */
    int resource;

    public StockImageAdapter(Context context, int resource, List<StructImages> items)
    {
        super(context,resource,items);
        this.resource=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StructImages structImages = getItem(position);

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

        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageview1);
        // A size of 0 means no picture and shows noimage. Otherwise the first PictureSize bytes
        // are decoded. If decoding throws, only the stack trace is printed and the view keeps its
        // current image.
        if (structImages.getPictureSize() != 0)
        {
            try
            {
                Bitmap mybitmap;
                mybitmap = BitmapFactory.decodeByteArray(structImages.getPicture(), 0, structImages.getPictureSize());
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

        LinearLayout imgLayout = (LinearLayout) rowView.findViewById(R.id.stock_image_layout);
        // Both branches set a color, so a reused tile never keeps the frame of the item it showed
        // before.
        if (structImages.getSelected())
        {
            imgLayout.setBackgroundResource(R.color.Orange);
        }
        else
        {
            imgLayout.setBackgroundResource(R.color.DarkGray);
        }

        return rowView;
    }
}
