package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.w0;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment;
import com.veldetro.myq.features.setup.amazonkey.SetupKeyViewModel;
import com.veldetro.myq.features.setup.cameras.SetupCameraViewModel;
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel;
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory;

import kotlin.n;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.internal.api.tracker.other.CameraTracker;

/**
 * Final setup screen. The finish button either closes setup or continues with key or camera
 * subscription steps.
 */
public class ProvisionSuccessFragment extends SetupBaseFragment {
    private final AnalyticsApi api;
    private SetupViewModel setupInfo;
    private SetupKeyViewModel amazonKeyModel;
    private SetupCameraViewModel cameraModel;
    private CameraSubscriptionViewModel subscriptionModel;

    public ProvisionSuccessFragment() {
        super();
        api = ApiRegistry.trackerApi;
    }

    private void observeViewModels() {
        // Must run after the models are assigned in onCreateView, or these calls hit null fields.
        amazonKeyModel.getEligibility().h(getViewLifecycleOwner(), this::onGatewayCheck);
        subscriptionModel.getCameraDone().h(getViewLifecycleOwner(), this::onCameraDone);
        subscriptionModel.getSubscriptionDone().h(getViewLifecycleOwner(), this::onSubscriptionDone);
        subscriptionModel.getStatusMessage().h(getViewLifecycleOwner(), this::showStatusDialog);
        subscriptionModel.getShowLoading().h(getViewLifecycleOwner(), this::showProgress);
        subscriptionModel.getDismissDialogs().h(getViewLifecycleOwner(), this::dismissDialogs);
    }

    private void onGatewayCheck(Boolean eligible) {
        // Closes the loading dialog shown before checkEligibility.
        getBaseActivity().getMessageHelper().dismissAllDialogs();
        // Unboxing fails on a null eligibility value.
        if (eligible) {
            String gdoDevice = ApiRegistry.trackerApi.getErrorTracker().getGroupId();
            changeFragment2(AmazonKeyPromoFragment.newInstance(gdoDevice, true), "device_setup_success_hawkeye_gdo_key_marketing");
        } else {
            getSetupActivity().continueSetup();
        }
    }

    private void onCameraDone(Void unused) {
        getSetupActivity().onCameraSubscriptionDone();
    }

    private void onSubscriptionDone(Void unused) {
        getSetupActivity().onCameraSubscriptionDone();
    }

    private void showStatusDialog(n statusPair) {
        String title = (String) statusPair.c();
        String message = (String) statusPair.d();
        getSetupActivity().showMessage(title, message);
    }

    private void showProgress(Void unused) {
        getSetupActivity().getMessageHelper().showLoading();
    }

    private void dismissDialogs(Void unused) {
        getSetupActivity().getMessageHelper().dismissAllDialogs();
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
        // Any other type falls back to the base screen.
        switch (setupInfo.getProvisioningType()) {
            case "wifigdogateway":
                return AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_SUCCESS;
            case "wifirjo":
                return AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_SUCCESS;
            default:
        }

        return super.getAnalyticsScreen();
    }

    @Override
    public void onClick(View view) {
        // Logged even when the setup activity is already gone.
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.FINISH_SETUP);

        if (getSetupActivity() == null) {
            return;
        }

        // A connected hub ends setup at once, whatever the provisioning type.
        if (setupInfo.getHubConnected()) {
            getSetupActivity().finish();
        }
        else {
            switch (setupInfo.getProvisioningType()) {
                case "wifigdogateway":
                case "wifirjo":
                    if (cameraModel.isSubscriptionCamera()) {
                        subscriptionModel.checkSubscription(cameraModel.getCurrentCameraId(), CameraTracker.CameraEvent.PROVISIONING.getValue(), 22);
                    } else if (setupInfo.getWifiConnected() || getTag().equals("wgdo_w_camera_provision_success")) {
                        getBaseActivity().getMessageHelper().showLoading();
                        amazonKeyModel.checkEligibility(getString(R.string.key_by_amazon_eligible_zips));
                    } else {
                        // Without Wi-Fi connection or the camera success tag, the key eligibility
                        // check is skipped.
                        getSetupActivity().continueSetup();
                    }
                    break;

                default:
                    getSetupActivity().showHomeScreen();
                    break;
            }
        }
    }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_provision_success, container, false);
        setupInfo = SetupDeviceActivity.createSetupViewModel(getBaseActivity());
        amazonKeyModel = w0.c(getBaseActivity()).a(SetupKeyViewModel.class);
        cameraModel = w0.c(getBaseActivity()).a(SetupCameraViewModel.class);

       subscriptionModel = w0.d(getSetupActivity(), new CameraSubscriptionViewModelFactory(getSetupActivity().getApplication())).a(CameraSubscriptionViewModel.class);

       setActionBarVisible(true);
        setTitleResource(R.string.Success);
        setHomeUpButtonVisible(false);
        view.findViewById(R.id.button_finish).setOnClickListener(this);

        TextView messageView = view.findViewById(R.id.text_success_message);
        String tag = getTag();
        // Hub connected takes priority over the camera and Wi-Fi messages.
        if (setupInfo.getHubConnected()) {
            messageView.setText(R.string.update_wifi_message);
        }
        else if(setupInfo.getWifiConnected() || "wgdo_camera_opt_out".equals(tag)) {
            // The camera text shows only for non-subscription cameras, while the tap-finish hint
            // shows in both cases.
            if (!cameraModel.isSubscriptionCamera()) {
                messageView.setText(R.string.wgdo_with_camera_success_message);
                view.findViewById(R.id.text_camera).setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.text_tap_finish).setVisibility(View.VISIBLE);
        }

        // Called last, after every model field is set.
        observeViewModels();

        return view;
    }
}
