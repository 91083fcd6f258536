/*
 * Base screen for the home device dashboard: it inflates the account header layout and connects
 * two view models, taken from the host activity, to the chip row, the bottom banner list, the key
 * promo banner, firmware dialogs and the empty or access-restricted states. Data flows from
 * LiveData observers into handlers that fill adapters, toggle views and re-anchor the devices
 * container. The inProgress flag and the view stored by setCurrentView are state shared with
 * subclasses, which also supply the menu, its toggle item and the loading indicator. onCreate
 * captures the host, onViewCreated wires observers and the connectivity receiver, and
 * onDestroyView undoes both.
 */
package com.veldetro.myq.features.multiuser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.ViewKt;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.communication.NoNetworkReceiver;
import com.veldetro.myq.adapter.BottomBannerAdapter;
import com.veldetro.myq.adapter.BottomBannerAdapter2;
import com.veldetro.myq.adapter.CategoryPickerAdapter;
import com.veldetro.myq.adapter.DeviceCategoryAdapter;
import com.veldetro.myq.adapter.EventBannerAdapter;
import com.veldetro.myq.veldetro.databinding.FragmentAccountHeaderBinding;
import com.veldetro.myq.common.TabsFragment;
import com.veldetro.myq.features.multiuser.invitation.dashboard.PendingInvitesFragment;
import com.veldetro.myq.features.multiuser.invitation.dashboard.PendingInvitesViewModel;
import com.veldetro.myq.features.setup.SetupDeviceActivity;
import com.veldetro.myq.features.setup.lock.SetupLockActivity;
import com.veldetro.myq.main.ChipAdapter;
import com.veldetro.myq.main.HomeTabsActivity;
import com.veldetro.myq.main.HomeTabsViewModel;
import com.veldetro.myq.main.MainScreenMarker;
import com.veldetro.myq.model.utils.ScanAction;
import com.veldetro.myq.view.BottomSpacingDecoration;
import com.veldetro.myq.view.SpacingItemDecoration;
import com.veldetro.myq.view.ViewUtils;
import com.veldetro.myq.view.ViewUtilsKt;
import com.veldetro.utility.helpers.Logger;
import com.veldetro.utils.BooleanUtils;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import myq.sdk.ApiRegistry;
import myq.sdk.common.misc.MyQTools;
import myq.sdk.common.misc.ResponseCallback;
import myq.sdk.common.misc.utils.feature.FeatureFlags;
import myq.sdk.data.model.Account;
import myq.sdk.data.model.AccountRole;
import myq.sdk.data.model.DeviceInfo;
import myq.sdk.data.model.Device2;
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction;
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory;
import myq.sdk.data.model.delivery.amazonkey.AmazonKeyCommand;
import myq.sdk.data.model.devices.DeviceCategory;
import myq.sdk.data.model.firebase_remote_config.CarouselItem;
import myq.sdk.data.model.firebase_remote_config.RemoteConfigPopUp;
import myq.sdk.external.api.AccountApi;
import myq.sdk.external.api.AnalyticsApi;
import myq.sdk.external.api.DeviceApi;
import myq.sdk.external.api.ProfileApi;
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker;
import myq.sdk.internal.api.tracker.other.SetupEventTracker;

public abstract class MultiUserBaseFragment extends TabsFragment implements MainScreenMarker {
    /**
     * Subclasses set the loading state here. It starts as false, and each change re-evaluates chip
     * and add-button visibility through onLoadingChanged.
     */
    protected final MutableLiveData<Boolean> inProgress = new MutableLiveData<>(false);
    protected Menu optionsMenu;
    /**
     * Each adapter gets a method reference, so taps inside the lists come back to this fragment's
     * handlers.
     */
    private final ChipAdapter chipAdapter = new ChipAdapter(this::onHomeChipClicked);
    private final BottomBannerAdapter2 pendingInviteAdapter = new BottomBannerAdapter2(this::onDeviceItemClicked);
    private final BottomBannerAdapter promoAdapter = new BottomBannerAdapter(this::onAddDeviceRequested);
    private final EventBannerAdapter bannerAdapter = new EventBannerAdapter(this::onAmazonBannerContinue, this::onAmazonBannerExit);
    private final AccountApi accountProvider = ApiRegistry.accountApi;
    private final ProfileApi appConfig = ApiRegistry.profileApi;
    private final ResponseCallback crashReporter = MyQTools.getCrashlytics();
    private final DeviceAnalyticsTracker tracker = ApiRegistry.trackerApi.getDeviceAnalyticsTracker();
    private final IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private final AnalyticsApi analytics14 = ApiRegistry.trackerApi;

