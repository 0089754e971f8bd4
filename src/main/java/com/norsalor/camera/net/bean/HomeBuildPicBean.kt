/*
 * Holds one home build item's image paths, one per aspect ratio in both a plain and a text-overlay
 * set, plus its icon, name and thumbnail; getCurrentHintPic uses shouldShowText and the ratio to
 * pick one path.
 */
package com.norsalor.camera.net.bean

import com.norsalor.camera.vms.CameraRadioViewModel.AspectRatio

data class HomeBuildPicBean(
    val icon :String =  "",
    val line_ratio1_1 : String = "",
    val line_ratio3_4 : String = "",
    val line_ratio9_16 : String = "",
    val line_text_ratio1_1 : String = "",
    val line_text_ratio3_4 : String = "",
    val line_text_ratio9_16 : String = "",
    var shouldShowText : Boolean = true,
    var name: String = ""
    ,var thumbImg: String = ""
){

    // Picks the hint image for the ratio, the text variant when shouldShowText is set; falls back to 3:4.
    fun getCurrentHintPic(ratio : AspectRatio?): String {
        // shouldShowText is a var, so the same ratio can return a different path after it is
        // toggled.
        if(shouldShowText){
            return when(ratio){
                AspectRatio.WH11-> line_text_ratio1_1
                AspectRatio.WH34-> line_text_ratio3_4
                AspectRatio.WH916-> line_text_ratio9_16
                else -> line_text_ratio3_4
            }
        }else{
            // A null ratio also returns the 3:4 path, and any field left unset returns "".
            return when(ratio){
                AspectRatio.WH11-> line_ratio1_1
                AspectRatio.WH34-> line_ratio3_4
                AspectRatio.WH916-> line_ratio9_16
                else -> line_ratio3_4
            }
        }

    }
}
