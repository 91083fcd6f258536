/*
 * Declares read-only properties that hand callers a set of service objects and v6 API handles,
 * plus a companion factory that obtains an implementation. Both factory functions take a
 * ServiceConfig, a Session and a NetworkLogger, pass them to FrameworkComponentHolder, and return
 * getNetworkBuilder() of the component it gives back. Nothing here creates the services, so how
 * and when each property is built lies with that component.
 */
package com.veldetro.network.framework

import com.veldetro.network.framework.di.FrameworkComponentHolder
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

/**
 * Each property's declared type, not its name, tells which service it returns: coreServiceApi is
 * an AuthService while authServiceApi is a ProvisioningService, and accountServiceApi is an
 * AmazonAuthService.
 */
interface ServiceProvider {
    val accessServiceApi: UserDeviceService
    val coreServiceApi: AuthService
    val notificationServiceApi: DeviceService2
    val motionServiceApi: DeviceService
    val infoServiceApi: CameraService
    val lampServiceApi: VgdoLearningService
    val networkServiceApi: SceneService
    val sceneServiceApi: TendCloudService
    val securityServiceApi: DataStore
    val streamServiceApi: QLinkService
    val sessionServiceApi: SubscriptionService
    val accountServiceApi: AmazonAuthService
    val generalServiceApi: BetaFeedbackService
    val keyServiceApi: DeliveryService
    val eventServiceApi: TendService
    val authServiceApi: ProvisioningService

    /**
     * The v6 handles below follow the same rule, for example accountsLoginApi is an
     * AccountDealerApi.
     */
    val accountsApi : AccountsApi
    val accountsLoginApi: AccountDealerApi
    val accountsRegistrationApi: MyAccountAccessApi
    val accountsSettingsApi: AccountInstallerApi

    val deliveryApi: DeliveryApi
    val deliveryIntegrationApi: DeliveryIntegrationApi

    /**
     * devicesApi is a DeviceControlApi, devicesInfoApi a LockApi and deviceCommandApi a
     * DeviceRegistryApi.
     */
    val devicesApi: DeviceControlApi
    val devicesInfoApi: LockApi
    val devicesListApi: DeviceManagementApi
    val deviceCommandApi: DeviceRegistryApi

    val gatewayApi: GatewayApi

    val generalApi: GeneralApi
    val generalInfoApi: GeneralRegionApi

    /**
     * All five guest access handles come from the guest_access package, but names and types do not
     * line up; guestAccessRevokeApi is a GuestInvitationScheduleApi.
     */
    val guestAccessSessionApi: MyInvitationApi
    val guestAccessApi: GuestAccessScheduleApi
    val guestAccessInviteApi: InvitationApi
    val guestAccessRevokeApi: GuestInvitationScheduleApi
    val guestAccessShareApi: GuestApi

    val notificationApi: NotificationApi
    val pinApi: PinApi

    /**
     * Pick these by type as well: userProfileUpdateApi is a GdprApi and userProfileSettingsApi a
     * SmartDeviceApi.
     */
    val userProfileApi: AccountSecurityApi
    val userProfileContactApi: UserCreationApi
    val userProfileDetailApi: SalesforceContactApi
    val userProfileInfoApi: UserProfileApi
    val userProfileSettingsApi: SmartDeviceApi
    val userProfileUpdateApi: GdprApi

    /**
     * accountHistoryDetailApi is a DeviceHistoryApi, not an account history type.
     */
    val accountHistoryApi: AccountHistoryApi
    val accountHistoryDetailApi: DeviceHistoryApi

    val alertsApi: AlertsApi

    /**
     * Creates [ServiceProvider] instances from a [ServiceConfig], a [Session] and a [NetworkLogger].
     */
    companion object ServiceProviderFactory {

        /**
         * Passes the three arguments unchanged to FrameworkComponentHolder.getOrCreateComponent
         * and returns that component's getNetworkBuilder() result; this function builds nothing
         * itself, so whether repeated calls share one provider is decided by the holder.
         */
        fun create(configuration: ServiceConfig, oAuthManager: Session, networkLogger: NetworkLogger): ServiceProvider =
            FrameworkComponentHolder.getOrCreateComponent(
                configuration, oAuthManager, networkLogger
            ).getNetworkBuilder()

        /**
         * Same as create except that it goes through
         * FrameworkComponentHolder.reinitializeComponent; the config, session and logger passed in
         * reach the holder unchanged.
         */
        fun createTest(configuration: ServiceConfig, oAuthManager: Session, networkLogger: NetworkLogger): ServiceProvider =
            FrameworkComponentHolder.reinitializeComponent(
                configuration, oAuthManager, networkLogger
            ).getNetworkBuilder()
    }
}
