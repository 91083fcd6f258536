// Stand-in for the Tealium Kotlin SDK's Environment (com.tealium:kotlin-core), which no registry
// serves: the Tealium environment a profile is published to.
package com.tealium.core

enum class Environment(val environment: String) {
    DEV("dev"),
    QA("qa"),
    PROD("prod")
}
