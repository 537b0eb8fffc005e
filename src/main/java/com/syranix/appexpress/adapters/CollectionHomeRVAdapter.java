/*
 * Drives a collection's home feed as one RecyclerView list: a header for the Collection at
 * position 0, one row per Article, and a trailing load-more row. Callers inject tap handlers
 * through the setters, and onCreateViewHolder passes them into each new holder, so they must be
 * set before rows are created. Articles can be replaced, appended, or patched in place from
 * interaction counts, each followed by a RecyclerView notification. Subscription results go to the
 * header holder kept from creation, and load-more taps come back through onViewHolderTap.
 */
package com.syranix.appexpress.adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.ArticleCommentHandler;
import com.syranix.appexpress.interfaces.ArticleFavWhenNotActiveHandler;
import com.syranix.appexpress.interfaces.ArticleShareHandler;
import com.syranix.appexpress.interfaces.ArticleVideoPlayHandler;
import com.syranix.appexpress.interfaces.CollectionConfigTapHandler;
import com.syranix.appexpress.interfaces.CollectionInvitesTapHandler;
import com.syranix.appexpress.interfaces.CollectionSubscribeTapHandler;
import com.syranix.appexpress.interfaces.LoadMoreTapHandler;
import com.syranix.appexpress.interfaces.UserTapHandler;
import com.syranix.appexpress.interfaces.ViewHolderTapHandler;
import com.syranix.appexpress.model.webapi.CollectionInteractionsDetails;
import com.syranix.appexpress.viewholders.ArticleViewHolder;
import com.syranix.appexpress.viewholders.CollectionHomeHeaderViewHolder;
import com.syranix.appexpress.viewholders.LoadMoreItemViewHolder;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;

import java.util.Collections;
import java.util.List;

public class CollectionHomeRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ViewHolderTapHandler {

    /**
     * View type ids returned by getItemViewType; the header is always position 0 and the load-more
     * row is always the last position.
     */
    private static final int TYPE_ARTICLE = 1;
    private static final int TYPE_COLLECTION_HEADER = 0;
    private static final int TYPE_MORE_ITEM = 2;

    /**
     * Set while the adapter is attached and null after detaching; updateArticles reads its layout
     * manager to reset the scroll.
     */
    private RecyclerView recycler;

    Collection collection;
    List<Article> articles;
    /**
     * Both flags are handed to the load-more row on every bind; their setters rebind that row.
     */
    private boolean showLoadMoreItem;
    private boolean loadingMore;

    private ArticleVideoPlayHandler videoPlayHandler;
    private ArticleShareHandler shareHandler;
    private ArticleCommentHandler commentHandler;
    private UserTapHandler userTapHandler;
    private ArticleFavWhenNotActiveHandler favWhenNotActiveHandler;
    /**
     * The header holder most recently made by onCreateViewHolder, null until a header is first
     * created; subscription results are forwarded to it.
     */
    private CollectionHomeHeaderViewHolder homeHeaderViewHolder;
    private CollectionConfigTapHandler configTapHandler;
    private CollectionInvitesTapHandler invitesTapHandler;
    private CollectionSubscribeTapHandler subscribeTapHandler;

    private  LoadMoreTapHandler loadMoreTapHandler;

    public CollectionHomeRVAdapter(Collection collection, List<Article> articles){
        this.collection = collection;
        this.articles = articles == null ?
                Collections.emptyList() : articles;
        showLoadMoreItem = false;
        loadingMore = false;
    }

    public CollectionConfigTapHandler getConfigTapHandler() {
        return configTapHandler;
    }

    public void setConfigTapHandler(CollectionConfigTapHandler configTapHandler) {
        this.configTapHandler = configTapHandler;
    }

    public void setInvitesTapHandler(CollectionInvitesTapHandler inviteTapHandler){
        this.invitesTapHandler = inviteTapHandler;
    }

    public CollectionInvitesTapHandler  getInvitesTapHandler(){
        return this.invitesTapHandler;
    }

    public void setSubscribeTapHandler(CollectionSubscribeTapHandler handler){
        this.subscribeTapHandler = handler;
    }

    public CollectionSubscribeTapHandler getSubscribeTapHandler(){
        return this.subscribeTapHandler;
    }

