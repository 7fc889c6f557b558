/*
 * Classifies the device as emulator or physical from Build properties, the preferred ABI and a set
 * of device files, and caches the verdict for the life of the process. Both public checks route
 * through detect, which runs its body once under double-checked locking and stores the hit list
 * and the result together. Any strong hit decides at once; otherwise at least two of three weak
 * checks are needed. isEmulator also returns false for debuggable builds, while isEmulatorRaw
 * ignores that exemption.
 */
package com.dranoto.hytc

import android.content.Context
import android.content.pm.ApplicationInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.util.Log
import java.io.File

/**
 * 模拟器 / 云手机 / 虚拟机环境检测。
 *
 * 检测策略（多信号组合）：
 *  - 强信号：单项命中即可判定为模拟器
 *  - 弱信号：任意 2 项命中才判定
 *
 * 结果进程级缓存；开发 / 调试包（FLAG_DEBUGGABLE）豁免拦截，
 * 非调试包启用完整检测。
 */
object EmulatorDetector {

    private const val TAG = "HYTC-EMULATOR"

    /** null=尚未检测，true=模拟器，false=物理设备 */
    @Volatile
    private var cachedResult: Boolean? = null

    /** 命中的特征描述 */
    private var cachedSignatures: List<String> = emptyList()

    /** 强信号关键词：硬件 / 主板中出现即判定 */
    private val STRONG_HARDWARE = arrayOf(
        "goldfish", "ranchu", "vbox86", "vbox", "nox", "ttvm", "mumu",
        "ldplayer", "microvirt", "genymotion", "android_x86"
    )

    /**
     * Matched as substrings of the lowercased manufacturer, so a keyword anywhere in the value
     * counts.
     */
    private val STRONG_MANUFACTURER = arrayOf(
        "ldplayer", "nox", "mumu", "bluestacks", "microvirt", "genymotion",
        "ttvm", "tianshu", "changzhi"
    )

    /**
     * Substring match anywhere in the lowercased fingerprint, not only at its start.
     */
    private val STRONG_FINGERPRINT = arrayOf(
        "generic/google_sdk", "generic/x86", "vbox", "nox", "mumu",
        "bluestacks", "genymotion", "ldplayer", "microvirt"
    )

    /** 强信号：模拟器 / QEMU 特征文件 */
    private val STRONG_FILES = arrayOf(
        "/dev/qemu_pipe",
        "/dev/socket/qemud",
        "/system/bin/qemu-props",
        "/dev/vboxguest",
        "/dev/vboxuser",
        "/system/bin/nox",
        "/dev/nox",
        "/system/bin/mumu",
        "/system/bin/bstfoldermount"
    )

    /** 弱信号关键词：单独出现不足以判定，需与其它弱信号叠加 */
    private val WEAK_NAME_KEYWORDS = arrayOf(
        "sdk", "emulator", "google_sdk", "android sdk", "simulator", "virtual"
    )

    /** 开发 / 调试包豁免：生产构建 isDebuggable=false，不受影响 */
    private fun isDebuggable(context: Context): Boolean {
        // Kotlin binds the infix and tighter than !=, so this tests (flags and FLAG_DEBUGGABLE) !=
        // 0.
        return context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /** 是否应当被视为模拟器环境（调用方据此拦截启动）；调试包恒为 false */
    fun isEmulator(context: Context): Boolean {
        // Detection runs even for debuggable builds, so the raw verdict and signatures are still
        // cached and logged.
        detect(context)
        if (isDebuggable(context)) return false
        // Once detect has stored a value, the elvis default only satisfies the nullable type.
        return cachedResult ?: false
    }

    /** 原始检测结果（不受调试包豁免影响） */
    fun isEmulatorRaw(context: Context): Boolean {
        detect(context)
        return cachedResult ?: false
    }

    /** 命中的特征列表 */
    fun getHitSignatures(): List<String> = cachedSignatures.toList()

    /**
     * The outer null check skips locking after the first run; the inner one stops a thread that
     * waited on the lock from detecting again.
     */
    private fun detect(context: Context) {
        if (cachedResult != null) return
        synchronized(this) {
            if (cachedResult != null) return

            val hits = mutableListOf<String>()
            var result = false
            try {
                // Lowercasing lets the all-lowercase keyword lists match regardless of case.
                val hw = Build.HARDWARE.lowercase()
                val mf = Build.MANUFACTURER.lowercase()
                val fp = Build.FINGERPRINT.lowercase()
                val brd = Build.BOARD.lowercase()
                val model = Build.MODEL.lowercase()
                val producthint = Build.PRODUCT.lowercase()
                val brand = Build.BRAND.lowercase()
                val tags = Build.TAGS.lowercase()
                // The first SUPPORTED_ABIS entry is the device's preferred ABI.
                val abi = Build.SUPPORTED_ABIS.firstOrNull() ?: ""

                // ===== 强信号：命中即判定 =====
                var strongHit = false
                // Strong checks do not short-circuit, so every matching source adds its own entry,
                // for example "hardware=ranchu".
                if (STRONG_HARDWARE.any { hw.contains(it) }) {
                    strongHit = true; hits += "hardware=$hw"
                }
                if (STRONG_MANUFACTURER.any { mf.contains(it) }) {
                    strongHit = true; hits += "manufacturer=$mf"
                }
                if (STRONG_FINGERPRINT.any { fp.contains(it) }) {
                    strongHit = true; hits += "fingerprint=$fp"
                }
                // The board is checked against the hardware keyword list.
                if (STRONG_HARDWARE.any { brd.contains(it) }) {
                    strongHit = true; hits += "board=$brd"
                }
                // For example "x86_64" starts with "x86" and counts as a strong hit.
                if (abi.startsWith("x86")) {
                    strongHit = true; hits += "abi=$abi"
                }
                // Every path is probed, and each existing one adds its own "file=" entry.
                STRONG_FILES.forEach {
                    if (File(it).exists()) { strongHit = true; hits += "file=$it" }
                }

                if (strongHit) {
                    result = true
                } else {
                    // ===== 弱信号：两项以上才判定 =====
                    var score = 0
                    // Five fields are searched but this check adds at most one point; a model
                    // containing "sdk" gives score 1.
                    if (listOf(model, producthint, brand, mf, brd).any { s ->
                            WEAK_NAME_KEYWORDS.any { s.contains(it) }
                        }) { score++; hits += "weak:name" }
                    if (tags.contains("test-keys")) {
                        score++; hits += "weak:test-keys"
                    }
                    // The safe cast leaves sm null if the service is unavailable, and the
                    // accelerometer check is then skipped.
                    val sm = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
                    if (sm != null && sm.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty()) {
                        score++; hits += "weak:no-accelerometer"
                    }
                    // For example a name hit plus test-keys gives 2 and an emulator verdict, while
                    // either alone gives false.
                    result = score >= 2
                }
            } catch (t: Throwable) {
                // 检测本身失败按物理设备处理，并记录日志
                Log.w(TAG, "detect failed, treat as physical device", t)
                // The "error" entry lets getHitSignatures show that detection failed rather than
                // found nothing.
                hits += "error"
                result = false
            }
            // Signatures are written before the volatile result, so a thread that sees a non-null
            // result also sees these signatures.
            cachedSignatures = hits.toList()
            cachedResult = result
            // The debug exemption only shapes this log text; cachedResult keeps the raw verdict.
            val effective = if (isDebuggable(context)) "false(debug-exempt)" else "$result"
            Log.i(TAG, "effective=$effective raw=$result hits=${hits.joinToString()}")
        }
    }
}
