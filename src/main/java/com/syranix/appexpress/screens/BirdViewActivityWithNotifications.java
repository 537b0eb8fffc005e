/*
 * Adds a pending-notifications counter to the bird-view base screens. On a fresh start with an
 * active session, it asks the web API for the count. The callback stores the count in nNotifs and
 * invalidates the menu, so onPrepareOptionsMenu can draw a badge showing the number. Tapping the
 * badge or the menu item opens NotifsDialogFragment, and choosing a notification maps its event
 * type to a target activity. nNotifs survives recreation through the saved state, and the dialog's
 * listener is set again after recreation and released in onDestroy.
 */
package com.syranix.appexpress.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.fragments.NotifsDialogFragment;
import com.syranix.appexpress.interfaces.NotifsDialogFragmentListener;
import com.syranix.appexpress.model.EventTypes;
import com.syranix.appexpress.model.UserProfile;
import com.syranix.appexpress.model.webapi.NotifsCountResponse;
import com.syranix.appexpress.model.webapi.NotifsListDetails;
import com.syranix.appexpress.webapi.WebApiHelper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BirdViewActivityWithNotifications extends BirdViewActivity implements NotifsDialogFragmentListener
{
	/**
	 * Zero means no badge. The count is reset by a badge tap, a failed request or an unparsable
	 * count.
	 */
	protected long nNotifs = 0;
	
 	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if( !isFinishing() )
		{
	        // Only a fresh creation asks the server; a recreated activity restores the saved count
	        // instead of sending another request.
	        if(savedInstanceState == null)
	        {
	        	if(AppExpressApp.getUserSession().isActive())
	        	{
	        		//SOLICITA LAS NOTIFICACIONES PENDIENTES
	        		getTotalNotifications();
	        	}
	        }
	        else
	        {
	        	nNotifs = savedInstanceState.getLong("nNotifs", nNotifs);
	        	// A dialog that survived recreation still points at the old, destroyed activity,
	        	// so this new instance registers itself as its listener.
	        	NotifsDialogFragment mNotifsFragment = (NotifsDialogFragment) getSupportFragmentManager()
	    				.findFragmentByTag("notifs_dialog_fragment");
	        	if(mNotifsFragment != null){
	    			mNotifsFragment.setNotifsDialogFragmentListener(this);
	    		}
	        }
		}
	}


	@Override
	public void onNotificationSelected(NotifsListDetails aNotif)
	{
		// Event types with no target activity are ignored, and nothing opens.
		Class<? extends Activity> mToAct = EventTypes.toActivity(aNotif.getEventType());
		if(mToAct!=null)
		{
			// For some event types, the notification's app becomes the selected app before the
			// screen opens.
			if(EventTypes.setAsActiveColl(aNotif.getEventType()))
			{
				AppExpressApp.getInstance().setAppIdSelected(aNotif.getAppId());
			}
			Intent intent = new Intent(this, mToAct);
			Bundle extras= EventTypes.getExtras(aNotif);
			if(extras!=null)
			{
				intent.putExtras(extras);
			}
			
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
	
	
	public void showNotifsDialogFragment()
	{		
		FragmentManager fragmentManager =  getSupportFragmentManager();
		NotifsDialogFragment mNotifsFragment = (NotifsDialogFragment) fragmentManager.findFragmentByTag("notifs_dialog_fragment");

		// The dialog is created only once under its tag; if it already exists, it is reattached
		// instead of stacking a second copy.
		if(mNotifsFragment == null)
		{
			mNotifsFragment = NotifsDialogFragment.newInstance();
			mNotifsFragment.setNotifsDialogFragmentListener(this);
			mNotifsFragment.show(fragmentManager, "notifs_dialog_fragment");
		}
		else
		{
			fragmentManager.beginTransaction().attach(mNotifsFragment).commit();
		}
	}


	/**
	 * Request webservice para obtener el número total de notificaciones pendientes
	 */
	protected void getTotalNotifications() 
	{
		AppExpressApp.getInstance();
		
		WebApiHelper.getInstance(AppExpressApp.getContext())
					.requestNotifsCount(getClass().getSimpleName(), new Callback<NotifsCountResponse>()
		{
			@Override
			public void success(NotifsCountResponse data, Response response) 
			{
				// A null or empty count leaves nNotifs unchanged and does not refresh the menu.
				if(data != null && data.getCount() != null && ! data.getCount().equals("") )
				{
					try
					{
						// For example, a count of "5" becomes 5, and the menu is rebuilt so the
						// badge shows it.
						nNotifs= Long.parseLong(data.getCount()); 
						supportInvalidateOptionsMenu();
					}
					catch(NumberFormatException e)
					{
						// A non-numeric count resets to zero without invalidating the menu, so any
						// earlier badge stays until the next menu rebuild.
						nNotifs = 0;
					}
				}
			}

			@Override
			public void failure(RetrofitError error) 
			{
				Crashlytics.log("Fallo en parse Request NotifsCount"
								+ " (MyCollectionsBirdViewActivity.getTotalNotifications())");
				// A failure resets the count but does not refresh the menu.
				nNotifs = 0;
			}
		});
		
	}
	
	
	@Override
	public void onDestroy()
	{
		NotifsDialogFragment mNotifsFragment = (NotifsDialogFragment) getSupportFragmentManager()
				.findFragmentByTag("notifs_dialog_fragment");
		
		// Detaches this activity from a surviving dialog before teardown, so the dialog is not
		// left pointing at a destroyed activity.
		if(mNotifsFragment!=null)
		{
			mNotifsFragment.releaseNotifsDialogFragmentListener(this);
		}
		
		super.onDestroy();
	}	
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onCreate when the activity is recreated.
		savedInstanceState.putLong("nNotifs", nNotifs);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.notifs, menu);
		return true;
	}
	
	
	@Override
	@SuppressLint("NewApi")
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The notifications item is made visible and enabled only with an active session;
		// otherwise it keeps whatever state the inflated menu gives it.
		if(AppExpressApp.getUserSession().isActive())
		{
			MenuItem menuItem = menu.findItem(R.id.menu_notifs);
            menuItem.setVisible(true);
            menuItem.setEnabled(true);
            
			// The badge appears only for a positive count. For example, with nNotifs at 3, the
			// notif_icon view is inflated and its text set to "3".
			if(nNotifs>0)
			{
				menuItem.setActionView(R.layout.notif_icon);
				View iconView = menuItem.getActionView();
		    	TextView textIconView = (TextView) iconView.findViewById(R.id.notifs_count);
		    	textIconView.setText(String.valueOf(nNotifs));
		    	menuItem.setActionView(iconView);

		    	// A custom action view does not route clicks through onOptionsItemSelected, so the
		    	// badge needs its own listener.
		    	iconView.setOnClickListener(new View.OnClickListener() 
		    	{
			      @Override
			      public void onClick(View v) 
			      {
			    	 // Clearing the count and rebuilding the menu removes the badge before the
			    	 // dialog opens.
			    	 nNotifs = 0;
			    	 supportInvalidateOptionsMenu();
			         showNotifsDialogFragment();
			      }   
			    });
			}
		}
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.menu_notifs:
			{
				showNotifsDialogFragment();
				break;
			}
		}
		// Every item is still passed to the base class, even after the notifications item has been
		// handled.
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onRestoredSession(UserProfile user)
	{
		super.onRestoredSession(user);
		// Rebuilds the menu so the notifications item reflects the restored session.
		supportInvalidateOptionsMenu();
	}
	
}
