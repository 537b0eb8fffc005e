/*
 * Shows the notification frequencies as a single-choice list, with the stored frequency passed to
 * the adapter as the current one. Tapping an entry saves that frequency to preferences at once,
 * with no separate save step, then tells the registered listener. The list is built lazily and
 * shared by the adapter and the click handler, so a clicked position maps to the same Frequency
 * object that was shown.
 */
package com.syranix.appexpress.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.adapters.AboutFreqAdapter;
import com.syranix.appexpress.app.AppExpressApp;
import com.syranix.appexpress.interfaces.AboutFreqAdapterListener;
import com.syranix.appexpress.interfaces.AboutFreqFragmentListener;
import com.syranix.appexpress.model.notifications.Frequency;
import com.syranix.appexpress.model.notifications.Notifications;

import java.util.List;

public class AboutFreqFragment extends ListFragment implements AboutFreqAdapterListener {
	
	private List<Frequency> freqsList;
	private ListView freqsListView;
	private AboutFreqAdapter adapter;
	private AboutFreqFragmentListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// retain this fragment
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.about_freq_fragment, container, false);
		freqsListView = (ListView) rootView.findViewById(android.R.id.list);
		
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		
			adapter = new AboutFreqAdapter(getActivity(), getFreqsList(), 
					Notifications.getInstance(AppExpressApp.getInstance().getPreferences()).getActualFrequency());
			freqsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			freqsListView.setAdapter(adapter);
			adapter.setAboutFreqAdapterListener(this);

	}
	
	@Override
	public void onItemAboutFreqClicked(int position, boolean checked) {
		
		SharedPreferences prefs = AppExpressApp.getInstance().getPreferences();
		Notifications.getInstance(prefs).saveActualFrequency(prefs, getFreqsList().get(position));
		if(mListener!=null) {
			mListener.onListFreqItemClicked();
		}
		
	}
	
	/**
	 * Frequency.getFrequencies() is called once per instance; onDestroy clears the field, so it
	 * would be loaded again on the next call.
	 */
	private List<Frequency> getFreqsList() {
		if(freqsList == null) {
			freqsList = Frequency.getFrequencies();
		}
		return freqsList;
	}
	
	public void setAboutFreqFragmentListener(AboutFreqFragmentListener listener) {
		this.mListener = listener;
	}
	
	public void releaseAboutFreqFragmentListener(AboutFreqFragmentListener listener) {
		// Clears the listener only when the caller is the one still registered, leaving a newer
		// listener in place.
		if(mListener == listener) {
			mListener = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		freqsList = null;
		mListener = null;
	}

}
