package com.syranix.appexpress.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.interfaces.BirdViewAdapterListener;
import com.syranix.appexpress.interfaces.ItemBirdViewBaseActivity;
import com.syranix.appexpress.themes.ThemeFactoryAppExpress;
import com.syranix.appexpress.views.CollHomeItemBirdView;
import com.syranix.appexpress.views.ItemActionsBoxView;
import com.syranix.appexpress.views.ItemBirdView;
import com.syranix.appexpress.views.ResizableImageView;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.utils.ImageDisplayer;

import java.util.List;

/**
 * Bird view list: position 0 is the spacer under the collection header, position 1 shows the
 * first article in the collection-home cell and every later position an article in a plain item
 * cell (ThemeFactoryAppExpress.getItemBirdView). The share button asks the hosting activity to
 * share the article, and a tap on a cell goes to the listener.
 */
public class BirdViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_COLL_HOME_ITEM = 1;
	private static final int TYPE_ITEM = 2;

	private Context mContext;
	private List<Article> mArticles;
	private BirdViewAdapterListener mListener;

	static class BirdViewHolder extends RecyclerView.ViewHolder {
		BirdViewHolder(View itemView) {
			super(itemView);
		}
	}

	public BirdViewAdapter(Context context, List<Article> articles) {
		mContext = context;
		mArticles = articles;
	}

	public void setBirdViewAdapterListener(BirdViewAdapterListener listener) {
		mListener = listener;
	}

	public void releaseBirdViewAdapterListener(BirdViewAdapterListener listener) {
		if (mListener != null && mListener == listener) {
			mListener = null;
		}
	}

	@Override
	public int getItemCount() {
		// the header spacer plus one cell per article
		return (mArticles != null ? mArticles.size() : 0) + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : (position == 1 ? TYPE_COLL_HOME_ITEM : TYPE_ITEM);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type is the first position that uses that cell kind.
		View cell = ThemeFactoryAppExpress.getItemBirdView(mContext, viewType);
		int height = (cell.getLayoutParams() != null) ? cell.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
		cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return new BirdViewHolder(cell);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (position == 0) {
			return;
		}
		final Article article = mArticles.get(position - 1);
		View cell = holder.itemView;

		if (cell instanceof CollHomeItemBirdView) {
			CollHomeItemBirdView collHomeCell = (CollHomeItemBirdView) cell;
			bindArticle(article, collHomeCell.getArticleImg(), collHomeCell.getPlayButton(),
					collHomeCell.getArticleText(), collHomeCell.getArticleContText(),
					collHomeCell.getItemActionBoxView());
			ImageView avatar = collHomeCell.getAvatarContImage();
			if (article.hasContributor() && article.getContributor().getAvatar() != null) {
				ImageDisplayer.getInstance().displayRemoteImage(mContext, article.getContributor().getAvatar(), avatar);
			} else {
				avatar.setImageDrawable(null);
			}
		} else if (cell instanceof ItemBirdView) {
			ItemBirdView itemCell = (ItemBirdView) cell;
			bindArticle(article, itemCell.getArticleImg(), itemCell.getPlayButton(),
					itemCell.getArticleText(), itemCell.getArticleContText(),
					itemCell.getItemActionBoxView());
			Collection coll = article.getCollection();
			if (coll != null) {
				itemCell.getCollectionTitle().setText(coll.getTitle());
				ImageDisplayer.getInstance().displayRemoteImage(mContext, coll.getIcon(), itemCell.getCollectionIcon());
			}
		}

		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemBirdViewClick(article);
				}
			}
		});
	}

	/**
	 * Fills the parts both cell kinds share: the image (a video shows its thumbnail under the play
	 * button, which opens the article), the text, the contributor's nick and the share button.
	 */
	private void bindArticle(final Article article, ResizableImageView articleImg, ImageButton playButton,
			TextView articleText, TextView contText, ItemActionsBoxView actionsBox) {

		boolean isVideo = "Y".equals(article.getType());
		if (isVideo && article.getThumbUrl() != null) {
			articleImg.setVisibility(View.VISIBLE);
			ImageDisplayer.getInstance().displayRemoteImage(mContext, article.getThumbUrl(), articleImg);
		} else if (!isVideo && article.getMediaUrl() != null) {
			articleImg.setVisibility(View.VISIBLE);
			ImageDisplayer.getInstance().displayArticleImage(mContext, article, articleImg);
		} else {
			articleImg.setImageDrawable(null);
			articleImg.setVisibility(View.GONE);
		}

		if (isVideo && articleImg.getVisibility() == View.VISIBLE) {
			playButton.setImageResource(R.drawable.video_play_overlay);
			playButton.setVisibility(View.VISIBLE);
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemBirdViewClick(article);
					}
				}
			});
		} else {
			playButton.setOnClickListener(null);
			playButton.setVisibility(View.GONE);
		}

		if (article.hasText()) {
			articleText.setVisibility(View.VISIBLE);
			articleText.setText(article.getFormattedText());
		} else {
			articleText.setVisibility(View.GONE);
		}

		if (article.hasContributor()) {
			contText.setVisibility(View.VISIBLE);
			contText.setText(article.getContributor().getNick());
		} else {
			contText.setVisibility(View.GONE);
		}

		actionsBox.getShareButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ItemBirdViewBaseActivity) mContext).triggerShare(article);
			}
		});
	}
}
