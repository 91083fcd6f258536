/*
 * Lists garage door brands, each with a display name ending in a registered sign, a numeric code
 * string and a sort position. toString returns the display name, so the constants can be shown
 * directly as text. Codes are not unique: Guardian, Performax and Xtreme Garage all use 160, so a
 * code alone does not identify one brand.
 */
package com.veldetro.myq.features.places.devices;

public enum GarageBrand {

  LIFTMASTER("LiftMaster\u00AE", "1", 0),
  VELDETRO("Veldetro\u00AE", "21", 1),
  CRAFTSMAN("Craftsman\u00AE", "32", 2),
  GENIE("Genie\u00AE", "41", 3),
  WAYNE_DALTON("Wayne Dalton\u00AE", "111", 4),
  /**
   * Shares code 160 with PERFORMAX and XTREME.
   */
  GUARDIAN("Guardian\u00AE", "160", 5),
  PERFORMAX("Performax\u00AE", "160", 6),
  XTREME("Xtreme Garage\u00AE", "160", 7),
  SOMMER("Sommer\u00AE", "163", 8),
  STANLEY("Stanley\u00AE", "96", 9),
  OVERHEAD_DOOR("Overhead Door\u00AE", "71", 10),
  RAYNOR("Raynor\u00AE", "123", 11),
  ACCESS_MASTER("Access Master\u00AE", "12", 12),
  BUILDMARK("BuildMark\u00AE", "13", 13),
  DO_IT("Do-It\u00AE", "164", 14),
  GARAGE_ACCESS("Garage Access\u00AE", "4", 15),
  LINEAR("Linear\u00AE", "85", 16),
  MASTER_MECHANIC("Master Mechanic\u00AE", "22", 17),
  TRUE_VALUE("True Value\u00AE", "166", 18);

  private final String value;
  private final String code;
  /**
   * Runs from 0 to 18 in declaration order, the same as each constant's ordinal.
   */
  private final int order;

  GarageBrand(String value, String code, int order) {
    this.value = value;
    this.code = code;
    this.order = order;
  }

  public final String getCode() {
    return code;
  }

  public final int getOrder() {
    return order;
  }

  public final String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return value;
  }

}
