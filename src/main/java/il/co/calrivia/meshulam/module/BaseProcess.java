/*
 * Base for objects that follow activity and fragment lifecycle events on behalf of the
 * application. Every hook is a no-op except create and destroy, which run private enter and exit
 * steps. The exit step unregisters every receiver in the set from the stored application.
 */
package il.co.calrivia.meshulam.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import il.co.calrivia.meshulam.base.BaseActivity;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.base.BaseFragment;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseProcess {
    protected final BaseApplication activity;
    /**
     * Receivers to unregister from the application when a process is destroyed.
     */
    private final Set<BroadcastReceiver> receivers;

    protected BaseProcess(BaseApplication activity) {
        this.activity = activity;
        receivers = new HashSet<>();
    }

    private void unregisterReceivers() {
        // Removing through the iterator empties the set during the loop without a
        // ConcurrentModificationException, so a second exit finds nothing to unregister.
        for (Iterator<BroadcastReceiver> iterator = receivers.iterator(); iterator.hasNext(); ) {
            final BroadcastReceiver receiver = iterator.next();
            activity.unregisterReceiver(receiver);
            iterator.remove();
        }
    }

    private void onEnter(Context context) {

    }

    private void onExit(Context context) {
        unregisterReceivers();
    }

    public void onCreate() {

    }

    public void onCleanup() {

    }

    public void onProcessCreate(BaseActivity activity) {
        // Uses the stored application rather than the activity passed in, so enter and exit always
        // act on the application.
        onEnter(this.activity);
    }

    public void onProcessStop(BaseActivity activity) {

    }

    public void onProcessStart(BaseActivity activity) {

    }

    public void onProcessPause(BaseActivity activity) {

    }

    public void onProcessResume(BaseActivity activity) {

    }

    public void onProcessDestroy(BaseActivity activity) {
        onExit(this.activity);
    }

    public void onStepStart(BaseFragment fragment) {

    }

    public void onStepStop(BaseFragment fragment) {

    }

    public void onStepResume(BaseFragment fragment) {

    }

    public void onStepCreate(BaseFragment fragment) {

    }

    public void onStepPause(BaseFragment fragment) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
