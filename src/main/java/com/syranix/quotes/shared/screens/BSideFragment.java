/*
 * Dialog that shows one article's AnswerView centered on the screen, sized from the screen
 * dimensions on every start, and closed by a tap on the view. If no article was set beforehand, it
 * is looked up in the active collection by the "articleId" argument.
 */
package com.syranix.quotes.shared.screens;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.syranix.quotes.shared.R;
import com.syranix.quotes.shared.app.QuotesApp;
import com.syranix.quotes.shared.model.Article;
import com.syranix.quotes.shared.model.Screen;
import com.syranix.quotes.shared.screens.utils.ScreenUtils;
import com.syranix.quotes.shared.themes.ThemeFactory;
import com.syranix.quotes.shared.views.AnswerView;

public class BSideFragment extends DialogFragment {

    protected Article theArticle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.BSideDialog);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is styled and sized only when a dialog exists.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            calculateSelfSize();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a preset article, the arguments must carry "articleId".
        if (theArticle == null) {
            String articleId = getArguments().getString("articleId");

            QuotesApp app = ((BaseSherlockFragmentActivity) getActivity()).getApplicationClass();
            theArticle = app.getActiveCollection().getArticle(articleId);
        }

        // The title feature must be dropped before the dialog receives its content, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = getDialog().getWindow()
                .getAttributes();
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(params);

        View theView = new AnswerView(getActivity(), theArticle, ThemeFactory.getActiveThemeProperties(), 0);

        theView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }

        });

        return theView;
    }

    public void calculateSelfSize() {

        Screen mScreen = ScreenUtils.getScreen(getActivity());

        int dialogWidth;
        int dialogHeight;

        // Landscape or square screens get 80% width and 95% height, e.g. 1920x1080 gives
        // 1536x1026; portrait gets full width and 80% height, e.g. 1080x1920 gives 1080x1536.
        if (mScreen.getWidth() >= mScreen.getHeight()) {
            dialogWidth = (int) (mScreen.getWidth() * 0.8);
            dialogHeight = (int) (mScreen.getHeight() * 0.95);
        }
        else {
            dialogWidth = mScreen.getWidth();
            dialogHeight = (int) (mScreen.getHeight() * 0.8);
        }

        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
    }

}
