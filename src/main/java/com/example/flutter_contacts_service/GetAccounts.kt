/*
 * Loads the plugin's accounts on the IO dispatcher and returns them over the method channel; any
 * exception becomes an "ERROR" reply carrying its message.
 */
package com.example.flutter_contacts_service

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun getAccountsResult(
    plugin: FlutterContactsServicePlugin,
    result: MethodChannel.Result
) {
    try {
        val accounts = withContext(Dispatchers.IO) { plugin.getAccounts() }
        result.success(accounts)
    } catch (e: Exception) {
        result.error("ERROR", "Failed to get accounts: ${e.message}", null)
    }
}
