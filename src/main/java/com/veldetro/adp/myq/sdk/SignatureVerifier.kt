/*
 * Reads the app's signing certificates, hashes each one with SHA-1 into a hex string, and checks
 * the app's debuggable flag. isUnknownSigner combines the first two steps to test the signatures
 * against an id list taken from Analytics.
 */
package com.veldetro.adp.myq.sdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.security.MessageDigest

object SignatureVerifier {

    fun getSignatures(context: Context) :Array<Signature>
    {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )

                // With several signers the current set is used. With one signer, the certificate
                // history is used, which can hold more than one entry.
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    packageInfo.signingInfo.apkContentsSigners
                } else {
                    packageInfo.signingInfo.signingCertificateHistory
                }
            } else {
                val packageInfo = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_SIGNATURES
                )
                packageInfo.signatures
            }
        } catch (e: Exception) {
           // Any failure yields an empty array. With checking on, isUnknownSigner then returns
           // true.
           arrayOf()
        }

    }

    fun sha1Hex(sig: ByteArray) :String {
        val md = MessageDigest.getInstance("SHA1")
        md.update(sig)
        val digest = md.digest()
        return HexUtils.bytesToHex(digest)
    }

    fun isDebuggable(context: Context): Boolean {
        return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    fun isUnknownSigner(context: Context, analytics: Analytics, checkSigners:Boolean): Boolean {
        if(!checkSigners) return false

        getSignatures(context).forEach { sig ->
            val sha1 = sha1Hex(sig.toByteArray())
            // A match for any one signature is enough to treat the signer as known.
            if(analytics.getIds().contains(sha1)) return false
        }

        return true
    }
}
