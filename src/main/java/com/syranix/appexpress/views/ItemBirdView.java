/*
 * Builds a themed card that stacks a collection icon with its title beside it, an article image
 * with a play button laid over it, a main text, a continuation text and an actions box at the
 * bottom. The ThemeProperties constructor creates every child. onMeasure sizes each visible child
 * from the given width and theme percentages, sets their top margins, and sums their heights into
 * mTotalLength, which becomes the card's height. onLayout then places the children top to bottom
 * using those measured sizes and margins. Measuring and layout both read context, properties and
 * the children, and only the ThemeProperties constructor sets these.
 */
package com.syranix.appexpress.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.utils.UIUtils;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeProperties;

public class ItemBirdView extends FrameLayout {

	protected ImageView collectionIcon;
	protected TextView collectionTitle;
	protected ResizableImageView articleImg;
	protected TextView articleText;
	protected TextView articleTextCont;	
	protected ItemActionsBoxView itemActionBoxView;
	protected ImageButton playButton;

	/**
	 * Set only by the ThemeProperties constructor; the other constructors leave both null.
	 */
	protected Context context;
	protected ThemeProperties properties;

	public ItemBirdView(Context context) {
		super(context);
	}

	public ItemBirdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemBirdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Children are added in this order, and later children draw on top of earlier ones, so the
	 * play button, added right after the image, is drawn over it.
	 */
	public ItemBirdView(Context context, ThemeProperties properties) {
		super(context);
		this.context = context;
		this.properties = properties;

		setBackgroundResource(R.drawable.itembirdview_bg);

		// setPadding takes raw pixels, so this padding does not scale with screen density, unlike
		// the dp margins set during measuring.
		setPadding(10, 10, 10, 10);

		addIcon();

		restoreTextViews();

		addArticleImg();

		this.addItemActionsBoxView();
	}

	protected void addIcon() {
		collectionIcon = new ImageView(context);
		this.addView(collectionIcon);
	}

	/**
	 * Removes any existing title and text views and builds new ones, so it can also reset them; on
	 * a later call the new views are appended after all existing children.
	 */
	protected void restoreTextViews() {

		if(collectionTitle!=null) {
			this.removeView(collectionTitle);
			collectionTitle = null;
		}
		if(articleText!=null) {
			this.removeView(articleText);
			articleText = null;
		}
		if(articleTextCont!=null) {
			this.removeView(articleTextCont);
			articleTextCont = null;
		}

		collectionTitle = new TextView(context);
		collectionTitle.setPadding(10, 0, 0, 0);  
		collectionTitle.setTextColor(Color.BLACK);
		// Shadow radius 0.4 with a 1 px offset right and down, in the theme's shadow colour.
		collectionTitle.setShadowLayer(0.4f, 1, 1, properties.getColor("bird__item_fontShadowColor"));
		collectionTitle.setTextSize(12);
		collectionTitle.setTypeface(null, Typeface.BOLD);
		this.addView(collectionTitle);

		articleText = new TextView(context);
		LayoutParams articleTextLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		articleText.setLayoutParams(articleTextLayoutParams);
		articleText.setHorizontallyScrolling(false);
		articleText.setTextColor(properties.getColor("bird__item_fontColor"));
		articleText.setShadowLayer(0.6f, 1, 1, properties.getColor("bird__item_fontShadowColor"));
		// setTextSize(float) uses scaled pixels, so 19 here and 16 below follow the user's font
		// size setting.
		articleText.setTextSize(19);				
		this.addView(articleText);

		articleTextCont = new TextView(context);
		LayoutParams textContLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		articleTextCont.setLayoutParams(textContLayoutParams);
		articleTextCont.setHorizontallyScrolling(false);
		articleTextCont.setTextColor(properties.getColor("bird__articleContText_fontColor"));				
		articleTextCont.setTextSize(16);
		this.addView(articleTextCont);
	}

	protected void addArticleImg() {
		articleImg = new ResizableImageView(context);
		articleImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.addView(articleImg);
		
		playButton = new ImageButton(context);
		// Clearing the background leaves only the button's image visible over the article image.
		playButton.setBackgroundDrawable(null);
		this.addView(playButton);
	}

	protected void addItemActionsBoxView() {
		itemActionBoxView = new ItemActionsBoxView(context, properties);
		this.addView(itemActionBoxView);
	}

