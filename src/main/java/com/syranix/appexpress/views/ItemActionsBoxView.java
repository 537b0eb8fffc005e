/*
 * Inflates the card's action layout into this frame and keeps a reference to its share button for
 * callers to wire up. Only the ThemeProperties constructor inflates the layout, so the other
 * constructors leave shareButton null.
 */
package com.syranix.appexpress.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.syranix.appexpress.R;
import com.syranix.quotes.shared.themes.ThemeProperties;

public class ItemActionsBoxView extends FrameLayout{

	protected Context context;
	
	protected ThemeProperties properties;
	protected ImageButton shareButton;
	
	public ItemActionsBoxView(Context context) {
		super(context);
		
	}

	public ItemActionsBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemActionsBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ItemActionsBoxView(Context context, ThemeProperties properties) {
		super(context);
		
		this.context = context;
		this.properties = properties;
		
		//1.- Inflar el xml raiz
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views straight to this frame, so
		// findViewById below can find the button.
		inflater.inflate( R.layout.item_actionsbox_view , this);
		
		
		//2.- guardar las referencias en las variables locales
		
		shareButton = (ImageButton) findViewById(R.id.btn_share);
		
	}
	
	
	
	
	

	/**
	 * Returns null unless the ThemeProperties constructor was used.
	 */
	public ImageButton getShareButton() {
		return shareButton;
	}

	/**
	 * Clears the stored context and theme references; the share button and inflated children stay
	 * in place.
	 */
	public void onDestroyView(){
		context = null;
		properties =  null;
		
	}

	
}
