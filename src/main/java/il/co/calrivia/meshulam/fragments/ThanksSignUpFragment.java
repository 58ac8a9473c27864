/*
 * Shows a static thank-you message after sign-up by loading two localized texts into the header
 * and body views.
 */
package il.co.calrivia.meshulam.fragments;

import android.view.View;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

/**
 * Displays thanks for signing up message
 */

public class ThanksSignUpFragment extends BaseFragment {

    private AlefTextView bigHeaderText;
    private AlefTextView smallText;

    @Override
    public String getTitle() {
        return getClass().getSimpleName();
    }

    @Override
    protected void bindViews(View rootView) {
        bigHeaderText = (AlefTextView) rootView.findViewById(R.id.tvBigHeader);
        smallText = (AlefTextView) rootView.findViewById(R.id.tvSmall);
    }

    @Override
    protected void bindPresenter(TextFormatter text) {
        // Both texts come from the text formatter, with the string resources as fallbacks.
        bigHeaderText.setText(text.getText("api_thanks_for_signing_big_header", R.string.api_thanks_for_signing_big_header));
        smallText.setText(text.getText("api_thanks_for_signing_small_text", R.string.api_thanks_for_signing_small_text));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_thanks_sign_up;
    }

    /**
     * No listeners are attached on this screen.
     */
    @Override
    protected void initViews() {
    }

    @Override
    protected String getScreenName() {
        // This screen reports no screen name.
        return null;
    }
}
