/*
 * Builds and positions one home-feed card in code: an article image with an overlaid play button,
 * the article text, an avatar with a caption beside it, and an actions box at the bottom. The
 * theme-property constructor creates each child and adds it to the frame. onMeasure sizes the
 * children top to bottom and adds their heights into the shared mTotalLength field, which becomes
 * the card's height. onLayout then stacks the children in the same order, using theme percentages
 * of the card width for left offsets and the top margins that onMeasure put into each child's
 * layout params.
 */
package com.syranix.appexpress.views;

import android.content.Context;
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

public class CollHomeItemBirdView extends FrameLayout {

	
	/**
	 * Stays null when the view is built through the three standard constructors; only the
	 * ThemeProperties constructor sets it and creates the children, so the measure and layout code
	 * needs that constructor.
	 */
	protected Context context;
	protected ThemeProperties properties;
	protected ImageView avatarContImage;
	protected TextView articleContText;
	/**
	 * Running card height; onMeasure resets it and then adds padding and each child row, including
	 * the rows added by the private measure helpers.
	 */
	private int mTotalLength;
	protected ResizableImageView articleImg;
	protected TextView articleText;
	protected ItemActionsBoxView itemActionBoxView;
	protected ImageButton playButton;
	
	
	public CollHomeItemBirdView(Context context) {
		super(context);
	}

	public CollHomeItemBirdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CollHomeItemBirdView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CollHomeItemBirdView(Context context, ThemeProperties aProperties) {
		super(context);
		this.context = context;
		this.properties = aProperties;
		
		// The padding of 10 pixels on every side is the value that onMeasure and customLayout read
		// back through the getPadding methods.
		this.setBackgroundResource(R.drawable.itembirdview_bg);
		this.setPadding(10, 10, 10, 10);
		
		// Children are added in this order, and a FrameLayout draws later children over earlier
		// ones, so the images and the actions box draw above the two text views.
		restoreTextViews();
		
		addAvatarImg();
		addArticleImg();
		
		addItemActionsBoxView();
		
	}
	

	
	protected void restoreTextViews(){
		
		articleText = new TextView(context);
		FrameLayout.LayoutParams articleTextLayoutParams = 
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
							 FrameLayout.LayoutParams.WRAP_CONTENT);
		
		articleText.setLayoutParams(articleTextLayoutParams);
		articleText.setHorizontallyScrolling(false);
		articleText.setTextColor(properties.getColor("collhomebird__item_fontColor"));
		articleText.setShadowLayer(0.6f, 1, 1, 
								   properties.getColor("collhomebird__item_fontShadowColor"));
		articleText.setTextSize(19);
		
		addView(articleText);
		
		
		//----------------------
		
		if (articleContText != null){
			// Called again, this detaches the previous caption view first, so the frame keeps only
			// one caption.
			removeView(articleContText);
			articleContText = null;
		}
		
