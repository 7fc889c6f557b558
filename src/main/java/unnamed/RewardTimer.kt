/*
 * Tracks play time against a target. watched holds finished stretches, and playingSince holds the
 * start of the current stretch, or -1 while paused. remaining adds the running stretch when asked,
 * so no ticking is needed.
 */
package unnamed

import android.os.SystemClock

/** 看剧领奖励的计时：累计播放满 duration 毫秒即可领取；播放时走表，暂停时停表。 */
object RewardTimer {
    private var duration = 0L
    private var watched = 0L
    private var playingSince = -1L

    fun start(duration: Long) {
        this.duration = duration
        watched = 0
        playingSince = -1
    }

    fun resume() {
        if (playingSince < 0) playingSince = SystemClock.elapsedRealtime()
    }

    fun pause() {
        if (playingSince < 0) return
        watched += SystemClock.elapsedRealtime() - playingSince
        playingSince = -1
    }

    /** 领取后重新计时 */
    fun restart() {
        watched = 0
        // If the clock was running, it keeps running, with the stretch now starting at this
        // moment.
        if (playingSince >= 0) playingSince = SystemClock.elapsedRealtime()
    }

    fun remaining(): Long {
        val playing = if (playingSince < 0) 0 else SystemClock.elapsedRealtime() - playingSince
        // Never negative: with duration 30000, watched 25000 and 7000 ms playing, it returns 0.
        return (duration - watched - playing).coerceAtLeast(0)
    }
}
