/*
 * Base for app screens. It inflates the layout, binds views and the presenter, and sets the header
 * title, then fans every lifecycle callback out to all modules the application registered, in
 * registration order. Subclasses supply the layout, title and screen name. The hosting activity
 * must be a MainActivity for onCreateView and a BaseActivity for onDetach and hideKeyboard.
 */
package il.co.calrivia.meshulam.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import il.co.calrivia.meshulam.activities.MainActivity;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.module.BaseProcess;
import il.co.calrivia.meshulam.util.Log;

import java.io.InputStream;

public abstract class BaseFragment extends Fragment {

    /**
     * When false (the default), onDetach asks the hosting activity to remove this fragment;
     * setNotifyOnDetach(true) suppresses that.
     */
    private boolean notifyOnDetach;

    protected abstract void bindPresenter(TextFormatter textFormatter);

    protected abstract int getLayoutResource();

    protected void onArgumentsReady(Bundle args) {
    }

    protected abstract void bindViews(View res);

    public void onStreamReceived(String key, InputStream value) {
    }

    public void setNotifyOnDetach(boolean notify) {
        this.notifyOnDetach = notify;
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected BaseApplication getApp() {
        return BaseApplication.getInstance();
    }

    protected abstract void initViews();

    public boolean isFullScreen() {
        return false;
    }

    public boolean requiresLogin() {
        return false;
    }

    /**
     * Used as the analytics screen title by AnalyticsManager, separate from getScreenName, which
     * sets the header.
     */
    public abstract String getTitle();

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void onViewReady() {
    }

    protected void onRestoreState(Bundle savedInstanceState) {
    }

    protected void onAfterCreateView() {
    }

    /**
     * Clears focus first, then hides the soft keyboard via the view's window token; with no view
     * or no token, nothing is hidden.
     */
    protected void hideKeyboard() {
        View view = getView();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
            assert imm != null;
            IBinder windowToken = getView().getWindowToken();
            if (windowToken != null)
                imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    protected abstract String getScreenName();

    /**
     * Every module receives every activity result regardless of request code, in the order
     * getModules returns them.
     */
    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseProcess module : getApp().getModules())
            module.onActivityResult(requestCode, resultCode, data);
    }

    private void dispatchCreate() {
        for (BaseProcess module : getApp().getModules())
            module.onStepCreate(this);
    }

    private void dispatchResume() {
        for (BaseProcess module : getApp().getModules())
            module.onStepResume(this);
    }

    private void dispatchStart() {
        for (BaseProcess module : getApp().getModules())
            module.onStepStart(this);
    }

    private void dispatchStop() {
        for (BaseProcess module : getApp().getModules())
            module.onStepStop(this);
    }

    private void dispatchPause() {
        for (BaseProcess module : getApp().getModules())
            module.onStepPause(this);
    }

    private void prepareInflation() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatchCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View res = inflater.inflate(getLayoutResource(), container, false);

        prepareInflation();

        // Arguments are only passed on when present, so onArgumentsReady never sees null here,
        // unlike in BaseDialogFragment.
        if (getArguments() != null)
            onArgumentsReady(getArguments());

        // Order matters for subclasses: bindViews runs first, then bindPresenter with the
        // ProcessManager singleton, then initViews and onViewReady.
        bindViews(res);
        bindPresenter(getApp().getProcessManager());

        ((MainActivity) getBaseActivity()).setHeaderTitle(getScreenName());

        initViews();

        onViewReady();

        return res;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.logBlank();
        if (!notifyOnDetach)
            getBaseActivity().removeFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // super runs first, so the fragment is started before modules such as AnalyticsManager
        // record the screen and open a Flurry session.
        dispatchStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Modules are told after the fragment has stopped; AnalyticsManager ends its Flurry
        // session here.
        dispatchStop();
    }
}
