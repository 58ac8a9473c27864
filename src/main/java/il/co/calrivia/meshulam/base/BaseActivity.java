/*
 * Base screen that hosts fragments in one container and keeps its own stack of shown screens,
 * separate from the support FragmentManager's back stack. Screens come in through showFragment or
 * loadThenShowFragment. loadThenShowFragment can first send requests and wait for all their
 * answers. Screens leave through popFragment and onBackPressed, which also handle the double-press
 * exit toast and closing the side drawer. Lifecycle calls, activity results and permission results
 * go first to every module from the application and then to the current fragment. Image and
 * contact picking first check permissions, then start an intent whose result comes back through
 * onActivityResult.
 */
package il.co.calrivia.meshulam.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.config.BaseResponse;
import il.co.calrivia.meshulam.custom_views.SideMenuButtonView;
import il.co.calrivia.meshulam.fragments.PaymentConfirmationFragment;
import il.co.calrivia.meshulam.fragments.PaymentsDetailsFragment;
import il.co.calrivia.meshulam.localization.ResultCallback;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.module.BaseProcess;
import il.co.calrivia.meshulam.module.Process;
import il.co.calrivia.meshulam.request.BaseRequest;
import il.co.calrivia.meshulam.util.Log;
import il.co.calrivia.meshulam.util.SearchMenu;
import il.co.calrivia.meshulam.imageloader.ImageUtils;
import il.co.calrivia.meshulam.widget.InmanageDrawerLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Request code for the contacts permission request; pickContact also reuses it as the request
     * code of the contact-pick activity.
     */
    private final static int CONTACTS_PERMISSION = 10005;
    /**
     * Screens tracked for back navigation. commitFragment pushes; popFragment, popToRoot and
     * clearBackStack pop; removeFragment takes out one entry. Only BaseFragment instances are ever
     * pushed, which onBackPressed relies on when it casts the top entry.
     */
    private final Stack<Fragment> backStack = new Stack<>();
    /**
     * Request code for the camera and storage permission request made by pickImage.
     */
    private final static int STORAGECAMERA_PERMISSION = 10003;

    /**
     * Every permission the last pickContact or pickImage call checked, whether granted or not;
     * onRequestPermissionsResult reads it to decide whether to show the explanation dialog.
     */
    private List<String> permissionsToRequest;

    /**
     * True for 2000 ms after the exit toast appears; a back press while it is true leaves or pops
     * instead of showing the toast again.
     */
    private boolean backPressedOnce = false;
    private TextView toastText;
    private View toastLayout;
    private FrameLayout fragmentContainer;
    protected View actionBar;
    private DrawerController drawerController;
    /**
     * Fragment last placed in the container by commitFragment or popFragment; it receives activity
     * results, permission results and picked images.
     */
    private BaseFragment currentFragment;
    private SideMenuButtonView menuIndicator;
    /**
     * Told onToggle(true) after a back press pops a screen; it is created in onCreate, so it is
     * null before then.
     */
    private List<ToggleCallback> listeners;

    /**
     * Output file for a camera capture; openImagePicker sets it, and handleImageResult deletes it
     * and sets it back to null once the picture is delivered.
     */
    private File tempFile;

    /**
     * Counts the successful answers in the current loadThenShowFragment call.
     */
    private int pendingCount;

    private void dispatchDestroy() {
        for (BaseProcess module : getAppContext().getModules()) {
            module.onProcessDestroy(this);
        }
    }

    /**
     * Fields must be bound before setupListeners, which attaches handlers to them. The content
     * layout is inflated directly only when fragment animation is off; otherwise fragments fill
     * the container.
     */
    private void bindViews() {
        this.actionBar = findViewById(R.id.actionBar);
        this.menuIndicator = (SideMenuButtonView) findViewById(R.id.optionsMenuIndicator);
        this.toastText = (TextView) findViewById(R.id.text);
        this.toastLayout = findViewById(R.id.toastLayout);
        this.fragmentContainer = (FrameLayout) findViewById(R.id.fragmentsLayout);
        setupListeners();
        setupDrawer();
        if (!isFragmentAnimated()) {
            inflateContent();
        }
    }

    private void setupDrawer() {

        InmanageDrawerLayout drawerLayout = (InmanageDrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setFocusableInTouchMode(false);
        FrameLayout panelLeft = (FrameLayout) findViewById(R.id.drawerViewLeft);
        FrameLayout panelRight = (FrameLayout) findViewById(R.id.drawerViewRight);
        // The controller locks the drawer closed as soon as it is built.
        drawerController = new DrawerController(drawerLayout, panelLeft, panelRight);
        drawerController.addListener(new DrawerController.DrawerCallback() {
            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

                // Each time the drawer closes, the menu indicator animates back to bars.
                menuIndicator.animateToBars();
            }
        });

    }

    private void setupListeners() {
        BaseActivity self = getSelf();
        this.toastLayout.setOnTouchListener((v, event) -> self.onToastTouch(v, event));
        // Every touch on the action bar is consumed and turned into a click on it.
        this.actionBar.setOnTouchListener((v, event) -> performClickOnTouch(v, event));
        this.menuIndicator.setOnClickListener(v -> self.onMenuClick(v));
    }

    public void hideKeyboardFromFocus() {
        hideKeyboard(this.getWindow().getCurrentFocus());
    }


    /**
     * Enter and exit animations, in the order commitFragment passes them to setCustomAnimations.
     */
    private int[] getSlideAnimations() {
        int[] animations = new int[]{
                R.anim.slide_in_left,
                R.anim.slide_out_right
        };
        return animations;
    }

    /**
     * Runs after onBackPressed pops a screen: resumes every Process module, then tells each toggle
     * listener.
     */
    private void refreshAfterPop() {
        resumeProcesses();
        for (ToggleCallback callback : listeners) {
            callback.onToggle(true);
        }
    }

    private void resumeProcesses() {
        for (BaseProcess module : getAppContext().getModules()) {
            if (module instanceof Process) {
                ((Process) module).onResume();
            }
        }

    }

    /**
     * The first press, or any press while canPopBack() is false, shows the toast, arms the flag
     * and returns false. A press within 2000 ms after that finishes the activity when at most one
     * screen is on the stack, and otherwise pops one screen. Example: presses at 0 s and 1.5 s
     * leave; presses at 0 s and 3 s each show the toast.
     */
    private boolean handleBackPress() {
        if (!backPressedOnce || !canPopBack()) {
            showExitToast();
            armDoubleBackExit();
            return false;
        }
        if (backStack.size() == 1 || backStack.isEmpty()) {
            super.onBackPressed();
        } else {
            popFragment();
        }
        return true;
    }

    private void showExitToast() {
        // The exit text is looked up through the process manager, which serves as the
        // TextFormatter.
        showToast(getAppContext().getProcessManager());
    }

    // a second back press within two seconds leaves the screen
    private void armDoubleBackExit() {
        this.backPressedOnce = true;
        BaseActivity activity = getSelf();
        new Handler().postDelayed(() -> {
            activity.resetBackPressed();
        }, 2000);
    }

    /**
     * Offers the gallery pick and a camera capture in one chooser. If the temp file can't be
     * created, the camera is still offered, but with no output location. Request code 10000 is the
     * one handleImageResult matches.
     */
    private void openImagePicker() {
        Intent gallery = new Intent();
        gallery.setType("image/*");
        gallery.setAction(Intent.ACTION_PICK);
        gallery.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        Intent selectPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            tempFile = createTempImageFile("picture", ".jpg");
            selectPhoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        } catch (Exception ignored) {
        }
        Intent chooser = Intent.createChooser(gallery, "Select Source");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{selectPhoto});
        startActivityForResult(chooser, 10000);
    }

    private void resetBackPressed() {

        this.backPressedOnce = false;
    }

    /**
     * Returns the fragment with this tag only while it is visible; popFragment uses this to tell
     * whether the top of backStack is on screen.
     */
    private Fragment findFragmentByTag(String tag) {
        Fragment target = getSupportFragmentManager().findFragmentByTag(tag);
        if (target != null && target.isVisible()) {
            return target;
        }
        return null;
    }

    /**
     * Follows the chain of focused children down to the innermost focused view. A ViewGroup with
     * no focused child yields null, because getFocusedChild returns null and null is not a
     * ViewGroup.
     */
    private View findFocusedView(View view) {
        if (view instanceof ViewGroup) {
            return findFocusedView(((ViewGroup) view).getFocusedChild());
        }
        return view;
    }

    /**
     * Builds <external storage>/Android/data/<package>/.temp/, creating it when missing, and makes
     * a uniquely named file in it, such as picture<random digits>.jpg. It throws IOException when
     * the file can't be made, and openImagePicker swallows that.
     */
    private File createTempImageFile(String prefix, String suffix) throws IOException {
        String path = Environment.getExternalStorageDirectory().getPath() +
                "/Android/data/";
        path += getAppContext().getPackageName();
        File dir = new File(path + "/.temp/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = File.createTempFile(prefix, suffix, dir);
        return file;
    }

    /**
     * Every module sees every activity result, whatever its request code.
     */
    private void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseProcess module : getAppContext().getModules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        for (BaseProcess module : getAppContext().getModules()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Acts only while isFragmentAnimated() is true. With clearFirst, backStack is trimmed to its
     * bottom entry before the new screen is considered. Screens are compared by simple class name.
     * The fragment is pushed only when the top entry has a different class. When currentFragment
     * has the same class, it gets the new arguments through onRestoreState, no transaction is
     * committed, and the existing instance stays on screen.
     */
    private void commitFragment(BaseFragment fragment, boolean animated, boolean addToStack, boolean clearFirst, int[] animations) {
        if (isFragmentAnimated()) {
            Log.logBlank();
            // Only fragments that go onto the stack are told to notify on detach.
            fragment.setNotifyOnDetach(addToStack);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (animated) {
                transaction.setCustomAnimations(animations[0], animations[1]);
            }
            if (clearFirst) {
                popToRoot();
            }

            Fragment last = null;
            if (!backStack.isEmpty()) {
                last = backStack.get(backStack.size() - 1);
            }
            // Example: showing a second PaymentsDetailsFragment while one is already on top does
            // not push a duplicate entry.
            boolean isInList = last != null && last.getClass().getSimpleName().equals(fragment.getClass().getSimpleName());

            if (addToStack && !isInList) {
                backStack.push(fragment); // add current fragment to backStack
            }
            if (currentFragment != null && currentFragment.getClass().getSimpleName().equals(fragment.getClass().getSimpleName())) {
                currentFragment.onRestoreState(fragment.getArguments());
            } else {
                // The tag is the simple class name, the same tag popFragment looks up through
                // findFragmentByTag.
                transaction.replace(fragmentContainer.getId(), fragment, fragment.getClass().getSimpleName());
                // commitAllowingStateLoss lets the replace go through even after the state has
                // been saved, such as when a request answer arrives after onSaveInstanceState.
                transaction.commitAllowingStateLoss();
                currentFragment = fragment;
            }
        }

    }

    private void showToast(TextFormatter text) {
        String message = text.getText("api_toast_exit", R.string.api_toast_exit);
        if (currentFragment != null) {
            message = text.getText("api_toast_exit", R.string.api_toast_exit);
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The picked image goes only to the current fragment; with no current fragment it is dropped.
     */
    private void deliverImage(String path, InputStream stream) {
        BaseFragment f = getCurrentFragment();
        if (f != null) {
            f.onStreamReceived(path, stream);
        }
    }

    /**
     * Every permission goes into required, but only the ones not yet granted go into needed, and
     * needed alone decides whether a request is made.
     */
    private void collectPermission(List<String> needed, List<String> required, String permission) {
        final int currentPermission = ContextCompat.checkSelfPermission(this, permission);
        if (currentPermission != PackageManager.PERMISSION_GRANTED) {
            needed.add(permission);
        }
        required.add(permission);

    }

    /**
     * Returning true consumes the event, and performClick runs for every event delivered, not only
     * on release.
     */
    private static boolean performClickOnTouch(View view, MotionEvent motionEvent) {
        view.performClick();

        return true;
    }

    /**
     * Only the current fragment gets the result, after every module has had it.
     */
    private void deliverActivityResult(int requestCode, int resultCode, Intent data) {
        final BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(resultCode, requestCode, data);
        }
    }

    private void deliverPermissionResult(int requestCode, String permissions[], int[] grantResults) {
        final BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    private void onMenuClick(View view) {
        hideKeyboardFromFocus();
        toggleSideMenu();
    }

    /**
     * Any touch on the toast hides it and clears its text.
     */
    private boolean onToastTouch(View view, MotionEvent motionEvent) {
        hideToastLater(View.GONE);
        view.performClick();
        return true;
    }

    protected BaseActivity() {

    }

    /**
     * Handles only request 10000 with RESULT_OK. A returned data Uri means a gallery pick. Without
     * one, the picture is read from the camera temp file, and with no temp file nothing is
     * delivered. Afterwards the temp file is deleted and the field cleared, so the next pick
     * starts fresh. A FileNotFoundException from openInputStream is an IOException and is only
     * logged.
     */
    private void handleImageResult(int requestCode, int resultCode, Intent returnedIntent) {


        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10000:
                    Uri selectedImage;
                    if (returnedIntent != null && returnedIntent.getData() != null) {
                        selectedImage = returnedIntent.getData();

                    } else {
                        // no data returned: the camera wrote to the temp file, if one was made
                        if (tempFile == null) {
                            break;
                        }
                        Intent intent = new Intent();
                        intent.setData(Uri.fromFile(tempFile));
                        selectedImage = Uri.fromFile(tempFile);
                    }
                    try {
                        InputStream inputStream = getContentResolver().openInputStream(selectedImage);
                        deliverImage(selectedImage.getPath(), inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (tempFile != null) {
                        tempFile.delete();
                        tempFile = null;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * runOnUiThread runs the change at once on the UI thread and posts it from any other thread.
     */
    private void hideToastLater(int visibility) {
        BaseActivity activity = getSelf();

        runOnUiThread(() -> activity.setToastVisibility(visibility));

    }

    private void setToastVisibility(int visibility) {
        toastText.setText("");
        toastLayout.setVisibility(visibility);

    }

    private void inflateContent() {
        View.inflate(this, getLayoutResId(), fragmentContainer);
    }

    private BaseActivity getSelf() {
        return this;
    }

    private void dispatchCreate() {
        for (BaseProcess module : getAppContext().getModules()) {
            module.onProcessCreate(this);
        }
    }

    private void dispatchStart() {
        for (BaseProcess module : getAppContext().getModules()) {
            module.onProcessStart(this);
        }
    }

    private void dispatchResume() {
        for (BaseProcess module : getAppContext().getModules()) {
            module.onProcessResume(this);
        }
    }

    private void dispatchPause() {
        for (BaseProcess module : getAppContext().getModules()) {
            module.onProcessPause(this);
        }
    }

    private void dispatchStop() {
        for (BaseProcess module : getAppContext().getModules()) {
            module.onProcessStop(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }


    /**
     * Arguments are set only when a bundle is given, so a null bundle keeps the dialog's existing
     * ones. The dialog is shown on the platform fragment manager, tagged with its simple class
     * name.
     */
    public void showDialog(BaseDialogFragment dialog, Bundle bundle) {
        if (bundle != null) {
            dialog.setArguments(bundle);
        }
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());

    }

    /**
     * With no requests, the fragment is shown at once. Otherwise each request is sent, and each
     * successful answer increments pendingCount. When addResponsesToBundle is set, the response is
     * also stored in the bundle under the request class name. The fragment appears only when
     * pendingCount equals the number of requests. An error answer does nothing, so one failure
     * keeps the fragment from showing. Example: with three requests, the third success makes
     * pendingCount 3 and shows it.
     */
    public void loadThenShowFragment(BaseFragment fragment, Bundle bundle, boolean showAnimated, boolean addToStack, boolean clearFirst, boolean addResponsesToBundle, BaseRequest... requests) {
        if (requests.length == 0) {
            showFragmentWithArgs(fragment, bundle, showAnimated, addToStack, clearFirst);
            return;
        }
        pendingCount = 0;
        // A bundle is created so that responses have somewhere to be stored.
        if (bundle == null) {
            bundle = new Bundle();
        }

        for (BaseRequest request : requests) {

            final Bundle bundleCopy = bundle;
            request.addListener(new ResultCallback() {
                @Override
                public void onResult(String requestClassName, BaseRequest request, BaseResponse response) {
                    if (addResponsesToBundle) {
                        bundleCopy.putSerializable(requestClassName, response);
                    }
                    pendingCount++;
                    // show the fragment once every request has answered
                    if (pendingCount == requests.length) {
                        showFragmentWithArgs(fragment, bundleCopy, showAnimated, addToStack, clearFirst);
                    }
                }

                @Override
                public void onResult(String requestClassName, BaseRequest request, BaseResponse.ErrorDetail errorDetail) {

                }
            });
            getAppContext().getRequestManager().sendRequest(request);
        }

    }

    /**
     * The bundle replaces any arguments the fragment already had.
     */
    private void showFragmentWithArgs(BaseFragment fragment, Bundle bundle, boolean showAnimated, boolean addToStack, boolean clearFirst) {
        fragment.setArguments(bundle);
        showFragment(fragment, showAnimated, addToStack, clearFirst);
    }

    public void showFragment(BaseFragment fragment, boolean animated, boolean addToStack, boolean clearFirst) {
        commitFragment(fragment, animated, addToStack, clearFirst, getSlideAnimations());
    }

    public void showFragmentWithRequests(BaseFragment fragment, boolean animated, boolean addToStack, boolean clearFirst, boolean addResponsesToBundle, BaseRequest... requests) {
        loadThenShowFragment(fragment, null, animated, addToStack, clearFirst, addResponsesToBundle, requests);
    }

    /**
     * Only drops the entry from backStack; the fragment stays in the container.
     */
    public void removeFragment(Fragment fragment) {
        Log.logBlank();
        backStack.remove(fragment);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call, so no call
     * permission is needed.
     */
    public void dialPhone(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    protected void setActionBarVisibility(int visibility) {
        actionBar.setVisibility(visibility);
    }

    /**
     * Returns true by default. A subclass that returns false gets its layout inflated into the
     * container, and commitFragment and popFragment then do nothing.
     */
    protected boolean isFragmentAnimated() {
        return true;
    }

    /**
     * Called when the menu indicator is clicked; does nothing in this class.
     */
    public void toggleSideMenu() {

    }

    public abstract String getScreenName();

    // Utils

    public void hideKeyboard(View currentFocus) {
        // A null view is ignored. The innermost focused view supplies the window token, and a null
        // result from findFocusedView skips hiding.
        if (currentFocus == null) return;
        currentFocus = findFocusedView(currentFocus);
        InputMethodManager inputManager = (InputMethodManager) getSelf().getSystemService(INPUT_METHOD_SERVICE);
        if (currentFocus != null) {
            assert inputManager != null;
            inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Layout that inflateContent uses when fragment animation is off.
     */
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Returning false makes every back press that reaches handleBackPress show the exit toast.
     */
    protected boolean canPopBack() {
        return true;
    }

    protected BaseApplication getAppContext() {
        return (BaseApplication) getApplication();
    }

    public DrawerController getDrawerController() {
        return drawerController;
    }

    /**
     * If the top is visible and has an entry below, it is dropped and that entry is shown.
     * Otherwise the top itself is added again (a screen opened from the side menu is alone).
     */
    public boolean popFragment() {
        if (isFragmentAnimated()) {
            Log.logBlank();
            // Needs a non-empty backStack; on an empty one, get(-1) throws.
            Fragment top = backStack.get(backStack.size() - 1);
            boolean isVisible = findFragmentByTag(top.getClass().getSimpleName()) != null;
            if (isVisible && backStack.size() > 1) {
                backStack.pop();
                top = backStack.get(backStack.size() - 1);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Slides the opposite way from getSlideAnimations, since this goes back.
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(fragmentContainer.getId(), top, top.getClass().getSimpleName());
            // Uses commit, which the support library rejects with an exception once the activity
            // state has been saved.
            transaction.commit();
            if (top instanceof BaseFragment) {
                currentFragment = (BaseFragment) top;
            }

            return true;
        }
        return false;
    }

    /**
     * Keeps only the bottom entry. count is taken before the loop because the size shrinks as it
     * pops. Example: 4 entries give 3 pops, leaving 1. Only backStack changes, not the container.
     */
    public void popToRoot() {
        if (backStack.size() > 1) {
            int count = backStack.size() - 1;
            for (int i = 0; i < count; i++) {
                backStack.pop();
            }
        }
    }

    /**
     * count is read first because the stack shrinks as it pops; the container is left as it is.
     */
    public void clearBackStack() {
        int count = backStack.size();
        for (int i = 0; i < count; i++) {
            backStack.pop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Order: modules first, then the current fragment, then this activity's own image
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
        dispatchActivityResult(requestCode, resultCode, data);
        deliverActivityResult(requestCode, resultCode, data);
        handleImageResult(requestCode, resultCode, data);
    }

    /**
     * Acts only while areBothPanelsLockedOpen() is false and no request is in flight; otherwise the
     * press is ignored.
     */
    @Override
    public void onBackPressed() {
        hideKeyboardFromFocus();

        if (!drawerController.areBothPanelsLockedOpen() && !getAppContext().getRequestManager().hasPendingRequestHoldingBack()) {

            // While a drawer panel is open, back only closes it, first dismissing the payment-type
            // popup of a PaymentsDetailsFragment if there is one; no navigation happens.
            if (drawerController.isContentEnabled() && !drawerController.areBothPanelsLockedOpen()) {
                if (getCurrentFragment() instanceof PaymentsDetailsFragment) {
                    SearchMenu searchMenu = ((PaymentsDetailsFragment) getCurrentFragment()).getSearchMenu();
                    if (searchMenu != null) {
                        searchMenu.getPaymentTypePopup().dismiss();
                    }
                }
                getDrawerController().lockDrawerSilently();
                return;
            }

            // With nothing on the stack, back uses the double-press exit.
            if (backStack.isEmpty()) {
                handleBackPress();
                return;
            }
            BaseFragment fragment = (BaseFragment) backStack.lastElement();

            // Leaving the confirmation screen hides the back and end views.
            if (fragment instanceof PaymentConfirmationFragment) {
                findViewById(R.id.llBack).setVisibility(View.GONE);
                findViewById(R.id.tvEnd).setVisibility(View.GONE);
            }

            // A screen that requires login swallows the back press.
            if (fragment.requiresLogin()) {

                return;
            }

            // A screen that is not full screen finishes the activity when it is the only one left;
            // otherwise it is popped and the listeners refreshed. Full-screen screens use the
            // double-press exit.
            if (!fragment.isFullScreen()) {
                if (backStack.size() == 1) {
                    super.onBackPressed();
                    return;
                }
                popFragment();
                refreshAfterPop();
                // ONLY if fragment is not full screen
            } else {
                handleBackPress();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        // setContentView must come before bindViews, which looks up views in this layout.
        setContentView(R.layout.activity_base);
        bindViews();
        listeners = new ArrayList<>();
        dispatchCreate();
        ImageUtils.initialize(getAppContext());


    }

    @Override
    protected void onDestroy() {
        // Modules are told before super.onDestroy runs.
        dispatchDestroy();
        super.onDestroy();

    }

    @Override
    protected void onPause() {

        super.onPause();
        dispatchPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Modules first, then the current fragment, then this activity's own follow-up for its two
        // request codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dispatchPermissionResult(requestCode, permissions, grantResults);
        deliverPermissionResult(requestCode, permissions, grantResults);

        int permissionCount = 0;
        int grantedCount = 0;
        final String databaseMessageKey = "contact_permission_popup_title";

        // grantedCount reaches permissions.length only when every entry is granted, and then the
        // action that asked is retried. Example: camera and storage both granted under
        // STORAGECAMERA_PERMISSION reopen the picker. An empty permissions array, as for a
        // cancelled request, skips the loop.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedCount++;
                if (grantedCount == permissions.length) {
                    if (requestCode == STORAGECAMERA_PERMISSION) {
                        openImagePicker();
                        return;
                    } else if (requestCode == CONTACTS_PERMISSION) {
                        pickContact();
                        return;
                    }
                }
            }
        }

        // every permission was denied for good: explain why it is needed
        for (int i = 0; permissionsToRequest != null && i < permissionsToRequest.size(); i++) {
            // shouldShowRequestPermissionRationale is false both for a permission denied with
            // "don't ask again" and for one already granted. permissionsToRequest holds granted
            // ones too, and the dialog appears only when every entry counts. Other request codes
            // leave the message empty, so no dialog is shown.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsToRequest.get(i))) {
                permissionCount++;
                if (permissionCount == permissionsToRequest.size()) {
                    String message = "";
                    switch (requestCode) {
                        case STORAGECAMERA_PERMISSION:
                            message = getAppContext().getProcessManager().getText("mobile_api_key_permission_msg", R.string.accept_camera_and_storage_message);
                            break;
                        case CONTACTS_PERMISSION:
                            message = getAppContext().getProcessManager().getText(databaseMessageKey, R.string.read_contacts_permission_msg);
                            break;
                        default:
                            break;
                    }
                    if (!message.isEmpty()) {
                        getAppContext().getDialogManager().showPermissionMessage(message);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatchResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((BaseApplication) this.getApplication()).isRestartRequired();
        dispatchStart();
    }

    @Override
    protected void onStop() {
        // The drawer is locked closed before the activity stops.
        drawerController.lockDrawerSilently();

        super.onStop();
        dispatchStop();
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Replaces permissionsToRequest with just READ_CONTACTS. If that permission is missing, this
     * asks for it and returns, and onRequestPermissionsResult calls this again once it is granted.
     * Otherwise the contact picker starts from the application's current activity under
     * CONTACTS_PERMISSION.
     */
    public void pickContact() {

        List<String> needed = new ArrayList<>();
        permissionsToRequest = new ArrayList<>();

        needed.clear();

        collectPermission(needed, permissionsToRequest, Manifest.permission.READ_CONTACTS);
        if (needed.size() > 0) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), CONTACTS_PERMISSION);
            return;
        }

        Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        getAppContext().getCurrentActivity().startActivityForResult(i, CONTACTS_PERMISSION);
    }

    /**
     * Same flow for the camera and, on API 16 and later where READ_EXTERNAL_STORAGE exists, for
     * storage. When all are already granted the picker opens at once; otherwise
     * onRequestPermissionsResult opens it after every one is granted.
     */
    public void pickImage() {
        List<String> needed = new ArrayList<>();
        permissionsToRequest = new ArrayList<>();

        needed.clear();

        collectPermission(needed, permissionsToRequest, Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            collectPermission(needed, permissionsToRequest, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (needed.size() > 0) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), STORAGECAMERA_PERMISSION);
            return;
        }
        openImagePicker();
    }

    /**
     * Reruns the current fragment's onAfterCreateView without replacing the fragment.
     */
    public void reloadFragment() {
        if (currentFragment != null) {
            currentFragment.onAfterCreateView();
        }
    }

    /**
     * Focus is requested first so the keyboard targets this view. A toggle with SHOW_FORCED shows
     * the keyboard, or hides it if it is already up.
     */
    public void showKeyboard(View currentFocus) {
        currentFocus.requestFocus();
        InputMethodManager im = (InputMethodManager) getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        assert im != null;
        im.toggleSoftInputFromWindow(currentFocus.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Type of the entries in listeners; onToggle is called with true after a back-press pop.
     */
    interface ToggleCallback {
        void onToggle(boolean animated);
    }

}
