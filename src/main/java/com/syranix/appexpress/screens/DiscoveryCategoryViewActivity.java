/*
 * Shows the collections of one discovery category, fetched from the web API with the keyword and
 * locale passed in the launching intent. onCreate builds the views with the loading panel showing,
 * copies the intent extras into the activeCategory fields, sets the title from them and starts the
 * request, whose callback installs the adapter and switches to the content or error panel.
 * getIntentParameters must run before setTitle, loadCategoryFeed and trackPageView, since all
 * three read those fields; onNewIntent repeats the same sequence for a new intent. Picking a
 * collection stores its id on the app instance and opens CollectionHomeActivity with the
 * collection's details as extras.
 */
package com.syranix.appexpress.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.syranix.appexpress.R;
import com.syranix.appexpress.adapters.CollectionCardListRVAdapter;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.model.webapi.DiscoveryCategoryContentsRequest;
import com.syranix.appexpress.model.webapi.DiscoveryCategoryContentsResponse;
import com.syranix.appexpress.utils.UIUtils;
import com.syranix.appexpress.views.utils.EmptyAwareRecyclerView;
import com.syranix.appexpress.webapi.ApiParseResponse;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DiscoveryCategoryViewActivity extends BaseSherlockFragmentActivity 
		implements
			CollectionSelectedListener{

	// UI elements
	protected LinearLayout mLayoutScreenLoading;
	protected LinearLayout mLayoutScreenLoadingError;
	protected LinearLayout mLayoutScreenLoadingEmpty;
	protected LinearLayout mMainContainer;
	protected EmptyAwareRecyclerView mRecyclerView;
	
	// Active values
	private String activeCategoryLabel;
	/**
	 * Sent as the request keyword; stays null if the launching intent had no "categoryKeyword"
	 * extra.
	 */
	private String activeCategoryKeyword;
	private String activeCategoryLocale;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Resolves mQuotesApp before anything else; onStop uses it with no null check of its own,
        // while onResume repeats this call.
        setApplicationClass();
        
        if (!isFinishing()) {
        	getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	        setupViews();
	        // Must come after setupViews and before setTitle and loadCategoryFeed, which read the
	        // fields it fills.
	        getIntentParameters();
	        setTitle();
	        loadCategoryFeed();
        }
        
    }
	
	
	private void getIntentParameters() {
		Intent startIntent = getIntent();
		
		// An absent extra leaves its field untouched: null on first creation, or the previous
		// category's value when called again from onNewIntent.
		if(startIntent != null){
			if(startIntent.hasExtra("categoryLabel")){
				activeCategoryLabel = startIntent.getStringExtra("categoryLabel");
			}
			
			if(startIntent.hasExtra("categoryKeyword")){
				activeCategoryKeyword = startIntent.getStringExtra("categoryKeyword");
			}
			
			if(startIntent.hasExtra("categoryLocale")){
				activeCategoryLocale = startIntent.getStringExtra("categoryLocale");
			}
		}
	}
	
	
	protected void loadCategoryFeed() {
		
		// Inside the anonymous Callback, this is the callback itself, so the activity is captured
		// here to be registered as the adapter's selection listener.
		final DiscoveryCategoryViewActivity activity = this;
		
		// Load collections to discover
		WebApiHelper webApiHelper = WebApiHelper.getInstance(QuotesApp.getContext());
		webApiHelper.requestDiscoveryCategoryContents(
				getClass().getSimpleName(),
				new DiscoveryCategoryContentsRequest(activeCategoryKeyword, activeCategoryLocale),
				new Callback<DiscoveryCategoryContentsResponse>() {
					
					@Override
					public void success(DiscoveryCategoryContentsResponse data,
							Response response) {
						
						// Each successful load builds a fresh adapter, replacing any list shown by
						// an earlier load.
						List<Collection> collections = ApiParseResponse.parseDiscoveryCategoryContentsResponse(data);
						
						CollectionCardListRVAdapter collectionsAdapter = new CollectionCardListRVAdapter(collections);
						collectionsAdapter.setCollectionSelectedListener(activity);
						
						// The recycler was given the empty panel in setupViews as its empty view.
						mRecyclerView.setAdapter(collectionsAdapter);
						
						showScreenContent();
					}
					
					@Override
					public void failure(RetrofitError error) {
						// Only the loading panel is swapped for the error panel; the main
						// container stays invisible from showScreenLoading.
						showScreenLoadingError();
					}
				});
	}
	
	
	protected void setTitle() {
		// Uses the label read from the intent, so an absent "categoryLabel" extra gives a null
		// title.
		getSupportActionBar().setTitle(activeCategoryLabel);
	}
	
	
	protected void setupViews() {
		
		// The layout must be inflated before the findViewById calls below, which would otherwise
		// find nothing.
		setContentView(R.layout.activity_discovery_category_view);
		
		// Configura el actionbar
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// UI references
		mLayoutScreenLoading = (LinearLayout) findViewById(R.id.screen_loading);
		mLayoutScreenLoadingError = (LinearLayout) findViewById(R.id.screen_loading_error);
        mLayoutScreenLoadingEmpty = (LinearLayout) findViewById(R.id.screen_loading_empty);
        mMainContainer = (LinearLayout) findViewById(R.id.main_container);
		
		// RV reference and configuration
		mRecyclerView = (EmptyAwareRecyclerView) findViewById(R.id.recycler_view);
		// The empty panel is handed to the recycler view rather than toggled by the showScreen
		// methods.
		mRecyclerView.setEmptyView(mLayoutScreenLoadingEmpty);
		LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);
        
        // Configura el ancho en tablets
        if(UIUtils.isTablet(getActivity())){
        	// Only tablets get a narrowed list; on phones the recycler keeps its layout-defined
        	// width.
        	setContainerMaxWidth();
        }
        
		// The screen starts in the loading state until the web API callback switches it.
		showScreenLoading();
	}
	
	
	/**
	 * Resets every panel so only the loading one is visible.
	 */
	protected void showScreenLoading() {
		mMainContainer.setVisibility(View.INVISIBLE);
		mLayoutScreenLoadingError.setVisibility(View.INVISIBLE);
		mLayoutScreenLoadingEmpty.setVisibility(View.INVISIBLE);
		mLayoutScreenLoading.setVisibility(View.VISIBLE);
    }
    
    
    protected void showScreenLoadingError() {
    	mLayoutScreenLoading.setVisibility(View.INVISIBLE);
    	mLayoutScreenLoadingError.setVisibility(View.VISIBLE);
    }
	
    
    protected void showScreenContent() {
    	mLayoutScreenLoading.setVisibility(View.INVISIBLE);
    	mLayoutScreenLoadingError.setVisibility(View.INVISIBLE);
    	mMainContainer.setVisibility(View.VISIBLE);
    }
	
	
    /**
     * Narrows the recycler to a fraction of the screen width: 3/4 in portrait, 2/3 in landscape.
     * Integer division runs first, so a width of 1202 in portrait gives 1202/4 = 300, times 3 =
     * 900.
     */
    private void setContainerMaxWidth() {
        Screen screen = ScreenUtils.getScreen(getActivity());
        int maxWidth = 0;
                
        if (UIUtils.isPortrait(getActivity())) {
        	// Tablet en portret
			maxWidth = ( (screen.getWidth() / 4 ) * 3);
        }else {
			// Landscape example: a width of 1200 gives 1200/3 = 400, times 2 = 800.
			maxWidth = ( (screen.getWidth() / 3 ) * 2);
        }
        
        // The computed width goes through convertDpToPixel, so it is treated as a dp value; the 15
        // top and bottom margins are raw pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) UIUtils .convertDpToPixel(maxWidth, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 15, 0, 15);
        
        mRecyclerView.setLayoutParams(params);
    }
      
    
    protected void trackPageView() {
    	
		Tracker t = AppExpressApp.getInstance().getTrackerHelper().getTracker();
    	
		// The label is concatenated into the screen name, so a missing label yields
		// "DiscoveryCategory - null".
		t.setScreenName("DiscoveryCategory - "  + activeCategoryLabel);
		t.send(new HitBuilders.AppViewBuilder().build()); 
    }
    
	
    /**
     * The transition override comes right after finish so the closing uses the slide-left and
     * slide-right animations.
     */
    protected void Salida(){
		this.finish(); 
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	} 
    
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    
		switch (item.getItemId()) {
		
			case android.R.id.home:
				// As task root there is no previous activity to return to, so the parent
				// activity's intent is started before finishing; otherwise finishing returns to
				// the caller.
				if(isTaskRoot()){
				    Intent upIntent = NavUtils.getParentActivityIntent(this);
				    startActivity(upIntent);
				    finish();
				}else {
					finish();
				}
				
				// Applied in both branches, after finish, to animate the exit.
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			    break;
	
			default:
			    result = super.onOptionsItemSelected(item);
		}
	
		return result;
	} 
	
	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = true;
			// The back key closes the screen through Salida; other keys go to the superclass.
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				Salida();
				break;
				default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
	
			return result;
		} 
		
					
		@Override
		protected void onStart() {
			// Runs on every start, so each return to this screen sends another page view.
			super.onStart();
			
			// Envía los datos a Google Analytics
			trackPageView();
		}
		
		
	    @Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        // Replaces the stored intent so getIntentParameters reads the new extras instead of
	        // the ones from creation.
	        setIntent(intent);
	        
	        // The panels are not reset to loading here; the callback switches them when the new
	        // request completes.
	        getIntentParameters();
	        
	        // Establece el título de la página
			setTitle();
	        
			// Carga el feed de descubrimiento
			loadCategoryFeed();
	    }
		
		
	    // App activity lifecycle monitoring
	    
	    @Override
		public void onResume() {
			super.onResume();
			setApplicationClass();
	    	// The app is told of the resume before asking whether it came from the background.
	    	mQuotesApp.onActivityResumed(this);
	    	
	    	if(mQuotesApp.AppCameFromBackground()){
	    		// Envía en evento de Analytics indicando que la app vino de segundo plano
	    		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());
	    		mAnalyticalEvent.sendDefaultEvent();
	    	}
		}
		
		
		@Override
		public void onStop() {
			super.onStop();
			// Counterpart of onActivityResumed in onResume.
			mQuotesApp.checkIfAppIsGoingToBackground(this);
		}
		
		
		@Override
		protected void setApplicationClass(){
	    	// Only assigns when still null, so repeated calls from onCreate and onResume keep the
	    	// first instance.
	    	if(mQuotesApp == null){
	    		mQuotesApp = AppExpressApp.getInstance();
	    	}	
	    }
		
		
		/*
		 *  CollectionSelectedListener
		 */
		@Override
		public void onCollectionSelected(Collection theCollection) {
			
			// A null selection is ignored.
			if(theCollection != null){
				
				// Guarda el identificador de la colección en la instancia de la app
				AppExpressApp.getInstance().setAppIdSelected(theCollection.getId());
				
				// The id is stored on the app instance before the home screen is launched with it.
				Intent intentCollectionHome = new Intent(this, CollectionHomeActivity.class);
				intentCollectionHome.putExtra("appId", theCollection.getId());
				intentCollectionHome.putExtra("collectionTitle", theCollection.getTitle());
				intentCollectionHome.putExtra("collectionIcon", theCollection.getIcon512());
				intentCollectionHome.putExtra("collectionParticipantsCount", theCollection.getSubscriptorsCount());
				intentCollectionHome.putExtra("collectionContributorsCount", theCollection.getCollaboratorsCount());
				intentCollectionHome.putExtra("collectionDescription", theCollection.getDescription());
				
				// Colección del usuario
				if(theCollection.getOwner() != null){
					// Owner extras are only added when the collection has an owner, so the
					// receiver finds them absent otherwise.
					intentCollectionHome.putExtra("collectionOwnerAvatar", theCollection.getOwner().getAvatar());
					intentCollectionHome.putExtra("collectionOwnerNick", theCollection.getOwner().getNick());
				}
				startActivity(intentCollectionHome);
				// Slides the new screen in from the right, mirroring the exit animation used on
				// back.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
}
