/*
 * Hosts a drama content page and pays for its unlocks with rewarded-video ads. onCreate reads the
 * config and ad unit id from the extras that create sets, builds one RewardVideoAd, and asks
 * LoadDjxVideo for a content fragment to place in flContent. When the content calls
 * loadAdCallBack, the activity stores the reward type and the callback, shows a loading dialog and
 * loads an ad. rewardVideoListener shows the ad once it loads, then reports through rewardCallBack
 * whether onRewardVerify fired. The fields rewardType, adCallBackListener and rewardVerify are
 * shared by both listeners, so each new request overwrites the previous one's state.
 */
package com.teltalor.sdk.videocsj

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bytedance.sdk.djx.core.util.ToastUtil
import com.teltalor.sdk.R
import com.teltalor.sdk.loadAd.model.AdError
import com.teltalor.sdk.loadAd.model.DjxVideoData
import com.teltalor.sdk.loadAd.rewardvideo.RewardVideoAd
import com.teltalor.sdk.loadAd.rewardvideo.RewardVideoListener
import com.teltalor.sdk.loadAd.rewardvideo.config.RewardVideoConfig
import com.teltalor.sdk.loadAd.videodjx.AdCallBackListener
import com.teltalor.sdk.loadAd.videodjx.DjxAdCallBackListener
import com.teltalor.sdk.loadAd.videodjx.LoadDjxVideo
import com.teltalor.sdk.loadAd.videodjx.VideoDjxListener
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.dialog.DjxLoadingDialog

class DjxVideoActivity : AppCompatActivity() {

    /**
     * 激励视频广告实例
     */
    private var rewardVideoAd: RewardVideoAd? = null

    /**
     * 短剧内容页配置
     */
    private var mConfig: VideoConfig? = null
    /**
     * 激励视频广告加载中弹窗
     */
    private var loadingDialog: DjxLoadingDialog? = null

    /**
     * Receives adShow and rewardCallBack for the current ad request; loadAdCallBack replaces it on
     * every request.
     */
    private var adCallBackListener: AdCallBackListener? = null
    /**
     * Passed back unchanged in every rewardCallBack, so the content side can tell which unlock the
     * result belongs to.
     */
    private var rewardType: Int = 0
    //是否可以发放激励
    private var rewardVerify = false

