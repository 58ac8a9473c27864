/*
 * Shows modal alert dialogs and full-screen progress overlays for the activity the application
 * reports as current. Each dialog is a Holo light AlertDialog that neither Back nor an outside
 * touch can cancel, and its button clicks go through DialogButton listeners. A null or empty
 * message shows no dialog. Overlays are views inflated from the shared layoutId, tagged with a
 * string and added to the activity's android.R.id.content frame, so later calls find them by that
 * tag. layoutId must be set before any overlay is shown, and a single instance is shared through
 * getInstance.
 */
package il.co.calrivia.meshulam.module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseActivity;
import il.co.calrivia.meshulam.base.BaseApplication;
import il.co.calrivia.meshulam.util.DialogButton;

public class DialogManager extends BaseProcess {

	private static DialogManager instance;
	/**
	 * Static, so every call and instance shares it; it stays 0 until setLayoutId runs, and
	 * inflateOverlay uses it for every tag.
	 */
	private static int layoutId = 0;
	private DialogManager(final BaseApplication activity) {
	   super(activity);
	}
	public void setLayoutId(int layoutId) {
	   DialogManager.layoutId = layoutId;
	}
	/**
	 * Creates the instance on the first call only; the app passed on later calls is ignored and
	 * the first one stays as the base.
	 */
	public static DialogManager getInstance(BaseApplication activity) {
	   if (instance == null) {
	      instance = new DialogManager(activity);
	   }
	   return instance;
	}


	/**
	 * Untitled alert whose single button dismisses the dialog and then calls the button's
	 * listener.
	 */
	public void showAlert(BaseApplication app, String message, DialogButton positiveButton) {
	   showDialogWithPositive(app, "", message, positiveButton);
	}
	/**
	 * Untitled two-button dialog; each listener goes straight to AlertDialog, so either button
	 * closes the dialog after its listener runs.
	 */
	public void showConfirmAlert(BaseApplication app, String message, DialogButton positiveButton, DialogButton negativeButton) {
	   showTwoButtonDialog(app, "", message, positiveButton, negativeButton);
	}
	public void hideProgress(BaseApplication app) {
		hideOverlay(app, "progressBar");
	}
	public void showPermissionMessage(String message) {
		showPermissionDialog(message, null);
	}
	/**
	 * The confirm label comes from getText with a key and a fallback string resource; this button
	 * only closes the dialog.
	 */
	public void showInfo(String message) {
		String confirmText = activity.getProcessManager().getText("alert_confirm", R.string.api_alert_btn_confirm);
		DialogButton button = new DialogButton(confirmText, (dialog, which) -> dismissDialog(dialog, which));
		showAlertMessage(message, button);
	}
	public void showProgressOnActivity(BaseActivity baseActivity) {
		showOverlay(baseActivity, "progressBar");
	}
	/**
	 * Removes the overlay at once on the given activity, while hideProgress posts the removal to a
	 * later pass of the UI loop.
	 */
	public void hideProgressOnActivity(BaseActivity baseActivity) {
		hideActivityOverlay(baseActivity, "progressBar");
	}
	/**
	 * With indefinite true the button closes the dialog; with false the dialog stays open after
	 * clicks and only the button's listener can close it. title must not be null, because it is
	 * trimmed, and a blank title leaves the dialog untitled.
	 */
	public void showCustomDialog(BaseApplication app, String title, String message, DialogButton button, boolean indefinite) {
	   if ( app.getCurrentActivity() == null || ( message == null ) || ( message.isEmpty() ) ) {
	      return;
	   }
	   final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(app.getCurrentActivity(), android.R.style.Theme_Holo_Light_Dialog));
	   if ( title.trim().compareTo( "" ) != 0 ) {
	      builder.setTitle(title);
	   }
		builder.setIcon(R.drawable.logo);
	   builder.setMessage(message);
		AlertDialog dialog;
		if ( indefinite ) {
			builder.setPositiveButton(button.getLabel(), (dialogInterface, i) -> dispatchButtonClick(button, dialogInterface, i));
			dialog = builder.create();
		} else {
			// The click is bound once the dialog is shown so the button does not dismiss it
			builder.setPositiveButton(button.getLabel(), null);
			dialog = builder.create();
			dialog.setOnShowListener(dialogInterface -> bindPositiveClick(button, dialogInterface));
		}

