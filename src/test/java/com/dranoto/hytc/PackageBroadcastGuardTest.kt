/*
 * Checks that package-change broadcasts never reach receivers registered on the application, and
 * tests PackageBroadcastGuard.sanitizeFilter on its own. The first test registers four recorders,
 * one through each registerReceiver overload, with a filter for one package action and one screen
 * action. It sends both broadcasts and drains the main looper before asserting. The second test
 * feeds sanitizeFilter null, clean, mixed and all-package filters.
 */
package com.dranoto.hytc

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PackageBroadcastGuardTest {

    /**
     * Keeps actions in arrival order, so the assert compares the whole sequence and not just
     * membership.
     */
    private class Recorder : BroadcastReceiver() {
        val actions = mutableListOf<String?>()
        override fun onReceive(context: Context, intent: Intent) {
            actions += intent.action
        }
    }

    /**
     * Builds a new filter on every call so no two registrations share an instance. It mixes a
     * package action that must be dropped with a screen action that must survive.
     */
    private fun filter() = IntentFilter(Intent.ACTION_PACKAGE_REMOVED).apply {
        addAction(Intent.ACTION_SCREEN_ON)
    }

    @Test
    fun applicationReceiversLosePackageActions() {
        val app = RuntimeEnvironment.getApplication()
        val handler = Handler(Looper.getMainLooper())
        val receivers = List(4) { Recorder() }
        app.registerReceiver(receivers[0], filter())
        app.registerReceiver(receivers[1], filter(), Context.RECEIVER_EXPORTED)
        app.registerReceiver(receivers[2], filter(), null, handler)
        app.registerReceiver(receivers[3], filter(), null, handler, Context.RECEIVER_EXPORTED)

        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        // Broadcast delivery is queued on the main looper, and idle runs every pending delivery
        // before the lists are checked.
        shadowOf(Looper.getMainLooper()).idle()

        // Every overload, with or without a handler or export flag, must deliver only the screen
        // action.
        receivers.forEach { assertEquals(listOf(Intent.ACTION_SCREEN_ON), it.actions) }
    }

    @Test
    fun sanitizeFilterRules() {
        assertNull(PackageBroadcastGuard.sanitizeFilter(null))
        val untouched = IntentFilter(Intent.ACTION_SCREEN_ON)
        // A filter with no package actions comes back as the very same instance.
        assertSame(untouched, PackageBroadcastGuard.sanitizeFilter(untouched))

        val mixed = filter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("package")
            priority = 5
        }
        // Only actions are filtered: category, scheme and priority carry over. The input still has
        // its three actions, so the result is a separate filter.
        val kept = PackageBroadcastGuard.sanitizeFilter(mixed)!!
        assertEquals(listOf(Intent.ACTION_SCREEN_ON), kept.actionsIterator().asSequence().toList())
        assertEquals(listOf(Intent.CATEGORY_DEFAULT), kept.categoriesIterator().asSequence().toList())
        assertEquals(listOf("package"), kept.schemesIterator().asSequence().toList())
        assertEquals(5, kept.priority)
        assertEquals(3, mixed.countActions())

        // When every action is a package action, the result is not left empty but holds the single
        // PACKAGE_GUARD_NOOP action.
        val blocked = IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply {
            addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
        }
        assertEquals(
            listOf("com.dranoto.hytc.PACKAGE_GUARD_NOOP"),
            PackageBroadcastGuard.sanitizeFilter(blocked)!!.actionsIterator().asSequence().toList()
        )
    }
}
