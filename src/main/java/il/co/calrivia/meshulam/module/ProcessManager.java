/*
 * A single application-wide coordinator. It owns the running Process, reports that process's step
 * changes to one StepListener, and tracks the stack of created activities through the BaseProcess
 * lifecycle hooks. startProcess cancels whatever ran before, picks a process from the application
 * and starts it; moveToNextStep and stepBack then advance or rewind it until it finishes or is
 * cancelled, and both of those clear the listener. It also serves localized text from a
 * translation map that is cached in memory and persisted as JSON in preferences, with string
 * resources as the fallback. Helper methods style or fill the part of a string between marker
 * characters.
 */
package il.co.calrivia.meshulam.module;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import il.co.calrivia.meshulam.MeshulamApp;
import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseActivity;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.util.CrashReporter;
import il.co.calrivia.meshulam.widget.DebouncedClickSpan;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Stack;

public class ProcessManager extends BaseProcess implements TextFormatter {

    public enum ProcessType {
        STARTUP_PROCESS,
        PAYMENT_PROCESS,
        LOGIN_PROCESS,
        NO_PROCESS
    }

    public interface StepListener {
        void onProcessStepChanged(int step, boolean finished);
    }

    /**
     * Created by the first getInstance call. The application passed to any later call is ignored.
     */
    private static ProcessManager instance;
    private final Stack<BaseActivity> screenStack = new Stack<>();
    /**
     * First argument passed to the application's getPreference and setPreference when the
     * translation map is read or stored.
     */
    private static final String prefsName = "a";

    private StepListener stepListener;
    private Process currentProcess;

    /**
     * Gson needs a TypeToken to keep the generic map type. The LinkedHashMap it produces also fits
     * the HashMap field.
     */
    private final Type translationType = new TypeToken<LinkedHashMap<String, String>>() {}.getType();
    private HashMap<String, String> translations;

    private ProcessManager(BaseApplication activity) {
        super(activity);
    }

    public static ProcessManager getInstance(BaseApplication activity) {
        if (instance == null) {
            instance = new ProcessManager(activity);
        }
        return instance;
    }

    private void notifyStepChanged(int step, boolean finished) {
        if (stepListener != null) {
            stepListener.onProcessStepChanged(step, finished);
        }
        if (finished) {
            // The listener is dropped after a finished notice, so each listener hears at most one
            // finish.
            stepListener = null;
        }
    }

    private void finishCurrentProcess() {
        // The step is read before restart resets it, so the finish notice carries the step the
        // process actually reached.
        int currentStep = getCurrentStep();
        if (this.currentProcess != null) {
            // onFinished runs only when the step equals the step count; finishing from any other
            // step skips it.
            if (getCurrentStep() == getStepCount()) {
                this.currentProcess.onFinished();
            }
            this.currentProcess.restart(false);
            notifyStepChanged(currentStep, true);
        }
        reset();
    }

    private void reset() {
        currentProcess = null;
        this.stepListener = null;
    }

    private void removeFromStack(BaseActivity activity) {
        for (final Iterator iterator = screenStack.iterator(); iterator.hasNext(); ) {
            final BaseActivity screen = (BaseActivity) iterator.next();
            // Compares by identity and removes every occurrence of the activity.
            if (screen == activity)
                iterator.remove();
        }
    }

    private int getCurrentStep() {
        if (currentProcess != null) {
            return currentProcess.getCurrentStep();
        }
        // With no process, both the step and the step count read as 1.
        return 1;
    }

    private int getStepCount() {
        if (currentProcess != null) {
            return currentProcess.getStepCount();
        }
        return 1;
    }

    private void cancelCurrentProcess() {
        if (this.currentProcess != null) {
            this.currentProcess.cancel();
        }
        reset();
    }

    private int getStackSize() {
        return screenStack.size();
    }

