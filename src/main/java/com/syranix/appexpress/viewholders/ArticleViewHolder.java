/*
 * Binds one Article to a list row: contributor header, optional image, main or secondary text,
 * comment count, and the share, comment, user and favorite actions. The constructor looks up the
 * child views once and builds the image hierarchy and the favorite animations. setData runs on
 * every bind and rewrites each view state and listener, because a recycled holder keeps whatever
 * the previous article set. Favorite taps go through onFavToggle, which reverts the toggle for an
 * inactive session or while a request is pending. Otherwise it sends the change to the server and
 * reconciles in the callback, checking boundArticle because the holder may have been rebound
 * meanwhile.
 */
package com.syranix.appexpress.viewholders;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.app.OnInformToServer;
import com.syranix.appexpress.interfaces.ArticleCommentHandler;
import com.syranix.appexpress.interfaces.ArticleFavWhenNotActiveHandler;
import com.syranix.appexpress.interfaces.ArticleShareHandler;
import com.syranix.appexpress.interfaces.ArticleVideoPlayHandler;
import com.syranix.appexpress.interfaces.UserTapHandler;
import com.syranix.appexpress.utils.Utils;
import com.syranix.appexpress.views.utils.DoubleClickListener;
import com.syranix.quotes.shared.model.Article;

public class ArticleViewHolder extends RecyclerView.ViewHolder
{
    private static final String TAG = "ArticleViewHolder";

    private SimpleDraweeView contributorAvatar;
    private SimpleDraweeView articleImage;
    private ImageView contributorVia;
    private TextView contributorNick;
    private TextView contributionExtraData;
    private TextView articleMainText;
    private TextView articleSecondaryText;
    private Button shareButton;
    private Button commentButton;
    private TextView commentCountText;
    private ToggleButton favButton;

    /**
     * Each handler may be null; every listener checks it before calling, so a tap on a row with no
     * handler does nothing.
     */
    private ArticleVideoPlayHandler videoPlayHandler;
    private ArticleShareHandler shareHandler;
    private ArticleCommentHandler commentHandler;
    private UserTapHandler userTapHandler;
    private ArticleFavWhenNotActiveHandler favWhenNotActiveHandler;

    private Animation favClickAnimation;
    private AlphaAnimation favClickResultAnimation;
    /**
     * True while a favorite request from this holder is in flight. It belongs to the holder, not
     * to the article, so after a rebind it still blocks favorite taps until the earlier callback
     * clears it.
     */
    private boolean waitingFavInform = false;
    /**
     * Article from the latest setData call; server callbacks compare against it to tell whether
     * the row still shows the article they were started for.
     */
    private Article boundArticle;


