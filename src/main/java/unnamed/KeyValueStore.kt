/*
 * Wraps one private preferences file. Puts go into a single editor kept for the store's whole life
 * and reach disk only on commit, which writes synchronously and returns whether it succeeded.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/** 持久的键值存储：put 累积修改，commit 写入。 */
class KeyValueStore private constructor(private val prefs: SharedPreferences) {
    private val editor = prefs.edit()

    /**
     * Reads the saved file, so puts that are not yet committed are not seen.
     */
    fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String): KeyValueStore {
        editor.putString(key, value)
        return this
    }

    fun commit(): Boolean = editor.commit()

    companion object {
        fun with(context: Context) =
            KeyValueStore(context.applicationContext.getSharedPreferences("tosin_kv", Context.MODE_PRIVATE))
    }
}
