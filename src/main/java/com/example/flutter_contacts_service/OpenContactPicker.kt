/*
 * Opens the device contact picker through the plugin on the main dispatcher and passes the
 * method-channel result on, so contactPickerWork answers it; this function replies only when an
 * exception escapes.
 */
package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openContactPicker(
    plugin: FlutterContactsServicePlugin,
    call: MethodCall, result: MethodChannel.Result
) {
    try {
        // An absent flag counts as false.
        val androidLocalizedLabels = call.argument<Boolean>("androidLocalizedLabels") ?: false
        withContext(Dispatchers.Main) {
            plugin.contactPickerWork(result, androidLocalizedLabels)
        }
    } catch (e: Exception) {
        result.error(
            "ERROR", "Failed to open device contact picker: ${e.message}", null
        )
    }
}
