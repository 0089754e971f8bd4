/*
 * Edits the scale and rotation of a picture logo watermark with two TwoWaysSeekBar controls. Each
 * slider change is converted into a value on markBean and followed by initDragView. canSave copies
 * scale and rotate into baseBean without any check. The layout is inflated straight into the
 * container, so rootView is the container itself, and the synthetic pb1 and pb2 lookups search
 * inside it.
 */
package app.watermask.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterPicLogoBean
import com.norsalor.camera.watermask.view.TwoWaysSeekBar
import kotlinx.android.synthetic.main.pop_edit_pic.view.*

class WaterPicLogoEditor(mContext: Context, baseWaterBean: BaseWaterBean) : BaseWaterEditPopup(mContext,baseWaterBean) {


    private lateinit var rootView: View
    private  lateinit var currentBean: WaterPicLogoBean
    private lateinit var tempBean: WaterPicLogoBean

    override fun bindContent(emptyEditCons: ViewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_pic,emptyEditCons)
    }

    override fun canSave(): Boolean {

        currentBean.apply {
            scale = tempBean.scale
            rotate = tempBean.rotate
        }
        return  true
    }

    override fun attachDragView() {
        super.attachDragView()
        rootView.apply {

            tempBean = markBean as WaterPicLogoBean
            currentBean = baseBean as WaterPicLogoBean

            // A scale of 0 is treated as unset and starts the bar at 100; otherwise scale 1.5
            // starts it at 150. Rotation starts at rotate / 3.6, so 180 gives 50.
            if (currentBean.scale == 0f)
            {
                pb1.setProgress(100.0)
            }else{
                pb1.setProgress(currentBean.scale * 100.0)
            }
            pb2.setProgress(currentBean.rotate /3.6)

            pb1.setOnSeekBarChangeListener(object : TwoWaysSeekBar.OnSeekBarChangeListener {
                override fun onProgressBefore() {

                }

                override fun onProgressChanged(twoWaysSeekbar: TwoWaysSeekBar, progress: Double) {
                    var prog = progress

                    // Clamps the low end so scale never drops below 0.01. Progress -120 becomes
                    // -99, giving (-99 + 100) / 100 = 0.01, while progress 0 gives 1.0.
                    if (progress<=-99){
                        prog = -99.0
                    }
                    tempBean.scale = ((prog + 100) / 100.0f).toFloat()
                    initDragView()
                }

                override fun onProgressAfter() {

                }
            })

            pb2.setOnSeekBarChangeListener(object : TwoWaysSeekBar.OnSeekBarChangeListener {
                override fun onProgressBefore() {

                }

                override fun onProgressChanged(twoWaysSeekbar: TwoWaysSeekBar, progress: Double) {
                    // Progress -100 maps to 0, progress 0 to 360 and progress 50 to 540.
                    tempBean.rotate = ((progress + 100) * 3.6f).toFloat()
                    initDragView()
                }

                override fun onProgressAfter() {

                }
            })


        }
    }

}
