/*
 * Shows the welcome screen with sign-in and sign-up buttons and a slide pager of home page images.
 * The two buttons share one click handler, which tells the SigningUpListener which of them was
 * pressed. bindViews also hides the activity's side menu button and fills the pager from session
 * data, so both happen before the texts are bound. The screen runs full screen and returns no
 * screen name.
 */
package il.co.calrivia.meshulam.fragments;

import android.view.View;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.adapter.FeaturedPagerAdapter;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.base_view_pager.BasePagerView;
import il.co.calrivia.meshulam.constants.AuthPresenter.SigningUpListener;
import il.co.calrivia.meshulam.custom_views.SideMenuButtonView;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.ArrayList;
import java.util.List;

public class WelcomeFragment extends BaseFragment {

    private SigningUpListener listener;

    private View signUpButton;
    private View signInButton;

    private AlefTextView signInText;
    private AlefTextView signUpText;

    private BasePagerView pager;

    private void onButtonClicked(View v) {
        // True only for the sign-up button; any other view, here the sign-in button, gives false.
        notifySigningUp(v.getId() == R.id.btnSignUp);
    }

    private void notifySigningUp(boolean signUp) {
        // Without a listener the tap is ignored.
        if (listener != null) {
            listener.onSigningUp(signUp);
        }
    }

    private void setClickListeners() {
        View.OnClickListener clickListener = this::onButtonClicked;
        signUpButton.setOnClickListener(clickListener);
        signInButton.setOnClickListener(clickListener);
    }

    private void fillPager() {
        // Copied into a new list, so the adapter does not hold the session's own list.
        List<String> images = new ArrayList<>(getApp().getSession().getData().getHomePageImageList());
        // With no images the pager gets no adapter, interval or duration, and stays empty.
        if (images.size() > 0) {
            FeaturedPagerAdapter adapter = new FeaturedPagerAdapter(getBaseActivity().getApplicationContext(), images, getApp().getSession().getData().getMediaServer());
            // Slide and animation timings both come from session data and are set before the
            // adapter is attached.
            pager.setCountDownInterval(getApp().getSession().getData().getHomePageSlideInterval());
            pager.setAnimationDuration(getApp().getSession().getData().getHomePageAnimationInterval());
            pager.setAdapter(adapter);
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void bindViews(View v) {
        signUpButton = v.findViewById(R.id.btnSignUp);
        signInButton = v.findViewById(R.id.btnSignIn);

        signInText = (AlefTextView) v.findViewById(R.id.tvSignIn);
        signUpText = (AlefTextView) v.findViewById(R.id.tvSignUp);

        pager = (BasePagerView) v.findViewById(R.id.vpPager);

        // Looked up in the hosting activity rather than in this fragment's layout.
        SideMenuButtonView sideMenuButton = (SideMenuButtonView) getBaseActivity().findViewById(R.id.optionsMenuIndicator);
        sideMenuButton.setVisibility(View.INVISIBLE);

        fillPager();
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        signInText.setText(textFormatter.getText("api_signin_enter", R.string.api_signin_enter));
        signUpText.setText(textFormatter.getText("api_new_contact_second_title", R.string.api_new_contact_second_title));
    }

    public void setListener(SigningUpListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_welcome_registration;
    }

    @Override
    protected void initViews() {
        setClickListeners();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

}