	public ImageView getCollectionIcon() {
		return collectionIcon;
	}

	public TextView getCollectionTitle() {
		return collectionTitle;
	}

	public ResizableImageView getArticleImg() {
		return articleImg;
	}

	public TextView getArticleText() {
		return articleText;
	}

	public TextView getArticleContText() {
		return articleTextCont;
	}
	
	public ItemActionsBoxView getItemActionBoxView() {
		return itemActionBoxView;
	}
	
	public ImageButton getPlayButton() {
		return playButton;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {		
		int width = r - l;
		int height = b - t;

		customLayout(width, height);
	}

	/**
	 * totalLength acts as a running y offset: each stacked child is placed at padding plus the
	 * heights and top margins already used, then adds its own height and margin. For example,
	 * width 400 with a collIcon left percent of 0.05 puts the icon at x = 10 + 20 = 30.
	 */
	protected void customLayout(int width, int height) {
		int totalLength = 0;
		int pleft = this.getPaddingLeft();
		int ptop = this.getPaddingTop();

		layoutWithTotals(collectionIcon, pleft + (int)(width * properties.getPercent("bird", "collIcon", "left")), 
				ptop + (int)(height * properties.getPercent("bird", "collIcon", "top")), 
				collectionIcon.getMeasuredWidth(), collectionIcon.getMeasuredHeight());
		totalLength += collectionIcon.getMeasuredHeight();

		// The title shares the icon's row: it starts at the icon's right edge and does not advance
		// totalLength.
		if(collectionTitle!=null && collectionTitle.getVisibility()==VISIBLE) {
			collectionTitle.setGravity(properties.getGravity("bird", "collectionTitle", "textAlign"));
			layoutWithTotals(collectionTitle, 
					pleft + collectionIcon.getMeasuredWidth(),
					ptop + (int)(height * properties.getPercent("bird", "collectionTitle", "top")), 
					collectionTitle.getMeasuredWidth(), collectionTitle.getMeasuredHeight());
		}

		if(articleImg!=null && articleImg.getVisibility()==VISIBLE) {
			// This top margin was written onto the layout params during onMeasure, so layout
			// relies on measuring having run first.
			int mtop = ((FrameLayout.LayoutParams)articleImg.getLayoutParams()).topMargin;

			layoutWithTotals(articleImg, 
					pleft + (int)(width * properties.getPercent("bird", "articleImg", "left")), 
					ptop + totalLength + mtop,
					articleImg.getMeasuredWidth(), articleImg.getMeasuredHeight());
			
			// The play button gets exactly the image's bounds, so it covers the image.
			if(playButton!=null && playButton.getVisibility()==VISIBLE){
				layoutWithTotals(playButton, 
						pleft + (int)(width * properties.getPercent("bird", "articleImg", "left")), 
						ptop + totalLength + mtop,
						articleImg.getMeasuredWidth(), articleImg.getMeasuredHeight());
			}

			totalLength += articleImg.getMeasuredHeight() + mtop;
		}

		if(articleText!=null && articleText.getVisibility()==VISIBLE) {
			articleText.setGravity(Gravity.LEFT);
			int mtop = ((FrameLayout.LayoutParams)articleText.getLayoutParams()).topMargin;

			layoutWithTotals(articleText, 
					pleft + (int)(width * properties.getPercent("bird", "articleText", "left")), 
					ptop + totalLength + mtop,
					articleText.getMeasuredWidth(), articleText.getMeasuredHeight());

			totalLength += articleText.getMeasuredHeight() + mtop;
		}

		if(articleTextCont!=null && articleTextCont.getVisibility()==VISIBLE) {
			articleTextCont.setGravity(Gravity.LEFT);
			int mtop = ((FrameLayout.LayoutParams)articleTextCont.getLayoutParams()).topMargin;

			layoutWithTotals(articleTextCont, 
					pleft + (int)(width * properties.getPercent("bird", "articleContText", "left")), 
					ptop + totalLength + mtop,
					articleTextCont.getMeasuredWidth(), articleTextCont.getMeasuredHeight());

			totalLength += articleTextCont.getMeasuredHeight() + mtop;
		}

		// The actions box is placed with no visibility check; its bottom margin only reserves
		// space in the measured height and does not affect its position.
		int mtop = ((FrameLayout.LayoutParams)itemActionBoxView.getLayoutParams()).topMargin;
		layoutWithTotals(itemActionBoxView, 
				pleft + (int)(width * properties.getPercent("itemActionsBox_land_left")), 
				ptop + totalLength + mtop,
				itemActionBoxView.getMeasuredWidth(), itemActionBoxView.getMeasuredHeight());
	}


	/**
	 * Converts a width and height into the right and bottom edges that layout() expects.
	 */
	protected void layoutWithTotals(View child, int left, int top, int width, int height) {
		child.layout(left, top, left + width, top + height) ;
	}

	/**
	 * Takes all four values as fractions of the parent size; for a 400 px parent, a left of 0.1
	 * and a width of 0.5 give x from 40 to 240.
	 */
	protected void layoutWithPercents(View child, int parentWidth, int parentHeight, float percentLeft,
			float percentTop, float percentWidth, float percentHeight) {
		int childLeft = (int)(parentWidth * percentLeft);
		int childTop = (int)(parentHeight * percentTop);
		int childRight = (int)(childLeft + parentWidth * percentWidth);
		int childBottom = (int)(childTop + parentHeight * percentHeight);

		child.layout(childLeft, childTop, childRight, childBottom) ;
	}

	/**
	 * Running height for one measure pass, added to by onMeasure and both text helpers, and reset
	 * at the start of each pass.
	 */
	private int mTotalLength;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mTotalLength = 0;

		int pleft = this.getPaddingLeft();
		int pright = this.getPaddingRight();
		int ptop = this.getPaddingTop();
		int pbottom = this.getPaddingBottom();


		// Only the sizes are read and the modes are ignored, so the card takes the offered width
		// as its own.
		int sw = MeasureSpec.getSize(widthMeasureSpec);
		int sh = MeasureSpec.getSize(heightMeasureSpec);

		String orientation;
		if(ScreenUtils.getScreen(context).isPortrait()) {
			orientation="port";
		} else {
			orientation="land";
		}

		int childWidth;
		int childHeight;

		// Vertical padding is counted once, up front.
		mTotalLength +=  ptop + pbottom;

		// The icon is square, with its side set as a percentage of the width. The padding is added
		// to each spec because measureChildWithMargins subtracts the parent padding again: with sw
		// 400 and a percent of 0.1, the spec is 10 + 10 + 40 = 60, and the icon ends up 40 px.
		childWidth = (int)(sw * properties.getPercent("bird", "collIcon", "width"));
		childHeight = childWidth;
		measureChildWithMargins(collectionIcon, 
				MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY),
				0,
				MeasureSpec.makeMeasureSpec(ptop + pbottom + childHeight, MeasureSpec.EXACTLY), 
				0);
		
