/*
 * Shows one FAQ section passed in the arguments: its title goes in the topic text and its items go
 * in an expandable list. `onArgumentsReady` stores the section, and `bindPresenter` and
 * `onViewReady` read it, so the section must be present under its key. The expand listener keeps
 * at most one question group open.
 */
package il.co.calrivia.meshulam.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.adapter.FaqAdapter;
import il.co.calrivia.meshulam.base.NumberInputFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.FaqItem;
import il.co.calrivia.meshulam.model.FaqSection;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.List;

public class QuestionsAndAnswersFragment extends NumberInputFragment {

	// data holder
	private FaqSection questionsAndAnswers;

	// views
	private AlefTextView topicText;
	private ExpandableListView questionsList;

	@Override
	public String getTitle() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onArgumentsReady(Bundle state) {
		super.onArgumentsReady(state);
		if (state.containsKey("questions_and_answers")) {
			// Without this key the section stays null, and `bindPresenter` and `onViewReady` then
			// throw.
			questionsAndAnswers = (FaqSection) state.getSerializable("questions_and_answers");
		}
	}

	@Override
	protected void bindViews(View container) {
		topicText = container.findViewById(R.id.tvTopic);
		questionsList = container.findViewById(R.id.expandableListView);
	}

	@Override
	protected void bindPresenter(TextFormatter strings) {
		topicText.setText(questionsAndAnswers.getTitle());
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_questions_and_answers;
	}

	// ensures that no group is expanded when another is already expanded.
	@Override
	protected void initViews() {
		questionsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			// -1 means no group has been expanded yet. This state lives in the listener, not the
			// fragment.
			int expandedGroup = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				// Example: group 2 is open and the user expands group 5, so group 2 is collapsed
				// and 5 is recorded. Expanding the recorded group again skips the collapse.
				if (expandedGroup != -1) {
					if (groupPosition != expandedGroup) {
						questionsList.collapseGroup(expandedGroup);
					}
				}
				expandedGroup = groupPosition;
			}
		});
	}

	@Override
	protected void onViewReady() {
		super.onViewReady();
		// The adapter is built over the section's own list, using the app's current activity as
		// its context.
		List<FaqItem> faqs = questionsAndAnswers.getFaqs();
		FaqAdapter faqAdapter = new FaqAdapter(getApp().getCurrentActivity(), faqs);
		questionsList.setAdapter(faqAdapter);
	}

	@Override
	protected String getScreenName() {
		return getApp().getProcessManager().getText("api_faq_title", R.string.api_faq_title);
	}
}
