package com.veldetro.utility;

/**
 * Each constant holds the R.id id of the same name.
 */
public final class IdResources {
    public static final int fragment_container = R.id.fragment_container;
    public static final int rv_configurations = R.id.rv_configurations;
    public static final int tv_row_config_title = R.id.tv_row_config_title;
    public static final int tv_row_config_value = R.id.tv_row_config_value;
    public static final int iv_row_config_icon = R.id.iv_row_config_icon;
    public static final int rv_feature_flags = R.id.rv_feature_flags;
    public static final int row_radio_button = R.id.row_radio_button;
    public static final int row_multiselect_cb = R.id.row_multiselect_cb;
    public static final int recycler_view = R.id.recycler_view;
    public static final int cb_check = R.id.cb_check;
    public static final int iv_row_more = R.id.iv_row_more;
    public static final int tv_account_title = R.id.tv_account_title;
    public static final int tv_account_description = R.id.tv_account_description;
    public static final int add = R.id.add;
    public static final int delete = R.id.delete;
    public static final int edit_user = R.id.edit_user;
    public static final int delete_user = R.id.delete_user;
    public static final int etLogin = R.id.etLogin;
    public static final int etPassword = R.id.etPassword;
    public static final int tvError = R.id.tvError;
    public static final int btnSave = R.id.btnSave;
    public static final int rvItems = R.id.rvItems;
}
