/*
 * Shows a splash activity that ends after a delay or on the first touch, whichever comes first, by
 * calling the subclass's exitSplash. onCreate lets the subclass set its application object, then
 * posts a delayed runnable on a Handler. A touch cancels that runnable and exits at once, and
 * onDestroy removes it if it is still pending. The static isSplashFinish flag is shared by every
 * instance; it marks that the exit has begun and gates onExitSplash.
 */
package com.syranix.quotes.shared.screens;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.syranix.quotes.shared.app.QuotesApp;

public abstract class SplashScreen extends FragmentActivity {
		
	protected boolean isInFront;
	/**
	 * Delay in milliseconds before the splash exits on its own, read once when the timer is posted
	 * from onCreate.
	 */
	protected int _splashTime = 4000; 
	
	protected Handler _exitHandler = null;  
	protected Runnable _exitRunnable = null;  
	protected static boolean isSplashFinish = false;
	
	protected QuotesApp mQuotesApp;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setApplicationClass();
		isSplashFinish = false;
		startSplashThread();
	}
	
	
	private void startSplashThread() {
		
        _exitRunnable = new Runnable() {
            public void run() {
                isSplashFinish = true;
                onExitSplash();
            }
        };
     
        _exitHandler = new Handler();
        _exitHandler.postDelayed(_exitRunnable, _splashTime);
        isSplashFinish = false;
	}
	
	 /* Handles splash screen touch event */
	@Override  
    public boolean onTouchEvent(MotionEvent evt) {  
        // Only the first press before the timer fires counts. Removing the pending runnable keeps
        // exitSplash from running a second time when the delay ends, and once the flag is set
        // later touches are consumed without acting.
        if(evt.getAction() == MotionEvent.ACTION_DOWN && !isSplashFinish){
            _exitHandler.removeCallbacks(_exitRunnable);  
            isSplashFinish = true;
            onExitSplash();
        } 
        return true;  
    }
	
	protected void onExitSplash(){
		if(isSplashFinish){
			exitSplash();
		}
	}
	
	private void onCancelSplash(){	    		
        _exitHandler.removeCallbacks(_exitRunnable);  
        _exitHandler = null;
        _exitRunnable = null;
	}
	  

	@Override
	public void onResume() {
		super.onResume();
		this.isInFront = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		this.isInFront = false;
	}
	
	@Override
	protected void onDestroy()
	{		
		super.onDestroy();
		// Removes a still-pending exit so exitSplash is not called after the activity is
		// destroyed.
		onCancelSplash();
	}
	
	
	public boolean isInFront()
	{
		return this.isInFront;
	}
	
	public FragmentActivity getActivity()
	{
		return this;
	}

	protected abstract void setApplicationClass();	
	protected abstract void exitSplash();
	
}
