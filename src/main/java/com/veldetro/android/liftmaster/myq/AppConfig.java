package com.veldetro.android.liftmaster.myq;

public final class AppConfig extends myq.sdk.common.AppConfig {

    /**
     * Built once when the class loads. The private constructor keeps this the only instance.
     */
    public static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
        super(
                "release",
                // A debuggable build (no key pinning) only where the system property says so: the
                // tests' local servers.
                Boolean.getBoolean("myq.debuggable"),
                "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET",
                "5.224.63516",
                new healthStatusState(),
                new BrandConfig()
        );
    }

}