		// Only the icon's height counts for the top row; the title beside it adds nothing.
		mTotalLength += childHeight;

		if(collectionTitle!=null && collectionTitle.getVisibility()==VISIBLE) {			
			// The title gets the width left over after the icon: 400 - (10 + 40) - 10 = 340. Its
			// height is unspecified, so it wraps its text.
			childWidth = sw - (pleft + childWidth) - pright;
			measureChildWithMargins(collectionTitle, 
					MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY),
					0,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
					0);
		}

		if(articleImg!=null && articleImg.getVisibility()==VISIBLE) {
			// The image gets the full inner width, and its height is left for the image view
			// itself to decide.
			childWidth = sw - pleft - pright;
			measureChildWithMargins(articleImg, 
					MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY),
					0,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
					0);
			
			if(playButton!=null && playButton.getVisibility()==VISIBLE){
				measureChildWithMargins(playButton, 
						MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY),
						0,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
						0);	
			}

			//dar margin top de 10
			LayoutParams llp = (LayoutParams) articleImg.getLayoutParams();
			// The 10 px top margin is applied only after measuring; it is vertical only, so it
			// does not change the width that measuring used.
			llp.setMargins(0, 10, 0, 0);
			articleImg.setLayoutParams(llp);

			int mtop = ((FrameLayout.LayoutParams)articleImg.getLayoutParams()).topMargin;

			// The image's share of the total height includes its margin, matching the offset
			// customLayout adds for it.
			childHeight = articleImg.getMeasuredHeight() + mtop;
			mTotalLength += childHeight;
		}

		if(articleText!=null && articleText.getVisibility()==VISIBLE) {
			onMeasureArticleText(orientation, sw, sh);			
		}

		if(articleTextCont!=null && articleTextCont.getVisibility()==VISIBLE) {
			onMeasureArticleTextCont(orientation, sw, sh);
		}

		// The actions box is measured whether or not it is visible, at the full inner width.
		childWidth = sw - pleft - pright;
		measureChildWithMargins(itemActionBoxView, 
				MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY),
				0,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				0);

		//dar margin top de 15 y margin bottom de 10
		LayoutParams llp = (LayoutParams) itemActionBoxView.getLayoutParams();
		// 15 dp above and 10 dp below, converted to pixels; both margins are added to the total
		// height.
		llp.setMargins(0, (int)UIUtils.convertDpToPixel(15, context), 0, (int)UIUtils.convertDpToPixel(10, context));
		itemActionBoxView.setLayoutParams(llp);

		int mtop = ((FrameLayout.LayoutParams)itemActionBoxView.getLayoutParams()).topMargin;
		int mbottom = ((FrameLayout.LayoutParams)itemActionBoxView.getLayoutParams()).bottomMargin;
		childHeight = itemActionBoxView.getMeasuredHeight() + mtop + mbottom;
		mTotalLength += childHeight;

		// The card's height ignores heightMeasureSpec and is exactly the sum of padding, child
		// heights and margins.
		setMeasuredDimension(sw, mTotalLength);
	}

	/**
	 * Sets horizontal padding as theme fractions of the parent width (400 px at 0.05 gives 20 px),
	 * measures the text at the full inner width with free height, sets a 20 dp top margin, and
	 * adds the height plus margin to mTotalLength.
	 */
	private void onMeasureArticleText(String orientation, int parentWidth, int parentHeight) {
		int parentPLeft = this.getPaddingLeft();
		int parentPRight = this.getPaddingRight();

		articleText.setPadding((int)(parentWidth * properties.getPercent("bird__articleText_paddingleft")), 0, 
				(int)(parentWidth * properties.getPercent("bird__articleText_paddingright")), 0);

		int childWidth = parentWidth - parentPLeft - parentPRight;
		measureChildWithMargins(articleText, 
				MeasureSpec.makeMeasureSpec(parentPLeft + parentPRight + childWidth, MeasureSpec.EXACTLY),
				0,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				0);

		//dar margin top de 20
		LayoutParams llp = (LayoutParams) articleText.getLayoutParams();
		llp.setMargins(0, (int)UIUtils.convertDpToPixel(20, context), 0, 0);
		articleText.setLayoutParams(llp);

		int mtop = ((FrameLayout.LayoutParams)articleText.getLayoutParams()).topMargin;
		int childHeight = articleText.getMeasuredHeight() + mtop;
		mTotalLength += childHeight;
	}

	/**
	 * Works the same way as onMeasureArticleText, but uses the continuation text's own padding
	 * keys.
	 */
	private void onMeasureArticleTextCont(String orientation, int parentWidth, int parentHeight) {
		int parentPLeft = this.getPaddingLeft();
		int parentPRight = this.getPaddingRight();

		articleTextCont.setPadding((int)(parentWidth * properties.getPercent("bird__articleContText_paddingleft")), 0, 
				(int)(parentWidth * properties.getPercent("bird__articleContText_paddingright")), 0);

		int childWidth = parentWidth - parentPLeft - parentPRight;
		measureChildWithMargins(articleTextCont, 
				MeasureSpec.makeMeasureSpec(parentPLeft + parentPRight + childWidth, MeasureSpec.EXACTLY),
				0,
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				0);

		//dar margin top de 20
		LayoutParams llp = (LayoutParams) articleTextCont.getLayoutParams();
		llp.setMargins(0,(int)UIUtils.convertDpToPixel(20, context), 0, 0);
		articleTextCont.setLayoutParams(llp);

		int mtop = ((FrameLayout.LayoutParams)articleTextCont.getLayoutParams()).topMargin;
		int childHeight = articleTextCont.getMeasuredHeight() + mtop;
		mTotalLength += childHeight;
	}

}
