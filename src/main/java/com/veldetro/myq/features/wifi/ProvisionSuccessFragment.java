/*
 * Shows the success screen at the end of a device setup and decides where the Finish button leads.
 * onCreateView fetches view models scoped to the host activity, picks the message text from the
 * hub-connected flag, the camera flag and the fragment tag, and then registers the observers. A
 * Finish tap either closes the activity, asks the subscription model about a subscription camera,
 * starts a key eligibility check, or goes to the home screen. Those requests answer asynchronously
 * through the LiveData observers, which dismiss or show loading dialogs and move the setup
 * activity on.
 */
package com.veldetro.myq.features.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.features.setup.SetupBaseFragment;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.amazonkey.AmazonKeyPromoFragment;
import com.veldetro.myq.features.setup.amazonkey.SetupKeyViewModel;
import com.veldetro.myq.features.setup.cameras.SetupCameraViewModel;
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel;
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory;

import java.util.UUID;

import kotlin.Pair;

import myq.sdk.ApiRegistry;
import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.internal.api.tracker.other.CameraTracker;

public class ProvisionSuccessFragment extends SetupBaseFragment {
    /**
     * Taken from the registry once at construction; it is used only to log the finish-setup event.
     */
    private final AnalyticsApi api;
    /**
     * These four models are assigned in onCreateView, so onClick, getAnalyticsScreen and the
     * observers all depend on the view having been created first.
     */
    private WiFiSetupViewModel setupInfo;
    private SetupKeyViewModel amazonKeyModel;
    private SetupCameraViewModel cameraModel;
    private CameraSubscriptionViewModel subscriptionModel;

    public ProvisionSuccessFragment() {
        super();
        api = ApiRegistry.trackerApi;
    }

    /**
     * Every observer is bound to the view lifecycle owner, so it is removed when the view is
     * destroyed and added again by the next onCreateView.
     */
    private void observeViewModels() {
        amazonKeyModel.getKeyEligible().observe(getViewLifecycleOwner(), this::onGatewayCheck);
        subscriptionModel.getFreeTrialFailureEvent().observe(getViewLifecycleOwner(), this::onCameraDone);
        subscriptionModel.getSubscriptionStatusEvent().observe(getViewLifecycleOwner(), this::onSubscriptionDone);
        subscriptionModel.getSubscriptionCreatedLive().observe(getViewLifecycleOwner(), this::showStatusDialog);
        subscriptionModel.getLoadCompleteEvent().observe(getViewLifecycleOwner(), this::showProgress);
        subscriptionModel.getLoadingDismissEvent().observe(getViewLifecycleOwner(), this::dismissDialogs);
    }

    /**
     * Receives the answer to the eligibility check that onClick starts, so it first dismisses the
     * loading dialog shown there. An eligible result opens the promo screen for the group ID held
     * by the Wi-Fi opener setup tracker; any other result goes home.
     */
    private void onGatewayCheck(Boolean eligible) {
        getBaseActivity().getMessageHelper().dismissAllDialogs();
        if (eligible) {
            UUID gdoDevice = ApiRegistry.trackerApi.getWgdoSetupTracker().getGroupId();
            changeFragment2(AmazonKeyPromoFragment.newInstance(gdoDevice, true), "device_setup_success_hawkeye_gdo_key_marketing");
        } else {
            getSetupActivity().showHomeScreen();
        }
    }

    /**
     * A free-trial failure and a subscription status event both end the flow the same way, by
     * finishing key-linking setup.
     */
    private void onCameraDone(Void unused) {
        getSetupActivity().finishKeyLinkingSetup();
    }

    private void onSubscriptionDone(Void unused) {
        getSetupActivity().finishKeyLinkingSetup();
    }

    /**
     * The pair carries the title first and the message second; both are cast to String, so any
     * other element type throws ClassCastException.
     */
    private void showStatusDialog(Pair statusPair) {
        String title = (String) statusPair.getFirst();
        String message = (String) statusPair.getSecond();
        getSetupActivity().openCameraSubscription(title, message);
    }

    private void showProgress(Void unused) {
        getSetupActivity().getMessageHelper().showLoading();
    }

    private void dismissDialogs(Void unused) {
        getSetupActivity().getMessageHelper().dismissAllDialogs();
    }

    @Override
    protected AnalyticsEvents.AnalyticsScreen getAnalyticsScreen() {
        // Only these two provisioning types have their own screen; the empty default drops through
        // to the screen the base class reports.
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
        // Logged before the activity check, so the event is recorded even when the fragment is no
        // longer attached.
        api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.FINISH_SETUP);

        if (getSetupActivity() == null) {
            return;
        }

        // With the hub already connected the activity simply finishes and none of the follow-up
        // checks run.
        if (setupInfo.getHubConnected()) {
            getSetupActivity().finish();
        }
        else {
            switch (setupInfo.getProvisioningType()) {
                case "wifigdogateway":
                case "wifirjo":
                    // A subscription camera takes precedence; its result comes back through the
                    // subscription observers rather than here.
                    if (cameraModel.isSubscriptionCamera()) {
                        subscriptionModel.fetchSubscriptionForSource(cameraModel.getDeviceId(), CameraTracker.CameraEvent.PROVISIONING.getValue(), 22);
                    } else if (setupInfo.isWgdoWithCamera() || getTag().equals("wgdo_w_camera_provision_success")) {
                        // The loading dialog stays up until onGatewayCheck dismisses it; the
                        // eligible-zip list comes from a string resource.
                        getBaseActivity().getMessageHelper().showLoading();
                        amazonKeyModel.checkKeyEligibilityMain(getString(R.string.key_by_amazon_eligible_zips));
                    } else {
                        // Without a Wi-Fi opener camera or the camera success tag, the key
                        // eligibility check is skipped.
                        getSetupActivity().showHomeScreen();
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
        // All models come from the activity, so other setup fragments share the same instances and
        // their state.
        setupInfo = SetupDeviceActivity.createSetupViewModel(getBaseActivity());
        amazonKeyModel = ViewModelProviders.of(getBaseActivity()).get(SetupKeyViewModel.class);
        cameraModel = ViewModelProviders.of(getBaseActivity()).get(SetupCameraViewModel.class);

       // The subscription model needs a factory because it is built with the application object.
       subscriptionModel = ViewModelProviders.of(getSetupActivity(), new CameraSubscriptionViewModelFactory(getSetupActivity().getApplication())).get(CameraSubscriptionViewModel.class);

       setActionBarVisible(true);
        setTitleResource(R.string.Success);
        setHomeUpButtonVisible(false);
        view.findViewById(R.id.button_finish).setOnClickListener(this);

        TextView messageView = view.findViewById(R.id.text_success_message);
        String tag = getTag();
        // The hub-connected message wins; otherwise the camera flag or the opt-out tag shows the
        // tap-Finish hint, plus the camera text only for a camera without a subscription; in any
        // other case the layout's own text stays.
        if (setupInfo.getHubConnected()) {
            messageView.setText(R.string.update_wifi_message);
        }
        else if(setupInfo.isWgdoWithCamera() || "wgdo_camera_opt_out".equals(tag)) {
            if (!cameraModel.isSubscriptionCamera()) {
                messageView.setText(R.string.wgdo_with_camera_success_message);
                view.findViewById(R.id.text_camera).setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.text_tap_finish).setVisibility(View.VISIBLE);
        }

        observeViewModels();

        return view;
    }
}
