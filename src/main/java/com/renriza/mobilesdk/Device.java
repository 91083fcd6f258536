package com.renriza.mobilesdk;

import java.util.List;

/**
 * A device class with basic properties of a device.
 */
public interface Device {

  enum Availability {
    UNKNOWN,
    OFFLINE,
    SLEEPING,
    BOOTING_UP,
    AVAILABLE
  }

  /**
   * A class to hold audio codec information.
   */
  enum AudioCodec {
    /** The unknown codec */
    UNKNOWN(-1),
    /** The SPEEX codec */
    SPEEX(0),
    /** The LPCM8K codec */
    LPCM8K(1),
    /** The G711U codec */
    G711U(2),
    /** The OPUS codec */
    OPUS(4);
    /**
     * Numeric wire value. 3 is unused, so it decodes to UNKNOWN.
     */
    private final int codec;

    AudioCodec(int codec) {
      this.codec = codec;
    }
    /**
     * Matches case-insensitively and only knows "g711" and "opus". Anything else gives UNKNOWN,
     * and a null value throws.
     */
    static AudioCodec codecForStringValue(String value) {
      if (value.equalsIgnoreCase("g711")) {
        return G711U;
      } else if (value.equalsIgnoreCase("opus")) {
        return OPUS;
      } else {
        return UNKNOWN;
      }
    }
    /**
     * Unlisted values, including -1 and 3, map to UNKNOWN.
     */
    static AudioCodec codecForValue(int value) {
      AudioCodec ret;
      switch (value) {
        case 0:
          ret = SPEEX;
          break;
        case 1:
          ret = LPCM8K;
          break;
        case 2:
          ret = G711U;
          break;
        case 4:
          ret = OPUS;
          break;
        default:
          ret = UNKNOWN;
          break;
      }
      return ret;
    }
    /**
     * Inverse of codecForStringValue for G711U and OPUS only. "G711" round-trips to G711U. Every
     * other codec returns null.
     */
    public String getString() {
      switch (this) {
        case G711U:
          return "G711";
        case OPUS:
          return "Opus";
        default:
          return null;
      }
    }
    public int getValue() {
      return codec;
    }
  }

  //check to enable the local transmission.
  boolean shouldTryRtpP2p();

  //check to enable the cloud transmission.
  boolean shouldTryRtpServerRelay(); //TODO MOVE FROM DEVICE INTERFACE

  //check availability of the device
  Availability availability();

  //check if the audio capability is full duplex
  boolean fullDuplexAudioCapable();

  //check whether the device requires wakeup  and then return the boolean value
  boolean requiresWakeup();

  //get list of Audio tracks in user defined format.
  List<AudioTrack> getAudioTrackList();  //TODO MOVE FROM DEVICE INTERFACE

  //get brand name of the device.
  String getBrandName();

  //get set of capabilities of the device.
  DeviceCapabilities getCapabilities();

  //get alias of the device name set by the user
  String getDeviceAlias();

  //get unique ID of the device
  String getDeviceId();

  //get Device ownership status
  DeviceOwnership getDeviceOwnership();

  //get list of the Device Privacy settings.
  List<DevicePrivacy> getDevicePrivacyList();

  //get status of the firmware update
  Device.FirmwareStatusType getFirmwareStatus();

  //get data related to the hardware of the device
  DeviceHardware getHardware();

  //get Model name of the device
  String getModelName();

  //get the device Network settings.
  DeviceNetwork getNetwork();

  //in case new firmware is available, get new firmware version.
  String getNewFirmwareVersion();

  //get the PTZ type of the device.
  Device.PTZType getPTZType();

  //get all the Device settings in user defined format.
  DeviceSettings getSettings(); //TODO MOVE FROM DEVICE INTERFACE

  //get Device status
  DeviceStatus getStatus(); //TODO MOVE FROM DEVICE INTERFACE

  //get details of the users accessing the device.
  List<UserAccess> getUserAccessList();

  //get list of the user invitations for the device.
  List<UserInvitation> getUserInvitationList();

  //check if this is an APCam
  boolean isAPCam();

  //check if this device is actually an APCam running in "Bambino" mode.
  boolean isBambino();

  //check this is of a type that is automatically mapped to all users.
  boolean isAutoDonk();

  //check if the Device  privacy is enabled.
  boolean isDevicePrivate();

  //get the status if the current user is device owner
  boolean isMyDevice();

