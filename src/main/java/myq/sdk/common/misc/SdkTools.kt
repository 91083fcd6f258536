package myq.sdk.common.misc

/**
 * Access to the SDK's shared tools for callers outside [MyQTools]' setup.
 */
object SdkTools {
    /** The session/OAuth manager MyQTools created at startup. */
    @JvmStatic
    fun getOAuthManager(): OAuthManager = MyQTools.oAuthManager
}
