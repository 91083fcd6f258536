/*
 * Holds one light's settings as a Gson-mapped object, with each field written and read under its
 * @SerializedName key. Fields are boxed or nullable so an unset value stays distinct from a set
 * one. Getters turn an unset intensity into 0 and an unset preset into -1, and create a preview
 * mode on demand. clone yields a copy whose schedule, preview mode and preset level list are
 * separate objects from the source's.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@WholeUpdate
public class LightSettings implements Cloneable {
    @Expose
    @SerializedName("intensity")
    private Integer intensity;
    @Expose
    @SerializedName("preset")
    private Integer preset;
    @Expose
    @SerializedName("presetLevelList")
    private List<Integer> presetLevelList;
    @Expose
    @SerializedName("previewMode")
    private PreviewMode previewMode;
    @Expose
    @SerializedName("program")
    private LightCapabilities.Program program;
    @Expose
    @SerializedName("schedule")
    private Scheduler schedule;
    @Expose
    @SerializedName("switchState")
    private LightCapabilities.SwitchState switchState;
    @Expose
    @SerializedName("triggerDuration")
    private String triggerDuration;

    /**
     * Object.clone copies every field reference, so the three mutable members are then replaced
     * with copies while the remaining fields stay shared with the source. super.clone does not
     * throw here because the class implements Cloneable.
     */
    @Override
    protected LightSettings clone() {
        try {
            LightSettings clone = (LightSettings) super.clone();
            if (schedule != null)
                clone.schedule = schedule.clone();
            if (previewMode != null)
                clone.previewMode = previewMode.clone();
            if (presetLevelList != null) {
                // A new ArrayList holding the same Integer elements, so adding to or removing from
                // either list leaves the other intact.
                ArrayList<Integer> list = new ArrayList<>();
                list.addAll(presetLevelList);
                clone.presetLevelList = list;
            }
            return clone;
        }
        catch(  CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public int getIntensity() {
        return intensity == null ? 0 : intensity;
    }

    public int getPreset() {
        return preset == null ? -1 : preset;
    }

    public List<Integer> getPresetLevelList() {
        return presetLevelList;
    }

    /**
     * Creates and stores an empty PreviewMode on first access, so later calls and later clones see
     * that same instance.
     */
    public PreviewMode getPreviewMode() {
        if (previewMode == null)
            previewMode = new PreviewMode();
        return previewMode;
    }

    public LightCapabilities.Program getProgram() {
        return program;
    }

    public Scheduler getSchedule() {
        // Unlike getPreviewMode, an unset schedule yields a fresh Scheduler that is not stored;
        // changes to it are lost unless it is passed to setSchedule.
        return schedule == null ? new Scheduler() : schedule;
    }

    public LightCapabilities.SwitchState getSwitchState() {
        return switchState;
    }

    public String getTriggerDuration() {
        return triggerDuration;
    }

    public void setIntensity(int value) {
        if (intensity == null || intensity != value)
            intensity = value;
    }

    public void setPreset(int value) {
        if (preset == null || preset != value)
            preset = value;
    }

    public void setPresetLevelList(List<Integer> value) {
        presetLevelList = value;
    }

    public void setPreviewMode(PreviewMode value) {
        previewMode = value;
    }

    public void setProgram(LightCapabilities.Program value) {
        if (program != value)
            program = value;
    }

    public void setSchedule(Scheduler value) {
        schedule = value;
    }

    public void setSwitchState(LightCapabilities.SwitchState value) {
        if (switchState != value)
            switchState = value;
    }

    public void setTriggerDuration(String value) {
        // A null argument is ignored, so once a trigger duration is set this setter cannot clear
        // it.
        if (value != null &&
                !value.equals(triggerDuration))
            triggerDuration = value;
    }
}
