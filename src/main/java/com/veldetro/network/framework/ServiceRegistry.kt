/*
 * Builds one instance of every service the framework exposes and hands each out through a
 * ServiceProvider property it overrides. All of the logic runs during construction. The
 * constructor registers the registry with the given TokenAuthenticator, then runs each property
 * initializer once, in declaration order. Each resulting object is stored in a val for the
 * registry's lifetime, so every caller reading a property gets the same shared instance. The first
 * group of properties is typed mostly by concrete service classes, while the second group exposes
 * each v6 service only through its api interface.
 */
package com.veldetro.network.framework

import com.veldetro.network.framework.service.AmazonAuthService
import com.veldetro.network.framework.service.AuthService
import com.veldetro.network.framework.service.BetaFeedbackService
import com.veldetro.network.framework.service.CameraService
import com.veldetro.network.framework.service.DataStore
import com.veldetro.network.framework.service.DeliveryService
import com.veldetro.network.framework.service.DeviceService
import com.veldetro.network.framework.service.DeviceService2
import com.veldetro.network.framework.service.ProvisioningService
import com.veldetro.network.framework.service.QLinkService
import com.veldetro.network.framework.service.SceneService
import com.veldetro.network.framework.service.SubscriptionService
import com.veldetro.network.framework.service.TendCloudService
import com.veldetro.network.framework.service.TendService
import com.veldetro.network.framework.service.UserDeviceService
import com.veldetro.network.framework.service.VgdoLearningService
import com.veldetro.network.framework.service.api.v6.accounthistory.AccountHistoryApi
import com.veldetro.network.framework.service.api.v6.accounthistory.DeviceHistoryApi
import com.veldetro.network.framework.service.api.v6.accounts.AccountDealerApi
import com.veldetro.network.framework.service.api.v6.accounts.AccountInstallerApi
import com.veldetro.network.framework.service.api.v6.accounts.AccountsApi
import com.veldetro.network.framework.service.api.v6.accounts.MyAccountAccessApi
import com.veldetro.network.framework.service.api.v6.alerts.AlertsApi
import com.veldetro.network.framework.service.api.v6.delivery.DeliveryApi
import com.veldetro.network.framework.service.api.v6.deliveryintegration.DeliveryIntegrationApi
import com.veldetro.network.framework.service.api.v6.devices.DeviceControlApi
import com.veldetro.network.framework.service.api.v6.devices.DeviceManagementApi
import com.veldetro.network.framework.service.api.v6.devices.DeviceRegistryApi
import com.veldetro.network.framework.service.api.v6.devices.LockApi
import com.veldetro.network.framework.service.api.v6.gateway.GatewayApi
import com.veldetro.network.framework.service.api.v6.general.GeneralApi
import com.veldetro.network.framework.service.api.v6.general.GeneralRegionApi
import com.veldetro.network.framework.service.api.v6.guest_access.GuestAccessScheduleApi
import com.veldetro.network.framework.service.api.v6.guest_access.GuestApi
import com.veldetro.network.framework.service.api.v6.guest_access.GuestInvitationScheduleApi
import com.veldetro.network.framework.service.api.v6.guest_access.InvitationApi
import com.veldetro.network.framework.service.api.v6.guest_access.MyInvitationApi
import com.veldetro.network.framework.service.api.v6.notfication.NotificationApi
import com.veldetro.network.framework.service.api.v6.pin.PinApi
import com.veldetro.network.framework.service.api.v6.user_profile.AccountSecurityApi
import com.veldetro.network.framework.service.api.v6.user_profile.GdprApi
import com.veldetro.network.framework.service.api.v6.user_profile.SalesforceContactApi
import com.veldetro.network.framework.service.api.v6.user_profile.SmartDeviceApi
import com.veldetro.network.framework.service.api.v6.user_profile.UserCreationApi
import com.veldetro.network.framework.service.api.v6.user_profile.UserProfileApi
import com.veldetro.network.framework.service.v6.accounthistory.AccountHistoryService
import com.veldetro.network.framework.service.v6.accounthistory.DeviceHistoryService
import com.veldetro.network.framework.service.v6.accounts.AccountService
import com.veldetro.network.framework.service.v6.accounts.DealerDiagnosticsService
import com.veldetro.network.framework.service.v6.accounts.InstallerProgramService
import com.veldetro.network.framework.service.v6.accounts.MyAccountAccessService
import com.veldetro.network.framework.service.v6.alerts.AlertsService
import com.veldetro.network.framework.service.v6.deliveryintegration.DeliveryIntegrationService
import com.veldetro.network.framework.service.v6.devices.GdoDeviceService
import com.veldetro.network.framework.service.v6.devices.LampDeviceService
import com.veldetro.network.framework.service.v6.devices.LockService
import com.veldetro.network.framework.service.v6.gateway.GatewayService
import com.veldetro.network.framework.service.v6.general.GeneralService
import com.veldetro.network.framework.service.v6.general.RegionContentService
import com.veldetro.network.framework.service.v6.guest_access.AccessScheduleService
import com.veldetro.network.framework.service.v6.guest_access.AccountGuestsService
import com.veldetro.network.framework.service.v6.guest_access.AccountInvitationService
import com.veldetro.network.framework.service.v6.guest_access.InvitationScheduleService
import com.veldetro.network.framework.service.v6.guest_access.MyAccountInvitationService
import com.veldetro.network.framework.service.v6.notification.NotificationService
import com.veldetro.network.framework.service.v6.pin.PinService
import com.veldetro.network.framework.service.v6.user_profile.CredentialsService
import com.veldetro.network.framework.service.v6.user_profile.GdprService
import com.veldetro.network.framework.service.v6.user_profile.MyProfileService
import com.veldetro.network.framework.service.v6.user_profile.SalesforceContactIdService
import com.veldetro.network.framework.service.v6.user_profile.SmartDeviceService
import com.veldetro.network.framework.service.v6.user_profile.UserCreationService

