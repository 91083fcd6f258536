package com.veldetro.configuration.setting;

public interface Setting {

    String getKey();

    String getTitle();

    boolean isEnabled();

    final class Defaults {
        /**
         * Always returns true. The setting argument is not consulted.
         */
        public static boolean enabledByDefault(Setting setting) {
            return true;
        }
    }
}
