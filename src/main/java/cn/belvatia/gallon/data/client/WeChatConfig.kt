/*
 * Compile-time constants for WeChat app registration, the universal link and the work-account
 * customer service entry.
 */
package cn.belvatia.gallon.data.client

/**
 * 微信平台常量
 */
object WeChatConfig {
    const val APP_ID = "YOUR_WECHAT_APP_ID"

    /**
     * 微信开放平台 Universal Link
     */
    const val UNIVERSAL_LINK = "https://links.example/app/gallon/"

    /** 企业微信 corpId */
    const val WORK_CORP_ID = "YOUR_WORK_CORP_ID"

    /**
     * 企业微信客服链接
     */
    const val CUSTOMER_SERVICE_URL = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"
}