/**
 * Holds the service instances used by the network framework.
 */
class ServiceRegistry(
    tokenAuthenticatorHelper: TokenAuthenticator
) : ServiceProvider {

    /**
     * Kotlin runs init blocks and property initializers in the order they are written, so this
     * block executes before any service below is created. At that moment every property of the
     * registry is still unassigned. TokenAuthenticator.setFramework only stores the reference, so
     * the registration itself reads none of them.
     */
    init {
        // Gives the authenticator a back reference to this registry in its frameworkRef field. A
        // later call replaces the stored provider, so when several registries are built with one
        // authenticator, only the most recently constructed one is held.
        tokenAuthenticatorHelper.setFramework(this)
    }

    // Core Services
    override val motionServiceApi: DeviceService = DeviceService()
    /**
     * Each service in this group is built with a no-argument constructor, so it receives nothing
     * from the registry or the authenticator. The property's declared type is the concrete class
     * itself rather than an interface.
     */
    override val notificationServiceApi: DeviceService2 = DeviceService2()
    override val keyServiceApi: DeliveryService = DeliveryService()
    override val networkServiceApi: SceneService = SceneService()
    /**
     * Unlike most of its neighbours, this property is typed by the AlertsApi interface and filled
     * with the AlertsService implementation. Code reading it through the declared type therefore
     * sees only the interface members.
     */
    override val alertsApi: AlertsApi = AlertsService()
    override val lampServiceApi: VgdoLearningService = VgdoLearningService()
    override val securityServiceApi: DataStore = DataStore()
    override val authServiceApi: ProvisioningService = ProvisioningService()
    override val accessServiceApi: UserDeviceService = UserDeviceService()
    /**
     * Like alertsApi, this pairs an interface, GatewayApi, with an implementation, GatewayService.
     * Both come from the v6 gateway packages even though the property sits among the
     * concrete-typed services.
     */
    override val gatewayApi: GatewayApi = GatewayService()
    override val eventServiceApi: TendService = TendService()
    override val infoServiceApi: CameraService = CameraService()
    override val sceneServiceApi: TendCloudService = TendCloudService()
    override val sessionServiceApi: SubscriptionService = SubscriptionService()
    override val generalServiceApi: BetaFeedbackService = BetaFeedbackService()
    override val accountServiceApi: AmazonAuthService = AmazonAuthService()
    override val streamServiceApi: QLinkService = QLinkService()
    override val coreServiceApi: AuthService = AuthService()

    // V6 Service APIs
    override val userProfileInfoApi: UserProfileApi = MyProfileService()
    /**
     * From here to the end, every property pairs one v6 api interface with one service class. No
     * interface appears twice, so each api has exactly one implementation registered, created once
     * here.
     */
    override val userProfileUpdateApi: GdprApi = GdprService()
    override val userProfileSettingsApi: SmartDeviceApi = SmartDeviceService()
    override val userProfileContactApi: UserCreationApi = UserCreationService()
    override val userProfileApi: AccountSecurityApi = CredentialsService()
    override val userProfileDetailApi: SalesforceContactApi = SalesforceContactIdService()
    override val generalApi: GeneralApi = GeneralService()
    override val generalInfoApi: GeneralRegionApi = RegionContentService()
    override val accountsApi: AccountsApi = AccountService()
    override val accountsSettingsApi: AccountInstallerApi = InstallerProgramService()
    override val accountsRegistrationApi: MyAccountAccessApi = MyAccountAccessService()
    /**
     * The five guest_access interfaces each get their own instance, so none of them share an
     * object through the registry.
     */
    override val guestAccessShareApi: GuestApi = AccountGuestsService()
    override val guestAccessSessionApi: MyInvitationApi = MyAccountInvitationService()
    override val guestAccessRevokeApi: GuestInvitationScheduleApi = InvitationScheduleService()
    override val guestAccessInviteApi: InvitationApi = AccountInvitationService()
    override val guestAccessApi: GuestAccessScheduleApi = AccessScheduleService()
    override val devicesListApi: DeviceManagementApi = GdoDeviceService()
    /**
     * Written fully qualified because the simple name DeviceService is already imported for the
     * core class behind motionServiceApi. This one is the v6 devices class that implements
     * DeviceRegistryApi.
     */
    override val deviceCommandApi: DeviceRegistryApi = com.veldetro.network.framework.service.v6.devices.DeviceService()
    override val accountHistoryApi: AccountHistoryApi = AccountHistoryService()
    override val accountHistoryDetailApi: DeviceHistoryApi = DeviceHistoryService()
    override val devicesInfoApi: LockApi = LockService()
    override val accountsLoginApi: AccountDealerApi = DealerDiagnosticsService()
    override val notificationApi: NotificationApi = NotificationService()
    /**
     * Fully qualified for the same reason: the imported DeliveryService is the core class behind
     * keyServiceApi, while deliveryApi needs the class from the v6 delivery package.
     */
    override val deliveryApi: DeliveryApi = com.veldetro.network.framework.service.v6.delivery.DeliveryService()
    override val deliveryIntegrationApi: DeliveryIntegrationApi = DeliveryIntegrationService()
    override val pinApi: PinApi = PinService()
    /**
     * This is the last initializer, so once the constructor returns every property above is set.
     * Because all of them are val, none is ever reassigned.
     */
    override val devicesApi: DeviceControlApi = LampDeviceService()
}
