/*
 * Tests TopicDatabaseHelper on the V2 database under Robolectric. It covers topic rows, the
 * trusted interval kept for a topic's replies, and paging of local replies. Reply rows are written
 * straight into msghistory with only the columns the queries read, so the tests depend on those
 * column names. Each paging test passes the anchorMessage of one page into the next call.
 */
package com.netease.nimlib.v2.topic

import android.content.ContentValues
import com.netease.nimlib.SdkContext
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType
import com.netease.nimlib.sdk.v2.message.V2NIMMessage
import com.netease.nimlib.sdk.v2.message.enums.V2NIMQueryDirection
import com.netease.nimlib.sdk.v2.message.enums.V2NIMSortOrder
import com.netease.nimlib.sdk.v2.topic.option.V2NIMTopicMessageListOption
import com.netease.nimlib.sdk.v2.topic.result.V2NIMTopicMessageListResult
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil
import com.netease.nimlib.v2.database.V2DatabaseManager
import com.netease.nimlib.v2.topic.model.TopicImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TopicDatabaseHelperTest {
    private val helper = TopicDatabaseHelper.getInstance()
    private val cid = V2NIMConversationIdUtil.conversationId("bob", V2NIMConversationType.V2NIM_CONVERSATION_TYPE_P2P)
    private val topic = TopicImpl(cid, 5, "n", 0, "root", 9, 1000, "ext", 100, 200, null)
    private val desc = V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_DESC
    private val asc = V2NIMQueryDirection.V2NIM_QUERY_DIRECTION_ASC

    @Before
    fun init() = SdkContext.init(RuntimeEnvironment.getApplication(), "alice", SDKOptions.DEFAULT)

    /**
     * Uses replace, so reusing a client id overwrites the row. A null root marks the topic's root
     * message itself, and a different session_id puts the row in another conversation.
     */
    private fun message(id: String, time: Long, root: String? = "root", session: String = "bob") =
        V2DatabaseManager.getInstance().database.replace("msghistory", null, ContentValues().apply {
            put("message_client_id", id)
            put("create_time", time)
            put("session_id", session)
            put("session_type", "P2P")
            put("topic_root_client_id", root)
        })

    /**
     * Reduces a result to its replies' client ids in the order they were returned.
     */
    private fun ids(result: V2NIMTopicMessageListResult) = result.replyList.map { it.messageClientId }

    @Test
    fun topicsAreUpsertedReadAndDeletedWithTheirIntervals() {
        helper.upsertTopic(topic)
        // One batch renames topic 5 and adds topic 6.
        helper.upsertTopics(listOf(TopicImpl(cid, 5, "renamed", 0, "root", 9, 1000, "ext", 100, 300, null),
            TopicImpl(cid, 6, "other", 0, "root6", 10, 1100, null, 110, 110, null)))
        val read = helper.queryTopic(cid, 5, 100)
        assertEquals("renamed", read.topicName)
        assertEquals("root", read.messageClientId)
        assertEquals("9", read.messageServerId)
        assertEquals(cid, read.conversationId)
        // The lookup matches on the third argument too: 100, as stored, finds the row and 101
        // finds none.
        assertNull(helper.queryTopic(cid, 5, 101))

        // Deleting topic 5 also removes its trusted interval and leaves topic 6 as it was.
        helper.saveTrustedInterval(read, null, emptyList(), V2NIMTopicMessageListOption(0, 5000, desc), false)
        helper.deleteTopics(cid, listOf(5L))
        assertNull(helper.queryTopic(cid, 5, 100))
        assertNull(helper.queryTrustedInterval(cid, 5))
        assertEquals("other", helper.queryTopic(cid, 6, 110).topicName)
    }

    @Test
    fun aTrustedIntervalGrowsWithEachCloudPageThatMeetsIt() {
        val option = V2NIMTopicMessageListOption(0, 5000, desc)
        // With the last flag true, the interval starts at the oldest returned message, c at 3000,
        // and ends at the window end, 5000.
        helper.saveTrustedInterval(topic, null, listOf(V2NIMMessage("d", 4000), V2NIMMessage("c", 3000)), option, true)
        val first = helper.queryTrustedInterval(cid, 5)
        assertEquals(3000, first.beginTime)
        assertEquals("c", first.beginMessageClientId)
        assertEquals(5000, first.endTime)
        assertEquals(cid, first.conversationId)

        // This page, 0..3000, meets the stored interval at 3000, and with the flag false it
        // reaches the window start, so the joined interval is 0..5000.
        helper.saveTrustedInterval(topic, first, listOf(V2NIMMessage("b", 2000)), V2NIMTopicMessageListOption(0, 3000, desc), false)
        val joined = helper.queryTrustedInterval(cid, 5)
        assertEquals(0, joined.beginTime)
        assertEquals(5000, joined.endTime)

        // The ascending page 8000..9000 does not meet 0..5000, so it replaces the interval: with
        // the flag true it ends at the newest message, x at 8500, and starts at the window start,
        // 8000.
        helper.saveTrustedInterval(topic, joined, listOf(V2NIMMessage("x", 8500)), V2NIMTopicMessageListOption(8000, 9000, asc), true)
        val apart = helper.queryTrustedInterval(cid, 5)
        assertEquals(8000, apart.beginTime)
        assertEquals(8500, apart.endTime)
        assertEquals("x", apart.endMessageClientId)
    }

    @Test
    fun localRepliesArePagedWithTheRootWhereItBelongs() {
        message("root", 1000, root = null)
        message("r1", 1100)
        message("r2", 1200)
        message("r3", 1300)
        message("elsewhere", 1250, session = "carol")

        // Ascending order puts the root first, then r1 to r3; the row from the other session at
        // 1250 is left out.
        val all = helper.queryLocalTopicMessages(topic, 0, 0, 20, desc, V2NIMSortOrder.V2NIM_SORT_ORDER_ASC, null)
        assertEquals(listOf("root", "r1", "r2", "r3"), ids(all))
        assertFalse(all.hasMore())

        // Page size 2 in descending order gives r3 and r2 with more left; the page after its
        // anchor ends with the root and has no more.
        val first = helper.queryLocalTopicMessages(topic, 0, 0, 2, desc, V2NIMSortOrder.V2NIM_SORT_ORDER_DESC, null)
        assertEquals(listOf("r3", "r2"), ids(first))
        assertTrue(first.hasMore())
        val second = helper.queryLocalTopicMessages(topic, 0, 0, 2, desc, V2NIMSortOrder.V2NIM_SORT_ORDER_DESC, first.anchorMessage)
        assertEquals(listOf("r1", "root"), ids(second))
        assertFalse(second.hasMore())
    }

    @Test
    fun theRootMovesToTheNextPageOrStaysOutsideTheWindow() {
        message("root", 1000, root = null)
        message("r1", 1100)
        message("r2", 1200)
        message("r3", 1300)

        // The three replies fill a page of 3, so the root moves to the next page and r1 becomes
        // the anchor.
        val full = helper.queryLocalTopicMessages(topic, 0, 0, 3, desc, V2NIMSortOrder.V2NIM_SORT_ORDER_DESC, null)
        assertEquals(listOf("r3", "r2", "r1"), ids(full))
        assertTrue(full.hasMore())
        assertEquals("r1", full.anchorMessage.messageClientId)
        assertEquals(listOf("root"), ids(helper.queryLocalTopicMessages(topic, 0, 0, 3, desc,
            V2NIMSortOrder.V2NIM_SORT_ORDER_DESC, full.anchorMessage)))

        // In ascending order the root leads the first page of 2, and the next page continues from
        // its anchor.
        val ascending = helper.queryLocalTopicMessages(topic, 0, 0, 2, asc, V2NIMSortOrder.V2NIM_SORT_ORDER_ASC, null)
        assertEquals(listOf("root", "r1"), ids(ascending))
        assertEquals(listOf("r2", "r3"), ids(helper.queryLocalTopicMessages(topic, 0, 0, 2, asc,
            V2NIMSortOrder.V2NIM_SORT_ORDER_ASC, ascending.anchorMessage)))

        // With 1150 as the second argument, the root at 1000 and r1 at 1100 fall outside the
        // window, leaving r2 and r3.
        assertEquals(listOf("r2", "r3"), ids(helper.queryLocalTopicMessages(topic, 1150, 0, 20, desc,
            V2NIMSortOrder.V2NIM_SORT_ORDER_ASC, null)))
        // A null topic gives an empty reply list.
        assertTrue(helper.queryLocalTopicMessages(null, 0, 0, 20, desc, V2NIMSortOrder.V2NIM_SORT_ORDER_ASC, null).replyList.isEmpty())
    }
}
