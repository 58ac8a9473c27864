/*
 * Lists FAQ topics taken from the session data and reports the one the user taps to a
 * TopicsListener. initViews attaches the click handler, onViewReady fills the list with a
 * QuestionTopicAdapter, and bindPresenter sets no text.
 */
package il.co.calrivia.meshulam.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.adapter.QuestionTopicAdapter;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.constants.ContactUsPresenter.TopicsListener;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.FaqSection;

import java.util.List;

public class FaqFragment extends NumberInputFragment {

    private ListView listView;
    private TopicsListener listener;

    private void onTopicClicked(AdapterView av, View v, int pos, long id) {
        // The topic is read back from the adapter at the tapped position, so it matches what the
        // row shows. The listener must already be set, since it is called without a null check.
        FaqSection topic = (FaqSection) av.getAdapter().getItem(pos);
        listener.onTopicOfQuestions(topic);
    }

    @Override
    public String getTitle() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void bindViews(View v) {
        listView = (ListView) v.findViewById(R.id.lvTopicOfQuestions);
    }

    @Override
    protected void bindPresenter(TextFormatter textFormatter) {

    }

    public void setListener(TopicsListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_topic_of_questions;
    }

    @Override
    protected void initViews() {
        listView.setOnItemClickListener(this::onTopicClicked);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        List<FaqSection> topics = getApp().getSession().getData().getFaqs();
        // The session's list is handed to the adapter directly, without a copy.
        QuestionTopicAdapter adapter = new QuestionTopicAdapter(getApp().getCurrentActivity(), 0, topics);
        listView.setAdapter(adapter);
    }

    @Override
    protected String getScreenName() {
        return getApp().getProcessManager().getText("api_faq_title", R.string.api_faq_title);
    }
}
