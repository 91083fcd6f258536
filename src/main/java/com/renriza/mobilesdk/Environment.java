package com.renriza.mobilesdk;

/**
 * A Renriza server environment: its type and the login, API and website hosts it points at.
 */
public interface Environment {

    enum Type {
        PROD,
        PREPROD,
        DEV,
        CUSTOM
    }

    String apiHostname();

    String loginHostname();

    Type type();

    String websiteHostname();
}