    public ArticleViewHolder(View itemView,
                             ArticleVideoPlayHandler videoPlayHandler,
                             ArticleShareHandler shareHandler,
                             ArticleCommentHandler commentHandler,
                             UserTapHandler userTapHandler,
                             ArticleFavWhenNotActiveHandler favNotActiveHandler)
    {
        super(itemView);
        this.videoPlayHandler = videoPlayHandler;
        this.shareHandler = shareHandler;
        this.commentHandler = commentHandler;
        this.userTapHandler = userTapHandler;
        this.favWhenNotActiveHandler = favNotActiveHandler;

        contributorAvatar = (SimpleDraweeView) itemView.findViewById(R.id.contributor_avatar);
        articleImage = (SimpleDraweeView) itemView.findViewById(R.id.article_image);
        contributorVia = (ImageView) itemView.findViewById(R.id.contributor_via);
        contributorNick = (TextView) itemView.findViewById(R.id.contributor_nik);
        contributionExtraData = (TextView) itemView.findViewById(R.id.contribution_extra_data);
        articleMainText = (TextView) itemView.findViewById(R.id.article_main_text);
        articleSecondaryText = (TextView) itemView.findViewById(R.id.article_secondary_text);
        shareButton = (Button) itemView.findViewById(R.id.share_btn);
        commentButton = (Button) itemView.findViewById(R.id.comments_btn);
        commentCountText = (TextView)itemView.findViewById(R.id.comments_count);
        favButton = (ToggleButton)itemView.findViewById(R.id.favorite_toggle);

        // The hierarchy is built once here and reused across binds; setData only swaps controllers
        // and the overlay. Failure and retry both show the error placeholder stretched with
        // FIT_XY, the flat placeholder colour shows until an image arrives, and the progress bar
        // shows load progress.
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(itemView.getResources());
        ProgressBarDrawable progress = new ProgressBarDrawable();
        progress.setBarWidth(3);
        progress.setColor(Color.parseColor("#0dcc3c"));
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(progress)
                .setFailureImage(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.placeholder_error, null), ScalingUtils.ScaleType.FIT_XY)
                .setRetryImage(ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.placeholder_error, null), ScalingUtils.ScaleType.FIT_XY)
                .setPlaceholderImage(new ColorDrawable(Color.parseColor("#e7e3e7")))
                .build();
        articleImage.setHierarchy(hierarchy);


        // favClickAnimation plays when a request starts. favClickResultAnimation fades the button
        // from half to full opacity over 100 ms once the server answers, and setFillAfter keeps it
        // at full opacity afterwards.
        favClickAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fav_click_anim);
        favClickResultAnimation = new AlphaAnimation(0.5F, 1.0F);
        favClickResultAnimation.setDuration(100);
        favClickResultAnimation.setFillAfter(true);
    }

    public void setData(final Article dataItem)
    {
        // Stored before the null check, so binding null also makes any pending favorite callback
        // treat this row as showing another article.
        boundArticle = dataItem;
        if(dataItem!=null)
        {
            if(dataItem.hasContributor())
            {
                contributorNick.setText(dataItem.getContributor().getNick());
                contributorAvatar.setImageURI(Uri.parse(dataItem.getContributor().getAvatar()));

                // Only contributors with state 2 get a via icon, and only for the sources
                // "Twitter" and "Facebook". Any other state or source hides it, so a recycled row
                // does not keep the previous icon.
                if(dataItem.getContributor().getState() == 2)
                {
                    if("Twitter".equals(dataItem.getContributor().getSource()))
                    {
                        contributorVia.setVisibility(View.VISIBLE);
                        contributorVia.setImageResource(R.drawable.article_via_twitter);
                    }
                    else if("Facebook".equals(dataItem.getContributor().getSource()))
                    {
                        contributorVia.setVisibility(View.VISIBLE);
                        contributorVia.setImageResource(R.drawable.article_via_facebook);
                    }
                    else
                    {
                        contributorVia.setVisibility(View.GONE);
                    }
                }
                else
                {
                    contributorVia.setVisibility(View.GONE);
                }
            }
            else
            {
                contributorNick.setText("");
                // Without a contributor, the avatar loads the placeholder drawable through a "res"
                // URI whose path is the resource id, so the same Fresco view handles it.
                contributorAvatar.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.placeholder_avatar)).build());
                contributorVia.setVisibility(View.GONE);
            }

            updateExtraDataString(dataItem);

            // The image shows whenever a media URL exists, but the URI actually loaded is the
            // thumbnail URL. The aspect ratio is set first so the view can size its height from
            // its width before the image arrives.
            if(dataItem.getMediaUrl() != null)
            {
                if(articleImage.getVisibility() != View.VISIBLE)
                {
                    articleImage.setVisibility(View.VISIBLE);
                }

                articleImage.setAspectRatio(dataItem.getImageAspectRatio());
                // Tap-to-retry lets a tap on a failed load start it again; animated images start
                // playing on their own.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(dataItem.getThumbUrl()))
                        .setAutoPlayAnimations(true)
                        .setTapToRetryEnabled(true)
                        .build();

                articleImage.setController(controller);
            }
            else
            {
                if(articleImage.getVisibility() != View.GONE)
                {
                    articleImage.setVisibility(View.GONE);
                }
            }

            // Text goes to the main view only for type "T". Any other type with text uses the
            // secondary view, and without text both views are hidden. Each branch also hides the
            // other view, because a recycled row may have shown it.
            if(dataItem.hasText())
            {
                if("T".equals(dataItem.getType()))
                {
                    if(articleMainText.getVisibility() != View.VISIBLE)
                    {
                        articleMainText.setVisibility(View.VISIBLE);
                    }

                    if(articleSecondaryText.getVisibility() != View.GONE)
                    {
                        articleSecondaryText.setVisibility(View.GONE);
                    }

                    articleMainText.setText(dataItem.getText());
                }
                else
                {
                    if(articleMainText.getVisibility() != View.GONE)
                    {
                        articleMainText.setVisibility(View.GONE);
                    }

                    if(articleSecondaryText.getVisibility() != View.VISIBLE)
                    {
                        articleSecondaryText.setVisibility(View.VISIBLE);
                    }

                    articleSecondaryText.setText(dataItem.getText());
                }
            }
            else
            {
                if(articleMainText.getVisibility() != View.GONE)
                {
                    articleMainText.setVisibility(View.GONE);
                }

                if(articleSecondaryText.getVisibility() != View.GONE)
                {
                    articleSecondaryText.setVisibility(View.GONE);
                }
            }


            // Example: 1 comment shows the singular string as it is; 4 fills the plural format
            // with 4; 0 or less hides the counter.
            if(dataItem.getCommentsCount()>0)
            {
                if(commentCountText.getVisibility()!= View.VISIBLE)
                    commentCountText.setVisibility(View.VISIBLE);

                if(dataItem.getCommentsCount() == 1)
                    commentCountText.setText(itemView.getContext().getString(R.string.article_comments_count_singular));
                else
                    commentCountText.setText(String.format(itemView.getContext().getString(R.string.article_comments_count_plural),
                            dataItem.getCommentsCount()));
            }
            else
            {
                if(commentCountText.getVisibility()!= View.GONE)
                    commentCountText.setVisibility(View.GONE);
            }


            GenericDraweeHierarchy hierarchy = articleImage.getHierarchy();
            // Type "Y" rows get the play overlay and an image click that goes to the video
            // handler. Other types clear the image click here, and the double-tap listener set
            // below may then replace it.
            if("Y".equals(dataItem.getType()))
            {
                Drawable videoPlayIcon = itemView.getContext().getResources().getDrawable(R.drawable.video_play_overlay);
                hierarchy.setControllerOverlay(videoPlayIcon);
                articleImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(videoPlayHandler != null)
                            videoPlayHandler.onArticleVideoPlay(dataItem);
                    }
                });
            }
            else
            {
                articleImage.setOnClickListener(null);
            }

            shareButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(shareHandler != null)
                        shareHandler.onArticleShare(dataItem);
                }
            });


            // One listener serves both the comment button and the count text, so either one opens
            // the comments for this article.
            View.OnClickListener commentTapListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(commentHandler != null)
                        commentHandler.onArticleComment(dataItem);
                }
            };
            commentButton.setOnClickListener(commentTapListener);
            commentCountText.setOnClickListener(commentTapListener);


            View.OnClickListener userTapListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // hasContributor is checked again at tap time, because rows without a
                    // contributor still get this listener.
                    if(userTapHandler != null && dataItem.hasContributor())
                        userTapHandler.onUserTap(dataItem.getContributor());
                }
            };
            contributorAvatar.setOnClickListener(userTapListener);
            contributorNick.setOnClickListener(userTapListener);


            favButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onFavToggle(dataItem);
                }
            });

            // For non-"Y" rows with media, a double tap on the image acts like a favorite tap.
            // toggle() flips the button first, because onFavToggle reads the already-flipped
            // state, the way a ToggleButton click leaves it.
            if(!"Y".equals(dataItem.getType()) && dataItem.getMediaUrl() != null)
            {
                articleImage.setOnClickListener(new DoubleClickListener()
                {
                    @Override
                    public void onSingleClick(View v)
                    {
                        // Nothing to do at the moment
                    }

                    @Override
                    public void onDoubleClick(View v)
                    {
                        favButton.toggle();
                        onFavToggle(dataItem);
                    }
                });
            }

            // Set last, from the article; setChecked does not fire the click listener, so binding
            // never sends a favorite request.
            favButton.setChecked(dataItem.isFavOn());
        }
    }

    /**
     * Expects favButton to already show the state the user asked for. Trace: a tap on an unchecked
     * button gives onValue true, which asks to favorite. With an inactive session the button goes
     * back to false and the not-active handler is told. While another request is pending, the
     * button is reverted and nothing is sent.
     */
    private void onFavToggle(final Article dataItem)
    {
        final boolean onValue = favButton.isChecked();

        if(!AppExpressApp.getUserSession().isActive())
        {
            favButton.setChecked(!onValue);
            if(favWhenNotActiveHandler != null)
                favWhenNotActiveHandler.onArticleFavNotActive(dataItem);
        }
        else
        {
            if(!waitingFavInform)
            {
                waitingFavInform = true;

                favButton.startAnimation(favClickAnimation);
                // On success the article's flag and count change by one even if the row was
                // rebound, but the extra-data line is refreshed only while it is still bound. On
                // failure the button is reverted only while the row still shows this article. In
                // every case the result animation plays and the pending flag is cleared.
                AppExpressApp.getInstance().sendFavToServer(dataItem.getId(), onValue, new OnInformToServer()
                {
                    @Override
                    public void onInformed(boolean success)
                    {
                        if(success)
                        {
                            dataItem.setFavOn(onValue);
                            if(onValue)
                                dataItem.setFavsCount(dataItem.getFavsCount() + 1);
                            else
                                dataItem.setFavsCount(dataItem.getFavsCount() - 1);
                            // the holder may show another article by now
                            if(dataItem == boundArticle)
                                updateExtraDataString(dataItem);
                        }
                        else if(dataItem == boundArticle)
                        {
                            favButton.setChecked(!onValue);
                        }

                        favButton.startAnimation(favClickResultAnimation);
                        waitingFavInform = false;
                    }
                });
            }
            else
            {
                favButton.setChecked(!onValue);
            }
        }
    }


    /**
     * Builds the line as date, then " via " plus the source for state-2 contributors, then a star
     * count. Example: 1 favorite appends the singular string, 3 fills the plural format with 3,
     * and 0 or less appends nothing. The result replaces the whole text, so calling it again after
     * a count change is enough.
     */
    public void updateExtraDataString(Article dataItem)
    {
        String extraData = Utils.getDateInfoString(dataItem.getUpdateTime(), itemView.getContext());
        if(dataItem.getContributor()!=null)
        {
            if(dataItem.getContributor().getState() == 2)
            {
                extraData += (" via " + dataItem.getContributor().getSource());
            }
        }

        if(dataItem.getFavsCount() == 1)
        {
            extraData += itemView.getContext().getString(R.string.article_stars_count_singular);
        }
        else if(dataItem.getFavsCount() > 1)
        {
            extraData += String.format(itemView.getContext().getString(R.string.article_stars_count_plural), dataItem.getFavsCount());
        }

        contributionExtraData.setText(extraData);
    }

}
