/*
 * Sets a contact's favorite flag through the plugin on the IO dispatcher, replying null on success
 * and an error otherwise.
 */
package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun setFavorite(
    plugin: FlutterContactsServicePlugin,
    call: MethodCall,
    result: MethodChannel.Result
) {
    try {
        val identifier = call.argument<String>("identifier")
        // An absent favorite argument counts as false.
        val favorite = call.argument<Boolean>("favorite") ?: false

        val success = withContext(Dispatchers.IO) {
            plugin.setFavorite(identifier, favorite)
        }

        if (success) {
            result.success(null)
        } else {
            // A false return uses the string code "null", apart from "ERROR" for exceptions.
            result.error("null", "Failed to update the favorite state", null)
        }
    } catch (e: Exception) {
        result.error("ERROR", "Failed to set favorite: ${e.message}", null)
    }
}
