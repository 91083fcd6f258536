/*
 * Device categories, each pairing a string resource id, a drawable resource id and an analytics
 * action. The ids are read from the SdkResources singletons once, when the enum class initializes,
 * and the getters return those stored values.
 */
package myq.sdk.data.model.devices;

import myq.sdk.data.model.analytics.AnalyticsEvents;
import myq.sdk.res.SdkResources;

public enum DeviceCategory {
   WGDOS(SdkResources.SdkStrings.INSTANCE.getWgdosTitle(), SdkResources.SdkDrawables.INSTANCE.landscapeMicButton(), AnalyticsEvents.AnalyticsAction.CATEGORY_WGDOS),
   SMART_HUBS(SdkResources.SdkStrings.INSTANCE.getSmartHubsTitle(), SdkResources.SdkDrawables.INSTANCE.getSmartHubsImage(), AnalyticsEvents.AnalyticsAction.CATEGORY_SMART_HUBS),
   VIDEO_SOLUTIONS(SdkResources.SdkStrings.INSTANCE.getVideoSolutionsTitle(), SdkResources.SdkDrawables.INSTANCE.getVideoImage(), AnalyticsEvents.AnalyticsAction.CATEGORY_VIDEO_SOLUTIONS),
   SMART_LOCKS(SdkResources.SdkStrings.INSTANCE.getSmartLocksTitle(), SdkResources.SdkDrawables.INSTANCE.getSmartLocksImage(), AnalyticsEvents.AnalyticsAction.CATEGORY_SMART_LOCKS),
   /**
    * Categories reuse other images: accessories show the internet gateway image and other openers
    * the gate operator image, so an image id does not identify a category.
    */
   SMART_ACCESS_ACCESSORIES(SdkResources.SdkStrings.INSTANCE.getSmartAccessAccessoriesTitle(), SdkResources.SdkDrawables.INSTANCE.getInternetGatewayImage(),
         AnalyticsEvents.AnalyticsAction.CATEGORY_SMART_ACCESS_ACCESSORIES),
   OTHER_OPENERS(SdkResources.SdkStrings.INSTANCE.getOtherOpenersTitle(), SdkResources.SdkDrawables.INSTANCE.getGateOperatorImage(), AnalyticsEvents.AnalyticsAction.CATEGORY_OTHER_OPENERS),
   ;

   /**
    * Resource ids for Android Resources lookups, for example getString(titleId); the enum stores
    * only the ints.
    */
   private final int titleId;
   private final int imageId;
   private final AnalyticsEvents.AnalyticsAction contentItem;
   DeviceCategory(int titleId, int imageId, AnalyticsEvents.AnalyticsAction contentItem) {
      this.titleId = titleId;
      this.imageId = imageId;
      this.contentItem = contentItem;
   }

   public final AnalyticsEvents.AnalyticsAction getContentItem() {
      return contentItem;
   }

   public final int getImageId() {
      return imageId;
   }

   public final int getTitleId() {
      return titleId;
   }
}
