/*
 * Shows one HelpArticle, taken from the "content" argument, as HTML in a WebView. The session's
 * content style is prepended and right-to-left direction is added to common tags. The page is
 * loaded in bindViews and loaded again from saved state in onRestoreState, which also resets the
 * header title.
 */
package il.co.calrivia.meshulam.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.base.BaseFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.HelpArticle;

public class ContentPageFragment extends BaseFragment {

    private HelpArticle contentPage;
    /**
     * This is read once, when the fragment object is built, so it reflects the session data at
     * that moment.
     */
    private final String styleSheet = getApp().getSession().getData().getContentStyle();

    private WebView webView;

    /**
     * Only exact bare opening tags match. "<p>" becomes "<p dir=\"rtl\">", while "<p class=\"a\">"
     * and closing tags are left unchanged.
     */
    private String toRtl(String data) {
        return data
                .replace("<ul>", "<ul dir=\"rtl\">")
                .replace("<div>","<div dir=\"rtl\">")
                .replace("<h>","<h dir=\"rtl\">")
                .replace("<p>","<p dir=\"rtl\">");

    }

    @Override
    public String getTitle() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onArgumentsReady(Bundle arguments) {
        super.onArgumentsReady(arguments);
        if (arguments.containsKey("content")) {
            contentPage = (HelpArticle) arguments.getSerializable("content");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void bindViews(View view) {
        webView = (WebView) view.findViewById(R.id.wvContent);
        webView.getSettings().setJavaScriptEnabled(true);
        // contentPage must already be set by onArgumentsReady here. Empty strings are passed as
        // the base URL and the history URL.
        webView.loadDataWithBaseURL("",styleSheet.concat(toRtl(contentPage.getContent())),
                "text/html", "UTF-8", "");
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {
        // do nothing
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_content_pages;
    }

    @Override
    protected void onRestoreState(Bundle instanceState) {
        super.onRestoreState(instanceState);

        if (instanceState.containsKey("content")) {
            contentPage = (HelpArticle) instanceState.getSerializable("content");
            if (contentPage != null) {
                webView.loadDataWithBaseURL("", styleSheet.concat(toRtl(contentPage.getContent())),
                        "text/html", "UTF-8", "");
                ((MainActivity) getBaseActivity()).setHeaderTitle(getScreenName());
            }
        }
    }

    @Override
    protected void initViews() {
        // do nothing
    }

    @Override
    protected String getScreenName() {
        return contentPage.getTitle();
    }
}
