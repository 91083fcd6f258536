/*
 * Writes a drawable resource as a PNG under the app's external files folder
 * content/app-intent-icons and returns a content Uri for it through this FileProvider's authority.
 * createIconUri stores the name and resource id in companion fields. resolveIconUri then makes
 * sure the file exists and is current before building the Uri. The file is rewritten when it is
 * missing or when isIconOutdated reports an old stored version. Each completed write records
 * SdkSettings.appName as the icon version in preferences. The fields are shared by all calls, so
 * each call overwrites the previous call's name, id and file.
 */
package com.veldetro.utils.file_provider

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.content.FileProvider
import com.veldetro.utility.helpers.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.SdkSettings

class SharePassIntentIconFileProvider : FileProvider() {
    companion object {
        private const val SHARED_PASS_RESOURCE_ICON_FOLDER_NAME = "content/app-intent-icons"

        /**
         * Set at the start of each createIconUri call. Reading it before the first call throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var sharePassIntentIconName: String
        private var iconResId: Int = 0
        /**
         * prepareIconFile sets this to the expected path whether or not the file exists, and
         * buildIconUri reads it.
         */
        private var iconFile: File? = null

        fun createIconUri(context: Context, sharePassIntentIconName: String, resourceRes: Int): Uri? {
            this.sharePassIntentIconName = sharePassIntentIconName
            iconResId = resourceRes

            return resolveIconUri(context)
        }

        private fun resolveIconUri(context: Context): Uri? {
            ensureIconFile(context)
            return buildIconUri(context)
        }

        private fun ensureIconFile(context: Context) {
            // prepareIconFile runs first, so iconFile is set before buildIconUri reads it. Because
            // of the short-circuit ||, the version check runs only when the file already exists.
            if (!prepareIconFile(context) || isIconOutdated()) {
                writeIconFile(context)
            }
        }

        private fun prepareIconFile(context: Context): Boolean {
            // getExternalFilesDir may return null when external storage is unavailable. In that
            // case File treats the name alone as the path.
            val directory = context.getExternalFilesDir(SHARED_PASS_RESOURCE_ICON_FOLDER_NAME)
            iconFile = File(directory, sharePassIntentIconName)
            return iconFile?.exists() ?: false
        }

        // From version 5.216 on, an icon written by an older version (or with no recorded version) is rewritten
        private fun isIconOutdated(): Boolean {
            val preferences = MyQTools.preferenceHelper
            // Below the threshold this always returns false. At or above it, a stored version that
            // is null or lower returns true, so one rewrite happens and the newly stored version
            // stops further rewrites.
            val currentAppVersion = MyQUtils.parseVersion(SdkSettings.appName)
            val releaseVersion = MyQUtils.parseVersion("5.216")
            return if (currentAppVersion >= releaseVersion) {
                val storedIconVersion = preferences.getSharedPassIntentIconVersion()
                storedIconVersion == null || MyQUtils.parseVersion(storedIconVersion) < releaseVersion
            } else {
                false
            }
        }

        private fun writeIconFile(context: Context) {
            val bitmap = BitmapFactory.decodeResource(context.resources, iconResId)

            try {
                val internalFolder = context.getExternalFilesDir(SHARED_PASS_RESOURCE_ICON_FOLDER_NAME)
                val file = File(internalFolder, sharePassIntentIconName)

                // Removes any existing file so the icon is recreated fresh at the same path.
                if (file.exists()) {
                    file.delete()
                }

                val fileOutputStream = FileOutputStream(file)
                // PNG is lossless, so compress ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)
                fileOutputStream.close()

                // Reached only when compress and close finish without IOException, so a failed
                // write leaves the stored version as it was.
                MyQTools.preferenceHelper.setSharedPassIntentIconVersion(SdkSettings.appName)
            } catch (e: IOException) {
                Logger.errorObject(this, "Error generating file provider URI. " + e.message)
            }
        }

        private fun buildIconUri(context: Context): Uri? {
            return iconFile?.let {
                // getUriForFile throws IllegalArgumentException unless this authority's configured
                // paths cover the file's location. The result is null only if iconFile was never
                // set.
                getUriForFile(
                        context,
                        "com.veldetro.android.liftmaster.myq.fileProvider",
                        it
                )
            }
        }

    }
}
