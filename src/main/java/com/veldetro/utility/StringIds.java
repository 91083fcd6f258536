package com.veldetro.utility;

/**
 * Each constant holds the R.menu id named on its own line: the preset-user screens inflate
 * them as menus.
 */
public final class StringIds {
    public static final int TEXT_PRIMARY = R.menu.account_tab_title;
    public static final int TEXT_SECONDARY = R.menu.accounts;
}
