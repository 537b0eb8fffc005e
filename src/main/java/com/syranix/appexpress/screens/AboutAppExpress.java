/*
 * Shows the about screen with the app name and version, and lets the user send a support email
 * prefilled with details about the device. onCreate binds the application object, inflates the
 * layout and runs init. init fills the version text, wires the support row, and then swaps the
 * loading panel for the scroll view. Tapping the support row leads to sendEmailSupport, which
 * leaves an EmailIntentData in Communicator and then starts SendEmailActivity. The lifecycle
 * callbacks report a screen view on start, send a default event when the app returns from
 * background, and let the application check for backgrounding on stop.
 * It also hosts the reminder settings: the frequency list (AboutFreqFragment), the reminder time
 * (AboutTimeDialogFragment) and the local collections to remind about (AboutCollsFragment). The
 * fragments save each choice through Notifications, and this screen then regenerates the
 * reminders, which re-arms their alarm (RegenerateNotifsTask).
 */
package com.syranix.appexpress.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.fragments.AboutCollsFragment;
import com.syranix.appexpress.fragments.AboutFreqFragment;
import com.syranix.appexpress.fragments.AboutTimeDialogFragment;
import com.syranix.appexpress.interfaces.AboutCollsFragmentListener;
import com.syranix.appexpress.interfaces.AboutFreqFragmentListener;
import com.syranix.appexpress.interfaces.AboutTimeDialogFragmentListener;
import com.syranix.appexpress.model.notifications.Notifications;
import com.syranix.appexpress.utils.RegenerateNotifsTask;
import com.syranix.appexpress.utils.Utils;
import com.syranix.quotes.shared.io.Communicator;
import com.syranix.quotes.shared.model.EmailIntentData;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.sharing.SendEmailActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AboutAppExpress extends BaseSherlockFragmentActivity 
	implements AboutFreqFragmentListener, AboutCollsFragmentListener, AboutTimeDialogFragmentListener
{
	/**
	 * Language codes compared with the device locale to pick a localized support recipient; any
	 * other language keeps the default one.
	 */
	private static final String LENG_ESPANOL = "es";
	private static final String LENG_PORTUGUES = "pt";
	private static final String TIME_DIALOG_TAG = "about_time_dialog";
		
	private TextView versionNumberText;
	private RelativeLayout contactSupportLine;
	private TextView reminderTimeText;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Once finish() has been called, nothing is set up, so a closing activity never inflates
		// its layout.
		if (!isFinishing())
		{
			// Binds mQuotesApp before anything else, because onStart, onResume and onStop
			// dereference it.
			setApplicationClass();
			setContentView(R.layout.activity_about);
			init();
		}
	}

	private void init()
    {
		LinearLayout linearWaiting = (LinearLayout) findViewById(R.id.linear_waiting);
    	ScrollView scrollAbout = (ScrollView) findViewById(R.id.about_scrollview);
    	
    	//INICIA LOS CAMPOS GRAFICOS
    	versionNumberText = (TextView) findViewById(R.id.version_number_text);
    	contactSupportLine = (RelativeLayout) findViewById(R.id.contact_support_line);
    	
		// getActivity() returns this activity, so the version label is built with the same context
		// as in sendEmailSupport.
		String versionNombre = Utils.getAppNameAndVersion(getActivity(), 
									getResources().getString(R.string.app_name));
    	
    	versionNumberText.setText(versionNombre);
    	 
    	contactSupportLine.setOnClickListener(new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				onSendSupportEmailSelected();
			}
		});
    	
    	initReminders();
    	
    	// The loading panel is hidden only after the version text and the click listener are in
    	// place, so the content never appears half set up.
    	linearWaiting.setVisibility(View.GONE);
    	scrollAbout.setVisibility(View.VISIBLE);
    }

	private void initReminders()
	{
		FragmentManager fm = getSupportFragmentManager();
		AboutFreqFragment freqFragment = (AboutFreqFragment) fm.findFragmentById(R.id.about_freq_container);
		AboutCollsFragment collsFragment = (AboutCollsFragment) fm.findFragmentById(R.id.about_colls_container);
		// Retained fragments come back after a recreation: only the first time are they added.
		if (freqFragment == null)
		{
			freqFragment = new AboutFreqFragment();
			collsFragment = new AboutCollsFragment();
			fm.beginTransaction().add(R.id.about_freq_container, freqFragment)
				.add(R.id.about_colls_container, collsFragment).commit();
		}
		freqFragment.setAboutFreqFragmentListener(this);
		collsFragment.setAboutCollsFragmentListener(this);
		AboutTimeDialogFragment timeFragment = (AboutTimeDialogFragment) fm.findFragmentByTag(TIME_DIALOG_TAG);
		if (timeFragment != null)
		{
			timeFragment.setAboutTimeDialogFragmentListener(this);
		}

		reminderTimeText = (TextView) findViewById(R.id.reminder_time_text);
		showReminderTime();
		findViewById(R.id.reminder_time_line).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AboutTimeDialogFragment timeFragment = new AboutTimeDialogFragment();
				timeFragment.setAboutTimeDialogFragmentListener(AboutAppExpress.this);
				timeFragment.show(getSupportFragmentManager(), TIME_DIALOG_TAG);
			}
		});
	}

	private void showReminderTime()
	{
		SharedPreferences prefs = AppExpressApp.getInstance().getPreferences();
		reminderTimeText.setText(Notifications.getInstance(prefs).actualTimeToString());
	}

	@Override
	public void onListFreqItemClicked()
	{
		new RegenerateNotifsTask().execute();
	}

	@Override
	public void onNotifsCollsChanged()
	{
		new RegenerateNotifsTask().execute();
	}

	@Override
	public void onTimeChanged()
	{
		showReminderTime();
		new RegenerateNotifsTask().execute();
	}

	private void sendEmailSupport()
    {
    	// Single recipient slot; its first entry is replaced below for Spanish or Portuguese
    	// locales.
    	String[] mailto = {"support@appmaker.example"};
    	
		//Getting phone language for the email account
		String idioma= getResources().getConfiguration().locale.getLanguage();
		// A null or empty language code leaves the default recipient unchanged.
		if(idioma!=null && !idioma.equals(""))
		{
			if(idioma.equals(LENG_ESPANOL)) 	{mailto[0]="soporte@appmaker.example";}
			else if(idioma.equals(LENG_PORTUGUES)) {mailto[0]="suporte@appmaker.example";}
		}
		
		String versionNombre = Utils.getAppNameAndVersion(this, 
										    getResources().getString(R.string.app_name));
				
		
    	// The two leading newlines leave blank space above the device block for the user's own
    	// message. The block lists the app version, API level, device, model, product and
    	// manufacturer.
    	String body = "\n\n App Version: " 
    				+ versionNombre 
    				+ "\n OS API Level: " 
                    + android.os.Build.VERSION.SDK_INT
    				+ "\n Device: " 
                    + android.os.Build.DEVICE
                    + "\n Model: " 
                    + android.os.Build.MODEL 
                    + " (" 
                    + android.os.Build.PRODUCT 
                    + ")  " 
                    + android.os.Build.MANUFACTURER;

    	final EmailIntentData emailIntentData = new EmailIntentData();
    	
        emailIntentData.setEDataActionTitle(getString(R.string.send_support));
        emailIntentData.setEDataActionType("application/octet-stream"); 
        emailIntentData.setEDataExtraEmail(mailto); 
        emailIntentData.setEDataExtraSubject(getString(R.string.support_subject));
        // The localized support_body text comes first, and the device block is appended after it.
        emailIntentData.setEDataExtraText(getString(R.string.support_body).concat( body ));
        // No attachment is sent with the support email.
        emailIntentData.setEDataExtraStream(null);
        
        // The email data travels through Communicator rather than through Intent extras, so it
        // must be stored before SendEmailActivity starts and reads it.
        Communicator.setObjeto(emailIntentData);
		Intent intent = new Intent(this, SendEmailActivity.class);
		startActivity(intent); 
    }

	@Override
	public FragmentActivity getActivity() 
	{
		// Returns this activity itself, which lets init pass it wherever a FragmentActivity is
		// expected.
		return this;
	}
	
	@Override
	public void onStart() 
	{
	    super.onStart();
	    Tracker t = mQuotesApp.getTrackerHelper().getTracker();
	    t.setScreenName("Settings");
	    t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mQuotesApp.onActivityResumed(this);
	
		// A default analytics event is sent only when the app has just come back from background.
		// The cast relies on setApplicationClass having assigned an AppExpressApp.
		if(mQuotesApp.AppCameFromBackground())
		{
			 Event mAnalyticalEvent = new Event( mQuotesApp.getTrackerHelper().getTracker(),
			 							 ((AppExpressApp)mQuotesApp).getAppExpressAnalyticsLabel() );
			 mAnalyticalEvent.sendDefaultEvent();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
		super.onSaveInstanceState(savedInstanceState);
	} 
        
	@Override
	public void onStop() 
	{
		super.onStop();
		// Pairs with onActivityResumed in onResume so the application can tell when the whole app
		// leaves the foreground.
		mQuotesApp.checkIfAppIsGoingToBackground(this);
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	}
		

	@Override
	protected void setApplicationClass() 
	{
		// Assigns only when the field is still null, so a value that is already set is kept.
		if( mQuotesApp == null )
		{
			mQuotesApp = AppExpressApp.getInstance();
		}
	}
        
	public void onSendSupportEmailSelected()
    {
    	sendEmailSupport();
    }
}
