/*
 * Hosts the screen that shows the user's locally stored collections as a grid, and adds a
 * notification badge, a notifications dialog and background sync feedback. onCreate wires the
 * views, then starts a cursor loader over the app-config table. Each load result is turned into
 * Collection objects and either installs the adapter or updates it in place. The notification
 * count is fetched once per activity instance, kept across recreation in the saved bundle, and
 * drawn by onPrepareOptionsMenu. A sync observer is registered only between onResume and onPause,
 * so it shows or hides the updating sign only while the screen is in the foreground.
 */
package com.syranix.appexpress.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.syranix.appexpress.R;
import com.syranix.appexpress.adapters.LocalCollectionListRVAdapter;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.app.OnCollectionUnsubscribeListener;
import com.syranix.appexpress.app.SyncProcessObserver;
import com.syranix.appexpress.dialogs.CantDeleteOwnedAppNoticeDialogFragment;
import com.syranix.appexpress.dialogs.ConfirmAppDeleteDialogFragment;
import com.syranix.appexpress.dialogs.ConfirmAppDeleteListener;
import com.syranix.appexpress.fragments.NotifsDialogFragment;
import com.syranix.appexpress.interfaces.CollectionLongTapListener;
import com.syranix.appexpress.interfaces.CollectionSelectedListener;
import com.syranix.appexpress.interfaces.DiscoverCollectionsSelectedListener;
import com.syranix.appexpress.interfaces.NotifsDialogFragmentListener;
import com.syranix.appexpress.model.BrowsableURLsHandler;
import com.syranix.appexpress.model.EventTypes;
import com.syranix.appexpress.model.UserProfile;
import com.syranix.appexpress.model.webapi.NotifsCountResponse;
import com.syranix.appexpress.model.webapi.NotifsListDetails;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.appexpress.utils.UIUtils;
import com.syranix.appexpress.views.utils.EmptyAwareRecyclerView;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Collection;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.model.SyncStates;
import com.syranix.quotes.shared.model.User;
import com.syranix.quotes.shared.model.analytics.Event;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the single listener for the loader, the grid adapter's tap, long-tap and discover
 * callbacks, the notifications dialog and the delete confirmation dialog, so every user action on
 * this screen ends up in one of the methods below.
 */
