/*
 * Base for the app's dialogs. It builds a titleless dialog that ignores outside touches, inflates
 * the subclass layout, binds views and the presenter, and wires optional OK and Cancel buttons to
 * one click handler. Closing goes through dismiss, which also hides the keyboard via the hosting
 * BaseActivity, and then the matching listener is told.
 */
package il.co.calrivia.meshulam.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.util.Log;

public abstract class BaseDialogFragment extends DialogFragment {

    private OkListener okListener;
    private CancelListener cancelListener;

    /**
     * For the back key, a cancelable dialog dismisses and returns false, leaving the event to
     * default handling; a non-cancelable one returns true, swallowing it. Other keys are never
     * consumed.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCancelable()) {
                dismiss();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike cancel, this path skips onBeforeCancel before dismissing and notifying the cancel
     * listener.
     */
    private void onBackPressedCancel() {
        dismiss();
        if (cancelListener != null)
            cancelListener.onCanceledClick(this);
    }

    private void setButtonListeners() {
        if (getCancelButton() != null || getOkButton() != null) {
            // One listener serves both buttons; onButtonClick tells them apart by view id.
            View.OnClickListener clickListener = this::onButtonClick;

            if (getCancelButton() != null)
                getCancelButton().setOnClickListener(clickListener);

            if (getOkButton() != null)
                getOkButton().setOnClickListener(clickListener);
        }
    }

    private String getTitleText() {
        return null;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(OkListener okListener) {
        this.okListener = okListener;
    }

    protected boolean isOkClickable() {
        return true;
    }

    protected boolean hasTitle() {
        return false;
    }

    protected BaseApplication getApp() {
        return BaseApplication.getInstance();
    }

    protected void onArgumentsReady(Bundle args) {
    }

    private Bundle arguments;

    /**
     * Returns a fresh empty Bundle while arguments is null (before onCreateView, or when none were
     * set), so changes made to that Bundle are not kept.
     */
    public Bundle getExtrasOrEmpty() {
        if (arguments == null)
            return new Bundle();
        return arguments;
    }

    protected abstract int getLayoutResource();

    protected abstract void initData();

    protected abstract void bindPresenter(TextFormatter textFormatter);

    protected abstract void bindViews(View res);

    protected void prepareView() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The keyboard is hidden only while attached; the host must be a BaseActivity or the cast
        // throws.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideKeyboard(getView());
            super.dismiss();
        }
    }

    protected void onAfterLayout() {
    }

    protected View getOkButton() {
        return null;
    }

    protected View getCancelButton() {
        return null;
    }

    protected void onBeforeCancel() {
    }

    protected void cancel() {
        onBeforeCancel();
        dismiss();
        if (cancelListener != null)
            cancelListener.onCanceledClick(this);
    }

    /**
     * The listener runs after dismiss, so the dialog is already closing when onOkClick is called.
     */
    protected void confirm() {
        dismiss();
        if (okListener != null)
            okListener.onOkClick(this);
    }

    private void onButtonClick(View v) {
        // If both buttons share an id, the click counts as cancel; an OK click is dropped while
        // isOkClickable returns false.
        if (getCancelButton() != null && v.getId() == getCancelButton().getId())
            cancel();
        else if (getOkButton() != null && v.getId() == getOkButton().getId()) {
            if (isOkClickable())
                confirm();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                onBackPressedCancel();
            }
        };

        if (hasTitle() && getTitleText() != null) {
            dialog.setTitle(getTitleText());

        } else {
            Window window = dialog.getWindow();
            // requestFeature has to run before the dialog gets content, which is why the title bar
            // is removed here rather than in onCreateView.
            if (window != null)
                window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        dialog.setCanceledOnTouchOutside(false);
        setCancelable(true);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null container, as for a dialog, the inflated layout itself is returned; with a
        // non-null one, the layout is attached and the container is returned.
        View res = inflater.inflate(getLayoutResource(), container);

        prepareView();

        arguments = getArguments();
        // Unlike BaseFragment, arguments are passed on even when null.
        onArgumentsReady(getArguments());

        bindViews(res);
        bindPresenter(BaseApplication.getInstance().getProcessManager());
        initData();
        // Listeners are set after bindViews and initData so getOkButton and getCancelButton can
        // return the bound views.
        setButtonListeners();

        onAfterLayout();

        return res;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.logBlank();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener(this::onDialogKey);
    }

    public interface OkListener {
        void onOkClick(BaseDialogFragment dialog);
    }

    public interface CancelListener {
        void onCanceledClick(BaseDialogFragment dialog);
    }
}