    /**
     * Read once, when the fragment object is built, so getConfig() must already return a role at
     * that point. When true, the empty state shows the device category carousel layout.
     */
    private final boolean showCategories = appConfig.isUsaOrCanada() && accountProvider.getConfig().isOwner();
    /**
     * Kept equal to showCategories. In carousel mode, showNoAccessState also hides the devices
     * container and the add button.
     */
    private final boolean hideEmptyContainer = showCategories;
    private final int emptyStateLayoutId = showCategories ? R.id.layout_devices_empty_state
            : R.id.dashboard_empty_state_layout;
    /**
     * Registered as a field initializer because an activity-result launcher has to be registered
     * before the fragment is created; registering later throws.
     */
    private final ActivityResultLauncher<ScanOptions> qrScanLauncher = registerForActivityResult(new ScanContract(), this::onScanResult);
    private final DeviceApi currentUser = ApiRegistry.getDeviceApi();
    private final FeatureFlags featureToggles = MyQTools.getFeatures();

    /**
     * Created in onViewCreated for each new view and bound to the no-network view of that binding.
     */
    private BroadcastReceiver connectivityReceiver;
    private HomeTabsViewModel homeViewModel;
    private PendingInvitesViewModel pendingInviteViewModel;
    private HomeTabsActivity homeActivity;
    private FragmentAccountHeaderBinding binding;
    /**
     * Set to true once any non-empty alert device list arrives and never cleared in this class;
     * while true, key banner updates are ignored.
     */
    private boolean hasInvites;
    /**
     * The subclass's content view, stored by setCurrentView; refreshAccessState writes its empty
     * or schedule states into it.
     */
    private View contentView;

    /**
     * Limits scanning to QR codes, with no beep and a locked orientation. The decoded text reaches
     * onScanResult.
     */
    private void launchQrScanner() {
        ScanOptions scanOptions = new ScanOptions();
        scanOptions.setDesiredBarcodeFormats("QR_CODE");
        scanOptions.setPrompt(getString(R.string.scan_qr_code_on_device));
        scanOptions.setBeepEnabled(false);
        scanOptions.setOrientationLocked(true);
        qrScanLauncher.launch(scanOptions);
    }

    /**
     * The linking tracker is reset before its group id is read. The caller passes that one id to
     * both the checkout event and the promo screen it opens, which links the two.
     */
    private UUID getWalmartGroupId() {
        SetupEventTracker tracker = ApiRegistry.trackerApi.getInHomeLinkingTracker();
        tracker.reset();
        return tracker.getGroupId();
    }

    /**
     * Unregistering only happens when the flag is on, which mirrors registerConnectivityReceiver.
     * unregisterReceiver throws if the receiver is not registered, so that case is logged here and
     * not rethrown.
     */
    private void unregisterConnectivityReceiver() {
        if (MyQTools.getFeatures().isNoNetworkDetectionEnabled()) {
            try {
                homeActivity.unregisterReceiver(connectivityReceiver);
            } catch (Exception ex) {
                Logger.errorObject(this, ex.toString());
            }
        }
    }

    /**
     * The bottom list counts as non-empty when either the promo or the alert-device adapter has
     * items. For example, zero promos and two alert devices show the list and anchor the devices
     * container above it.
     */
    private void updateListVisibility() {
        boolean hasItems = pendingInviteAdapter.getItemCount() > 0 || promoAdapter.getItemCount() > 0;
        ViewUtils.setVisible(binding.bottomBannersRecycler, hasItems);
        applyDevicesLayout(hasItems);
    }

    /**
     * Called on both loading and chips-enabled changes, so either input can hide or show the chip
     * row.
     */
    private void updatePendingInviteVisibility() {
        Boolean isLocked = BooleanUtils.firstNonNull(homeViewModel.getChipsEnabled().getValue(), false);
        Boolean isLoading = BooleanUtils.firstNonNull(inProgress.getValue(), false);
        boolean hasDevices = !currentUser.getAllDevices().isEmpty();
        boolean hasInvite = pendingInviteViewModel.hasPendingInvites();
        // All four conditions must hold for the chips to show. A null chips-enabled or loading
        // value counts as false, so the chips stay hidden until the chips-enabled state arrives.
        ViewUtilsKt.setVisibleIfTrue(binding.homeChipsRecycler, isLocked && !isLoading && hasDevices && !hasInvite);
    }

