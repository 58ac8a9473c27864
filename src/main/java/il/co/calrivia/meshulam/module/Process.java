/*
 * Adds a numbered step counter and start arguments to BaseProcess. Subclasses supply the first
 * step and the step count, and callers move through the steps with nextStep and previousStep.
 */
package il.co.calrivia.meshulam.module;

import android.os.Bundle;

import il.co.calrivia.meshulam.base.BaseApplication;

public abstract class Process extends BaseProcess {
    private int currentStep;
    protected Bundle arguments;

    protected Process(BaseApplication activity) {
        super(activity);
    }

    private void releaseResources() {
    }

    private void prepareStep() {
    }

    private void prepareRetry() {
    }

    protected abstract int getInitialStep();

    public abstract int getStepCount();

    protected void onRestart(boolean clearStack) {

    }

    protected void onStart() {

    }

    public void onResume() {

    }

    public void onFinished() {

    }

    public void start(Bundle args) {
        // The arguments are stored before getInitialStep and onStart run, so subclass hooks can
        // read them.
        this.arguments = args;
        this.currentStep = getInitialStep();
        prepareStep();
        onStart();
    }

    public void restart(boolean clearStack) {
        this.currentStep = getInitialStep();
        prepareRetry();
        onRestart(clearStack);
    }

    public int getCurrentStep() {
        return this.currentStep;
    }

    public int nextStep() {
        // The pre-increment returns the new step. Neither this method nor previousStep checks the
        // step against getStepCount; callers must do that.
        return ++this.currentStep;
    }

    public int previousStep() {
        return --this.currentStep;
    }

    public void cancel() {
        // Cancelling resets the step to the initial one and calls onRestart with clearStack set to
        // true.
        releaseResources();
        restart(true);
    }
}
