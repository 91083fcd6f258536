package com.veldetro.network.framework.model.auth

/**
 * Form and query keys of the identity server, each with its default value. Entries whose value is
 * supplied per request carry an empty default.
 */
enum class AuthConstant(val key: String, val value: String) {
    CLIENT_ID("client_id", "android-app"),
    SCOPE("scope", "openid offline_access"),
    SCOPE1("scope", "delivery_setup"),
    REDIRECT_URI("redirect_uri", "com.myqops://android"),
    RESPONSE_TYPE("response_type", "code"),
    AUTHCODE_GRANT_TYPE("grant_type", "authorization_code"),
    REFRESH_GRANT_TYPE("grant_type", "refresh_token"),
    GRANT_TYPE("grant_type", "urn:ietf:params:oauth:grant-type:token-exchange"),
    AUTH_CODE("code", ""),
    CODE_VERIFIER("code_verifier", ""),
    CODE_CHALLENGE("code_challenge", ""),
    CODE_CHALLENGE_METHOD("code_challenge_method", "S256"),
    REFRESH_TOKEN("refresh_token", ""),
    SUBJECT_TOKEN("subject_token", ""),
    SUBJECT_TOKEN_TYPE("subject_token_type", "urn:ietf:params:oauth:token-type:access_token"),
    LOCALE("ui_locales", ""),
    /**
     * The value is a format string: sign-up flag, forced login flag and auth mode, in that order.
     */
    ACR_VALUES("acr_values", "signup:%s forcelogin:%s mode:%s"),
    ACR_VALUES1("acr_values", ""),
    PROMPT_LOGIN("prompt", "login");
}
