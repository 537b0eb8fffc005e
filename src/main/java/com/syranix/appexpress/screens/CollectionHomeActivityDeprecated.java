/*
 * Shows the home screen of the active collection: a header pager of collection details sits above
 * an article list hosted by the bird-view fragment, with a toolbar that turns from title-less to
 * titled as the header scrolls away, a tag spinner that filters the list, a floating button to
 * subscribe or send suggestions, and pull-to-refresh. onCreate restores state, builds the views,
 * reads appId from the intent and attaches the fragment. The fragment then calls
 * startRetrievingArticles, which installs a load listener and asks AppExpressApp for the
 * collection. That listener fills the header adapter, categories, spinner and header bottom row,
 * then passes the filtered articles to the inherited articlesReceiver. A swipe refresh swaps in a
 * refresh listener instead, and mOnLoading and mOnRefresh are saved so a recreated activity
 * re-registers the right listener.
 */
package com.syranix.appexpress.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syranix.appexpress.R;
import com.syranix.appexpress.adapters.CollHomeHeaderAdapter;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.app.OnCollectionLoadListener;
import com.syranix.appexpress.app.OnCollectionSubscriptionListener;
import com.syranix.appexpress.app.OnCollectionUnsubscribeListener;
import com.syranix.appexpress.fragments.BirdViewFragment;
import com.syranix.appexpress.utils.UIUtils;
import com.syranix.appexpress.utils.Utils;
import com.syranix.appexpress.views.CirclePageIndicator;
import com.syranix.appexpress.views.FabImageButton;
import com.syranix.appexpress.views.MultiSwipeRefreshLayout;
import com.syranix.appexpress.views.PageIndicator;
import com.syranix.appexpress.views.observables.ScrollUtils;
import com.syranix.appexpress.views.utils.ViewHelper;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.model.SyncStates;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * The fragment drives loading through the BirdViewFragmentListener methods, and the
 * MultiSwipeRefreshLayout callback lets the refresh layout ask whether the article list can still
 * scroll up before it starts a refresh.
 */
