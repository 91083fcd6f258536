// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection
// (com.google.firebase:firebase-perf), which no registry serves. Nothing is measured: each call
// hands on to the plain URL connection.
package com.google.firebase.perf.network

import java.io.IOException
import java.io.InputStream
import java.net.URL

object FirebasePerfUrlConnection {

    /** Returns the connection it is given (an HttpURLConnection stays one). */
    @JvmStatic
    @Throws(IOException::class)
    fun instrument(connection: Any): Any = connection

    @JvmStatic
    @Throws(IOException::class)
    fun openStream(url: URL): InputStream = url.openStream()
}
