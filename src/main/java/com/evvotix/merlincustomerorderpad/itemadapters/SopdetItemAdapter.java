/*
 * Binds order detail lines to list rows. Each row shows the part or pseudo part, the quantity, the
 * description, the UOI and DUOI values and the picture from the matching stock record, and a
 * delete icon. getView reuses a recycled row or builds a new one, fills it, and reads the stock
 * record through Database every time a row is bound. Tapping the delete icon opens a Yes/No
 * dialog. Yes deletes the line from the database by its Sopdetid, removes it from the adapter and
 * redraws the list. The row position stored as the icon's tag is how the dialog finds the line to
 * delete.
 */
package com.evvotix.merlincustomerorderpad.itemadapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.merlincustomerorderpad.Database;
import com.evvotix.merlincustomerorderpad.R;
import com.evvotix.merlincustomerorderpad.structures.StructSopdet;
import com.evvotix.merlincustomerorderpad.structures.StructStock;

import java.util.List;

public class SopdetItemAdapter extends ArrayAdapter<StructSopdet> {
    /**
     * The layout inflated into each new row. It must contain every view id that getView looks up.
     */
    int resource;
    /**
     * The context kept for the Database used in the stock lookup on each bind.
     */
    Context mContext;

    public SopdetItemAdapter(Context context, int resource, List<StructSopdet> items)
    {
        super(context,resource,items);
        this.resource=resource;
        mContext=context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final StructSopdet structSopdet = getItem(position);

        LinearLayout rowView;
        // A new row is a LinearLayout wrapper with the layout inflated into it and attached, so
        // findViewById on the wrapper reaches the inflated children. Casting convertView back to
        // LinearLayout works because every row this adapter hands out is such a wrapper.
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

        TextView partTextView = (TextView) rowView.findViewById(R.id.text_basket_part);
        TextView qtyTextView = (TextView) rowView.findViewById(R.id.text_basket_qty);
        TextView descTextView = (TextView) rowView.findViewById(R.id.text_basket_desc);

        TextView uoiTextView = (TextView) rowView.findViewById(R.id.text_basket_uoi);
        TextView duoiTextView = (TextView) rowView.findViewById(R.id.text_basket_duoi);

        ImageView deleteImgView = (ImageView) rowView.findViewById(R.id.img_delete);
        // The tag is rewritten on every bind, and the handler reads it when the icon is clicked.
        // After a delete and redraw, each icon therefore holds its row's current position, not the
        // position it had when the listener was made.
        deleteImgView.setTag(position);
        deleteImgView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Delete Line");
                builder.setMessage("Are you sure you want to delete this line?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Looks the line up again from the clicked view's tag, so tag 3 gives
                        // getItem(3). The database row is deleted before the adapter item is
                        // removed. notifyDataSetChanged then rebinds the rows, so the later lines
                        // move up one place and get new tags.
                        StructSopdet structSopdet = getItem(Integer.valueOf(v.getTag().toString()));
                        Database database = new Database( getContext() );
                        database.sopdetDelete(structSopdet.getSopdetid());
                        remove(structSopdet);
                        notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        // A non-empty pseudo part is shown instead of the part code. An empty one falls back to
        // getPart, so pseudo part "" with part "ABC" shows "ABC".
        if (!structSopdet.getPseudoPart().equals(""))
        {
            partTextView.setText(structSopdet.getPseudoPart());
        }
        else
        {
            partTextView.setText(structSopdet.getPart());
        }

        // Two decimal places in the default locale, so a quantity of 3.0 shows as "3.00".
        qtyTextView.setText(String.format("%.2f", structSopdet.getQty()));
        descTextView.setText(structSopdet.getDesc());

        // The stock record is looked up by the line's part code, never by the pseudo part, and a
        // new Database is made for each bind.
        Database database = new Database(mContext);
        StructStock structStock = database.getStock(structSopdet.getPart());
        uoiTextView.setText(String.valueOf(structStock.getUOI()));
        duoiTextView.setText(structStock.getDUOI());

        ImageView imageView = (ImageView) rowView.findViewById(R.id.img_product);
        // A picture size of 0 shows the bundled noimage drawable. Otherwise the first PictureSize
        // bytes are decoded. If decoding throws, the stack trace is printed and the image view
        // keeps whatever it already held.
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
