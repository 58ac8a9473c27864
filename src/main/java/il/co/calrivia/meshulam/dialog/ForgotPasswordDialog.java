/*
 * Asks for a user name, checks that it is not empty before the OK action goes ahead, and passes it
 * on in a bundle. `bindPresenter` caches the localized error text, and `isOkClickable` shows it
 * whenever the input is empty. The send and remove buttons are returned as the OK and cancel
 * buttons.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.validation.Validator;
import il.co.calrivia.meshulam.widget.AlefEditText;
import il.co.calrivia.meshulam.widget.AlefTextView;

public class ForgotPasswordDialog extends BaseDialogFragment {

    private AlefEditText userNameInput;
    private AlefTextView textView;
    private AlefTextView sendText;
    private AlefTextView errorText;
    private String errorMessage;
    private ImageButton sendButton;
    private ImageButton removeButton;

    @Override
    protected void bindViews(View bindingView) {
        userNameInput = bindingView.findViewById(R.id.etUserName);
        textView = bindingView.findViewById(R.id.tvText);
        sendButton = bindingView.findViewById(R.id.btnSend);
        sendText = bindingView.findViewById(R.id.tvSend);
        errorText = bindingView.findViewById(R.id.tvErrorFields);
        removeButton = bindingView.findViewById(R.id.btnRemove);
    }

    @Override
    protected void bindPresenter(TextFormatter locale) {
        userNameInput.setHint(locale.getText("api_login_user_name",R.string.api_login_user_name));
        textView.setText(locale.getText("api_dialog_forgot_password_text", R.string.api_dialog_forgot_password_text));
        sendText.setText(locale.getText("api_dialog_forgot_password_send_button",R.string.api_dialog_forgot_password_send_button));
        // Stored rather than shown now; `isOkClickable` puts it on the error label later.
        errorMessage = locale.getText("api_signup_fields_empy", R.string.api_signup_fields_empy);
     }

    @Override
    protected void initData() {
        
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_forgot_password;
    }

    @Override
    protected View getOkButton() {
       return sendButton;
    }

    @Override
    protected View getCancelButton() {
        return removeButton;
    }

    /**
     * Runs the empty check on each call, showing or hiding the error to match. For example, an
     * empty input shows the error and returns false. It rewrites the error text each time, so it
     * depends on `bindPresenter` having set `errorMessage` first.
     */
    @Override
    protected boolean isOkClickable() {
        final boolean isNotEmpty = Validator.isNotEmpty(userNameInput.getText().toString());
        errorText.setVisibility(isNotEmpty ? View.GONE : View.VISIBLE);
        errorText.setText(errorMessage);
        return isNotEmpty;
    }

    /**
     * Returns a new bundle on each call holding the current input text under "userName".
     */
    @Override
    public Bundle getExtrasOrEmpty() {
        Bundle extras = new Bundle();
        extras.putString("userName", userNameInput.getText().toString());
        return extras;
    }
}
