package com.lansano.otpublishers.headless;

// Resource ids, each named after its hexadecimal value.
public final class DrawableIds {

    /**
     * 0x7F070000 is 2131165184, and adding 0x2FE (766) gives 2131165950.
     */
    public static final int ID_7F0702FE;
    public static final int ID_7F070317;
    public static final int ID_7F070318;

    static {
        ID_7F0702FE = 2131165950;
        ID_7F070317 = 2131165975;
        ID_7F070318 = 2131165976;
    }
}