public class CollectionHomeActivityDeprecated extends BirdViewActivity implements BirdViewFragment.BirdViewFragmentListener,
		MultiSwipeRefreshLayout.CanChildScrollUpCallback {
	
	private static final String TAG = "CollectionHomeActivity";

	// This goes at the end of the top margin of the progress bar when it's shown on top of the header.
	private int progressBarEndMargin;
	
	// This goes at the beginning of the top margin of the progress bar when it's shown on top of the header.
	// Basically the progress bar shows at (start margin + header height) pixels from the top of the container
	private int progressBarStartMargin;

	private Toolbar mActionBarToolbar;
	private View mActionBarToolbarShadow;
	private FabImageButton mFabImageButton;
	private View spinnerContainer;
	private LinearLayout mCollHeaderContainer;
	private FrameLayout  mCollHeaderDetails;
	private ViewPager mCollHomeHeaderPager;
	private CollHomeHeaderAdapter mAdapter;
	private PageIndicator mIndicator;
	
	/**
	 * Created once and reused: trySetUpActionBarSpinner clears and refills it each time the
	 * spinner is rebuilt.
	 */
	private TagSpinnerAdapter mSpinnerAdapter = new TagSpinnerAdapter();
	private int mToolbarColor;
	/**
	 * The details height is the screen width divided by one of these ratios. For example, a 1080
	 * px wide phone in portrait gets 1080 / 1.333 = 810 px, and a tablet in portrait gets 1080 /
	 * 2.667 = 405 px.
	 */
	private static final float HEADER_DETAILS_RATIO_PORTRAIT = 16 / 12f;
    private static final float HEADER_DETAILS_RATIO_PORTRAIT_TABLET = 32 / 12f;
    private static final float HEADER_DETAILS_RATIO_LANDSCAPE = 2.8654444F;
    private static final float HEADER_DETAILS_RATIO_LANDSCAPE_TABLET = 64 / 15f;
	/**
	 * Total header height: the details block plus any visible bottom row. It is saved across
	 * recreation and recomputed by recomputePhotoMetrics.
	 */
	private int mHeaderHeightPixels;
	
	private int actionBarClearance; // pixels of space we need below status bar + Nav bar on
													// smartphone+
	private int mProgressBarTopWhenHeaderShown; // top offset for the progress bar when the header is shown
	/**
	 * updateSwipeRefreshProgressBarTop reads this to decide whether the progress bar is offset by
	 * the header.
	 */
	private boolean mCollHeaderShown = true; // Is the header with the photos and info currently shown?
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mCollHeaderBottom_notApprovedWarning;
	private View mCollHeaderBottom_inviteFriends;
	
	/**
	 * Bundle keys. onSaveInstanceState writes each of them and onCreate reads them back.
	 */
	private static final String ANALYTICS_SENT = "ANALYTICS_SENT";
	private static final String HEADER_HEIGHT_PIXELS = "HEADER_HEIGHT_PIXELS";
	private static final String STATE_FILTER = "STATE_FILTER";
	private static final String IS_APP_DELETED = "APP_DELETED";
	private static final String ON_LOADING = "ON_LOADING";
	private static final String ON_REFRESH = "ON_REFRESH";

	// Tracks whether the Google Analytics screen name has been sent. Used to prevent sending the event again.
	private boolean mAnalyticsSent = false;

	/**
	 * Set once the spinner has been built. trySetUpActionBarSpinner resets it so it can rebuild
	 * with the current filter.
	 */
	private boolean mSpinnerConfigured = false;
	/**
	 * True while a load (mOnLoading) or a refresh (mOnRefresh) request is outstanding. They are
	 * saved so that onCreate can re-register the matching listener after recreation.
	 */
	private boolean mOnLoading = false;
	private boolean mOnRefresh = false;
	/**
	 * Guards goToSubscribeColl against a second request until the first one reports back.
	 */
	private boolean mSubscribing = false;
	/**
	 * Current spinner tag. It starts empty and can hold the "All" label after a selection, which
	 * setCategSelected maps to "" in the app.
	 */
	private String mFilterTag = "";
	private String mFilterTagToRestore = null; // restore this tag to the filter if set
	/**
	 * Only one listener exists at a time, either the load variant or the refresh variant. It is
	 * replaced by each setter and released from the app in onDestroy.
	 */
	private OnCollectionLoadListener mOnCollectionLoadListener;

	/**
	 * Refilled by getCategories on every load, in the sorted order of the collection's tag set.
	 */
	private ArrayList<String> mCategories = new ArrayList<String>();
	private String appId = "";
	/**
	 * Only the exact string "YES" forces an update in triggerLoadCollection.
	 */
	private String shouldAutoupdateCollection = "NO";
	/**
	 * Set once an unsubscribe reports back, and kept across recreation.
	 */
	private boolean appDeleted;

	
	/**
	 * Restores the pending-request flags and re-registers a listener with the app, so a load
	 * started before recreation still reaches this instance. It then inflates the layout, builds
	 * the views, reads the intent and attaches itself to the fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base class has already finished the activity, none of the setup below runs.
		if (isFinishing()) {
			return;
		}
		
		setApplicationClass();
		
		// On recreation, a pending load takes precedence over a pending refresh. Each gets a fresh
		// listener, because the old one belonged to the destroyed instance.
		if (savedInstanceState != null) {
			mOnLoading = savedInstanceState.getBoolean(ON_LOADING);
			mOnRefresh = savedInstanceState.getBoolean(ON_REFRESH);
			if (mOnLoading) {
				setCollLoadListener();
				AppExpressApp.getInstance().setCollectionLoadListener(mOnCollectionLoadListener);
			}
			else if (mOnRefresh) {
				setCollRefreshListener();
				AppExpressApp.getInstance().setCollectionLoadListener(mOnCollectionLoadListener);
			}
			// The restored filter is also copied to mFilterTagToRestore, so that the next spinner
			// build selects that tag again.
			mFilterTagToRestore = mFilterTag = savedInstanceState.getString(STATE_FILTER);
			appDeleted = savedInstanceState.getBoolean(IS_APP_DELETED);
			mHeaderHeightPixels = savedInstanceState.getInt(HEADER_HEIGHT_PIXELS);
			mAnalyticsSent = savedInstanceState.getBoolean(ANALYTICS_SENT);
		} else {
			appDeleted = false;
			mOnLoading = false;
			mOnRefresh = false;
		}

		setContentView(R.layout.activity_coll_home);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		
		setupViews();
		// The title stays empty while the header is visible. showFullActionBar sets it once the
		// header is hidden.
		clearTitle();
		
		getIntentParameters();
		
		// find the retained fragment on activity restarts
		loadBirdViewFragment();
		getBirdViewFragment().setBirdViewFragmentListener(this);
	}
	
	/**
	 * An explicit appId extra is also stored as the app's selected id, so later screens see it.
	 * Without that extra, the app's current selection is used. shouldAutoupdateCollection keeps
	 * its previous value when its extra is absent.
	 */
	private void getIntentParameters() {
		Intent startIntent = this.getIntent();
		if (startIntent != null) {
			if (startIntent.hasExtra("appId"))
			{
				this.appId = startIntent.getStringExtra("appId");
				AppExpressApp.getInstance().setAppIdSelected(appId);
			}
			else {
				this.appId = AppExpressApp.getInstance().getAppIdSelected();
			}
			if (startIntent.hasExtra("shouldAutoupdateCollection"))
				this.shouldAutoupdateCollection = startIntent.getStringExtra("shouldAutoupdateCollection");
						
		}
	}
	
	/**
	 * Must run after setContentView, because every view here is looked up by id. It ends with
	 * onScreenLoading, so the header stays invisible and the toolbar uncolored until articles
	 * arrive.
	 */
	private void setupViews() {
		
		mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(mActionBarToolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mActionBarToolbar.setNavigationIcon(R.drawable.ic_back);
		mToolbarColor = getResources().getColor(R.color.appexpress_primary);

		// Used as the fallback top padding for the header details and as the scroll distance past
		// which the header snaps fully hidden.
		actionBarClearance = UIUtils.calculateActionBarSize(this);

		progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
		progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
		
		mCollHeaderContainer = (LinearLayout) findViewById(R.id.coll_header_container);
		
		mCollHeaderDetails = (FrameLayout) findViewById(R.id.coll_header_details);
		
		mCollHomeHeaderPager = (ViewPager) findViewById(R.id.collHomeHeaderPager);
		// The adapter starts without a collection. The load and refresh listeners supply it later
		// and then call notifyDataSetChanged.
		mAdapter = new CollHomeHeaderAdapter(this, null);
		mCollHomeHeaderPager.setAdapter(mAdapter);
		mIndicator = (CirclePageIndicator) findViewById(R.id.collHomeHeaderIndicator);
		mIndicator.setViewPager(mCollHomeHeaderPager);
				
		//COLL HEADER BOTTOM ITEMS
		mCollHeaderBottom_notApprovedWarning = findViewById(R.id.coll_header_bottom_not_approved_warning);
		mCollHeaderBottom_notApprovedWarning.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToConfigColl();
			}
		});
		mCollHeaderBottom_inviteFriends = findViewById(R.id.coll_header_bottom_invite_friends);
		mCollHeaderBottom_inviteFriends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToCollectionInvites();
			}
		});
		
		mFabImageButton = (FabImageButton) findViewById(R.id.fab_image_button);
		// The state is set before the click listener is attached, because the click handler
		// branches on the state at tap time.
		setFabImageButton();
		mFabImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mFabImageButton.getFabState() == FabImageButton.FabState.sendSugg) {
					goToSendSugg(AppExpressApp.getInstance().getAppIdSelected());
				} else if (mFabImageButton.getFabState() == FabImageButton.FabState.subscribeColl) {
					goToSubscribeColl();
				}
			}
		});
				
		onScreenLoading();
	}
	
	/**
	 * With no active collection the button is hidden. A subscribed user gets the suggestion state
	 * and anyone else gets the subscribe state, and the icon is taken from the button after its
	 * state is set.
	 */
	private void setFabImageButton() {
		Collection coll = AppExpressApp.getInstance().getActiveCollection();
		if (coll!= null)
		{
			mFabImageButton.setVisibility(View.VISIBLE);
			if (AppExpressApp.getUserSession().userIsSubscribed(coll)) {
				mFabImageButton.setFabState(FabImageButton.FabState.sendSugg);
			}
			else {
				mFabImageButton.setFabState(FabImageButton.FabState.subscribeColl);
			}
			mFabImageButton.setImageResource(mFabImageButton.getImgResourceId());
		} else {
			mFabImageButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Swipe refresh is wired here, once the content view is in place. The first offset uses
	 * mProgressBarTopWhenHeaderShown, which stays 0 until the header scroll code sets it.
	 */
	@Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        trySetupSwipeRefresh();
        updateSwipeRefreshProgressBarTop();

    }
	
    /**
     * The layout may lack the refresh view, which is why every later use of mSwipeRefreshLayout
     * checks it for null first.
     */
    private void trySetupSwipeRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(
                    R.color.refresh_progress_1,
                    R.color.refresh_progress_2,
                    R.color.refresh_progress_3);

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestDataRefresh();
                }
            });
            if (mSwipeRefreshLayout instanceof MultiSwipeRefreshLayout) {
                MultiSwipeRefreshLayout mswrl = (MultiSwipeRefreshLayout) mSwipeRefreshLayout;
                mswrl.setCanChildScrollUpCallback(this);
            }
        }
    }
	
	// Updates the top offset of the progress bar. It accounts for the height of the collection header and whether the
    // header is shown or recollapsed.
    protected void setProgressBarTopWhenHeaderShown(int progressBarTopWhenHeaderShown) {
        mProgressBarTopWhenHeaderShown = progressBarTopWhenHeaderShown;
        updateSwipeRefreshProgressBarTop();
    }

    /**
     * When the header is shown the progress bar is pushed down by the stored top, otherwise it
     * only uses the margins. For example, a top of 600 with margins 20 and 80 makes the bar travel
     * from 620 to 680.
     */
    private void updateSwipeRefreshProgressBarTop() {
        if (mSwipeRefreshLayout == null) {
            return;
        }
        int pbTop = mCollHeaderShown ? mProgressBarTopWhenHeaderShown : 0;
        mSwipeRefreshLayout.setProgressViewOffset(
                false,
                pbTop + progressBarStartMargin,
                pbTop + progressBarEndMargin);
    }
    
	/**
	 * Disables the button and shows a toast, then asks the app to subscribe to the active
	 * collection. Both callbacks clear mSubscribing and re-enable the button.
	 */
	private void goToSubscribeColl() {
		// Ignore repeated taps while a subscription is in progress
		if (!mSubscribing) {
			mSubscribing = true;

			mFabImageButton.setEnabled(false);
			Toast.makeText(getActivity(), getString(R.string.starting_app_download),
					Toast.LENGTH_LONG).show();
			
			final Activity activity = this;
			AppExpressApp.getInstance().subscribeToCollection(AppExpressApp.getInstance().getActiveCollection(), new OnCollectionSubscriptionListener() {
				@Override
				public void onSubscription(Collection col) {
					AppExpressApp mContext = AppExpressApp.getInstance();
					Event mAnalyticalEvent = new Event(mContext.getTrackerHelper().getTracker(), Utils.getAnalyticsLabel(col));
					mAnalyticalEvent.sendDownloadApp();
					//log to Facebook
					mContext.sendFacebookAppEvent(activity, "SUBSCRIBE", new String[] { col.getId() });
					// The analytics and Facebook events above are sent even if the activity is
					// gone. Only the UI updates below are skipped when it is finishing.
					if (getActivity() == null || getActivity().isFinishing())
						return;
					mSubscribing = false;
					mFabImageButton.setEnabled(true);
					// Re-reads the subscription, so the button switches to the suggestion state.
					setFabImageButton();
					supportInvalidateOptionsMenu();
				}
				@Override
				public void onSubscriptionFailed() {
					mSubscribing = false;
					if (getActivity() == null || getActivity().isFinishing())
						return;
					mFabImageButton.setEnabled(true);
					supportInvalidateOptionsMenu();
				}
			});
		}
	}
	
	private void clearTitle() {
		getSupportActionBar().setTitle(null);
	}

	private void setTitle() {
		getSupportActionBar().setTitle(getAppTitle());
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * The screen name is the app's analytics label plus " - Collection". The only caller sends it
	 * once, guarded by mAnalyticsSent, which survives recreation.
	 */
	private void sendScreenAnalytics() {
		Tracker t = AppExpressApp.getInstance().getTrackerHelper().getTracker();
		t.setScreenName(AppExpressApp.getInstance().getAnalyticsLabel() + " - Collection");
		t.send(new HitBuilders.AppViewBuilder().build());
		
	}
	
	/**
	 * setIntent comes first so that getIntentParameters reads the new extras. The views are not
	 * rebuilt; only the parameters and the fragment listener are refreshed.
	 */
	@Override
	protected void onNewIntent (Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (isFinishing()) {
			return;
		}
		getIntentParameters();
		
		// find the retained fragment on activity restarts
		loadBirdViewFragment();
		getBirdViewFragment().setBirdViewFragmentListener(this);
	}
	
	/**
	 * The menu is rebuilt on every resume because owner-only items depend on the current session.
	 * The default event is sent only when the app reports that it came back from the background.
	 */
	@Override
	public void onResume() {
		super.onResume();
		supportInvalidateOptionsMenu();
		AppExpressApp context = AppExpressApp.getInstance();
		context.onActivityResumed(this);
		if (context.AppCameFromBackground()) {
			Event mAnalyticalEvent = new Event(context.getTrackerHelper().getTracker(), context.getAnalyticsLabel());
			mAnalyticalEvent.sendDefaultEvent();
		}
	}
	
	/**
	 * Paired with onActivityResumed in onResume, so the app can track whether it went to the
	 * background.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AppExpressApp.getInstance().checkIfAppIsGoingToBackground(this);
	}
	
	/**
	 * Releasing the listener stops the app from calling back into this instance after it is
	 * destroyed. The view fields are then cleared and the fragment's listener detached.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mOnCollectionLoadListener != null) {
			AppExpressApp.getInstance().releaseCollectionLoadListener(mOnCollectionLoadListener);
			mOnCollectionLoadListener = null;
		}
		mFabImageButton = null;
		mActionBarToolbar = null;
        spinnerContainer = null;
        mCollHeaderContainer = null;
        mCollHeaderDetails = null;
        mCollHomeHeaderPager = null;
        mSwipeRefreshLayout = null;
		if (getBirdViewFragment() != null)
			getBirdViewFragment().releaseBirdViewFragmentListener(this);
	}
	
	@Override
	public void onBackPressed() {
	    // The slide animation plays after the normal back handling.
	    super.onBackPressed();
	    overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		// If the user is logged in after this request, open the send suggestion screen.
		if (requestCode == LOGIN_FOR_SUGG_REQUESTCODE) {
			if (AppExpressApp.getUserSession().isActive())
				goToSendSugg(AppExpressApp.getInstance().getAppIdSelected());
		}		
	}

	/**
	 * Writes exactly the keys that onCreate reads back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_FILTER, mFilterTag);
		outState.putBoolean(IS_APP_DELETED, appDeleted);
		outState.putInt(HEADER_HEIGHT_PIXELS, mHeaderHeightPixels);
		outState.putBoolean(ANALYTICS_SENT, mAnalyticsSent);
		outState.putBoolean(ON_LOADING, mOnLoading);
		outState.putBoolean(ON_REFRESH, mOnRefresh);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.coll_view, menu);
		return true;
	}
	
	/**
	 * The config and moderate items are shown only to the owner of the active collection. For
	 * anyone else they stay as the menu resource defines them.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		setApplicationClass();
		Collection coll = AppExpressApp.getInstance().getActiveCollection();
		if (coll != null && AppExpressApp.getUserSession().userIsOwner(coll)) 
		{
				MenuItem menuItem = menu.findItem(R.id.menu_config);
				menuItem.setEnabled(true);
				menuItem.setVisible(true);
				menuItem = menu.findItem(R.id.menu_moderate);
				menuItem.setEnabled(true);
				menuItem.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home returns true directly. The info, config and moderate items break out to the call to
		// super.
		switch (item.getItemId()) {
	        case android.R.id.home:
	            // This is called when the Home (Up) button is pressed
	            // in the Action Bar.
	            
	            if (isTaskRoot()) {
	                // Home is only handled specially for activities that do not appear
	                // in the middle of a task on the back stack. If this activity was
	                // part of the current task, it should return to the next activity
	                // in the back stack.

	                // Create the parent intent needed to start this activity
	                Intent upIntent = NavUtils.getParentActivityIntent(this);
	                startActivity(upIntent);
	                finish();
	            } else {
	                // To make it simple, always finish() the current activity.
	                finish();
	            }
	            // Both branches above finish the activity, and both get the same slide-out
	            // animation.
	            overridePendingTransition(android.R.anim.slide_in_left,
		                android.R.anim.slide_out_right);
	            return true;
	        case R.id.menu_info:
	        	goToInfo();
	            break;
	        case R.id.menu_config:
	        	goToConfigColl();
	            break;
	        case R.id.menu_moderate:
 	        	goToModerateColl();
 	            break;
	        default:
	            break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Passes the active collection's id and title as extras.
	 */
	private void goToInfo() {
		Collection coll = AppExpressApp.getInstance().getActiveCollection();

		Intent intent = new Intent(getApplicationContext(), InfoAppExpress.class);
		intent.putExtra("appId", coll.getId());
		intent.putExtra("appTitle", coll.getTitle());
		startActivity(intent);
		overridePendingTransition(
					R.anim.slide_in_right,
					R.anim.slide_out_left);
	}
	
	private void goToCollectionInvites() {
		Collection coll = AppExpressApp.getInstance().getActiveCollection();

		Intent intent = new Intent(getApplicationContext(), CollectionInviteActivity.class);
		intent.putExtra("appId", coll.getId());
		startActivity(intent);
		overridePendingTransition(
					R.anim.slide_in_right,
					R.anim.slide_out_left);
	}


	/**
	 * The listener is installed before the load is triggered, because triggerLoadCollection passes
	 * the mOnCollectionLoadListener field to the app.
	 */
	@Override
	public void startRetrievingArticles() {
		mOnLoading = true;
		setCollLoadListener();
		triggerLoadCollection();		
	}
	
	@Override
	public void cancelRetrieve() {
		
	}

	@Override
	public void onItemBirdViewSelected(Article article){
		//Nothing to do on home Coll
	}
	
	/**
	 * The last argument forces an update only when the intent extra was "YES".
	 */
	protected void triggerLoadCollection() {
		// Load a collection
		AppExpressApp.getInstance().loadActiveCollection(appId, null, mOnCollectionLoadListener,
				"YES".equals(shouldAutoupdateCollection) // Forced update or not
				);
	}
	
	/**
	 * As with loading, the refresh listener must be in place before the app is asked for the
	 * update.
	 */
	protected void triggerRefreshCollection() {
		mOnRefresh = true;
		if (articlesReceiver != null) articlesReceiver.setLoading(false);
		setCollRefreshListener();
		AppExpressApp.getInstance().requestActiveCollUpdate(mOnCollectionLoadListener);
	}
	
	/**
	 * On a successful load, screen analytics are sent once and the header auto-hide is hooked to
	 * the article list. The button and menu are refreshed whether or not the load succeeded.
	 */
	@Override
	public void onEndBirdViewFragmentLoading(boolean loadedOk) {
		if (loadedOk) {
			if (!mAnalyticsSent) {
				sendScreenAnalytics();
				mAnalyticsSent = true;
			}
			// Enable the header auto-hide scroll listener on the collection list
			RecyclerView collView = (RecyclerView) findViewById(R.id.recyclerview);
			if (collView != null)
				enableCollHeaderAutoHide(collView);
		}
		setFabImageButton();
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * A background color of 0 leaves the toolbar uncolored, and the header is invisible but still
	 * takes up its space.
	 */
	private void onScreenLoading() {
		mActionBarToolbar.setBackgroundColor(0);
		mCollHeaderContainer.setVisibility(View.INVISIBLE);
	}
	
	private void onScreenLoaded() {
		mActionBarToolbar.setBackgroundColor(mToolbarColor);
		mCollHeaderContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resets the header to fully shown (translation 0) before its size is recomputed.
	 */
	private void onArticlesQueryComplete() {
		onScreenLoaded();
		showTranspActionBar();
		ViewHelper.setTranslationY(mCollHeaderContainer, 0);
		recomputePhotoMetrics();
	}
	
	/**
	 * If the owner's collection is not approved, the warning wins even when the user is also
	 * subscribed. Otherwise subscribers see the invite row with the collection title, and everyone
	 * else sees no bottom row.
	 */
	private void setupHeaderBottom(Collection coll) {
		if (AppExpressApp.getUserSession().userIsOwner(coll) && !coll.isApproved()) {
			// The owner's collection was not approved: show the warning in the header
			mCollHeaderBottom_notApprovedWarning.setVisibility(View.VISIBLE);
			mCollHeaderBottom_inviteFriends.setVisibility(View.GONE);
		}
		else if (AppExpressApp.getUserSession().userIsSubscribed(coll)) {
			// Display a small message to allow to invite more people to the collection
			mCollHeaderBottom_notApprovedWarning.setVisibility(View.GONE);
			TextView inviteCallToAction = (TextView) mCollHeaderBottom_inviteFriends.findViewById(R.id.callToActionTextInvite);
			inviteCallToAction.setText(String.format(getString(R.string.collection_invites_calltoaction) , coll.getTitle()));
			mCollHeaderBottom_inviteFriends.setVisibility(View.VISIBLE);			
		}
		else {
			mCollHeaderBottom_notApprovedWarning.setVisibility(View.GONE);
			mCollHeaderBottom_inviteFriends.setVisibility(View.GONE);
		}
	}
	
	// Returns whether the screen is in portrait
    private boolean isPortrait() {
        Screen mScreen = ScreenUtils.getScreen(getActivity());
        return mScreen.getWidth() < mScreen.getHeight();
    }
    
    /**
     * The details height comes from the screen width and a ratio chosen by orientation and tablet.
     * A visible bottom row adds its icon's height and vertical margins. For example, an 810 px
     * details block plus a 48 px icon with 8 px margins above and below gives 874 px.
     */
    private void recomputePhotoMetrics() {
        // These are screen-related measurements. They help us determine how big to make our photo.
        Screen mScreen = ScreenUtils.getScreen(getActivity());

        // Assign to these two, depending on orientation:
        int mDetailsHeightPixels;

        if (isPortrait()) {
            // We're in portrait, so our photo is width-constrained, and we want to figure out
            // what its natural height is based on the aspect ratio, so we can impose that
            // height on it.
        	if (UIUtils.isTablet(getActivity())) {
        		mDetailsHeightPixels = (int)(mScreen.getWidth() / HEADER_DETAILS_RATIO_PORTRAIT_TABLET);
        	} else {
        		mDetailsHeightPixels = (int)(mScreen.getWidth() / HEADER_DETAILS_RATIO_PORTRAIT);        		
        	}
        } else {
            // We're in landscape: the height also comes from the screen width, using the landscape ratio.
        	if (UIUtils.isTablet(getActivity())) {
        		mDetailsHeightPixels = (int)(mScreen.getWidth() / HEADER_DETAILS_RATIO_LANDSCAPE_TABLET);
        	} else {
        		mDetailsHeightPixels = (int)(mScreen.getWidth() / HEADER_DETAILS_RATIO_LANDSCAPE);
        	}            
        }
        
        if (mCollHeaderBottom_notApprovedWarning.getVisibility() == View.VISIBLE) {
        	ImageView iconWarning = (ImageView) findViewById(R.id.iconWarning);
        	LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) iconWarning.getLayoutParams();
        	mHeaderHeightPixels = pp.bottomMargin + pp.topMargin + pp.height + mDetailsHeightPixels;
        }
        else if (mCollHeaderBottom_inviteFriends.getVisibility() == View.VISIBLE) {
        	ImageView iconInvite = (ImageView) findViewById(R.id.iconInvite);
        	LinearLayout.LayoutParams pp = (LinearLayout.LayoutParams) iconInvite.getLayoutParams();
        	mHeaderHeightPixels = pp.bottomMargin + pp.topMargin + pp.height + mDetailsHeightPixels;
        }
        else {
        	mHeaderHeightPixels = mDetailsHeightPixels;
        }
        // The container and details are re-laid out only when the total height changes. If only
        // the details height changed, nothing is applied.
        ViewGroup.LayoutParams lp;
        lp = mCollHeaderContainer.getLayoutParams();
        LinearLayout.LayoutParams rLp = (LinearLayout.LayoutParams) mCollHeaderDetails.getLayoutParams();

        if (lp.height != mHeaderHeightPixels) { // if the height changed, we want to re-layout
            lp.height = mHeaderHeightPixels;
            rLp.height = mDetailsHeightPixels;
            mCollHeaderDetails.setLayoutParams(rLp);
            // Uses the toolbar's measured height, and falls back to actionBarClearance before the
            // toolbar has been measured.
            mCollHeaderDetails.setPadding(0, (mActionBarToolbar.getMeasuredHeight() > 0 ? mActionBarToolbar.getMeasuredHeight() : actionBarClearance), 0, 0);
            mCollHeaderContainer.setLayoutParams(lp);
        }

    }
    
    public int getHeaderHeight() {
    	return mHeaderHeightPixels;
    }

    /**
     * The "All" label becomes "", which the article filtering code treats as no filter.
     */
    private void setCategSelected(String tag) {
    	if (tag.equals(getString(R.string.tags_all)))
    	    AppExpressApp.getInstance().setCategorySelected("");
    	else
    		AppExpressApp.getInstance().setCategorySelected(tag);
    }
	
	/**
	 * The load callback stores the collection in the header adapter, rebuilds the categories and
	 * spinner, updates the bottom row and menu, and then hands the articles matching the app's
	 * selected category to the fragment.
	 */
	private void setCollLoadListener() {
		mOnCollectionLoadListener = new OnCollectionLoadListener() {
			@Override
	        public void onCollectionLoad(Collection collection) {
				mOnLoading = false;
				mAdapter.setActiveCollection(collection);
				mAdapter.notifyDataSetChanged();
				getCategories(collection);
				// The tag spinner is built only for subscribed users whose collection has at least
				// one tag.
				if (AppExpressApp.getUserSession().userIsSubscribed(collection) && mCategories != null && mCategories.size() > 0) {
					trySetUpActionBarSpinner();
				}

				setupHeaderBottom(collection);
				supportInvalidateOptionsMenu();
				
				List<Article> articles;
				// A null or empty selected category means all articles.
				if (AppExpressApp.getInstance().getCategorySelected() != null && !AppExpressApp.getInstance().getCategorySelected().equals(""))
				{
					articles = collection.getArticlesWithTag(AppExpressApp.getInstance().getCategorySelected());
				} else				
					articles =  collection.getArticles(); // get all articles
				if (articlesReceiver != null)
				{
					// An empty result sets the fragment's "no articles" message before the empty
					// list is handed over.
					if (articles.size() <=0)
						((BirdViewFragment) articlesReceiver).setCustomLoadErrorString(getString(R.string.no_articles_to_show));
					onArticlesQueryComplete();
					articlesReceiver.setArticles(articles);
				}
				//if this loading had new items to sync update that info in the App Context
				if (collection.getSyncNewItems() > 0)
					AppExpressApp.getInstance().clearNewItemsCountForCollection(collection);
			}
			@Override
	        public void onCollectionLoadError() {
				mOnLoading = false;
				if (articlesReceiver != null)
				{
					ArrayList<Article> articles =  new ArrayList<Article>();
					articlesReceiver.setArticles(articles);
				}
	        }
	    };		
	}

	/**
	 * The refresh variant also stops the refresh indicator. It re-applies mFilterTag to the app
	 * before filtering, and it skips the empty-list message and the new-items reset.
	 */
	private void setCollRefreshListener() {
		mOnCollectionLoadListener = new OnCollectionLoadListener() {
			@Override
	        public void onCollectionLoad(Collection collection) {
				mOnRefresh = false;
				onRefreshingStateChanged(false);
				mAdapter.setActiveCollection(collection);
				mAdapter.notifyDataSetChanged();
				
				getCategories(collection);
				if (AppExpressApp.getUserSession().userIsSubscribed(collection) && mCategories != null && mCategories.size() > 0) {				
					trySetUpActionBarSpinner();
				}
				setupHeaderBottom(collection);
				supportInvalidateOptionsMenu();

				// The category is set from this activity's filter, so the refreshed list keeps the
				// spinner's current tag.
				setCategSelected(mFilterTag);
				List<Article> articles;
				if (AppExpressApp.getInstance().getCategorySelected() != null && !AppExpressApp.getInstance().getCategorySelected().equals(""))
					articles = collection.getArticlesWithTag(AppExpressApp.getInstance().getCategorySelected());
				else				
					articles =  collection.getArticles(); // get all articles
				if (articlesReceiver != null)
				{
					onArticlesQueryComplete();
					articlesReceiver.setArticles(articles);
				}
			}
			@Override
	        public void onCollectionLoadError() {
				mOnRefresh = false;
				onRefreshingStateChanged(false);
				if (articlesReceiver != null)
				{
					ArrayList<Article> articles =  new ArrayList<Article>();
					articlesReceiver.setArticles(articles);
				}
	        }
	    };		
	}
	
	
	protected void goToConfigColl() {
		Collection coll = AppExpressApp.getInstance().getActiveCollection();
		
		Intent intent = new Intent(this, ConfigCollAppExpress.class);
		intent.putExtra("appId", coll.getId());
		startActivity(intent);
		overridePendingTransition(
					R.anim.slide_in_right,
					R.anim.slide_out_left);
	}
	
	protected void goToModerateColl() {
		Collection coll = AppExpressApp.getInstance().getActiveCollection();
		
		Intent intent = new Intent(this, ModerateSuggAppExpress.class);
		intent.putExtra("appId", coll.getId());
		startActivity(intent);
		overridePendingTransition(
					R.anim.slide_in_right,
					R.anim.slide_out_left);
	}
	
	/**
	 * Cleared first so repeated loads don't pile up tags. Copying from the TreeSet keeps the tags
	 * sorted and free of duplicates.
	 */
	private void getCategories(Collection col) {
		mCategories.clear();
		TreeSet<String> categorySet = col.getStringTags();
		Iterator<String> setIterator = categorySet.iterator();
		while (setIterator.hasNext()) {
			String category = setIterator.next();
			mCategories.add(category);
		}
	}	
	
	/**
	 * Replaces the list's scroll listener. While dragging, the header is translated by each scroll
	 * delta; when the scroll stops it snaps fully shown or fully hidden.
	 */
	private void enableCollHeaderAutoHide(RecyclerView colView) {
		colView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
	        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (mCollHeaderContainer != null)
				{
		            // The header snaps hidden, with a titled toolbar, once it has moved more than
		            // actionBarClearance. For example, with a clearance of 168 a translation of
		            // -200 hides it and -100 shows it again. The snap only runs on API 12 and up,
		            // where animate() is used.
		            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
		            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
							float yPos = Math.abs(ViewHelper.getTranslationY(mCollHeaderContainer));
							if (yPos > actionBarClearance) {
								//show at max the header tile and the action bar
								showFullActionBar();
								hideViewAnimate();
							} else {
								showTranspActionBar();
								showViewAnimate();
							} 
						}
		            } else
		            	mCollHeaderContainer.clearAnimation();
				}

	        }
			
			@SuppressLint("NewApi")
			private void showViewAnimate() {
				mCollHeaderContainer.clearAnimation();
				mCollHeaderContainer.animate().translationY(0);
			}
			
	        @SuppressLint("NewApi")
			private void hideViewAnimate() {
	        	// A translation of minus the header's bottom puts it entirely above the container
	        	// top.
	        	final int yPos = mCollHeaderContainer.getBottom();
	        	mCollHeaderContainer.clearAnimation();
	        	mCollHeaderContainer.animate().translationY(-yPos);
	        }
	        
	        @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy moves the content up and hides the header. Negative dy reveals it
                // only while the first list item is visible.
                if (dy != 0) {
                	if (dy > 0)
                		hideViewBy(dy);
                	else {
                		// Scrolling up at the collection's top
                		if (((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0 )
                			showViewBy(dy);
                	}
                    	
                }
            }
	        
	        // If this step would pass the full height, the header is clamped to -bottom just once
	        // and the toolbar is switched to titled. Otherwise it moves up by dy.
	        private void hideViewBy(int dy) {
	        	if (cannotHideMore(mCollHeaderContainer, dy)) {
	        		// Align our top to the top of the screen
	        		if (ViewHelper.getTranslationY(mCollHeaderContainer) != -mCollHeaderContainer.getBottom()) {
		        		mCollHeaderShown = false;
		        		showFullActionBar();
		        		ViewHelper.setTranslationY(mCollHeaderContainer, -mCollHeaderContainer.getBottom());
		        		setProgressBarTopWhenHeaderShown(actionBarClearance);
	        		}
	        	} else {
	        		mCollHeaderShown = true;
	        		// A partly hidden header still counts as shown, so the progress bar offset
	        		// keeps following it.
	        		ViewHelper.setTranslationY(mCollHeaderContainer, ViewHelper.getTranslationY(mCollHeaderContainer) - dy);
	        	}
	        }
	        
	        // For example, with a bottom of 900, a translation of -880 and a dy of 30, |-910| =
	        // 910 > 900, so the header is clamped.
	        private boolean cannotHideMore(View v, int dy) {
	        	//ABS value because ViewHelper.getTranslationY(v) can be negative!
	        	return Math.abs(ViewHelper.getTranslationY(v) - dy) > v.getBottom();
	        }
	        
	        // dy is negative here, so subtracting it moves the header down toward 0. Past 0 the
	        // header is clamped once and the progress bar top is set to the header's bottom.
	        protected void showViewBy(int dy) {
	        	if (cannotShowMore(mCollHeaderContainer, dy)) {
	        		if (ViewHelper.getTranslationY(mCollHeaderContainer) != 0) {
		        		mCollHeaderShown = true;
		        		ViewHelper.setTranslationY(mCollHeaderContainer, 0);
		        		showTranspActionBar();
		        		setProgressBarTopWhenHeaderShown(mCollHeaderContainer.getBottom());
	        		}
	        	} else {
	        		// While partly revealed the header counts as not shown, so the progress bar
	        		// uses only its margins.
	        		mCollHeaderShown = false;
	        		ViewHelper.setTranslationY(mCollHeaderContainer, ViewHelper.getTranslationY(mCollHeaderContainer) - dy);
	        	}
	        }
	        
	        // For example, a translation of -20 and a dy of -30 gives 10 > 0, so the header is
	        // clamped to 0.
	        private boolean cannotShowMore(View v, int dy) {
	        	return ViewHelper.getTranslationY(v) - dy > 0;
	        }
        });
	}
	
	/**
	 * Rebuilds the spinner on every call: "All" comes first, then each category, and the restored
	 * tag, if found, is selected.
	 */
	private void trySetUpActionBarSpinner() {
        // If already configured, set it up again, restoring the current filter
        if (mSpinnerConfigured) {
        	mSpinnerConfigured = false;
        	mFilterTagToRestore = mFilterTag;
        }
        
        if (mCategories == null || mActionBarToolbar == null || mSpinnerConfigured) {
            Log.d(TAG, "Not configuring Action Bar spinner.");
            return;
        }
        clearTitle();
        mSpinnerConfigured = true; // we only want to configure the spinner once
        mSpinnerAdapter.clear(); // remove current spinner data
		// Add the 'All' category to the list of Tags always
		mSpinnerAdapter.addItem(getString(R.string.tags_all), getString(R.string.tags_all));
		int itemToSelect = -1;
		for (int i=0; i<mCategories.size(); i++)
		{
			mSpinnerAdapter.addItem(mCategories.get(i), mCategories.get(i));
			if (!TextUtils.isEmpty(mFilterTagToRestore) && mCategories.get(i).equals(mFilterTagToRestore)) {
				// We want to restore a specific tag, if we find it here now.
				mFilterTagToRestore = null;
				// "All" occupies position 0, so a restored tag's position is the current count
				// minus 1. For example, with categories [a, b], restoring "b" selects position 2.
				itemToSelect = mSpinnerAdapter.getCount() - 1;
			}
		}
		// The pending restore is dropped whether or not the tag was found.
		mFilterTagToRestore = null;
		// A new spinner view is inflated and added to the toolbar on each build, in place of the
		// one from the build before.
		if (spinnerContainer != null)
			mActionBarToolbar.removeView(spinnerContainer);
		spinnerContainer = LayoutInflater.from(this).inflate(R.layout.actionbar_spinner, mActionBarToolbar, false);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
		        ActionBar.LayoutParams.MATCH_PARENT,
		        ActionBar.LayoutParams.MATCH_PARENT);
		mActionBarToolbar.addView(spinnerContainer, lp);

		final Spinner spinner = (Spinner) spinnerContainer.findViewById(R.id.actionbar_spinner);
		spinner.setAdapter(mSpinnerAdapter);
        final AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long itemId) {
                onTagSelected(mSpinnerAdapter.getTag(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        };
        // The selection listener is attached in a later message rather than immediately.
        spinner.post(new Runnable() {
            @Override
            public void run() {
            	spinner.setOnItemSelectedListener(listener);
            }
        });
        if (itemToSelect >= 0) {
            spinner.setSelection(itemToSelect);
        }
	}


	
	/**
	 * Removes the spinner view and empties its adapter when the user is no longer subscribed.
	 */
	private void tryRemoveActionBarSpinner() {
		// Remove current spinner as we are no longer subscribed
    	if (mActionBarToolbar != null && mSpinnerAdapter != null && spinnerContainer != null) {
        	mActionBarToolbar.removeView(spinnerContainer);
            mSpinnerAdapter.clear(); // remove current spinner data
    	}
	}

	/**
	 * Filters the already loaded active collection, with no network request. It does nothing if
	 * the fragment or receiver is missing, or if the tag equals the current filter.
	 */
	private void onTagSelected(String tag) {
		BirdViewFragment frag = getBirdViewFragment();
	    if (frag == null || articlesReceiver == null) {
	    	Log.i(TAG, "BirdViewFragment fragment not found!");
	    	return;
	    }
	    // A null tag counts as the empty tag, which means no filter.
	    if (tag == null) tag = "";
	    if (tag.equals(mFilterTag)) return; // no need to reload data as the filter did not change
	    mFilterTag = tag;
	    setCategSelected(mFilterTag);
	    articlesReceiver.setLoading(false);
	    Collection coll = AppExpressApp.getInstance().getActiveCollection();
	  	List<Article> articles;
		if (AppExpressApp.getInstance().getCategorySelected() != null && !AppExpressApp.getInstance().getCategorySelected().equals(""))
			articles = coll.getArticlesWithTag(AppExpressApp.getInstance().getCategorySelected());
		else				
			articles =  coll.getArticles(); // get all articles
		// An empty result is handed over without calling onArticlesQueryComplete, so the header is
		// left as it is.
		if (articles != null && articles.size() > 0) {
			onArticlesQueryComplete();
			articlesReceiver.setArticles(articles);
		} else
			articlesReceiver.setArticles(new ArrayList<Article>());
	}
	
	/**
	 * A refresh is requested only when online, the fragment exists and is not loading, and the
	 * collection's sync state is not incomplete. When offline, the indicator is stopped and a
	 * toast is shown. In the remaining cases the indicator is stopped.
	 */
	protected void requestDataRefresh() {
		if (com.syranix.quotes.shared.utils.Utils.isOnline(this) 
				&& getBirdViewFragment() != null 
				&& !getBirdViewFragment().isLoading() //Don't request an update if the bird view is loading articles
				&& AppExpressApp.getInstance().getActiveCollection() != null
				&& AppExpressApp.getInstance().getActiveCollection().getSyncState() != SyncStates.incomplete) {
			onRefreshingStateChanged(true);
			//This will trigger updating the collection from the server
			triggerRefreshCollection();
		} else if (!com.syranix.quotes.shared.utils.Utils.isOnline(this)) {
			onRefreshingStateChanged(false);
			Toast.makeText(getActivity(), R.string.connecting_failed,
					Toast.LENGTH_LONG).show();
		} else {
			onRefreshingStateChanged(false);
		}
	}
	
	protected void onRefreshingStateChanged(boolean refreshing) {
		if (mSwipeRefreshLayout != null)
        	mSwipeRefreshLayout.setRefreshing(refreshing);
    }
	
	/**
	 * Does nothing when there is no refresh layout.
	 */
	protected void enableDisableSwipeRefresh(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }

	/**
	 * Without a fragment this reports that the list can't scroll up.
	 */
	@Override
	public boolean canSwipeRefreshChildScrollUp() {
		return getBirdViewFragment() != null ? getBirdViewFragment().canCollectionViewScrollUp() : false;
	}
	
    /**
     * Sets the title and a toolbar background derived from mToolbarColor through ScrollUtils.
     */
    private void showFullActionBar() {
    	setTitle();
		mActionBarToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, mToolbarColor));
    }

	/**
	 * Only clears the title; the background color is left as it was.
	 */
	private void showTranspActionBar() {
		clearTitle();
	}
	
	private void createConfirmAppDeleteDialog() {
		ConfirmAppDeleteDialogFragment newFragment = ConfirmAppDeleteDialogFragment.newInstance();
		// Shown through the support fragment manager under the tag "dialog".
		newFragment.show(getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * A static nested class, so the fragment manager can recreate it. Its buttons cast the host
	 * activity and call back into it.
	 */
	public static class ConfirmAppDeleteDialogFragment extends DialogFragment {

	    public static ConfirmAppDeleteDialogFragment newInstance() {
	        ConfirmAppDeleteDialogFragment frag = new ConfirmAppDeleteDialogFragment();
	        return frag;
	    }

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	// An empty title is used when there is no active collection.
	    	String s = AppExpressApp.getInstance().getActiveCollection() != null ? 
	    			AppExpressApp.getInstance().getActiveCollection().getTitle() : "";
	        return new AlertDialog.Builder(getActivity())
	                .setMessage(String.format(getResources().getString(R.string.dialog_unsus_text),  s))
	                .setNegativeButton(getResources().getString(R.string.no), 
	                		new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((CollectionHomeActivityDeprecated)getActivity()).onCancelAppDelete();
                   }
                                 }
	                		)
	                .setPositiveButton(getResources().getString(R.string.yes), 
	                		new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	((CollectionHomeActivityDeprecated)getActivity()).onConfirmAppDelete();
                   }
               }
	                		)
	                .create();
	    }
	}
	
	/**
	 * The button stays disabled until the unsubscribe reports back. Both a successful and a
	 * pending unsubscribe end in onPostDelete.
	 */
	public void onConfirmAppDelete() {
		mFabImageButton.setEnabled(false);
		AppExpressApp context = AppExpressApp.getInstance();
		context.unsubscribeFromCollection(context.getActiveCollection(), new OnCollectionUnsubscribeListener() {
			@Override
			public void onUnsubscribeSucessful(Collection col) {
				onPostDelete();
			}
			@Override
			public void onUnsubscribePending(Collection col) {
				onPostDelete();
			}
		});
	}

	/**
	 * appDeleted is set even when the activity is finishing. The UI is updated only when it is
	 * not.
	 */
	private void onPostDelete () {
		appDeleted = true;
		if (isFinishing()) return;
		mFabImageButton.setEnabled(true);
		setFabImageButton();
		tryRemoveActionBarSpinner();
		supportInvalidateOptionsMenu();
	}
	
	public void onCancelAppDelete() {
		
	}

	/**
	 * Holds tag/title pairs for the toolbar spinner. The two layouts, dropdown and closed, are
	 * told apart by each view's tag.
	 */
	private class TagSpinnerAdapter extends BaseAdapter {
	    
	    private ArrayList<TagSpinnerItem> mItems = new ArrayList<TagSpinnerItem>();

	    public TagSpinnerAdapter() {
	    }

	    public void clear() {
	        mItems.clear();
	    }

	    public void addItem(String tag, String title) {
	        mItems.add(new TagSpinnerItem(tag, title));
	    }

	    @Override
	    public int getCount() {
	        return mItems.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mItems.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        return 0;
	    }

	    @Override
	    public int getViewTypeCount() {
	        return 1;
	    }

	    @Override
	    public View getDropDownView(int position, View view, ViewGroup parent) {
	        // A recycled view inflated for the closed spinner carries a different tag, so it is
	        // re-inflated with the dropdown layout.
	        if (view == null || !view.getTag().toString().equals("DROPDOWN")) {
	            view = getLayoutInflater().inflate(R.layout.tag_spinner_item_dropdown,
	                    parent, false);
	            view.setTag("DROPDOWN");
	        }

	        TextView normalTextView = (TextView) view.findViewById(android.R.id.text1);
	        normalTextView.setText(getTitle(position));
	        return view;
	    }

	    @Override
	    public View getView(int position, View view, ViewGroup parent) {
	        if (view == null || !view.getTag().toString().equals("NON_DROPDOWN")) {
	        	view = getLayoutInflater().inflate(R.layout.tag_spinner_item_actionbar,
	                    parent, false);
	            view.setTag("NON_DROPDOWN");
	        }
	        TextView textView = (TextView) view.findViewById(android.R.id.text1);
	        textView.setText(getTitle(position));
	        return view;
	    }

	    private String getTag(int position) {
	        // Out-of-range positions return "", which onTagSelected treats as no filter.
	        return position >= 0 && position < mItems.size() ? mItems.get(position).tag : "";
	    }
	    private String getTitle(int position) {
	        return position >= 0 && position < mItems.size() ? mItems.get(position).title : "";
	    }

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
	}

	/**
	 * Pairs a filter tag with its display title. Every current caller passes the same string for
	 * both.
	 */
	private class TagSpinnerItem {
	    String tag;
	    String title;

	    TagSpinnerItem(String tag, String title) {
	        this.tag = tag;
	        this.title = title;
	    }
	}
	
}
