/*
 * Lets the user choose which local collections take part in notifications. onCreate builds one
 * item per local collection, checked when the stored notification settings mark it. List clicks
 * change only the in-memory item, and only the save button writes the whole list to preferences
 * and then tells the listener. Because the fragment is retained, onCreate runs once per instance,
 * so unsaved check changes survive a screen recreation while the views are rebuilt.
 */
package com.syranix.appexpress.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.adapters.AboutCollsAdapter;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.AboutCollsAdapterListener;
import com.syranix.appexpress.interfaces.AboutCollsFragmentListener;
import com.syranix.appexpress.model.notifications.Notifications;
import com.syranix.appexpress.model.notifications.NotifsCollectionItem;
import com.syranix.quotes.shared.model.Collection;

import java.util.ArrayList;

public class AboutCollsFragment extends ListFragment implements AboutCollsAdapterListener {
	
	private ArrayList<NotifsCollectionItem> mNotifsColls;
	private ListView collsListView;
	private Button saveButton;
	private AboutCollsAdapter adapter;
	private AboutCollsFragmentListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// retain this fragment
		setRetainInstance(true);
		mNotifsColls = new ArrayList<NotifsCollectionItem>();
		//Las colecciones locales, marcadas segun lo guardado en las notifs
		ArrayList<NotifsCollectionItem> savedColls = Notifications.getInstance(AppExpressApp.getInstance().getPreferences()).getNotifsColls();
		for (Collection coll : AppExpressApp.getInstance().getLocalCollections()) {
			NotifsCollectionItem item = new NotifsCollectionItem(coll.getId(), coll.getIcon(), coll.getTitle(), false);
			// indexOf relies on NotifsCollectionItem.equals to find the stored entry; a collection
			// with no stored entry, or one stored as off, starts unchecked, while one stored with
			// inNotifs true starts checked.
			int index = savedColls.indexOf(item);
			item.setInNotifs(index >= 0 && savedColls.get(index).getInNotifs());
			mNotifsColls.add(item);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.about_colls_fragment, container, false);
		collsListView = (ListView) rootView.findViewById(android.R.id.list);
		saveButton = (Button) rootView.findViewById(R.id.save_button);
		
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		
			// The adapter gets this same list object, so the positions it reports index
			// mNotifsColls directly.
			adapter = new AboutCollsAdapter(getActivity(), mNotifsColls);
			collsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			collsListView.setAdapter(adapter);
			adapter.setAboutCollsAdapterListener(this);
			
			saveButton.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					SharedPreferences prefs = AppExpressApp.getInstance().getPreferences();
					Notifications notifs = Notifications.getInstance(prefs);
					// Stored entries are deleted first, then the full list, unchecked items
					// included, is saved.
					notifs.deleteNotifsColls(prefs);
					notifs.saveNotifsColls(prefs, mNotifsColls);
					if(mListener!=null) {
						mListener.onNotifsCollsChanged();
					}
				}
			});

	}
	
	public void setAboutCollsFragmentListener(AboutCollsFragmentListener listener) {
		this.mListener = listener;
	}
	
	public void releaseAboutCollsFragmentListener(AboutCollsFragmentListener listener) {
		// Only the listener still registered is cleared, so a late release from an old owner
		// cannot drop a newer listener.
		if(mListener == listener) {
			mListener = null;
		}
	}
	
	@Override
	public void onItemAboutCollsClicked(int position, boolean checked) {
		// position comes from the adapter and must lie within mNotifsColls.
		NotifsCollectionItem item = mNotifsColls.get(position);
		item.setInNotifs(checked);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mNotifsColls = null;
		saveButton = null;
		collsListView = null;
		adapter = null;
		mListener = null;
	}

}
