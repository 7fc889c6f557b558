/*
 * Tests the AdDatabase singleton on Robolectric's SQLite: an upgrade from an older on-disk schema,
 * then the save, read and delete rules for ad files, downloads, tag caches, counters, logs and
 * trackers. Time cut-offs are passed as now(), so a row saved moments earlier falls before them.
 * Each boolean result is checked to see whether it reports a change.
 */
package com.teltalor.magic.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.teltalor.magic.core.model.AdCache
import com.teltalor.magic.core.model.AdData
import com.teltalor.magic.core.model.AdDownload
import com.teltalor.magic.core.model.AdScheme
import com.teltalor.magic.core.model.AdTemplate
import com.teltalor.magic.core.model.AdTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdDatabaseTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter rather than a stored value: each access calls init again on the same singleton.
     */
    private val db get() = AdDatabase.getInstance().also { it.init(app) }
    private fun now() = System.currentTimeMillis()

    @Test
    fun aVersion2DatabaseIsUpgradedKeepingItsData() {
        // Creates the database file under the name AdDatabase opens, holding only the addatas
        // table and user_version 2, so that opening it runs the upgrade.
        val file = app.getDatabasePath("LI.ADlOG.DB").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use {
            it.execSQL("create table addatas (_id integer primary key autoincrement, _url text,_path text,_time integer);")
            it.insert("addatas", null, ContentValues().apply { put("_url", "u"); put("_path", "p"); put("_time", 1L) })
            it.version = 2
        }
        val db = db
        // The row from before the upgrade survives, and inserts into the scheme, total, template
        // and tracker tables succeed afterwards.
        assertEquals("p", db.getAddataByUrl("u").path)
        assertTrue(db.insertScheme(AdScheme().apply { scheme = "s" }))
        assertTrue(db.insertTotalScheme(AdScheme().apply { scheme = "s" }))
        assertTrue(db.insertTemplate(AdTemplate().apply { tid = "t" }))
        assertTrue(db.insertTracker(AdTracker().apply { url = "u" }))
    }

    @Test
    fun adFilesAreSavedByUrl() {
        val db = db
        assertTrue(db.saveAddata(AdData().apply { url = "u"; path = "/a" }))
        // A second save of the same URL keeps one row, with the later path.
        assertTrue(db.saveAddata(AdData().apply { url = "u"; path = "/b" }))
        assertEquals(listOf("/b"), db.getAddatasBefore(now()).map { it.path })
        // A cut-off of 0 comes before every row, so nothing is returned.
        assertEquals(0, db.getAddatasBefore(0).size)
        assertTrue(db.deleteAddatasBefore(now()))
        assertNull(db.getAddataByUrl("u"))
    }

    @Test
    fun downloadsAreSavedByUrlWithTheirStatus() {
        val db = db
        assertTrue(db.saveDownload(AdDownload().apply { url = "u"; path = "/a"; status = 1 }))
        assertTrue(db.saveDownload(AdDownload().apply { url = "u"; path = "/a"; status = 2 }))
        assertEquals(listOf(2), db.getDownloadsBefore(now()).map { it.status })
        assertEquals(2, db.getDownloadByUrl("u").status)
        assertTrue(db.deleteDownloadsBefore(now()))
        assertNull(db.getDownloadByUrl("u"))
    }

    @Test
    fun tagCachesExpire() {
        val db = db
        val later = now() + 3_600_000
        fun cache(time: Long, expire: Long) = AdCache().apply { tagId = "t"; data = "d$time"; this.time = time; this.expire = expire }
        // Inserted out of time order; getCachesByTag returns the rows by ascending time.
        db.insertCache(cache(1, now() - 1000))
        db.insertCache(cache(3, later))
        db.insertCache(cache(2, later))
        assertEquals(listOf(1L, 2L, 3L), db.getCachesByTag("t").map { it.time })
        // getValidCache skips the expired row, returns the earliest unexpired one (time 2) and
        // leaves two rows, so the expired row is gone.
        assertEquals("d2", db.getValidCache("t").data)
        assertEquals(2, db.getCachesByTag("t").size)

        // After another expired row is added, only the two unexpired rows are counted and listed.
        db.insertCache(cache(4, now() - 1000))
        assertEquals(2, db.countValidCaches("t"))
        assertEquals(2, db.getCachesByTag("t").size)
        assertEquals("d3", db.getCacheByTime(3).data)
        assertTrue(db.deleteCachesByTime(3))
        // With time 3 deleted, only time 2 remains, and a cut-off equal to its expiry removes it.
        assertTrue(db.deleteExpiredCaches(later))
        assertNull(db.getValidCache("t"))
    }

    @Test
    fun countersAndTotalsAreKeptByName() {
        val db = db
        db.insertScheme(AdScheme().apply { scheme = "s"; bid = 1; imp = 1 })
        // The update replaces all five counters of the named scheme, as the read-back shows.
        assertTrue(db.updateScheme(AdScheme().apply { scheme = "s"; bid = 2; imp = 1; clk = 1; dpSucc = 1; dpFail = 1 }))
        assertEquals(listOf(2, 1, 1, 1, 1), db.getSchemeByName("s").run { listOf(bid, imp, clk, dpSucc, dpFail) })
        assertEquals(1, db.getAllSchemes().size)
        assertTrue(db.deleteAllSchemes())
        // A second delete on the empty table returns false.
        assertFalse(db.deleteAllSchemes())
        assertNull(db.getSchemeByName("s"))

        db.insertTemplate(AdTemplate().apply { tid = "t"; imp = 1 })
        assertTrue(db.updateTemplate(AdTemplate().apply { tid = "t"; imp = 7 }))
        assertEquals(7, db.getTemplateByTid("t").imp)
        assertEquals(1, db.getAllTemplates().size)
        assertTrue(db.deleteAllTemplates())

        db.insertTotalScheme(AdScheme().apply { scheme = "s"; bid = 10 })
        assertTrue(db.updateTotalScheme(AdScheme().apply { scheme = "s"; bid = 11 }))
        assertEquals(11, db.getTotalSchemeByName("s").bid)
        assertEquals(1, db.getAllTotalSchemes().size)
        db.insertTotalTemplate(AdTemplate().apply { tid = "t"; clk = 3 })
        assertTrue(db.updateTotalTemplate(AdTemplate().apply { tid = "t"; clk = 4 }))
        assertEquals(4, db.getTotalTemplateByTid("t").clk)
        assertEquals(1, db.getAllTotalTemplates().size)
    }

    @Test
    fun logsAreKeptUntilDeleted() {
        val db = db
        assertTrue(db.insertLog("hello"))
        assertEquals(listOf("hello"), db.getLogsBefore(now()).map { it.content })
        assertTrue(db.deleteLogsBefore(now()))
        assertEquals(0, db.getLogsBefore(now()).size)
    }

    @Test
    fun trackersAreRetriedThreeTimesWithinTwelveHours() {
        val db = db
        assertTrue(db.saveTracker(AdTracker().apply { url = "a" }))
        // A tracker saved without a user agent reads back with an empty one.
        assertEquals("", db.getTrackerByUrl("a").userAgent)
        // Four saves of the same URL leave one row whose counter reads 3.
        repeat(4) { db.saveTracker(AdTracker().apply { url = "b"; userAgent = "ua" }) }
        assertEquals(3, db.getTrackerByUrl("b").counter)
        assertEquals(listOf("a", "b"), db.getTrackersBefore(now()).map { it.url })

        // One more save of b removes its row instead of counting higher.
        db.saveTracker(AdTracker().apply { url = "b" })
        assertEquals(listOf("a"), db.getTrackersBefore(now()).map { it.url })
        assertNull(db.getTrackerByUrl("b"))
        // A cut-off 13 hours ahead returns nothing, and the tracker for a is gone afterwards.
        assertEquals(0, db.getTrackersBefore(now() + 13 * 3_600_000).size)
        assertNull(db.getTrackerByUrl("a"))

        db.insertTracker(AdTracker().apply { url = "c" })
        assertTrue(db.deleteTrackerByUrl("c"))
        // Deleting a URL that is no longer there returns false.
        assertFalse(db.deleteTrackerByUrl("c"))
    }
}
