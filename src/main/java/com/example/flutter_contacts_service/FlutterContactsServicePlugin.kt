/*
 * Serves a Flutter method channel that lists device accounts, lets the user pick a contact through
 * the system picker, and stars or unstars a contact. Each call arriving in onMethodCall is
 * launched as a coroutine on the main dispatcher and handed to a helper that receives this plugin
 * and the call's Result. The picker is asynchronous: contactPickerWork stores the pending Result,
 * and onActivityResult later reads the picked contact through readContact and answers that Result
 * once. The activity binding follows the activity's lifecycle, while the channel and coroutine
 * scope live from engine attach to engine detach.
 */
package com.example.flutter_contacts_service

import android.accounts.AccountManager
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 通讯录插件：方法通道 `flutter_contacts_service` 的 getAccounts、openContactPicker、setFavorite。
 * 系统联系人选择器的结果经 Activity 回调交回。
 */
class FlutterContactsServicePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware,
    PluginRegistry.ActivityResultListener {

    /**
     * Null before the engine attaches and after it detaches.
     */
    private var channel: MethodChannel? = null
    private var context: Context? = null
    private var activityBinding: ActivityPluginBinding? = null
    /**
     * SupervisorJob keeps one failed call's coroutine from cancelling the others, and
     * Dispatchers.Main sends results back on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Only one pending picker Result is held, so a new launch replaces the stored one.
     */
    private var pickerResult: MethodChannel.Result? = null
    /**
     * Set on each picker launch; it decides how phoneLabel names the phone types of that pick.
     */
    private var localizedLabels = false

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        // The channel name must match the one the Dart side opens.
        channel = MethodChannel(binding.binaryMessenger, "flutter_contacts_service").also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        // Cancels the coroutines still running for earlier calls.
        scope.cancel()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each known method runs in its own coroutine and answers its own Result; an unknown name
        // is answered notImplemented at once.
        when (call.method) {
            "getAccounts" -> scope.launch { getAccountsResult(this@FlutterContactsServicePlugin, result) }
            "openContactPicker" -> scope.launch { openContactPicker(this@FlutterContactsServicePlugin, call, result) }
            "setFavorite" -> scope.launch { setFavorite(this@FlutterContactsServicePlugin, call, result) }
            else -> result.notImplemented()
        }
    }

    /** The device's accounts: name and type. */
    internal fun getAccounts(): List<Map<String, String>> =
        AccountManager.get(context).accounts.map { mapOf("name" to it.name, "type" to it.type) }

    /** Opens the system contact picker; the pick (or null when cancelled) answers [result]. */
    internal fun contactPickerWork(result: MethodChannel.Result, androidLocalizedLabels: Boolean) {
        // Fails fast when no activity is attached, because startActivityForResult needs one; the
        // exception goes to whoever called this.
        val activity = activityBinding?.activity ?: throw IllegalStateException("no activity")
        // Stored before the launch so onActivityResult can find it, and the label mode is set here
        // so that it applies to this pick.
        pickerResult = result
        localizedLabels = androidLocalizedLabels
        // REQUEST_PICK tags the launch so onActivityResult can tell this result apart from other
        // requests the activity routes to its listeners.
        activity.startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returning false leaves request codes that belong to others to the other listeners.
        if (requestCode != REQUEST_PICK) return false
        // The request code is ours but no Result is pending, so the result is consumed without any
        // answer.
        val result = pickerResult ?: return true
        // Cleared before the contact is read, so the Result is answered once even if reading
        // throws.
        pickerResult = null
        val uri = data?.data
        val contact = try {
            // A cancel (any result code other than RESULT_OK) or a missing URI answers null, and
            // so does a contact that readContact cannot find.
            if (resultCode == Activity.RESULT_OK && uri != null) readContact(uri) else null
        } catch (e: Exception) {
            // Any exception from the provider queries becomes an ERROR reply to Dart instead of
            // propagating out of the activity callback.
            result.error("ERROR", "Failed to read the picked contact: ${e.message}", null)
            return true
        }
        result.success(contact)
        return true
    }

    /** Stars or unstars the contact; false when no contact was updated. */
    internal fun setFavorite(identifier: String?, favorite: Boolean): Boolean {
        // STARRED is stored as 1 for a favourite and 0 otherwise.
        val values = ContentValues().apply { put(ContactsContract.Contacts.STARRED, if (favorite) 1 else 0) }
        // Matches on the contact _ID; the updated row count decides the answer, so an id that
        // matches no contact gives false.
        return context!!.contentResolver.update(
            ContactsContract.Contacts.CONTENT_URI, values, "${ContactsContract.Contacts._ID}=?", arrayOf(identifier)
        ) > 0
    }

    /**
     * The first query reads the picked contact's id and name from its URI and returns null when
     * the cursor is null or empty. The second query collects every phone row with that contact id,
     * in cursor order.
     */
    private fun readContact(uri: Uri): Map<String, Any?>? {
        val resolver = context!!.contentResolver
        val contact = resolver.query(
            uri, arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME), null, null, null
        )?.use { if (it.moveToFirst()) it.getString(0) to it.getString(1) else null } ?: return null
        val phones = resolver.query(
            Phone.CONTENT_URI, arrayOf(Phone.NUMBER, Phone.TYPE, Phone.LABEL), "${Phone.CONTACT_ID}=?",
            arrayOf(contact.first), null
        )?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                // Column indexes follow the projection order: 0 is the number, 1 the type and 2
                // the label.
                mapOf("label" to phoneLabel(it.getInt(1), it.getString(2)), "value" to it.getString(0))
            }.toList()
        } ?: emptyList()
        // Example: identifier "42", displayName "Ann", phones [{label "mobile", value "123"}]. A
        // contact without phone numbers gets an empty phones list.
        return mapOf("identifier" to contact.first, "displayName" to contact.second, "phones" to phones)
    }

    /** The phone type as the device names it in its language, or as a fixed English word. */
    private fun phoneLabel(type: Int, custom: String?): String = when {
        // In localized mode the system supplies the type's display text and uses the custom text
        // for a custom type.
        localizedLabels -> Phone.getTypeLabel(context!!.resources, type, custom).toString()
        // A custom type without label text falls back to the word custom.
        type == Phone.TYPE_CUSTOM -> custom ?: "custom"
        type == Phone.TYPE_HOME -> "home"
        type == Phone.TYPE_MOBILE -> "mobile"
        type == Phone.TYPE_WORK -> "work"
        else -> "other"
    }

    /**
     * Registers for activity results so the picker's answer reaches onActivityResult.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        binding.addActivityResultListener(this)
    }

    /**
     * A configuration change is treated like a full detach and reattach, so the listener moves to
     * the new binding, while a pending picker Result stays stored.
     */
    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

    /**
     * Drops the listener and the binding; a picker call made after this fails with "no activity".
     */
    override fun onDetachedFromActivity() {
        activityBinding?.removeActivityResultListener(this)
        activityBinding = null
    }

    private companion object {
        /**
         * Request code for the picker launch; it only needs to differ from the other codes the
         * activity uses.
         */
        const val REQUEST_PICK = 8231
    }
}
