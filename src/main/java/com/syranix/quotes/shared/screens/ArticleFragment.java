/*
 * Fragment that shows the article pager with a banner ad above it. onCreateView returns only a
 * white placeholder and remembers the container; onFragmentLoaded later removes that placeholder,
 * inflates the real layout, starts the banner, picks either the selected category's articles or
 * the whole collection, and adds the layout to the activity content. A page-change listener
 * records the active article and, without a category, the last-read pointer. Banner callbacks
 * update adState and push the resulting ad height to the pager's listener. The host activity must
 * be both a BaseSherlockFragmentActivity and a RandomQuotes, because the code casts to both.
 */
package com.syranix.quotes.shared.screens;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.adapters.AsyncAdapter;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.listeners.OnEndOfCollectionListener;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.screens.utils.ArticleViewPager;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.syranix.quotes.shared.utils.Utils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.List;

public class ArticleFragment extends Fragment implements
                                              MoPubView.BannerAdListener,
                                              OnEndOfCollectionListener {

    private final static String TAG = "ArticleFragment";

    /**
     * Filled from the activity preferences in onResume; onPause writes the value.
     */
    protected String showingCategory = "";

    protected AsyncAdapter adapter;
    protected ArticleViewPager viewPager;

    protected ViewGroup myViewGroup;
    protected View vQuote;
    protected MoPubView mAdView;
    protected enum AdStates {LOADING, SHOWING, NOTSHOWING};
    /**
     * Starts as LOADING in onCreate; only NOTSHOWING makes the reserved ad height zero.
     */
    protected AdStates adState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adState = AdStates.LOADING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Drops the container's first child before adding the placeholder.
        if (container.getChildCount() > 0) {
            container.removeViewAt(0);
        }

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.empty_waiting,
                container, false);
        root.setBackgroundColor(Color.WHITE);

        // Kept so onFragmentLoaded can remove the placeholder from it.
        myViewGroup = container;

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (((BaseSherlockFragmentActivity) getActivity()).getApplicationClass().getActiveCollection() != null) {
            onFragmentLoaded();
        }
    }

    //TODO refactor this
    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    protected void onFragmentLoaded() {
        // Stays true only when a non-empty category is selected.
        boolean navByTag = true;

        if (myViewGroup.getChildCount() > 0) {
            myViewGroup.removeViewAt(0);
        }

        // On a repeated call, takes the previous layout off the activity content and destroys its
        // banner, pager and adapter before a new layout is inflated.
        if (vQuote != null) {
            ((ViewGroup) vQuote.getParent()).removeView(vQuote);
            vQuote = null;
            if (mAdView != null) {
                mAdView.destroy();
            }
            viewPager.onDestroy();
            adapter.onDestroy();
        }

        LayoutInflater lf = getActivity().getLayoutInflater();
        // Not attached to the container; it is added over the activity content further down.
        vQuote = lf.inflate(R.layout.article_fragment, myViewGroup, false);

        if (ThemeFactory.getActiveThemeProperties() != null) {
            vQuote.setBackgroundColor(ThemeFactory.getActiveThemeProperties()      //TODO check if outside
                    .getColor("container_backgroundColor"));
        }
        else {
            vQuote.setBackgroundColor(Color.WHITE);
        }

        //Ads View
        mAdView = (MoPubView) vQuote.findViewById(R.id.banner_adview);
        // Must run before the adapter is built, since getAdsHeightInPx reads mAdView.
        initializeAds();

        //View pager
        viewPager = (ArticleViewPager) vQuote.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(1);

        QuotesApp app = ((BaseSherlockFragmentActivity) getActivity()).getApplicationClass();

        if (app.getCategorySelected() == null || app.getCategorySelected().equals("")) {
            navByTag = false;
        }

        List<Article> articles;
        //TODO valorar los callbacks en lugar de optar por pasar los articulos como un paramatero
        if(navByTag) {
            articles = app.getActiveCollection().getArticlesWithTag(app.getCategorySelected());
        } else {
            articles = app.getActiveCollection().getArticles();
        }

        // The adapter gets the ad height once, here; later changes reach it through
        // onAdStateChanged. This fragment is passed as its end-of-collection listener.
        adapter = new AsyncAdapter(getActivity(), articles, getAdsHeightInPx(), this);
        viewPager.setAdapter(adapter);
        viewPager.setListener(adapter);

        //Alternative Navigation (by tag) -> we ignore autonavigation (by find last read or last selected)
        if (!navByTag) {
            //TODO constantes que sean enum
            if (app.getNavigationCollHelper().getNavigationType().equals("nav_to_last_read")) {
                viewPager.setCurrentItem(app.getActiveCollection()
                        .getArticlePointedPosition(app.getNavigationCollHelper().getLastReadPointer()));
            }
            else if (app.getNavigationCollHelper().getNavigationType().equals("nav_to_selected")) {
                viewPager.setCurrentItem(app.getActiveCollection()
                        .getArticlePointedPosition(app.getNavigationCollHelper().getSelectedPointer()));
            }
        }

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Records the new active article and, when no category is selected, stores its
                // update time and id combined into the last-read pointer, then gives the activity
                // a chance to show an interstitial.
                QuotesApp app = ((BaseSherlockFragmentActivity) getActivity())
                        .getApplicationClass();

                Article activeArticle = ((AsyncAdapter) viewPager.getAdapter()).getItem(position);               //TODO mirar que article position concuerde siempre
                if (activeArticle != null) {
                    app.getNavigationCollHelper().setActiveArticle(activeArticle);
                }

                if ((activeArticle != null)&&(app.getCategorySelected() == null
                                              || app.getCategorySelected().equals(""))) {
                    app.getNavigationCollHelper()
                            .setLastReadPointer(Utils.fromTwoStringToALong(activeArticle.getUpdateTime(),
                                                                     activeArticle.getId()));
                }

                ((RandomQuotes) getActivity()).showInterstitialChance();
            }

        };

        // Attached after setCurrentItem, so the restored position above does not reach the
        // listener.
        viewPager.setOnPageChangeListener(pageChangeListener);

        // Records item 0 by hand for tag navigation and chronological navigation, because no page
        // change happens for the first page.
        if (navByTag || app.getNavigationCollHelper().getNavigationType().equals("nav_chronological")) {
            pageChangeListener.onPageSelected(0);                                                           //TODO mejor ponerlo antes de establecer listener
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Added over the activity's content at full size.
        getActivity().addContentView(vQuote, params);

        ((RandomQuotes) getActivity()).onSetTitle();

        // The flag is cleared before the swipe hint is shown, so the hint appears once.
        if (app.itsFirstTimePostView()) {
            app.setFirstTimePostView(false);
            showSwipeDialog();
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    protected void initializeAds() {
        // Tablets get the tablet ad unit, an explicit tablet_ad_height and tablet interstitials;
        // phones keep the layout's own banner size.
        if (isTablet()) {
            mAdView.setAdUnitId(((BaseSherlockFragmentActivity) getActivity()).getAdUnitIdTablet());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.tablet_ad_height));
            mAdView.setLayoutParams(lp);
            ((RandomQuotes) getActivity()).initInterstitialsForTablet();
        }
        else {
            mAdView.setAdUnitId(((BaseSherlockFragmentActivity) getActivity()).getAdUnitId());
            ((RandomQuotes) getActivity()).initInterstitialsForPhone();
        }

        mAdView.loadAd();
        mAdView.setBannerAdListener(this);
    }

    protected boolean isTablet() {
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        float density = getActivity().getResources().getDisplayMetrics().density;
        // The threshold is 728 scaled by density, e.g. 1456 at density 2.0.
        return screenWidth >= density * 728;
    }

    /**
     * getDimension returns pixels. The result is 0 when there is no ad view or the banner failed;
     * LOADING still reserves the full height.
     */
    private int getAdsHeightInPx() {
        return (mAdView != null && adState != AdStates.NOTSHOWING)
                ? (isTablet())
                    ? (int) getResources().getDimension(R.dimen.tablet_ad_height)
                    : (int) getResources().getDimension(R.dimen.phone_ad_height)
                : 0;
    }

    private void showSwipeDialog() {
        // Tapping anywhere in the dialog window's first child dismisses it.
        final Dialog dialog = new AppCompatDialog(getActivity(), R.style.SwipeDialogStyle);
        dialog.setContentView(R.layout.swipe_dialog);
        ViewGroup parentView = (ViewGroup) dialog.getWindow().getDecorView();
        View windowView = parentView.getChildAt(0);
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();

        Animation performAnimation = AnimationUtils.loadAnimation(getActivity(),
                                                                  R.anim.horizontal_shake);
        // Shakes the arrow image inside the dialog.
        ImageView breadcrumbArrow = (ImageView) dialog.getWindow().getDecorView()
                .findViewById(R.id.dialog_img);
        breadcrumbArrow.startAnimation(performAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();

        showingCategory = ((BaseSherlockFragmentActivity) getActivity())
                .getPreferences(Context.MODE_PRIVATE).getString(
                        "SHOWING_CATEGORY", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the current category so the next onResume can read it; commit writes
        // synchronously.
        QuotesApp app = ((BaseSherlockFragmentActivity) getActivity())
                .getApplicationClass();
        ((BaseSherlockFragmentActivity) getActivity())
                .getPreferences(Context.MODE_PRIVATE).edit()
                .putString("SHOWING_CATEGORY", app.getCategorySelected())
                .commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Takes the layout off the activity content, releases the banner, pager and adapter, and
        // clears the fields so later callbacks see null.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (vQuote != null) {
            ((ViewGroup) vQuote.getParent()).removeView(vQuote);
        }
        vQuote = null;
        myViewGroup = null;

        if(viewPager != null) {
            viewPager.onDestroy();
            viewPager = null;
        }

        if(adapter != null) {
            adapter.onDestroy();
            adapter = null;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG,"onLowMemory()");
        // Only asks the runtime for a collection.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {

    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubError) {
        Log.v(TAG, "onBannerFailed()");

        // A failed banner frees its space: the listener receives 0.
        adState = AdStates.NOTSHOWING;
        if (viewPager != null && viewPager.mListener != null) {
            viewPager.mListener.onAdStateChanged(getAdsHeightInPx());
        }
    }

    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        Log.v(TAG, "onBannerLoaded()");

        // A loaded banner gets its tablet or phone height.
        adState = AdStates.SHOWING;
        if (viewPager != null && viewPager.mListener != null) {
            viewPager.mListener.onAdStateChanged(getAdsHeightInPx());
        }
    }

    @Override
    public void onEndOfCollection() {
        if (viewPager != null) {
            QuotesApp app = ((BaseSherlockFragmentActivity) getActivity())
                    .getApplicationClass();
            viewPager.setCurrentItem(0);

            Article activeArticle = ((AsyncAdapter) viewPager.getAdapter()).getItem(0);
            app.getNavigationCollHelper().setActiveArticle(activeArticle);

            if (app.getCategorySelected() == null || app.getCategorySelected().equals("")) {
                app.getNavigationCollHelper()
                        .setLastReadPointer(Utils.fromTwoStringToALong(activeArticle.getUpdateTime(),
                                                                 activeArticle.getId()));
            }

            ((RandomQuotes) getActivity()).showInterstitialChance();
        }
    }

}
