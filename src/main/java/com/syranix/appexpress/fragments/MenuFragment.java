/*
 * Builds and shows a navigation menu list: five fixed entries (account, collections, discovery,
 * new collection, settings) followed by one row per app configuration read from the content
 * provider. onActivityCreated starts a CursorLoader, and onLoadFinished turns its rows into
 * CollectionItem entries kept in currentCollections before calling refresh. refresh empties
 * menuItems so that getMenuItems rebuilds the whole list, then installs a new MenuAdapter while
 * keeping the list's scroll state. MenuAdapter inflates each row from the item's own layout and
 * routes clicks to the hosting BaseSherlockFragmentActivity, sending the user to login when an
 * entry needs an open session. Logout goes through a confirmation dialog whose callback clears the
 * session and refreshes.
 */
package com.syranix.appexpress.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syranix.appexpress.R;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.IntentToPerform;
import com.syranix.appexpress.menu.ComponentIntent;
import com.syranix.appexpress.provider.QuotesLibContract;
import com.syranix.appexpress.screens.AboutAppExpress;
import com.syranix.appexpress.screens.BaseSherlockFragmentActivity;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.screens.DiscoveryViewActivity;
import com.syranix.appexpress.screens.LoginAppExpress;
import com.syranix.appexpress.screens.MyCollectionsViewActivity;
import com.syranix.appexpress.screens.NewCollAppExpress;
import com.syranix.quotes.shared.model.SyncStates;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.syranix.quotes.shared.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MenuFragment extends ListFragment 
implements LoaderManager.LoaderCallbacks<Cursor>, ConfirmLogoutDialogFragment.onOkLogoutListener {

	public static final String ACTIVITY_CLASS = "activityClassTag";

	/**
	 * Backing list for the adapter; refresh empties it so getMenuItems rebuilds it, and getView
	 * reads rows from it by position through getMenuItems.
	 */
	protected ArrayList<ListItem> menuItems; //lista de items a mostrar  
	/**
	 * Stays null until the first load finishes; later loads clear and refill the same list, whose
	 * entries are appended after the fixed menu entries.
	 */
	protected ArrayList<CollectionItem> currentCollections; //collections locales existentes 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		// Inflated without a parent, so layout parameters on the layout's root element are not
		// resolved against the container.
		return inflater.inflate(R.layout.menu_list, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must exist before onResume, because refresh clears this list; the adapter starts empty
		// and the real entries appear once refresh runs.
		menuItems = new ArrayList<ListItem>();

		MenuAdapter adapter = new MenuAdapter(getActivity(), menuItems);
		setListAdapter(adapter);
		// The loader delivers its cursor asynchronously and onLoadFinished calls refresh again, so
		// collection rows show up after the fixed entries have already been drawn.
		getLocalCollections();
	}
	
	@Override
	public void onResume() {
		// Rebuilding on every resume lets the account row and the login checks reflect the session
		// as it is now.
		refresh();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}	
		

	 /**
     * Obtiene todas las colleciones locales
     */
    protected void getLocalCollections() {
    	// initLoader with id 0 reuses an existing loader with that id instead of starting a new
    	// query, and further cursors arrive through onLoadFinished.
    	getLoaderManager().initLoader(0, null, this);
    }
	
	/**
	 * Si la lista de items del menu está vacía entonces,
	 * crea la lista de items del menu de opciones
	 * @return lista de items
	 */
	protected ArrayList<ListItem> getMenuItems() {
		
		// Builds the list only when it is null or empty; refresh clears it first, so each refresh
		// produces a new list, while the calls from getView just return the current one.
		if ((menuItems == null) || (menuItems.isEmpty())) {
			
			Activity currentActivity = getActivity();
			
			menuItems = new ArrayList<ListItem>();
			AccountItem accountItem = new AccountItem(getResources()
					.getString(R.string.sliding_menu_account),
					R.drawable.ic_sliding_account);
			accountItem.setIntentToPerform(new ComponentIntent(
					currentActivity, LoginAppExpress.class));
			menuItems.add(accountItem);

			
			MenuItem menuItem = new MenuItem(getResources().getString(
					R.string.sliding_menu_coll), R.drawable.ic_sliding_colls);
			menuItem.setIntentToPerform(new ComponentIntent(currentActivity,
					MyCollectionsViewActivity.class));
			menuItems.add(menuItem);

			
			menuItem = new MenuItem(getResources().getString(
					R.string.sliding_menu_discovery),
					R.drawable.ic_sliding_discovery);
			menuItem.setIntentToPerform(new ComponentIntent(currentActivity,
					DiscoveryViewActivity.class));
			menuItems.add(menuItem);

			
			menuItem = new MenuItem(getResources().getString(
					R.string.sliding_menu_new_coll),
					R.drawable.ic_sliding_create_coll);
			menuItem.setIntentToPerform(new ComponentIntent(
					currentActivity, NewCollAppExpress.class));
			// Only this entry requires login; the click handler sends users without an open
			// session to the login screen instead of the new-collection screen.
			menuItem.setNeedLoginForIntent(true);		
			menuItems.add(menuItem);
			
			menuItem = new MenuItem(getResources().getString(
					R.string.sliding_menu_settings),
					R.drawable.ic_sliding_settings);
			menuItem.setIntentToPerform(new ComponentIntent(currentActivity,					
									AboutAppExpress.class));
			menuItems.add(menuItem);

			// Before the first load finishes no collection rows are added, so the menu holds just
			// the five fixed entries.
			if (currentCollections != null) {
				menuItems.addAll(currentCollections);
			}
		}
		
		return menuItems;
		
	}
	
	protected void onLogoutClick() {
		
		ConfirmLogoutDialogFragment newFragment = ConfirmLogoutDialogFragment.newInstance();
		// The dialog gets this fragment as its target, and this fragment implements the dialog's
		// confirm listener, onOkLogout.
		newFragment.setTargetFragment(MenuFragment.this, 0);
	    FragmentManager fm = getActivity().getSupportFragmentManager();
	    newFragment.show(fm, "logout_dialog");
		
	}

	@Override
	public void onOkLogout() {
		
		//Destroy user's session
    	AppExpressApp.getUserSession().clearSession();
    	// Rebuilds the rows so the account row loses the nick and avatar and hides its logout
    	// button.
    	refresh();
	}	
	

	public void refresh() { 

		// Installing a new adapter resets the list to the top; saving the state here and restoring
		// it afterwards keeps the user's scroll position.
		Parcelable state = getListView().onSaveInstanceState();
		
		// Emptying the list makes getMenuItems rebuild everything, which picks up the latest
		// currentCollections.
		menuItems.clear();
		MenuAdapter adapter = new MenuAdapter(getActivity(), getMenuItems());
		setListAdapter(adapter);
			
		getListView().onRestoreInstanceState(state);		
		
	}
	
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

    	// Sorted by title ignoring case, so for example "alpha" and "Beta" come out as alpha,
    	// Beta, not Beta, alpha as plain code-point order would give.
    	return new CursorLoader(getActivity(), QuotesLibContract.AppConfigs.CONTENT_URI, AppsQuery.PROJECTION, null,
               null, 
               "applicationTitle COLLATE NOCASE ASC ");
    }    

	/**
	 * The column order in PROJECTION must match the index constants below, which onLoadFinished
	 * passes to the cursor getters.
	 */
	private interface AppsQuery {
		String[] PROJECTION = {
				"_id",
				"applicationTitle",
				"application_id",
				"sync_state",
				"icon_image"	
				
		};

		int _ID = 0;
		int APP_TITLE = 1;
		int APP_ID = 2;
		int SYNC_STATE = 3;
		int ICON = 4;
	}    
   
    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		
    	// The update is skipped when the fragment has no activity, since building the intents and
    	// refreshing both need one.
    	if (getActivity() != null) {
    	
    		Activity currentActivity = getActivity();
    		
    		if (currentCollections == null) {
    			currentCollections = new ArrayList<CollectionItem>(); 
    		} else  {
    			currentCollections.clear();
    		}
         
			CollectionItem collItem;
			
			// Walks from the first row until past the last; on an empty cursor isAfterLast is
			// already true, so currentCollections ends up empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) 
			{				
				
				String appId = cursor.getString(AppsQuery.APP_ID);
				String appTitle = cursor.getString(AppsQuery.APP_TITLE);
				String iconUrl = cursor.getString(AppsQuery.ICON);
								
				// Apps in pendingDelete state are left out; any other state becomes a row,
				// although disabled states are drawn as rows that cannot be clicked.
				SyncStates sync_state = SyncStates.valueFrom(cursor.getString(AppsQuery.SYNC_STATE));
				
				if (!sync_state.equals(SyncStates.pendingDelete)) 
				{
					// The generic drawable is the fallback that getView shows when the row has no
					// icon URL.
					collItem = new CollectionItem(appTitle, R.drawable.icon, appId, iconUrl, sync_state);  
					collItem.setIntentToPerform(new ComponentIntent(currentActivity, CollectionHomeActivity.class));
					currentCollections.add(collItem);	
				}

				cursor.moveToNext();
			}      

			refresh();
			
    	}

		
	}	

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}    

	/**
	 * getView and the click handler check this tag to decide which subclass to cast to and which
	 * views to fill.
	 */
	public enum ItemType {
		AccountItem, MenuItem, SeasonalItem, CollectionItem, ButtonItem
	};

	/**
	 * Base row model: layout is the resource that getView inflates, and by default an item is
	 * clickable only when it has an intent to perform.
	 */
	protected abstract static class ListItem {
		public int layout;
		public String name;
		public ItemType type;
		public IntentToPerform intentToPerform;
		public boolean needLoginForIntent = false;

		private ListItem(final int layout, final String name) {
			this.layout = layout;
			this.name = name;
			this.needLoginForIntent = false;
		}

		public void setIntentToPerform(final IntentToPerform intentToPerform) {
			this.intentToPerform = intentToPerform;
		}

		public  Intent getStartIntent() {
			// Returns null when no intent is set; click handlers test for null before switching
			// screens.
			return intentToPerform != null ? intentToPerform.getIntent() : null;
		}

		public boolean isEnableToClick() {
			return intentToPerform != null ? true : false;
		}
		
		public boolean itsNecessaryLoginForIntent() {
			return needLoginForIntent;
		}
		
		public void setNeedLoginForIntent(boolean itsNecessary) {
			needLoginForIntent = itsNecessary; 
		}		
	}

	protected static class CollectionItem extends IconMenuItem {

		public String appId;
		public String iconUrl;
		public SyncStates sync_state;

		protected CollectionItem(final String name,
				final int resourceDrawableId, final String itemId, final String iconUrl,
				final SyncStates sync_state) {
			
			super(R.layout.section_item, name, resourceDrawableId);
			this.appId = itemId;
			this.iconUrl = iconUrl;
			this.sync_state = sync_state;
			this.type = ItemType.CollectionItem;

		}

		@Override
		public boolean isEnableToClick() {
			// Collections also need a sync state that reports itself enabled; otherwise getView
			// draws the row greyed with a download-state subtitle, and isEnabled marks it disabled
			// in the list.
			return (this.intentToPerform != null && sync_state.isEnable()); //si el estado de la collecion Es deactive entonces no se puede clickear en los menues
		}

	}
	
	protected static class MenuSeasonalItem extends IconMenuItem {

		public String iconUrl;
		public String color;

		protected MenuSeasonalItem(String name, int resourceDrawableId,
				String iconUrl, String color) {
			
			super(R.layout.seasonal_item, name, resourceDrawableId);
			this.iconUrl = iconUrl;
			this.color = color;
			this.type = ItemType.SeasonalItem;

		}

	}	

	protected static class AccountItem extends IconMenuItem {

		protected AccountItem(final String name, final int resourceDrawableId) {
			
			super(R.layout.account_item, name, resourceDrawableId);
			this.type = ItemType.AccountItem;

		}

	}
	
	protected static class ButtonItem extends ListItem {

		/**
		 * Background drawable for the button; getView sets up the button only when this is
		 * positive.
		 */
		public int backgrRes;

		protected ButtonItem(final String name, final int resourceDrawableId) {
			
			super(R.layout.button_item, name);
			this.backgrRes = resourceDrawableId;
			this.type = ItemType.ButtonItem;

		}		

	}	

	protected static class MenuItem extends IconMenuItem {

		protected MenuItem(final String name, final int resourceDrawableId) {
			
			super(R.layout.menu_item, name, resourceDrawableId);
			this.type = ItemType.MenuItem;

		}

	}

	/**
	 * icon holds a drawable resource id; getView treats zero or less as no icon.
	 */
	protected abstract static class IconMenuItem extends ListItem {

		public int icon;

		private IconMenuItem(final int layout, final String name,
				final int resourceDrawableId) {
			
			super(layout, name);
			this.icon = resourceDrawableId;
			
		}

	}

	/**
	 * getView reads items both through getItem and through getMenuItems; the two agree because
	 * refresh builds the adapter over the list that getMenuItems returns.
	 */
	protected class MenuAdapter extends ArrayAdapter<ListItem> {

		private final Activity context;

		public MenuAdapter(final Activity context, final ArrayList<ListItem> items) {
			
			super(context, R.layout.menu_item, items);
			this.context = context;
			
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
		
			View rowView;
		
			// convertView is never reused, and each call inflates a new row, so a row built from
			// one item's layout is never filled in as another type.
			LayoutInflater inflater = context.getLayoutInflater();
			
			
			rowView = inflater.inflate(getMenuItems().get(position).layout, null);
			
			if (getItem(position).type == ItemType.ButtonItem) {
				ButtonItem buttonItem = (ButtonItem) getMenuItems().get(position);
				// Without a positive background resource the button row is left exactly as
				// inflated, with no text and no click handler.
				if (buttonItem.backgrRes > 0) {
					Button button = (Button) rowView.findViewById(R.id.iconViewItem);
					button.setBackgroundResource(buttonItem.backgrRes);
					button.setText(getItem(position).name);
					button.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(final View view) {
						if (getItem(position).getStartIntent() != null) {

							Intent newIntent = getItem(position).getStartIntent();
								// Show the desired content
								BaseSherlockFragmentActivity bfa = (BaseSherlockFragmentActivity) MenuFragment.this
										.getActivity();
								bfa.switchContent(newIntent);
							}
						}
					});
					
				}	
				
			} else { 
				TextView text = (TextView) rowView.findViewById(R.id.textTitleItem);
				text.setText(getItem(position).name);
				// Clickable means an intent is set and, for collections, the sync state is
				// enabled.
				if (getItem(position).isEnableToClick()) { //el item es clickeable
					rowView.setOnClickListener(new View.OnClickListener() {	
						@Override
						public void onClick(final View view) {
							// aca depende del tipo se levanta un utilizando el startIntent

							Activity currentActivity =  MenuFragment.this.getActivity();
							
							if (getItem(position).getStartIntent() != null) {

								// For a collection, the host is told which app was picked before
								// the screen switch.
								if (getItem(position).type == ItemType.CollectionItem) {
									((BaseSherlockFragmentActivity) currentActivity).appSelected(((CollectionItem)getItem(position)).appId);
								}
								
								// The account row navigates only when no session is open; with a
								// session a tap here does nothing, and logout goes through the
								// row's logout button instead.
								if (getItem(position).type != ItemType.AccountItem || 
										(getItem(position).type == ItemType.AccountItem && !AppExpressApp.getUserSession().isOpened())) {  
									
										// When an entry needs login and no session is open, the
										// login screen opens instead, with a toast giving the
										// reason.
										if ( getItem(position).itsNecessaryLoginForIntent() && !AppExpressApp.getUserSession().isOpened() ) {
											
											Intent loginIntent = new Intent(currentActivity, LoginAppExpress.class);
											BaseSherlockFragmentActivity bfa = (BaseSherlockFragmentActivity) MenuFragment.this
													.getActivity();
											bfa.switchContent(loginIntent);
											Toast.makeText(currentActivity, getString(R.string.toast_msg_login_new_coll), Toast.LENGTH_SHORT).show();
											
										}  else {
										
											Intent newIntent = getItem(position).getStartIntent();
											// Show the desired content
											BaseSherlockFragmentActivity bfa = (BaseSherlockFragmentActivity) MenuFragment.this
													.getActivity();
											bfa.switchContent(newIntent);
										}	
								}
								
							}
						}
					});	
					
					// Enabled collection rows hide the subtitle, which is only used for the
					// download-state text of disabled collections.
					if (getItem(position).type == ItemType.CollectionItem) {
						TextView subTitle = (TextView) rowView
									.findViewById(R.id.textSubTitleItem);
						subTitle.setVisibility(View.GONE);						
					}
					
				} else {
					//No tiene Intent asignado por lo tanto no puede abrirse, este menu esta deshabilitado
					rowView.setOnClickListener(null);
					
					if (getItem(position).type == ItemType.CollectionItem) {
						TextView subTitle = (TextView) rowView
									.findViewById(R.id.textSubTitleItem);
	
						// A grey background, a grey italic title and the download-state subtitle
						// mark a collection that cannot be opened yet.
						rowView.setBackgroundColor(0xffe6eee6);
	
						text.setTextColor(0xffb0b3af);
						text.setTypeface(null, Typeface.ITALIC);
						subTitle.setVisibility(View.VISIBLE);
						subTitle.setText(getString(R.string.app_to_download_state));
					}
				}			
				if (getItem(position).type == ItemType.MenuItem) {
					MenuItem menuItem = (MenuItem) getMenuItems().get(position);
					if (menuItem.icon > 0) {
						ImageView icon = (ImageView) rowView
								.findViewById(R.id.iconViewItem);
						icon.setImageResource(menuItem.icon);
					}
				} else {
					if (getItem(position).type == ItemType.AccountItem) {
						
						final ImageView avatarImage = ImageView.class.cast(rowView.findViewById(R.id.iconViewItem));				
						ImageButton logoutButton =  (ImageButton) rowView.findViewById(R.id.imageViewFlechaItem);
						TextView textTitle = (TextView) rowView
								.findViewById(R.id.textTitleItem);
						
						// Without a session the logout button is hidden and disabled, and the
						// title keeps the menu's account label.
						if ( !AppExpressApp.getUserSession().isOpened()) {
							
							logoutButton.setEnabled(false);
							logoutButton.setVisibility(View.GONE);

						} else {				
							textTitle.setText(AppExpressApp.getUserSession().getUser().nick);
							// The avatar is fetched only when the picture URL is neither null nor
							// empty; otherwise the default account drawable is shown.
							if (AppExpressApp.getUserSession().getUser().pictureUrl != null && !AppExpressApp.getUserSession().getUser().pictureUrl.equals("")) {
								ImageLoader imageLoader = ImageDisplayer.getInstance().getImageLoader();
								// Loading is asynchronous; on completion the bitmap is cropped to
								// a circle and set on the view captured from this row, while
								// failure or cancellation leaves the image untouched.
								imageLoader.loadImage(AppExpressApp.getUserSession().getUser().pictureUrl, ImageDisplayer.getInstance().getOptions(), new ImageLoadingListener() {
									
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										//loading started
									}
									
									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										//loading failed
									}
									
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										// loading completed
										if (loadedImage != null) {
											avatarImage.setImageBitmap(Utils.getCircleBitmap(loadedImage, null));
										}
									}
									
									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										//loading cancelled
									}
								});
							} else {
								avatarImage.setImageResource(R.drawable.ic_sliding_account);
							}
								
						}						
						
						// The listener is set even when no session is open, but then the button is
						// gone and disabled, so it only fires while logged in.
						logoutButton.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View view) {
								onLogoutClick();
							}
						});
					
					} else {
						if (getItem(position).type == ItemType.SeasonalItem) {
							MenuSeasonalItem seasonalItem = (MenuSeasonalItem) getMenuItems().get(position);
							if (seasonalItem.icon > 0) {
								ImageView icon = (ImageView) rowView
										.findViewById(R.id.iconViewItem);
								icon.setImageResource(seasonalItem.icon);
								// The local icon is set first and is replaced by the remote image
								// when a URL is given.
								if ( seasonalItem.iconUrl != null && !seasonalItem.iconUrl.equals("")) {
									ImageDisplayer.getInstance().displayRemoteImage(context, seasonalItem.iconUrl, icon);
								}
							}
						} else {
							if (getItem(position).type == ItemType.CollectionItem) {
								CollectionItem collectionItem = (CollectionItem) getMenuItems().get(position);							
								if (collectionItem.icon > 0) {
									ImageView networkimage = ImageView.class.cast(rowView.findViewById(R.id.iconViewItem));
									// The remote icon is preferred; the local drawable is used
									// only when the URL is null or empty.
									if ( collectionItem.iconUrl != null && !collectionItem.iconUrl.equals("")) {
										ImageDisplayer.getInstance().displayRemoteImage(context, collectionItem.iconUrl, networkimage);
									} else {
										networkimage.setImageResource(collectionItem.icon);
									}									
								}							
							}
						}
					}
				
				}// end else - if (getItem(position).type == ItemType.MenuItem) {
			
			}// end else - if (getItem(position).type == ItemType.ButtonItem) {
			
			return rowView;
		}
		
		/**
         * Enabled...
         */
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		/**
		 * Only items that can be clicked are enabled
		 */
		@Override
		public boolean isEnabled(final int position) {

			// Makes the ListView treat rows without an intent, and disabled collections, as
			// non-selectable.
			return getItem(position).isEnableToClick();
		}			

	}


}
