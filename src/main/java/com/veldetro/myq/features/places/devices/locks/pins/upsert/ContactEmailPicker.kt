package com.veldetro.myq.features.places.devices.locks.pins.upsert

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract
import com.veldetro.myq.common.BaseFragment
import com.veldetro.utils.getStringOrEmpty

/**
 * Handles contact picker logic for email population.
 */
internal class ContactEmailPicker(private val fragment: BaseFragment) {

  /**
   * Handles the result of a permission request for contact access.
   * Launches the contact picker if permission is granted.
   */
  private fun onPermissionResult(result: Int) {
    // A denied result does nothing. Both callers of launchContactPicker are gated on
    // READ_CONTACTS, so the picker is never opened without it.
    if (result == PackageManager.PERMISSION_GRANTED) {
      launchContactPicker()
    }
  }

  /**
   * Queries contact information (ID and name) from a contact URI.
   *
   * @param uri The contact URI from the picker result
   * @return Pair of (contactId, contactName)
   */
  private fun queryContact(uri: Uri): Pair<String, String> {
    val contactQuery = arrayOf(
      ContactsContract.Contacts._ID,
      ContactsContract.Contacts.DISPLAY_NAME
    )
    fragment.contentResolver2.query(uri, contactQuery, null, null, null)?.use { cursor ->
      if (cursor.moveToFirst()) {
        val contactId = cursor.getStringOrEmpty(ContactsContract.Contacts._ID)
        val contactName = cursor.getStringOrEmpty(ContactsContract.Contacts.DISPLAY_NAME)
        return contactId to contactName
      }
    }
    // This is returned when the cursor is null or has no rows. The blank ID then makes
    // queryEmailAddress skip its query, so the callback receives two empty strings.
    return "" to ""
  }

  /**
   * Queries the email address for a given contact ID.
   *
   * @param contactId The ID of the contact
   * @return The contact's email address, or empty string if not found
   */
  private fun queryEmailAddress(contactId: String): String {
    if (contactId.isBlank()) return ""

    val emailCursor = fragment.contentResolver2.query(
      ContactsContract.CommonDataKinds.Email.CONTENT_URI,
      arrayOf(ContactsContract.CommonDataKinds.Email.DATA1),
      "${ContactsContract.CommonDataKinds.Email.CONTACT_ID} = ?",
      arrayOf(contactId),
      null
    )

    // Only the first matching row is read and no sort order is requested, so a contact with
    // several addresses yields just one of them.
    return emailCursor?.use { cursor ->
      if (cursor.moveToFirst()) {
        cursor.getStringOrEmpty(ContactsContract.CommonDataKinds.Email.DATA1)
      } else {
        ""
      }
    } ?: ""
  }

  /**
   * Loads contact details from the picker result and invokes the callback.
   *
   * @param uri The contact URI from the picker
   * @param callback Invoked with (displayName, email) of the selected contact
   */
  private fun loadContactDetails(uri: Uri, callback: (name: String, email: String) -> Unit) {
    val (contactId, contactName) = queryContact(uri)
    val contactEmail = queryEmailAddress(contactId)
    callback(contactName, contactEmail)
  }

  /**
   * Launches the Android contact picker activity.
   */
  private fun launchContactPicker() {
    val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
    // If no installed activity handles ACTION_PICK, nothing is launched and no callback follows.
    if (intent.resolveActivity(fragment.packageManager) != null) {
      fragment.startActivityForResult(intent, REQUEST_CONTACT)
    }
  }

  /**
   * Processes the activity result from the contact picker.
   *
   * @param requestCode The request code from onActivityResult
   * @param data The intent from onActivityResult
   * @param callback Invoked with (displayName, email) of the selected contact
   */
  fun handleActivityResult(
    requestCode: Int,
    data: Intent?,
    callback: (name: String, email: String) -> Unit
  ) {
    // resultCode is not checked here. A cancelled pick normally returns null data and is ignored.
    if (requestCode == REQUEST_CONTACT && data != null) {
      data.data?.let { uri ->
        loadContactDetails(uri, callback)
      }
    }
  }

  /**
   * Launches the contact picker if permission is granted, or requests permission first.
   */
  fun requestContactPicker() {
    if (fragment.isPermissionGranted2(Manifest.permission.READ_CONTACTS)) {
      launchContactPicker()
    } else {
      fragment.checkAppPermission2(Manifest.permission.READ_CONTACTS) { result -> onPermissionResult(result) }
    }
  }

  /**
   * Checks if contact permission is not granted.
   *
   * @return true if permission is not granted
   */
  fun isPermissionDenied(): Boolean = !fragment.isPermissionGranted2(Manifest.permission.READ_CONTACTS)

  companion object {
    // The hosting fragment must forward this code from onActivityResult. Any other request using 1
    // in that fragment would be handled as a contact pick.
    private const val REQUEST_CONTACT = 1
  }
}
