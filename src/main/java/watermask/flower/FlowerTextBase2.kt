/*
 * Base listener with empty hooks for item selection, deletion and popup dismissal, so subclasses
 * override only what they need.
 */
package watermask.flower

import com.norsalor.camera.watermask.bean.WaterFlowerTextBean

abstract class FlowerTextBase2 {
    /**
     * 选中item
     */
    open fun selView(flowerItem: WaterFlowerTextBean) {}

    open fun deleFlower() {}

    /**
     * 弹窗关闭
     */
    open fun onDismiss() {}
}
