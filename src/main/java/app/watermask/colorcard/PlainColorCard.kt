package app.watermask.colorcard

import android.content.Context
import com.norsalor.camera.watermask.bean.WaterColorCardBean

/**
 * 纯色色卡，即什么都没有
 */
class PlainColorCard(context: Context, colorCardBean: WaterColorCardBean) :
    ColorCardView(context, colorCardBean)
