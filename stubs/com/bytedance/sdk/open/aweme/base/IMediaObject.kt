// Stands in for the Douyin open SDK's IMediaObject (com.bytedance.sdk.open.aweme.base): what a
// MediaContent carries.
package com.bytedance.sdk.open.aweme.base

interface IMediaObject
