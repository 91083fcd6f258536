package com.veldetro.utility;

/**
 * Each constant holds the R.layout id named on its own line.
 */
public final class LayoutIds {
    public static final int activity_configuration = R.layout.activity_configuration;
    public static final int fragment_configuration = R.layout.fragment_configuration;
    public static final int row_configuration = R.layout.row_configuration;
    public static final int fragment_feature_flags = R.layout.fragment_feature_flags;
    public static final int fragment_remote_config_flags = R.layout.fragment_remote_config_flags;
    public static final int fragment_preset_users = R.layout.fragment_preset_users;
    public static final int item_preset_user = R.layout.item_preset_user;
    public static final int presetUserDetails = R.layout.fragment_preset_user_details;
    public static final int row_radio = R.layout.row_radio;
    public static final int row_multiselect = R.layout.row_multiselect;
}
