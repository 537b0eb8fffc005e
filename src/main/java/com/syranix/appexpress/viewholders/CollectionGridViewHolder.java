/*
 * Binds a Collection as a grid tile: title, an icon loaded by Fresco from the 512 icon URL, and a
 * badge counting newly synced items. Taps go to the selection listener and long taps to the
 * long-tap listener. setData replaces both listeners on each bind, so a recycled tile always
 * reports its current collection.
 */
package com.syranix.appexpress.viewholders;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.CollectionLongTapListener;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.quotes.shared.model.Collection;

public class CollectionGridViewHolder extends RecyclerView.ViewHolder
{
    private static final String TAG = "CollectionGridViewHolder";

    private SimpleDraweeView collectionIcon;
    private TextView collectionTitle;
    private TextView newContentCounter;

    private CollectionSelectedListener collectionSelectedListener;
    private CollectionLongTapListener collectionLongTapListener;

    public CollectionGridViewHolder(View itemView, CollectionSelectedListener collectionSelectedListener, CollectionLongTapListener collectionLongTapListener)
    {
        super(itemView);

        collectionIcon = (SimpleDraweeView) itemView.findViewById(R.id.collection_icon);
        collectionTitle = (TextView) itemView.findViewById(R.id.collection_title);
        newContentCounter = (TextView) itemView.findViewById(R.id.collection_new_content_counter);

        this.collectionSelectedListener = collectionSelectedListener;
        this.collectionLongTapListener = collectionLongTapListener;
    }

    public void setData(final Collection dataItem)
    {
        if(dataItem !=null)
        {
            if(collectionTitle!=null)
                collectionTitle.setText(dataItem.getTitle());

            // A null, empty or whitespace-only icon URL shows the flat placeholder colour instead
            // of starting a load, which also clears any image left by a previous bind.
            if(collectionIcon != null && dataItem.getIcon512() != null && !dataItem.getIcon512().trim().isEmpty())
                collectionIcon.setImageURI(Uri.parse(dataItem.getIcon512()));
            else
                collectionIcon.setImageDrawable(new ColorDrawable(Color.parseColor("#e7e3e7")));

            if(newContentCounter!=null)
            {
                // Counts above 9 are capped: 12 shows "+9" and 5 shows "5". Zero or less hides the
                // badge, so a recycled tile does not keep an old count.
                if(dataItem.getSyncNewItems() > 0)
                {
                    newContentCounter.setVisibility(View.VISIBLE);
                    String counterTxt;
                    if(dataItem.getSyncNewItems()>9)
                        counterTxt = "+9";
                    else
                        counterTxt = String.valueOf(dataItem.getSyncNewItems());
                    newContentCounter.setText(counterTxt);
                }
                else
                {
                    newContentCounter.setVisibility(View.GONE);
                }
            }
        }

        // Set on every bind, even for a null collection, in which case the tap passes null.
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(collectionSelectedListener !=null)
                    collectionSelectedListener.onCollectionSelected(dataItem);
            }
        });

        // Returns true only when a long-tap listener exists. Returning false leaves the long press
        // unhandled, so the view can still treat the release as an ordinary click.
        itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                boolean consumed = false;
                if(collectionLongTapListener!=null)
                {
                    collectionLongTapListener.onCollectionLongTap(dataItem);
                    consumed = true;
                }
                return consumed;
            }
        });
    }
}
