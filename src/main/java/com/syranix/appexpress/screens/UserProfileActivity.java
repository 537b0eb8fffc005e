/*
 * Shows another user's public profile: a header with nick, avatar and subscription count, followed
 * by a grid of the collections that user subscribes to. onCreate reads the user fields from the
 * starting Intent, builds the views, then calls loadUserProfile. That request's callback
 * overwrites the header fields and pushes a User from getUserObject and a Collection list into
 * UserProfileRVAdapter. setupViews must run before loadUserProfile, because the callbacks use the
 * progress bar, feedback container, swipe layout and adapter it creates. A scroll listener fades
 * the transparent toolbar in as the header scrolls away, and onNewIntent reuses the screen for a
 * different user.
 */
package com.syranix.appexpress.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.adapters.UserProfileRVAdapter;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.model.webapi.UserProfileRequest;
import com.syranix.appexpress.model.webapi.UserPublicSubscriptionsResponse;
import com.syranix.appexpress.model.webapi.UserSuscriptionsDetails;
import com.syranix.appexpress.utils.UIUtils;
import com.syranix.appexpress.views.utils.EmptyAwareRecyclerView;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.model.User;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Registers itself as the adapter's CollectionSelectedListener, so tapping a grid tile ends up in
 * onCollectionSelected.
 */
public class UserProfileActivity extends BaseSherlockFragmentActivity implements CollectionSelectedListener {
	
    /* UI */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EmptyAwareRecyclerView mRecyclerView;
    private UserProfileRVAdapter mMainAdapter;
    private ProgressBar mInitialLoading;
    private LinearLayout mFeedbackContainer;
    private Toolbar mActionBarToolbar;
    /**
     * Toolbar background whose alpha (0 to 255) the scroll listener drives; it starts at 0, so the
     * toolbar is invisible over the header.
     */
    private ColorDrawable mActionBarBackColor;
    /**
     * Made visible only when the toolbar background reaches full opacity, and hidden again when
     * scrolling back above the threshold.
     */
    private View mActionBarToolbarShadow;
    
