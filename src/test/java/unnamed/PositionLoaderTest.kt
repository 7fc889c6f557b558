/*
 * Checks PositionLoader.load against a served position and LocalCache. A fetched PositionData is
 * stored under posin_data_ plus the code, and after flutter is closed the same code is still
 * answered from that cache. With goHttp true the same code skips the cache and fails.
 */
package unnamed

import com.dranoto.hytc.FlutterSide
import com.teltalor.sdk.datasource.bean.PositionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PositionLoaderTest {
    private val flutter = FlutterSide()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Both callbacks fill answer, so it returns PositionData on success or the failure message
     * string, once waitUntil sees either.
     */
    private fun load(goHttp: Boolean, codeId: String): Any {
        var answer: Any? = null
        PositionLoader.load(goHttp, app, codeId, { answer = it }, { answer = it })
        flutter.waitUntil { answer != null }
        return answer!!
    }

    @Test
    fun serviceAnswersAreCachedAndServeWithoutTheNetwork() {
        val fetched = load(false, "splash_ks") as PositionData
        assertEquals("ks_splash_1", fetched.floorPositions[0].thirdPositionId)
        assertTrue(LocalCache.getInstance(app).readString("posin_data_splash_ks")!!.contains("ks_splash_1"))
        flutter.close()

        val cached = load(false, "splash_ks") as PositionData
        assertEquals("ks", cached.floorPositions[0].network)
        assertTrue((load(true, "splash_ks") as String).startsWith("广告位请求失败"))
    }

    @Test
    fun unknownCodesAndAMissingAddressFail() {
        assertEquals("广告位请求失败：HTTP 404", load(false, "no_such_code"))
        // Removing the address from the app's meta-data, with a code never cached, leaves the
        // loader nothing to answer from.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .remove("tosin.position.url")
        assertEquals("广告位服务地址未配置", load(false, "never_cached"))
        flutter.close()
    }
}
