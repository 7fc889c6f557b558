/*
 * Robolectric tests for the emulator detector and the guard built on it. Each case fakes device
 * properties through the Build, sensor and package-manager shadows, then checks the verdict and
 * the list of hit signatures. A single strong signal is enough, and weak signals count only in
 * pairs. Debuggable builds are exempt from the emulator verdict but not from the certificate
 * check, and the guard ends the process on either finding. The cached verdict is cleared by
 * reflection around every case; otherwise the first result would stick.
 */
package com.dranoto.hytc

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSensor
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class EmulatorTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * The detector caches its result per process: each case starts afresh, and leaves no result
     * that the next case's start-up guard would act on.
     */
    @Before
    @After
    fun forgetDetection() {
        // Clears the static cachedResult field by reflection; a null receiver works because the
        // field is static.
        EmulatorDetector::class.java.getDeclaredField("cachedResult").apply { isAccessible = true }
            .set(null, null)
    }

    @Test
    fun strongSignalsAloneMeanAnEmulator() {
        ShadowBuild.setHardware("goldfish")
        assertTrue(EmulatorDetector.isEmulator(app))
        // Also checks that only hardware is reported, with no other signal listed.
        assertEquals(listOf("hardware=goldfish"), EmulatorDetector.getHitSignatures())

        // Clears the cache partway through, since the second half needs a fresh verdict.
        forgetDetection()
        ShadowBuild.setHardware("qcom")
        ShadowBuild.setSupportedAbis(arrayOf("x86_64"))
        // Uses the raw verdict, which the debuggable exemption does not change.
        assertTrue(EmulatorDetector.isEmulatorRaw(app))
        assertEquals(listOf("abi=x86_64"), EmulatorDetector.getHitSignatures())
    }

    @Test
    fun weakSignalsCountOnlyInPairs() {
        ShadowBuild.setTags("test-keys")
        assertTrue(EmulatorDetector.isEmulatorRaw(app))
        // The default shadow has no accelerometer, so test-keys plus that absence make the
        // required pair.
        assertEquals(listOf("weak:test-keys", "weak:no-accelerometer"), EmulatorDetector.getHitSignatures())

        forgetDetection()
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // With an accelerometer added, test-keys stands alone and the verdict flips to false.
        assertFalse(EmulatorDetector.isEmulatorRaw(app))
    }

    @Test
    fun debugBuildsAreExempt() {
        ShadowBuild.setHardware("ranchu")
        // Sets the debuggable flag on the app's own info.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertFalse(EmulatorDetector.isEmulator(app))
        // The exempt verdict and the raw verdict now differ.
        assertTrue(EmulatorDetector.isEmulatorRaw(app))
        EmulatorGuard.enforceIfNeeded(app)
        // The guard follows the exempt verdict and leaves the process alive.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }

    @Test
    fun guardEndsTheProcessOnAForeignCertificate() {
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        info.signingInfo = SigningInfo().also {
            // A made-up signature that the guard treats as foreign.
            shadowOf(it).setSignatures(arrayOf(Signature(byteArrayOf(1, 2, 3))))
        }
        assertTrue(exitsThroughGuard())
        // The guard both tries to exit the JVM and kills its own pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
        // A repackaged build that sets the debuggable flag is checked all the same.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        assertTrue(exitsThroughGuard())
    }

    @Test
    fun guardEndsTheProcessOnAnEmulator() {
        // One strong hardware value, without the debuggable flag, is enough for the guard to exit.
        ShadowBuild.setHardware("vbox86")
        assertTrue(exitsThroughGuard())
    }

    private class ExitRefused : SecurityException()

    /** Runs the guard with the JVM's exit refused; true when the guard tried to exit. */
    @Suppress("DEPRECATION")
    private fun exitsThroughGuard(): Boolean {
        /**
         * Saved and restored in finally, so later cases run without the refusing manager.
         */
        val previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Allows every other check, including restoring the previous manager.
            override fun checkPermission(perm: Permission) {}
            // Turns the exit request into an exception, so the test JVM keeps running and the
            // catch can see the attempt.
            override fun checkExit(status: Int) = throw ExitRefused()
        })
        try {
            EmulatorGuard.enforceIfNeeded(app)
            // Returning normally means the guard did not try to exit.
            return false
        } catch (e: ExitRefused) {
            return true
        } finally {
            System.setSecurityManager(previous)
        }
    }
}
