/*
 * Runs the help and contact screens: the contact form, the FAQ topic list and its question pages,
 * article pages, and sharing plain text through the system chooser. Submitting the form sends a
 * SendContactRequest. On success a confirmation dialog opens, and its OK button pops the top
 * fragment, the contact form. A lazily created singleton holds the BaseApplication that every
 * method uses to reach the current activity and request manager.
 */
package il.co.calrivia.meshulam.constants;

import android.content.Intent;
import android.os.Bundle;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.dialog.SuccessDialog;
import il.co.calrivia.meshulam.fragments.ContactUsFragment;
import il.co.calrivia.meshulam.fragments.ContentPageFragment;
import il.co.calrivia.meshulam.fragments.FaqFragment;
import il.co.calrivia.meshulam.fragments.QuestionsAndAnswersFragment;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.model.FaqSection;
import il.co.calrivia.meshulam.model.HelpArticle;
import il.co.calrivia.meshulam.module.BaseProcess;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.request.SendContactRequest;

public class ContactUsPresenter extends BaseProcess {
    /**
     * Created once by getInstance; later BaseApplication arguments are ignored.
     */
    private static ContactUsPresenter instance;

    public interface ContactUsListener {
        void onContactUs(String name, String email, String phone, String subject);
    }

    public interface TopicsListener {
        void onTopicOfQuestions(FaqSection section);
    }

    private ContactUsPresenter(BaseApplication activity) {
        super(activity);
    }

    public static ContactUsPresenter getInstance(BaseApplication activity) {
        if (instance == null) {
            instance = new ContactUsPresenter(activity);
        }
        return instance;
    }

    private SendContactRequest buildContactRequest(String name, String email, String phone, String subject) {
        return new SendContactRequest(name, email, phone, subject, new ResultCallback() {
            @Override
            public void onResult(String message, BaseRequest request, BaseResponse result) {
                // The "view" argument selects the contact confirmation text. Dismissing through OK
                // pops the form via createDismissListener.
                SuccessDialog successDialog = new SuccessDialog();
                Bundle args = new Bundle();
                args.putString("view", "contact_us_fragment");
                successDialog.setOkListener(createDismissListener());
                activity.getCurrentActivity().showDialog(successDialog, args);
            }

            @Override
            public void onResult(String message, BaseRequest request, BaseResponse.ErrorDetail error) {

            }
        });
    }

    /**
     * The dialog argument is unused; this pops whatever fragment is on top.
     */
    private void closeScreen(BaseDialogFragment dialog) {
        activity.getCurrentActivity().popFragment();
    }


    private void showQuestions(FaqSection section) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("questions_and_answers", section);
        QuestionsAndAnswersFragment fragment = new QuestionsAndAnswersFragment();
        // The chosen section is passed as a Serializable argument. The empty request array means
        // nothing is loaded before the fragment is shown.
        activity.getCurrentActivity().loadThenShowFragment(fragment, bundle, true, true, false, true, new BaseRequest[0]);
    }


    private void sendContactUs(String name, String email, String phone, String subject) {
        BaseRequest request = buildContactRequest(name, email, phone, subject);
        activity.getRequestManager().sendRequest(request);
    }

    private BaseDialogFragment.OkListener createDismissListener() {
        return baseDialog -> {
            closeScreen(baseDialog);
        };
    }

    public void showContactUs() {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        activity.getCurrentActivity().showFragment(contactUsFragment, true, true, false);
        // The listener is set after showFragment; submitting calls sendContactUs with the four
        // form fields.
        contactUsFragment.setContactUsListener((name, email, phone, subject) -> {
            sendContactUs(name, email, phone, subject);
        });
    }

    public void showContent(HelpArticle article) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", article);
        ContentPageFragment contentPageFragment = new ContentPageFragment();
        // Same path as showQuestions, except the third flag is true here and false there.
        activity.getCurrentActivity().loadThenShowFragment(contentPageFragment, bundle, true, true, true, true, new BaseRequest[0]);
    }

    /**
     * Builds an ACTION_SEND intent of type text/plain with subject and text extras. It is wrapped
     * in a chooser titled from R.string.share_title, so the user picks the target app.
     */
    void shareText(String subject, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        activity.getCurrentActivity().startActivity(Intent.createChooser(sendIntent,
                activity.getResources().getString(R.string.share_title)));
    }


    public void showTopics() {
        FaqFragment fragment = new FaqFragment();
        activity.getCurrentActivity().showFragment(fragment, true, true, false);
        // A tapped topic opens its questions page with that FaqSection.
        fragment.setListener(section -> showQuestions(section));
    }
}
