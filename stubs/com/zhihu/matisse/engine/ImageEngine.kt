// Stand-in for Matisse (com.zhihu.matisse), not served by any registry: how the picker loads a
// thumbnail.
package com.zhihu.matisse.engine

import android.content.Context
import android.net.Uri
import android.widget.ImageView

interface ImageEngine {
    fun loadThumbnail(context: Context, resize: Int, imageView: ImageView, uri: Uri)
}
