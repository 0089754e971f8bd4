/*
 * Holds four color strings as one palette; each field is mutable.
 */
package com.norsalor.camera.net.bean

data class ColorPalettes(
    var color1:String,
    var color2:String,
    var color3:String,
    var color4:String
)
