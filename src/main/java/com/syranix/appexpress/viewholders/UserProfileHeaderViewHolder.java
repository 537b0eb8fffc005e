/*
 * Fills a user profile header with the nick, a participation line chosen by the count, and the
 * avatar.
 */
package com.syranix.appexpress.viewholders;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syranix.appexpress.R;
import com.syranix.quotes.shared.model.User;

/**
 * ViewHolder for the header of a user profile.
 */
public class UserProfileHeaderViewHolder
        extends RecyclerView.ViewHolder {
    private static final String TAG = "UserProfileHeaderViewHolder";

    private SimpleDraweeView userAvatar;
    private TextView userNick;
    private TextView userParticipating;


    public UserProfileHeaderViewHolder(View itemView) {
        super(itemView);

        userAvatar = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
        userNick = (TextView) itemView.findViewById(R.id.user_nik);
        userParticipating = (TextView) itemView.findViewById(R.id.user_participating);
    }

    public void setData(User dataItem) {
        if (dataItem != null) {
            userNick.setText(dataItem.getNick());

            // A count of 0 shows nothing, and 1 uses the singular string. Any other value,
            // negatives included, goes through the plural format string, so 4 is inserted into it.
            if (dataItem.getCountParticipating() == 0) {
                userParticipating.setText("");
            } else if (dataItem.getCountParticipating() == 1) {
                userParticipating.setText(itemView.getContext().getString(R.string.user_participating_in_one));
            } else {
                userParticipating.setText(String.format(itemView.getContext().getString(R.string.user_participating_in_many),
                        dataItem.getCountParticipating()));
            }

            // A null avatar skips loading, so the image from an earlier bind stays.
            if (dataItem.getAvatar() != null) {
                userAvatar.setImageURI(Uri.parse(dataItem.getAvatar()));
            }
        }
    }

}
