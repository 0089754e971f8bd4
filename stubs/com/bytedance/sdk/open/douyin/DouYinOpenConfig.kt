// Stands in for the Douyin open SDK's DouYinOpenConfig (com.bytedance.sdk.open.douyin), which no
// registry here serves: the client key given to DouYinOpenApiFactory.init.
package com.bytedance.sdk.open.douyin

class DouYinOpenConfig(val clientKey: String)
