/*
 * Shows the discovery home: a list mixing collections and discovery categories fetched for the
 * device locale, with a search box that can be shown or hidden. onCreate builds the views with the
 * loading panel showing, then requests the discovery feed; the callback parses both lists from one
 * response into a DiscoveryRVAdapter and registers this activity for both kinds of selection. A
 * category pick opens DiscoveryCategoryViewActivity with the label, keyword and locale extras that
 * activity reads, a collection pick opens CollectionHomeActivity, and a submitted search opens
 * SearchCollectionsViewActivity. The search header is toggled from the action bar item and hidden
 * again after each submitted search.
 */
package com.syranix.appexpress.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syranix.appexpress.R;
import com.syranix.appexpress.adapters.DiscoveryRVAdapter;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.interfaces.DiscoveryCategorySelectedListener;
import com.syranix.appexpress.model.webapi.DiscoveryByCollectionsResponse;
import com.syranix.appexpress.model.webapi.DiscoveryRequest;
import com.syranix.appexpress.utils.UIUtils;
import com.syranix.appexpress.views.utils.EmptyAwareRecyclerView;
import com.syranix.appexpress.webapi.ApiParseResponse;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.DiscoveryCategory;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Listens for both collection and category selections coming from the discovery adapter.
 */
public class DiscoveryViewActivity extends BaseSherlockFragmentActivity 
		implements
			CollectionSelectedListener,
			DiscoveryCategorySelectedListener {

	// UI elements
	protected LinearLayout mLayoutScreenLoading;
	protected LinearLayout mLayoutScreenLoadingError;
	protected LinearLayout mLayoutScreenLoadingEmpty;
	protected LinearLayout mMainContainer;
	/**
	 * Shown and hidden only by toggleSearch; the keyword field inside it is read on submit.
	 */
	protected LinearLayout mSearchHeader;
	protected EditText mSearchKeywordEditText;
	
	/**
	 * Receives a new adapter on each successful load and shows the empty panel as its empty view.
	 */
	protected EmptyAwareRecyclerView mRecyclerView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Resolves mQuotesApp before anything else, since onStop uses it with no null check.
        setApplicationClass();
        
        // Skips view setup and the network request when the activity is already finishing.
        if (!isFinishing()) {
	        setupViews();
	        loadDiscoveryFeed();
        }
        
    }
	

	
	protected void loadDiscoveryFeed() {
		
		// Uses the current configuration locale as a string, for example "en_US", so results
		// follow the device language.
		final String requestLocale = getResources().getConfiguration().locale.toString();
		
		// Captured because this inside the anonymous Callback refers to the callback, not the
		// activity.
		final DiscoveryViewActivity activity = this;
		
		// Load collections to discover
		WebApiHelper webApiHelper = WebApiHelper.getInstance(QuotesApp.getContext());
		// The request names the "DiscoveryByCollections" feed together with the locale.
		webApiHelper.requestDiscovery(
				getClass().getSimpleName(),
				new DiscoveryRequest("DiscoveryByCollections", requestLocale ),
				new Callback<DiscoveryByCollectionsResponse>() {
					
					@Override
					public void success(DiscoveryByCollectionsResponse data,
							Response response) {
						
						List<Collection> collections = ApiParseResponse.parseDiscoveryResponseCollections(data);
						// Collections and categories both come from the same response object.
						List<DiscoveryCategory> categories = ApiParseResponse.parseDiscoveryResponseCategories(data);
						
						DiscoveryRVAdapter discoveryAdapter = new DiscoveryRVAdapter(collections, categories);
						discoveryAdapter.setCollectionSelectedListener(activity);
						// The activity handles both selection kinds, so the adapter gets it as
						// both listeners.
						discoveryAdapter.setDiscoveryCategorySelectedListener(activity);
						mRecyclerView.setAdapter(discoveryAdapter);
						
						showScreenContent();
					}
					
					@Override
					public void failure(RetrofitError error) {
						// Swaps loading for error; the main container stays invisible.
						showScreenLoadingError();
					}
				});
	}
	
	
	protected void setupViews() {
		// Must run before any findViewById call.
		setContentView(R.layout.activity_discovery_view);
		
		// Configura el actionbar
        getSupportActionBar().setTitle(getResources().getString(R.string.sliding_menu_discovery));
		
		mSearchHeader = (LinearLayout) findViewById(R.id.search_header);
		// Looked up inside the header view, so the header must be found first.
		mSearchKeywordEditText = (EditText) mSearchHeader.findViewById(R.id.searchKeywordEditText);
		mSearchKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // Only the keyboard's search action submits; any other action returns false and is
		        // left to default handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	onSubmitSearchButtonClick(v);
		            handled = true;
		        }
		        return handled;
		    }
		});
		
		// UI references
		mLayoutScreenLoading = (LinearLayout) findViewById(R.id.screen_loading);
		mLayoutScreenLoadingError = (LinearLayout) findViewById(R.id.screen_loading_error);
        mLayoutScreenLoadingEmpty = (LinearLayout) findViewById(R.id.screen_loading_empty);
        mMainContainer = (LinearLayout) findViewById(R.id.main_container);
		
		// RV reference and configuration
		mRecyclerView = (EmptyAwareRecyclerView) findViewById(R.id.rv_discovery);
		// The empty panel is handed to the recycler view instead of being toggled by the
		// showScreen methods.
		mRecyclerView.setEmptyView(mLayoutScreenLoadingEmpty);
		LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);
        
        // Configura el ancho en tablets
        if(UIUtils.isTablet(getActivity())){
        	// Only tablets narrow the list; phones keep the layout width.
        	setContainerMaxWidth();
        }
        
		// Starts in the loading state until the request finishes.
		showScreenLoading();
	}
	
	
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
    	mMainContainer.setVisibility(View.VISIBLE);
    }
	
	
    /**
     * Same sizing as the category screen: a width of 1200 gives 900 in portrait (1200/4*3) and 800
     * in landscape (1200/3*2), before dp conversion.
     */
    private void setContainerMaxWidth() {
        Screen screen = ScreenUtils.getScreen(getActivity());
        int maxWidth = 0;
                
        if (UIUtils.isPortrait(getActivity())) {
        	// Tablet en portret
			maxWidth = ( (screen.getWidth() / 4 ) * 3);
        }else {
			maxWidth = ( (screen.getWidth() / 3 ) * 2);
        }
        
        // The 15 margins are raw pixels, while the width passes through convertDpToPixel.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) UIUtils .convertDpToPixel(maxWidth, getActivity()), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 15, 0, 15);
        
        mRecyclerView.setLayoutParams(params);
    }
      
    
    protected void trackPageView() {
    	
		Tracker t = AppExpressApp.getInstance().getTrackerHelper().getTracker();
    	
		// A fixed screen name, sent on every onStart.
		t.setScreenName("DiscoveryView");
		t.send(new HitBuilders.AppViewBuilder().build()); 
    }
    
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back key closes the screen through Salida.
				Salida();
			break;
			default:
				result = super.onKeyDown(keyCode, event);
			break;
		}
	
		return result;
    } 
    
    
   @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The base menu is set up before the search item is inflated into the same menu.
    	super.onCreateOptionsMenu(menu);
   
    	//Obtiene el MenuInflater para inflar los menus
    	MenuInflater inflater = getMenuInflater();
   
    	//Se infla el menu
    	inflater.inflate(R.menu.search, menu);
   
    	// retorna true para que el menu pueda ser presentado
    	return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	//Verifica cual elemento del menú fue pulsado.
    	switch (item.getItemId()) {
    	
			case R.id.menu_search:
				// The search item only toggles the header; nothing is searched until the keyword
				// is submitted.
				toggleSearch();
				break;
				
			default:
				break;
    	}
    	
    	// Every item, the search one included, is still passed on to the base class, and its
    	// result is returned.
    	return super.onOptionsItemSelected(item);
    }
    
    
    private void toggleSearch() {
    	// GONE rather than INVISIBLE, so the hidden header takes no space above the list.
    	if(mSearchHeader.getVisibility() == View.VISIBLE){
    		mSearchHeader.setVisibility(View.GONE);
    	}else {
    		mSearchHeader.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Shared by the keyboard search action and any view wired to it; the view argument is not
     * used.
     */
    public void onSubmitSearchButtonClick(View view){
    	
    	// Verifica si el cuadro de texto tiene un valor
    	String searchKeyword = null;
    	
    	// A null field leaves the keyword null, which falls to the toast branch.
    	if(mSearchKeywordEditText != null){
    		searchKeyword = mSearchKeywordEditText.getText().toString();
    	}
    	
    	// Only an empty string is rejected; there is no trimming, so a keyword of spaces is still
    	// submitted.
    	if(searchKeyword != null && !searchKeyword.equals("")){
			
    		// Oculta el teclado de Android y abre el activity de resultados de la busqueda
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard for the search field's window before leaving the screen.
			imm.hideSoftInputFromWindow(mSearchKeywordEditText.getWindowToken(), 0);
			
			// Limpia el valor actual de la caja de texto
			mSearchKeywordEditText.setText("");
			
			// Oculta el cuadro de texto de busqueda
			toggleSearch();
			
			// Envia los datos de la busqueda al activity SearchCollectionsViewActivity
    		Intent intent = new Intent(this, SearchCollectionsViewActivity.class);
    		// The results screen receives the typed keyword under "searchKeyword".
    		intent.putExtra("searchKeyword", searchKeyword);
    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        	startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    	}else {
    		// Empty input shows a short toast and keeps the header open.
    		Toast.makeText(this, getResources().getString(R.string.app_search_enter_keyword_alert), Toast.LENGTH_SHORT).show();
    	}
    }
    
    
    protected void Salida(){
		// Finishes first, then overrides the exit animation with the system slide pair.
		this.finish(); 
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	} 
    
				
	@Override
	protected void onStart() {
		// Every start, including returns from child screens, sends a page view.
		super.onStart();
		
		// Envia los datos a Google Analytics
		trackPageView();
	}
		
		
	    // App activity lifecycle monitoring
	    
		@Override
		public void onResume() {
			super.onResume();
			setApplicationClass();
	    	// The app is told of the resume before asking whether it came from the background.
	    	mQuotesApp.onActivityResumed(this);
	    	
	    	if(mQuotesApp.AppCameFromBackground()){
	    		// Envia en evento de Analytics indicando que la app vino de segundo plano
	    		Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(), mQuotesApp.getAnalyticsLabel());
	    		mAnalyticalEvent.sendDefaultEvent();
	    	}
		}
		
		
		@Override
		public void onStop() {
			super.onStop();
			// Counterpart of onActivityResumed; lets the app notice when it goes to the
			// background.
			mQuotesApp.checkIfAppIsGoingToBackground(this);
		}
		
		
		@Override
		protected void setApplicationClass(){
	    	// Only assigns when still null, keeping the first instance across calls.
	    	if(mQuotesApp == null){
	    		mQuotesApp = AppExpressApp.getInstance();
	    	}	
	    }

		
		/*
		 *  DiscoveryCategorySelectedListener methods
		 */
		@Override
		public void onDiscoveryCategorySelected(
				DiscoveryCategory theCategory) {
			
			// A null selection is ignored; the extra keys match those read by
			// DiscoveryCategoryViewActivity.getIntentParameters.
			if(theCategory != null){
				Intent intentDiscoveryCategoryView = new Intent(this, DiscoveryCategoryViewActivity.class);
				intentDiscoveryCategoryView.putExtra("categoryLabel", theCategory.getLabel());
				intentDiscoveryCategoryView.putExtra("categoryKeyword", theCategory.getKeyword());
				intentDiscoveryCategoryView.putExtra("categoryLocale", theCategory.getLocale());
				startActivity(intentDiscoveryCategoryView);
				// Slides the category screen in from the right.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}
		
		
		/*
		 *  CollectionSelectedListener
		 */
		@Override
		public void onCollectionSelected(Collection theCollection) {
			
			// Unlike the category screen, no app id is stored on the app instance before
			// launching.
			if(theCollection != null){
				Intent intentCollectionHome = new Intent(this, CollectionHomeActivity.class);
				intentCollectionHome.putExtra("appId", theCollection.getId());
				intentCollectionHome.putExtra("collectionTitle", theCollection.getTitle());
				intentCollectionHome.putExtra("collectionIcon", theCollection.getIcon512());
				intentCollectionHome.putExtra("collectionParticipantsCount", theCollection.getSubscriptorsCount());
				intentCollectionHome.putExtra("collectionContributorsCount", theCollection.getCollaboratorsCount());
				intentCollectionHome.putExtra("collectionDescription", theCollection.getDescription());
				
				// Colección del usuario
				if(theCollection.getOwner() != null){
					// Owner avatar and nick are added only when the collection has an owner.
					intentCollectionHome.putExtra("collectionOwnerAvatar", theCollection.getOwner().getAvatar());
					intentCollectionHome.putExtra("collectionOwnerNick", theCollection.getOwner().getNick());
				}
				
				startActivity(intentCollectionHome);
				// Same forward slide as the other launches from this screen.
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} 
}
