package com.teltalor.sdk.loadAd.videodjx

import com.bytedance.sdk.djx.DJXPrivacyController

/** 短剧 SDK 的隐私控制。 */
class DjxPrivacyController : DJXPrivacyController()