    public ArticleVideoPlayHandler getVideoPlayHandler() {
        return videoPlayHandler;
    }

    public void setVideoPlayHandler(ArticleVideoPlayHandler videoPlayHandler) {
        this.videoPlayHandler = videoPlayHandler;
    }

    public ArticleShareHandler getShareHandler() {
        return shareHandler;
    }

    public void setShareHandler(ArticleShareHandler shareHandler) {
        this.shareHandler = shareHandler;
    }

    public ArticleCommentHandler getCommentHandler() {
        return commentHandler;
    }

    public void setCommentHandler(ArticleCommentHandler commentHandler) {
        this.commentHandler = commentHandler;
    }

    public UserTapHandler getUserTapHandler() {
        return userTapHandler;
    }

    public void setUserTapHandler(UserTapHandler userTapHandler) {
        this.userTapHandler = userTapHandler;
    }

    public ArticleFavWhenNotActiveHandler getFavWhenNotActiveHandler() {
        return favWhenNotActiveHandler;
    }

    public void setFavWhenNotActiveHandler(ArticleFavWhenNotActiveHandler favWhenNotActiveHandler) {
        this.favWhenNotActiveHandler = favWhenNotActiveHandler;
    }

    public LoadMoreTapHandler getLoadMoreTapHandler() {
        return loadMoreTapHandler;
    }

    public void setLoadMoreTapHandler(final LoadMoreTapHandler handler){
        this.loadMoreTapHandler = handler;
    }

    public boolean isLoadingMore(){return loadingMore;}

    public void setLoadingMore(boolean value) {
        this.loadingMore = value;
        // The load-more row is always at getItemCount() - 1, so only that row is rebound to show
        // the new flag.
        notifyItemChanged(getItemCount() - 1);
    }

    public boolean getShowLoadMoreItem(){return this.showLoadMoreItem;}
    public void setShowLoadMoreItem(boolean showLoadMoreItem){
        this.showLoadMoreItem = showLoadMoreItem;
        // Same last-row refresh as setLoadingMore, so the row rebinds with the new visibility
        // flag.
        notifyItemChanged(getItemCount() - 1);
    }

    public void updateCollection(Collection collection){
        this.collection = collection;
        // The header is always position 0, so only that row rebinds with the new Collection.
        notifyItemChanged(0);
    }

    public void updateArticles(List<Article> articles) {
        this.articles = articles == null ?
                Collections.emptyList() : articles;
        notifyDataSetChanged();
        // With at least one article, if the first visible position is past the first article (say
        // 7), the list jumps to position 1; at 0 or 1 it stays put. This needs the adapter
        // attached so recycler is set, and a LinearLayoutManager because of the cast.
        if(this.articles.size() > 0){
            LinearLayoutManager llm = (LinearLayoutManager) this.recycler.getLayoutManager();
            if(llm.findFirstVisibleItemPosition() > 1){
                this.recycler.scrollToPosition(1);
            }
        }

    }

    /**
     * Adds to the end of the stored list with addAll, so once it is non-empty that list must
     * accept additions, including a list passed to the constructor.
     */
    public void appendArticles(List<Article> articles){

        // an empty list may be the immutable Collections.emptyList(), so it is replaced instead
        if(this.articles != null && !this.articles.isEmpty()){
            this.articles.addAll(articles == null ?
                    Collections.<Article>emptyList() : articles);
        }else{
            this.articles = articles == null ?
                    Collections.emptyList() : articles;
        }

        notifyDataSetChanged();
    }

