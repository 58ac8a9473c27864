/*
 * Shows a terms article in a web view beside a checkbox and reports checkbox changes to a
 * listener. onArgumentsReady reads the initial check state, the terms type and the shared HTML
 * style. bindViews then restores the checkbox and calls loadTerms, which finds the article for the
 * type among the session's content pages and loads the style followed by the article HTML.
 * initData attaches the change listener, and bindPresenter picks the checkbox label by terms type.
 */
package il.co.calrivia.meshulam.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.fragments.LoginFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.HelpArticle;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

public class TermsOfUseDialog extends BaseDialogFragment {

    private LoginFragment.TermType termsType;
    private String termsHtml;
    private FrameLayout closeButtonFrame;
    private WebView webView;
    /**
     * Initial checkbox state from the "stateExtra" argument; it is false when that argument is
     * absent.
     */
    private boolean checked = false;
    private CheckBox checkBox;
    private AlefTextView titleText;
    private AlefTextView bodyText;
    private OnCheckBoxStateChangedListener checkListener;

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_terms_of_use;
    }

    @Override
    protected void initData() {
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(buttonView, isChecked));
    }

    /**
     * Adds dir="rtl" to exact opening tags only. "<p>Hi</p>" becomes "<p dir="rtl">Hi</p>", while
     * a tag with attributes such as "<p class="x">" is left unchanged.
     */
    private String wrapRtlTags(String text) {
        text = text.replace("<ul>", "<ul dir=\"rtl\">");
        text = text.replace("<div>", "<div dir=\"rtl\">");
        text = text.replace("<h>", "<h dir=\"rtl\">");
        text = text.replace("<p>", "<p dir=\"rtl\">");
        return text;
    }

    /**
     * Passes the terms type along with the new state, so a single listener can tell which terms
     * the box belongs to.
     */
    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        if (checkListener != null) {
            checkListener.onCheckBoxStateChanged(isChecked, termsType);
        }

    }

    /**
     * Show the title and load the text of the matching terms article into the web view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadTerms() {

        List<HelpArticle> helpArticles = getApp().getSession().getData().getContentPages();

        webView.getSettings().setJavaScriptEnabled(true);

        String termsOfUse = "";

        // TERMS_OF_USE maps to one article id, and every other type, SECOND_TERM included, maps to
        // the other.
        final String id = termsType == LoginFragment.TermType.TERMS_OF_USE ? "4" : "5";

        for (HelpArticle helpArticle : helpArticles) {
            // Ids are trimmed before comparing. If no article matches, the title keeps its layout
            // text and only the style HTML is loaded.
            if (helpArticle.getId().trim().equals(id)) {

                titleText.setText(helpArticle.getTitle());
                termsOfUse = helpArticle.getContent();
                break;
            }
        }

        webView.loadDataWithBaseURL("", termsHtml.concat(wrapRtlTags(termsOfUse)), "text/html", "UTF-8", "");
    }

    @Override
    protected void onArgumentsReady(Bundle arguments) {
        super.onArgumentsReady(arguments);

        // The terms type is read only when "stateExtra" is present. Without it termsType stays
        // null, so loadTerms picks the second article id and bindPresenter picks the terms-of-use
        // label.
        if (arguments != null && arguments.containsKey("stateExtra")) {
            this.checked = arguments.getBoolean("stateExtra", false);
            this.termsType = (LoginFragment.TermType) arguments.getSerializable("termsTypeExtra");
        }

        this.termsHtml = getApp().getSession().getData().getContentStyle();
    }

    @Override
    protected void bindViews(View view) {

        closeButtonFrame = view.findViewById(R.id.btnClose);
        titleText = view.findViewById(R.id.tvTitle);
        webView = view.findViewById(R.id.wbTermsOfUse);
        checkBox = view.findViewById(R.id.cbTermsOfUse);
        bodyText = view.findViewById(R.id.tvTermsOfUseText);

        checkBox.setChecked(checked);

        loadTerms();
    }

    @Override
    protected void bindPresenter(TextFormatter model) {
        bodyText.setText(model.getText(termsType == LoginFragment.TermType.SECOND_TERM ? "api_signin_account_confirmation" : "api_signin_terms_of_use",
        termsType == LoginFragment.TermType.SECOND_TERM ?
                R.string.api_signin_account_confirmation :
                R.string.dialog_terms_of_use_checkbox_text
        ));
    }

    @Override
    protected View getCancelButton() {
        return closeButtonFrame;
    }

    public void setCheckListener(OnCheckBoxStateChangedListener listener) {
        this.checkListener = listener;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public interface OnCheckBoxStateChangedListener {
        void onCheckBoxStateChanged(boolean isChecked, LoginFragment.TermType termsType);
    }
}
