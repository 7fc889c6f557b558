/*
 * Reads messages from msghistory with bound parameters: either a keyset-paged list of a topic's
 * replies, or one message by uuid. Both go through query, which reads column 0 as the client id
 * and column 1 as the time, so every select must keep that column order.
 */
package com.netease.nimlib.session;

import android.database.Cursor;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.v2.database.V2DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/** Queries of the local message table. */
public final class MsgDBHelper {
    private MsgDBHelper() {
    }

    /**
     * A topic's replies in a session, between two times (0 leaves a side open), past the anchor in
     * the paging direction, newest first when descending, at most limit rows (all when limit is 0).
     */
    public static List<IMMessageImpl> queryReplyMsgList(String topicClientId, String sessionId, SessionTypeEnum sessionType,
                                                        long beginTime, long endTime, long anchorTime, String anchorClientId,
                                                        boolean desc, int limit) {
        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT message_client_id, create_time FROM msghistory"
                + " WHERE topic_root_client_id=? AND session_id=? AND session_type=?");
        args.add(topicClientId);
        args.add(sessionId);
        // The session type is bound by its enum name, for example "Team".
        args.add(sessionType.name());
        // A bound applies only when it is above 0 and includes its edge; for example, 1000 and
        // 2000 keep rows from 1000 through 2000.
        if (beginTime > 0) {
            sql.append(" AND create_time>=?");
            args.add(String.valueOf(beginTime));
        }
        if (endTime > 0) {
            sql.append(" AND create_time<=?");
            args.add(String.valueOf(endTime));
        }
        String after = desc ? "<" : ">";
        // Keeps rows strictly past the anchor in the sort order. Descending from anchor (1000,
        // "m5") keeps times below 1000 and, at time 1000, ids below "m5", so rows with equal times
        // neither repeat nor vanish across pages. With no anchor id, anchorTime is ignored and the
        // first page comes back.
        if (anchorClientId != null) {
            sql.append(" AND (create_time").append(after).append("? OR (create_time=? AND message_client_id")
                    .append(after).append("?))");
            args.add(String.valueOf(anchorTime));
            args.add(String.valueOf(anchorTime));
            args.add(anchorClientId);
        }
        String order = desc ? " DESC" : " ASC";
        // Ordering by time and then client id matches the anchor test above; that match is what
        // keeps pages free of gaps.
        sql.append(" ORDER BY create_time").append(order).append(", message_client_id").append(order);
        // A limit of 0 or less returns every matching row.
        if (limit > 0) {
            sql.append(" LIMIT ?");
            args.add(String.valueOf(limit));
        }
        return query(sql.toString(), args.toArray(new String[0]));
    }

    public static IMMessageImpl queryMessageByUuid(String uuid) {
        List<IMMessageImpl> messages = query("SELECT message_client_id, create_time FROM msghistory WHERE message_client_id=?",
                new String[]{uuid});
        return messages.isEmpty() ? null : messages.get(0);
    }

    private static List<IMMessageImpl> query(String sql, String[] args) {
        List<IMMessageImpl> messages = new ArrayList<>();
        try (Cursor cursor = V2DatabaseManager.getInstance().getDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                messages.add(new IMMessageImpl(cursor.getString(0), cursor.getLong(1)));
            }
        }
        return messages;
    }
}