  //check whether a new firmware update is available.
  boolean isNewFirmwareAvailable();

  //mark the device info as parsed.
  void setDeviceInfoParsed(); //TODO MOVE FROM DEVICE INTERFACE

  // Used to test if a device has already been parsed.
  boolean isDeviceInfoParsed();  //TODO MOVE FROM DEVICE INTERFACE

  //Sets privacy for a device
  void setDevicePrivate(boolean isDevicePrivate);

  /**
   * Converts a (ratio resized) grid of motion zones encoded as bytes into a mask string
   *
   * @param resizedGrid Grid of motion zones as output by {@link #scaledDownMotionZoneGrid(int, int)}
   * @return motion zone mask as a string
   */
  String motionZoneMaskFromGrid(byte[][] resizedGrid);

  //extract and re-map the list of direct user share in device acess info
  List<String> userAccessInfoRoleIds();

  //send the data for sharing device to user.
  void share(String userId); //TODO MOVE FROM DEVICE INTERFACE

  //sends the request to unshare device,
  void unshare(String userId); //TODO MOVE FROM DEVICE INTERFACE

  /**
   * Returns a grid of motion zones encoded as bytes.
   *
   * @param widthRatio  Number of x zones
   * @param heightRatio Number of y zones
   * @return a grid of motion zones encoded as bytes
   */
  byte[][] scaledDownMotionZoneGrid(int widthRatio, int heightRatio);

  /**
   * UNKNOWN(-1) is the default mediaFormat in DecodedVideoFrameData. There is no reverse lookup
   * from an int.
   */
  enum Codec {
    UNKNOWN(-1),
    MPEG4(1),
    MJPEG(2),
    H264(3);

    private final int codec;

    Codec(int codec) {
      this.codec = codec;
    }

    public int getValue() {
      return codec;
    }
  }

  /**
   * Enum type of IRMode
   */
  enum IRMode {
    NONE(-1),
    OFF(0),
    ON(1),
    AUTO(2);

    private final int mode;

    IRMode(int mode) {
      this.mode = mode;
    }

    /**
     * Values with no match, such as 5, return NONE (-1) rather than throwing.
     */
    public static Device.IRMode fromValue(int value) {
      for (Device.IRMode mode : Device.IRMode.values()) {
        if (mode.getValue() == value) {
          return mode;
        }
      }

      return Device.IRMode.NONE;
    }

    public int getValue() {
      return mode;
    }
  }

  /**
   * Enum type of MicStatus
   */
  enum MicStatus {
    /**
     * There is no reverse lookup, so callers compare getValue() against 0 and 1 themselves.
     */
    OFF(0),
    ON(1);

    private final int value;

    MicStatus(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }
  }

  /**
   * Enum type of Rotation
   */
  enum Rotation {
    REGULAR(1),
    MIRROR(2),
    UPSIDE_DOWN_MIRROR(3),
    UPSIDE_DOWN(4);

    private final int rotation;

    Rotation(int rotation) {
      this.rotation = rotation;
    }

    /**
     * Values with no match, such as 0 or 5, fall back to REGULAR, so an unknown value looks like
     * REGULAR.
     */
    public static Device.Rotation fromValue(int value) {
      for (Device.Rotation rotation: Device.Rotation.values()) {
        if (rotation.getValue() == value) {
          return rotation;
        }
      }

      return Device.Rotation.REGULAR;
    }

    public int getValue() {
      return rotation;
    }
  }

  /**
   * Descriptor for the Firmware Status Type
   */
  enum FirmwareStatusType {
    /**
     * These constants carry no numeric value. Only the enum constant itself identifies them.
     */
    FIRMWARE_STATUS_UNKNOWN,
    FIRMWARE_STATUS_UP_TO_DATE,
    FIRMWARE_STATUS_OUT_OF_DATE
  }

  /**
   * Descriptor for PTZ Type
   */
  enum PTZType {
    /**
     * Each value equals the constant's declaration index, 0 through 8. There is no reverse lookup.
     */
    INVALID(0),
    PTZ_1(1),
    PTZ_2(2),
    PTZ_3(3),
    PTZ_4(4),
    PTZ(5),
    PT_ONLY(6),
    MICRO_STEP(7),
    MICRO_STEP_ROI(8);

    private final int type;

    PTZType(int type) {
      this.type = type;
    }

    public int getValue() {
      return type;
    }
  }
}
