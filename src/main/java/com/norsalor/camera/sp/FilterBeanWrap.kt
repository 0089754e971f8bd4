/*
 * Holds a list of FilterBean; @Keep keeps it through code shrinking.
 */
package com.norsalor.camera.sp

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class FilterBeanWrap(val list: ArrayList<FilterBean>)
