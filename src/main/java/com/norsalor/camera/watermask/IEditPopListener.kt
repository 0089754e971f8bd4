/*
 * Callbacks for an edit popup, each doing nothing unless overridden.
 */
package com.norsalor.camera.watermask

import androidx.annotation.Keep

@Keep
abstract class IEditPopListener {

    /**
     * 取消
     */
    open fun onDismiss() {}

    /**
     * 保存数据
     */
    open fun saveData() {}

    /**
     * 点空白
     */
    open fun clearCuurView() {}
}
