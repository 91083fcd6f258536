/*
 * Builds random letter-and-digit strings and uses them to make correlation ids for request
 * headers.
 */
package com.renriza.mobilesdk;

class StringUtils {

    // Builds a random string of the given length from ASCII letters and digits.
    static String randomAlphanumericString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            String data = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
            // Math.random() is in [0, 1), so with 62 characters the truncated index runs from 0 to
            // 61.
            int index = (int)(Math.random() * data.length());
            char randomCharAt = data.charAt(index);
            builder.append(randomCharAt);
        }
        return builder.toString();
    }

    static String urlRequestHeaderCorrelationId() {
        String prefix = "LOG";
        int length = 28;
        // The result is LOG- followed by 28 random characters, 32 characters in all.
        return prefix + "-" + randomAlphanumericString(length);
    }

}
