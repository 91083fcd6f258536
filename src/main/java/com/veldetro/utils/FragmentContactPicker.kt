/*
 * Picks a contact email through the system picker and turns the chosen row into a
 * ContactPicker.Contact. pickContact stores the listener and launches the picker from the
 * fragment. The host fragment must forward its onActivityResult here. For this picker's request
 * code, that method reads the returned row and a matching structured-name row through the
 * activity's content resolver, then reports one result to the listener. The listener is held in
 * one field, so a second pickContact before a result replaces the first listener.
 */
package com.veldetro.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.fragment.app.Fragment

class FragmentContactPicker(private val context: Fragment) : ContactPicker {
    companion object {
        /**
         * Request code that marks this picker's result; onActivityResult ignores every other code.
         */
        private const val PICK_CONTACT_EMAIL_REQUEST = 789
    }
    /**
     * Set only by pickContact; if a matching result arrives before any pickContact call, invoking
     * the listener throws because the property is uninitialized.
     */
    private lateinit var listener: (ContactPicker.PickResult)->Unit

    class ContactException(message: String) : Exception(message)

    /**
     * Turns a null column value into an empty string, so a missing name or address shows up as an
     * empty field.
     */
    private fun Cursor.readStringColumn(columnName: String) : String {
        val index = getColumnIndex(columnName)
        return getString(index) ?: ""
    }

    /**
     * Throws ContactException when the picked row cannot be read; a failed name lookup instead
     * falls back to empty first and last names.
     */
    private fun readContact(contentResolver: ContentResolver, uri: Uri): ContactPicker.Contact {
        val cursor = contentResolver.query(
            uri,
            null,
            null,
            null,
            null
        )
        if (cursor == null || cursor.count == 0) throw ContactException("Unable to get contacts from cursor")
        // Reads from the first row; use closes the cursor once the contact is built.
        cursor.moveToFirst()
        return cursor.use { c ->
            // The picked row is an email row, so the names are read from the same contact's
            // structured-name row.
            val (firstName, lastName) = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                null,
                "${ContactsContract.Data.CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ?",
                arrayOf(c.readStringColumn(ContactsContract.Data.CONTACT_ID), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE),
                null
            )?.use { n ->
                if (n.moveToFirst()) n.readStringColumn(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME) to
                        n.readStringColumn(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)
                else "" to ""
            } ?: ("" to "")
            val displayName = c.readStringColumn(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            val email = c.readStringColumn(ContactsContract.CommonDataKinds.Email.ADDRESS)

            ContactPicker.Contact(firstName, lastName, displayName, email)
        }
    }

    override fun pickContact(listener: (ContactPicker.PickResult) -> Unit) {
        this.listener = listener
        val intent = Intent(
            Intent.ACTION_PICK,
            ContactsContract.CommonDataKinds.Email.CONTENT_URI
        )
        context.startActivityForResult(intent, PICK_CONTACT_EMAIL_REQUEST)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            PICK_CONTACT_EMAIL_REQUEST -> {
                // Only cancellation is handled separately; every other result code goes on to read
                // the returned Uri.
                if (resultCode == Activity.RESULT_CANCELED) {
                    listener(ContactPicker.PickResult.Cancelled)
                    return
                }
                try {
                    // A missing Intent or Uri becomes an IllegalArgumentException and so a Failure
                    // result.
                    val uri = data?.data ?: throw IllegalArgumentException("Unable to get Uri")
                    val result = readContact(
                        context.requireActivity().contentResolver,
                        uri
                    )
                    listener(ContactPicker.PickResult.Success(result))
                } catch (e: ContactException) {
                    listener(ContactPicker.PickResult.Failure(e))
                } catch (e: Exception) {
                    listener(ContactPicker.PickResult.Failure(e))
                }
            }
        }
    }
}
