/*
 * Keeps a floating action button's current mode and maps that mode to the drawable it should show.
 */
package com.syranix.appexpress.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.syranix.appexpress.R;

public class FabImageButton extends ImageButton{

	
	/**
	 * Null until setFabState is called.
	 */
	private FabState mState;
	
	
	public FabImageButton(Context context) {
		super(context);
	}
	public FabImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public FabImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	public void setFabState(FabState aState){
		mState = aState;
	}
	public FabState getFabState(){
		return mState;
	}
	
	
	

	/**
	 * Chooses the icon from the current state, checked in order.
	 */
	public int getImgResourceId(){
		if(mState == FabState.sendSugg){
			return R.drawable.fab_ic_create;
			
		}else  if(mState == FabState.subscribeColl){
			return R.drawable.fab_ic_add;
		}else{
			// 0 is returned when no state is set, and Android never uses 0 as a valid resource id,
			// so callers must treat it as no image.
			return 0;
		}
	}
	
	
	
	
	

	public enum FabState {
		sendSugg, subscribeColl
	}
	

	
}
