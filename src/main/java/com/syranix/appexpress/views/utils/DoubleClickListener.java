package com.syranix.appexpress.views.utils;

import android.view.View;

public abstract class DoubleClickListener implements View.OnClickListener { 

    // The time in which the second click must occur in order to count as a double click 
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds

    long lastClickTime = 0; 

    @Override
    public void onClick(View v) { 
        long clickTime = System.currentTimeMillis(); 
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA){ 
             onDoubleClick(v);
        } else {
            onSingleClick(v);
        } 
        lastClickTime = clickTime; 
    } 
    
    public abstract void onSingleClick(View v); 
    public abstract void onDoubleClick(View v);
}
