/*
 * Search screen that lists collections matching a keyword, taken from the "searchKeyword" intent
 * extra or typed into the header field. The keyword and the device locale go to the web API. A
 * successful reply fills the recycler with collection cards, and a failure shows the error layout.
 * The loading, error, content and empty layouts are switched by the show* methods. The empty-view
 * listener is attached in onStart and removed in onStop, and while attached it writes the keyword
 * into the empty message. Tapping a card opens CollectionHomeActivity with the card's collection
 * details as extras.
 */
package com.syranix.appexpress.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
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
import com.syranix.appexpress.adapters.CollectionCardListRVAdapter;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.model.webapi.SearchRequest;
import com.syranix.appexpress.model.webapi.SearchResponse;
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

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchCollectionsViewActivity extends BaseSherlockFragmentActivity implements CollectionSelectedListener, EmptyAwareRecyclerView.EmptyViewVisibilityListener{
	
	protected LinearLayout mSearchHeader;
	protected EditText mSearchKeywordEditText;
	protected LinearLayout mMainContainer;
	protected LinearLayout mLayoutScreenLoading;
	protected LinearLayout mLayoutScreenLoadingError;
	protected LinearLayout mLayoutScreenLoadingEmpty;
	protected EmptyAwareRecyclerView mRecyclerView;
	
	/**
	 * This one field carries the keyword from the intent or the search box into the request and
	 * the empty-result message.
	 */
	private String searchKeyword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mQuotesApp must be set before onResume and onStop use it.
		setApplicationClass();
		if (!isFinishing()){
			getSupportActionBar().setTitle(getResources().getString(R.string.sliding_menu_search));
			// The views must exist before loadSearchResults, because its callbacks write to them.
			setupViews();
			getIntentParameters();
			loadSearchResults();
		}
	}

	private void getIntentParameters() {
		// Obtengo la informacion para esta actividad. Obtengo toda la informacion que llega por parametro para cargar los colecciones
		Intent i = getIntent();
		if(i != null){	
			// Without the extra the previous keyword stays, which is null on a first launch.
			if (i.hasExtra("searchKeyword")) 
				searchKeyword = i.getStringExtra("searchKeyword");
		}
	}

	protected void loadSearchResults() {
		// Inside the anonymous Callback, 'this' is the callback, so the activity is captured here
		// to register as the card listener.
		final SearchCollectionsViewActivity activity = this;
		// Busco las collecciones
		WebApiHelper.getInstance(QuotesApp.getContext()).requestCollectionSearch(this.getClass().getSimpleName(),
				new SearchRequest(searchKeyword, getResources().getConfiguration().locale.toString()),
				new Callback<SearchResponse>() {
					@Override
					public void failure(RetrofitError error) {
						showScreenLoadingError();
					}
	
					@Override
					public void success(SearchResponse searchResponse, Response response) {
						List<Collection> collectionList = ApiParseResponse.parseSearchResponse(searchResponse);
	
						// Setea el adpater con la info que tiene el Search
						CollectionCardListRVAdapter adapter = new CollectionCardListRVAdapter(collectionList);
						adapter.setCollectionSelectedListener(activity);

						mRecyclerView.setAdapter(adapter);

						showScreenContent();
					}
				});
	}
	
	protected void setupViews() {
		setContentView(R.layout.activity_search_collections_view);
		
		// Setup del header para la busqueda
		mSearchHeader = (LinearLayout)findViewById(R.id.search_header);
		// The search box sits inside the header, so toggleSearch hides or shows it along with the
		// header.
		mSearchKeywordEditText = (EditText) mSearchHeader.findViewById(R.id.searchKeywordEditText);
		
		mSearchKeywordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	onSubmitSearchButtonClick(v);
                    handled = true;
                }
                return handled;
            }
        });
		
		
		// Views de screen loading, error y empty
		mLayoutScreenLoading = (LinearLayout)findViewById(R.id.screen_loading);
		mLayoutScreenLoadingError = (LinearLayout)findViewById(R.id.screen_loading_error);
		mLayoutScreenLoadingEmpty = (LinearLayout)findViewById(R.id.screen_loading_empty);
		mMainContainer = (LinearLayout)findViewById(R.id.main_container);
		
		// View del recycler view
		mRecyclerView = (EmptyAwareRecyclerView) findViewById(R.id.recycler_view);
		// The recycler switches this empty layout itself when its adapter has no items.
		mRecyclerView.setEmptyView(mLayoutScreenLoadingEmpty);
        
		LinearLayoutManager llm = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(llm);
		
		if(UIUtils.isTablet(getActivity()))
			setContainerMaxWidth();
		
		// The screen starts in the loading state until the first search answers.
		showScreenLoading();
		
	}
	
	protected void showScreenLoading()
	{	
		mMainContainer.setVisibility(View.INVISIBLE);
		mLayoutScreenLoadingError.setVisibility(View.INVISIBLE);
		mLayoutScreenLoadingEmpty.setVisibility(View.INVISIBLE);
		mLayoutScreenLoading.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the loading layout is hidden here before the error layout is shown.
	 */
	protected void showScreenLoadingError()
	{
		// Oculto los demas views
		mLayoutScreenLoading.setVisibility(View.INVISIBLE);
		// Muestro la view correspondiente
		mLayoutScreenLoadingError.setVisibility(View.VISIBLE);
	}

	protected void showScreenContent()
	{
		// Oculto los demas views
		mLayoutScreenLoading.setVisibility(View.INVISIBLE);
		// Muestro la view correspondiente
		mMainContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Narrows the recycler on tablets to 3/4 of the screen width in portrait or 2/3 in landscape.
	 * Integer division runs first, so a width of 1001 gives 250*3 = 750 in portrait and 333*2 =
	 * 666 in landscape. The result then goes through convertDpToPixel.
	 */
	private void setContainerMaxWidth(){
		Screen screen = ScreenUtils.getScreen(getActivity());
		int containerWidth = screen.getWidth();

		if(UIUtils.isPortrait(getActivity()))
			containerWidth = (screen.getWidth()/4)*3;
		else
			containerWidth = (screen.getWidth()/3)*2;

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)UIUtils.convertDpToPixel(containerWidth, getActivity()),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 15 top and bottom margins are raw values passed to setMargins, so they are pixels.
		layoutParams.setMargins(0,15,0,15);
		mRecyclerView.setLayoutParams(layoutParams);
	}
	
	public void onSubmitSearchButtonClick(View v) {
			String searchKeyword = null;
			if (mSearchKeywordEditText != null) {
				Editable text = mSearchKeywordEditText.getText();
				searchKeyword = text.toString();
			}
			
			// Only null or an exactly empty string is refused; a keyword of spaces only is still
			// sent.
			if(searchKeyword == null || searchKeyword.equals("")){
				Toast.makeText(this, getResources().getString(R.string.app_search_enter_keyword_alert), Toast.LENGTH_SHORT).show();
				return;
			}
			
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				// The soft keyboard is closed so that the results are not hidden behind it.
				imm.hideSoftInputFromWindow(mSearchKeywordEditText.getWindowToken(), 0);
				
				// The box is cleared, but the keyword is kept in the field because
				// loadSearchResults and the empty message read it.
				mSearchKeywordEditText.setText("");
				this.searchKeyword = searchKeyword;
				showScreenLoading();
				loadSearchResults();
	}
	
	protected void trackPageView() {
		// Get tracker.
		Tracker t = AppExpressApp.getInstance().getTrackerHelper().getTracker();

		// Set screen name.
		t.setScreenName("Search");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	protected void Salida(){
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);		
	}
	
	private void toggleSearch(){
		if(mSearchHeader.getVisibility() == View.VISIBLE)
			mSearchHeader.setVisibility(View.GONE);
		else
			mSearchHeader.setVisibility(View.VISIBLE);
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);
        return true;
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean handled;
	    switch (item.getItemId())
	    {
	    case android.R.id.home:
	        // Respond to the action bar's Up/Home button
	        if (isTaskRoot()) {

	        	Intent upIntent = NavUtils.getParentActivityIntent(this);
	        	startActivity(upIntent);
	        	finish();
	        } else
	        	finish();
	        
	       overridePendingTransition(android.R.anim.slide_in_left,
	    		   android.R.anim.slide_out_right);
	        handled = true;
	        break;
	     case R.id.menu_search:
	    	 toggleSearch();
	    	 handled = true;
	    	 break;
	    default:
	        handled = super.onOptionsItemSelected(item);
	        break;
	    }
	    return handled;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        switch (keyCode)
        {
          case KeyEvent.KEYCODE_BACK:        	
        	    // Back goes through Salida for the slide-out animation, and returning true keeps
        	    // the default back handling from also running.
        	    Salida();
            break;
          default:
            return super.onKeyDown(keyCode, event);
        }

        return true; 
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// The listener is attached here and removed in onStop, so empty-view updates reach the
		// activity only while it is started.
		if(mRecyclerView != null)
			mRecyclerView.setEmptyViewVisibilityListener(this);
		trackPageView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, which getIntentParameters then reads
		// before the search is reloaded.
		setIntent(intent);
		getIntentParameters();
		loadSearchResults();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setApplicationClass();
		mQuotesApp.onActivityResumed(this);
		if (mQuotesApp.AppCameFromBackground())
		{
			//Elev envento default
			Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(),mQuotesApp.getAnalyticsLabel());
			mAnalyticalEvent.sendDefaultEvent();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(mRecyclerView != null)
			mRecyclerView.resetEmptyViewVisibilityListener();
		mQuotesApp.checkIfAppIsGoingToBackground(this);
	}

	@Override
	protected void setApplicationClass() {
		if(mQuotesApp == null)
			mQuotesApp = AppExpressApp.getInstance();		
	}

	@Override
	public void onCollectionSelected(Collection theCollection) {
		if(theCollection != null)
		{
			// The selected id is stored in the app and is also passed to the next screen as the
			// "appId" extra.
			AppExpressApp.getInstance().setAppIdSelected(theCollection.getId());

			Intent intentCollectionHome = new Intent(this, CollectionHomeActivity.class);
			intentCollectionHome.putExtra("appId", theCollection.getId());

			intentCollectionHome.putExtra("collectionTitle", theCollection.getTitle());
			intentCollectionHome.putExtra("collectionIcon", theCollection.getIcon512());

			intentCollectionHome.putExtra("collectionParticipantsCount", theCollection.getSubscriptorsCount());
			intentCollectionHome.putExtra("collectionContributorsCount", theCollection.getCollaboratorsCount());
			intentCollectionHome.putExtra("collectionDescription", theCollection.getDescription());

			// Owner extras are added only when the collection has an owner, so the receiver may
			// not find them.
			if(theCollection.getOwner() != null){
				intentCollectionHome.putExtra("collectionOwnerAvatar", theCollection.getOwner().getAvatar());
				intentCollectionHome.putExtra("collectionOwnerNick", theCollection.getOwner().getNick());
			}

			startActivity(intentCollectionHome);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

	@Override
	public void onEmptyViewVisibilityChanged(int newVisibility) {
		// The message is filled only when the empty view becomes visible, for example the
		// no_colls_title text followed by a space and the keyword.
		if(newVisibility == View.VISIBLE){
			TextView newCollTitle = (TextView)mLayoutScreenLoadingEmpty.findViewById(R.id.empty_text_view);

			newCollTitle.setText(getResources().getString(R.string.no_colls_title)+" "+searchKeyword);
		}
	}
}