    private void applyDevicesLayout(boolean hasItems) {
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning the root layout's current constraints first means only the devices container's
        // bottom anchor changes; everything else is kept.
        constraintSet.clone(binding.rootLayout);
        if (hasItems) {
            // banners visible: bottom of the devices container sits on top of the banners list
            constraintSet.connect(R.id.devices_container, ConstraintSet.BOTTOM, R.id.bottom_banners_recycler, ConstraintSet.TOP);
        } else {
            // no banners: bottom of the devices container sits on the parent's bottom
            constraintSet.connect(R.id.devices_container, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }
        // Nothing changes on screen until the modified set is applied back to the root layout.
        constraintSet.applyTo(binding.rootLayout);
    }

    /**
     * Owner and co-owner roles each get their own text. Every other role type falls through to the
     * guest message.
     */
    private int getEmptyStateMessage(AccountRole accountRole) {
        switch (accountRole.getType()) {
            case Owner:
                return R.string.dashboard_empty_state_no_devices_owner;
            case CoOwner:
                return R.string.dashboard_empty_state_no_devices_co_owner;
            default:
                return R.string.dashboard_empty_state_no_devices_guest;
        }
    }

    /**
     * Same reset-then-read pattern as getWalmartGroupId, using the key linking tracker instead.
     */
    private UUID getAmazonGroupId() {
        SetupEventTracker tracker = ApiRegistry.trackerApi.getKeyLinkingTracker();
        tracker.reset();
        return tracker.getGroupId();
    }

    /**
     * When result.getContents() is null, nothing is shown.
     */
    private void onScanResult(ScanIntentResult result) {
        if (result.getContents() != null) {
            getBaseActivity().getMessageHelper().showToast(result.getContents());
        }
    }

    /**
     * The value emitted by the resume observable is passed on as the device type, together with
     * whether the view model reports a gateway.
     */
    private void openSetupDevice(String deviceType) {
        SetupDeviceActivity.start(requireActivity(), homeViewModel.hasGatewayVkp(), deviceType);
    }

    private void showOfflineError(Unit unit) {
        String message = getString(R.string.device_offline_generic_message);
        String title = getString(R.string.error);
        homeActivity.getMessageHelper().showInfoPopup(title, message);
    }

    private void showGenericError(String message) {
        homeActivity.getMessageHelper().showInfoPopup(getString(R.string.error), getString(R.string.an_error_has_occurred));
    }

    private void showMessage(Boolean show) {
        homeActivity.getMessageHelper().setLoadingVisibleObject(show);
    }

    /**
     * The isVisible check stops a pending-invites event that arrives while this tab is hidden from
     * replacing the current screen.
     */
    private void openPendingInviteDashboard(Void unused) {
        if (isVisible()) {
            PendingInvitesFragment pendingInvitesFragment = new PendingInvitesFragment();
            homeActivity.replaceFragment(pendingInvitesFragment, "pending_invite_dashboard");
        }
    }

    /**
     * Fires when the invite check finds nothing pending, so the dashboard falls back to evaluating
     * the user's access.
     */
    private void onInvitesUpdated(Void unused) {
        refreshAccessState();
    }

    private void onLoadingChanged(Boolean isLoading) {
        updatePendingInviteVisibility();
        updateFabVisibility();
    }

    private void onAccessChanged(Boolean enabled) {
        updatePendingInviteVisibility();
    }

    /**
     * Alert devices fill the bottom banner list. Tapping one of these items asks the view model to
     * show the firmware banner for that device.
     */
    private void onDevicesLoaded(List<Device2> devices) {
        if (!devices.isEmpty()) {
            hasInvites = true;
        }
        pendingInviteAdapter.updateItems(devices);
        updateListVisibility();
    }

    /**
     * After any alert device has appeared, later banner configs are skipped. Otherwise the banner
     * adapter is replaced with this single config, and the list is shown only when the config is
     * enabled.
     */
    private void onRemoteConfigLoaded(RemoteConfigPopUp popUp) {
        if (!hasInvites) {
            if (popUp.getEnabled()) {
                homeViewModel.dismissAmazonKeyPromo(AmazonKeyCommand.ContinueAction.INSTANCE);
            }
            ViewUtils.setVisible(binding.keyBannerRecycler, popUp.getEnabled());
            bannerAdapter.updateItems(Collections.singletonList(popUp));
        }
    }

    private void showFirmwareUpdateComplete(String message) {
        homeActivity.showFirmwareUpdateDialog(message, "setup_firmware_update_complete");
    }

    private void showFirmwareUpdate(String message) {
        homeActivity.showFirmwareUpdateDialog(message, "setup_firmware_update");
    }

    private void showFirmwareUpdateError(String message) {
        homeActivity.showFirmwareUpdateDialog(message, "setup_firmware_update_error");
    }

    /**
     * The promo adapter holds either one placeholder item or none. Its tap handler is
     * onAddDeviceRequested, so the single item acts as a resume-setup entry point.
     */
    private void updateCategoryCarousel(Boolean visible) {
        List<Unit> carousel = visible ? Collections.singletonList(Unit.INSTANCE) : Collections.emptyList();
        promoAdapter.setItems(carousel);
        updateListVisibility();
    }

    private void onSupportClicked(View v) {
        analytics14.logSimpleEvent(AnalyticsCategory.DEVICE_EMPTY_STATE, AnalyticsAction.SUPPORT);
        requireTabsActivity().openUserAccount("support");
    }

    private void onAddDeviceClicked(View v) {
        homeActivity.openAddDevice();
    }

    /**
     * Smart locks open the lock setup activity directly and complete the lock setup tracker. Every
     * other category is logged under its content item and goes to the tabs activity's category
     * setup. Unit is returned because the adapter expects a Kotlin function.
     */
    private Unit onDeviceCategorySelected(DeviceCategory category) {
        if (category == DeviceCategory.SMART_LOCKS) {
            analytics14.logSimpleEvent(AnalyticsCategory.DEVICE_EMPTY_STATE, AnalyticsAction.ADD_LOCK);
            ApiRegistry.trackerApi.getLockSetupTracker().complete();
            tracker.trackDeviceSearch("locks");
            Intent openSetup = new Intent(getBaseActivity(), SetupLockActivity.class);
            startActivity(openSetup);
        } else {
            analytics14.logSimpleEvent(AnalyticsCategory.DEVICE_EMPTY_STATE, category.getContentItem());
            requireTabsActivity().openDeviceSetupForCategory(category, false);
        }
        return Unit.INSTANCE;
    }

    /**
     * Any action other than these two cases does nothing, apart from returning Unit.
     */
    private Unit onEmptyCategoryAction(ScanAction action) {
        switch (action) {
            case CATEGORY_NOT_PRESENT:
                analytics14.logSimpleEvent(AnalyticsCategory.DEVICE_EMPTY_STATE, AnalyticsAction.DONT_SEE_DEVICE);
                requireTabsActivity().openOtherDevicesSetup(false);
                break;
            case SCAN_QR_CODE:
                analytics14.logSimpleEvent(AnalyticsCategory.DEVICE_EMPTY_STATE, AnalyticsAction.CATEGORY_QR_SCANNER);
                launchQrScanner();
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * Runs after layout, once the recycler has a measured width. If the context is gone, the
     * spacing decoration is skipped, but the category and action lists are still filled.
     */
    private void configureCarousel(RecyclerView recyclerView, DeviceCategoryAdapter categoryAdapter, CategoryPickerAdapter notFoundAdapter) {
        Context context = getContext();
        if (context != null) {
            Resources resources = context.getResources();
            int itemWidth = resources.getDimensionPixelSize(R.dimen.device_categories_carousel_item_width);
            int offAxisMargin = resources.getDimensionPixelSize(R.dimen.device_categories_carousel_off_axis_margin);
            int separatorMargin = resources.getDimensionPixelSize(R.dimen.device_categories_carousel_separator_margin);
            // Padding equals half the recycler width minus half an item, so the first and last
            // items can sit centered. Example: width 1080 and item width 300 give 540 − 150 = 390
            // pixels.
            int startPadding = recyclerView.getWidth() / 2 - itemWidth / 2;
            recyclerView.addItemDecoration(new SpacingItemDecoration(0, startPadding, separatorMargin, startPadding, offAxisMargin));
        }
        // Categories come first in the concatenated adapter. The action entries set below follow
        // them.
        categoryAdapter.setCategories(ApiRegistry.prodealerApi.getDevices(false, false));
        List<ScanAction> actions = new ArrayList<>();
        actions.add(ScanAction.CATEGORY_NOT_PRESENT);
        // The QR action is added only behind the feature flag. When the flag is off,
        // notFoundAdapter shows only the not-listed entry after the categories.
        if (featureToggles.isQrScannerEnabled()) {
            actions.add(ScanAction.SCAN_QR_CODE);
        }
        notFoundAdapter.setCategories(actions);
    }

    private Unit onCarouselLayout(RecyclerView recyclerView, DeviceCategoryAdapter categoryAdapter, CategoryPickerAdapter notFoundAdapter, View view) {
        // Posting the call defers configuration until after the current layout pass, so
        // width-based padding is not computed in the middle of layout.
        recyclerView.post(() -> configureCarousel(recyclerView, categoryAdapter, notFoundAdapter));
        return Unit.INSTANCE;
    }

    /**
     * Every observer is bound to the view lifecycle owner. They stop before onDestroyView clears
     * the binding, and each new view registers a fresh set without piling up duplicates.
     */
    private void observeViewModels() {
        // Loading / chips-enabled state
        inProgress.observe(getViewLifecycleOwner(), this::onLoadingChanged);
        homeViewModel.getChipsEnabled().observe(getViewLifecycleOwner(), this::onAccessChanged);
        // Home chips
        homeViewModel.getChips().observe(getViewLifecycleOwner(), chipAdapter::updateItems);
        // Banners / promos / firmware updates
        homeViewModel.getAlertDevicesLiveData().observe(getViewLifecycleOwner(), this::onDevicesLoaded);
        homeViewModel.getAmazonKeyBannerModelLiveData().observe(getViewLifecycleOwner(), this::onRemoteConfigLoaded);
        homeViewModel.getFirmwareWarningLiveData().observe(getViewLifecycleOwner(), this::showFirmwareUpdateComplete);
        homeViewModel.getFirmwareBannerLiveData().observe(getViewLifecycleOwner(), this::showFirmwareUpdate);
        homeViewModel.getFirmwareErrorLiveData().observe(getViewLifecycleOwner(), this::showFirmwareUpdateError);
        homeViewModel.getResumeVkpVisible().observe(getViewLifecycleOwner(), this::updateCategoryCarousel);
        // Messages / navigation events
        homeViewModel.getResumeVkpSerial().observe(getViewLifecycleOwner(), this::openSetupDevice);
        homeViewModel.getVkpSetupEvent().observe(getViewLifecycleOwner(), this::showOfflineError);
        homeViewModel.getVkpErrorMessage().observe(getViewLifecycleOwner(), this::showGenericError);
        homeViewModel.getVkpLoading().observe(getViewLifecycleOwner(), this::showMessage);
        // Pending invites
        pendingInviteViewModel.getPendingInvitesEvent().observe(getViewLifecycleOwner(), this::openPendingInviteDashboard);
        pendingInviteViewModel.getNoPendingEvent().observe(getViewLifecycleOwner(), this::onInvitesUpdated);
    }

    /**
     * Marks the promo as seen and hides its list before logging and navigation. The extras tell
     * the setup activity that it was opened from the banner promo.
     */
    private Unit onAmazonBannerContinue() {
        homeViewModel.markAmazonKeyPromoSeen(AmazonKeyCommand.ContinueAction.INSTANCE);
        ViewUtils.setVisible(binding.keyBannerRecycler, false);
        UUID amazonGroupId = getAmazonGroupId();
        analytics14.logCheckoutEvent(AnalyticsCategory.KEY_BANNER_V1,
                AnalyticsAction.CONTINUE_SETUP,
                amazonGroupId.toString());
        Intent i = new Intent(MyQTools.getApplication(), SetupDeviceActivity.class);
        i.putExtra("amazon_banner_ad", true);
        i.putExtra("request_tag", "banner_promo");
        startActivity(i);
        return Unit.INSTANCE;
    }

    /**
     * The chip is marked selected before dispatch. Known type strings open specific flows, and any
     * other type opens the chip's destination URL in a web view.
     */
    private Unit onHomeChipClicked(CarouselItem carouselItem) {
        UUID groupId;
        homeViewModel.markChipSelected(carouselItem);
        AnalyticsCategory chipCategory = AnalyticsCategory.HOME_SCREEN_CHIP;
        String type = carouselItem.getType();
        switch (type) {
            case "add_co_owner":
                homeActivity.openAddCoOwner();
                break;

            case "add_dealer":
                homeActivity.openAddDealer();
                break;

            case "add_subscription":
                homeActivity.openCameraSubscription("fragment_account_management");
                break;

            case "amazon_key":
                groupId = getAmazonGroupId();
                analytics14.logCheckoutEvent(chipCategory,
                        AnalyticsAction.HOME_CHIP_KEY_BY_AMAZON,
                        groupId.toString());
                homeActivity.openAmazonPromo(groupId.toString());
                break;
            case "walmart_legchip":
                groupId = getWalmartGroupId();
                analytics14.logCheckoutEvent(chipCategory,
                        AnalyticsAction.HOME_CHIP_KEY_BY_WALMART,
                        groupId.toString());
                homeActivity.openWalmartPromo(groupId);
                break;
            case "take_tour":
                homeActivity.startTour();
                break;
            default:
                homeActivity.openWebView(carouselItem.getDestinationUrl());
                break;
        }

        // The two linking chips have already logged a checkout event carrying a group id, so
        // skipping them here means each chip tap logs exactly one analytics event.
        if (!type.contentEquals("amazon_key") && !type.contentEquals("walmart_legchip"))
            analytics14.logCategoryEvent(chipCategory, type);
        return Unit.INSTANCE;
    }

    private Unit onAmazonBannerExit() {
        homeViewModel.markAmazonKeyPromoSeen(AmazonKeyCommand.ContinueAction.INSTANCE);
        analytics14.logSimpleEvent(AnalyticsCategory.KEY_BANNER_V1,
                AnalyticsAction.EXIT);
        ViewUtils.setVisible(binding.keyBannerRecycler, false);
        return Unit.INSTANCE;
    }

    private Unit onDeviceItemClicked(Device2 inviteItem) {
        homeViewModel.showFirmwareBanner(inviteItem);
        return Unit.INSTANCE;
    }

    /**
     * Only runs when an account role exists. It disables the menu toggle, then chooses between the
     * schedule state and the no-access empty state. Any exception, including one from a content
     * view that setCurrentView never set, is logged and reported instead of thrown.
     */
    private void refreshAccessState() {
        try {
            AccountRole accountRole = accountProvider.getConfig();
            if (accountRole != null) {
                updateMenuItemEnabled(false);
                Account account = accountProvider.getCurrentDevice();
                if (account != null) {
                    DeviceInfo deviceInfo = account.findCurrentUser();
                    if (deviceInfo != null) {
                        // Only the current user's first schedule is looked at; a missing or empty
                        // schedule list leaves schedule null.
                        AccessScheduleItem schedule = CollectionsKt.firstOrNull(deviceInfo.getSchedules());
                        // The schedule view is used only when a schedule exists and denies access
                        // right now. Every other path, such as no account, no user entry, no
                        // schedule or access currently allowed, ends in showNoAccessState.
                        if (schedule != null && !schedule.isAccessAllowedNow()) {
                            showAccessScheduleState(contentView, schedule, accountProvider);
                            return;
                        }
                    }
                }

                showNoAccessState(contentView, accountRole);
            }
        } catch (Exception ex) {
            Logger.errorObject(this, ex.toString());
            crashReporter.onException(ex);
        }
    }

    private Unit onAddDeviceRequested() {
        homeViewModel.navigateToResumeVkpProvisioningIfNeeded();
        return Unit.INSTANCE;
    }

    /**
     * Registers with the host activity, not this fragment, using the connectivity-change filter.
     * onDestroyView removes it through unregisterConnectivityReceiver.
     */
    private void registerConnectivityReceiver() {
        if (MyQTools.getFeatures().isNoNetworkDetectionEnabled()) {
            homeActivity.registerReceiver(connectivityReceiver, connectivityFilter);
        }
    }

    /**
     * Builds a horizontal carousel in which the category adapter is followed by the not-found/QR
     * entries inside one ConcatAdapter.
     */
    private void setupDeviceCategories(View v) {
        RecyclerView carousel = v.findViewById(R.id.recycler_device_categories);
        carousel.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        DeviceCategoryAdapter categoryAdapter = new DeviceCategoryAdapter();
        categoryAdapter.setItemClickListener(this::onDeviceCategorySelected);
        CategoryPickerAdapter notFoundAdapter = new CategoryPickerAdapter(R.layout.item_device_category_carousel_not_found, this::onEmptyCategoryAction);
        carousel.setAdapter(new ConcatAdapter(categoryAdapter, notFoundAdapter));
        // doOnLayout waits until the carousel has been laid out, because the padding in
        // configureCarousel depends on its width.
        ViewKt.doOnLayout(carousel, view -> onCarouselLayout(carousel, categoryAdapter, notFoundAdapter, view));
    }

    /**
     * updateFabVisibility runs before the hides below, so in carousel mode the add button always
     * ends up hidden whatever the role allows.
     */
    private void showNoAccessState(View v, AccountRole role) {
        updateFabVisibility();
        setDevicesLoading(false);
        ViewUtils.showView(v, emptyStateLayoutId);
        ViewUtils.hideView(v, R.id.devices_guest_cl_not_available_now);
        ViewUtils.hideView(v, R.id.devices_guest_cl_access_ended);

        if (hideEmptyContainer) {
            ViewUtils.hideView(v, R.id.devices_container);
            ViewUtils.hideView(v, R.id.floating_action_button);
        }

        int emptyStateMessage = getEmptyStateMessage(role);
        TextView emptyText = v.findViewById(R.id.devices_empty_state_txt);
        emptyText.setText(emptyStateMessage);
    }

    /**
     * A non-null start date means access begins later, so the not-available-now panel is shown. A
     * null start date shows the access-ended panel. In both cases the other panel and the empty
     * state are hidden, and the devices container stays visible.
     */
    private void showAccessScheduleState(View v, AccessScheduleItem schedule, AccountApi account) {
        if (schedule.getStartDate() != null) {
            ViewUtils.showView(v, R.id.devices_container);
            ViewUtils.showView(v, R.id.devices_guest_cl_not_available_now);
            ViewUtils.hideView(v, emptyStateLayoutId);
            ViewUtils.hideView(v, R.id.devices_guest_cl_access_ended);

            TextView txtNotAvailableNowDate =  v.findViewById(R.id.devices_guest_txt_not_available_now_date);
            // Formats as abbreviated month, day and year, then the 12-hour time with an AM/PM
            // marker, using the device's default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy | h:mm a", Locale.getDefault());
            txtNotAvailableNowDate.setText(formatter.format(schedule.getStartDate()));
        } else {
            TextView descriptionText = v.findViewById(R.id.devices_guest_txt_access_ended_description);
            Account currentAccount = account.getCurrentDevice();
            // When there is no current account, the owner name is left empty and the description
            // string is formatted with "".
            String accountOwnerName = currentAccount != null ? MyQTools.getAccountManager().getOwnerName() : "";
            descriptionText.setText(getString(R.string.access_ended_description, accountOwnerName));
            ViewUtils.showView(v, R.id.devices_container);
            ViewUtils.showView(v, R.id.devices_guest_cl_access_ended);
            ViewUtils.hideView(v, R.id.devices_guest_cl_not_available_now);
            ViewUtils.hideView(v, emptyStateLayoutId);
        }
    }

    protected abstract int getMenuResId();

    protected abstract MenuItem getToggleMenuItem();

    /**
     * The add button appears only when loading is known to be false and the user is an owner, or a
     * co-owner who can manage the account. A null loading value hides it.
     */
    protected void updateFabVisibility() {
        boolean shouldShow = inProgress.getValue() != null
                && !inProgress.getValue()
                && (accountProvider.getConfig().isOwner() || (accountProvider.getConfig().isCoOwner() && MyQTools.getAccountManager().canManageAccount()));
        binding.floatingActionButton.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides all three dashboard states and shows the add button without checking the role;
     * subclasses use it when their own content should be visible.
     */
    protected void showFabOnly(View view) {
        ViewUtils.hideView(view, emptyStateLayoutId);
        ViewUtils.hideView(view, R.id.devices_guest_cl_not_available_now);
        ViewUtils.hideView(view, R.id.devices_guest_cl_access_ended);
        ViewUtils.showView(view, R.id.floating_action_button);
    }

    protected void clearTitles() {
        setCustomTitle("");
        setSubtitle("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails at creation time if the fragment is hosted by any other activity type;
        // every later homeActivity call relies on it.
        homeActivity = (HomeTabsActivity) requireActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding lives only between this call and onDestroyView, so any binding access
        // outside that window fails.
        binding = FragmentAccountHeaderBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered before the binding is cleared; it was bound to this view's
        // no-network view.
        unregisterConnectivityReceiver();
        binding = null;
        super.onDestroyView();
    }

    /**
     * When the tab becomes visible again, pending invites are re-checked and chip impressions are
     * tracked once more.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            pendingInviteViewModel.checkPendingInvites();
            homeViewModel.trackUntouchedChipsImpressions();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first stops items from piling up, because this runs every time the menu is
        // prepared.
        menu.clear();

        MenuInflater inflater = new MenuInflater(homeActivity);
        inflater.inflate(getMenuResId(), menu);
        // Storing the menu is what lets updateMenuItemEnabled work; until then it does nothing.
        optionsMenu = menu;

        MenuItem placesItem = menu.findItem(R.id.manage_places);
        if (placesItem != null) {
            placesItem.setVisible(false);
        }
        // The toggle item's enabled state and tint follow the account-manage permission on every
        // menu preparation.
        updateMenuItemEnabled(MyQTools.getAccountManager().canManageAccount());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host's toolbar and navigation are refreshed on each resume, and chip impressions are
        // tracked again.
        homeActivity.updateToolbar();
        homeActivity.updateNavigation();
        homeViewModel.trackUntouchedChipsImpressions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both view models are scoped to the host activity, so their state and events are shared
        // with other fragments in that activity.
        pendingInviteViewModel = ViewModelProviders.of(homeActivity).get(PendingInvitesViewModel.class);

        if (homeActivity != null) {
            homeViewModel = ViewModelProviders.of(homeActivity).get(HomeTabsViewModel.class);
            observeViewModels();
        }

        binding.keyBannerRecycler.setAdapter(bannerAdapter);
        binding.homeChipsRecycler.setAdapter(chipAdapter);
        setCustomTitle("");

        // A new receiver is built for each view, since it holds this binding's no-network view.
        connectivityReceiver = new NoNetworkReceiver(binding.noNetworkView);
        registerConnectivityReceiver();

        view.findViewById(R.id.button_device_empty_state_support).setOnClickListener(this::onSupportClicked);

        // The category carousel is set up only in category mode; in the other mode its recycler is
        // left alone.
        if (showCategories) {
            setupDeviceCategories(view);
        }

        binding.floatingActionButton.setOnClickListener(this::onAddDeviceClicked);

        // Promos come before alert devices in the bottom list. The spacing decoration adds a 12dp
        // bottom gap.
        binding.bottomBannersRecycler.setAdapter(new ConcatAdapter(promoAdapter, pendingInviteAdapter));
        binding.bottomBannersRecycler.addItemDecoration(new BottomSpacingDecoration(getResources().getDimensionPixelSize(R.dimen.margin_12dp)));

        // Default to no banners; will toggle on when items arrive
        applyDevicesLayout(false);
    }

    /**
     * Inflates the given layout and attaches it to the header frame. It does nothing when the
     * fragment has no activity.
     */
    protected void addBannerLayout(int layoutResId) {
        if (getActivity() != null) {
            getActivity().getLayoutInflater().inflate(layoutResId, binding.headerFrame, true);
        }
    }

    /**
     * Has no effect until onPrepareOptionsMenu has stored the menu and the subclass returns a
     * toggle item.
     */
    protected void updateMenuItemEnabled(boolean isEnabled) {
        if (this.optionsMenu != null) {
            MenuItem menuItem = getToggleMenuItem();
            if (menuItem != null) {
                menuItem.setEnabled(isEnabled);
                Drawable drawable = menuItem.getIcon();
                // With SRC_IN, the icon's shape and alpha are kept and its color is replaced:
                // black when enabled, gray when disabled.
                int color = isEnabled ? Color.BLACK : Color.GRAY;
                ColorFilter filter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_IN);
                // mutate() gives this icon its own drawable state, so other users of the same
                // resource are not tinted.
                drawable.mutate().setColorFilter(filter);
                menuItem.setIcon(drawable);
            }
        }
    }

    /**
     * Hides the add button, stores the content view that refreshAccessState writes into, and
     * starts an invite check. That check either opens the pending dashboard or leads back to
     * refreshAccessState.
     */
    protected void setCurrentView(View view) {
        binding.floatingActionButton.setVisibility(View.GONE);
        contentView = view;
        pendingInviteViewModel.checkPendingInvites();
    }

    /**
     * Subclasses show or hide their loading indicator here; showNoAccessState calls it with false
     * before showing the empty state.
     */
    protected abstract void setDevicesLoading(Boolean isRefreshing);
}