	   // Only on KitKat (API 19) and earlier is the window typed as a system alert.
	   if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
	      dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	   }
	   dialog.setCancelable(false);
	   dialog.setCanceledOnTouchOutside(false);
	   dialog.show();
	}
	/**
	 * A given cancelButton keeps its listener but has its label replaced by the localized cancel
	 * text; with none, the negative button has no listener and only closes the dialog.
	 */
	private void showPermissionDialog(String message, DialogButton cancelButton) {
		String cancel = activity.getProcessManager().getText("mobile_api_permission_cancel", R.string.permission_dialog_negative);
	   String settings = activity.getProcessManager().getText("mobile_api_permission_settings", R.string.permission_dialog_positive);
	   // The positive button opens this app's details page in system settings.
	   DialogButton button = new DialogButton(settings, (dialog, which) -> openAppSettings(dialog, which));
	   if (cancelButton == null) {
	      cancelButton = new DialogButton(cancel, null);
	   } else {
	      cancelButton.setLabel(cancel);
	   }
	   activity.getDialogManager().showConfirmAlert(activity, message, button, cancelButton);
	}
	private void openAppSettings(DialogInterface dialog, int id) {
	   Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	   Uri uri = Uri.parse("package:" + activity.getPackageName());
	   intent.setData(uri);
	   // Started from the current activity with request code 10002, so that activity's
	   // onActivityResult receives the return.
	   activity.getCurrentActivity().startActivityForResult(intent, 10002);
	}
	private static void dismissDialog(DialogInterface dialog, int id) {
	   dialog.dismiss();
	}
	/**
	 * Same checks as showCustomDialog but without the icon; the button dismisses the dialog and
	 * then runs its listener.
	 */
	private void showSimpleDialog(String title, String message, DialogButton button) {
	   if ( activity.getCurrentActivity() == null || ( message == null ) || ( message.isEmpty() ) ) {
	      return;
	   }
	   final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity.getCurrentActivity(), android.R.style.Theme_Holo_Light_Dialog));
	   if ( title.trim().compareTo( "" ) != 0 ) {
	      builder.setTitle(title);
	   }
	   builder.setMessage(message);
	   builder.setPositiveButton(button.getLabel(), (dialog, which) -> dispatchButtonClick(button, dialog, which));
	   AlertDialog dialog = builder.create();
	   dialog.setCancelable(false);
	   dialog.setCanceledOnTouchOutside(false);
	   dialog.show();
	}
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private AlertDialog showTwoButtonDialog(BaseApplication app, String title, String message, DialogButton positiveButton, DialogButton negativeButton) {
	   if ( app.getCurrentActivity() == null ) {
	      return null;
	   }
	   if ( (message==null) || (message.isEmpty())) {
	      return null;
	   }
	   final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(app.getCurrentActivity(), android.R.style.Theme_Holo_Light_Dialog));
	   if ( title.trim().compareTo( "" ) != 0 ) {
	      builder.setTitle(title);
	   }
	   builder.setMessage(message);
	   builder.setPositiveButton(positiveButton.getLabel(), positiveButton.getListener());
	   builder.setNegativeButton(negativeButton.getLabel(), negativeButton.getListener());
	   AlertDialog dialog = builder.create();
	   dialog.setCancelable(false);
	   dialog.setCanceledOnTouchOutside(false);
	   dialog.show();
	   return dialog;
	}
	private void showDialogWithPositive(BaseApplication app, String title, String message, DialogButton positiveButton) {
		showCustomDialog(app, title, message, positiveButton, true);
	}
	/**
	 * Replaces the positive Button's own click handler, which skips AlertDialog's automatic
	 * dismiss; the listener receives 0 as which.
	 */
	private static void bindPositiveClick(DialogButton button, DialogInterface dialog) {
	   Button positive = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
	   positive.setOnClickListener(v -> {
	      DialogInterface.OnClickListener listener = button.getListener();
	      if (listener != null) {
	         listener.onClick(dialog, 0);
	      }
	   });
	}
	private void showAlertMessage(String message, DialogButton button) {
	   showSimpleDialog("", message, button);
	}
	/**
	 * Dismisses before calling the listener, so the listener runs with the dialog already closed;
	 * a null listener makes the button just close it.
	 */
	private static void dispatchButtonClick(DialogButton button, DialogInterface dialog, int which) {
	   dialog.dismiss();
	   DialogInterface.OnClickListener listener = button.getListener();
	   if (listener != null) {
	      listener.onClick(dialog, which);
	   }
	}
	/**
	 * Adds to the given activity rather than the current one; nothing is added when an overlay
	 * with the same tag is already there.
	 */
	private void showOverlay(BaseActivity baseActivity, String tag) {
	   if ( baseActivity == null ) {
	      return;
	   }
	   View overlayView = inflateOverlay(baseActivity, tag);
	   if (overlayView != null) {
	      FrameLayout content = (FrameLayout) baseActivity.findViewById(android.R.id.content);
	      content.addView(overlayView);
	   }
	}
	private void hideOverlay(BaseApplication app, String tag) {
	   if ( app == null || app.getCurrentActivity() == null ) {
	      return;
	   }
	   FrameLayout content = (FrameLayout) app.getCurrentActivity().findViewById(android.R.id.content);
	   View view = findTaggedChild(content, tag);
	   if (view != null) {
	      // Clearing the content listener undoes the no-op listener set in inflateOverlay.
	      content.setOnClickListener(null);
	      content.post(() -> removeOverlay(content, view));
	   }
	}
	/**
	 * RequestManager uses this for progress; it works like showOverlay but on the activity the
	 * application reports as current.
	 */
	public void showOverlayOnCurrent(String tag) {
	   BaseActivity baseActivity = activity.getCurrentActivity();
	   if ( baseActivity == null ) {
	      return;
	   }
	   View overlayView = inflateOverlay(baseActivity, tag);
	   if (overlayView != null) {
	      FrameLayout content = (FrameLayout) baseActivity.findViewById(android.R.id.content);
	      content.addView(overlayView);
	   }
	}
	// Returns null when an overlay with this tag is already shown
	private View inflateOverlay(Activity activity, String tag) {
	   if ( activity == null ) {
	      return null;
	   }
	   FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
	   View existingView = findTaggedChild(content, tag);
	   if (existingView != null) {
	      Object existingViewTag = existingView.getTag();
	      if (existingViewTag.equals(tag)) {
	         return null;
	      }
	   }
	   // Inflated without a parent, and the caller adds it to the content frame. Example: two
	   // showProgressOnActivity calls add one overlay, because the second finds the "progressBar"
	   // child and gets null back.
	   View overlayView = View.inflate(activity, layoutId, null);
	   overlayView.setTag(tag);
	   // While an overlay is up, the content frame has a click listener that does nothing; both
	   // hide methods set it back to null.
	   content.setOnClickListener(v -> ignoreClick(v));
	   return overlayView;
	}
	/**
	 * Scans only the frame's direct children and returns the first whose tag equals the given one;
	 * children with null tags are skipped, and no match gives null.
	 */
	private View findTaggedChild(FrameLayout layout, Object tag) {
	   int childCount = layout.getChildCount();
	   for (int i = 0; i < childCount; i++) {
	      View sub = layout.getChildAt(i);
	      Object subTag = sub.getTag();
	      if (subTag != null && subTag.equals(tag)) {
	         return layout.getChildAt(i);
	      }
	   }

	   return null;
	}
	private static void removeOverlay(FrameLayout content, View view) {
	   content.removeView(view);
	}
	private void hideActivityOverlay(BaseActivity baseActivity, String tag) {
	   if ( baseActivity == null ) {
	      return;
	   }
	   FrameLayout content = (FrameLayout) baseActivity.findViewById(android.R.id.content);
	   View view = findTaggedChild(content, tag);
	   if (view != null) {
	      content.setOnClickListener(null);
	      content.removeView(view);
	   }
	}
	private static void ignoreClick(View view) {

	}
}
