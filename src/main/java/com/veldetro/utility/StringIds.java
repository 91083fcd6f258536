package com.veldetro.utility;

/**
 * Each constant holds the R.string id named on its own line.
 */
public final class StringIds {
    public static final int TEXT_PRIMARY = R.string.account_tab_title;
    public static final int TEXT_SECONDARY = R.string.accounts;
}
