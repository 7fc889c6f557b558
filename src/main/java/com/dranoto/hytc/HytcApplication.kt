/*
 * Sets up the app process at startup. Each registerReceiver overload sends its filter through
 * PackageBroadcastGuard.sanitizeFilter before the platform sees it. onCreate then runs a fixed
 * chain of steps: the log-tag step runs in every process, and the rest (native log library
 * preload, vendor push init, MixPush click handler, emulator logging, EmulatorGuard) runs only
 * when the current process name equals the package name. Vendor SDKs are mostly reached by
 * reflection, and each private step catches its own Throwable, so a missing SDK is only logged and
 * the next step still runs.
 */
package com.dranoto.hytc

import android.app.ActivityManager
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.huawei.hms.support.common.ActivityMgr
import java.lang.reflect.Proxy
import java.util.Locale

/**
 * 自定义 [Application]，在进程启动时做以下初始化：
 *
 *  1. 把 `Surface` 日志标签的级别压到 ERROR；
 *  2. 仅主进程预加载网易云信 `yx_alog`；
 *  3. 注册云信 MixPush 通知点击回调，让通知点击能唤起 [MainActivity]；
 *  4. 厂商推送初始化（华为/荣耀/OPPO/OnePlus 等，反射 + try/catch）；
 *  5. 启动时做一次模拟器检测并记录日志，随后交给 [EmulatorGuard] 处理。
 *
 * 任何初始化失败都通过 try/catch 隔离，不影响主路径启动。
 */
class HytcApplication : Application() {

    // ---- registerReceiver 系列方法统一经 PackageBroadcastGuard 过滤 ----
    //
    // 注册时剔除安装/卸载类广播动作，过滤后无动作时注册一个空动作替身。

