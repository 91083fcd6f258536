package com.lansano.otpublishers.headless;

// Resource id, named after its hexadecimal value.
public final class StringIds {

    public static final int ID_7F140291;

    static {
        // 0x7F140000 is 2132017152, and adding 0x291 (657) gives 2132017809.
        ID_7F140291 = 2132017809;
    }
}
