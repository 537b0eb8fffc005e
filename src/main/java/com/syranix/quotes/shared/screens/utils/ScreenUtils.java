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
		int Measuredheight = 0, Measuredwidth = 0;
		Point size = new Point();
        WindowManager w = activity.getWindowManager();
        
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            w.getDefaultDisplay().getSize(size);
            Measuredwidth = size.x;
            Measuredheight = size.y;
        }else
        {
            Display getOrient = w.getDefaultDisplay();
            Measuredwidth = getOrient.getWidth();
            Measuredheight = getOrient.getHeight();
        }
         
        if(Measuredwidth < Measuredheight){
           mOrientation = Configuration.ORIENTATION_PORTRAIT;
        }else{
           mOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        
		return mOrientation;
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static int getScreenWidth(final Activity activity)
	{
		int Measuredwidth = 0;
		Point size = new Point();
        WindowManager w = activity.getWindowManager();
        
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            w.getDefaultDisplay().getSize(size);
            Measuredwidth = size.x;
        }else
        {
            Display getOrient = w.getDefaultDisplay();
            Measuredwidth = getOrient.getWidth();
        }
         
		return Measuredwidth;
	}
	
	
	public static Screen getScreen(final Context context)
	{
		Screen mScreen = new Screen();
		int height = 0, width = 0;
		Point size = new Point();
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            w.getDefaultDisplay().getSize(size);
            width = size.x;
            height = size.y;
        }else
        {
            Display getOrient = w.getDefaultDisplay();
            width = getOrient.getWidth();
            height = getOrient.getHeight();
        }
		mScreen.setWidth(width);
		mScreen.setHeight(height);
		return mScreen;
	}
}
