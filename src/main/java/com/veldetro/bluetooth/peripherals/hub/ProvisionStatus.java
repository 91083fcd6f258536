/*
 * Results of saving provisioning credentials, each with an int code and a readable status.
 * Failures use codes -1 through -9, so a caller can treat any negative value as failure. This enum
 * has no reverse lookup from a code, so matching a received value means comparing it with
 * getValue.
 */
package com.veldetro.bluetooth.peripherals.hub;

/**
 * Provisioning status codes.
 *
 * 0 == success
 * anything else == some sort of error
 */
public enum ProvisionStatus {

  SUCCESS                 ( 0,    "success"),

  FAIL_UNKNOWN_REASON     (-1,    "Save credentials failed"),
  PASSWORD_TOO_SHORT      (-2,    "Password too short"),
  PASSWORD_TOO_LONG       (-3,    "Password too long"),
  SSID_TOO_SHORT          (-4,    "SSID too short"),
  SSID_TOO_LONG           (-5,    "SSID too long"),
  SECURITY_UNSUPPORTED    (-6,    "Security type unsupported"),
  INVALID_PAYLOAD         (-7,    "Invalid data"),
  UNABLE_TO_PARSE_CREDS   (-8,    "Unable to parse credentials"),
  NOT_IN_PROVISIONING_MODE(-9,    "Device not in provisioning mode"),
  ;

  private final int value;
  private final String status;

  ProvisionStatus(int value, String status){
    this.value = value;
    this.status = status;
  }

  public final String getStatus(){
    return this.status;
  }

  public final int getValue(){
    return this.value;
  }

}
