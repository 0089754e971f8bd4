// Stands in for Umeng verify's UMAuthUIConfig (com.umeng.umverify.view), which no registry here
// serves: the look of the one-click login page.
package com.umeng.umverify.view

class UMAuthUIConfig private constructor(
    val navColor: Int,
    val navText: String?,
    val lightColor: Boolean
) {
    class Builder {
        private var navColor = 0
        private var navText: String? = null
        private var lightColor = false

        fun setNavColor(navColor: Int): Builder = apply { this.navColor = navColor }

        fun setNavText(navText: String?): Builder = apply { this.navText = navText }

        fun setLightColor(lightColor: Boolean): Builder = apply { this.lightColor = lightColor }

        fun create(): UMAuthUIConfig = UMAuthUIConfig(navColor, navText, lightColor)
    }
}
