/*
 * Static helpers that read the default display's size through the WindowManager and return its
 * width, a portrait or landscape constant, or both dimensions in a Screen. Each helper uses
 * Display.getSize from API level 13 (HONEYCOMB_MR2) and the older getWidth and getHeight below
 * that. getScreen takes any Context, while the other two need an Activity.
 */
package com.syranix.quotes.shared.screens.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.syranix.quotes.shared.model.Screen;

public abstract class ScreenUtils {
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static int getScreenOrientation(final Activity activity)
	{
		int mOrientation;
		int measuredHeight = 0, measuredWidth = 0;
		Point size = new Point();
        WindowManager w = activity.getWindowManager();
        
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            w.getDefaultDisplay().getSize(size);
            measuredWidth = size.x;
            measuredHeight = size.y;
        }else
        {
            Display display = w.getDefaultDisplay();
            measuredWidth = display.getWidth();
            measuredHeight = display.getHeight();
        }
         
        // Orientation comes from the size alone, not the configuration. 720 by 1280 gives
        // portrait, and a square 800 by 800 gives landscape, since only a strictly smaller width
        // counts as portrait.
        if(measuredWidth < measuredHeight){
           mOrientation = Configuration.ORIENTATION_PORTRAIT;
        }else{
           mOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        
		return mOrientation;
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static int getScreenWidth(final Activity activity)
	{
		int measuredWidth = 0;
		Point size = new Point();
        WindowManager w = activity.getWindowManager();
        
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            w.getDefaultDisplay().getSize(size);
            // Only the x of the measured size is used here; the height is ignored.
            measuredWidth = size.x;
        }else
        {
            Display display = w.getDefaultDisplay();
            measuredWidth = display.getWidth();
        }
         
		return measuredWidth;
	}
	
	
	public static Screen getScreen(final Context context)
	{
		Screen mScreen = new Screen();
		int height = 0, width = 0;
		Point size = new Point();
		// Uses the window service from the given context, so no Activity is required.
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            w.getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;
        }else
        {
            Display display = w.getDefaultDisplay();
            width = display.getWidth();
            height = display.getHeight();
        }
		mScreen.setWidth(width);
		mScreen.setHeight(height);
		return mScreen;
	}
}
