/*
 * Paged list payload holding a total count, a page number and that page's entries.
 */
package com.norsalor.camera.net.bean

data class HomeListData(
    var total: Int,
    var page_num: Int,
    var list: List<HomeListBean>
)