    /**
     * Patches article counters from a batch of interaction details, and the array must not be
     * null. Each entry is matched by id in a linear scan over the articles.
     */
    public void updateArticlesWithInteractionsData(CollectionInteractionsDetails[] articleIADetails){
        for (CollectionInteractionsDetails details : articleIADetails) {

            int i = 0;
            while(i < this.articles.size()){

                Article article = this.articles.get(i);

                if(article != null
                        && article.getId() != null
                        && article.getId().equals(details.getId())){

                    boolean hasUpdate = false;

                    // Only differing fields are written, and hasUpdate records whether any
                    // changed, so unchanged rows are not redrawn.
                    if(article.getFavsCount() != details.getFavsCount()){
                        article.setFavsCount(details.getFavsCount());
                        hasUpdate = true;
                    }

                    if(article.getCommentsCount() != details.getCommentsCount()){
                        article.setCommentsCount(details.getCommentsCount());
                        hasUpdate = true;
                    }

                    // A getUserFav() value of 1 means fav on and any other value off. The branch runs
                    // only on disagreement; for example, fav off with uf 1 turns it on.
                    if((!article.isFavOn() && details.getUserFav() == 1)
                            || (article.isFavOn() && details.getUserFav() != 1)){
                        article.setFavOn(details.getUserFav() == 1);
                        hasUpdate = true;
                    }

                    // adapter position is shifted by one because of the header item
                    if(hasUpdate){
                        notifyItemChanged(i + 1);
                    }

                    // Stops at the first match, so later articles with the same id keep their old
                    // values.
                    break;
                }

                i++;
            }
        }
    }

    /**
     * Does nothing if no header holder has been created yet.
     */
    public void onSubscriptionEnd(boolean isSuccessful){

        if(this.homeHeaderViewHolder != null){
            this.homeHeaderViewHolder.onSubscriptionEnd(isSuccessful);
        }

    }

    public void onUnsubscriptionEnd(boolean isSuccessful){

        if(this.homeHeaderViewHolder != null){
            this.homeHeaderViewHolder.onUnsubscriptionEnd(isSuccessful);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        View v;
        if(viewType == TYPE_COLLECTION_HEADER){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_home_header, parent, false);
            // Kept so onSubscriptionEnd and onUnsubscriptionEnd can reach the header; creating
            // another header replaces it.
            this.homeHeaderViewHolder = new CollectionHomeHeaderViewHolder(v, this.configTapHandler, this.invitesTapHandler, this.subscribeTapHandler);
            vh = this.homeHeaderViewHolder;

        }else if(viewType == TYPE_ARTICLE){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article, parent, false);
            vh = new ArticleViewHolder(v, this.videoPlayHandler, this.shareHandler, this.commentHandler, this.userTapHandler, this.favWhenNotActiveHandler);

        }else if(viewType == TYPE_MORE_ITEM){

            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
            // The adapter itself is the tap handler, so load-more taps arrive in onViewHolderTap.
            vh = new LoadMoreItemViewHolder(v, this);

        }else{
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }


        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch goes by holder class, which matches the view type chosen for the position.
        if(holder instanceof ArticleViewHolder){

            ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
            Article dataItem = getArticleItem(position);
            articleHolder.setData(dataItem);

        }else if(holder instanceof CollectionHomeHeaderViewHolder){

            CollectionHomeHeaderViewHolder collectionHeaderHolder = (CollectionHomeHeaderViewHolder) holder;

            collectionHeaderHolder.setData(this.collection);

        }else if(holder instanceof LoadMoreItemViewHolder){

            LoadMoreItemViewHolder loadMoreHolder = (LoadMoreItemViewHolder) holder;
            loadMoreHolder.setData(loadingMore, showLoadMoreItem);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recycler = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recycler = null;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is checked first, so with no articles the count is 2: position 0 is the
        // header and position 1 is load-more. With 3 articles, position 0 is the header, 1 to 3
        // are articles, and 4 is load-more.
        return position == 0 ? TYPE_COLLECTION_HEADER : (getItemCount() - 1 == position ? TYPE_MORE_ITEM : TYPE_ARTICLE);

    }

    @Override
    public int getItemCount() {
        // articles plus the header and the load-more item
        return (articles.size() + 2);
    }

    @Override
    public void onViewHolderTap(RecyclerView.ViewHolder view) {
        // Only taps on the load-more row are handled, and only when a handler is set; other rows
        // are ignored.
        if(view.getItemViewType() == TYPE_MORE_ITEM){

            if(this.loadMoreTapHandler != null)
                loadMoreTapHandler.onLoadMoreTap();

        }
    }

    private Article getArticleItem(int position){
        // Shifts past the header: adapter position 1 reads index 0, and position 3 reads index 2.
        return articles.get(position - 1);
    }

}
