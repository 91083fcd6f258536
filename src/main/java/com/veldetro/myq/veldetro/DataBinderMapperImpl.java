/*
 * Maps each layout resource id that this module handles to a binding object built around an
 * already inflated root view. A static table turns a layout id into a small code from 1 to 80.
 * getDataBinder looks that code up, requires the view to carry a tag, and hands off to one of two
 * creation methods chosen by which block of 50 the code falls in. Each creation method checks that
 * the tag equals the one exact string expected for that layout before constructing the matching
 * binding class, and throws otherwise. Layout ids missing from the table give null, and
 * collectDependencies names one further mapper from the androidx base adapters library.
 */
package com.veldetro.myq.veldetro;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.veldetro.android.liftmaster.myq.R;
import com.veldetro.myq.veldetro.databinding.ActivityInHomeAlreadyUserBindingImpl;
import com.veldetro.myq.veldetro.databinding.LiveStreamActivityBindingImpl;
import com.veldetro.myq.veldetro.databinding.BetaFeedbackSurveyDialogBindingImpl;
import com.veldetro.myq.veldetro.databinding.ListItemNavigationBindingImpl;
import com.veldetro.myq.veldetro.databinding.HomeScreenTooltipBindingImpl;
import com.veldetro.myq.veldetro.databinding.WelcomeTourBinding;
import com.veldetro.myq.veldetro.databinding.FragmentAccountHeaderBindingImpl;
import com.veldetro.myq.veldetro.databinding.EmailSentBinding;
import com.veldetro.myq.veldetro.databinding.AmazonKeyIneligibleFragmentBindingImpl;
import com.veldetro.myq.veldetro.databinding.AnnouncementBindingImpl;
import com.veldetro.myq.veldetro.databinding.ImageCarouselAnimationBinding;
import com.veldetro.myq.veldetro.databinding.BlinkingBlueContentBinding;
import com.veldetro.myq.veldetro.databinding.BlinkingGreenBlueBindingImpl;
import com.veldetro.myq.veldetro.databinding.FragmentCheckRouterBindingImpl;
import com.veldetro.myq.veldetro.databinding.ChooseRemoteBinding;
import com.veldetro.myq.veldetro.databinding.FragmentContactDealerToScheduleBindingImpl;
import com.veldetro.myq.veldetro.databinding.DealerLearnMoreBindingImpl;
import com.veldetro.myq.veldetro.databinding.OtherProgramsBindingImpl;
import com.veldetro.myq.veldetro.databinding.DiagnosticsNotificationsBinding;
import com.veldetro.myq.veldetro.databinding.FragmentEnterTechIdBindingImpl;
import com.veldetro.myq.veldetro.databinding.FleetingSurveyDialogBinding;
import com.veldetro.myq.veldetro.databinding.SetupNextBindingImpl;
import com.veldetro.myq.veldetro.databinding.IdentifyRemoteBindingImpl;
import com.veldetro.myq.veldetro.databinding.SetupProgressBinding;
import com.veldetro.myq.veldetro.databinding.NoDevicesBinding;
import com.veldetro.myq.veldetro.databinding.InHomePromoBindingImpl;
import com.veldetro.myq.veldetro.databinding.FragmentLegalBindingImpl;
import com.veldetro.myq.veldetro.databinding.LiveStreamFragmentBindingImpl;
import com.veldetro.myq.veldetro.databinding.FragmentLiveStreamFullScreenLandscapeBindingImpl;
import com.veldetro.myq.veldetro.databinding.LiveStreamFullScreenPortraitBindingImpl;
import com.veldetro.myq.veldetro.databinding.LockFirmwareUpdateErrorBindingImpl;
import com.veldetro.myq.veldetro.databinding.MyDealerBinding;
import com.veldetro.myq.veldetro.databinding.FragmentEditDeviceNameBindingImpl;
import com.veldetro.myq.veldetro.databinding.TextMessageBinding;
import com.veldetro.myq.veldetro.databinding.NewUserPinFragmentBindingImpl;
import com.veldetro.myq.veldetro.databinding.NoConnectedGdoBindingImpl;
import com.veldetro.myq.veldetro.databinding.NoLightBinding2;
import com.veldetro.myq.veldetro.databinding.OnSiteTechnicianBindingImpl;
import com.veldetro.myq.veldetro.databinding.OutageBindingImpl;
import com.veldetro.myq.veldetro.databinding.FragmentPdpPurposeBuiltFeaturesBindingImpl;
import com.veldetro.myq.veldetro.databinding.PdpRealtimeVisibilityBindingImpl;
import com.veldetro.myq.veldetro.databinding.FeatureCatalogBindingImpl;
import com.veldetro.myq.veldetro.databinding.PendingInviteBindingImpl;
import com.veldetro.myq.veldetro.databinding.PinsBindingImpl;
import com.veldetro.myq.veldetro.databinding.SetupDeviceStateBinding;
import com.veldetro.myq.veldetro.databinding.FragmentProgramRemoteBindingImpl;
import com.veldetro.myq.veldetro.databinding.ProgramVerificationBinding;
import com.veldetro.myq.veldetro.databinding.RemoteMaxStepBindingImpl;
import com.veldetro.myq.veldetro.databinding.RemoteSetupSuccessBindingImpl;
import com.veldetro.myq.veldetro.databinding.FragmentRemoteWarningBindingImpl;
import com.veldetro.myq.veldetro.databinding.SchedulingBodyBindingImpl;
import com.veldetro.myq.veldetro.databinding.TextMessageRecyclerBindingImpl;
import com.veldetro.myq.veldetro.databinding.FragmentSelfHelpBindingImpl;
import com.veldetro.myq.veldetro.databinding.SendInviteBindingImpl;
import com.veldetro.myq.veldetro.databinding.DeviceAttachedExistingAccountBindingImpl;
import com.veldetro.myq.veldetro.databinding.PromoV4Binding;
import com.veldetro.myq.veldetro.databinding.KeySuccessBinding;
import com.veldetro.myq.veldetro.databinding.FragmentSetupSelectDeviceCategoryBindingImpl;
import com.veldetro.myq.veldetro.databinding.SetupSelectGdoBinding;
import com.veldetro.myq.veldetro.databinding.SolidBlueBinding;
import com.veldetro.myq.veldetro.databinding.SolidGreenBindingImpl;
import com.veldetro.myq.veldetro.databinding.UpdateZipCodeBindingImpl;
import com.veldetro.myq.veldetro.databinding.NetworkErrorBinding;
import com.veldetro.myq.veldetro.databinding.VkpNotFoundBindingImpl;
import com.veldetro.myq.veldetro.databinding.PairingConnectedMotorBinding;
import com.veldetro.myq.veldetro.databinding.NotifyWhenAvailableBinding;
import com.veldetro.myq.veldetro.databinding.FragmentWebviewBindingImpl;
import com.veldetro.myq.veldetro.databinding.WhatIsNewBindingImpl;
import com.veldetro.myq.veldetro.databinding.DeviceSettingsBinding;
import com.veldetro.myq.veldetro.databinding.InHomePromptBinding;
import com.veldetro.myq.veldetro.databinding.ItemInviteBindingImpl;
import com.veldetro.myq.veldetro.databinding.DeviceCardBinding;
import com.veldetro.myq.veldetro.databinding.ToolbarLayoutBindingImpl;
import com.veldetro.myq.veldetro.databinding.FeatureDirectiveBindingImpl;
import com.veldetro.myq.veldetro.databinding.PurposeBuiltFeatureSlideItemBindingImpl;
import com.veldetro.myq.veldetro.databinding.PdpRealtimeVisibilitySlideItemBindingImpl;
import com.veldetro.myq.veldetro.databinding.ScheduleItemBindingImpl;
import com.veldetro.myq.veldetro.databinding.DevicePinBinding;
import com.veldetro.myq.veldetro.databinding.RightButtonBinding;
import com.veldetro.myq.veldetro.databinding.MyDealerTracedBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the androidx DataBinderMapper contract. The two getDataBinder overloads answer only
 * for layout ids present in layoutCodes and return null for any other id. The class keeps no
 * instance fields, so every instance behaves the same way and all of them read the one static
 * table.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are layout resource ids and values are codes from 1 to 80. The switches below are driven
   * by the code, not by the resource id, because the codes are small, dense and fixed in this
   * file. A lookup of an id that is not present yields 0, which getDataBinder treats as a layout
   * this mapper does not handle.
   */
  private static final SparseIntArray layoutCodes;

  static {
    // Sized for exactly the 80 entries that follow; SparseIntArray grows if more are put, so this
    // is only a starting capacity. The array keeps its keys sorted itself, so the order of the put
    // calls does not affect lookups. What does matter is that each code given here has a matching
    // case in createBindingsFirstGroup (codes 1 to 50) or createBindingsSecondGroup (codes 51 to
    // 80).
    layoutCodes = new SparseIntArray(80);
    // Codes start at 1, not 0, because 0 is what get returns for a missing key. A layout given
    // code 0 could not be told apart from an unknown one, and getDataBinder would return null for
    // it.
    layoutCodes.put(R.layout.activity_in_home_already_user, 1);
    layoutCodes.put(R.layout.activity_live_stream, 2);
    layoutCodes.put(R.layout.beta_feedback_survey_dialog, 3);
    layoutCodes.put(R.layout.clickable_list_row, 4);
    layoutCodes.put(R.layout.dialog_fragment_home_screen_tooltip, 5);
    layoutCodes.put(R.layout.dialog_fragment_tour_welcome, 6);
    layoutCodes.put(R.layout.fragment_account_header, 7);
    layoutCodes.put(R.layout.fragment_alert_change_email, 8);
    layoutCodes.put(R.layout.fragment_amazon_key_ineligible, 9);
    layoutCodes.put(R.layout.fragment_announcement, 10);
    layoutCodes.put(R.layout.fragment_announcement_carousel_content, 11);
    layoutCodes.put(R.layout.fragment_blinking_blue, 12);
    layoutCodes.put(R.layout.fragment_blinking_green_blue, 13);
    layoutCodes.put(R.layout.fragment_check_router, 14);
    layoutCodes.put(R.layout.fragment_choose_remote, 15);
    layoutCodes.put(R.layout.fragment_contact_dealer_to_schedule, 16);
    layoutCodes.put(R.layout.fragment_dealer_learn_more, 17);
    layoutCodes.put(R.layout.fragment_dealer_other_programs, 18);
    layoutCodes.put(R.layout.fragment_device_diagnostics_notifications, 19);
    layoutCodes.put(R.layout.fragment_enter_tech_id, 20);
    layoutCodes.put(R.layout.fragment_filter_fleeting_survey_dialog, 21);
    layoutCodes.put(R.layout.fragment_identify_existing_remote, 22);
    layoutCodes.put(R.layout.fragment_identify_remote, 23);
    layoutCodes.put(R.layout.fragment_identify_remote_loading, 24);
    layoutCodes.put(R.layout.fragment_in_home_no_devices, 25);
    layoutCodes.put(R.layout.fragment_in_home_promo, 26);
    layoutCodes.put(R.layout.fragment_legal, 27);
    layoutCodes.put(R.layout.fragment_live_stream, 28);
    layoutCodes.put(R.layout.fragment_live_stream_full_screen_landscape, 29);
    // put replaces the value of a key that is already present. So each resource id in this block
    // must be distinct, or the earlier code is lost and its case can no longer be reached.
    layoutCodes.put(R.layout.fragment_live_stream_full_screen_portrait, 30);
    layoutCodes.put(R.layout.fragment_lock_firmware_update_error, 31);
    layoutCodes.put(R.layout.fragment_my_dealer, 32);
    layoutCodes.put(R.layout.fragment_name_remote, 33);
    layoutCodes.put(R.layout.fragment_naming_remote, 34);
    layoutCodes.put(R.layout.fragment_new_user_pin, 35);
    layoutCodes.put(R.layout.fragment_no_connected_gdo, 36);
    layoutCodes.put(R.layout.fragment_no_light, 37);
    layoutCodes.put(R.layout.fragment_on_site_technician, 38);
    layoutCodes.put(R.layout.fragment_outage, 39);
    layoutCodes.put(R.layout.fragment_pdp_purpose_built_features, 40);
    layoutCodes.put(R.layout.fragment_pdp_realtime_visibility, 41);
    layoutCodes.put(R.layout.fragment_pdp_start_destination, 42);
    layoutCodes.put(R.layout.fragment_pending_invite, 43);
    layoutCodes.put(R.layout.fragment_pins, 44);
    layoutCodes.put(R.layout.fragment_program_learn_mode, 45);
    layoutCodes.put(R.layout.fragment_program_remote, 46);
    layoutCodes.put(R.layout.fragment_program_verification, 47);
    layoutCodes.put(R.layout.fragment_remote_max_step, 48);
    layoutCodes.put(R.layout.fragment_remote_setup_success, 49);
    // Code 50 is the last one routed to createBindingsFirstGroup: (50 - 1) / 50 is 0 in integer
    // division.
    layoutCodes.put(R.layout.fragment_remote_warning, 50);
    // Code 51 is the first one routed to createBindingsSecondGroup: (51 - 1) / 50 is 1.
    // Renumbering a layout across this boundary means moving its case between the two methods as
    // well.
    layoutCodes.put(R.layout.fragment_scheduling_not_allowed, 51);
    layoutCodes.put(R.layout.fragment_select_remote_rename, 52);
    layoutCodes.put(R.layout.fragment_self_help, 53);
    layoutCodes.put(R.layout.fragment_send_invite, 54);
    layoutCodes.put(R.layout.fragment_setup_device_attached_existing_account, 55);
    layoutCodes.put(R.layout.fragment_setup_key_marketing, 56);
    layoutCodes.put(R.layout.fragment_setup_key_success, 57);
    layoutCodes.put(R.layout.fragment_setup_select_device_categories, 58);
    layoutCodes.put(R.layout.fragment_setup_select_gdo, 59);
    layoutCodes.put(R.layout.fragment_solid_blue, 60);
    layoutCodes.put(R.layout.fragment_solid_green, 61);
    layoutCodes.put(R.layout.fragment_update_zip_code, 62);
    layoutCodes.put(R.layout.fragment_vkp_network_error, 63);
    layoutCodes.put(R.layout.fragment_vkp_not_found, 64);
    layoutCodes.put(R.layout.fragment_vkp_pairing_connected_motor, 65);
    layoutCodes.put(R.layout.fragment_walmart_ineligible_zip_code_details, 66);
    layoutCodes.put(R.layout.fragment_webview, 67);
    layoutCodes.put(R.layout.fragment_what_is_new, 68);
    layoutCodes.put(R.layout.gateway_info, 69);
    layoutCodes.put(R.layout.in_home_prompt_one, 70);
    layoutCodes.put(R.layout.item_pending_invite, 71);
    layoutCodes.put(R.layout.listitem_device_card, 72);
    layoutCodes.put(R.layout.pdp_app_bar, 73);
    layoutCodes.put(R.layout.pdp_next_screen_preview, 74);
    layoutCodes.put(R.layout.pdp_purpose_built_feature_slide_item, 75);
    layoutCodes.put(R.layout.pdp_realtime_visibility_slide_item, 76);
    layoutCodes.put(R.layout.schedule_list_item, 77);
    layoutCodes.put(R.layout.setup_device_pin, 78);
    layoutCodes.put(R.layout.single_button_bar, 79);
    // Code 80 is the highest in use. The dispatch in getDataBinder sends codes 51 to 100 to
    // createBindingsSecondGroup, whose cases stop at 80, so codes 81 to 100 would come back as
    // null. Codes of 101 or more reach the default branch of that dispatch and also give null.
    layoutCodes.put(R.layout.view_my_dealer_traced_banner, 80);
  }

  /**
   * Builds the binding for codes 1 to 50. Each case compares the view's tag against one literal
   * string, with the literal on the left of equals. A null tag or a tag of a non-String type
   * therefore just fails the match instead of raising NullPointerException, and the case then
   * throws IllegalArgumentException naming the layout and the tag it received. The
   * bindingComponent and view are passed unchanged to the binding's two-argument constructor.
   */
  private final ViewDataBinding createBindingsFirstGroup(DataBindingComponent bindingComponent, View view, int layoutCode,
      Object tag) {
    // layoutCode is the value taken from layoutCodes, not the resource id, so the case labels must
    // stay in step with the numbers put in the static block. Every case either returns or throws,
    // so no case falls through into the next label.
    switch (layoutCode) {
      // Example: the layout registered with code 1 arrives here. If the root view's tag is exactly
      // the string below, the binding is constructed. A tag belonging to another layout, such as
      // the string checked under case 2, fails the comparison, and the exception is thrown instead
      // of a binding of the wrong class being built.
      case 1:
        // String.equals compares content only when the argument is itself a String. An object
        // whose toString yields this same text does not match and leads to the throw.
        if ("layout/activity_in_home_already_user_0".equals(tag)) {
          return new ActivityInHomeAlreadyUserBindingImpl(bindingComponent, view);
        }
        // Reached only when the tag differs from the expected string. The message is built by
        // string concatenation, which calls the tag's toString, or prints null if the tag is null.
        throw new IllegalArgumentException(
            "The tag for activity_in_home_already_user is invalid. Received: " + tag);
      case 2:
        if ("layout/activity_live_stream_0".equals(tag)) {
          return new LiveStreamActivityBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for activity_live_stream is invalid. Received: " + tag);
      case 3:
        if ("layout/beta_feedback_survey_dialog_0".equals(tag)) {
          return new BetaFeedbackSurveyDialogBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for beta_feedback_survey_dialog is invalid. Received: " + tag);
      case 4:
        if ("layout/clickable_list_row_0".equals(tag)) {
          return new ListItemNavigationBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for clickable_list_row is invalid. Received: " + tag);
      case 5:
        if ("layout/dialog_fragment_home_screen_tooltip_0".equals(tag)) {
          return new HomeScreenTooltipBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for dialog_fragment_home_screen_tooltip is invalid. Received: " + tag);
      case 6:
        if ("layout/dialog_fragment_tour_welcome_0".equals(tag)) {
          return new WelcomeTourBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for dialog_fragment_tour_welcome is invalid. Received: " + tag);
      case 7:
        if ("layout/fragment_account_header_0".equals(tag)) {
          return new FragmentAccountHeaderBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_account_header is invalid. Received: " + tag);
      case 8:
        if ("layout/fragment_alert_change_email_0".equals(tag)) {
          return new EmailSentBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_alert_change_email is invalid. Received: " + tag);
      case 9:
        if ("layout/fragment_amazon_key_ineligible_0".equals(tag)) {
          return new AmazonKeyIneligibleFragmentBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_amazon_key_ineligible is invalid. Received: " + tag);
      case 10:
        if ("layout/fragment_announcement_0".equals(tag)) {
          return new AnnouncementBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_announcement is invalid. Received: " + tag);
      // The match is on the whole string. That separates this layout from the one under case 10
      // even though their names share a prefix; equals does not accept a prefix or a suffix.
      case 11:
        if ("layout/fragment_announcement_carousel_content_0".equals(tag)) {
          return new ImageCarouselAnimationBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_announcement_carousel_content is invalid. Received: " + tag);
      case 12:
        if ("layout/fragment_blinking_blue_0".equals(tag)) {
          return new BlinkingBlueContentBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_blinking_blue is invalid. Received: " + tag);
      case 13:
        if ("layout/fragment_blinking_green_blue_0".equals(tag)) {
          return new BlinkingGreenBlueBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_blinking_green_blue is invalid. Received: " + tag);
      case 14:
        if ("layout/fragment_check_router_0".equals(tag)) {
          return new FragmentCheckRouterBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_check_router is invalid. Received: " + tag);
      case 15:
        if ("layout/fragment_choose_remote_0".equals(tag)) {
          return new ChooseRemoteBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_choose_remote is invalid. Received: " + tag);
      case 16:
        if ("layout/fragment_contact_dealer_to_schedule_0".equals(tag)) {
          return new FragmentContactDealerToScheduleBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_contact_dealer_to_schedule is invalid. Received: " + tag);
      case 17:
        if ("layout/fragment_dealer_learn_more_0".equals(tag)) {
          return new DealerLearnMoreBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_dealer_learn_more is invalid. Received: " + tag);
      case 18:
        if ("layout/fragment_dealer_other_programs_0".equals(tag)) {
          return new OtherProgramsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_dealer_other_programs is invalid. Received: " + tag);
      case 19:
        if ("layout/fragment_device_diagnostics_notifications_0".equals(tag)) {
          return new DiagnosticsNotificationsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_device_diagnostics_notifications is invalid. Received: " + tag);
      case 20:
        if ("layout/fragment_enter_tech_id_0".equals(tag)) {
          return new FragmentEnterTechIdBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_enter_tech_id is invalid. Received: " + tag);
      case 21:
        if ("layout/fragment_filter_fleeting_survey_dialog_0".equals(tag)) {
          return new FleetingSurveyDialogBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_filter_fleeting_survey_dialog is invalid. Received: " + tag);
      case 22:
        if ("layout/fragment_identify_existing_remote_0".equals(tag)) {
          return new SetupNextBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_identify_existing_remote is invalid. Received: " + tag);
      case 23:
        if ("layout/fragment_identify_remote_0".equals(tag)) {
          return new IdentifyRemoteBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_identify_remote is invalid. Received: " + tag);
      case 24:
        if ("layout/fragment_identify_remote_loading_0".equals(tag)) {
          return new SetupProgressBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_identify_remote_loading is invalid. Received: " + tag);
      case 25:
        if ("layout/fragment_in_home_no_devices_0".equals(tag)) {
          return new NoDevicesBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_in_home_no_devices is invalid. Received: " + tag);
      case 26:
        if ("layout/fragment_in_home_promo_0".equals(tag)) {
          return new InHomePromoBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_in_home_promo is invalid. Received: " + tag);
      case 27:
        if ("layout/fragment_legal_0".equals(tag)) {
          return new FragmentLegalBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_legal is invalid. Received: " + tag);
      case 28:
        if ("layout/fragment_live_stream_0".equals(tag)) {
          return new LiveStreamFragmentBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_live_stream is invalid. Received: " + tag);
      case 29:
        if ("layout/fragment_live_stream_full_screen_landscape_0".equals(tag)) {
          return new FragmentLiveStreamFullScreenLandscapeBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_live_stream_full_screen_landscape is invalid. Received: " + tag);
      case 30:
        if ("layout/fragment_live_stream_full_screen_portrait_0".equals(tag)) {
          return new LiveStreamFullScreenPortraitBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_live_stream_full_screen_portrait is invalid. Received: " + tag);
      case 31:
        if ("layout/fragment_lock_firmware_update_error_0".equals(tag)) {
          return new LockFirmwareUpdateErrorBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_lock_firmware_update_error is invalid. Received: " + tag);
      case 32:
        if ("layout/fragment_my_dealer_0".equals(tag)) {
          return new MyDealerBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_my_dealer is invalid. Received: " + tag);
      // Cases 33 and 34 check tags with similar names. Each still needs its own exact string, so a
      // view tagged for one layout and passed with the other's code ends in the throw.
      case 33:
        if ("layout/fragment_name_remote_0".equals(tag)) {
          return new FragmentEditDeviceNameBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_name_remote is invalid. Received: " + tag);
      case 34:
        if ("layout/fragment_naming_remote_0".equals(tag)) {
          return new TextMessageBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_naming_remote is invalid. Received: " + tag);
      case 35:
        if ("layout/fragment_new_user_pin_0".equals(tag)) {
          return new NewUserPinFragmentBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_new_user_pin is invalid. Received: " + tag);
      case 36:
        if ("layout/fragment_no_connected_gdo_0".equals(tag)) {
          return new NoConnectedGdoBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_no_connected_gdo is invalid. Received: " + tag);
      case 37:
        if ("layout/fragment_no_light_0".equals(tag)) {
          return new NoLightBinding2(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_no_light is invalid. Received: " + tag);
      case 38:
        if ("layout/fragment_on_site_technician_0".equals(tag)) {
          return new OnSiteTechnicianBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_on_site_technician is invalid. Received: " + tag);
      case 39:
        if ("layout/fragment_outage_0".equals(tag)) {
          return new OutageBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_outage is invalid. Received: " + tag);
      case 40:
        if ("layout/fragment_pdp_purpose_built_features_0".equals(tag)) {
          return new FragmentPdpPurposeBuiltFeaturesBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_pdp_purpose_built_features is invalid. Received: " + tag);
      case 41:
        if ("layout/fragment_pdp_realtime_visibility_0".equals(tag)) {
          return new PdpRealtimeVisibilityBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_pdp_realtime_visibility is invalid. Received: " + tag);
      case 42:
        if ("layout/fragment_pdp_start_destination_0".equals(tag)) {
          return new FeatureCatalogBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_pdp_start_destination is invalid. Received: " + tag);
      case 43:
        if ("layout/fragment_pending_invite_0".equals(tag)) {
          return new PendingInviteBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_pending_invite is invalid. Received: " + tag);
      case 44:
        if ("layout/fragment_pins_0".equals(tag)) {
          return new PinsBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_pins is invalid. Received: " + tag);
      case 45:
        if ("layout/fragment_program_learn_mode_0".equals(tag)) {
          return new SetupDeviceStateBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_program_learn_mode is invalid. Received: " + tag);
      case 46:
        if ("layout/fragment_program_remote_0".equals(tag)) {
          return new FragmentProgramRemoteBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_program_remote is invalid. Received: " + tag);
      case 47:
        if ("layout/fragment_program_verification_0".equals(tag)) {
          return new ProgramVerificationBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_program_verification is invalid. Received: " + tag);
      case 48:
        if ("layout/fragment_remote_max_step_0".equals(tag)) {
          return new RemoteMaxStepBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_remote_max_step is invalid. Received: " + tag);
      case 49:
        if ("layout/fragment_remote_setup_success_0".equals(tag)) {
          return new RemoteSetupSuccessBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_remote_setup_success is invalid. Received: " + tag);
      case 50:
        if ("layout/fragment_remote_warning_0".equals(tag)) {
          return new FragmentRemoteWarningBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_remote_warning is invalid. Received: " + tag);
    }
    // Reached only for a code outside 1 to 50. getDataBinder sends only codes 1 to 50 here, so
    // from that caller this line does not run. Any other caller gets null, the same answer as for
    // an unmapped layout.
    return null;
  }

  /**
   * Second half of the dispatch, for codes 51 to 80, built the same way as
   * createBindingsFirstGroup: an exact tag match constructs the binding, a mismatch throws
   * IllegalArgumentException naming the layout, and a code with no case returns null. The split
   * point between the two methods is the one computed in getDataBinder, so the two must change
   * together.
   */
  private final ViewDataBinding createBindingsSecondGroup(DataBindingComponent bindingComponent,
      View view, int layoutCode, Object tag) {
    // Codes 81 to 100 would also arrive here from getDataBinder, because for example (81 - 1) / 50
    // is 1, but no case matches them and the method falls through to return null.
    switch (layoutCode) {
      // Example: a layout mapped to 51 is routed here because (51 - 1) / 50 = 1. Its root view
      // must be tagged with exactly the string on the next line.
      case 51:
        if ("layout/fragment_scheduling_not_allowed_0".equals(tag)) {
          return new SchedulingBodyBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_scheduling_not_allowed is invalid. Received: " + tag);
      case 52:
        if ("layout/fragment_select_remote_rename_0".equals(tag)) {
          return new TextMessageRecyclerBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_select_remote_rename is invalid. Received: " + tag);
      case 53:
        if ("layout/fragment_self_help_0".equals(tag)) {
          return new FragmentSelfHelpBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_self_help is invalid. Received: " + tag);
      case 54:
        if ("layout/fragment_send_invite_0".equals(tag)) {
          return new SendInviteBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_send_invite is invalid. Received: " + tag);
      case 55:
        if ("layout/fragment_setup_device_attached_existing_account_0".equals(tag)) {
          return new DeviceAttachedExistingAccountBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_setup_device_attached_existing_account is invalid. Received: " + tag);
      case 56:
        if ("layout/fragment_setup_key_marketing_0".equals(tag)) {
          return new PromoV4Binding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_setup_key_marketing is invalid. Received: " + tag);
      case 57:
        if ("layout/fragment_setup_key_success_0".equals(tag)) {
          return new KeySuccessBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_setup_key_success is invalid. Received: " + tag);
      case 58:
        if ("layout/fragment_setup_select_device_categories_0".equals(tag)) {
          return new FragmentSetupSelectDeviceCategoryBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_setup_select_device_categories is invalid. Received: " + tag);
      case 59:
        if ("layout/fragment_setup_select_gdo_0".equals(tag)) {
          return new SetupSelectGdoBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_setup_select_gdo is invalid. Received: " + tag);
      case 60:
        if ("layout/fragment_solid_blue_0".equals(tag)) {
          return new SolidBlueBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_solid_blue is invalid. Received: " + tag);
      case 61:
        if ("layout/fragment_solid_green_0".equals(tag)) {
          return new SolidGreenBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_solid_green is invalid. Received: " + tag);
      case 62:
        if ("layout/fragment_update_zip_code_0".equals(tag)) {
          return new UpdateZipCodeBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_update_zip_code is invalid. Received: " + tag);
      case 63:
        if ("layout/fragment_vkp_network_error_0".equals(tag)) {
          return new NetworkErrorBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_vkp_network_error is invalid. Received: " + tag);
      case 64:
        if ("layout/fragment_vkp_not_found_0".equals(tag)) {
          return new VkpNotFoundBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_vkp_not_found is invalid. Received: " + tag);
      case 65:
        if ("layout/fragment_vkp_pairing_connected_motor_0".equals(tag)) {
          return new PairingConnectedMotorBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_vkp_pairing_connected_motor is invalid. Received: " + tag);
      // As in every case, only the tag text decides. The binding class built here is the one named
      // on the next line, whatever its name suggests.
      case 66:
        if ("layout/fragment_walmart_ineligible_zip_code_details_0".equals(tag)) {
          return new NotifyWhenAvailableBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_walmart_ineligible_zip_code_details is invalid. Received: " + tag);
      case 67:
        if ("layout/fragment_webview_0".equals(tag)) {
          return new FragmentWebviewBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_webview is invalid. Received: " + tag);
      case 68:
        if ("layout/fragment_what_is_new_0".equals(tag)) {
          return new WhatIsNewBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for fragment_what_is_new is invalid. Received: " + tag);
      case 69:
        if ("layout/gateway_info_0".equals(tag)) {
          return new DeviceSettingsBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for gateway_info is invalid. Received: " + tag);
      case 70:
        if ("layout/in_home_prompt_one_0".equals(tag)) {
          return new InHomePromptBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for in_home_prompt_one is invalid. Received: " + tag);
      case 71:
        if ("layout/item_pending_invite_0".equals(tag)) {
          return new ItemInviteBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for item_pending_invite is invalid. Received: " + tag);
      case 72:
        if ("layout/listitem_device_card_0".equals(tag)) {
          return new DeviceCardBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for listitem_device_card is invalid. Received: " + tag);
      case 73:
        if ("layout/pdp_app_bar_0".equals(tag)) {
          return new ToolbarLayoutBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for pdp_app_bar is invalid. Received: " + tag);
      case 74:
        if ("layout/pdp_next_screen_preview_0".equals(tag)) {
          return new FeatureDirectiveBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for pdp_next_screen_preview is invalid. Received: " + tag);
      case 75:
        if ("layout/pdp_purpose_built_feature_slide_item_0".equals(tag)) {
          return new PurposeBuiltFeatureSlideItemBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for pdp_purpose_built_feature_slide_item is invalid. Received: " + tag);
      case 76:
        if ("layout/pdp_realtime_visibility_slide_item_0".equals(tag)) {
          return new PdpRealtimeVisibilitySlideItemBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for pdp_realtime_visibility_slide_item is invalid. Received: " + tag);
      case 77:
        if ("layout/schedule_list_item_0".equals(tag)) {
          return new ScheduleItemBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for schedule_list_item is invalid. Received: " + tag);
      case 78:
        if ("layout/setup_device_pin_0".equals(tag)) {
          return new DevicePinBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for setup_device_pin is invalid. Received: " + tag);
      case 79:
        if ("layout/single_button_bar_0".equals(tag)) {
          return new RightButtonBinding(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for single_button_bar is invalid. Received: " + tag);
      // Code 80 is the last case. A layout added with code 81 needs its own case in this switch,
      // since the dispatch already routes 81 to this method.
      case 80:
        if ("layout/view_my_dealer_traced_banner_0".equals(tag)) {
          return new MyDealerTracedBindingImpl(bindingComponent, view);
        }
        throw new IllegalArgumentException(
            "The tag for view_my_dealer_traced_banner is invalid. Received: " + tag);
    }
    // Returns null for codes with no case. From getDataBinder that can only be a code from 81 to
    // 100, none of which are in the table.
    return null;
  }

  /**
   * Returns a new list on each call, holding one fresh mapper from the androidx data binding base
   * adapters library. That lets the data binding library consult that mapper too, for layouts this
   * class does not map and for which its getDataBinder returns null.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 1 matches the single element added. The list is created per call, so
    // callers may modify it without affecting later calls.
    ArrayList<DataBinderMapper> arrayList = new ArrayList<>(1);
    arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return arrayList;
  }

  /**
   * Resolves the binding for a single root view in four steps. It looks up the code, returns null
   * for an unmapped layout, requires a non-null tag, then picks the creation method by code block.
   * Example: a layout id mapped to 14 gives (14 - 1) / 50 = 0, so control breaks out of the switch
   * and reaches createBindingsFirstGroup. One mapped to 63 gives (63 - 1) / 50 = 1 and goes to
   * createBindingsSecondGroup. A wrong tag surfaces as IllegalArgumentException from those
   * methods, and a missing tag as RuntimeException from here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // get returns 0 for a layout id not in the table, and no code in the table is negative. The
    // test below therefore amounts to asking whether this mapper handles the layout.
    int layoutCode = layoutCodes.get(layoutId);
    if (layoutCode > 0) {
      // The tag is read only after the layout is known to be mapped. So a view for an unknown
      // layout gets null even when it has no tag, rather than an exception.
      Object tag = view.getTag();
      // A null tag is rejected here, before either creation method runs. On this path the group
      // methods therefore always receive a non-null tag, though it may still be the wrong string
      // or not a String at all.
      if (tag == null)
        throw new RuntimeException("view must have a tag");
      // Layout codes are split into groups of 50 per creation method
      switch ((layoutCode - 1) / 50) {
        // Any block number other than 0 or 1 returns null. With codes 1 to 80 the block is always
        // 0 or 1, so this branch is reached only if a code of 101 or more is added to layoutCodes.
        default:
          return null;
        // Block 1 covers codes 51 to 100. For example, code 80 gives (80 - 1) / 50 = 1, and the
        // call returns whatever createBindingsSecondGroup produces, including its exception.
        case 1:
          return createBindingsSecondGroup(bindingComponent, view, layoutCode, tag);
        // Block 0 covers codes 1 to 50. For example, code 50 gives 49 / 50 = 0 in integer
        // division. The break leaves the switch so the call after it handles this block. The order
        // of the case labels inside the switch does not change which branch runs.
        case 0:
          break;
      }
      // Reached only through the break from block 0, since every other branch of the switch
      // returns.
      return createBindingsFirstGroup(bindingComponent, view, layoutCode, tag);
    }
    // Unmapped layout: the answer is null and the view's tag is never read.
    return null;
  }

  /**
   * Handles a layout whose content is an array of root views. It builds no binding. It returns
   * null when views is null or empty, when the layout id is not in layoutCodes, or when the first
   * view has a tag, and it throws otherwise. So a mapped layout whose first view has no tag gives
   * RuntimeException, and every other case gives null. Only views[0] is inspected; the remaining
   * elements are not read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // The conditions are checked left to right with short-circuit OR. views.length is read only
    // when views is not null, and views[0] only when the array is non-empty and the layout is
    // mapped, so an unmapped layout never touches the views at all.
    if (views == null || views.length == 0 || layoutCodes.get(layoutId) <= 0 || views[0].getTag() != null)
      return null;
    // Reached only when views is non-empty, the layout is mapped and views[0].getTag() returned
    // null. The message is the same one the single-view overload uses for a view with no tag.
    throw new RuntimeException("view must have a tag");
  }
}
