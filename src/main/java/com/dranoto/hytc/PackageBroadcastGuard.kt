/*
 * Rewrites IntentFilters so that package added, removed, replaced, changed and fully-removed
 * actions are dropped before a receiver is registered. sanitizeFilter holds no state: it scans the
 * actions once, returns the very same filter when none is blocked, and otherwise builds a new
 * filter carrying over the kept actions, priority, categories and data rules. The original filter
 * is never modified.
 */
package com.dranoto.hytc

import android.content.Intent
import android.content.IntentFilter
import android.util.Log

/**
 * 拦截对安装/卸载类广播（ACTION_PACKAGE_{ADDED,REMOVED,CHANGED,REPLACED,FULLY_REMOVED}）
 * 的注册请求。
 *
 * 使用方式：App 进程级别的 [android.app.Application.registerReceiver] 方法
 * 覆写 + 调用本对象的 [sanitizeFilter]。
 *
 * 被拦截的动作从 filter 中剔除，其余动作照常注册；若剔除后没有剩余动作，
 * 则替换成不产生副作用的 NOOP 空动作。
 */
object PackageBroadcastGuard {

    private const val TAG = "HytcPackageGuard"
    /**
     * Gives a fully stripped filter one action, so registration still goes ahead but matches only
     * broadcasts sent with this action.
     */
    private const val NOOP_ACTION = "com.dranoto.hytc.PACKAGE_GUARD_NOOP"

    private val BLOCKED_ACTIONS = setOf(
        Intent.ACTION_PACKAGE_ADDED,
        Intent.ACTION_PACKAGE_REMOVED,
        Intent.ACTION_PACKAGE_REPLACED,
        Intent.ACTION_PACKAGE_CHANGED,
        Intent.ACTION_PACKAGE_FULLY_REMOVED
    )

    /**
     * 如果 filter 中含有被拦截的 action，返回新 filter 并移除这些 action
     * （priority、category、scheme、scheme-specific part、authority、path、type 照样复制）；
     * 若过滤后 filter 没有 action，则只注册 [NOOP_ACTION] 这个空动作。
     * 未命中时原样返回 filter。
     */
    fun sanitizeFilter(filter: IntentFilter?): IntentFilter? {
        if (filter == null) return null
        val originalActions = ArrayList<String>()
        // hit records whether any blocked action was seen; originalActions keeps the rest in
        // order, e.g. {PACKAGE_ADDED, SCREEN_ON} gives hit=true and [SCREEN_ON].
        var hit = false
        val it = filter.actionsIterator()
        if (it != null) {
            while (it.hasNext()) {
                val action = it.next()
                if (action != null && action in BLOCKED_ACTIONS) {
                    hit = true
                } else if (action != null) {
                    originalActions.add(action)
                }
            }
        }
        // With no blocked action, the caller's filter object is returned untouched.
        if (!hit) return filter

        val newFilter = IntentFilter()
        newFilter.priority = filter.priority
        originalActions.forEach { newFilter.addAction(it) }
        // 复制其余维度：category / scheme / ssp / authority / path / type
        val cls = filter.categoriesIterator()
        if (cls != null) {
            while (cls.hasNext()) {
                val c = cls.next()
                if (c != null) newFilter.addCategory(c)
            }
        }
        val scs = filter.schemesIterator()
        if (scs != null) {
            while (scs.hasNext()) {
                val s = scs.next()
                if (s != null) newFilter.addDataScheme(s)
            }
        }
        filter.schemeSpecificPartsIterator()?.forEach { newFilter.addDataSchemeSpecificPart(it.path, it.type) }
        try {
            val auths = filter.authoritiesIterator()
            if (auths != null) {
                while (auths.hasNext()) {
                    val a = auths.next()
                    // An entry without a port reports -1, and "-1" is parsed back to -1, which
                    // still means no port in the copy.
                    newFilter.addDataAuthority(a.host, a.port.toString())
                }
            }
        } catch (_: Throwable) {
        }
        filter.pathsIterator()?.forEach { newFilter.addDataPath(it.path, it.type) }
        try {
            val types = filter.typesIterator()
            if (types != null) {
                while (types.hasNext()) {
                    val t = types.next()
                    if (t != null) newFilter.addDataType(t)
                }
            }
        } catch (_: Throwable) {
        }

        // The count is zero only when every action was blocked, e.g. a filter with just
        // PACKAGE_ADDED and scheme "package" becomes NOOP_ACTION with scheme "package".
        if (newFilter.countActions() == 0) {
            newFilter.addAction(NOOP_ACTION)
            Log.i(TAG, "已拦截安装/卸载广播注册，改用空动作替身")
        } else {
            Log.i(TAG, "已剔除安装/卸载动作，仅注册剩余动作：$originalActions")
        }
        return newFilter
    }
}
