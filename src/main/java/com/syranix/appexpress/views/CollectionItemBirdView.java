/*
 * Builds a collection tile in code from a bold title above a square, center-cropped icon, with
 * colors, alignment and sizes taken from ThemeProperties. onMeasure sums padding, the title row
 * and the icon row in mTotalLength and reports that as the height. customLayout then places the
 * title using theme left and top fractions and stacks the icon under it.
 */
package com.syranix.appexpress.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.quotes.shared.themes.ThemeProperties;

public class CollectionItemBirdView extends FrameLayout {

	
	protected Context context;
	/**
	 * Running height that onMeasure resets and then adds the padding and each child row to.
	 */
	private int mTotalLength;
	protected ThemeProperties properties;
	protected TextView 	collectionTitle ;
	protected ImageView collectionIcon;
	

	
	public CollectionItemBirdView(Context context) {
		super(context);
		
	}
	public CollectionItemBirdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public CollectionItemBirdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	/**
	 * Only this constructor creates the children; the standard constructors leave them and
	 * properties null.
	 */
	public CollectionItemBirdView(Context context, ThemeProperties properties) {
		super(context);
		
		this.context = context;
		this.properties =  properties;
		
		this.setBackgroundResource(R.drawable.itembirdview_bg);
		this.setPadding(10, 10, 10, 10);
		
		
		// The icon is added first and the title after it, so the title draws over the icon where
		// they overlap.
		addIcon() ;
		restoreTextViews();
		
		
	}
	
	
	public TextView getCollTitle() {
		return collectionTitle;
	}
	public ImageView getCollImage() {
		return collectionIcon;
	}
	
	
	protected void addIcon() {
		
		
		collectionIcon = new ImageView(context);
		// CENTER_CROP fills the square and trims whatever part of the image falls outside it.
		collectionIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);	
		addView(collectionIcon);
		
	}
	
	
	
	/**
	 * Calling it again detaches the earlier title before a new one is created, so the tile keeps
	 * one title.
	 */
	protected void restoreTextViews(){

		if (collectionTitle != null){
			removeView(collectionTitle);
			collectionTitle = null;
		}
		
		collectionTitle= new TextView(context);
		
		
		collectionTitle.setTextColor(properties.getColor("collbird__item_fontColor"));
		collectionTitle.setShadowLayer(0.4f, 1, 1, 
									   properties.getColor("collbird__item_fontShadowColor"));
		collectionTitle.setTextSize(12);
		// A null typeface with BOLD makes the framework use a bold form of the default font.
		collectionTitle.setTypeface(null, Typeface.BOLD);
		
		addView(collectionTitle);
	}
	
	/* *************************************
	*
	*		L A Y O U T  
	*
	***************************************/

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
	    int width = r - l; 
	    int height = b - t; 

	    customLayout(width, height);
	}
	
	
	/**
	 * Unlike onMeasure, the title's top here adds a theme fraction of the tile height to the
	 * padding and margin.
	 */
	protected void customLayout(int width, int height){
		
	
		int 	mtop = 0;
	    int 	totalLength = 0;
		int 	pleft = getPaddingLeft();
        int 	ptop = getPaddingTop();
	   
    
	  
        if(collectionTitle != null) {
	    	
	    	// The text alignment is a theme value applied on every layout pass.
	    	collectionTitle.setGravity (properties.getGravity("collbird", "collectionTitle", "textAlign"));
	    	
	    	
	    	mtop = ((MarginLayoutParams)collectionTitle.getLayoutParams()).topMargin;
		    
	    	layoutWithTotals(collectionTitle, 
					pleft + (int)(width * properties.getPercent("collbird", "collectionTitle","left")),
					(int)(height * properties.getPercent("collbird", "collectionTitle","top")) + ptop + mtop,
					collectionTitle.getMeasuredWidth(),
					collectionTitle.getMeasuredHeight());
	    	
	    }
	    
	    // The icon goes below the title row; mtop here is the title's top margin, or 0 when the
	    // title is missing.
	    totalLength += collectionTitle.getMeasuredHeight() + mtop;
	    
	    
	    	// The icon is always laid out and its left edge is a theme fraction of the full width.
	    	mtop = ((MarginLayoutParams)collectionIcon.getLayoutParams()).topMargin;
		    layoutWithTotals(collectionIcon, 
					pleft + (int)(width * properties.getPercent("collbird", "collIcon","left")),
					ptop + totalLength + mtop,
					collectionIcon.getMeasuredWidth(),
					collectionIcon.getMeasuredHeight());
		    
		    totalLength += collectionIcon.getMeasuredHeight() + mtop;
		    
		  
    
	}
	
		
	
	
	/**
	 * Turns a size into the four edges that View.layout expects.
	 */
	protected void layoutWithTotals(View child, int left, int top, int width, int height){
		child.layout(left, 
					 top, 
					 left + width, 
					 top + height);
	}
	
	

	
	/**
	 * Each edge is a fraction of the parent size; parent width 600 with left 0.1 and width 0.5
	 * gives edges 60 and 360.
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
		
		// Reset first, since the rows below add to it on every measure pass.
		mTotalLength = 0;
        
		int pleft = getPaddingLeft();
        int pright = getPaddingRight();
        int ptop = getPaddingTop();
        int pbottom = getPaddingBottom();

        // 3.- Modificamos la alturaTotal con las medidas totales.
        int pvertical = ptop + pbottom;
        
        mTotalLength += pvertical;
        
        int childWidth;
        int childHeight;
        
        //--------------
        int sw = MeasureSpec.getSize(widthMeasureSpec);
        
        
        // situamos el titulo primero
        //-------------------------------------------
        if(collectionTitle != null) {
        	
                    
            childWidth = sw - pleft - pright;
            
            // Padding is added back into the spec because measureChildWithMargins removes the
            // parent padding and the child margins again.
            measureChildWithMargins(collectionTitle, 
  	  							MeasureSpec.makeMeasureSpec(pleft + pright + childWidth, MeasureSpec.EXACTLY), 
  	  							0,
  	  							MeasureSpec.makeMeasureSpec(0 , MeasureSpec.UNSPECIFIED), 
  	  							0);
	    
		    
		  	// The 10-pixel top margin is set after measuring; customLayout reads the same value
		  	// back.
		  	LayoutParams llp = (LayoutParams) collectionTitle.getLayoutParams();
		 	 llp.setMargins(0,10, 0, 0);
		 	 collectionTitle.setLayoutParams(llp);
		  	
		
		 	int mtop = ((MarginLayoutParams)collectionTitle.getLayoutParams()).topMargin;
		    
		    childHeight = collectionTitle.getMeasuredHeight() + mtop;
		    
		        mTotalLength += childHeight;
		
        }
        
        
        
        //-----------------------------------------
        
        int currSquareWidth = (int) (sw *  properties.getPercent("collbird", "collIcon","width"));
        // The icon's height target copies its width; with sw 600 and a width fraction of 0.3 both
        // are 180.
        int currSquareHeight = currSquareWidth;
        
        
        // Both specs add the padding back so the icon is measured against the square size once the
        // padding and margins are taken off again.
        measureChildWithMargins(collectionIcon, MeasureSpec.makeMeasureSpec(pleft + pright + currSquareWidth, MeasureSpec.EXACTLY), 0,
   								MeasureSpec.makeMeasureSpec(ptop + pbottom + currSquareHeight, MeasureSpec.EXACTLY), 0);
        
        
        LayoutParams llp = (LayoutParams) collectionIcon.getLayoutParams();
	 	 llp.setMargins(0,10, 0, 0);
	 	 collectionIcon.setLayoutParams(llp);
	 	 
	 	int mtop = ((MarginLayoutParams)collectionIcon.getLayoutParams()).topMargin;
	 	
	 	// The row height includes the 10-pixel top margin, so the example icon adds 190.
	 	currSquareHeight = currSquareHeight + mtop;
               
        
	 	
	 	
        mTotalLength += currSquareHeight;
        
		
        // The width follows the parent spec size, while the height is the summed rows.
        setMeasuredDimension(sw, mTotalLength);
	}
	
	
	
}