    override fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?): Intent? =
        super.registerReceiver(receiver, PackageBroadcastGuard.sanitizeFilter(filter))

    /**
     * Filters the same way as the two-argument overload; flags are passed through unchanged, so a
     * filter reduced to the no-op action still registers with the caller's flags.
     */
    override fun registerReceiver(
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        flags: Int
    ): Intent? =
        super.registerReceiver(
            receiver,
            PackageBroadcastGuard.sanitizeFilter(filter),
            flags
        )

    /**
     * The permission and Handler are forwarded as given; only the filter is swapped for the
     * sanitized copy when it held blocked actions.
     */
    override fun registerReceiver(
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        broadcastPermission: String?,
        scheduler: Handler?
    ): Intent? =
        super.registerReceiver(
            receiver,
            PackageBroadcastGuard.sanitizeFilter(filter),
            broadcastPermission,
            scheduler
        )

    override fun registerReceiver(
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        broadcastPermission: String?,
        scheduler: Handler?,
        flags: Int
    ): Intent? =
        super.registerReceiver(
            receiver,
            PackageBroadcastGuard.sanitizeFilter(filter),
            broadcastPermission,
            scheduler,
            flags
        )

    /**
     * The log-tag step runs before the main-process check so secondary processes get it too; every
     * later step is skipped there.
     */
    override fun onCreate() {
        super.onCreate()

        // (1) 压制 Surface 标签的噪声日志
        trySuppressLogTag("Surface")

        // 仅主进程做后续全部初始化
        if (!isMainProcess(this)) return

        // (2) 主动预加载网易云信 yx_alog（仅主进程）
        preloadAlog()

        // (3) 厂商推送初始化（华为/荣耀/OPPO/OnePlus 等，反射 + try/catch 隔离）
        initVendorPush()

        // (4) MixPush 通知点击回调，让通知点击能拉起主页
        registerMixPushClickHandler()

        // (5) 模拟器自检：仅记录「是否是模拟器」到日志
        checkEmulatorOnStartup()

        // (6) 模拟器防护
        EmulatorGuard.enforceIfNeeded(this)
    }

    /**
     * 预加载 `yx_alog`。
     *
     * 先用 `System.loadLibrary("yx_alog")` 走标准路径加载；失败时兜底检查
     * nativeLibraryDir 下的 `libyx_alog.so`，存在则 `System.load`，否则打印 ABI 与路径。
     */
    private fun preloadAlog() {
        try {
            // loadLibrary searches the app's normal native library path; if that throws, the catch
            // below tries the explicit file in nativeLibraryDir.
            System.loadLibrary("yx_alog")
            Log.i(TAG, "preloadAlog: libyx_alog.so preloaded via loadLibrary")
        } catch (e: Throwable) {
            Log.w(TAG, "preloadAlog: loadLibrary failed: ${e.message}")
            //更健壮地兜底路径：先看 nativeLibraryDir 里 .so 是否真存在
            //    如果不存在，把 ABI 和候选路径打印出来方便排查
            try {
                val candidate = java.io.File(
                    applicationInfo.nativeLibraryDir,
                    "libyx_alog.so"
                )
                // Checking exists first lets the log report the primary ABI and directory when the
                // file is absent; a file that exists but fails to load ends up in the inner catch
                // instead.
                if (candidate.exists()) {
                    System.load(candidate.absolutePath)
                    Log.i(TAG, "preloadAlog: loaded ${candidate.absolutePath}")
                } else {
                    Log.w(
                        TAG,
                        "preloadAlog: ${candidate.absolutePath} missing " +
                            "(primaryAbi=${Build.SUPPORTED_ABIS.firstOrNull()} " +
                            "nativeLibraryDir=${applicationInfo.nativeLibraryDir})"
                    )
                }
            } catch (e2: Throwable) {
                Log.w(TAG, "preloadAlog: System.load failed: ${e2.message}")
            }
        }
    }

    /**
     * 注册 NIM MixPush 通知点击回调。
     *
     * 通过 Java 动态代理实现 `MixPushMessageHandler`，在 `onNotificationClicked(Context, Map)`
     * 里把 payload 放进 Bundle，直接唤起宿主 launcher Activity（找不到时回退到 [MainActivity]，
     * 带 FLAG_ACTIVITY_NEW_TASK + CLEAR_TOP + SINGLE_TOP）。
     */
    private fun registerMixPushClickHandler() {
        try {
            // If the NIM SDK is not on the classpath, forName throws here and the outer catch logs
            // a warning with nothing registered.
            val nimClient = Class.forName("com.netease.nimlib.sdk.mixpush.NIMPushClient")
            val handlerInterface =
                Class.forName("com.netease.nimlib.sdk.mixpush.MixPushMessageHandler")
            val app: Application = this

            // The proxy answers every method of the handler interface: onNotificationClicked
            // returns a Boolean, cleanMixPushNotifications returns false, and any other method
            // returns null.
            val proxy = Proxy.newProxyInstance(
                handlerInterface.classLoader,
                arrayOf(handlerInterface)
            ) { _, method, args ->
                when (method.name) {
                    "onNotificationClicked" -> {
                        try {
                            // The SDK's Context argument is used when present, otherwise the
                            // Application; because either may be a non-Activity context, NEW_TASK
                            // is added below on both paths.
                            val ctx: Context = (args?.getOrNull(0) as? Context) ?: app
                            @Suppress("UNCHECKED_CAST")
                            val map: Map<Any?, Any?>? = args?.getOrNull(1) as? Map<Any?, Any?>
                            val payload = Bundle()
                            // Only String-to-String entries are copied, e.g. a map {"id"->"7",
                            // "n"->3} gives a Bundle holding just id.
                            map?.forEach { (k: Any?, v: Any?) ->
                                if (k is String && v is String) payload.putString(k, v)
                            }

                            // 优先走 launcher Intent；找不到时回退到 MainActivity 显式 Intent
                            var launchIntent = ctx.packageManager
                                ?.getLaunchIntentForPackage(ctx.packageName)
                            // getLaunchIntentForPackage returns null when the package has no
                            // launcher entry, so an explicit MainActivity intent is built instead.
                            if (launchIntent == null) {
                                launchIntent = Intent(ctx, MainActivity::class.java)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            // These flags are OR'd onto whatever the intent already has; with
                            // CLEAR_TOP plus SINGLE_TOP, an existing instance of the target on top
                            // receives the intent through onNewIntent instead of a new instance
                            // being created.
                            launchIntent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                    or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            )
                            launchIntent.putExtra("extra_push_payload", payload)
                            ctx.startActivity(launchIntent)
                            Log.i(TAG, "MixPush 点击：已拉起 MainActivity")
                            // true tells the SDK the click was handled; false is returned only
                            // when building or starting the intent threw.
                            true // 事件已消费
                        } catch (t: Throwable) {
                            Log.e(TAG, "MixPush 点击：拉起 Activity 失败", t)
                            false
                        }
                    }
                    // 不自行实现「清理推送消息」逻辑
                    "cleanMixPushNotifications" -> false
                    else -> null
                }
            }

            // registerMixPushMessageHandler is static, so invoke gets null as the receiver.
            nimClient.getMethod("registerMixPushMessageHandler", handlerInterface)
                .invoke(null, proxy)
            Log.i(TAG, "MixPush 点击回调注册成功（反射）")
        } catch (t: Throwable) {
            Log.w(TAG, "MixPush 点击回调注册失败", t)
        }
    }

    /**
     * 厂商推送 SDK 初始化，按 [Build.MANUFACTURER] 分派：
     * - 华为：`ActivityMgr.INST.init(this)`
     * - 荣耀 Honor：`HonorPushClient.getInstance().init(applicationContext, true)`（反射）
     * - OPPO / OnePlus / Realme：`HeytapPushManager.init(this, true)`（反射）
     *
     * 任何异常都只记录日志，不影响主路径启动。
     */
    private fun initVendorPush() {
        // Locale.ROOT keeps the lowercase result independent of the device language; matching is
        // by substring, and the first matching branch wins.
        val brand = Build.MANUFACTURER.lowercase(Locale.ROOT)
        try {
            when {
                brand.contains("huawei") -> {
                    // Huawei is called directly rather than by reflection; if the class is missing
                    // at runtime, the resulting error is still caught as a Throwable below.
                    ActivityMgr.INST.init(this)
                }
                brand.contains("honor") -> initHonorPush()
                brand.contains("oppo") || brand.contains("oneplus") || brand.contains("realme") ->
                    initOppoPush()
                // 其他厂商这里不做处理
            }
        } catch (t: Throwable) {
            Log.w(TAG, "vendor push init failed (manufacturer=$brand)", t)
        }
    }


    /** 荣耀：HonorPushClient.getInstance().init(applicationContext, true) */
    private fun initHonorPush() {
        try {
            val cls = Class.forName("com.hihonor.push.sdk.HonorPushClient")
            // getInstance is static, hence the null receiver; init is then called on the returned
            // instance.
            val instance = cls.getMethod("getInstance").invoke(null)
            // javaPrimitiveType selects the primitive boolean parameter; Boolean::class.java would
            // look for a java.lang.Boolean parameter and getMethod would throw
            // NoSuchMethodException.
            cls.getMethod("init", Context::class.java, Boolean::class.javaPrimitiveType)
                .invoke(instance, applicationContext, true)
        } catch (t: Throwable) {
            Log.w(TAG, "Honor push init skipped (SDK not present?)", t)
        }
    }

    /**
     * OPPO / OnePlus / Realme（HeyTap 系列）推送 SDK 初始化。
     * - 调用 `HeytapPushManager.init(context: Context, isDebug: Boolean)`，isDebug 传 true
     */
    private fun initOppoPush() {
        try {
            val cls = Class.forName("com.heytap.msp.push.HeytapPushManager")
            val initMethod = cls.getMethod("init", Context::class.java, Boolean::class.javaPrimitiveType)
            initMethod.invoke(null, this, true)

            // 顺便读一次 isSupportPush，仅用于日志
            val supported: Boolean = try {
                cls.getMethod("isSupportPush", Context::class.java)
                    .invoke(null, this) as Boolean
            } catch (_: Throwable) {
                false
            }
            Log.i(TAG, "OPPO HeyTap push init 成功；isSupportPush=$supported")
        } catch (t: Throwable) {
            // 通常是「未打包 HeyTap SDK」或者「设备不是 OPPO」——这里不影响主路径
            Log.w(TAG, "OPPO push init 失败 (HeyTap SDK 可能未打包或当前非 OPPO 设备): ${t.message}", t)
        }
    }

    /**
     * 启动时（模拟器）检测：调用 [EmulatorDetector.isEmulator] 与 [EmulatorDetector.isEmulatorRaw]
     * 都跑一遍，把两份结果和命中特征打印到日志（TAG = "HYTC-EMULATOR"）。
     *
     * 这里只读不写、只观察，不做任何功能性阻断。
     */
    private fun checkEmulatorOnStartup() {
        try {
            // The exemption flag is derived: it is true only when the raw check says emulator and
            // isEmulator says not, e.g. raw=true, isEmu=false gives true.
            val isEmu = EmulatorDetector.isEmulator(this)
            val rawEmu = EmulatorDetector.isEmulatorRaw(this)
            val hits = EmulatorDetector.getHitSignatures().joinToString()
            Log.i(
                "HYTC-EMULATOR",
                "是否是模拟器=${if (isEmu) "是" else "否"}"
                    + " (原始检测=${if (rawEmu) "是" else "否"}, debug豁免=${!isEmu && rawEmu}"
                    + ", 命中信号=[$hits])"
            )
        } catch (t: Throwable) {
            Log.w("HYTC-EMULATOR", "startup check skipped", t)
        }
    }

    /**
     * 判断当前进程是不是宿主主进程：通过 ActivityManager.getRunningAppProcesses 查当前 pid 的进程名。
     */
    private fun isMainProcess(context: Context): Boolean {
        // Looks up the current pid among running processes; a missing ActivityManager, a null list
        // or no match all return false, which makes onCreate skip every main-process step.
        val pid = android.os.Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val processName = am?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        return processName != null && processName == context.packageName
    }

    /**
     * 反射调用 hidden API SystemProperties.set，把 `log.tag.<tag>` 设为 ERROR。
     */
    private fun trySuppressLogTag(tag: String) {
        try {
            // SystemProperties is a hidden class; reflection failures and any exception wrapped by
            // invoke are swallowed by the catch below.
            val sp = Class.forName("android.os.SystemProperties")
            val set = sp.getDeclaredMethod("set", String::class.java, String::class.java)
            set.invoke(null, "log.tag.$tag", "ERROR")
        } catch (_: Exception) {
            // 设置失败时忽略，不影响功能
        }
    }

    companion object {
        /**
         * Used by every log in this class except the emulator check, which logs under its own tag.
         */
        private const val TAG = "HytcApplication"
    }
}