    companion object{

        /**
         * Held in the companion object, so it is shared by every instance of the activity;
         * onLoadSuccess passes it the ad's ecpm and orderNo.
         */
        @JvmField
        var mListener : DjxAdCallBackListener? = null

        /**
         *
         * [context] 上下文
         * [codeId]  广告位ID
         * [config]  短剧内容页配置
         */
        @JvmStatic
        fun create(context: Context,codeId: String, config: VideoConfig){
            val intent = Intent(context, DjxVideoActivity::class.java)
            intent.putExtra("VideoConfig",config)
            intent.putExtra("Ad_CodeId",codeId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tosin_djx_video)
        // Catches Throwable rather than Exception, so errors such as a missing class also end in
        // the toast and finish.
        try {
            //接收内容页配置
            mConfig = intent.getSerializableExtra("VideoConfig") as VideoConfig
            //接收广告ID
            val codeId = intent.getStringExtra("Ad_CodeId")
            if (codeId.isNullOrEmpty()){
                //广告位ID 有问题
                ToastUtil.show(this,"请传入激励视频广告位ID")
                finish()
                return
            }
            val rewardConfig = RewardVideoConfig.Builder().codeId(codeId).build()
            rewardVideoAd = RewardVideoAd(this, rewardConfig)
            // The ad object is built before the content loads, because any loadAdCallBack from
            // that content relies on it.
            mConfig?.let { loadDjxVideo(it) }
        }catch (t: Throwable){
            t.printStackTrace()
            Toast.makeText(this,"请检查是否导入短剧内容依赖包", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun loadDjxVideo(videoConfig: VideoConfig){
        LoadDjxVideo(this,videoConfig).loadVideo(object : VideoDjxListener{
            override fun loadDjxVideoError(error: String) {
                Log.e("Djx短剧","短剧加载失败 error=$error")
            }

            override fun loadDjxVideoSuccess(fragment: Fragment) {
                Log.e("Djx短剧","短剧加载成功")
                // commitAllowingStateLoss lets the fragment be placed even if this callback
                // arrives after the activity state has been saved.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.flContent, fragment)
                    .commitAllowingStateLoss()
            }

            override fun onVideoPageChange(data: DjxVideoData) {
                Log.e("Djx短剧", "onVideoPageChange=$data")
            }

            override fun onVideoPlayStart(data: DjxVideoData) {
                Log.e("Djx短剧", "onVideoPlayStart=$data")

            }

            override fun onVideoPlayCompleted(data: DjxVideoData) {
                Log.e("Djx短剧", "onVideoPlayCompleted=$data")

            }

            override fun onVideoPlayError(data: DjxVideoData, error: String) {
                Log.e("Djx短剧", "onVideoPlayError=$data error=$error")

            }

            override fun onVideoPlayPaused(data: DjxVideoData) {
                Log.e("Djx短剧", "onVideoPlayPaused=$data")

            }

            override fun onVideoPlayResume(data: DjxVideoData) {
                Log.e("Djx短剧", "onVideoPlayResume=$data")
            }

            override fun loadAdCallBack(rewardType: Int, listener: AdCallBackListener) {
                this@DjxVideoActivity.rewardType = rewardType
                this@DjxVideoActivity.adCallBackListener = listener
                // Cleared for each request so a reward earned on an earlier ad cannot carry over
                // to this one.
                rewardVerify = false
                //显示广告加载Dialog
                showLoading()
                rewardVideoAd?.loadRewardVideo(rewardVideoListener)
            }
        })
    }




    private val rewardVideoListener = object : RewardVideoListener {
        override fun onADShow() {
            Log.e("Djx短剧", "广告展示")
            adCallBackListener?.adShow()
        }

        override fun onADShowError(error: String) {
            Log.e("Djx短剧", "展示失败 error=$error")
            // Reports the current rewardVerify, which is normally still false because
            // loadAdCallBack reset it.
            adCallBackListener?.rewardCallBack(rewardType, rewardVerify)
        }

        override fun onADClick() {
            Log.e("Djx短剧", "广告点击")
        }

        override fun onExposure() {
            Log.e("Djx短剧", "广告曝光")
        }

        override fun onRewardVerify() {
            // 满足激励条件时触发：User has met the reward conditions
            rewardVerify = true
            Log.e("Djx短剧", "满足激励条件")
        }

        override fun onVideoComplete() {
            // 广告播放完成：Ad play completed
            Log.e("Djx短剧", "视频播放完成")
        }

        override fun onLoadSuccess() {
            Log.e("Djx短剧", "广告加载成功 orderNo=${rewardVideoAd?.orderNo}")
            // Reports 0 and an empty order number when the ad object is null.
            mListener?.callAdBack(rewardVideoAd?.ecpm ?:0,rewardVideoAd?.orderNo ?:"")
            //隐藏加载Dialog
            dismissLoading()
            //展示广告
            rewardVideoAd?.showAd(this@DjxVideoActivity)
        }

        override fun onLoadFail(error: AdError?) {
            // 广告加载失败：Ad loading failed
            Log.e("Djx短剧", "广告加载失败 code=${error?.errorCode} message=${error?.errorMsg}")
            //隐藏加载Dialog
            dismissLoading()
            // The caller always gets a rewardCallBack, even when no ad was shown.
            adCallBackListener?.rewardCallBack(rewardType, rewardVerify)
        }

        override fun onAdClose() {
            Log.e("Djx短剧", "onAdClose")
            // 广告关闭时触发：Ad close
            adCallBackListener?.rewardCallBack(rewardType, rewardVerify)
        }
    }

    override fun onDestroy() {
        //隐藏加载Dialog
        dismissLoading()
        // Dropping the reference after dismissing lets a later showLoading build a fresh dialog.
        loadingDialog = null
        super.onDestroy()
    }

    private fun showLoading() {
        // One dialog instance is reused across ad requests; one still shown is left as it is.
        if (loadingDialog == null){
            loadingDialog = DjxLoadingDialog()
        }
        // Showing a DialogFragment that is already added would throw, so a dialog that is still
        // open is left alone.
        if (loadingDialog?.isAdded != true) loadingDialog?.show(supportFragmentManager, "LoadingDialog")
    }

    private fun dismissLoading() {
        // The state-loss variant lets a dismissal run after onSaveInstanceState; it does nothing
        // when no dialog was created.
        loadingDialog?.dismissAllowingStateLoss()
    }
}
