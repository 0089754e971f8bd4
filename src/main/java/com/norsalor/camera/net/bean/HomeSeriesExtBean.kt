/*
 * Holds a series page's title, description, background color and a flag for black status bar text.
 */
package com.norsalor.camera.net.bean

data class HomeSeriesExtBean(
    var title: String,
    var desc: String,
    var page_bg_color: String,
    var status_bar_text_black: Boolean
)
