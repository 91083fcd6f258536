/*
 * Device kinds, each pairing a title string resource id with an image drawable resource id. The
 * ids come from the SdkResources singletons when the enum class initializes, and the getters
 * return those stored ints. Beyond that the enum has no behavior, and values() returns the
 * constants in declaration order.
 */
package myq.sdk.data.model.devices;

import myq.sdk.res.SdkResources;

public enum DeviceType {
   /**
    * Uses the same drawable as the WGDOS category.
    */
   CEILING_INSTALLED_GDO(SdkResources.SdkStrings.INSTANCE.getCeilingInstalledGdoTitle(), SdkResources.SdkDrawables.INSTANCE.landscapeMicButton()),
   CAMERA_FOR_OPENER_WITH_CAMERA_GDO(SdkResources.SdkStrings.INSTANCE.getCameraForOpenerTitle(), SdkResources.SdkDrawables.INSTANCE.getCameraForOpenerImage()),
   WALL_INSTALLED_GDO(SdkResources.SdkStrings.INSTANCE.getWallInstalledGdoTitle(), SdkResources.SdkDrawables.INSTANCE.getWallInstalledGdoImage()),
   FALCON_GDO(SdkResources.SdkStrings.INSTANCE.getFalconGdoTitle(), SdkResources.SdkDrawables.INSTANCE.getFalconGdoImage()),
   /**
    * Shares the smart hubs image with the SMART_HUBS category, just as the smart garage camera
    * below shares the video image, so an image id alone does not identify a type.
    */
   CHUB_SMART_HUB(SdkResources.SdkStrings.INSTANCE.getChubSmartHubTitle(), SdkResources.SdkDrawables.INSTANCE.getSmartHubsImage()),
   SMART_GARAGE_HUB_SMART_HUB(SdkResources.SdkStrings.INSTANCE.getSmartGarageHubTitle(), SdkResources.SdkDrawables.INSTANCE.getSmartGarageHubImage()),
   INTERNET_GATEWAY_SMART_HUB(SdkResources.SdkStrings.INSTANCE.getInternetGatewayTitle(), SdkResources.SdkDrawables.INSTANCE.getInternetGatewayImage()),
   HOME_BRIDGE_SMART_HUB(SdkResources.SdkStrings.INSTANCE.getHomeBridgeTitle(), SdkResources.SdkDrawables.INSTANCE.getHomeBridgeImage()),
   DOOR_SENSOR_SMART_HUB(SdkResources.SdkStrings.INSTANCE.getDoorSensorTitle(), SdkResources.SdkDrawables.INSTANCE.getDoorSensorImage()),
   /**
    * Has the same title and image ids as INTERNET_GATEWAY_SMART_HUB, so telling the two apart
    * needs the constant itself, not its ids.
    */
   INTERNET_GATEWAY_ACCESSORY(SdkResources.SdkStrings.INSTANCE.getInternetGatewayTitle(), SdkResources.SdkDrawables.INSTANCE.getInternetGatewayImage()),
   LIGHT_CONTROL_SWITCH_ACCESSORY(SdkResources.SdkStrings.INSTANCE.getLightControlSwitchTitle(), SdkResources.SdkDrawables.INSTANCE.getLightControlSwitchImage()),
   LIGHT_CONTROL_PLUG_ACCESSORY(SdkResources.SdkStrings.INSTANCE.getLightControlPlugTitle(), SdkResources.SdkDrawables.INSTANCE.getLightControlPlugImage()),
   SMART_GARAGE_CAMERA_VIDEO(SdkResources.SdkStrings.INSTANCE.getSmartGarageCameraVideoTitle(), SdkResources.SdkDrawables.INSTANCE.getVideoImage()),
   VIDEO_KEYPAD(SdkResources.SdkStrings.INSTANCE.getVideoKeypadTitle(), SdkResources.SdkDrawables.INSTANCE.getVideoKeypadImage()),
   COMMERCIAL_OPERATOR(SdkResources.SdkStrings.INSTANCE.getCommercialOperatorTitle(), SdkResources.SdkDrawables.INSTANCE.getCommercialOperatorImage()),
   GATE_OPERATOR(SdkResources.SdkStrings.INSTANCE.getGateOperatorTitle(), SdkResources.SdkDrawables.INSTANCE.getGateOperatorImage()),
   AMAZON_KEY(SdkResources.SdkStrings.INSTANCE.getAmazonKeyTitle(), SdkResources.SdkDrawables.INSTANCE.getAmazonKeyImage()),
   REMOTE_OPENER(SdkResources.SdkStrings.INSTANCE.getRemoteOpenerTitle(), SdkResources.SdkDrawables.INSTANCE.getRemoteOpenerImage()),
   ;

   /**
    * Resource ids to pass to Android Resources, for example getString(titleId) for the label.
    */
   private final int titleId;
   private final int imageId;

   DeviceType(int titleId, int imageId) {
      this.titleId = titleId;
      this.imageId = imageId;
   }

   public final int getImageId() {
      return imageId;
   }

   public final int getTitleId() {
      return titleId;
   }
}