public class MyCollectionsViewActivity extends BaseSherlockFragmentActivity
                                       implements LoaderManager.LoaderCallbacks<Cursor>,
                                                  CollectionSelectedListener,
                                                  DiscoverCollectionsSelectedListener,
                                                  NotifsDialogFragmentListener,
		                                          CollectionLongTapListener,
													ConfirmAppDeleteListener {

    /**
     * Tag used both to show the notifications dialog and to find it again after recreation, so the
     * same string must be used in every lookup.
     */
    final static String notifsDlgFragmentTAG = "notifs_dialog_fragment";

    protected LinearLayout mMainContainer;
    protected LinearLayout mLayoutScreenLoading;
    protected LinearLayout mLayoutScreenLoadingEmpty;
    protected LinearLayout mLayoutCollectionsUpdatingSign;
    protected EmptyAwareRecyclerView mRecyclerView;
    protected RelativeLayout mSuggestFooter;
    /**
     * Last list given to the adapter; null until the first load finishes, which is how
     * onLoadFinished tells a first load from a refresh.
     */
    protected List<Collection> localCollections;

    /**
     * Set once the notification count request has been sent, so onResume and onRestoredSession
     * don't send it again; it is saved and restored so recreation doesn't resend it either.
     */
    protected boolean showingNotifs = false;
    /**
     * Unread notification count shown as the menu badge; stays at 0 on failure or unparsable data,
     * and 0 hides the badge.
     */
    protected long nNotifs = 0;

    /**
     * Replaced with a new instance on every onResume and cleared on onPause, so it is non-null
     * only while the activity is in the foreground.
     */
    private MyObserver syncProcessObserver;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // Must run before anything that reads mQuotesApp.
        setApplicationClass();

        // Skips all setup if a superclass call already finished the activity.
        if(!isFinishing()){
            attemptToFetchDeferredAppLinkData();
            initNotifications(savedInstanceState);
            setupViews();
            loadLocalCollections();
        }
    }

    /**
     * Restores the count and the fetched flag after recreation, and reattaches this new activity
     * instance as listener of a dialog that survived it; onDestroy releases the previous instance.
     */
    private void initNotifications(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
	        nNotifs = savedInstanceState.getLong("nNotifs", nNotifs);
	        showingNotifs = savedInstanceState.getBoolean("showingNotifs", showingNotifs);
	        NotifsDialogFragment mNotifsFragment = (NotifsDialogFragment) getSupportFragmentManager().findFragmentByTag(notifsDlgFragmentTAG);
	        if(mNotifsFragment != null)
	            mNotifsFragment.setNotifsDialogFragmentListener(this);
        }
    }

    /**
     * Hook for subclasses to initialize the loading of storage data and initialize adapters
     */
    protected void loadLocalCollections() {
        // Loader id 0 with this activity as callbacks; initLoader reuses an existing loader on
        // recreation, so onLoadFinished may be delivered again with the cached cursor.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * Called after all the views have been inflated and before any data has been loaded
     * Add hook for subclasses to bind data to the different views in the screen
     */
    protected void setupViews(){

        setContentView(R.layout.activity_my_collections_grid);

        // Resets the app-wide active collection, since this screen lists all collections instead
        // of one.
        AppExpressApp.getInstance().clearActiveCollection();
        ThemeFactory.setActiveTheme(AppExpressApp.getInstance().getApplicationContext(),"LIGHT");

	    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_sli_back);
        getSupportActionBar().setTitle(getResources().getString(R.string.sliding_menu_coll));

        mLayoutScreenLoading         = (LinearLayout) findViewById(R.id.screen_loading);
        mLayoutScreenLoadingEmpty    = (LinearLayout) findViewById(R.id.screen_loading_empty);
        mLayoutCollectionsUpdatingSign = (LinearLayout) findViewById(R.id.loading_sign);
        mMainContainer               = (LinearLayout) findViewById(R.id.main_container);
        mSuggestFooter               = (RelativeLayout) findViewById(R.id.suggest_footer);
        mRecyclerView                = (EmptyAwareRecyclerView) findViewById(R.id.recycler_view);
        // The empty view is shown by the recycler view itself when the adapter has no items.
        mRecyclerView.setEmptyView(mLayoutScreenLoadingEmpty);
        mRecyclerView.setHasFixedSize(true);

        // On tablets the grid is narrowed so it does not stretch across the whole screen.
        if(UIUtils.isTablet(getActivity()))
            setContainerMaxWidth();

        GridLayoutManager glm = new GridLayoutManager(this, getGridColumnsCount());
        mRecyclerView.setLayoutManager(glm);

        //SYNC PROCESS STATE
        if(AppExpressApp.getInstance().syncProcessIsRunning())
            mLayoutCollectionsUpdatingSign.setVisibility(View.VISIBLE);
        else
            mLayoutCollectionsUpdatingSign.setVisibility(View.GONE);

        // The footer stays hidden until onLoadFinished knows there is at least one collection.
        mSuggestFooter.setVisibility(View.GONE);
        // The loading layout stays visible until the first load installs the adapter and calls
        // showScreenContent.
        showScreenLoading();
    }

    protected void showScreenLoading(){
        mMainContainer.setVisibility(View.INVISIBLE);
        mLayoutScreenLoadingEmpty.setVisibility(View.INVISIBLE);
        mLayoutScreenLoading.setVisibility(View.VISIBLE);
    }

    protected void showScreenContent(){
        mLayoutScreenLoading.setVisibility(View.INVISIBLE);
        mMainContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Width is three quarters of the screen in portrait and two thirds in landscape, using integer
     * division. For example, an 800 width in portrait gives 800/4 = 200, then 200 * 3 = 600.
     */
    private void setContainerMaxWidth(){
        Screen screen = ScreenUtils.getScreen(getActivity());
	    int maxWidth;

        if(UIUtils.isPortrait(getActivity()))
		    maxWidth = ((screen.getWidth()/4) * 3);
        else
            maxWidth = ((screen.getWidth()/3) * 2);


	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)UIUtils.convertDpToPixel(maxWidth,getActivity()), ViewGroup.LayoutParams.WRAP_CONTENT);
	    // Adds 15 on the top and bottom, while the width comes from the converted value above.
	    params.setMargins(0, 15, 0, 15);
        mRecyclerView.setLayoutParams(params);
    }

    /**
     * Base of 3 columns on phones and 4 on tablets, plus one in landscape. So phone portrait 3,
     * phone landscape 4, tablet portrait 4, tablet landscape 5.
     */
    private int getGridColumnsCount(){
        int count;

        if(UIUtils.isTablet(getActivity()))
            count = 4;
        else
            count = 3;

        if(!UIUtils.isPortrait(getActivity()))
            count++;

        return count;
    }

    /**
     * Sent from onStart, so it fires every time the screen becomes visible, not only when it is
     * created.
     */
    protected void trackPageView(){

        Tracker t = AppExpressApp.getInstance().getTrackerHelper().getTracker();
        t.setScreenName("My Collections" );

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * The SDK is initialized right before the fetch that needs it. The handler runs when the data
     * arrives, which can be after this screen is already showing.
     */
    protected void attemptToFetchDeferredAppLinkData(){
        //CODE FOR HANDLING DEFERRED DEEP LINKING
        FacebookSdk.sdkInitialize(this);
        AppLinkData.fetchDeferredAppLinkData( this, new AppLinkData.CompletionHandler() {

            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

                if(appLinkData != null){
                    // Only URLs the handler can map produce an intent; a null intent means the
                    // link is ignored and the user stays here.
                    Intent intent = BrowsableURLsHandler.getInstance().getRedirectIntentForURL(appLinkData.getTargetUri());

                    if(intent != null){
                        // CLEAR_TOP drops activities above the target if it is already in the
                        // task; NO_ANIMATION makes the redirect appear without a transition.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        startActivity(intent);
                    }
                }
            }
        });
    }

    //NOTIFICATIONS METHODS
    protected void getTotalNotifications() {

        // The request is tagged with this class's simple name; the result is stored in nNotifs,
        // and the menu is rebuilt to show it.
        WebApiHelper.getInstance(QuotesApp.getContext()).requestNotifsCount(this.getClass().getSimpleName(),
                new Callback<NotifsCountResponse>() {

                    @Override
                    public void failure(RetrofitError error) {
                        Crashlytics.log("Fallo en parse Request NotifsCount (MyCollectionsBirdViewActivity.getTotalNotifications())");
                        // A failed request clears the badge rather than keeping an old count.
                        nNotifs = 0;
                        supportInvalidateOptionsMenu();
                    }

                    @Override
                    public void success(NotifsCountResponse data, Response response) {
                        // A null response, a null count or an empty count leaves nNotifs unchanged
                        // and does not rebuild the menu. A count such as "abc" parses to 0 and
                        // hides the badge.
                        if(data != null && data.getCount() != null && !data.getCount().equals("")) {
                            try {
                                nNotifs = Long.parseLong(data.getCount());
                            } catch (NumberFormatException e) {
                                nNotifs = 0;
                            }
                            supportInvalidateOptionsMenu();
                        }
                    }
                });
    }

    /**
     * Reuses a dialog already in the fragment manager instead of stacking a second one. A new
     * dialog gets this activity as listener before it is shown.
     */
    public void showNotifsDialogFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        NotifsDialogFragment mNotifsFragment = (NotifsDialogFragment) fragmentManager.findFragmentByTag(notifsDlgFragmentTAG);
        // Create and show the dialog, or re-attach the existing one.
        if(mNotifsFragment == null) {
            mNotifsFragment = NotifsDialogFragment.newInstance();
            mNotifsFragment.setNotifsDialogFragmentListener(this);
            mNotifsFragment.show(fragmentManager, notifsDlgFragmentTAG);
        } else
            fragmentManager.beginTransaction().attach(mNotifsFragment).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            // The back key routes through Salida so leaving the screen gets the slide-out
            // animation.
            case KeyEvent.KEYCODE_BACK:

                Salida();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    protected void Salida(){

        finish();
        // Must come right after finish() to replace the default exit animation.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onStart() {

        super.onStart();
        //ANALYTICS
        trackPageView();
    }

    @Override
    public void onResume(){
        super.onResume();

        // Repeated here because onResume can run on an instance where mQuotesApp was not yet set.
        setApplicationClass();
	    syncProcessObserver = new MyObserver();
	    // Paired with the unregister in onPause; since a new observer is created each time, an
	    // observer is never registered twice.
	    AppExpressApp.getInstance().registerSyncProcessObserver(syncProcessObserver);

        // Only a logged-in user has notifications. The flag makes this happen at most once per
        // activity instance, even across recreation.
        if (!showingNotifs && AppExpressApp.getUserSession().isActive()) {
            showingNotifs = true;
            getTotalNotifications();
        }

        // Paired with checkIfAppIsGoingToBackground in onStop. Together they let the app decide
        // whether this resume is a return from the background, which triggers the default
        // analytics event below.
        mQuotesApp.onActivityResumed(this);

        if (mQuotesApp.AppCameFromBackground()) {

            Event mAnalyticalEvent = new Event(mQuotesApp.getTrackerHelper().getTracker(),
                                               mQuotesApp.getAnalyticsLabel());
            mAnalyticalEvent.sendDefaultEvent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

	    AppExpressApp.getInstance().unregisterSyncProcessObserver(syncProcessObserver);
	    syncProcessObserver = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        mQuotesApp.checkIfAppIsGoingToBackground(this);
    }

    @Override
    public void onDestroy() {

		// Removes this activity as the dialog's listener so the dialog does not call a destroyed
		// activity; a recreated activity sets itself again in initNotifications.
		NotifsDialogFragment mNotifsFragment = (NotifsDialogFragment) getSupportFragmentManager().findFragmentByTag(notifsDlgFragmentTAG);
		if(mNotifsFragment != null)
			mNotifsFragment.releaseNotifsDialogFragmentListener(this);

	    super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Keys must match the ones read in initNotifications.
        savedInstanceState.putLong("nNotifs", nNotifs);
        savedInstanceState.putBoolean("showingNotifs", showingNotifs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.notifs, menu);

        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // When no session is active, the item is left as the menu resource defines it.
        if(AppExpressApp.getUserSession().isActive()){

            MenuItem mItem = menu.findItem(R.id.menu_notifs);
            mItem.setVisible(true);
            mItem.setEnabled(true);

            if (nNotifs > 0) {
                // Only a positive count replaces the item with the badge layout and writes the
                // count into its text view.
                mItem.setActionView(R.layout.notif_icon);
                View iconView = mItem.getActionView();
                TextView textIconView =(TextView) iconView.findViewById(R.id.notifs_count);
                textIconView.setText(String.valueOf(nNotifs));
                mItem.setActionView(iconView);

                // An action view takes taps itself, so the badge needs its own listener. It clears
                // the count first, so the rebuilt menu drops the badge before the dialog opens.
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_notifs:
                showNotifsDialogFragment();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoredSession(UserProfile user) {
        super.onRestoredSession(user);

        // Covers a session restored after onResume already ran while logged out, so the count is
        // still fetched once.
        if (!showingNotifs && AppExpressApp.getUserSession().isActive()) {
            showingNotifs = true;
            getTotalNotifications();
        }
    }

    @Override
    protected void setApplicationClass() {

        // Sets mQuotesApp only once; later calls keep the existing instance.
        if (mQuotesApp == null)
            mQuotesApp = AppExpressApp.getInstance();
    }

    //COLLECTION LISTENERS
    @Override
    public void onCollectionSelected(Collection theCollection) {

        if(theCollection != null) {

	        Intent intentCollectionHome = new Intent(this, CollectionHomeActivity.class);
	        intentCollectionHome.putExtra("appId",theCollection.getId());
	        intentCollectionHome.putExtra("collectionTitle",theCollection.getTitle());
	        intentCollectionHome.putExtra("collectionIcon", theCollection.getIcon512());
	        intentCollectionHome.putExtra("collectionParticipantsCount",theCollection.getSubscriptorsCount());
	        intentCollectionHome.putExtra("collectionContributorsCount",theCollection.getCollaboratorsCount());
	        intentCollectionHome.putExtra("collectionDescription",theCollection.getDescription());
            // Collections built in onLoadFinished always have an owner holding only an id, so
            // avatar and nick come from that User and may be empty.
            if (theCollection.getOwner()!=null) {
                intentCollectionHome.putExtra("collectionOwnerAvatar", theCollection.getOwner().getAvatar());
                intentCollectionHome.putExtra("collectionOwnerNick",theCollection.getOwner().getNick());
            }
	        startActivity(intentCollectionHome);
	        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

	@Override
	public void onCollectionLongTap(Collection theCollection) {

		if(theCollection != null) {
			// The owner sees a notice dialog instead of the delete confirmation, so an owned
			// collection never reaches onConfirmAppDelete from here.
			if (AppExpressApp.getUserSession().userIsOwner(theCollection))
			{
				CantDeleteOwnedAppNoticeDialogFragment newFragment = CantDeleteOwnedAppNoticeDialogFragment.newInstance(theCollection);
				newFragment.show(getSupportFragmentManager(), "dialog");
			}
			else
			{
				ConfirmAppDeleteDialogFragment newFragment = ConfirmAppDeleteDialogFragment.newInstance(theCollection);
				newFragment.show(getSupportFragmentManager(), "dialog");
			}
		}
	}

	@Override
	public void onConfirmAppDelete(Collection theCollection) {

		if(theCollection != null){
			// Once the unsubscribe is recorded in storage, the loader can deliver a new cursor,
			// and rows in pendingDelete state are filtered out in onLoadFinished. The list
			// therefore updates without changes made here.
			AppExpressApp.getInstance().unsubscribeFromCollection(theCollection, new OnCollectionUnsubscribeListener() {
				@Override
				public void onUnsubscribeSucessful(Collection collection) {
				}

				@Override
				public void onUnsubscribePending(Collection collection) {
				}
			});
		}
	}

	@Override
	public void onCancelAppDelete(Collection theCollection) {
	}

	@Override
    public void onDiscoverCollectionsSelected() {

        // Keeps this screen on the back stack, while gotoDiscovery finishes it.
        Intent intentDiscoverView = new Intent(this, DiscoveryViewActivity.class);
        startActivity(intentDiscoverView);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onSuggestContent(View view){

        AppExpressApp app = AppExpressApp.getInstance();
        String label = app.getAppExpressAnalyticsLabel();
        Event mAnalyticalEvent = new Event(app.getTrackerHelper().getTracker(), label);
        // The analytics event is sent before the suggestion form opens, so it counts taps rather
        // than submitted suggestions.
        mAnalyticalEvent.sendSuggestPost();

        Intent intent = new Intent(this, SuggestionsFormAppExpress.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void gotoDiscovery(View view) {

        Intent intentDiscovery = new Intent(this, DiscoveryViewActivity.class);
        startActivity(intentDiscovery);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        // Finishing this screen means back from discovery does not return here.
        finish();
    }

    //Creacion del loader
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Returns a new CursorLoader
        return new CursorLoader(getActivity(), QuotesLibContract.AppConfigs.CONTENT_URI,
                AppsQuery.PROJECTION,null, null,"applicationTitle COLLATE NOCASE ASC ");
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Skips the rebuild when getActivity() returns null.
        if(getActivity() != null)
        {
            List<Collection> resultCollections = new ArrayList<Collection>();

            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped and
            // an empty list is delivered, which shows the empty view.
            cursor.moveToFirst();
            while(!cursor.isAfterLast())
            {
                String appId        = cursor.getString(AppsQuery.APP_ID);
                String appTitle     = cursor.getString(AppsQuery.APP_TITLE);
                String iconUrl      = cursor.getString(AppsQuery.ICON);
                SyncStates sync_state = SyncStates.valueFrom(cursor.getString(AppsQuery.SYNC_STATE));
                int syncNewItems    = cursor.getInt(AppsQuery.SYNC_NEW_ITEMS);

                // Rows waiting for deletion are hidden from the user right away.
                if(!sync_state.equals(SyncStates.pendingDelete)) {
                    Collection c = new Collection();
                    c.setId(appId);
                    c.setTitle(appTitle);
                    c.setIcon512(iconUrl);
                    c.setSyncNewItems(syncNewItems);
                    // The owner carries only its id, which is enough for the owner check in
                    // onCollectionLongTap.
                    User owner = new User();
                    owner.setId(cursor.getString(AppsQuery.OWNER_ID));
                    c.setOwner(owner);
                    resultCollections.add(c);
                }
                cursor.moveToNext();
            }

	        // First load: installs the adapter with all listeners, then reveals the content, which
	        // ends the loading state from setupViews.
	        if(localCollections == null) {
		        localCollections = resultCollections;
		        LocalCollectionListRVAdapter adapter = new LocalCollectionListRVAdapter(localCollections);
		        adapter.setCollectionSelectedListener(this);
		        adapter.setCollectionLongTapListener(this);
		        adapter.setDiscoverCollectionsSelectedListener(this);
		        mRecyclerView.setAdapter(adapter);
                showScreenContent();
	        } else {
				((LocalCollectionListRVAdapter) mRecyclerView.getAdapter()).updateCollections(resultCollections);
                // A different size means rows were added or removed, and positions no longer line
                // up, so the whole list is redrawn.
                if(resultCollections.size() != localCollections.size()) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    // Same size: rows are compared by position, and only changed ones are redrawn.
                    // For example, if only row 2's new-item count goes from 0 to 3, only
                    // notifyItemChanged(2) is called. A null new title or icon is never counted as
                    // a change.
                    for(int x=0; x<resultCollections.size(); x++){
                        Collection prevC = localCollections.get(x);
                        Collection newC = resultCollections.get(x);
                        boolean changed = false;
                        if(newC.getTitle() != null && !newC.getTitle().equals(prevC.getTitle())) changed = true;
                        if(newC.getIcon512() != null && !newC.getIcon512().equals(prevC.getIcon512())) changed = true;
                        if(newC.getSyncNewItems() != prevC.getSyncNewItems()) changed = true;
                        if(changed) {
                            mRecyclerView.getAdapter().notifyItemChanged(x);
                        }
                    }
                }
                // Becomes the baseline for the next comparison.
                localCollections = resultCollections;
	        }

	        // The suggestion footer appears only when there is at least one collection.
	        if(localCollections.size() > 0)
		        mSuggestFooter.setVisibility(View.VISIBLE);
	        else
		        mSuggestFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //do nothing
    }

    /**
     * Each index constant must match the position of its column in PROJECTION; adding or
     * reordering a column means updating both.
     */
    private interface AppsQuery {
        String[] PROJECTION = {
                "_id", //0
		        "applicationTitle", //1
                "application_id", //2
		        "sync_state", //3
		        "sync_new_items", //4
                "icon_image_512", //5
		        "owner_id" //6
        };

        int _ID             = 0;
        int APP_TITLE       = 1;
        int APP_ID          = 2;
        int SYNC_STATE      = 3;
        int SYNC_NEW_ITEMS  = 4;
        int ICON            = 5;
	    int OWNER_ID         = 6;
    }

    @Override
    public void onNotificationSelected(NotifsListDetails aNotif) {

        // Event types without a target activity give null, and the tap then does nothing.
        Class<? extends Activity> mToAct = EventTypes.toActivity(aNotif.getEventType());

        if (mToAct != null) {
	        // Some event types first make the notification's app the selected collection, so the
	        // target screen opens on it.
	        if(EventTypes.setAsActiveColl(aNotif.getEventType()))
		        AppExpressApp.getInstance().setAppIdSelected(aNotif.getAppId());

	        Intent intent = new Intent(this, mToAct);
            Bundle extras = EventTypes.getExtras(aNotif);
            if (extras != null) {
                intent.putExtras(extras);
            }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
    }

	private class MyObserver extends SyncProcessObserver {

		@Override
		public void onProcessStarted() {

			// Posts the change to the UI thread, so the view is updated there whichever thread
			// reports the sync event.
			MyCollectionsViewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mLayoutCollectionsUpdatingSign != null)
						mLayoutCollectionsUpdatingSign.setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		public void onProcessFinished(int batchOpsApplied) {

			// Same UI-thread posting as onProcessStarted; the count of applied batch operations is
			// not used to decide anything here.
			MyCollectionsViewActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mLayoutCollectionsUpdatingSign != null)
						mLayoutCollectionsUpdatingSign.setVisibility(View.GONE);
				}
			});
		}
	}
}
