/*
 * Holds the views of a meeting row: an image plus text views for title, type, location and time.
 * The lookups run only when onItem is true, so holders made for header or footer views keep every
 * field null.
 */
package com.eltelix.twolearnonedo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.eltelix.twolearnonedo.R;

public class MeetPartyGroupViewHolder extends UltimateRecyclerviewViewHolder {

    public ImageView item_meetpartygroup_image;
    public TextView item_meetpartygroup_title;
    public TextView item_meetpartygroup_type;
    public TextView item_meetpartygroup_loacation;
    public TextView item_meetpartygroup_time;


    public MeetPartyGroupViewHolder(View itemView, boolean onItem) {
        super(itemView);

        if (onItem) {
            item_meetpartygroup_image = (ImageView) itemView.findViewById(R.id.item_meetpartygroup_image);
            item_meetpartygroup_title = (TextView) itemView.findViewById(R.id.item_meetpartygroup_title);
            item_meetpartygroup_type = (TextView) itemView.findViewById(R.id.item_meetpartygroup_type);
            item_meetpartygroup_loacation = (TextView) itemView.findViewById(R.id.item_meetpartygroup_loacation);
            item_meetpartygroup_time = (TextView) itemView.findViewById(R.id.item_meetpartygroup_time);
        }

    }

}
