/*
 * Shows a waiting spinner for 90 seconds while it asks the device API for the hub by serial
 * number, and turns each reply into a next step. onCreateView starts both the countdown and the
 * first fetch. Each reply comes back to onResult. A found device is handed to the listener, an
 * unauthorized reply triggers another fetch, and a failure shows an error dialog. Once the
 * countdown has ended, a reply raises a retry dialog the first time and an apology dialog after
 * that. setHubId and setResultListener must be called before the view is created, because the
 * first fetch reads hubId and every exit calls the listener.
 */
package com.veldetro.myq.features.setup.wifigdo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.common.BaseHeaderFragment;
import com.veldetro.myq.features.help.HelpLinks;
import com.veldetro.myq.helpers.PartnerErrorKt;

import java.util.Objects;

import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.communication.method.BaseCommunicationMethod;
import myq.sdk.common.misc.helpers.DialogHelper2;
import myq.sdk.data.model.communication.Communication;
import myq.sdk.data.model.devices.EthernetGateway;

public class GdoTwoFactorErrorFragment extends BaseHeaderFragment implements BaseCommunicationMethod.DeviceResultCallback {
    private CountDownTimer countdownTimer;
    /**
     * True only while the countdown runs; onResult uses it to tell a reply in time from one that
     * came after the timeout.
     */
    private boolean waiting = false;
    private String hubId;
    private TwoFactorResultListener resultListener;
    private LinearLayout loadingView;
    /**
     * Counts replies that arrived after the countdown ended. 1 gives the retry dialog, 2 or more
     * the apology dialog. It is never reset, so a second timeout after a retry goes straight to
     * the apology.
     */
    private int failureCount = 0;

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setContentLayout(R.layout.fragment_wgdo_two_factor_error);
        requireActivity().setTitle(R.string.press_button);

        Objects.requireNonNull(view);
        loadingView = view.findViewById(R.id.loading_progress);
        beginWaiting();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so it does not keep running once the view is gone.
        cancelTimer();
    }

    /**
     * Cancels the timer, then calls onFinish directly so the spinner is hidden and waiting is
     * cleared at once.
     */
    private void cancelTimer() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.onFinish();
        }
    }

    private void dismissFlow() {
        // A null device tells the listener the flow ended without a hub; the pop then removes this
        // fragment.
        resultListener.onDeviceReady(null);
        requireActivity()
                .getSupportFragmentManager()
                .popBackStack();
    }

    private void beginWaiting() {
        // The countdown is started first so that waiting is already true before the fetch is
        // issued.
        startCountdown();
        startPolling();
    }

    private void onSameDeviceDismiss(@NonNull DialogInterface dialog, int which) {
        exitToDevice();
    }

    private void onFailureDismiss(@NonNull DialogInterface dialog, int which) {
        dismissFlow();
    }

    private void onRetryDismiss(@NonNull DialogInterface dialog, int which) {
        dismissFlow();
    }

    private void onRetryWait(@NonNull DialogInterface dialog, int which) {
        // Restarts both the countdown and the fetch; failureCount keeps its value.
        beginWaiting();
    }

    private void onApologyDismiss(@NonNull DialogInterface dialog, int which) {
        dismissFlow();
    }

    private void onOpenHelp(@NonNull DialogInterface dialog, int which) {
        dismissFlow();
        // The fragment is popped first, then the help page is opened from the base activity.
        HelpLinks.openUrlActionView(getBaseActivity(), getString(R.string.TwoFactorHelpUrl));
    }


    private void startPolling() {
        // Passes this fragment as the callback, so the reply lands in onResult.
        MyQTools.getNetworkClient().getV6DeviceApi().fetchBySerialNumber(hubId, this);
    }

    private void exitToDevice() {
        dismissFlow();
        // Unlike dismissFlow alone, this also finishes the hosting activity.
        getBaseActivity().finish();
    }

    private void startCountdown() {
        waiting = true;
        loadingView.setVisibility(View.VISIBLE);
        // 90000 ms total with 1000 ms ticks, so the spinner shows for 90 seconds.
        countdownTimer = new CountDownTimer(90000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Doesn't need to do anything on each tick.
            }

            @Override
            public void onFinish() {
                loadingView.setVisibility(View.INVISIBLE);
                waiting = false;
            }
        }.start();
    }

    @Override
    public void onResult(Communication.ApiResult result, EthernetGateway payload) {
        // Replies that arrive while the fragment is hidden are dropped, so no dialog is shown and
        // no further fetch is started.
        if (!isVisible()) return;

        if (!waiting) {
            failureCount++;
            if (failureCount == 1) {
                // Retry dialog
                getBaseActivity().getMessageHelper().showCancelableDialog(
                        getString(R.string.sorry_try_again),
                        getString(R.string.two_factor_please_control),
                        R.string.Cancel,
                        R.string.OK,
                        this::onRetryDismiss,
                        this::onRetryWait,
                        false
                );
            } else if (failureCount > 1) {
                // Failed dialog
                getBaseActivity().getMessageHelper().showCancelableDialog(
                        getString(R.string.We_Apologize),
                        getString(R.string.two_factor_fail_msg),
                        R.string.Cancel,
                        R.string.MoreInfoButton,
                        this::onApologyDismiss,
                        this::onOpenHelp,
                        false
                );
            }
        } else {
            // Handle the response.
            if (result.isEmptyError()) {
                // Found it.
                cancelTimer();
                // The found gateway goes to the listener, and the fragment is then popped, as in
                // dismissFlow.
                resultListener.onDeviceReady(payload);
                requireActivity()
                        .getSupportFragmentManager()
                        .popBackStack();
            } else if (result.isUnauthorized()) {
                // Continue while waiting for the countdown to finish.
                startPolling();
            } else if (result.isFailure() || result.isLoginError()) {
                // Any result kind not matched by these branches shows nothing and starts no new
                // fetch, so the spinner stays until the countdown ends.
                String code = result.getErrorCode();
                String description = result.getDescription();

                if (code != null) {
                    // The first four characters are dropped; a code shorter than four
                    // characters is kept as it is.
                    code = code.length() >= 4 ? code.substring(4) : code;
                } else {
                    code = "";
                }

                String partnerName = result.getPartnerName();
                // The partner check uses the shortened code, or an empty string when the result
                // had none.
                if (PartnerErrorKt.isPartnerErrorCode(code, partnerName)) {
                    // The partner name is put in by a literal replace of "%s", not by string
                    // formatting.
                    String message = getString(R.string.dual_account_owner_same_device_alert_message).replace("%s", partnerName);
                    getBaseActivity().getMessageHelper().showDialogWithListener(message, this::onSameDeviceDismiss);
                } else {
                    if (TextUtils.isEmpty(description)) {
                        // A null or empty description falls back to the generic failure title.
                        description = getString(R.string.HubAddFailedTitle);
                    }
                    getBaseActivity().getMessageHelper().showDialogWithListener(description, this::onFailureDismiss);
                }
            }
        }
    }

    public void setResultListener(TwoFactorResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setHubId(String hubId) {
        this.hubId = hubId;
    }

    public interface TwoFactorResultListener {
        void onDeviceReady(EthernetGateway hub);
    }

}
