/*
 * Shows a package offer whose content depends on the session's plus flag and on an optional
 * "service_id" argument. With a service id, the special-service entry supplies the icon, title and
 * description, and the default title, description and footer vary with the plus flag. Without one,
 * most views collapse and a single localized line is shown. The yes and no-thanks containers are
 * the OK and cancel buttons, and the close button calls `cancel()`.
 */
package il.co.calrivia.meshulam.dialog;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import il.co.calrivia.meshulam.R;
import il.co.calrivia.meshulam.base.BaseDialogFragment;
import il.co.calrivia.meshulam.localization.TextFormatter;
import il.co.calrivia.meshulam.model.AppInfo;
import il.co.calrivia.meshulam.imageloader.ImageUtils;
import il.co.calrivia.meshulam.widget.AlefTextView;

import java.util.HashMap;

public class PlusPackageDialog extends BaseDialogFragment {

    private View closeButton;
    private ImageView iconView;
    private AlefTextView dynamicTitleText;
    private AlefTextView dynamicDescriptionText;
    private View divider;
    private AlefTextView titleText;
    private AlefTextView descriptionText;
    private AlefTextView footerText;
    private View yesContainer;
    private AlefTextView yesText;
    private View noThanksContainer;
    private AlefTextView noThanksText;

    /**
     * Copied from the session stats flag in `bindViews`; it picks the texts and whether no-thanks
     * is offered.
     */
    private boolean hasPlus;
    /**
     * Stays null when the argument is absent, which selects the collapsed layout in
     * `bindPresenter`.
     */
    private String serviceId;


    private void onCloseClick(View view) {
        cancel();
    }

    @Override
    protected void onArgumentsReady(Bundle bundle) {
        super.onArgumentsReady(bundle);
        if (bundle.containsKey("service_id")) {
            serviceId = bundle.getString("service_id");
        }
    }

    @Override
    protected void bindViews(View bindingView) {
        // Read before binding, because the no-thanks visibility just below depends on it.
        hasPlus = getApp().getSession().getStats().isFlagG();
        closeButton = bindingView.findViewById(R.id.btnClose);
        iconView = bindingView.findViewById(R.id.ivIcon);
        dynamicTitleText = bindingView.findViewById(R.id.tvDynamicTitle);
        dynamicDescriptionText = bindingView.findViewById(R.id.tvDynamicDescription);
        divider = bindingView.findViewById(R.id.divider);
        titleText = bindingView.findViewById(R.id.tvTitle);
        descriptionText = bindingView.findViewById(R.id.tvDescription);
        footerText = bindingView.findViewById(R.id.tvFooterText);
        yesContainer = bindingView.findViewById(R.id.flYes);
        yesText = bindingView.findViewById(R.id.tvYes);
        noThanksContainer = bindingView.findViewById(R.id.flNoThanks);
        noThanksText = bindingView.findViewById(R.id.tvNoThanks);
        // Without the flag, the no-thanks container is hidden, so the cancel button returned by
        // `getCancelButton` is not visible.
        if (!hasPlus) {
            noThanksContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindPresenter(TextFormatter locale) {
        if (serviceId != null) {
            HashMap<String, AppInfo> appsInfo = getApp().getSession().getData().getSpecialServices();
            // The key check is followed by a null check, because the map can hold a null value for
            // a present key.
            if (appsInfo.containsKey(serviceId)) {
                AppInfo appInfo = appsInfo.get(serviceId);
                if (appInfo != null) {
                    // Clears the background resource before the service icon is loaded into the
                    // view.
                    iconView.setBackgroundResource(0);
                    ImageUtils.loadImage(appInfo.getIcon(), iconView);
                    dynamicTitleText.setText(appInfo.getAppTitle());
                    dynamicDescriptionText.setText(appInfo.getAppDescription());
                }
            }
            titleText.setText(locale.getText(hasPlus ? "meshulam_plus_popup_default_package_title" : "meshulam_plus_popup_default_no_package_title",
                    hasPlus ? R.string.meshulam_plus_popup_default_package_title : R.string.meshulam_plus_popup_default_no_package_title));

            // With the plus flag, the description is plain localized text. Without it,
            // `formatSpan` attaches a clickable span that dials the localized packages phone
            // number through the current activity.
            descriptionText.setText(hasPlus ? locale.getText("meshulam_plus_popup_default_package_descriptions", R.string.meshulam_plus_popup_default_package_descriptions) :
                    locale.formatSpan("meshulam_plus_popup_default_no_package_description", R.string.meshulam_plus_popup_default_no_package_description, new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            getApp().getCurrentActivity().dialPhone(locale.getText("api_packages_phone_number", R.string.api_packages_phone_number));
                        }
                    }));
            // Android needs `LinkMovementMethod` for the clickable span to receive taps.
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

            if (hasPlus) {
                footerText.setText(locale.getText("meshulam_plus_popup_default_package_after_descriptions", R.string.meshulam_plus_popup_default_package_after_descriptions));
            } else {
                footerText.setVisibility(View.GONE);
            }
        } else {
            dynamicTitleText.setVisibility(View.GONE);
            dynamicDescriptionText.setVisibility(View.VISIBLE);
            dynamicDescriptionText.setText(locale.getText("dialog_meshulam_plus_picked_yes_title", R.string.dialog_meshulam_plus_picked_yes_title));
            divider.setVisibility(View.GONE);
            titleText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.INVISIBLE);
            footerText.setVisibility(View.GONE);
        }

        // The yes label is "confirm" without the plus flag and "yes" with it.
        yesText.setText(locale.getText(!hasPlus ? "dialog_meshulam_plus_confirm" : "dialog_meshulam_plus_yes", !hasPlus ? R.string.dialog_meshulam_plus_confirm : R.string.dialog_meshulam_plus_yes));
        noThanksText.setText(locale.getText("dialog_meshulam_plus_no_thanks", R.string.dialog_meshulam_plus_no_thanks));
    }

    @Override
    protected void initData() {
        closeButton.setOnClickListener(view -> onCloseClick(view));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.dialog_mehulam_plus;
    }

    @Override
    protected View getOkButton() {
        return yesContainer;
    }

    @Override
    protected View getCancelButton() {
        return noThanksContainer;
    }

}
