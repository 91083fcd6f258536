package com.veldetro.myq.brand;

import com.veldetro.myq.features.obfuscate.StringTable;

public class BrandConstants {

    public static final String PRIMARY_BRAND = "northgate";

    /**
     * The app ids of the development and production clouds, kept encoded in the string table.
     */
    public static final String DEVELOPMENT_APP_ID = StringTable.firstValue;

    public static final String PRODUCTION_APP_ID = StringTable.secondValue;

    /**
     * Chained aliases: FALLBACK_BRAND and DEFAULT_BRAND always equal PRIMARY_BRAND.
     */
    public static final String FALLBACK_BRAND = PRIMARY_BRAND;

    public static final String DEFAULT_BRAND = FALLBACK_BRAND;
}
