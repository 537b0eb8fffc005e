/*
 * Feeds a RecyclerView a post screen: an optional article row at position 0, then one row per
 * comment, then an optional trailing "more comments" row while showMore is set. getItemCount and
 * getItemViewType derive that layout from mArticle, showMore and mComments. onCreateViewHolder
 * builds a holder per type and hands it the handlers set beforehand, and onBindViewHolder fills
 * it, mapping positions to comments through getItem. A tap on the more row comes back to this
 * adapter, which hides the row and asks the MoreCommentsTapHandler for more comments. Those
 * comments are expected through updateComments, which appends them and uses the RecyclerView
 * stored on attach to keep the scroll place.
 */
package com.syranix.appexpress.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.ArticleShareHandler;
import com.syranix.appexpress.interfaces.ArticleVideoPlayHandler;
import com.syranix.appexpress.interfaces.MoreCommentsTapHandler;
import com.syranix.appexpress.interfaces.UserTapHandler;
import com.syranix.appexpress.interfaces.ViewHolderTapHandler;
import com.syranix.appexpress.viewholders.ArticleViewHolder;
import com.syranix.appexpress.viewholders.CommentMoreViewHolder;
import com.syranix.appexpress.viewholders.CommentViewHolder;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class PostViewRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ViewHolderTapHandler {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; the three
     * values must stay distinct.
     */
    private static final int TYPE_ARTICLE_ITEM = 0;
    private static final int TYPE_COMMENT_ITEM = 1;
    private static final int TYPE_MORE_ITEM = 2;

    private Article mArticle;
    private List<Comment> mComments;
    private boolean showMore;
    private ArticleVideoPlayHandler mArtVidPlayHandler;
    private ArticleShareHandler mArtShareHandler;
    private UserTapHandler mUserTapHandler;
    private MoreCommentsTapHandler mMoreCommentsTapHandler;
    private RecyclerView recycler;
    /**
     * A null list becomes a new mutable ArrayList so updateComments can addAll and
     * onReloadComments can clear it; a list passed in is kept as the same object, so it must be
     * mutable and is shared with the caller.
     */
    public PostViewRVAdapter(Article article, List<Comment> comments, boolean showMore) {
        this.mArticle = article;
        this.mComments = comments == null ? new ArrayList<>() : comments;
        this.showMore = showMore;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class rather than position; the article holder always shows
        // mArticle and the more row takes no data.
        if (holder instanceof ArticleViewHolder) {
            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            articleHolder.setData(mArticle);
        }
        else if (holder instanceof CommentViewHolder) {
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            // getItem shifts the position by one when an article row occupies position 0.
            Comment dataItem = getItem(position);
            commentHolder.setData(dataItem);
        }
        else if (holder instanceof CommentMoreViewHolder){
            CommentMoreViewHolder commentMoreHolder = (CommentMoreViewHolder) holder;
            commentMoreHolder.setData();
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int type) {
        RecyclerView.ViewHolder holder;

        if (type == TYPE_ARTICLE_ITEM) {
            View v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_article, vg, false);
            // Handlers are read when the holder is created, so setters called after the list has
            // laid out do not reach existing holders.
            holder = new ArticleViewHolder(v, mArtVidPlayHandler, mArtShareHandler, null, mUserTapHandler, null);

        } else if (type == TYPE_COMMENT_ITEM) {
            View v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_comment, vg, false);
            holder = new CommentViewHolder(v,  mUserTapHandler);

        } else if (type == TYPE_MORE_ITEM) {
            View v = LayoutInflater.from(vg.getContext()).inflate(R.layout.item_comment_more, vg, false);
            holder = new CommentMoreViewHolder(v, this);
        } else {
            // Any type other than the three ids means getItemViewType and this method disagree.
            throw new RuntimeException("there is no type that matches the type " + type + " + make sure your using types correctly");
        }

        return holder;
    }


    @Override
    public void onViewHolderTap(RecyclerView.ViewHolder holder) {
        // Only the more row reacts; taps reported by other holders are ignored.
        if(holder.getItemViewType() == TYPE_MORE_ITEM){

            // Without a handler the tap does nothing and the row stays, since nothing would load
            // further comments.
            if(mMoreCommentsTapHandler != null){
                // showMore is cleared before notifyItemRemoved so getItemCount already reports one
                // row less when the RecyclerView handles the removal.
                showMore = false;
                notifyItemRemoved(holder.getAdapterPosition());
                mMoreCommentsTapHandler.onMoreCommentsTap();
            }
        }
    }

    public void updateComments(List<Comment> comments, boolean showMore) {
        this.showMore = showMore;
        // True only when no comments were shown before this call, i.e. this is the first batch.
        boolean toTheFirst = false;
        if(mComments != null && mComments.size() == 0 ){
            toTheFirst = true;
        }
        // New comments are appended, not swapped in; a null list only changes showMore.
        if(comments != null && mComments != null) {
            mComments.addAll(comments);
        }
        // A full refresh is used because showMore may add or drop the trailing row as well as
        // comments being added.
        notifyDataSetChanged();

        // Example: if the first fully visible row is 3, a later batch scrolls back to 3 to hold
        // the place, while a first batch scrolls to 1, the first comment when an article is shown;
        // at 0, 1 or -1 (no row fully visible) nothing scrolls.
        if (mComments != null && mComments.size() > 0) {
            // Needs the adapter attached, since recycler is set in onAttachedToRecyclerView, and a
            // LinearLayoutManager or subclass.
            LinearLayoutManager llm = (LinearLayoutManager)recycler.getLayoutManager();
            int firstVisibleItem = llm.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem > 1) {
                if (toTheFirst)
                    recycler.scrollToPosition(1);
                else
                    recycler.scrollToPosition(firstVisibleItem);
            }
        }
    }
    /**
     * Empties the comments only; the article row and the more row still follow mArticle and
     * showMore.
     */
    public  void onReloadComments(){
        mComments.clear();
        notifyDataSetChanged();
    }
    protected Comment getItem(int position) {
        // Example: with an article, position 1 maps to comment 0; without one, position 0 does.
        return mArticle == null ? mComments.get(position) : mComments.get(position - 1);
    }

    @Override
    public int getItemCount() {
        // Example: an article, showMore set and 3 comments give 1 + 1 + 3 = 5 rows.
        return (mArticle == null ? 0 : 1) + (!showMore ? 0 : 1) + mComments.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Example with 5 rows: 0 is the article, 4 the more row, 1 to 3 comments; with no article,
        // no comments and showMore set, the single row 0 is the more row.
        return (position == 0 && mArticle != null) ? TYPE_ARTICLE_ITEM : ((getItemCount()-1 == position) && showMore) ? TYPE_MORE_ITEM : TYPE_COMMENT_ITEM;
    }

    public void setArticleVideoPlayHandler(ArticleVideoPlayHandler artVidPlayHandler){
        mArtVidPlayHandler = artVidPlayHandler;
    }
    public void setArticleShareHandler(ArticleShareHandler artShareHandler){
        mArtShareHandler = artShareHandler;
    }
    public void setUserTapHandler(UserTapHandler userTapHandler){
        mUserTapHandler = userTapHandler;
    }
    public void setMoreCommentsTapHandler(MoreCommentsTapHandler moreCommentsTapHandler){
        mMoreCommentsTapHandler = moreCommentsTapHandler;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recycler) {
        // Kept only so updateComments can read the layout manager and scroll; cleared on detach.
        this.recycler = recycler;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recycler) {
        this.recycler = null;
    }
}
