package com.veldetro.myq.brand;

import com.veldetro.myq.features.obfuscate.StringTable;

public class BrandConstants {

    public static final String PRIMARY_BRAND = StringTable.BRAND_NAME;

    /**
     * Chained aliases: FALLBACK_BRAND and DEFAULT_BRAND always equal PRIMARY_BRAND.
     */
    public static final String FALLBACK_BRAND = PRIMARY_BRAND;

    public static final String DEFAULT_BRAND = FALLBACK_BRAND;
}
