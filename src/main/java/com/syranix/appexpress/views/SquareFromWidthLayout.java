/*
 * A LinearLayout that makes its height equal to its measured width, passing both to LinearLayout
 * as exact sizes whatever height its parent offers.
 */
package com.syranix.appexpress.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareFromWidthLayout extends LinearLayout {

    public SquareFromWidthLayout(Context context) {
        super(context);
    }

    public SquareFromWidthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);        	
        
        final int scale = 1;
        
        // width / scale is integer division, so adding 0.5 and casting leaves the quotient
        // unchanged; with scale 1, a width of 300 gives a height of 300.
        int height = (int) (width / scale + 0.5);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
