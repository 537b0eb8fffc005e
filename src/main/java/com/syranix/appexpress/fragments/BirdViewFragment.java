/*
 * Shows a list of articles by swapping one child of the container between a waiting placeholder,
 * the list and an error view. Once the activity exists the fragment registers with
 * BirdViewActivity as the article receiver and asks it to start retrieving; answers come back
 * through setLoading and setArticles. The waitingForArticles flag links these steps: it blocks a
 * second request while one runs and tells onDestroy to cancel an unfinished one. The fragment is
 * retained, so articles and the flag survive a screen recreation.
 */
package com.syranix.appexpress.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syranix.appexpress.R;
import com.syranix.appexpress.adapters.BirdViewAdapter;
import com.syranix.appexpress.interfaces.ArticleListProvider;
import com.syranix.appexpress.interfaces.ArticleListReceiver;
import com.syranix.appexpress.interfaces.BirdViewAdapterListener;
import com.syranix.appexpress.model.WithFirstArticleInList;
import com.syranix.appexpress.screens.BirdViewActivity;
import com.syranix.appexpress.screens.CollectionHomeActivityDeprecated;
import com.syranix.appexpress.utils.UIUtils;
import com.syranix.appexpress.views.SpacesItemDecoration;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeFactory;

import java.util.List;

public class BirdViewFragment extends Fragment implements BirdViewAdapterListener, ArticleListReceiver {
	public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
	/**
	 * True from a retrieval request or setLoading call until the next setArticles.
	 */
	private boolean waitingForArticles = false;
	protected List<Article> articles = null;
	protected String customLoadErrorString = null;

	protected BirdViewAdapter myAdapter;
	protected RecyclerView recyclerView;

	protected ViewGroup myViewGroup;

	private static final String TAG = "BirdViewFragment";

	protected BirdViewFragmentListener mListener;


	public interface BirdViewFragmentListener{
		void onEndBirdViewFragmentLoading(boolean success);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	

		// Every content swap works on index 0 of the container, so a child left from an earlier
		// view is removed first.
		if(container != null && container.getChildCount() > 0) {
			container.removeViewAt(0);
		}

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.empty_waiting, container, false);
		root.setBackgroundColor(Color.WHITE);
		// The container is kept so the loading, loaded and error methods can later replace its
		// child themselves.
		myViewGroup = container;
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		((BirdViewActivity) getActivity()).setArticleListReceiver(this);
		// A retained instance still waiting from before a recreation does not start a second
		// retrieval; once articles have arrived the flag is false again, so a recreated view
		// requests them anew.
		if(!waitingForArticles ){
			waitingForArticles = true;
			((ArticleListProvider)getActivity()).startRetrievingArticles();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}


	protected void onFragmentLoading(boolean setProgress) {
		if(myViewGroup != null && myViewGroup.getChildCount() > 0) {
			myViewGroup.removeViewAt(0);
		}

		LayoutInflater lf = getActivity().getLayoutInflater();
		View waiting = lf.inflate(R.layout.empty_waiting, myViewGroup, false);
		waiting.setBackgroundColor(Color.WHITE);
		// With setProgress false the placeholder is still shown but its progress view is made
		// invisible.
		if (!setProgress) waiting.findViewById(R.id.empty_progress).setVisibility(View.INVISIBLE);

		if(myViewGroup != null) {
			myViewGroup.addView(waiting);
		}
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onFragmentLoaded() {
		if(myViewGroup != null && myViewGroup.getChildCount() > 0) {
			myViewGroup.removeViewAt(0);
		}

		LayoutInflater lf = getActivity().getLayoutInflater();
		View birdView = lf.inflate(R.layout.birdview_fragment, myViewGroup, false);

		if(ThemeFactory.getActiveThemeProperties() != null){
			birdView.setBackgroundColor(ThemeFactory
					.getActiveThemeProperties().getColor("bird__container_backgroundColor"));
		} else {
			birdView.setBackgroundColor(0xFFEEEEEE);
		}

		String startArticle = ((BirdViewActivity)getActivity()).getStartArticleId();
		String positioning = ((BirdViewActivity)getActivity()).getArticlePositioning();
		// With a start article id and PLACE_FIRST positioning the list is reordered by
		// WithFirstArticleInList; the id must parse as a long, since Long.valueOf throws
		// otherwise.
		if( startArticle != null && !startArticle.equals("") && "PLACE_FIRST".equals(positioning)) {
			articles = new WithFirstArticleInList(Long.valueOf(startArticle)).setFirstArticleInList(articles);
		}

		recyclerView = (RecyclerView) birdView.findViewById(R.id.recyclerview);
		if(UIUtils.isTablet(getActivity()))  setRecyclerMaxWidth();

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		myAdapter = new BirdViewAdapter(getActivity(), articles);
		recyclerView.setAdapter(myAdapter);
		recyclerView.addItemDecoration(new SpacesItemDecoration(16));

		myAdapter.setBirdViewAdapterListener(this);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		if(myViewGroup != null) {
			myViewGroup.addView(birdView, params);
		}


		myAdapter.notifyDataSetChanged();


	}

	/**
	 * On tablets, caps the list width and centres it: three quarters of the screen width in
	 * portrait, two thirds in landscape, then passed through UIUtils.convertDpToPixel. Division
	 * comes first, so a width of 1001 gives 1001/4 = 250, times 3 = 750.
	 */
	private void setRecyclerMaxWidth() {
		Screen screen = ScreenUtils.getScreen(getActivity());
		int maxWidthPixels = 0;
		if(UIUtils.isPortrait(getActivity())) {
			maxWidthPixels = (screen.getWidth()/4)*3;

		} else {
			maxWidthPixels = (screen.getWidth()/3)*2;

		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)UIUtils.convertDpToPixel(maxWidthPixels, getActivity()), FrameLayout.LayoutParams.MATCH_PARENT);

		params.gravity = Gravity.CENTER;
		recyclerView.setLayoutParams(params);

	}


