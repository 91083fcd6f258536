/*
 * Lists the remote models offered in remote opener setup. Each model carries a title string, an
 * image drawable, an analytics action and the last programming step its flow needs. The getters
 * only return these constructor values.
 */
package com.veldetro.myq.features.setup.remoteopener;

import com.veldetro.android.liftmaster.myq.R;

import myq.sdk.data.model.analytics.AnalyticsEvents;

/**
 * The remote types offered in the remote opener setup flow.
 */
public enum RemoteType {
    /**
     * Last steps differ per model: UNIVERSAL ends at STEP_5, MAX and MINI_BUTTON_MAX890 at STEP_4,
     * MINI_UNIVERSAL at STEP_3 and SINGLE_BUTTON_MAX at STEP_1. RemoteOpenerViewModel lists the
     * constants one by one in its own order, so a new constant must also be added there to be
     * offered.
     */
    UNIVERSAL(R.string.universal, R.drawable.remote_universal, AnalyticsEvents.AnalyticsAction.UNIVERSAL,
            ProgramStepViewModel.ProgramStep.STEP_5),
    MAX(R.string.max, R.drawable.remote_max, AnalyticsEvents.AnalyticsAction.MAX,
            ProgramStepViewModel.ProgramStep.STEP_4),
    SINGLE_BUTTON_MAX(R.string.single_button_max, R.drawable.remote_single_button_max,
            AnalyticsEvents.AnalyticsAction.SINGLE_BUTTON_MAX, ProgramStepViewModel.ProgramStep.STEP_1),
    MINI_UNIVERSAL(R.string.mini_universal, R.drawable.remote_mini_universal,
            AnalyticsEvents.AnalyticsAction.MINI_UNIVERSAL, ProgramStepViewModel.ProgramStep.STEP_3),
    MINI_BUTTON_MAX890(R.string.button_max890, R.drawable.remote_button_mini, AnalyticsEvents.AnalyticsAction.MAX_890,
            ProgramStepViewModel.ProgramStep.STEP_4);

    private final int titleId;
    private final int imageId;
    private final AnalyticsEvents.AnalyticsAction itemName;
    /**
     * Read through getLastStep to know where programming this remote is complete.
     */
    private final ProgramStepViewModel.ProgramStep lastStep;

    RemoteType(int titleId, int imageId, AnalyticsEvents.AnalyticsAction itemName,
               ProgramStepViewModel.ProgramStep lastStep) {
        this.titleId = titleId;
        this.imageId = imageId;
        this.itemName = itemName;
        this.lastStep = lastStep;
    }

    /**
     * Gets the title string resource ID.
     */
    public int getTitleId() {
        return titleId;
    }

    /**
     * Gets the remote image resource ID.
     */
    public int getImageId() {
        return imageId;
    }

    /**
     * Gets the analytics item name.
     */
    public AnalyticsEvents.AnalyticsAction getItemName() {
        return itemName;
    }

    /**
     * Gets the last step required to complete programming this remote.
     */
    public ProgramStepViewModel.ProgramStep getLastStep() {
        return lastStep;
    }
}