		articleContText = new TextView(context);
		FrameLayout.LayoutParams textContLayoutParams = 
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
							 FrameLayout.LayoutParams.WRAP_CONTENT);
		
		articleContText.setLayoutParams(textContLayoutParams);
		articleContText.setHorizontallyScrolling(false);
		articleContText.setTextColor(properties.getColor("collhomebird__articleContText_fontColor"));
		articleContText.setTextSize(16);
		
		addView(articleContText);
	}
	
	
	
	protected void addAvatarImg(){
		
		avatarContImage = new ImageView(context);
		avatarContImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(avatarContImage);
		
	}
	
	
	/**
	 * No layout params are given, so the image and the play button get the FrameLayout defaults
	 * (MATCH_PARENT) when they are added; the measure code depends on that.
	 */
	protected void addArticleImg(){
		articleImg = new ResizableImageView(context);
		articleImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(articleImg);
		
		
		// Added right after the image so that it draws over the image; customLayout gives it the
		// image's bounds.
		playButton  = new ImageButton(context); 
        // Clearing the background leaves only the button's image visible over the article picture.
        playButton.setBackgroundDrawable(null);
		addView(	playButton );
	}
	
	

	/**
	 * The box inflates its own layout from the resources and is sized by onMeasure to the full
	 * inner width.
	 */
	protected void addItemActionsBoxView(){
		itemActionBoxView = new ItemActionsBoxView(context, properties);
		addView(itemActionBoxView);
	}
	
	
	
	

	public ResizableImageView getArticleImg() {
		return articleImg;
	}

	public TextView getArticleText() {
		return articleText;
	}

	public ImageView getAvatarContImage() {
		return avatarContImage;
	}
	
	public TextView getArticleContText() {
		return articleContText;
	}

	
	public ItemActionsBoxView getItemActionBoxView() {
		return itemActionBoxView;
	}
	
	
	public ImageButton getPlayButton() {
		return playButton;
	}

	
	
	
	/* *************************************
	*
	*		L A Y O U T  
	*
	***************************************/

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	    // The width includes padding, so every percentage offset in customLayout is a fraction of
	    // the whole card width.
	    int width = r - l; 
	    int height = b - t; 

	    customLayout(width, height);
	}
	
	
	/**
	 * Places children with a running totalLength that follows the same order and margins onMeasure
	 * used. Example: padding 10, width 720 and an articleImg left percent of 0.05 put the image's
	 * left edge at 10 + 36 = 46.
	 */
	protected void customLayout(int width, int height){
		
	    int 	totalLength = 0;
		int 	pleft = getPaddingLeft();
        int 	ptop = getPaddingTop();
	   
	    
	    int mtop;
	    // A hidden or missing image takes no space, so the article text moves up to the top
	    // padding.
	    if( articleImg != null && articleImg.getVisibility() == View.VISIBLE) {
	    	mtop = ((MarginLayoutParams)articleImg.getLayoutParams()).topMargin;
		    layoutWithTotals(articleImg, 
					pleft + (int)(width * properties.getPercent("collhomebird", "articleImg","left")),
					ptop + totalLength + mtop,
					articleImg.getMeasuredWidth(),
					articleImg.getMeasuredHeight());
		    
		    
		    
		    if( playButton != null && playButton.getVisibility() == View.VISIBLE) {
		    	
		    	// the play button covers the article image
		    	layoutWithTotals(playButton, 
						pleft + (int)(width * properties.getPercent("collhomebird", "articleImg","left")),
						ptop + totalLength + mtop, 
						articleImg.getMeasuredWidth(),
						articleImg.getMeasuredHeight());
		 }
		    // The image row adds its top margin as well, matching the 10 pixels onMeasure added
		    // for it.
		    totalLength += articleImg.getMeasuredHeight() + mtop;
		    
		   
		    
	    }
	    
	    if(articleText != null && articleText.getVisibility() ==  View.VISIBLE){
	    	articleText.setGravity(Gravity.LEFT);	
	    	
	 
	    	mtop = ((MarginLayoutParams)articleText.getLayoutParams()).topMargin;
		    layoutWithTotals(articleText, 
							 pleft + (int)(width * properties.getPercent("collhomebird", "articleText","left")), 
							 ptop + totalLength + mtop,  
							 articleText.getMeasuredWidth(),
							 articleText.getMeasuredHeight());
		    
		    
			
	    	totalLength += articleText.getMeasuredHeight() + mtop;
	    	
	    }
	   
	    
	    
	    
	    	// The avatar has no visibility check; it is always placed below whatever rows came
	    	// before it.
	    	mtop = ((MarginLayoutParams)avatarContImage.getLayoutParams()).topMargin;
		    layoutWithTotals(avatarContImage, 
					pleft + (int)(width * properties.getPercent("collhomebird", "avatarContImage","left")),
					ptop + totalLength + mtop,
					avatarContImage.getMeasuredWidth(),
					avatarContImage.getMeasuredHeight());
		    
		    
		    // avatarLength keeps the avatar row height, and mtop still holds the avatar's top
		    // margin for the caption below.
		    int avatarLength = avatarContImage.getMeasuredHeight() + mtop;
		    
		   
	    // Caption top = avatar top + half the avatar height − half the caption height; with a
	    // 120-pixel avatar and a 40-pixel caption it sits 40 pixels below the avatar's top edge.
	    if(articleContText != null && articleContText.getVisibility() ==  View.VISIBLE){
	    	
	    	articleContText.setGravity(Gravity.LEFT);
	    	// placed to the right of the avatar, vertically centered on it
	    	layoutWithTotals( articleContText, 
							  pleft + avatarContImage.getMeasuredWidth()+ (int)(width * properties.getPercent("collhomebird", "articleContText","left")),  
							  ptop + totalLength + mtop  + avatarContImage.getMeasuredHeight() / 2  -  articleContText.getMeasuredHeight()/2,
							  articleContText.getMeasuredWidth(),
							  articleContText.getMeasuredHeight());
	    	
		    
		    // The caption's height counts only when the avatar row measured zero; otherwise the
		    // caption is inside the avatar's row.
		    if(avatarLength != 0){
		    	totalLength += avatarLength;
		    } else{
		    	totalLength += articleContText.getMeasuredHeight();
		    }	
	    } else {
	    	totalLength += avatarLength;
	    }
	   
	 
    	// The left offset reads the single key "itemActionsBox_land_left" for both orientations.
    	mtop = ((MarginLayoutParams)itemActionBoxView.getLayoutParams()).topMargin;
    	
	    layoutWithTotals( itemActionBoxView, 
  						  pleft + (int)(width * properties.getPercent("itemActionsBox_land_left")),  
  						  ptop + totalLength + mtop,
  						  itemActionBoxView.getMeasuredWidth(),
  						  itemActionBoxView.getMeasuredHeight());
    
	}
	
		
	
	
	/**
	 * Takes a size, not right and bottom edges, and turns it into the four edges that View.layout
	 * expects.
	 */
	protected void layoutWithTotals(View child, int left, int top, int width, int height){
		child.layout(left, 
					 top, 
					 left + width, 
					 top + height);
	}
	
	
	
	/**
	 * Every value is a fraction of the parent size; for example a parent width of 720 with left
	 * 0.1 and width 0.5 gives edges 72 and 432.
	 */
	protected void layoutWithPercents(View child, int parentWidth, int parentHeight, 
										  float percentLeft, float percentTop, 
										  float percentWidth, float percentHeight){
		
		
		int childLeft = (int)(parentWidth * percentLeft );  
		int childTop = (int)(parentHeight * percentTop );  
		
		int childRight = (int)(childLeft + parentWidth * percentWidth);
		int childBottom = (int)(childTop + parentHeight * percentHeight);
		
		child.layout(childLeft, childTop, childRight, childBottom);
	}
	
	
	
	
	
	/* *************************************
	*
	*		M • E • A • S • U • R • E 
	*
	***************************************/
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Reset first, because this field adds rows across several calls and would otherwise grow
		// on each measure pass.
		mTotalLength = 0;
        
		int pleft = getPaddingLeft();
        int pright = getPaddingRight();
        int ptop = getPaddingTop();
        int pbottom = getPaddingBottom();

        // 3.- Modificamos la alturaTotal con las medidas totales.
        int pvertical = ptop + pbottom;
        
        // Both paddings are counted once here, so no child row adds them again.
        mTotalLength += pvertical;
        
        int childWidth;
        int childHeight;
        
        //--------------
        int sw = MeasureSpec.getSize(widthMeasureSpec);
        int sh = MeasureSpec.getSize(heightMeasureSpec);
        
        //---------------------------------
        String orientation;
        // The orientation string is passed on to the text measure helpers.
        if(ScreenUtils.getScreen(context).isPortrait()){
        	orientation = "port";
        }else{
        	orientation = "land";
        }
        
        
        
        if(articleImg != null && articleImg.getVisibility() ==  View.VISIBLE){
        	
        	
        	//------------------------------------------------------------------
            // situamos la imagen
            childWidth = sw - pleft - pright;
            
            // The spec size adds the padding back because measureChildWithMargins subtracts the
            // parent padding and child margins; with sw 720 and padding 10, a MATCH_PARENT child
            // gets exactly 700 minus its horizontal margins. The unspecified height lets the image
            // choose its own height.
            measureChildWithMargins( articleImg,
  	  							   	 MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY), 0,
  	  							   	 MeasureSpec.makeMeasureSpec(0 , MeasureSpec.UNSPECIFIED), 0);

            
            if(playButton != null && playButton.getVisibility() ==  View.VISIBLE){
            	
                
                measureChildWithMargins( playButton,
      	  							   	 MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY), 0,
      	  							   	 MeasureSpec.makeMeasureSpec(0 , MeasureSpec.UNSPECIFIED), 0);

            }
            
            
            // The 10-pixel top margin is written into the params after measuring, so customLayout
            // and the row height below both use it.
            LayoutParams llp = (LayoutParams) articleImg.getLayoutParams();
        	llp.setMargins(0,10, 0, 0);
        	articleImg.setLayoutParams(llp);
        	
        	int mtop = ((MarginLayoutParams)articleImg.getLayoutParams()).topMargin;
                   
            
            // Example: an image measured 400 high with its 10-pixel margin adds 410 to the card
            // height.
            childHeight = articleImg.getMeasuredHeight() + mtop;
            
            
            mTotalLength += childHeight;
        }
        
        
        //-------------------------------------------
        if(articleText != null && articleText.getVisibility() ==  View.VISIBLE){
        	// Adds the article text row (measured height plus a 20 dp top margin) to mTotalLength.
        	onMeasureArticleText(orientation, sw, sh);
        }
        
        //-------------------------------------------
        onMeasureAvatarContImage(sw);
        
        //-------------------------------------------
        if(articleContText != null && articleContText.getVisibility() ==  View.VISIBLE){
        	// Measures the caption but adds nothing to mTotalLength; its height is only used in
        	// layout when the avatar row is zero.
        	onMeasureArticleTextCont(orientation, sw, sh);
        }
        
        //----------------
        

        
		//------------------------------------------------------------------
        // situamos la caja de acciones
        childWidth = sw - pleft - pright;
        
        // Same padding add-back as for the image, so the box spans the inner width.
        measureChildWithMargins( itemActionBoxView,
  							   	 MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY), 0,
  							   	 MeasureSpec.makeMeasureSpec(0 , MeasureSpec.UNSPECIFIED), 0);
        
        
        
        //--------------------------------
        LayoutParams llp = (LayoutParams) itemActionBoxView.getLayoutParams();
    	 // The 15 dp top and 10 dp bottom margins are converted to pixels for this screen's
    	 // density; both count in this row's height below.
    	 llp.setMargins(0,(int)UIUtils.convertDpToPixel(15, context), 0, (int)UIUtils.convertDpToPixel(10, context));
    	 itemActionBoxView.setLayoutParams(llp);
        
    	
    	int mtop = ((MarginLayoutParams)itemActionBoxView.getLayoutParams()).topMargin;
        int mbottom = ((MarginLayoutParams)itemActionBoxView.getLayoutParams()).bottomMargin;
               
        
        // Example: a box 48 high with margins of 30 and 20 pixels (about 2x density) adds 98.
        childHeight = itemActionBoxView.getMeasuredHeight() + mtop + mbottom;
        
        
        mTotalLength += childHeight;
        
		
		// The width is taken as given by the parent spec, whatever its mode; only the height comes
		// from the summed rows.
		setMeasuredDimension(sw, mTotalLength);
	}
	

	
	
	
	/**
	 * Adds its row to mTotalLength, so it must only be called from onMeasure after the reset.
	 */
	private void onMeasureArticleText(String orientation, int parentWidth, int parentHeight){
		

		// creamos el paddingleft y right de texto del articulo-------------------
		
        int pleft = getPaddingLeft();
        int pright = getPaddingRight();
    
		// The side padding is a theme fraction of the parent width; 0.05 of 720 gives 36 pixels on
		// that side.
		articleText.setPadding((int)(parentWidth  *  properties.getPercent("collhomebird__articleText_paddingleft" )),
									  0,
									  (int)(parentWidth *  properties.getPercent("collhomebird__articleText_paddingright" )),
									  0);
		
		
		
		int childWidth = parentWidth - pleft - pright;
	    
	    
	    // The parent's horizontal padding is added back into the spec, so the text measures at the
	    // inner width with its own padding inside.
	    measureChildWithMargins(articleText, 
	   					MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY), 0,
	   					MeasureSpec.makeMeasureSpec(0 , MeasureSpec.UNSPECIFIED), 0);
	    

	    LayoutParams llp = (LayoutParams) articleText.getLayoutParams();
	 	 // The 20 dp top margin is set after measuring and is then read back as mtop for this row.
	 	 llp.setMargins(0,(int)UIUtils.convertDpToPixel(20, context), 0, 0);
	 	 articleText.setLayoutParams(llp);
	  	
	
	 	int mtop = ((MarginLayoutParams)articleText.getLayoutParams()).topMargin;
	    
	    int childHeight = articleText.getMeasuredHeight() + mtop;
	    
	        mTotalLength += childHeight;
		
	}
	
	
	

	
	/**
	 * Sets the margin before measuring, so measureChildWithMargins already subtracts the 20 dp top
	 * margin from the height spec.
	 */
	private void onMeasureAvatarContImage( int parentWidth) {
		
		
		
		int pleft = getPaddingLeft();
        int pright = getPaddingRight();
		
        LayoutParams llp = (LayoutParams) avatarContImage.getLayoutParams();
	 	 llp.setMargins(0,(int)UIUtils.convertDpToPixel(20, context), 0, 0);
	 	avatarContImage.setLayoutParams(llp);
        
		int mtop = ((MarginLayoutParams)avatarContImage.getLayoutParams()).topMargin;
		
        // The side is a theme fraction of the parent width; with 720 and 0.15 it is 108 pixels,
        // and the height target copies it.
        int currSquareWidth = (int) (parentWidth *  properties.getPercent("collhomebird", "avatarContImage","width"));
        int currSquareHeight = currSquareWidth;
        
        
        // Padding and margin are added back into the specs because measureChildWithMargins takes
        // the parent padding and the child margins off again.
        measureChildWithMargins(avatarContImage, 
				MeasureSpec.makeMeasureSpec(pleft + pright + currSquareWidth, MeasureSpec.EXACTLY), 0,
				MeasureSpec.makeMeasureSpec(currSquareHeight + mtop, MeasureSpec.EXACTLY), 0);
        
        
        // The row height is counted as the square side plus its top margin, the same amount
        // customLayout uses as avatarLength.
        mTotalLength += currSquareHeight + mtop;
	

	
	}
	

	
	
	
	/**
	 * Only sets the padding and measures; adds nothing to mTotalLength, unlike
	 * onMeasureArticleText.
	 */
	private void onMeasureArticleTextCont(String orientation, int parentWidth, int parentHeight){
		

		// creamos el paddingleft y right del texto junto al avatar-------------------
		
        int pleft = getPaddingLeft();
        int pright = getPaddingRight();
    
		// The side padding is a theme fraction of the parent width, so it grows with wider
		// screens.
		articleContText.setPadding((int)(parentWidth  *  properties.getPercent("collhomebird__articleContText_paddingleft" )),
									  0,
									  (int)(parentWidth *  properties.getPercent("collhomebird__articleContText_paddingright" )),
									  0);
		
		
		
		int childWidth = parentWidth - pleft - pright;
	    
	    // The width spec covers the full inner width, although customLayout shifts the caption
	    // right by the avatar width.
	    measureChildWithMargins(articleContText, 
	   					MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY), 0,
	   					MeasureSpec.makeMeasureSpec(0 , MeasureSpec.UNSPECIFIED), 0);
	    
		
	}
	
	
	
	
}
