package com.veldetro.myq.features.video_timeline

import android.os.Build
import com.veldetro.android.liftmaster.myq.R
import java.io.File

// Returns the local video file to share, downloading it first when it is not present yet
internal fun DeviceDetailsTimelineFragment.loadShareFile(id: String, eventVideoUrl: String): File? {
    // The name is derived from the event id, so an earlier download of the same event is found and
    // reused.
    val fName = "motion_${id}.mp4"
    var result = resolveVideoFileFor(fName)

    if (result == null) {
        showMessage(R.string.downloading)
        // From Android Q on, the video is saved to MediaStore and then looked up again by name.
        // Older versions get the file straight from downloadFile. A null context or viewModel
        // leaves the result null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context?.let {
                viewModel?.saveToMediaStore(eventVideoUrl, it, fName)
            }
            result = resolveVideoFileFor(fName)
        } else {
            result = viewModel?.downloadFile(fName, eventVideoUrl)
        }
    }

    return result
}
