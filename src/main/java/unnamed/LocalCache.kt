/*
 * A process-wide singleton over one private preferences file of strings. Writes use apply, so they
 * return at once and reach disk in the background.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/** SDK 的本地键值缓存（SharedPreferences）。 */
class LocalCache private constructor(private val prefs: SharedPreferences) {

    fun readString(key: String): String? = prefs.getString(key, null)

    fun saveString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    companion object {
        @Volatile
        private var instance: LocalCache? = null

        /**
         * Double-checked locking: the volatile field is read without the lock, and only the first
         * caller builds the instance, from the application context.
         */
        fun getInstance(context: Context): LocalCache = instance ?: synchronized(this) {
            instance ?: LocalCache(
                context.applicationContext.getSharedPreferences("tosin_cache", Context.MODE_PRIVATE)
            ).also { instance = it }
        }
    }
}