    private void installCrashHandler() {
        // The check keeps a repeated onCreate from installing a second CrashReporter.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(activity));
        }
    }

    @Override
    public CharSequence formatSpan(String id, int defaultStringRes, final ClickableSpan clickableSpan) {
        String text = getText(id, defaultStringRes);
        SpannableStringBuilder formattedText = new SpannableStringBuilder(text);
        // Only the first '<' and the first '>' are used. For example, "Tap <here> now" gives
        // markers 4 and 9, so the spans cover 4 to 9. Deleting '<' shifts the spans to cover
        // "here", and the second delete, at 8, removes '>'. The result is "Tap here now" with
        // "here" styled.
        if (text.contains("<") && text.contains(">")) {
            int markerStart = text.indexOf("<");
            int markerEnd = text.indexOf(">");
            if (clickableSpan != null) {
                // The passed span is wrapped in DebouncedClickSpan. A null span leaves the text
                // styled but not clickable.
                formattedText.setSpan(new DebouncedClickSpan(clickableSpan, true), markerStart, markerEnd, 0);
            }
            formattedText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MeshulamApp.getInstance(), R.color.meshulam_grey)), markerStart, markerEnd, 0);
            formattedText.setSpan(new StyleSpan(Typeface.BOLD), markerStart, markerEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            formattedText.delete(markerStart, markerStart + 1);
            formattedText.delete(markerEnd - 1, markerEnd);
        }
        return formattedText;
    }

    @Override
    public CharSequence formatParts(String id, int defaultString, String start, String end, int color, boolean isBold) {
        String text = getText(id, defaultString);
        SpannableStringBuilder formattedText = new SpannableStringBuilder(text);
        // Each marker must occur, be one character long, and start must come before end, because
        // the deletes below remove exactly one character at each index. A color of 0 means no
        // color span is added.
        int markerStart = text.indexOf(start);
        int markerEnd = text.indexOf(end);
        if (color != 0) {
            formattedText.setSpan(new ForegroundColorSpan(color), markerStart, markerEnd,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (isBold) {
            formattedText.setSpan(new StyleSpan(Typeface.BOLD), markerStart, markerEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        formattedText.delete(markerStart, markerStart + 1);
        formattedText.delete(markerEnd - 1, markerEnd);
        return formattedText;
    }

    @Override
    public String getText(String id, int defaultString) {
        // A non-empty cached map is used directly. Otherwise the JSON is read from preferences
        // again on every call until a non-empty map loads.
        if (translations != null && !translations.isEmpty()) {
            String value = this.translations.get(id);
            if (value != null) {
                // ### in a stored value becomes a newline. A missing key falls back to the string
                // resource.
                value = value.replace("###", "\n");
            }
            if (value == null) {
                value = activity.getResources().getString(defaultString);
            }
            return value;
        } else {
            String json = activity.getPreference(prefsName, "translation_map");
            this.translations = new Gson().fromJson(json, translationType);
            String translation = null;
            if (this.translations != null && this.translations.get(id) != null) {
                translation = this.translations.get(id).replace("###", "\n");
            }
            if (translation == null) {
                translation = activity.getResources().getString(defaultString);
            }
            return translation;
        }
    }

    @Override
    public String getFormatted(String id, int defaultResId, String... formatArgs) {
        String translation = getText(id, defaultResId);
        // Each argument fills the first remaining <tag>, in order, and an empty argument keeps the
        // tag's inner text without the brackets. For example, "Pay <sum> to <name>" with the args
        // "50" and "" yields "Pay 50 to name". replace() swaps every copy of that same tag, and
        // arguments beyond the last tag change nothing.
        for (String formatArg : formatArgs) {
            final boolean containsTags = translation.contains("<") && translation.contains(">");
            if (containsTags) {
                int startTag = translation.indexOf("<");
                int endTag = translation.indexOf(">");
                String replace = translation.substring(startTag + 1, endTag);
                final boolean hasArgs = !formatArg.isEmpty();
                if (hasArgs) {
                    translation = translation.replace("<" + replace + ">", formatArg);
                } else {
                    translation = translation.replace("<" + replace + ">", replace);
                }
            }
        }
        return translation;
    }

    public void moveToNextStep() {
        // stepCount is read before the step advances. With 3 steps, step 1 becomes 2 and the
        // listener gets (2, false). Step 2 then becomes 3, which equals the count, so the process
        // finishes, onFinished runs and the listener gets (3, true).
        int stepCount = getStepCount();
        if (this.currentProcess != null) {
            int newStep = this.currentProcess.nextStep();
            if (newStep == stepCount) {
                finishCurrentProcess();
            } else {
                notifyStepChanged(newStep, newStep == getStepCount());
            }
        }
    }

    @Override
    public void onCreate() {
        installCrashHandler();
    }

    @Override
    public void onProcessCreate(BaseActivity activity) {
        super.onProcessCreate(activity);
        // Each created activity is pushed on the stack and becomes the application's current
        // activity.
        screenStack.push(activity);
        this.activity.setCurrentActivity(activity);
    }

    @Override
    public void onProcessStop(BaseActivity activity) {
        super.onProcessStop(activity);
        this.activity.recordBackgroundTime();
    }

    @Override
    public void onProcessDestroy(BaseActivity activity) {
        super.onProcessDestroy(activity);
        removeFromStack(activity);
        final int stackSize = getStackSize();
        // The current activity is cleared only when the last tracked activity is destroyed.
        if (stackSize == 0) {
           this.activity.setCurrentActivity(null);
        }
    }

    public void startProcess(ProcessType process) {
        startProcess(process, new Bundle(), null);
    }

    public void startProcess(ProcessType process, Bundle args, StepListener stepListener) {
        // Cancelling first also clears the old listener, which is why the new one is assigned
        // afterwards. With NO_PROCESS, nothing runs after the cancel.
        cancelCurrentProcess();
        if (args == null) {
            args = new Bundle();
        }
        switch (process) {
            case LOGIN_PROCESS:
                this.currentProcess = activity.getAuthPresenter();
                break;
            case PAYMENT_PROCESS:
                this.currentProcess = activity.getPaymentRequestScreen();
                break;
            case STARTUP_PROCESS:
                this.currentProcess = activity.getStartupScreen();
                break;
            case NO_PROCESS:
                break;
        }
        this.stepListener = stepListener;
        if (this.currentProcess != null) {
            // The listener gets the step held before start resets the counter, with finished set
            // to false.
            int oldStep = this.currentProcess.getCurrentStep();
            this.currentProcess.start(args);
            notifyStepChanged(oldStep, false);
        }
    }

    public void setTranslations(HashMap<String, String> newTranslations) {
        this.translations = newTranslations;
        // Persisted as JSON so getText can reload the map when the cache is empty.
        String json = new Gson().toJson(newTranslations);
        activity.setPreference(prefsName, "translation_map", json);
    }

    public void stepBack() {
        int newStep = 1;
        if (this.currentProcess != null) {
            newStep = this.currentProcess.previousStep();
        }
        // The listener hears the new step before any cancellation. Stepping back from 1 reports 0
        // and then cancels the process; with no process, step 1 is reported.
        notifyStepChanged(newStep, newStep == getStepCount());
        if (newStep < 1) {
            cancelCurrentProcess();
        }
    }

    public Process getCurrentProcess() {
        return currentProcess;
    }
}