	protected void onFragmentLoadError() {

		if(myViewGroup != null && myViewGroup.getChildCount() > 0) {
			myViewGroup.removeViewAt(0);
		}
		LayoutInflater lf = getActivity().getLayoutInflater();
		View view = lf.inflate(R.layout.layout_error, myViewGroup, false);

		// Under CollectionHomeActivityDeprecated the error view is padded at the top by that
		// activity's header height so it sits below the header.
		if(getActivity() instanceof CollectionHomeActivityDeprecated){
			int topPadding = ((CollectionHomeActivityDeprecated)getActivity()).getHeaderHeight();
			view.setPadding(0, topPadding, 0, 0);
		}

		if(ThemeFactory.getActiveThemeProperties() != null){
			view.setBackgroundColor(ThemeFactory
					.getActiveThemeProperties().getColor("bird__container_backgroundColor"));
		} else {
			view.setBackgroundColor(0xFFEEEEEE);
		}

		// A message set through setCustomLoadErrorString before the error shows replaces the
		// layout's default text.
		if(customLoadErrorString != null){
			TextView tv = (TextView) view.findViewById(R.id.error_text);
			tv.setText(customLoadErrorString);
		}

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		if(myViewGroup != null) {
			myViewGroup.addView(view, params);
		}

	}

	public boolean isLoading() {
		return waitingForArticles;
	}


	public void setBirdViewFragmentListener(BirdViewFragmentListener listener) {
		this.mListener = listener;

	}

	public void releaseBirdViewFragmentListener(BirdViewFragmentListener listener) {
		if(this.mListener != null && this.mListener == listener){
			this.mListener = null;
		}

	}


	public boolean canCollectionViewScrollUp() {
		// -1 asks whether the list can still scroll toward its top; before the list exists the
		// answer is false.
		return recyclerView != null? ViewCompat.canScrollVertically(recyclerView, -1) :false;
	}


	@Override
	public void onDestroy(){
		// An unfinished retrieval is cancelled through the activity before the fragment
		// unregisters as receiver.
		if(getActivity() != null && waitingForArticles){
			((ArticleListProvider) getActivity()).cancelRetrieve();
		}

		if(getActivity() != null){
			((BirdViewActivity) getActivity()).releaseArticleListReceiver(this);
		}

		recyclerView = null;
		articles = null;
		myViewGroup = null;
		customLoadErrorString = null;
		// The adapter's reference back to this fragment is released before the adapter is dropped.
		if(myAdapter != null){
			myAdapter.releaseBirdViewAdapterListener(this);
			myAdapter = null;
		}

		super.onDestroy();
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(TAG, "onLowMemory()");
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onItemBirdViewClick(Article theArticle) {
		((BirdViewActivity)getActivity()).onItemBirdViewSelected(theArticle);
	}

	@Override
	public void setArticles(List<Article> articles) {
		// A new non-empty list replaces the current one; a null or empty list keeps earlier
		// articles if there are any, and only with nothing to show is the error view used and
		// false reported. For example, a refresh that returns no articles after ten were shown
		// still reports true and redraws those ten.
		boolean result = true;
		waitingForArticles = false;
		if(articles != null && articles.size()>0){
			this.articles = articles;
			onFragmentLoaded();
		} else if (this.articles != null && this.articles.size()>0){
			onFragmentLoaded();
		} else {
			result = false;
			onFragmentLoadError();
		}

		if (mListener != null) {
			mListener.onEndBirdViewFragmentLoading(result);
		}

	}

	public void setCustomLoadErrorString(String text) {
		customLoadErrorString = text;
	}

	@Override
	public void setLoading(boolean setProgress) {
		// Marks the fragment as waiting, so onDestroy cancels the retrieval and onActivityCreated
		// starts no other.
		waitingForArticles = true;
		onFragmentLoading(setProgress);

	}



}
