/*
 * Gates app startup on two checks: the signing certificate's SHA-256 must equal a built-in digest,
 * and for non-debuggable builds the detector's raw verdict must not be emulator. The when branches
 * run in order, so the signature check runs for every build and the detector is only consulted
 * after the debuggable exemption. A blocking reason is logged and the process is killed.
 */
package com.dranoto.hytc

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Log
import java.security.MessageDigest

/**
 * 运行时反作弊 / 安装包自校验。
 *
 * 启动时校验：
 *  1. 安装包签名证书 SHA-256 与构建锁定的发版密钥一致（所有包，含调试包）
 *  2. 当前运行环境不是模拟器 / 云手机 / 虚拟机（非 FLAG_DEBUGGABLE 时）
 *
 * 调试包只豁免模拟器检测，豁免由 isDebuggable 决定；FLAG_DEBUGGABLE 可被重打包者改写，故不豁免签名校验。
 * 任一触发即记录日志并立即退出进程。
 */
object EmulatorGuard {

    private const val TAG = "HYTC-GUARD"

    /** 本发布构建锁定的安装包证书 SHA-256（小写十六进制） */
    private const val EXPECTED_CERT_SHA256 =
        "52e9ce8e4ff749ee8ba664fc89df4da1f81a3ce9bbeac1137a183de7d5815039"

    /**
     * Same flag test as the detector's; here it only decides whether emulator detection is
     * skipped.
     */
    private fun isDebuggable(context: Context): Boolean {
        return context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    /**
     * 校验结果为阻断（签名被篡改或运行于模拟器）时，直接退出进程。
     * 签名校验对所有包生效；调试包只跳过模拟器检测。
     */
    fun enforceIfNeeded(context: Context) {
        // Branch order matters: moving the debuggable branch first would exempt debug builds from
        // the signature check too.
        val reason = when {
            !isSignatureValid(context) -> "安装包完整性校验未通过"
            // Debug builds skip only emulator detection; the signature was checked above.
            isDebuggable(context) -> return // 调试包豁免
            // The raw result is used because the debug exemption has already been handled by the
            // branch above.
            EmulatorDetector.isEmulatorRaw(context) -> "检测到模拟器环境"
            else -> return
        }
        // 阻断前记录日志
        Log.w(TAG, "启动已阻断：$reason，直接退出")
        // exitProcess follows killProcess and terminates the JVM with status 0.
        android.os.Process.killProcess(android.os.Process.myPid())
        kotlin.system.exitProcess(0)
    }

    private fun isSignatureValid(context: Context): Boolean {
        try {
            val pm = context.packageManager
            // On API 28 and later signing certificates come from signingInfo; older releases fall
            // back to the deprecated signatures array.
            val signers = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                info.signingInfo?.apkContentsSigners ?: return true
            } else {
                @Suppress("DEPRECATION")
                val info = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                info.signatures ?: return true
            }
            if (signers.isEmpty()) return true
            // One digest instance is reused; each digest call resets it for the next certificate.
            val md = MessageDigest.getInstance("SHA-256")
            for (cert in signers) {
                // Each byte becomes two lowercase hex digits, so byte -1 gives "ff" and 32 bytes
                // give 64 characters, the constant's format.
                val digest = md.digest(cert.toByteArray())
                    .joinToString("") { "%02x".format(it) }
                // A single matching signer is enough for the check to pass.
                if (digest == EXPECTED_CERT_SHA256) return true
            }
            return false
        } catch (t: Throwable) {
            // 校验自身异常按通过处理
            Log.w(TAG, "签名校验异常，按通过处理", t)
            return true
        }
    }
}
