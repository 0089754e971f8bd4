/*
 * Receives the result that the DouYin open SDK sends back after a share, logs the outcome and
 * removes the files that were shared. onCreate builds a DouYinOpenApi and passes it the launching
 * intent, and the SDK then calls onReq, onResp or onErrorIntent on this activity. The file paths
 * live in the companion object, so setShareFilePaths has to be called before the share is
 * launched. onResp then deletes and clears those paths and finishes the activity.
 */
package com.norsalor.camera.douyinapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share

import app.util.CommonUtils
import app.util.TrackingState

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi

import java.io.File

/**
 * 抖音分享结果
 *
 */
internal class DouYinEntryActivity : Activity(), IApiEventHandler {

    /**
     * 抖音openApi实例
     */
    private lateinit var douYinOpenApi: DouYinOpenApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        douYinOpenApi = DouYinOpenApiFactory.create(this)
        douYinOpenApi.handleIntent(intent, this) //消息处理
    }

    override fun onReq(baseReq: BaseReq?) {} //目前暂不处理

    override fun onResp(baseResp: BaseResp) {
        // Only type 4 is cast to Share.Response. Any other type skips the logging and goes
        // straight to cleanup.
        if (baseResp.getType() == 4) {
            val resp = baseResp as Share.Response
            val content =
                "分享结果,errorCode:" + resp.errorCode + ",subCode:" + resp.subErrorCode + ",errorMsg:" + resp.errorMsg
            val tip = "抖音分享：$content"
            if (resp.isCancel()) {
                CommonUtils.logMessage("已取消分享")
                //用户中途取消
            } else if (resp.isSuccess()) {
                TrackingState.trackEvent(this, "mMaterial_shareList_tiktok_succeed")
                CommonUtils.logMessage("分享成功")
            } else if (resp.errorCode == -1 && resp.subErrorCode == 20010) {
                //此情况不提示
            } else {
                CommonUtils.logMessage("分享失败，请稍后重试")
            }
        }
        // Runs for every response type and outcome, including cancel and the silent -1/20010 case.
        deleteShareFiles()
        finish()
    }

    override fun onErrorIntent(intent: Intent?) {
        CommonUtils.logMessage("抖音intent出错")
    }

    companion object {
        private var shareFiles: List<String>? = null
        fun setShareFilePaths(shareFiles: List<String>?) {
            this.shareFiles = shareFiles
        }
    }

    /**
     * 删除分享文件
     */
    fun deleteShareFiles() {
        try {
            // An exception thrown inside the loop skips the reset below, so the list stays in
            // place.
            if (shareFiles != null) {
                for (file in shareFiles!!) {
                    File(file).delete()
                }
            }
            shareFiles = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
