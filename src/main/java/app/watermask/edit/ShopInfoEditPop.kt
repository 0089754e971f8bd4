package app.watermask.edit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.norsalor.camera.R
import com.norsalor.camera.watermask.bean.BaseWaterBean
import com.norsalor.camera.watermask.bean.WaterShopBean

/**
 * 商品信息编辑（WmShopInfoDV）：每个已有商品一行，名称、价格、原价
 */
class ShopInfoEditPop(mContext: Context, baseWaterBean: BaseWaterBean) :
    BaseWaterEditPopup(mContext, baseWaterBean) {

    private lateinit var rootView: View
    //实际上的数据用于绑定
    private lateinit var shopBean: WaterShopBean
    //显示在水印上的数据
    private var displayBean: WaterShopBean? = null

    private val rowIds = intArrayOf(R.id.ll_shop_item1, R.id.ll_shop_item2, R.id.ll_shop_item3)
    private val nameIds = intArrayOf(R.id.nameEt1, R.id.nameEt2, R.id.nameEt3)
    private val priceIds = intArrayOf(R.id.priceEt1, R.id.priceEt2, R.id.priceEt3)
    private val underPriceIds = intArrayOf(R.id.underPriceEt1, R.id.underPriceEt2, R.id.underPriceEt3)

    override fun bindContent(emptyEditCons: ViewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_edit_shop_info, null)
        emptyEditCons.addView(rootView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    /**
     * Every shown item needs a name and a price; the saved bean changes only when all pass.
     */
    override fun canSave(): Boolean {
        val count = shopBean.shopInfo.size.coerceAtMost(rowIds.size)
        for (i in 0 until count) {
            val name = rootView.findViewById<EditText>(nameIds[i]).text.toString()
            val price = rootView.findViewById<EditText>(priceIds[i]).text.toString()
            if (name.isEmpty() || price.isEmpty()) {
                Toast.makeText(context, "请填写商品名称和价格", Toast.LENGTH_SHORT).show()
                return false
            }
        }
        for (i in 0 until count) {
            shopBean.shopInfo[i].name = rootView.findViewById<EditText>(nameIds[i]).text.toString()
            shopBean.shopInfo[i].price = rootView.findViewById<EditText>(priceIds[i]).text.toString()
            shopBean.shopInfo[i].underPrice = rootView.findViewById<EditText>(underPriceIds[i]).text.toString()
        }
        return true
    }

    override fun attachDragView() {
        super.attachDragView()
        shopBean = baseBean as WaterShopBean
        displayBean = markBean as WaterShopBean

        for (i in rowIds.indices) {
            val info = shopBean.shopInfo.getOrNull(i)
            rootView.findViewById<View>(rowIds[i]).visibility = if (info == null) View.GONE else View.VISIBLE
            if (info == null) continue
            rootView.findViewById<EditText>(nameIds[i]).setText(info.name)
            rootView.findViewById<EditText>(priceIds[i]).setText(info.price)
            rootView.findViewById<EditText>(underPriceIds[i]).setText(info.underPrice)
            // Edits show on the preview copy only; the saved bean changes in canSave.
            rootView.findViewById<EditText>(nameIds[i]).addTextChangedListener(PreviewWatcher { s -> displayBean?.shopInfo?.getOrNull(i)?.name = s })
            rootView.findViewById<EditText>(priceIds[i]).addTextChangedListener(PreviewWatcher { s -> displayBean?.shopInfo?.getOrNull(i)?.price = s })
            rootView.findViewById<EditText>(underPriceIds[i]).addTextChangedListener(PreviewWatcher { s -> displayBean?.shopInfo?.getOrNull(i)?.underPrice = s })
        }
    }

    private inner class PreviewWatcher(private val apply: (String) -> Unit) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            apply(s.toString())
            initDragView()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
