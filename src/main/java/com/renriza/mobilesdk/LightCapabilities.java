/*
 * Gson model of a light's capabilities. Each enum maps a wire string through SerializedName and
 * returns the same string from getValue for building requests. Fields are boxed so that a missing
 * JSON key stays null. The numeric getters turn null into 0 and the flag getters turn it into
 * false, while the list and enum getters return null as is. Expose only matters when the Gson
 * instance is set to require it.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LightCapabilities {

    /**
     * The constructor string matches the SerializedName, so getValue returns the wire form, e.g.
     * DUSKDAWN gives "duskDawn".
     */
    public enum Program {

        @SerializedName(value = "schedule") SCHEDULE ("schedule"),
        @SerializedName(value = "duskDawn") DUSKDAWN ("duskDawn"),
        @SerializedName(value = "on")  ON ("on"),
        @SerializedName(value = "off")  OFF ("off"),
        ;

        private String program;

        Program(String program) {
            this.program = program;
        }

        public String getValue() {
            return program;
        }
    }

    /**
     * Schedule names use the same upper-case string on the wire and in getValue.
     */
    public enum Schedule {

        @SerializedName(value = "BASIC1") BASIC1 ("BASIC1"),
        @SerializedName(value = "FULL") FULL ("FULL"),
        @SerializedName(value = "COUNTDOWN") COUNTDOWN ("COUNTDOWN"),
        @SerializedName(value = "DUSKDAWN1") DUSKDAWN1 ("DUSKDAWN1"),
        ;

        private final String schedule;

        Schedule(String scheduleName) {
            this.schedule = scheduleName;
        }

        public String getValue() {
            return schedule;
        }
    }

    /**
     * Wire values "CHOOSE" and "ANY"; getValue returns the same strings.
     */
    public enum PresetType {

        @SerializedName(value = "CHOOSE") CHOOSE ("CHOOSE"),
        @SerializedName(value = "ANY") ANY ("ANY"),
        ;

        private final String presetType;

        PresetType(String presetTypeName) {
            this.presetType = presetTypeName;
        }

        public String getValue() {
            return presetType;
        }
    }

    /**
     * Includes PROGRAM alongside on and off; getValue returns the lower-case wire string, e.g.
     * PROGRAM gives "program".
     */
    public enum SwitchState {

        @SerializedName(value = "on") ON ("on"),
        @SerializedName(value = "off") OFF ("off"),
        @SerializedName(value = "program") PROGRAM ("program"),
        ;

        private final String switchState;

        SwitchState(String switchState) {
            this.switchState = switchState;
        }

        public String getValue() {
            return switchState;
        }
    }

    /**
     * Kind of light, e.g. NIGHTLIGHT is written and read as "nightlight".
     */
    public enum Type {

        @SerializedName(value = "indoor") INDOOR ("indoor"),
        @SerializedName(value = "outdoor") OUTDOOR ("outdoor"),
        @SerializedName(value = "nightlight") NIGHTLIGHT ("nightlight"),
        ;

        private final String type;

        Type(String type) {
            this.type = type;
        }

        public String getValue() {
            return type;
        }
    }

    /**
     * Boxed so that a missing key is told apart from 0 at parse time, although the getter below
     * erases that difference.
     */
    @Expose
    @SerializedName(value = "intensityMax")
    private Integer intensityMax;
    @Expose
    @SerializedName(value = "intensityMin")
    private Integer intensityMin;
    @Expose
    @SerializedName(value = "numPresets")
    private Integer numPresets;
    /**
     * A list of integer lists, returned as parsed and null when absent.
     */
    @Expose
    @SerializedName(value = "presetOptionList")
    private List<List<Integer>> presetOptionList;
    @Expose
    @SerializedName(value = "presetType")
    private PresetType presetType;
    @Expose
    @SerializedName(value = "programList")
    private List<Program> programList;
    @Expose
    @SerializedName(value = "schedule")
    private Schedule schedule;
    @Expose
    @SerializedName(value = "setIntensity")
    private Boolean setIntensity;
    @Expose
    @SerializedName(value = "setPreset")
    private Boolean setPreset;
    @Expose
    @SerializedName(value = "switchStateList")
    private List<SwitchState> switchStateList;
    @Expose
    @SerializedName(value = "triggerDuration")
    private Boolean triggerDuration;
    @Expose
    @SerializedName(value = "type")
    private Type type;

    /**
     * @return The intensityMax
     */
    public int getIntensityMax() {
        // A missing value returns 0, the same as an explicit 0 from the server.
        return intensityMax == null ? 0 : intensityMax;
    }

    /**
     * @return The intensityMin
     */
    public int getIntensityMin() {
        return intensityMin == null ? 0 : intensityMin;
    }

    /**
     * @return The numPresets
     */
    public int getNumPresets() {
        // A missing count returns 0.
        return (numPresets == null) ? 0 : numPresets;
    }

    /**
     * @return The presetOptionList
     */
    public List<List<Integer>> getPresetOptionList() {
        return presetOptionList;
    }

    /**
     * @return The presetType
     */
    public PresetType getPresetType() {
        return presetType;
    }

    /**
     * Returns programList despite the shorter getter name; null when the key was absent.
     */
    public List<Program> getPrograms() {
        return programList;
    }

    /**
     * @return The schedule
     */
    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * @return The switchStateList
     */
    public List<SwitchState> getSwitchStateList() {
        return switchStateList;
    }

    /**
     * @return The type
     */
    public Type getType() {
        return type;
    }

    /**
     * @return The setIntensity
     */
    public boolean isSetIntensitySupported() {
        // Absent flags are reported as unsupported.
        return (setIntensity == null) ? false : setIntensity;
    }

    /**
     * @return The setPreset
     */
    public Boolean isSetPresetSupported() {
        // Declared as Boolean but never returns null, because a missing flag becomes false.
        return (setPreset == null) ? false : setPreset;
    }

    /**
     * @return The triggerDuration
     */
    public boolean isTriggerDuration() {
        // A missing triggerDuration flag reads as false.
        return (triggerDuration == null) ? false : triggerDuration;
    }
}
