/*
 * Holds one device's model as a Gson-mapped object and answers questions about it: availability,
 * brand and model, ownership, firmware state, motion-zone grids and which streaming paths to try.
 * parseDeviceInfoString fills the same fields from a '+'-delimited KEY=value string. It reuses or
 * builds the nested capability, settings, status, hardware and network objects, tracks a change
 * flag for each section, and installs a section only when one of its keys was found. Brand and
 * model are both cut from the hardware platform string, so every model-based check depends on CAM=
 * having been parsed or the hardware having been set. Sharing and privacy changes send
 * pipe-delimited commands through ConnectionManager before local sharing state is updated, and the
 * invitation, access and privacy lists are kept keyed by id.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renriza.im.ConnectionManager;
import com.renriza.util.MyStaticObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class TendDevice implements Device, Cloneable {

    @Expose
    @SerializedName("id")
    private String mDeviceId;

    @Expose
    @SerializedName("type")
    private String mType;

    @Expose
    @SerializedName("alias")
    private String mAlias;

    private boolean mIsAutoDonkDevice = false;

    /**
     * Starts non-null so that getSettings() returns an object on a fresh instance. setStatus,
     * share, unshare and the privacy methods dereference it without a null check.
     */
    @Expose
    @SerializedName("settings")
    private DeviceSettings mDeviceSettings = new DeviceSettings();

    @Expose
    @SerializedName("cap")
    private DeviceCapabilities mDeviceCapabilities;

    @Expose
    @SerializedName("status")
    private DeviceStatus mDeviceStatus;

    @Expose
    @SerializedName("hw")
    private DeviceHardware mDeviceHardware;

    @Expose
    @SerializedName("net")
    private DeviceNetwork mDeviceNetwork;

    @Expose
    @SerializedName("ownership")
    private DeviceOwnership mOwnership;

    /**
     * A Boolean wrapper, so it has three states; it stays null until a parse completes or
     * setDeviceInfoParsed is called, and isDeviceInfoParsed treats null as false.
     */
    private Boolean mIsDeviceInfoParsed;

    /**
     * Fallback for getNewFirmwareVersion. The parser stores the UP= value here, or an empty string
     * when UP= is absent.
     */
    private String mNewFirmwareVersion;

    /**
     * Reset to FIRMWARE_STATUS_UNKNOWN at the start of each parse. It then becomes out of date or
     * up to date depending on whether UP= is present.
     */
    private FirmwareStatusType mFirmwareStatus;

    private List<AudioTrack> audioTrackList;

    private List<UserAccess> userAccessList;
    private List<UserInvitation> userInvitationList;
    private List<DevicePrivacy> devicePrivacyList;

    /**
     * A Hashtable synchronizes each call on its own and rejects null keys and values, so any put
     * here needs non-null strings.
     */
    final Hashtable<String, String> modifyDeviceCommandItems = new Hashtable<>();

    /**
     * Upsert keyed by invitation id. Invitations with a null id are ignored, and the list is
     * created on first use, so this method never fails on a fresh device.
     */
    void addUserInvitation(UserInvitation userInvitation) {
        if (userInvitation == null || userInvitation.getId() == null) {
            return;
        }
        if (userInvitationList == null) {
            userInvitationList = new ArrayList<>();
        }
        // Only the first invitation with the same id is replaced and the method returns at once.
        // If no id matches, the new invitation is appended at the end.
        for (int i = 0; i < userInvitationList.size(); i++) {
            UserInvitation userInvitation1 = userInvitationList.get(i);
            if (userInvitation.getId().equals(userInvitation1.getId())) {
                userInvitationList.set(i, userInvitation);
                return;
            }
        }
        userInvitationList.add(userInvitation);
    }

    /**
     * Maps status and power to an Availability in a fixed order. No status or not online gives
     * OFFLINE. Online with no power info gives AVAILABLE. Power info with a null sleep mode gives
     * UNKNOWN. Otherwise the sleep mode decides the result.
     */
    @Override
    public Availability availability() {
        DeviceStatus deviceStatus = getStatus();
        if(deviceStatus == null || !deviceStatus.isOnline()) {
            return Availability.OFFLINE;
        }

        /*
         * Without power info the device is treated as available.
         */
        boolean didSetAvailable = false;
        Availability availability = Availability.AVAILABLE;
        DevicePowerStatus powerStatus = deviceStatus.getPower();
        if(powerStatus == null) {
            return availability;
        }
        // Missing power info counts as available, but a power object that has no sleep mode counts
        // as unknown. The two cases are handled differently on purpose.
        if(powerStatus.getSleepMode() == null) {
            return Availability.UNKNOWN;
        }

        switch (powerStatus.getSleepMode()) {
            case FULL_POWER:
                availability = Availability.AVAILABLE;
                didSetAvailable = true;
                break;

            case FULL_POWER_BOOT:
                availability = Availability.BOOTING_UP;
                didSetAvailable = true;
                break;

            case LOW_POWER_DEEP_SLEEP:
                availability = Availability.SLEEPING;
                didSetAvailable = true;
                break;
        }

        // Sleep modes that the switch does not list leave didSetAvailable false. Those modes
        // therefore return UNKNOWN rather than the AVAILABLE default set above.
        if(didSetAvailable) {
            return availability;
        }

        return Availability.UNKNOWN;
    }

    /**
     * super.clone copies every field by reference. Only the settings object is then replaced with
     * its own clone, so capabilities, status, hardware, network, ownership, the lists and the
     * Hashtable stay shared with the original object.
     */
    @Override
    public TendDevice clone() {
        TendDevice clone = null;
        try {
            clone = (TendDevice) super.clone();
            if(clone != null) {
                if(mDeviceSettings != null) {
                    clone.mDeviceSettings = mDeviceSettings.clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here. The catch exists
            // only to satisfy the checked exception; if it ever ran, the method would return null.
            e.printStackTrace();
        }
        return clone;
    }

    /**
     * Removes every invitation whose id equals the given id, not just the first. A null list or a
     * null id returns without doing anything.
     */
    void deleteUserInvitation(String inviteIdTobeDeleted) {
        if(userInvitationList == null || inviteIdTobeDeleted == null) {
            return;
        }

        // The loop walks backwards so that removing index i does not shift the entries that are
        // still to be visited. Null entries in the list are skipped.
        for (int i = userInvitationList.size() - 1; i >= 0; i--) {
            UserInvitation invite = userInvitationList.get(i);
            if(invite != null) {
                if(inviteIdTobeDeleted.equals(invite.getId())) {
                    userInvitationList.remove(i);
                }
            }
        }
    }

    /**
     * True only when the model name cut from the platform string equals one fixed name.
     * getModelName returns an empty string rather than null, so calling equals on it is always
     * valid.
     */
    @Override
    public boolean fullDuplexAudioCapable() {
        String modelName = getModelName();
        return modelName.equals("GT-RTL8735BDM-II");
    }

    @Override
    public List<AudioTrack> getAudioTrackList() {
        return audioTrackList;
    }

    /**
     * Takes the text before the single ':' in the hardware platform string. For example, "Foo :
     * Bar7" gives "Foo". StringTokenizer skips empty tokens, so "Foo::Bar7" still counts as two
     * tokens, while "Foo:" gives one token and the result is "". The method never returns null.
     */
    @Override
    public String getBrandName() {
        String brandName = "";
        DeviceHardware hardware = mDeviceHardware;
        if(hardware !=null) {
            String platform = hardware.getPlatform();
            if(platform != null && !platform.isEmpty()) {
                StringTokenizer tokenizer = new StringTokenizer(platform, ":");
                int count = tokenizer.countTokens();
                if(count == 2) {
                    String brandName1 = tokenizer.nextToken().trim();
                    brandName = brandName1;
                }
            }
        }
        return brandName;
    }

    @Override
    public DeviceCapabilities getCapabilities() {
        return mDeviceCapabilities;
    }

    @Override
    public String getDeviceAlias() {
        return mAlias;
    }

    @Override
    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public DeviceOwnership getDeviceOwnership() {
        return mOwnership;
    }

    @Override
    public List<DevicePrivacy> getDevicePrivacyList() {
        return devicePrivacyList;
    }

    @Override
    public FirmwareStatusType getFirmwareStatus() {
        return mFirmwareStatus;
    }

    @Override
    public DeviceHardware getHardware() {
        return mDeviceHardware;
    }

    /**
     * Uses the same two-token rule as getBrandName but returns the second token, trimmed. For
     * example, "Foo : Bar7" gives "Bar7". A missing platform, or one with any token count other
     * than two, gives "".
     */
    @Override
    public String getModelName() {
        String modelName = "";
        DeviceHardware hardware = mDeviceHardware;
        if(hardware !=null) {
            String platform = hardware.getPlatform();
            if(platform != null && !platform.isEmpty()) {
                StringTokenizer tokenizer = new StringTokenizer(platform, ":");
                int count = tokenizer.countTokens();
                if(count == 2) {
                    tokenizer.nextToken();
                    modelName = tokenizer.nextToken().trim();
                }
            }
        }
        return modelName;
    }

    @Override
    public DeviceNetwork getNetwork() {
        return mDeviceNetwork;
    }

    /**
     * The upgrade version stored in the hardware firmware info wins when that object chain exists,
     * even if its version is null. Otherwise the method falls back to the value the parser kept in
     * mNewFirmwareVersion.
     */
    @Override
    public String getNewFirmwareVersion() {
        DeviceHardware hardware = mDeviceHardware;
        if(hardware!=null) {
            FirmwareInfo fi = hardware.getFirmwareInfo();
            if (fi != null) {
                FirmwareUpgradeAvailable upgradeAvail = fi.getUpgradeAvailable();
                if (upgradeAvail != null) {
                    return upgradeAvail.getVersion();
                }
            }
        }

        return mNewFirmwareVersion;
    }

    /**
     * @return - Getter with lazy initializer for the mDeviceHardware field
     */
    DeviceHardware getOrInitHardware() {
        // The parser writes through this getter, so each setter lands on the hardware object the
        // device keeps rather than on a temporary one that would be discarded.
        if(mDeviceHardware == null) {
            mDeviceHardware = new DeviceHardware();
        }
        return mDeviceHardware;
    }

    /**
     * Requires capabilities and cam capabilities to be set, because both are dereferenced
     * directly. The raw value is matched by a linear scan over PTZType.values(), and a value with
     * no matching constant gives INVALID.
     */
    @Override
    public PTZType getPTZType() {
        int ptzTypeRaw = mDeviceCapabilities.getCamCapabilities().getPtzType();
        Device.PTZType ptzType = Device.PTZType.INVALID;

        for (PTZType t : PTZType.values()) {
            if(t.getValue() == ptzTypeRaw) {
                ptzType = t;
                break;
            }
        }

        return ptzType;
    }

    @Override
    public DeviceSettings getSettings() {
        return mDeviceSettings;
    }

    @Override
    public DeviceStatus getStatus() {
        return mDeviceStatus;
    }

    @Override
    public List<UserAccess> getUserAccessList() {
        return userAccessList;
    }

    @Override
    public List<UserInvitation> getUserInvitationList() {
        return userInvitationList;
    }

    /**
     * The check is true when the brand cut from the platform string starts with a fixed lower-case
     * prefix, compared case-insensitively.
     */
    @Override
    public boolean isAPCam() {
        boolean isApCam = false;
        String brandName = getBrandName();
        if(brandName == null) {
            return false;
        }
        // Locale.ENGLISH keeps lower-casing independent of the phone's locale. Under a Turkish
        // locale, for example, an upper-case 'I' would not fold to 'i'.
        String brandNameLowerCase = brandName.toLowerCase(Locale.ENGLISH);
        if(brandNameLowerCase.startsWith("renriza")) {
            isApCam  = true;
        }
        return isApCam;
    }

    @Override
    public boolean isAutoDonk() {
        return mIsAutoDonkDevice;
    }

    /**
     * True only for one exact brand and model pair, both cut from the platform string. The
     * comparison is case-sensitive, and an empty brand or model from an unparsed platform never
     * matches.
     */
    @Override
    public boolean isBambino() {
        String brandName = getBrandName();
        if(brandName == null) {
            return false;
        }

        String seriesName = getModelName();
        if(seriesName == null) {
            return false;
        }

        if(brandName.equals("Imogen") && seriesName.equals("Bambino")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDeviceInfoParsed() {
        return mIsDeviceInfoParsed!=null && mIsDeviceInfoParsed ;
    }

    /**
     * Reads the hidden flag from the sharing settings. Both the settings and the sharing object
     * must be non-null; setStatus is one shown path that creates the sharing object.
     */
    @Override
    public boolean isDevicePrivate() {
        return getSettings().getSharing().isHidden();
    }

    /**
     * Ownership is decided by user id when both ids are non-empty. The alias comparison is used
     * only when either id is missing or empty.
     */
    @Override
    public boolean isMyDevice() {
        if(mOwnership == null) {
            return false;
        }

        AuthenticationManager authManager = AuthenticationManager.getInstance();
        RenrizaUser currentUser = authManager.getCurrentUser();
        if(currentUser == null) {
            return false;
        }
        String deviceOwnershipId = mOwnership.getOwnerId();
        String currentUserId = currentUser.getUserId();

        // When both ids exist their comparison is final. For example, owner "u1" and current user
        // "u2" return false even if the aliases match.
        if(deviceOwnershipId != null && !deviceOwnershipId.isEmpty()
                && currentUserId != null && !currentUserId.isEmpty()) {
            return deviceOwnershipId.equals(currentUserId);
        }

        // This alias fallback also requires both values to be non-empty. Two empty aliases
        // therefore never count as a match.
        String deviceOwnershipName = mOwnership.getOwnerAlias();
        String currentUserName = currentUser.getAlias();

        if(deviceOwnershipName == null || deviceOwnershipName.isEmpty() ||
                currentUserName == null || currentUserName.isEmpty()) {
            return false;
        }
        return deviceOwnershipName.equals(currentUserName);
    }

    /**
     * @return - Makes sure the full parameter heirarchy is not null before
     * deep calling any of its methods
     */
    @Override
    public boolean isNewFirmwareAvailable() {
        // Availability here means only that an UpgradeAvailable object exists. The parser creates
        // one whenever UP= is present, and this check does not look at its version.
        return mDeviceHardware!=null && mDeviceHardware.getFirmwareInfo()!=null
                && mDeviceHardware.getFirmwareInfo().getUpgradeAvailable()!=null ;
    }

    /**
     * @param grid take in a byte grid of data and convert it to the most condensed form to be sent to the device
     * @return a byte string of condensed Motion Zone data. This should then be sent to the cam
     */
    @Override
    public String motionZoneMaskFromGrid(byte[][] grid) {
        // The grid must not be null. Its width is read from row 0 alone, so all rows are expected
        // to have that same length.
        int polarH = grid.length;  // this is the number of rows. rows number is the vertical
        if (polarH <= 0) {
            return null;
        }

        int polarW = grid[0].length; // this is the number of columns
        if (polarW <= 0) {
            return null;
        }

        DeviceCapabilities deviceCapabilities = mDeviceCapabilities;
        if(deviceCapabilities == null) {
            return null;
        }
        CamCapabilities camCapabilities = deviceCapabilities.getCamCapabilities();
        if(camCapabilities == null) {
            return null;
        }

        // Each grid dimension must divide the device's full mask dimension exactly. For example,
        // with a 40x30 mask, a grid of 10 columns by 5 rows passes (40%10=0, 30%5=0). A grid of 12
        // columns fails because 40%12=4, and the method returns null.
        int totalW = deviceCapabilities.getCamCapabilities().getMotionZoneMaskWidth();
        int totalH = deviceCapabilities.getCamCapabilities().getMotionZoneMaskHeight();

        // make sure this grid is usable
        if (totalW <= 0 ||
                polarW > totalW ||
                totalW % polarW != 0 ||

                totalH <= 0 ||
                polarH > totalH ||
                totalH % polarH != 0) {
            return null;
        }

        // Convert the grid to the full mask size before encoding it
        byte[][] convertedGrid = MotionZoneMaskUtil.safeConvertGrid(grid, totalH, totalW);
        // The grid is scaled up to the full mask size before encoding, so the encoded string
        // always describes a grid of totalH rows by totalW columns, whatever grid size the caller
        // used.
        if(convertedGrid == null) {
            return null;
        }
        String encodedMotionZoneGrid = MotionZoneMaskUtil.encode(convertedGrid, totalH, totalW);

        return encodedMotionZoneGrid;
    }

    /**
     * Each key is read from devInfoStr with '+' as the pair delimiter, and a null result is
     * treated as the key being absent. Every lookup sits in its own try block, so one bad value
     * skips only that field. The caching argument is not read in this method.
     */
    void parseDeviceInfoString(String devInfoStr, boolean caching) {
        LogUtils.println("><><><><>< parseDeviceInfoString");

        // Set before any lookup. If the UP= block throws, the status stays UNKNOWN instead of
        // keeping the value from an earlier parse.
        mFirmwareStatus = Device.FirmwareStatusType.FIRMWARE_STATUS_UNKNOWN;

        try {
            // DEVICEID= is read first because the firmware blocks further down copy mDeviceId into
            // the firmware info objects.
            String s = MyStaticObject.getValueStr("DEVICEID=", devInfoStr, "+");
            if (s != null) {
                mDeviceId = s;
            }
        } catch (Exception e) {
        }

        try {
            // The platform string stored here drives getBrandName and getModelName. Later in this
            // method it also feeds the view-mode fallback and the auto-adjust model list, so it
            // must be parsed before those blocks.
            String s = MyStaticObject.getValueStr("CAM=", devInfoStr, "+");
            if (s != null) {
                getOrInitHardware().setPlatform(s);
            }
        } catch (Exception e) {
        }

        try {
            // Stored as a separate hardware field. It is not the model name that the model checks
            // use, because those cut their name from the platform string.
            String s = MyStaticObject.getValueStr("MODEL=", devInfoStr, "+");
            if (s != null) {
                getOrInitHardware().setModel(s);
            }
        } catch (Exception e) {
        }

        try {
            String s = MyStaticObject.getValueStr("PARTNER=", devInfoStr, "+");
            if(s != null) {
                getOrInitHardware().setPartnerId(s);
            }
        } catch (Exception e) {
        }

        try {
            // The presence of UP= marks the firmware out of date and creates the firmware info and
            // upgrade objects that isNewFirmwareAvailable and getNewFirmwareVersion read.
            String s = MyStaticObject.getValueStr("UP=", devInfoStr, "+");
            if (s != null) {
                mNewFirmwareVersion = s;
                mFirmwareStatus = Device.FirmwareStatusType.FIRMWARE_STATUS_OUT_OF_DATE;

                DeviceHardware hardware = getOrInitHardware();
                FirmwareInfo firmwareInfo = hardware.getOrInitFirmwareInfo();
                // The device id is copied into the firmware objects only when it differs from
                // theirs, so an equal id is not written again.
                if(mDeviceId != null && !mDeviceId.equals(firmwareInfo.getDeviceId())) {
                    firmwareInfo.setDeviceId(mDeviceId);
                }

                FirmwareUpgradeAvailable upgradeAvailable = firmwareInfo.getOrInitUpgradeAvailable();
                if(mDeviceId != null && !mDeviceId.equals(upgradeAvailable.getDeviceId())) {
                    upgradeAvailable.setDeviceId(mDeviceId);
                }
                upgradeAvailable.setVersion(mNewFirmwareVersion);

            } else {
                // When UP= is absent the firmware counts as up to date. The empty version string
                // set here is what getNewFirmwareVersion returns when the hardware holds no
                // upgrade object.
                mNewFirmwareVersion = "";
                mFirmwareStatus = Device.FirmwareStatusType.FIRMWARE_STATUS_UP_TO_DATE;
            }
        } catch (Exception e) {
        }

        try {
            // CURVER= is written to two places: the hardware firmware version and the firmware
            // info current version.
            String s = MyStaticObject.getValueStr("CURVER=", devInfoStr, "+");
            if (s != null) {
                DeviceHardware hardware = getOrInitHardware();
                hardware.setFirmwareVersion(s);

                FirmwareInfo firmwareInfo = hardware.getOrInitFirmwareInfo();
                if(mDeviceId != null && !mDeviceId.equals(firmwareInfo.getDeviceId())) {
                    firmwareInfo.setDeviceId(mDeviceId);
                }
                firmwareInfo.setCurrentVersion(s);
            }
        } catch (Exception e) {
        }

        try {
            String s = MyStaticObject.getValueStr("GEO_LAT=", devInfoStr, "+");
            if (s != null) {
                // A value that is not numeric makes Double.valueOf throw, which leaves the
                // latitude unchanged.
                getOrInitHardware().setLatitude(Double.valueOf(s));
            }
        } catch (Exception e) {
        }

        try {
            String s = MyStaticObject.getValueStr("GEO_LON=", devInfoStr, "+");
            if (s != null) {
                getOrInitHardware().setLongitude(Double.valueOf(s));
            }
        } catch (Exception e) {
        }

        // Network start
        try {
            // The network section works on the existing objects when they exist. New objects are
            // attached only if at least one network key was found, so a string with no network
            // keys leaves mDeviceNetwork untouched.
            DeviceNetwork deviceNetworkTmp = getNetwork();
            if(deviceNetworkTmp == null) {
                deviceNetworkTmp = new DeviceNetwork();
            }
            DeviceNetworkEth deviceNetworkEth = deviceNetworkTmp.getEthernet();
            if(deviceNetworkEth == null) {
                deviceNetworkEth = new DeviceNetworkEth();
            }

            boolean networkChanged = false;
            try {
                String s = MyStaticObject.getValueStr("MAC=", devInfoStr, "+");
                if(s != null) {
                    deviceNetworkEth.setMac(s);
                    networkChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("LIP=", devInfoStr, "+");
                if(s != null) {
                    deviceNetworkEth.setLip(s);
                    networkChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("LPORT=", devInfoStr, "+");
                if(s != null) {
                    // A port that fails Integer.parseInt throws before networkChanged is set, so
                    // that key alone is skipped.
                    deviceNetworkEth.setLport(Integer.parseInt(s));
                    networkChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("GIP=", devInfoStr, "+");
                if(s != null) {
                    deviceNetworkEth.setGip(s);
                    networkChanged = true;
                }
            } catch (Exception e) {
            }

            // The presence of UIP= is recorded here and used later as the P2P direct streaming
            // capability, so that capability depends on this block running first.
            boolean p2pIsEnabled = false;
            try {
                String s = MyStaticObject.getValueStr("UIP=", devInfoStr, "+");
                if(s != null) {
                    p2pIsEnabled = true;
                    deviceNetworkEth.setUip(s);
                    networkChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("UPORT=", devInfoStr, "+");
                if(s != null) {
                    deviceNetworkEth.setUport(Integer.parseInt(s));
                    networkChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("APSSID=", devInfoStr, "+");
                if(s != null) {
                    deviceNetworkEth.setWifiName(s);
                    networkChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("WIFI_STRENGTH=", devInfoStr, "+");
                if(s != null) {
                    deviceNetworkEth.setWifiStrength(Integer.parseInt(s));
                    networkChanged = true;
                }
            } catch (Exception e) {
            }

            // An existing ethernet object was already changed in place. Setting it again matters
            // when it was newly created, and the same holds for the network object below.
            if(networkChanged) {
                deviceNetworkTmp.setEthernet(deviceNetworkEth);
            }
            if(networkChanged) {
                setNetwork(deviceNetworkTmp);
            }




            // Device Power Status Start

            boolean statusChanged = false;
            // The status object is created and stored at once, but a newly created power object is
            // attached only if at least one power key was accepted.
            if(mDeviceStatus == null) {
                mDeviceStatus = new DeviceStatus();
            }
            DevicePowerStatus devicePowerStatus = mDeviceStatus.getPower();
            if(devicePowerStatus == null) {
                devicePowerStatus = new DevicePowerStatus();
            }

            try {
                String s = MyStaticObject.getValueStr("PWR_SLEEP_MODE=", devInfoStr, "+");
                LogUtils.println("><><><><>< parseDeviceInfoString sleepMode: "+s);
                if(s != null) {
                    devicePowerStatus.setSleepMode(s);
                    LogUtils.println("><><><><>< parseDeviceInfoString devicePowerStatus.sleepMode: "+ devicePowerStatus.getSleepMode());
                    statusChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("PWR_SRC=", devInfoStr, "+");
                if(s != null) {
                    devicePowerStatus.setPowerSource(s);
                    statusChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("BATT_LV=", devInfoStr, "+");
                if(s != null) {
                    try {
                        int batteryLevel = Integer.parseInt(s);
                        // Each power reading is stored only if the power object's range check
                        // accepts it. An out-of-range value is dropped and does not set
                        // statusChanged.
                        if(devicePowerStatus.isBattLvValueValid(batteryLevel)) {
                            devicePowerStatus.setBatteryLevel(batteryLevel);
                            statusChanged = true;
                        }
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String s = MyStaticObject.getValueStr("BATT_CHRG_MW=", devInfoStr, "+");
                if(s != null) {
                    try {
                        int batteryChargeMw = Integer.parseInt(s);
                        if(devicePowerStatus.isBattChrgMwValueValid(batteryChargeMw)) {
                            devicePowerStatus.setBatteryChargeMw(batteryChargeMw);
                            statusChanged = true;
                        }
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String s = MyStaticObject.getValueStr("SOLAR_PWR_MW=", devInfoStr, "+");
                if(s != null) {
                    try {
                        int solarPowerMw = Integer.parseInt(s);
                        if(devicePowerStatus.isSolarPwrMwValueValid(solarPowerMw)) {
                            devicePowerStatus.setSolarPowerMw(solarPowerMw);
                            statusChanged = true;
                        }
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String s = MyStaticObject.getValueStr("BATT_LV_TH_FW_UPG=", devInfoStr, "+");
                if(s != null) {
                    try {
                        int batLvThFwUpg = Integer.parseInt(s);
                        if(devicePowerStatus.isBattLvThFwUpgValueValid(batLvThFwUpg)) {
                            devicePowerStatus.setBatteryLevelThresholdForFirmwareUpgrade(batLvThFwUpg);
                            statusChanged = true;
                        }
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String s = MyStaticObject.getValueStr("BATT_TMP=", devInfoStr, "+");
                if(s != null) {
                    try {
                        int battTmp = Integer.parseInt(s);
                        // The battery temperature goes through no range check, so any integer that
                        // parses is stored.
                        devicePowerStatus.setBattTmp(battTmp);
                        statusChanged = true;
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(statusChanged) {
                if(mDeviceStatus != null) {
                    mDeviceStatus.setPower(devicePowerStatus);
                }
            }

            // Device Power Status End


            //Capabilities and Settings Start ----------------------------------------------
            boolean capabilitiesChanged = false;
            boolean settingsChanged     = false;

            // The capability and settings objects are working copies. They are either the live
            // objects, changed in place, or new ones that are installed at the end only when the
            // matching changed flag is set.
            DeviceCapabilities deviceCapabilities = getCapabilities();
            DeviceSettings     deviceSettings     = getSettings();

            if(deviceCapabilities == null) {
                deviceCapabilities = new DeviceCapabilities();
            }

            if(deviceSettings == null) {
                deviceSettings = new DeviceSettings();
            }

            try {
                String s = MyStaticObject.getValueStr("display_name=", devInfoStr, "+");
                if(s != null) {
                    // The display name arrives URL-encoded, and URLDecoder turns "%20" into a
                    // space. A '+' could not appear inside it because '+' is the pair delimiter.
                    s = URLDecoder.decode(s, "UTF-8");
                    getSettings().setDisplayName(s);
                    settingsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("TZ=", devInfoStr, "+");
                if(s != null) {
                    getSettings().setTimezone(s);
                    settingsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                // The lookup result goes to the setter without a null check, so a missing AES=
                // hands null to it and still marks the settings as changed. The same key is
                // applied again to the cam settings further down.
                String s = MyStaticObject.getValueStr("AES=", devInfoStr, "+");
                deviceSettings.setAesKey(s);
                settingsChanged = true;
            } catch (Exception e) {
            }


            // Video settings start ---------
            CamCapabilities camCapabilities = deviceCapabilities.getCamCapabilities();
            // Cam capabilities and cam settings follow the same reuse-or-create pattern, with
            // their own flags that feed the device-level flags afterwards.
            CamSettings camSettings = deviceSettings.getCamSettings();

            if(camCapabilities == null) {
                camCapabilities = new CamCapabilities();
            }

            if(camSettings == null) {
                camSettings = new CamSettings();
            }

            boolean camCapsChanged     = false;
            boolean camSettingsChanged = false;


            try {
                // The presence of AUT= marks auto adjust as supported, and the value "1" enables
                // it in the settings. When the key is absent, the capability is set to false, and
                // the capabilities count as changed either way.
                String s = MyStaticObject.getValueStr("AUT=", devInfoStr, "+");
                if(s != null) {
                    camCapabilities.setVideoAutoAdjust(true);
                    boolean autoAdjustEnabled = s.equals("1");
                    camSettings.setVideoAutoAdjust(autoAdjustEnabled);
                    camSettingsChanged = true;
                } else {
                    camCapabilities.setVideoAutoAdjust(false);
                }
                camCapsChanged = true;
            } catch (Exception e) {
            }

            try {

                // Format is colon-separated "WxH" entries followed by a selected index. For
                // example, "640x480:1280x720:1" builds two resolutions and selects index 1, which
                // is 1280x720. At least two tokens are needed, meaning one resolution plus the
                // index.
                String s = MyStaticObject.getValueStr("SIZE=", devInfoStr, "+");

                if (s != null) {
                    StringTokenizer tokenizer = new StringTokenizer(s, ":");
                    int size = tokenizer.countTokens();
                    if(size >= 2) {

                        List<Resolution> resolutions = new ArrayList<Resolution>();

                        for (int i = 0; i < size - 1; i++) {
                            String rez = tokenizer.nextToken();
                            String[] dems = rez.split("x");
                            int width = Integer.parseInt(dems[0]);
                            int height = Integer.parseInt(dems[1]);
                            Resolution resolution = new Resolution(rez, rez, width, height);
                            resolutions.add(resolution);
                        }

                        camCapabilities.setResolutionList(resolutions);
                        camCapsChanged = true;

                        // The index is parsed after the list is stored, so a bad index keeps the
                        // new resolution list but selects nothing. An out-of-range index is
                        // clamped: 5 becomes 1 and -2 becomes 0 in the example above.
                        int camIndex = Integer.parseInt(tokenizer.nextToken());
                        if (camIndex < 0) {
                            camIndex = 0;
                        }
                        if (camIndex >= resolutions.size()) {
                            camIndex = resolutions.size() - 1;
                        }
                        Resolution camResolution = resolutions.get(camIndex);
                        camSettings.setResolution(camResolution);
                        camSettingsChanged = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Expects exactly "min:max:current". Min and max go to the capabilities and the
                // current value to the settings; any other token count ignores the key.
                String s = MyStaticObject.getValueStr("FPS=", devInfoStr, "+");
                if(s != null) {
                    StringTokenizer tokenizer = new StringTokenizer(s, ":");
                    int fpsCount = tokenizer.countTokens();
                    if(fpsCount == 3) {
                        double fpsMin = Double.parseDouble(tokenizer.nextToken().trim());
                        double fpsMax = Double.parseDouble(tokenizer.nextToken().trim());
                        double fpsRem = Double.parseDouble(tokenizer.nextToken().trim());
                        camCapabilities.setFpsMin(fpsMin);
                        camCapabilities.setFpsMax(fpsMax);
                        camSettings.setFps(fpsRem);
                        camSettingsChanged = true;
                        camCapsChanged = true;
                    }
                }
            } catch (Exception e) {
            }

            try {
                // Quality uses the same "min:max:current" layout as FPS, parsed as integers.
                String s = MyStaticObject.getValueStr("QTY=", devInfoStr, "+");
                if(s != null) {
                    StringTokenizer tokenizer = new StringTokenizer(s, ":");
                    int qualityCount = tokenizer.countTokens();
                    if(qualityCount == 3) {
                        int qualityMin = Integer.parseInt(tokenizer.nextToken().trim());
                        int qualityMax = Integer.parseInt(tokenizer.nextToken().trim());
                        int qualityRem = Integer.parseInt(tokenizer.nextToken().trim());
                        camCapabilities.setQualityMin(qualityMin);
                        camCapabilities.setQualityMax(qualityMax);
                        camSettings.setQuality(qualityRem);
                        camSettingsChanged = true;
                        camCapsChanged = true;
                    }
                }
            } catch (Exception e) {
            }

            try {
                // Reads every colon-separated rotation as an integer. A single token that does not
                // parse discards the whole list, and an empty value gives an empty list.
                String s = MyStaticObject.getValueStr("RTE=", devInfoStr, "+");
                if(s != null) {
                    StringTokenizer tokenizer = new StringTokenizer(s, ":");
                    List<Integer> rotationList = new ArrayList<Integer>();
                    while(tokenizer.hasMoreTokens()) {
                        int r = Integer.parseInt(tokenizer.nextToken().trim());

                        rotationList.add(r);
                    }
                    camCapabilities.setRotationList(rotationList);
                    camCapsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("ROTATE=", devInfoStr, "+");
                if(s != null) {
                    camSettings.setRotation(Rotation.fromValue(Integer.parseInt(s)));
                    camSettingsChanged = true;
                }
            } catch (Exception e) {
            }

            // Copies the UIP= result from the network section for use in the RTP block below.
            boolean p2p = p2pIsEnabled;
            try {
                // IR is supported only when IRE= is exactly "1". LED_IR= is read only in that
                // case, so an IR mode sent by a device without IR is ignored.
                boolean irSupported = "1".equals(MyStaticObject.getValueStr("IRE=", devInfoStr, "+"));
                camCapabilities.setIrAvailable(irSupported);

                if(irSupported) {
                    try {
                        String s = MyStaticObject.getValueStr("LED_IR=", devInfoStr, "+");
                        if(s != null) {
                            int irMode = Integer.parseInt(s);
                            camSettings.setIrMode(IRMode.fromValue(irMode));
                            camSettingsChanged = true;
                        }
                    } catch (Exception e) {
                    }
                }
                camCapsChanged = true;
            } catch (Exception e) {
            }

            try {
                // RTP is supported only when RTP= is exactly "1". The P2P direct flag is set
                // independently, from whether UIP= was present.
                camCapabilities.setRtpSupported("1".equals(MyStaticObject.getValueStr("RTP=", devInfoStr, "+")));

                // RTP direct streaming relies on the P2P address (UIP) being present
                camCapabilities.setP2PDirectSupported(p2p);
                camCapsChanged = true;
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("AES=", devInfoStr, "+");
                camSettings.setAesKey(s);
                camSettingsChanged = true;
            } catch (Exception e) {
            }

            try {
                // The presence of MD_SENS= marks motion as supported with a fixed sensitivity
                // range of 1 to 5. A value that does not parse still keeps the capability but
                // leaves the setting unchanged.
                String s = MyStaticObject.getValueStr("MD_SENS=", devInfoStr, "+");
                if(s != null) {
                    camCapabilities.setMotionSupported(true);
                    camCapabilities.setMotionSensitivityMin(1);
                    camCapabilities.setMotionSensitivityMax(5);
                    try {
                        camSettings.setMotionSensitivity(Integer.parseInt(s));
                        camSettingsChanged = true;
                    } catch (Exception e) {
                    }
                    camCapsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("MD_ENABLED=", devInfoStr, "+");
                // Always written: "Y" enables motion detection, and any other value or a missing
                // key disables it.
                camSettings.setMotionEnabled("Y".equals(s));
                camSettingsChanged = true;
            } catch (Exception e) {
            }

            try {
                // The mask width and height set here are the dimensions that
                // motionZoneMaskFromGrid and scaledDownMotionZoneGrid validate against and decode
                // with.
                String s = MyStaticObject.getValueStr("MOTION_ZONE_MASK_W=", devInfoStr, "+");
                if(s != null) {
                    camCapabilities.setMotionZoneMaskWidth(Integer.parseInt(s));
                    camCapsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("MOTION_ZONE_MASK_H=", devInfoStr, "+");
                if(s != null) {
                    camCapabilities.setMotionZoneMaskHeight(Integer.parseInt(s));
                    camCapsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("MOTION_ZONE_MASK=", devInfoStr, "+");
                if(s != null) {
                    camSettings.setMotionZoneMask(s);
                    camSettingsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("TIMESTAMP_LIVE_C=", devInfoStr, "+");
                if(s != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case, so every
                    // other value stores false. The _C keys fill capabilities and the plain keys
                    // fill settings.
                    camCapabilities.setBurnInTimestampLive(Boolean.valueOf(s));
                    camCapsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("TIMESTAMP_REC_C=", devInfoStr, "+");
                if(s != null) {
                    camCapabilities.setBurnInTimestampRecording(Boolean.valueOf(s));
                    camCapsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("TIMESTAMP_LIVE=", devInfoStr, "+");
                if(s != null) {
                    camSettings.setBurnInTimestampLive(Boolean.valueOf(s));
                    camSettingsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("TIMESTAMP_REC=", devInfoStr, "+");
                if(s != null) {
                    camSettings.setBurnInTimestampRecording(Boolean.valueOf(s));
                    camSettingsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                // PTZ= takes priority over PTZTYPE=. The value stored here is read by the
                // view-mode fallback below, so this block must run before it.
                String s = MyStaticObject.getValueStr("PTZ=", devInfoStr, "+");
                if(s == null) {
                    s = MyStaticObject.getValueStr("PTZTYPE=", devInfoStr, "+");
                }
                if(s != null) {
                    camCapabilities.setPtzType(Integer.parseInt(s));
                    camCapsChanged = true;
                }
            } catch (Exception e) {
            }

            try {
                // VMODES= is parsed as JSON. Without it, a default is built: one single-cam
                // viewport, one camera and one view mode chosen from the PTZ type.
                String s = MyStaticObject.getValueStr("VMODES=", devInfoStr, "+");

                ViewModes viewModes = null;

                if(s != null) {
                    viewModes = GsonUtils.getGson().fromJson(s, ViewModes.class);
                } else {
                    // without VMODES, derive the view modes from the ptz type
                    viewModes = new ViewModes();

                    // single Cam
                    List<ViewModes.ViewPortMode> viewPortList = new ArrayList<ViewModes.ViewPortMode>();
                    viewPortList.add(ViewModes.ViewPortMode.SINGLE_CAM);
                    viewModes.setViewPortModeList(viewPortList);

                    // 1 cam total
                    viewModes.setCams(1);

                    // ptz
                    int ptzType = camCapabilities.getPtzType();
                    // Compro platforms with ptz type 5 also use relative step rotation
                    DeviceHardware hardware = getOrInitHardware();
                    String platform = hardware.getPlatform();
                    // The relative step mode is chosen for PTZ type 6, or for type 5 when the
                    // platform starts with a fixed prefix. Any other type gives a fixed view.
                    boolean useRotatePtzStepRel = ptzType == 6 || (ptzType==5 && platform!=null && platform.startsWith("Compro"));
                    String ptzModeName = useRotatePtzStepRel ? "rotatePtzStepRel" : "fixedView";
                    List<List<String>> camModeList = new ArrayList<List<String>>();
                    List<String> camModeList1 = new ArrayList<String>();
                    camModeList1.add(ptzModeName);
                    camModeList.add(camModeList1);
                    viewModes.setCamModeList(camModeList);

                    List<ViewMode> camModeDefinitionList = new ArrayList<ViewMode>();
                    ViewMode viewMode = new ViewMode();
                    viewMode.setName(ptzModeName);
                    viewMode.setType(ViewModes.ViewModeType.getViewModeTypeByValue(ptzModeName));

                    camModeDefinitionList.add(viewMode);
                    viewModes.setCamModeDefinitionList(camModeDefinitionList);

                    // Format is "maxStep/z,p,t/z,p,t/...", with maxStep+1 steps after the first
                    // token. For example, "2/1,10,5/2,20,8/3,30,12" gives zoom 0 to 2, zoom list
                    // [1,2,3], pan ±30 and tilt ±12, because each step overwrites pan and tilt and
                    // the last step wins.
                    String ptzRangeStr = MyStaticObject.getValueStr("PTZRANGE=", devInfoStr, "+");
                    if (ptzRangeStr != null) {
                        StringTokenizer ptzRangeTokenizer = new StringTokenizer(ptzRangeStr, "/");
                        if (ptzRangeTokenizer.countTokens() > 1) {
                            try {
                                String temp = ptzRangeTokenizer.nextToken();
                                temp = temp.trim();
                                int ms = Integer.parseInt(temp);
                                viewMode.setZoomMin(0);
                                viewMode.setZoomMax(ms);

                                List<Double> ptzZoomRangeList = new ArrayList<Double>();

                                for (int i = 0; i <= ms; i++) {
                                    // If fewer steps than maxStep+1 follow, nextToken throws. The
                                    // zoom list is then never set, while the zoom range and the
                                    // pan and tilt values from earlier steps stay on the view
                                    // mode.
                                    String oneStep = ptzRangeTokenizer.nextToken();
                                    if (oneStep != null) {
                                        StringTokenizer stepTokenizer = new StringTokenizer(oneStep, ",");
                                        double z = Double.parseDouble(stepTokenizer.nextToken().trim());
                                        double p = Double.parseDouble(stepTokenizer.nextToken().trim());
                                        double t = Double.parseDouble(stepTokenizer.nextToken().trim());

                                        viewMode.setPanMin(-p);
                                        viewMode.setPanMax(p);
                                        viewMode.setTiltMin(-t);
                                        viewMode.setTiltMax(t);

                                        ptzZoomRangeList.add(z);
                                    }
                                }

                                viewMode.setZoomList(ptzZoomRangeList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                camCapabilities.setViewModes(viewModes);
                camCapsChanged = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // VSTATE= is parsed as JSON. The default state instead uses the type of the first
                // mode definition from the view modes set just above, so it depends on that block
                // having stored view modes.
                String s = MyStaticObject.getValueStr("VSTATE=", devInfoStr, "+");

                ViewState viewState = null;

                if(s != null) {
                    viewState = GsonUtils.getGson().fromJson(s, ViewState.class);
                } else {

                    viewState = new ViewState();

                    // single Cam
                    viewState.setMode(ViewModes.ViewPortMode.SINGLE_CAM);
                    // 1 cam total
                    viewState.setCam(1);

                    ViewStateForCam vsc = new ViewStateForCam();
                    // ptz
                    ViewModes.ViewModeType ptzModeName = camCapabilities.getViewModes().getCamModeDefinitionList().get(0).getType();
                    // If the view modes carry no definition list, or an empty one, the lookup
                    // above throws. The exception is swallowed and no view state is stored.
                    vsc.setMode(ptzModeName);
                    if(ptzModeName != ViewModes.ViewModeType.ROTATE_PTZ_STEP_RELATIVE) {

                        // PTZSTATE= is read as exactly "pan,tilt,zoom", for example "10.5,-3,2".
                        // It is skipped for relative step mode, which keeps no absolute position.
                        String s2 = MyStaticObject.getValueStr("PTZSTATE=", devInfoStr, "+");

                        if (s2 != null) {
                            StringTokenizer stringTokenizer = new StringTokenizer(s2, ",");
                            int ts = stringTokenizer.countTokens();
                            if (ts == 3) {
                                String pan = stringTokenizer.nextToken();
                                String tilt = stringTokenizer.nextToken();
                                String zoom = stringTokenizer.nextToken();
                                vsc.setPan(Double.parseDouble(pan));
                                vsc.setTilt(Double.parseDouble(tilt));
                                vsc.setZoom(Double.parseDouble(zoom));
                            }
                        }
                    }
                    List<ViewStateForCam> camStateList = new ArrayList<ViewStateForCam>();
                    camStateList.add(vsc);
                    viewState.setCamStateList(camStateList);
                }
                camSettings.setViewState(viewState);
                camSettingsChanged = true;
            } catch (Exception e) {
            }


            // Motion Service Start
            DeviceServiceSettings motionServiceSettings = camSettings.getMotionServiceSettings()    ;
            // The motion service section reuses or creates its objects, and its flags feed into
            // the cam flags above it. The flags chain from notifications to motion service to cam
            // to device.
            DeviceServiceCapabilitiesSimple motionServiceCapabilities = camCapabilities.getMotionServiceCapabilities();

            if(motionServiceCapabilities == null) {
                motionServiceCapabilities = new DeviceServiceCapabilitiesSimple();
            }

            if(motionServiceSettings == null) {
                motionServiceSettings = new DeviceServiceSettings();
            }

            boolean msCapsUpdated = false;
            boolean msSettingsUpdated = false;
            boolean notificationCapsUpdated = false;

            try {
                // CLOUD_EXPIRE= holds 14 digits in the yyyyMMddHHmmss pattern and is read as UTC.
                // A value that does not fit the pattern throws and leaves the end time unchanged.
                String s = MyStaticObject.getValueStr("CLOUD_EXPIRE=", devInfoStr, "+");
                if(s!=null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date endDate = sdf.parse(s);
                    motionServiceCapabilities.setStorageServiceEndTime(endDate);
                    msCapsUpdated = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Notification Start
            NotificationCapabilities emailNotificationCapabilities = motionServiceCapabilities.getNotificationCapabilities();
            NotificationSettings notificationSettings = motionServiceSettings.getNotificationSettings();
            
            if(emailNotificationCapabilities == null) {
                emailNotificationCapabilities = new NotificationCapabilities();
            }

            if(notificationSettings == null) {
                notificationSettings = new NotificationSettings();
            }
            try {
                boolean supported = false;

                // The presence of NOTIFY_EMAIL= marks email notification as supported, and "Y"
                // enables it. Both notification kinds are stored on the same capabilities object,
                // despite its variable name.
                String s  = MyStaticObject.getValueStr("NOTIFY_EMAIL=", devInfoStr, "+");
                supported = s!=null;
                emailNotificationCapabilities.setEmailNotificationSupported(supported);
                notificationCapsUpdated = true;

                if(emailNotificationCapabilities.isEmailNotificationSupported()) {
                    notificationSettings.setEmailNotificationEnabled("Y".equals(s));
                    msSettingsUpdated = true;
                }

            } catch (Exception e) {
            }

            try {
                boolean supported = false;

                // Push notification follows the same rule: the key being present means supported,
                // and "Y" means enabled.
                String s = MyStaticObject.getValueStr("NOTIFY_PHONE=", devInfoStr, "+");
                supported = s!=null;
                emailNotificationCapabilities.setPushNotificationSupported(supported);
                notificationCapsUpdated = true;

                if(emailNotificationCapabilities.isPushNotificationSupported()) {
                    notificationSettings.setPushNotificationEnabled("Y".equals(s));
                    msSettingsUpdated = true;
                }

            } catch (Exception e) {
            }
            // Notification End
            
            if (notificationCapsUpdated) {
                // A notification change counts as a motion service capability change, so it also
                // reaches the cam capabilities below.
                motionServiceCapabilities.setNotificationCapabilities(emailNotificationCapabilities);
                msCapsUpdated = true;
            }
            
            if (msSettingsUpdated) {
                motionServiceSettings.setNotificationSettings(notificationSettings);
            }

            // Motion Service End
            if(msCapsUpdated) {
                camCapabilities.setMotionServiceCapabilities(motionServiceCapabilities);
                camCapsChanged = true;
            }

            if(msSettingsUpdated) {
                camSettings.setMotionServiceSettings(motionServiceSettings);
                camSettingsChanged = true;
            }
            // Video settings end

            // auto adjustable based on the model.

            boolean autoAdjustSupported = camCapabilities.isVideoAutoAdjustSupported();
            // When auto adjust is supported, all three auto-adjust flags are first reset to false.
            // They are then turned back on only for a fixed set of exact model names cut from the
            // platform string. Unlisted models keep false.
            if(autoAdjustSupported) {
                camCapabilities.setFpsAutoAdjustable(false);
                camCapabilities.setQualityAutoAdjustable(false);
                camCapabilities.setResolutionAutoAdjustable(false);

                String modelName = getModelName();
                if(modelName == null) {
                    // do nothing
                } else {
                    if (modelName.equals("Imogen-II")) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if (modelName.equals("Imogen-IV")) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if (modelName.equals("Imogen-V")) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if (modelName.equals("Imogen-VII")) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if (modelName.equals("Imogen-VI")) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if (modelName.equals("Imogen-VIII")) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if (modelName.equals("Imogen-IX")) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if (modelName.equals("Imogen-XI")) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if (modelName.equals("Imogen-A5")) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if ("Imogen-X860-I".equals(modelName)) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if ("Imogen-X860-II".equals(modelName)) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if ("Imogen-X860-III".equals(modelName)) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if ("Imogen-X860-IV".equals(modelName)) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if ("Imogen-A51".equals(modelName)) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if ("Imogen-AIT8328-I".equals(modelName)) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    } else if ("Imogen-AIT8328-III".equals(modelName)) {
                        camCapabilities.setFpsAutoAdjustable(true);
                        camCapabilities.setQualityAutoAdjustable(true);
                        camCapabilities.setResolutionAutoAdjustable(true);
                    }
                }
            }

            // The cam objects are attached to the working device objects only when something
            // changed. The device-level flags then decide whether those objects replace the stored
            // ones.
            if(camCapsChanged) {
                deviceCapabilities.setCamCapabilities(camCapabilities);
                capabilitiesChanged = true;
            }

            if(camSettingsChanged) {
                deviceSettings.setCamSettings(camSettings);
                settingsChanged = true;
            }
            // Video settings end ---------




            // Audio settings start ---------
            MicCapabilities micCapabilities = deviceCapabilities.getMicCapabilities();
            // MIC_C= JSON replaces the capabilities outright. Otherwise WITHMIC= set to "1"
            // creates default capabilities. When existing capabilities are present, MIC_S= or
            // MICENABLED= is still read even if withMic stays false.
            MicSettings     micSettings     = deviceSettings.getMicSettings();

            if(micSettings == null) {
                micSettings = new MicSettings();
            }

            boolean withMic = false;
            boolean micSettingsUpdated = false;
            try {
                String s = MyStaticObject.getValueStr("MIC_C=", devInfoStr, "+");
                if(s != null && s.length() > 0) {
                    micCapabilities = GsonUtils.getGson().fromJson(s, MicCapabilities.class);
                    withMic = true;
                } else {
                    s = MyStaticObject.getValueStr("WITHMIC=", devInfoStr, "+");
                    withMic = "1".equals(s);
                    if(withMic) {
                        micCapabilities = new MicCapabilities();
                    }
                }

                // MIC_S= JSON replaces the whole settings object. MICENABLED= is consulted only
                // when MIC_S= is absent, and only the value "1" enables the microphone.
                if(micCapabilities != null) {
                    s = MyStaticObject.getValueStr("MIC_S=", devInfoStr, "+");
                    if (s != null) {
                        micSettings = GsonUtils.getGson().fromJson(s, MicSettings.class);
                        micSettingsUpdated = true;
                    } else {
                        s = MyStaticObject.getValueStr("MICENABLED=", devInfoStr, "+");
                        if (s != null) {
                            boolean en = "1".equals(s);
                            micSettings.setEnabled(en);
                            micSettingsUpdated = true;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                // Codec names are colon-separated, and unknown names are dropped. A non-empty list
                // marks the mic as present even without MIC_C= or WITHMIC=, creating default
                // capabilities when needed.
                String s = MyStaticObject.getValueStr("MICCDLIST=", devInfoStr, "+");
                if (s != null) {

                    StringTokenizer tokenizer = new StringTokenizer(s, ":");
                    List<AudioCodec> audioCoedecList = new ArrayList<AudioCodec>();
                    while (tokenizer.hasMoreTokens()) {
                        String token = tokenizer.nextToken();
                        AudioCodec audioCodec = Device.AudioCodec.codecForStringValue(token.trim());
                        if (audioCodec != Device.AudioCodec.UNKNOWN) {
                            audioCoedecList.add(audioCodec);
                        }
                    }

                    if (!audioCoedecList.isEmpty()) {
                        if (micCapabilities == null) {
                            micCapabilities = new MicCapabilities();
                        }
                        micCapabilities.setCodecList(audioCoedecList);
                        withMic = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Mic capabilities are stored only when withMic is true. Existing capabilities that
            // were reused here are not written back unless one of the mic keys set that flag.
            if(withMic) {
                deviceCapabilities.setMicCapabilities(micCapabilities);
                capabilitiesChanged = true;
            }

            if(micSettingsUpdated) {
                deviceSettings.setMicSettings(micSettings);
                settingsChanged = true;
            }
            // Audio settings end ---------


            // Speaker settings start ---------
            SpkCapabilities speakerCapabilities = deviceCapabilities.getSpeakerCapabilities();
            // The speaker section is built up in order. ATB= and VOL= change the working object,
            // SPK_C= and SPK_S= may replace it, and SPKCDLIST= is applied last.
            SpkSettings     speakerSettings     = deviceSettings.getSpeakerSettings();

            if(speakerCapabilities == null) {
                speakerCapabilities = new SpkCapabilities();
            }

            if(speakerSettings == null) {
                speakerSettings = new SpkSettings();
            }

            boolean speakerCapsUpdated = false;
            boolean speakerSettingsUpdated = false;

            try {

                String s = MyStaticObject.getValueStr("ATB=", devInfoStr, "+");
                if (s != null) {
                    boolean atb = "1".equals(s);
                    speakerCapabilities.setTalkbackSupported(atb);
                    speakerCapsUpdated = true;
                }
            } catch (Exception e) {
            }

            try {
                // Volume is laid out as "current:min:max", which differs from the
                // "min:max:current" order used by FPS and QTY.
                String s = MyStaticObject.getValueStr("VOL=", devInfoStr, "+");

                if(s != null) {
                    StringTokenizer tokenizer = new StringTokenizer(s, ":");
                    int volumeCount = tokenizer.countTokens();
                    if(volumeCount == 3) {
                        int volumeRem = Integer.parseInt(tokenizer.nextToken().trim());
                        int volumeMin = Integer.parseInt(tokenizer.nextToken().trim());
                        int volumeMax = Integer.parseInt(tokenizer.nextToken().trim());
                        speakerCapabilities.setVolumeMin(volumeMin);
                        speakerCapabilities.setVolumeMax(volumeMax);
                        speakerSettings.setVolume(volumeRem);
                        speakerCapsUpdated       = true;
                        speakerSettingsUpdated   = true;
                    }
                }
            } catch (Exception e) {
            }

            try{
                // The JSON replaces the whole capabilities object, so any talkback or volume range
                // set above from ATB= or VOL= is lost when SPK_C= is present.
                String s = MyStaticObject.getValueStr("SPK_C=", devInfoStr, "+");
                if(s != null) {
                    speakerCapabilities = GsonUtils.getGson().fromJson(s, SpkCapabilities.class);
                    speakerCapsUpdated = true;
                }
            } catch (Exception e) {
            }

            try{
                // The JSON replaces the settings object, and that volume setting is lost in the
                // same way. setFromJson() is called on the freshly parsed object before it is
                // used.
                String s = MyStaticObject.getValueStr("SPK_S=", devInfoStr, "+");
                if(s != null) {
                    speakerSettings = GsonUtils.getGson().fromJson(s, SpkSettings.class);
                    speakerSettings.setFromJson();
                    speakerSettingsUpdated = true;
                }
            } catch (Exception e) {
            }


            try {
                // Runs after SPK_C= so that the codec list lands on whichever capabilities object
                // is final. An all-unknown list changes nothing.
                String s = MyStaticObject.getValueStr("SPKCDLIST=", devInfoStr, "+");

                if (s != null) {

                    StringTokenizer tokenizer = new StringTokenizer(s, ":");
                    List<AudioCodec> audioCoedecList = new ArrayList<AudioCodec>();
                    while (tokenizer.hasMoreTokens()) {
                        String token = tokenizer.nextToken();
                        AudioCodec audioCodec = Device.AudioCodec.codecForStringValue(token.trim());
                        if (audioCodec != Device.AudioCodec.UNKNOWN) {
                            audioCoedecList.add(audioCodec);
                        }
                    }

                    if (!audioCoedecList.isEmpty()) {
                        speakerCapabilities.setCodecList(audioCoedecList);
                        speakerCapsUpdated = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            if(speakerCapsUpdated) {
                deviceCapabilities.setSpeakerCapabilities(speakerCapabilities);
                capabilitiesChanged = true;
            }

            if(speakerSettingsUpdated) {
                deviceSettings.setSpeakerSettings(speakerSettings);
                settingsChanged = true;
            }
            // Speaker settings end ---------


            // Wifi Extend settings start ---------
            WifiExtenderCapabilities wifiExtendCapabilities = deviceCapabilities.getWifiExtendCapabilities();
            WifiExtenderSettings     wifiExtendSettings     = deviceSettings.getWifiExtenderSettings();

            if(wifiExtendCapabilities == null) {
                wifiExtendCapabilities = new WifiExtenderCapabilities();
            }

            if(wifiExtendSettings == null) {
                wifiExtendSettings = new WifiExtenderSettings();
            }

            boolean wifiExtendCapsUpdated = false;
            boolean wifiExtendSettingsUpdated = false;

            try {

                // Only the presence of WRX= triggers this section, and "1" enables the extender.
                // APSSID= is read again here as the extender SSID only when WRX= was present.
                String s = MyStaticObject.getValueStr("WRX=", devInfoStr, "+");
                if(s != null) {
                    wifiExtendSettings.setEnabled("1".equals(s));
                    wifiExtendSettingsUpdated = true;

                    s = MyStaticObject.getValueStr("APSSID=", devInfoStr, "+");
                    if(s != null) {

                        wifiExtendCapabilities.setSsid(s);
                        wifiExtendCapsUpdated = true;
                    }
                }
            } catch (Exception e) {
            }

            if(wifiExtendCapsUpdated) {
                deviceCapabilities.setWifiExtendCapabilities(wifiExtendCapabilities);
                capabilitiesChanged = true;
            }

            if(wifiExtendSettingsUpdated) {
                deviceSettings.setWifiExtenderSettings(wifiExtendSettings);
                settingsChanged = true;
            }
            // Wifi Extender settings end ---------


            // Doorbell settings start ---------
            DoorbellCapabilities doorbellCapabilities = null;
            // The doorbell objects come only from JSON and are never reused from existing state.
            // Each one is installed only when its key parsed, so an absent key keeps the stored
            // one.
            DoorbellSettings     doorbellSettings     = null;

            boolean doorbellCapsUpdated = false;
            boolean doorbellSettingsUpdated = false;

            try {

                String s = MyStaticObject.getValueStr("DOORBELL_C=", devInfoStr, "+");

                if(s != null) {
                    doorbellCapabilities = GsonUtils.getGson().fromJson(s, DoorbellCapabilities.class);
                    doorbellCapsUpdated = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("DOORBELL_S=", devInfoStr, "+");

                if(s != null) {
                    doorbellSettings = GsonUtils.getGson().fromJson(s, DoorbellSettings.class);
                    doorbellSettingsUpdated = true;
                }
            } catch (Exception e) {
            }

            if(doorbellCapsUpdated) {
                deviceCapabilities.setDoorbellCapabilities(doorbellCapabilities);
                capabilitiesChanged = true;
            }

            if(doorbellSettingsUpdated) {
                deviceSettings.setDoorbellSettings(doorbellSettings);
                settingsChanged = true;
            }
            // Doorbell settings end ---------


            // Light settings start ---------
            List<LightCapabilities> lightCapabilities = new ArrayList<LightCapabilities>();
            // Only the light at index 0 is read. When either key parses, the new single-entry list
            // replaces any stored list.
            List<LightSettings>     lightSettings     = new ArrayList<LightSettings>();
            boolean lightCapsUpdated = false;
            boolean lightSettingsUpdated = false;

            try {
                String s = MyStaticObject.getValueStr("LIGHT0_C=", devInfoStr, "+");
                if(s != null) {
                    LightCapabilities lc = GsonUtils.getGson().fromJson(s, LightCapabilities.class);
                    lightCapabilities.add(lc);
                    lightCapsUpdated = true;
                }
            } catch (Exception e) {
            }

            try {
                String s = MyStaticObject.getValueStr("LIGHT0_S=", devInfoStr, "+");
                if(s != null) {
                    LightSettings ls =  GsonUtils.getGson().fromJson(s, LightSettings.class);
                    lightSettings.add(ls);
                    lightSettingsUpdated = true;
                }

            } catch (Exception e) {
            }

            if(lightCapsUpdated) {
                deviceCapabilities.setLightCapabilities(lightCapabilities);
                capabilitiesChanged = true;
            }

            if(lightSettingsUpdated) {
                deviceSettings.setLightsSettings(lightSettings);
                settingsChanged = true;
            }
            // Light settings end ---------

            if(capabilitiesChanged) {
                // Each replacement happens only when its flag is set. An existing working object
                // was already changed in place, so this step matters when that object was newly
                // created.
                mDeviceCapabilities = deviceCapabilities;
            }

            if(settingsChanged) {
                // backup sharing info
                if(mDeviceSettings != null) {
                    // The current sharing object is carried over to the settings being installed,
                    // so that sharing state set by setStatus, share or setDevicePrivate is kept
                    // across a parse.
                    Sharing sharing = mDeviceSettings.getSharing();
                    if(sharing != null) {
                        deviceSettings.setSharing(mDeviceSettings.getSharing());
                    }
                }
                mDeviceSettings = deviceSettings;
            }


            String json = GsonUtils.getGson().toJson(this, TendDevice.class);
            LogUtils.println("------ ****** -------\n" + mDeviceId);

            // Set only when the outer block finishes. An exception that escapes the per-key blocks
            // leaves the parsed flag as it was.
            mIsDeviceInfoParsed = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same exact model-name test as fullDuplexAudioCapable and shouldForceServerRelay.
     */
    @Override
    public boolean requiresWakeup() {
        String modelName = getModelName();
        boolean tendWakeup = modelName.equals("GT-RTL8735BDM-II");
        return tendWakeup;
    }

    /**
     * @param scaledDownW - desired width of the grid
     * @param scaledDownH - desired height of the grid
     *
     *                    NOTE: This will take the byte grid directly from the cams settings object so it is expected to already be
     *                    populated.
     * @return - Returns the converted grid for the given size
     */
    @Override
    public byte[][] scaledDownMotionZoneGrid(int scaledDownW, int scaledDownH) {
        // check to see if there is a valid configuration
        DeviceCapabilities deviceCapabilities = mDeviceCapabilities;
        // Both requested sizes must be positive. Each must divide the full mask dimension exactly,
        // which is the same rule motionZoneMaskFromGrid applies in reverse.
        if(deviceCapabilities == null || deviceCapabilities.getCamCapabilities() == null) {
            return null;
        }

        DeviceSettings deviceSettings = mDeviceSettings;
        if(deviceSettings == null || deviceSettings.getCamSettings() == null) {
            return null;
        }

        CamCapabilities camCapabilities = deviceCapabilities.getCamCapabilities();

        // For example, with a 40x30 mask a request for 10x5 passes, while a request for 15x5 fails
        // because 40%15=10, and the method returns null.
        int originalW = camCapabilities.getMotionZoneMaskWidth();
        int originalH = camCapabilities.getMotionZoneMaskHeight();

        // make sure this grid is usable
        if (originalW <= 0 ||
                scaledDownW > originalW ||
                originalW % scaledDownW != 0 ||

                originalH <= 0 ||
                scaledDownH > originalH ||
                originalH % scaledDownH != 0) {
            return null;
        }

        // the stored mask is decoded with the full mask dimensions
        String originalMotionZoneMaskStr = this.mDeviceSettings.getCamSettings().getMotionZoneMask();
        byte originalGrid[][] = null;

        // check to see if there is info
        boolean sendEmpty = false;
        if(originalMotionZoneMaskStr==null || originalMotionZoneMaskStr.isEmpty()) {
            sendEmpty = true;
        }

        // if there is valid info given, decode it
        if(!sendEmpty) {
            originalGrid = MotionZoneMaskUtil.decode(originalMotionZoneMaskStr, originalH, originalW);

            // incase the decoding of this grid fails, set it to empty
            if(originalGrid == null) {
                sendEmpty = true;
            }
        }

        // An absent or undecodable mask gives a grid of the requested size that Java fills with
        // zeros, rather than null. Null is kept for unusable dimensions only.
        if(sendEmpty) {
            byte emptyGrid[][] = new byte[scaledDownH][scaledDownW];

            return emptyGrid;
        }

        // send the byte grid and the desired scaled down dimensions
        // It will return the converted grid for that size
        byte scaledDownGrid[][] = MotionZoneMaskUtil.safeConvertGrid(originalGrid, scaledDownH, scaledDownW);

        return scaledDownGrid;
    }

    void setAudioTrackList(List<AudioTrack> audioTrackList) {
        this.audioTrackList = audioTrackList;
    }

    void setCapabilities(DeviceCapabilities capabilities) {
        mDeviceCapabilities = capabilities;
    }

    public void setDeviceAlias(String deviceAlias) {
        mAlias = deviceAlias;
    }

    @Override
    public void setDeviceInfoParsed() {
        mIsDeviceInfoParsed = true;
    }

    void setDevicePrivacyList(List<DevicePrivacy> devicePrivacyList) {
        this.devicePrivacyList = devicePrivacyList;
    }

    /**
     * Does nothing when the hidden flag already matches. Otherwise it sends a plain command with
     * no target and a relay variant addressed to this device's alias, each formatted as
     * "verb|currentUserAlias|deviceAlias|".
     */
    @Override
    public void setDevicePrivate(boolean isPrivate) {
        try {
            if (isPrivate == getSettings().getSharing().isHidden()) {
                return;
            }

            if(isPrivate) {
                ConnectionManager manager = ConnectionManager.getInstance();

                String cmd = String.format("device-private-set|%s|%s|",
                        AuthenticationManager.getInstance().getCurrentUser().getAlias(),
                        this.getDeviceAlias());
                manager.sendCmd(cmd, null);

                cmd = String.format("relay-device-private-set|%s|%s|",
                        AuthenticationManager.getInstance().getCurrentUser().getAlias(),
                        this.getDeviceAlias());
                manager.sendCmd(cmd, getDeviceAlias());
            } else {
                ConnectionManager manager = ConnectionManager.getInstance();

                String cmd = String.format("device-private-unset|%s|%s|",
                        AuthenticationManager.getInstance().getCurrentUser().getAlias(),
                        this.getDeviceAlias());
                manager.sendCmd(cmd, null);

                cmd = String.format("relay-device-private-unset|%s|%s|",
                        AuthenticationManager.getInstance().getCurrentUser().getAlias(),
                        this.getDeviceAlias());
                manager.sendCmd(cmd, getDeviceAlias());
            }

            // The local flag changes only after both commands are sent. An exception, for example
            // from a null current user or a null sharing object, is printed and leaves the flag
            // unchanged.
            getSettings().getSharing().setHidden(isPrivate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setFirmwareStatus(FirmwareStatusType firmwareStatus) {
        mFirmwareStatus = firmwareStatus;
    }

    void setHardware(DeviceHardware hardware) {
        mDeviceHardware = hardware;
    }

    /**
     * Creates the ownership object on first use so that the alias can be set before any server
     * ownership data arrives. setOwnerUsername follows the same pattern.
     */
    public void setOwnerAlias(String ownerAlias) {
        if(mOwnership == null) {
            mOwnership = new DeviceOwnership();
        }
        mOwnership.setOwnerAlias(ownerAlias);
    }

    public void setOwnerUsername(String ownerUsername) {
        if(mOwnership == null) {
            mOwnership = new DeviceOwnership();
        }
        mOwnership.setOwnerUsername(ownerUsername);
    }

    void setSettings(DeviceSettings deviceSettings) {
        mDeviceSettings = deviceSettings;
    }

    /**
     * Sets the device status and the sharing hidden flag from the same value.
     * @param status the status value
     */
    public void setStatus(int status) {
        // One integer feeds both the device status and the sharing hidden flag. The sharing object
        // is created when missing, but the settings object itself must be non-null.
        if (mDeviceStatus == null) {
            mDeviceStatus = new DeviceStatus();
        }
        mDeviceStatus.setStatus(status);

        if (getSettings().getSharing() == null) {
            getSettings().setSharing(new Sharing());
        }
        getSettings().getSharing().setHidden(status);
    }

    public void setUserAccessList(List<UserAccess> userAccessList) {
        this.userAccessList = userAccessList;
    }

    private void setNetwork(DeviceNetwork mDeviceNetwork) {
        this.mDeviceNetwork = mDeviceNetwork;
    }

    /**
     * Returns at once when the device is already shared with the user. Otherwise it sends
     * "set-share|user|device|name|name|" to the recipient, putting the display name in both slots.
     */
    @Override
    public void share(String toUserAlias) {
        if (getSettings().getSharing().isSharedWith(toUserAlias)) return;

        try {
            ConnectionManager manager = ConnectionManager.getInstance();
            String cmd = String.format("set-share|%s|%s|%s|%s|",
                    AuthenticationManager.getInstance().getCurrentUser().getAlias(),
                    this.getDeviceAlias(),
                    mDeviceSettings.getDisplayName(),
                    mDeviceSettings.getDisplayName());
            manager.sendCmd(cmd, toUserAlias);

            getSettings().getSharing().addToShareList(toUserAlias);
            // The user is added to this instance and to the device the manager returns for the
            // same id. clone() gives each copy its own settings object, so updating one copy does
            // not update the other.
            DevicesManager.getInstance().getOriginalDeviceById(getDeviceId()).getSettings().getSharing().addToShareList(toUserAlias);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for the same exact model name used by requiresWakeup. An empty model name from an
     * unparsed platform gives false.
     */
    boolean shouldForceServerRelay() {
        String modelName = getModelName();
        boolean tendWakeup = modelName.equals("GT-RTL8735BDM-II");
        return tendWakeup;
    }

    /**
     * The device must report RTP support. The attempt then goes ahead unless the network's RTP
     * support is NO, so any answer other than NO counts as worth trying.
     */
    @Override
    public boolean shouldTryRtpP2p() {
        DeviceCapabilities caps = getCapabilities();
        if (caps == null) {
            return false;
        }

        CamCapabilities cc = caps.getCamCapabilities();
        if (cc == null) {
            return false;
        }

        boolean deviceSupportsRtp = cc.isRtpSupported();
        if (!deviceSupportsRtp) {
            return false;
        }

        RtpSupport phoneRtpSupport = AuthenticationManager.getInstance().networkSupportsRtp();
        boolean shouldTry = (phoneRtpSupport != RtpSupport.NO);
        return shouldTry;
    }

    /**
     * Stricter than the P2P check above: the server relay is tried only when the network's RTP
     * support is exactly YES.
     */
    @Override
    public boolean shouldTryRtpServerRelay() {
        DeviceCapabilities caps = getCapabilities();
        if (caps == null) {
            return false;
        }

        CamCapabilities cc = caps.getCamCapabilities();
        if (cc == null) {
            return false;
        }

        boolean deviceSupportsRtp = cc.isRtpSupported();
        if (!deviceSupportsRtp) {
            return false;
        }

        RtpSupport phoneRtpSupport = AuthenticationManager.getInstance().networkSupportsRtp();
        boolean shouldTry = (phoneRtpSupport == RtpSupport.YES);
        return shouldTry;
    }

    /**
     * The mirror of share: it returns at once when the device is not shared with the user, sends
     * "unset-share|user|device|" to that user, then removes the user locally and from the
     * manager's original device.
     */
    @Override
    public void unshare(String toUserAlias) {
        if (!getSettings().getSharing().isSharedWith(toUserAlias)) return;

        try {
            ConnectionManager manager = ConnectionManager.getInstance();
            String cmd = String.format("unset-share|%s|%s|",
                    AuthenticationManager.getInstance().getCurrentUser().getAlias(),
                    this.getDeviceAlias());
            manager.sendCmd(cmd, toUserAlias);

            getSettings().getSharing().removeFromShareList(toUserAlias);
            DevicesManager.getInstance().getOriginalDeviceById(getDeviceId()).getSettings().getSharing().removeFromShareList(toUserAlias);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert keyed by id that replaces every matching entry, not only the first, and appends when
     * none match. A null list is left as null, so nothing is added until the list has been set.
     */
    void updateDevicePrivacy(DevicePrivacy devicePrivacy) {
        if(devicePrivacyList == null || devicePrivacy == null) {
            return;
        }
        boolean added = false;
        for (int i = 0; i < devicePrivacyList.size(); i++) {
            DevicePrivacy devicePrivacy1 = devicePrivacyList.get(i);
            if( devicePrivacy1.getId() != null && devicePrivacy1.getId().equals(devicePrivacy.getId())) {
                devicePrivacyList.set(i, devicePrivacy);
                added = true;
            }
        }
        if(!added) {
            devicePrivacyList.add(devicePrivacy);
        }
    }

    /**
     * Same upsert rule as updateDevicePrivacy: every entry with a matching id is replaced, a new
     * entry is appended otherwise, and a null list means no change.
     */
    void updateUserAccess(UserAccess userAccess) {
        if(userAccessList == null || userAccess == null) {
            return;
        }
        boolean added = false;
        for (int i = 0; i < userAccessList.size(); i++) {
            UserAccess userAccess2 = userAccessList.get(i);
            if( userAccess2.getId() != null && userAccess2.getId().equals(userAccess.getId())) {
                userAccessList.set(i, userAccess);
                added = true;
            }
        }
        if(!added) {
            userAccessList.add(userAccess);
        }
    }

    /**
     * The owner gets the single role "owner". Other users get the distinct, non-empty role ids
     * gathered from the grants in their access levels for this device. Null is returned instead of
     * an empty list whenever there is nothing to report.
     */
    @Override
    public List<String> userAccessInfoRoleIds() {
        if (isMyDevice()) {
            return Collections.singletonList("owner");
        } else {



            List<AccessLevel> myAccessLevels = AccessControlManager.getInstance().getMyAccessLevels(getDeviceId());
            if (myAccessLevels == null || myAccessLevels.isEmpty()) {
                return null;
            } else {
                RenrizaUser currentUser = AuthenticationManager.getInstance().getCurrentUser();
                if (currentUser == null) {
                    return null;
                } else {
                    String myUserId = currentUser.getUserId();
                    if (myUserId == null || myUserId.isEmpty()) {
                        return null;
                    }

                    ArrayList<String> roleIdList = new ArrayList<String>();
                    for (AccessLevel level : myAccessLevels) {
                        if (level.grants == null || level.grants.isEmpty()) {
                            continue;
                        }
                        for (AccessLevel.Grant grant : level.grants) {
                            if (grant == null) {
                                continue;
                            }

                            try {
                                // For DIRECT grants the role comes from an active direct grant
                                // belonging to the current user. For the other listed method the
                                // role comes from the level itself when the level's user is the
                                // current user. Methods not listed add nothing.
                                switch (grant.getMethod()) {
                                    case MYQ:
                                        if (level.getUserId().equals(myUserId)) {
                                            String roleId = level.getRoleId();
                                            if (roleId != null && !roleId.isEmpty() && !roleIdList.contains(roleId)) {
                                                roleIdList.add(roleId);
                                            }
                                        }
                                        break;
                                    case DIRECT:
                                        if (grant.directGrant != null && grant.directGrant.getStatus() == AccessGrant.Status.ACTIVE) {
                                            if (grant.directGrant.getUserId().equals(myUserId)) {
                                                String roleId = grant.directGrant.getRoleId();
                                                if (roleId != null && !roleId.isEmpty() && !roleIdList.contains(roleId)) {
                                                    roleIdList.add(roleId);
                                                }
                                            }
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                // A failure in one grant, such as a null method or user id, is
                                // logged and skips only that grant; the remaining grants are still
                                // checked.
                                LogUtils.println("DeviceInfo", "ERROR userAccessInfoRoleIds CRASH LOG. Try Catch for DeviceInfo.userAccessInfoRoleIds;");
                            }

                        }
                    }
                    // An empty result is reported as null, the same as when there are no access
                    // levels or no current user.
                    if (!roleIdList.isEmpty()) {
                        return roleIdList;
                    } else {
                        return null;
                    }
                }
            }
        }
    }
}
