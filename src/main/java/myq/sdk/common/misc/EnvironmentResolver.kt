/*
 * Maps build type and flavor to an endpoint set: flavor "myQTest" (case-sensitive) always gives
 * PREPROD, otherwise "release" in any case gives PRODUCTION, and anything else gives DEVELOPMENT.
 */
package myq.sdk.common.misc

import myq.sdk.common.misc.communication.CloudEndpoints

object EnvironmentResolver {

    @JvmStatic
    fun resolveEnvironment(
        type: String,
        flavor: String
    ): CloudEndpoints.Environment2 =
        if (flavor == "myQTest")
            CloudEndpoints.Environment2.PREPROD
        else when {
            type.equals("release", ignoreCase = true) ->
                CloudEndpoints.Environment2.PRODUCTION
            else ->
                CloudEndpoints.Environment2.DEVELOPMENT
        }
}
