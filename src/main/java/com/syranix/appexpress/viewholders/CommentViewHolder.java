/*
 * Binds a Comment to a row: the nick in bold and the comment text, rendered as HTML, plus the
 * avatar image. A tap on the avatar builds a User from the comment's fields and hands it to the
 * UserTapHandler.
 */
package com.syranix.appexpress.viewholders;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.UserTapHandler;
import com.syranix.quotes.shared.model.Comment;
import com.syranix.quotes.shared.model.User;

/**
 * ViewHolder for a comment.
 */
public class CommentViewHolder
        extends RecyclerView.ViewHolder {
    private SimpleDraweeView userAvatar;
    private TextView mCommentText;

    private UserTapHandler userTapHandler;

    public CommentViewHolder(View itemView, UserTapHandler userTapHandler) {
        super(itemView);
        this.userTapHandler = userTapHandler;
        userAvatar  = (SimpleDraweeView) itemView.findViewById(R.id.user_avatar);
        mCommentText = (TextView) itemView.findViewById(R.id.comment_text);
    }

    public void setData(final Comment dataItem) {
        if (dataItem != null) {
            // The whole string is parsed as HTML, so markup inside the nick or text is interpreted
            // too. For example, nick "reader" and text "hi" give "<b>reader - </b>hi", with
            // "reader - " in bold.
            Spanned text = Html.fromHtml("<b>" + dataItem.getNick() + " - </b>" + dataItem.getText());
            mCommentText.setText(text);

            if (dataItem.getAvatar() != null) {
                userAvatar.setImageURI(Uri.parse(dataItem.getAvatar()));
            } else {
                // Clearing the controller removes an avatar left from an earlier bind of a
                // recycled holder.
                userAvatar.setController(null);
            }

            View.OnClickListener userTapListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored with no handler or when the comment has no nick. A new User
                    // is built on each tap, carrying only the id, nick and avatar.
                    if (userTapHandler != null && dataItem.hasNick()) {
                        User commentUser = new User();
                        commentUser.setId(dataItem.getUser());
                        commentUser.setNick(dataItem.getNick());
                        commentUser.setAvatar(dataItem.getAvatar());
                        userTapHandler.onUserTap(commentUser);
                    }
                }
            };
            userAvatar.setOnClickListener(userTapListener);
        }
    }

}
