/*
 * Shows one tutorial page, chosen by a position passed in the fragment arguments. The position
 * sets a background colour and picks a drawable whose name is a prefix plus the position. If
 * setting that image throws, the throwable is reported to Crashlytics and the page falls back to
 * title and content strings looked up by name for the same position. onDestroy clears the image
 * drawable and the view references.
 */
package com.syranix.appexpress.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syranix.appexpress.R;

public class TutorialFragment extends Fragment {

    private ImageView mTutorialImg;
    private TextView mTutorialTitle;
    private TextView mTutorialContent;
    private LinearLayout mLinearText;

    private static final String ARG_POSITION = "position";

    /**
     * Resource names are built from these parts; for example, position 2 looks up drawable
     * "tips_2" and strings "tutorial_tip_2_title" and "tutorial_tip_2_content".
     */
    private static final String PRE_IMG_NAME = "tips_";
    private static final String PRE_TEXT_NAME = "tutorial_tip_";

    private static final String POST_TEXT_TITLE = "_title";
    private static final String POST_TEXT_CONTENT = "_content";

    private int mPosition;


    public static TutorialFragment newInstance(int position) {

        TutorialFragment fragment = new TutorialFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to position 0 when the argument is absent.
        mPosition = getArguments().getInt(ARG_POSITION, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Get a reference to the ViewGroup (Linear, Frame...) root
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.tutorial_fragment, container, false);

        mTutorialImg = (ImageView) rootView.findViewById(R.id.tutorial_img);
        mLinearText = (LinearLayout) rootView.findViewById(R.id.tutorial_text);
        mTutorialTitle = (TextView) rootView.findViewById(R.id.tutorialTile);
        mTutorialContent = (TextView) rootView.findViewById(R.id.tutorialContent);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getIdentifier returns 0 when no drawable with that name exists, and then neither the
        // image nor the text fallback is applied.
        int imgId = getActivity().getResources().getIdentifier(PRE_IMG_NAME + mPosition,
                "drawable", getActivity().getPackageName());

        setBackgroundColor();

        if (imgId != 0) {

            try {

                // The image view is made visible before the resource is set, so a throw from
                // setImageResource still ends with the text layout in place.
                setScreenOnImage();
                mTutorialImg.setImageResource(imgId);

            } catch (OutOfMemoryError imgExc) {

                // OutOfMemoryError is caught before the general Error clause because it is a
                // subclass of Error; all three handlers log and then switch to text.
                Crashlytics.log("Error controlado en FragmentTutorial " +
                        "setImageResource(), OutOfMemoryError position=" + mPosition);
                Crashlytics.logException(imgExc);

                onSetImageError();

            } catch (Exception imgExc) {

                Crashlytics.log("Error controlado en FragmentTutorial " +
                        "setImageResource(), Exception.");
                Crashlytics.logException(imgExc);

                onSetImageError();

            }  catch (Error imgExc) {

                Crashlytics.log("Error controlado en FragmentTutorial " +
                        "setImageResource(), Error.");
                Crashlytics.logException(imgExc);

                onSetImageError();
            }
        }

    }


    private void setBackgroundColor() {

        int backgroundColor = 0;
        // Only positions 0 to 2 get a colour; any other position keeps 0, which as a colour int is
        // fully transparent.
        if (mPosition == 0) {

            backgroundColor = Color.parseColor("#33d2ff");
        } else if (mPosition == 1) {

            backgroundColor = Color.parseColor("#0dcc3c");
        } else if (mPosition == 2) {

            backgroundColor = Color.parseColor("#ff33ac");
        }

        mTutorialImg.setBackgroundColor(backgroundColor);
    }

    private void onSetImageError() {

        // Title
        int textId = getActivity().getResources().getIdentifier(PRE_TEXT_NAME + mPosition + POST_TEXT_TITLE,
                "string", getActivity().getPackageName());
        // A missing string resource leaves the layout's text unchanged.
        if (textId != 0) {
            mTutorialTitle.setText(textId);
        }

        // Content
        textId = getActivity().getResources().getIdentifier(PRE_TEXT_NAME + mPosition + POST_TEXT_CONTENT,
                "string", getActivity().getPackageName());
        if (textId != 0) {
            mTutorialContent.setText(textId);
        }

        setScreenOnText();
    }

    private void setScreenOnImage() {
        mLinearText.setVisibility(View.GONE);
        mTutorialImg.setVisibility(View.VISIBLE);
    }

    private void setScreenOnText() {
        mTutorialImg.setVisibility(View.GONE);
        mLinearText.setVisibility(View.VISIBLE);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mTutorialImg != null) {
            // release the drawable
            mTutorialImg.setImageDrawable(null);
            mTutorialImg = null;
        }

        // The remaining view references are dropped as well, after the image view is released
        // above.
        mTutorialTitle = null;
        mTutorialContent = null;
        mLinearText = null;
    }
}
