package com.syranix.appexpress.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.broadcastreceivers.InstallReferrerReceiver;
import com.syranix.appexpress.fragments.TutorialFragment;
import com.syranix.appexpress.views.CirclePageIndicator;
import com.syranix.quotes.shared.screens.SplashScreen;

/**
 * Launcher: shows the splash and goes on to My Collections. On the first run it shows the tutorial pages instead,
 * and goes on when the user is done with them.
 */
public class SplashScreenAppExpress extends SplashScreen {

	private static final String TAG = "SplashScreenAppExpress";
	private static final int TUTORIAL_PAGES = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppExpressApp.getInstance().itsFirstRun()) {
			showTutorial();
		} else {
			setContentView(R.layout.splash);
		}
	}

	private void showTutorial() {
		_exitHandler.removeCallbacks(_exitRunnable);
		setContentView(R.layout.tutorial);
		ViewPager pager = (ViewPager) findViewById(R.id.tutorial_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return TutorialFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return TUTORIAL_PAGES;
			}
		});
		((CirclePageIndicator) findViewById(R.id.tutorial_indicator)).setViewPager(pager);
		findViewById(R.id.tutorial_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppExpressApp.getInstance().onInit();
				exitSplash();
			}
		});
	}

	@Override
	protected void setApplicationClass() {
		mQuotesApp = AppExpressApp.getInstance();
	}

	@Override
	protected void exitSplash() {
		if (isFinishing())
			return;
		startActivity(new Intent(this, MyCollectionsViewActivity.class));
		// A stored install referral opens its collection once, through the landing of the app's links.
		if (!InstallReferrerReceiver.getReferredApp(this).equals(""))
			startActivity(new Intent(this, SyranixProtocolLanding.class));
		finish();
	}
}
