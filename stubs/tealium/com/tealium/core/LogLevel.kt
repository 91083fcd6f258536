// Stand-in for the Tealium Kotlin SDK's LogLevel (com.tealium:kotlin-core), which no registry
// serves: the lowest level the SDK's Logger writes.
package com.tealium.core

enum class LogLevel(val level: Int) {
    DEV(0),
    QA(1),
    PROD(2),
    SILENT(Int.MAX_VALUE)
}
