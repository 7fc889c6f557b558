/*
 * A text button that shows the seconds left on the shared RewardTimer and, once none are left,
 * passes a click to the registered callback. start resumes the timer and begins a one-second
 * refresh loop, onStop pauses the timer and ends the loop, and restart resets the count after a
 * claim.
 */
package com.teltalor.sdk.videocsj.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import unnamed.RewardTimer

/**
 * 看剧领奖励：播放时按 [RewardTimer] 倒计时，看满后点击领取（交给 [RewardCallBack]）；
 * 领取成功后 [restart] 重新计时。
 */
class LookPlayletView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    interface RewardCallBack {
        fun rewardCallBack()
    }

    private var callBack: RewardCallBack? = null

    private val tick = object : Runnable {
        override fun run() {
            show()
            // Reschedules itself only while time remains, so the loop ends on its own after it has
            // shown the claim text.
            if (RewardTimer.remaining() > 0) postDelayed(this, 1000)
        }
    }

    init {
        setOnClickListener { if (RewardTimer.remaining() == 0L) callBack?.rewardCallBack() }
        show()
    }

    fun setRewardCallBack(callBack: RewardCallBack) {
        this.callBack = callBack
    }

    /** 播放中：走表 */
    fun start() {
        RewardTimer.resume()
        // Removes any pending tick first, so repeated calls never run two loops.
        removeCallbacks(tick)
        tick.run()
    }

    /** 暂停：停表 */
    fun onStop() {
        RewardTimer.pause()
        removeCallbacks(tick)
        show()
    }

    /** 已领取：重新计时 */
    fun restart() {
        RewardTimer.restart()
        removeCallbacks(tick)
        tick.run()
    }

    private fun show() {
        val left = RewardTimer.remaining()
        // Rounds up to whole seconds: 1001 ms left shows 2, and 1000 ms shows 1.
        text = if (left > 0) "再看${(left + 999) / 1000}秒领奖励" else "领取奖励"
    }
}
