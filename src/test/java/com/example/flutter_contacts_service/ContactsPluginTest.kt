/*
 * Tests the flutter_contacts_service channel against DeviceContacts, a ContentProvider registered
 * under the contacts authority, so the plugin's queries hit known rows. The call helper sends a
 * method and waits until either a reply or a started ACTION_PICK activity appears. It then runs
 * the given step to deliver the pick result and waits for the reply. The tests cover account
 * listing, picking with and without localized labels, cancel, permission failure and starring by
 * identifier.
 */
package com.example.flutter_contacts_service

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import com.dranoto.hytc.FlutterSide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The device's contacts: one contact, 7, with a mobile number. */
class DeviceContacts : ContentProvider() {
    /**
     * Holds the last STARRED value written for contact 7; it stays 0 until setFavorite succeeds.
     */
    var starred = 0
    /** Without READ_CONTACTS only the picked contact's row may be read. */
    var phonesDenied = false

    override fun onCreate() = true

    /**
     * Phone queries are matched by URI prefix and read the contact id from the first selection
     * argument. Any other URI is treated as a contact URI, and its trailing id is parsed.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
            if (phonesDenied) throw SecurityException("Permission Denial: requires android.permission.READ_CONTACTS")
            // addRow requires the projection to have exactly three columns, which are filled as
            // number, type and null.
            MatrixCursor(projection).apply { if (args?.get(0) == "7") addRow(arrayOf("13800000000", Phone.TYPE_MOBILE, null)) }
        } else {
            // Only id 7 has a row, with two columns; parseId throws if the last path segment is
            // not numeric.
            MatrixCursor(projection).apply { if (ContentUris.parseId(uri) == 7L) addRow(arrayOf("7", "张三")) }
        }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        // Only the first selection argument is checked; any id other than 7 updates nothing and
        // returns 0.
        if (args?.get(0) != "7") return 0
        starred = values!!.getAsInteger(ContactsContract.Contacts.STARRED)
        return 1
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ContactsPluginTest {
    /**
     * Registers DeviceContacts before FlutterSide starts and keeps the instance, so tests can flip
     * its fields.
     */
    private val contacts = Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
    private val flutter = FlutterSide()

    @After
    fun close() = flutter.close()

    private fun call(method: String, args: Map<String, Any?>? = null, then: () -> Unit = {}): FlutterSide.Reply {
        val reply = flutter.call("flutter_contacts_service", method, args)
        // The reply may only come after an activity result. The first wait therefore also stops
        // once an activity for result has started; peek leaves it queued for pick.
        flutter.waitUntil { reply.answered || flutter.activity.let { shadowOf(it).peekNextStartedActivityForResult() != null } }
        then()
        flutter.waitUntil { reply.answered }
        return reply
    }

    @Test
    fun accountsAreTheDevicesAccounts() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(Account("a@b.c", "com.example"))
        assertEquals(listOf(mapOf("name" to "a@b.c", "type" to "com.example")), call("getAccounts").value)
    }

    private fun pick(resultCode: Int, data: Intent?) {
        val started = shadowOf(flutter.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        // receiveResult hands the result to the activity as if the picker had returned, which lets
        // the plugin answer.
        shadowOf(flutter.activity).receiveResult(started.intent, resultCode, data)
    }

    @Test
    fun thePickerAnswersWithThePickedContactOrNothing() {
        val uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)
        val picked = call("openContactPicker", mapOf("androidLocalizedLabels" to false)) {
            pick(Activity.RESULT_OK, Intent().setData(uri))
        }
        // With androidLocalizedLabels false the label is the fixed word mobile; with true it is
        // the display string Mobile.
        assertEquals(mapOf("identifier" to "7", "displayName" to "张三",
            "phones" to listOf(mapOf("label" to "mobile", "value" to "13800000000"))), picked.value)
        val localized = call("openContactPicker", mapOf("androidLocalizedLabels" to true)) {
            pick(Activity.RESULT_OK, Intent().setData(uri))
        }
        assertEquals("Mobile", (((localized.value as Map<*, *>)["phones"] as List<*>)[0] as Map<*, *>)["label"])
        // A cancelled pick answers null, not an error.
        assertNull(call("openContactPicker") { pick(Activity.RESULT_CANCELED, null) }.value)
        contacts.phonesDenied = true
        // Once phone rows throw SecurityException the whole call fails with code ERROR, even
        // though the contact row is still readable.
        assertEquals("ERROR", call("openContactPicker") { pick(Activity.RESULT_OK, Intent().setData(uri)) }.errorCode)
    }

    @Test
    fun aContactIsStarredOrUnstarredByIdentifier() {
        assertNull(call("setFavorite", mapOf("identifier" to "7", "favorite" to true)).value)
        assertEquals(1, contacts.starred)
        // Without favorite the contact is unstarred, so a missing flag counts as false.
        assertNull(call("setFavorite", mapOf("identifier" to "7")).value)
        assertEquals(0, contacts.starred)
        // For id 8 the provider updates no row and the call fails; the asserted code is the string
        // null, not a null value.
        assertEquals("null", call("setFavorite", mapOf("identifier" to "8", "favorite" to true)).errorCode)
        assertEquals(true, call("anything").notImplemented)
    }
}
