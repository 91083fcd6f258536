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

    /**
     * The consent SDK's domain identifier of this app, a setting of the build like the client id
     * above: with it the consent SDK starts and the first start shows the consent banner.
     */
    @Override
    public String getOneTrustAppId() {
        return "YOUR_ONETRUST_APP_ID";
    }
}
