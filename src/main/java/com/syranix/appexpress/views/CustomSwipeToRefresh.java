/*
 * Lets a horizontal drag reach the child views instead of the pull-to-refresh gesture. When the
 * finger moves sideways more than the system touch slop, the rest of that gesture is never
 * intercepted; other events go to SwipeRefreshLayout's own interception check.
 */
package com.syranix.appexpress.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeToRefresh extends SwipeRefreshLayout{

	 private float mPrevX;

	 private boolean mDeclined;
	 /**
	  * The system's scaled distance for this screen's density before a move counts as a drag.
	  */
	 private int mTouchSlop;
	 
 
	 public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
	      super(context,attrs);
	      ViewConfiguration vc = ViewConfiguration.get(context);
	      mTouchSlop = vc.getScaledTouchSlop();
	 }

	 @Override
	 public boolean onInterceptTouchEvent(MotionEvent event) {
	  boolean allowSuperToIntercept = false;
	  switch(event.getAction()){
	  case MotionEvent.ACTION_DOWN:
	   // The down position is the reference for every later move, and clearing mDeclined starts
	   // each new gesture fresh.
	   mPrevX = MotionEvent.obtain(event).getX();
	   mDeclined = false;
	   allowSuperToIntercept = true;
	   break;
	  case MotionEvent.ACTION_MOVE:
	    
	   float eventX = event.getX();
	   float xDiff = Math.abs(eventX - mPrevX);

	   // a horizontal drag beyond the touch slop is left to the children
	   if (mDeclined || xDiff > mTouchSlop) {
	    mDeclined = true; // Memorize
	    allowSuperToIntercept = false;
	   } else {
	    allowSuperToIntercept = true;
	   }
	   break;
	  default:
	   allowSuperToIntercept = true;
	   break;
	  }

	  // Only events not already declined reach SwipeRefreshLayout's own check, which makes the
	  // final decision.
	  if (allowSuperToIntercept) {
	   allowSuperToIntercept = super.onInterceptTouchEvent(event);
	  }
	  return allowSuperToIntercept;
	 }
}