    //Header data
    private String userId = "";
    /**
     * These initial values never reach the screen unchanged: getIntentParameters first sets the
     * strings to null, so a missing extra leaves null here.
     */
    private String userName ="";
    private String userProfileUrl = "";
    private int countParticipating = 0;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setApplicationClass();
		// Skips view setup and the network call when the activity is already finishing.
		if (!isFinishing()) {
			getIntentParameters();
		    //Setup views
			setupViews();
			//Load user profile
			loadUserProfile(false);
	    }
	}	
	
	/**
     * 
     * Get parameters from Intent
     * 
     */
    private void getIntentParameters() {

        Intent startIntent = getIntent();
        // Resetting first means onNewIntent never keeps the previous user's values for extras the
        // new Intent lacks; countParticipating only comes from the server response.
        userId = null;
        userName = null;
        userProfileUrl = null;
        countParticipating = 0;
        if (startIntent != null) {
	        if (startIntent.hasExtra("userId")) {
	            userId = startIntent.getStringExtra("userId");
	        }
	        if (startIntent.hasExtra("userName")) {
	            userName = startIntent.getStringExtra("userName");
	        } 
	        if (startIntent.hasExtra("userProfileUrl")) {
	        	userProfileUrl = startIntent.getStringExtra("userProfileUrl");
	        }
        }
    }
    
    /**
     * isRefresh is true only for the swipe gesture, where SwipeRefreshLayout shows its own
     * spinner, so the full-screen progress bar stays hidden.
     */
    protected void loadUserProfile(boolean isRefresh) {
    	//Show loading mask
    	if (!isRefresh){
    		mInitialLoading.setVisibility(View.VISIBLE);
    	}
    	// Hides any earlier error or empty message before the new result arrives.
    	removeFeedbackContainer();
    	
    	// Call WS to load user profile
    	WebApiHelper.getInstance(QuotesApp.getContext()).requestUserPublicSubscriptions(getClass().getSimpleName(), 
                                                                                 new UserProfileRequest(userId),
                                                                                 new Callback<UserPublicSubscriptionsResponse>() {
            @Override
            public void failure(RetrofitError exception) {
            	// The null checks cover failures with no HTTP response, such as no connection;
            	// those and every status other than 422 get the generic connection message.
            	if (exception != null && exception.getResponse() != null && exception.getResponse().getStatus() == 422){
            		showFeedbackTexts(getString(R.string.error_user_is_not_operational), null, null);
            	} else {
            		showFeedbackTexts(getString(R.string.connecting_failed), null, null);
            	}
            	//Hide loading mask
            	mInitialLoading.setVisibility(View.GONE);
                
            	//Hide swipe refresh
            	mSwipeRefreshLayout.setRefreshing(false);
                // Swipe-to-refresh is enabled only after a failure so the user can retry; success
                // disables it again.
                mSwipeRefreshLayout.setEnabled(true);
            }

            @Override
            public void success(UserPublicSubscriptionsResponse userProfileResponse, Response response) {
            	//Load header
            	userName = userProfileResponse.getNick();
            	userProfileUrl = userProfileResponse.getPictureUrl();
            	countParticipating = userProfileResponse.getCountSubscriptions();
            	
            	// State 2: user is external
            	if (userProfileResponse.getState() == 2){
            		showFeedbackTexts(String.format(getString(R.string.user_is_external), userProfileResponse.getNick()), String.format(getString(R.string.user_is_external_action_text), userProfileResponse.getNick()), userProfileResponse.getExternalProfileUrl());
            	} else {
            		//Load subscriptions
            		ArrayList<Collection> collections = new ArrayList<Collection>();
                    // An empty array still reaches updateSubscriptions with an empty list, so
                    // tiles from an earlier load are cleared while the empty message shows.
                    if (userProfileResponse.subscriptions.length > 0){
                    	for (int x=0; x< userProfileResponse.subscriptions.length; x++){
                    		UserSuscriptionsDetails sd = userProfileResponse.subscriptions[x];
                    		// Each tile's Collection carries only id, title and the 512 icon taken
                    		// from the subscription details.
                    		Collection c = new Collection();
                    		c.setId(sd.getApplicationId());
                    		c.setTitle(sd.getApplicationTitle());
                    		c.setIcon512(sd.getLogo());
                    		collections.add(c);
                    	}
                    	
                    } else {
                    	//No recibe suscripciones
                    	showFeedbackTexts(getString(R.string.empty_result), null, null);
                    }
                    mMainAdapter.updateSubscriptions(collections);
            	}
            	
            	//Load header
                mMainAdapter.updateUser(getUserObject());

                //Hide loading mask
                mInitialLoading.setVisibility(View.GONE);
                //Hide swipe refresh
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(false);
            }
        });
    }

    /**
     * 
     * Executes views initialization.
     * 
     */
	protected void setupViews() {
    	setContentView(R.layout.activity_user_profile);
        // Disable sliding menu touch
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        
        //Toolbar
        mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mActionBarToolbarShadow = findViewById(R.id.toolbar_shadow);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        mActionBarToolbar.setNavigationIcon(R.drawable.ic_back);
        // The color starts fully transparent, and the shadow is hidden, so the header shows
        // through until the user scrolls.
        mActionBarBackColor = new ColorDrawable(getResources().getColor(R.color.appexpress_celeste));
        mActionBarBackColor.setAlpha(0);
        getSupportActionBar().setBackgroundDrawable(mActionBarBackColor);
        mActionBarToolbarShadow.setVisibility(View.GONE);
        

        //Feedback container
        mFeedbackContainer = (LinearLayout) findViewById(R.id.feedback_container);
		mFeedbackContainer.setVisibility(View.GONE);

		//Initial loading progress bar 
        mInitialLoading = (ProgressBar) findViewById(R.id.initial_loading);
        mInitialLoading.setVisibility(View.GONE);
        
        //swipe-to-refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Stays disabled until a load fails (see the failure callback).
        mSwipeRefreshLayout.setEnabled(false);

        // Recycler view
        mRecyclerView = (EmptyAwareRecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        
        setupRecyclerScrollListener(this);

        //set max width (tablet)
        if (UIUtils.isTablet(getActivity())){
        	setContainerMaxWidth();
	    }
        
        //Create new adapter and add to recycler view
        mMainAdapter = new UserProfileRVAdapter(getUserObject(), null);
        mMainAdapter.setCollectionSelectedListener(this);
        mRecyclerView.setAdapter(mMainAdapter);
        
        // use a grid layout manager; the header takes the full row
        GridLayoutManager glm = new GridLayoutManager(this, getGridColumnsCount());
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header and spans every column; on a phone in portrait (3
                // columns) the header takes 3 spans and each tile 1.
                return position == 0 ? getGridColumnsCount() : 1;
            }
        });
        mRecyclerView.setLayoutManager(glm);
        
        // Density is truncated to an int: 2.625 becomes 2, giving a 60 px trigger distance.
        int density = java.lang.Double.valueOf(getResources().getDisplayMetrics().density).intValue();
        int headerHeight = (int)getResources().getDimension(R.dimen.user_profile_header_height); 
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
        if (UIUtils.isPortrait(this))
        { 
        	mSwipeRefreshLayout.setDistanceToTriggerSync(30 * density); 
        	// The spinner starts at the bottom of the header and ends 20 density units lower in
        	// portrait, 10 in landscape.
        	mSwipeRefreshLayout.setProgressViewOffset(false, headerHeight, headerHeight + (20 * density));
        } 
        else
        {
        	mSwipeRefreshLayout.setDistanceToTriggerSync(30 * density);
        	mSwipeRefreshLayout.setProgressViewOffset(false, headerHeight, headerHeight + (10 * density));
        }
        
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	loadUserProfile(true);
            	
            }
        });
    }
    
    private void setupRecyclerScrollListener(final Context context){
    	mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
        	 // Sum of every dy since this listener was created, i.e. the total vertical scroll; a
        	 // new listener starts again from 0.
        	 private int mScrollOffset = 0;
        	 private float mHeaderHeight = getResources().getDimension(R.dimen.user_profile_header_height);
        	 
        	 private int mActionbarHeight = UIUtils.calculateActionBarSize(context);
        	 @Override
    	        public void  onScrolled(RecyclerView recyclerView, int dx, int dy) {
    	            super.onScrolled(recyclerView, dx,  dy);
    	            mScrollOffset += dy;
    	            
    	            // Example: header 200 px and action bar 56 px give 200 - 56 - 14 = 130, so
    	            // fading starts after 130 px of scroll.
    	            int actionBarStartsToShowPoint = (int)(mHeaderHeight - mActionbarHeight - (mActionbarHeight*0.25));
    	            
    	        	if (mScrollOffset <actionBarStartsToShowPoint){
    	        		getSupportActionBar().setTitle("");
    	        		mActionBarBackColor.setAlpha(0);
    	        		mActionBarToolbarShadow.setVisibility(View.GONE);
    	        	} else {
    		        	// Alpha rises 3 per pixel past the threshold and is capped at 255; with
    		        	// the example above, an offset of 150 gives 60 and full opacity is reached
    		        	// at 215 (85 px later).
    		        	int alpha = (mScrollOffset - actionBarStartsToShowPoint) * 3;
    		        	if (alpha > 255){
    		        		alpha = 255;
    		        	}
    		        	mActionBarBackColor.setAlpha(alpha);
    		        	
    		        	// The shadow check makes the title and shadow update once per arrival at
    		        	// full opacity instead of on every scroll event.
    		        	if (alpha == 255 && mActionBarToolbarShadow.getVisibility() != View.VISIBLE){
    		        		if (userName != null){
    		        			getSupportActionBar().setTitle(userName);
    		        		}
    		        		mActionBarToolbarShadow.setVisibility(View.VISIBLE);
    		        	}
    	        	}
    	        	
    	        }
    	    });
    }
    
    /**
     * 
     * @return user object for the adpater
     */
    private User getUserObject(){
    	// Built fresh on each call from the header fields, so the adapter receives their values at
    	// that moment.
    	User user = new User();
    	user.setId(userId);
    	user.setNick(userName);
    	user.setAvatar(userProfileUrl);
    	user.setCountParticipating(countParticipating);
    	return user;
    }
    
    /**
     * Shows texts on feedback container, with an optional action    
     * 
     * @param text The info or error text
     * @param actionText optional
     * @param actionUrl optional
     */
    private void showFeedbackTexts(String text, String actionText, final String actionUrl) {
    	TextView feedbackText = (TextView) mFeedbackContainer.findViewById(R.id.feedback_text);
    	Button feedbackAction = (Button) mFeedbackContainer.findViewById(R.id.feedback_action);
    	
    	feedbackText.setText(text);
    	// The action button appears only when both text and URL are given; tapping it opens the
    	// URL with ACTION_VIEW, otherwise the button is hidden.
    	if (actionText != null && actionUrl != null){
    		feedbackAction.setText(actionText);
    		feedbackAction.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	Intent intent = new Intent(Intent.ACTION_VIEW);
	            	intent.setData(Uri.parse(actionUrl));
	            	startActivity(intent);
	            }  
	        });
            feedbackAction.setVisibility(View.VISIBLE);
    	} else {
    		feedbackAction.setVisibility(View.GONE);
    	}
        mFeedbackContainer.setVisibility(View.VISIBLE);
	}
    
    private void removeFeedbackContainer(){
    	mFeedbackContainer.setVisibility(View.GONE);
    }
    
    private void setContainerMaxWidth(){ 
    	int maxWidth;
    	Screen screen = ScreenUtils.getScreen(getActivity());
        
        // Set the max width
        if (UIUtils.isPortrait(getActivity())) {
            // Integer division runs first: a width of 1201 in portrait gives 1201 / 4 = 300, then
            // 900; landscape gives 1201 / 3 * 2 = 800.
            maxWidth = screen.getWidth() / 4 * 3;
        } else {
            maxWidth = screen.getWidth() / 3 * 2;
        }
        // The computed width is passed through convertDpToPixel before being used as the recycler
        // view's layout width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)UIUtils.convertDpToPixel(maxWidth, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
        // Top and bottom margins are 15 raw pixels, not scaled by density.
        params.setMargins(0, 15, 0, 15);
        mRecyclerView.setLayoutParams(params);
    }
    
    /**
     * Phone portrait gives 3 columns, phone landscape 4, tablet portrait 4 and tablet landscape 5;
     * the span lookup in setupViews uses the same count for the header.
     */
    private int getGridColumnsCount(){
    	int count;
		if (UIUtils.isTablet(getActivity())) { 
			count = 4;
		} else {
			count = 3;
    	}
		
		if (!UIUtils.isPortrait(getActivity())){
			count++;
		}
		
		return count;
    }
    
	/**
	 * Called from onStart, so a screen view is sent each time the activity becomes visible, not
	 * only on creation.
	 */
	protected void trackPageView() {
		Tracker t =	AppExpressApp.getInstance().getTrackerHelper().getTracker();
	    t.setScreenName("User Profile");
	    t.send(new HitBuilders.AppViewBuilder().build());
		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen through salida; every other key goes to the superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                salida();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        
        // Consume the Back event. We won't be controlling this event from the
        // system.
        return true;
    }
	
    /**
     * Closes with the slide-left/slide-right transition shared by onBackPressed and the Up button.
     */
    protected void salida () {
		finish();
		// Apply the custom animation when this activity is finished
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

    @Override
	public void onBackPressed() {
			super.onBackPressed();
			// Apply the custom animation when this activity closes
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
    
    /**
     * Handles selected items response
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // This ID represents the Home or Up button. If this activity
                // is the task root, start the parent activity before finishing.
                if (isTaskRoot()) {
                    Intent upIntent = NavUtils.getParentActivityIntent(this);
                    startActivity(upIntent);
                    finish();
                } else {
                    finish();
                }
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Handles new intents delivered to this activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because getIntentParameters reads getIntent(), which would otherwise
        // still return the original Intent.
        setIntent(intent);

        //Get data from new intent
        getIntentParameters();
        
        // Replacing the scroll listener resets the accumulated offset to 0 for the new user's
        // list.
        setupRecyclerScrollListener(this);
        
        //Load header
        mMainAdapter.updateUser(getUserObject());
        // Clears the previous user's tiles so they do not show while the new request is pending.
        mMainAdapter.updateSubscriptions(new ArrayList<Collection>());
        
        //Refresh data
        loadUserProfile(false);
    }

	@Override
	protected void onStart() {
		super.onStart();
		trackPageView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		setApplicationClass();
		
		mQuotesApp.onActivityResumed(this);
		// A default analytics event is sent only when the app has come back from the background.
		if (mQuotesApp.AppCameFromBackground())
		{
			Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());
			mAnalyticalEvent.sendDefaultEvent();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Paired with onActivityResumed in onResume so the app object can tell when it moves to
		// the background.
		mQuotesApp.checkIfAppIsGoingToBackground(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void setApplicationClass()
	{
		// Lazily takes the AppExpressApp singleton; called from both onCreate and onResume, so
		// mQuotesApp is set before either uses it.
		if (mQuotesApp == null)
		{
			mQuotesApp = AppExpressApp.getInstance();
		}
	}

	@Override
	public void onCollectionSelected(Collection theCollection) {
		if (theCollection != null){
			// The chosen collection id is handed over through the application object; the Intent
			// that follows carries no extras.
			AppExpressApp.getInstance().setAppIdSelected(theCollection.getId());
			
			Intent intentCollectionHome = new Intent(this, CollectionHomeActivity.class);
			startActivity(intentCollectionHome);	
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
