/*
 * Declares the network layer's injection surface: one getter for the ServiceProvider and one
 * inject method per service class. Each inject method takes an existing service object and returns
 * nothing, so dependencies land in that same object, which the caller keeps using. Two names are
 * overloaded where two packages share a class name: injectDeliveryService and injectDeviceService
 * each have a v6 variant and an older service-package variant. Java picks the overload at compile
 * time from the argument's declared type, so the variable must be typed as the exact class meant.
 * The order of the methods has no effect.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.network.framework.service.AmazonAuthService;
import com.veldetro.network.framework.service.ApiService;
import com.veldetro.network.framework.service.AuthService;
import com.veldetro.network.framework.service.BetaFeedbackService;
import com.veldetro.network.framework.service.CameraService;
import com.veldetro.network.framework.service.DataStore;
import com.veldetro.network.framework.service.DeviceService2;
import com.veldetro.network.framework.service.ProvisioningService;
import com.veldetro.network.framework.service.QLinkService;
import com.veldetro.network.framework.service.SceneService;
import com.veldetro.network.framework.service.SubscriptionService;
import com.veldetro.network.framework.service.TendCloudService;
import com.veldetro.network.framework.service.TendService;
import com.veldetro.network.framework.service.UserDeviceService;
import com.veldetro.network.framework.service.VgdoLearningService;
import com.veldetro.network.framework.service.v6.accounthistory.AccountHistoryService;
import com.veldetro.network.framework.service.v6.accounthistory.DeviceHistoryService;
import com.veldetro.network.framework.service.v6.accounts.DealerDiagnosticsService;
import com.veldetro.network.framework.service.v6.accounts.AccountService;
import com.veldetro.network.framework.service.v6.accounts.InstallerProgramService;
import com.veldetro.network.framework.service.v6.accounts.MyAccountAccessService;
import com.veldetro.network.framework.service.v6.alerts.AlertsService;
import com.veldetro.network.framework.service.v6.deliveryintegration.DeliveryIntegrationService;
import com.veldetro.network.framework.service.v6.devices.GdoDeviceService;
import com.veldetro.network.framework.service.v6.devices.LampDeviceService;
import com.veldetro.network.framework.service.v6.devices.LockService;
import com.veldetro.network.framework.service.v6.gateway.GatewayService;
import com.veldetro.network.framework.service.v6.general.GeneralService;
import com.veldetro.network.framework.service.v6.general.RegionContentService;
import com.veldetro.network.framework.service.v6.guest_access.AccessScheduleService;
import com.veldetro.network.framework.service.v6.guest_access.AccountGuestsService;
import com.veldetro.network.framework.service.v6.guest_access.AccountInvitationService;
import com.veldetro.network.framework.service.v6.guest_access.InvitationScheduleService;
import com.veldetro.network.framework.service.v6.guest_access.MyAccountInvitationService;
import com.veldetro.network.framework.service.v6.notification.NotificationService;
import com.veldetro.network.framework.service.v6.pin.PinService;
import com.veldetro.network.framework.service.v6.user_profile.CredentialsService;
import com.veldetro.network.framework.service.v6.user_profile.GdprService;
import com.veldetro.network.framework.service.v6.user_profile.MyProfileService;
import com.veldetro.network.framework.service.v6.user_profile.SalesforceContactIdService;
import com.veldetro.network.framework.service.v6.user_profile.SmartDeviceService;
import com.veldetro.network.framework.service.v6.user_profile.UserCreationService;

public interface ServiceComponent {
   /**
    * Returns a ServiceProvider, the same type ClientFactory hands out.
    */
   ServiceProvider getNetworkBuilder();

   /**
    * The v6 services are grouped by subpackage: account history, accounts, alerts, delivery,
    * devices, gateway, general, guest access, notification, pin and user profile.
    */
   void injectAccountHistoryService(AccountHistoryService service);

   void injectDeviceHistoryService(DeviceHistoryService service);

   void injectAccountService(AccountService service);

   void injectDealerDiagnosticsService(DealerDiagnosticsService service);

   void injectInstallerProgramService(InstallerProgramService service);

   void injectMyAccountAccessService(MyAccountAccessService service);

   void injectAlertsService(AlertsService service);

   /**
    * Takes the v6 delivery DeliveryService; the overload below with the same name takes the
    * service-package class.
    */
   void injectDeliveryService(com.veldetro.network.framework.service.v6.delivery.DeliveryService service);

   void injectDeliveryIntegrationService(DeliveryIntegrationService service);

   void injectGdoDeviceService(GdoDeviceService service);

   void injectLampDeviceService(LampDeviceService service);

   void injectLockService(LockService service);

   /**
    * Takes the v6 devices DeviceService; the overload further down takes the service-package
    * class.
    */
   void injectDeviceService(com.veldetro.network.framework.service.v6.devices.DeviceService service);

   void injectGatewayService(GatewayService service);

   void injectRegionContentService(RegionContentService service);

   void injectGeneralService(GeneralService service);

   void injectAccessScheduleService(AccessScheduleService service);

   void injectAccountGuestsService(AccountGuestsService service);

   void injectInvitationScheduleService(InvitationScheduleService service);

   void injectAccountInvitationService(AccountInvitationService service);

   void injectMyAccountInvitationService(MyAccountInvitationService service);

   void injectNotificationService(NotificationService service);

   void injectPinService(PinService service);

   void injectAmazonAuthService(AmazonAuthService service);

   void injectTendCloudService(TendCloudService service);

   void injectAuthService(AuthService service);

   void injectTendService(TendService service);

   void injectApiService(ApiService service);

   void injectUserDeviceService(UserDeviceService service);

   void injectBetaFeedbackService(BetaFeedbackService service);

   void injectVgdoLearningService(VgdoLearningService service);

   void injectCameraService(CameraService service);

   /**
    * Service-package DeliveryService, the counterpart of the v6 overload above.
    */
   void injectDeliveryService(com.veldetro.network.framework.service.DeliveryService service);

   /**
    * Service-package DeviceService, the counterpart of the v6 devices overload above.
    */
   void injectDeviceService(com.veldetro.network.framework.service.DeviceService service);

   /**
    * DeviceService2 is its own type and is not covered by either injectDeviceService overload.
    */
   void injectDeviceService2(DeviceService2 service);

   void injectDataStore(DataStore service);

   void injectProvisioningService(ProvisioningService service);

   void injectQLinkService(QLinkService service);

   /**
    * This SceneService is the service-package class, not the retrofit-package SceneService that
    * ProvideApiServiceFactory supplies.
    */
   void injectSceneService(SceneService service);

   void injectSubscriptionService(SubscriptionService service);

   /**
    * The user profile services start here and run to the end of the interface.
    */
   void injectCredentialsService(CredentialsService service);

   void injectGdprService(GdprService service);

   void injectMyProfileService(MyProfileService service);

   void injectSalesforceContactIdService(SalesforceContactIdService service);

   void injectSmartDeviceService(SmartDeviceService service);

   void injectUserCreationService(UserCreationService service);
}
