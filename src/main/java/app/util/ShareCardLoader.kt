/*
 * Draws the share card in two Glide steps on a shared canvas. invoke paints the blurred background
 * over the whole 500x400 card and starts the avatar load. HeadImageCallback then draws the avatar,
 * nickname, sign and address, and hands the card to onLoadComplete. The canvas and bitmap
 * constructor arguments must be the same card, since drawing goes to the canvas but bitmap is what
 * gets delivered.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import app.settings.UserManager
import kotlin.math.abs

class ShareCardLoader(
    private val canvas: Canvas,
    private val context: Context,
    private val onLoadComplete: (Bitmap) -> Unit,
    private val bitmap: Bitmap
) : ((Bitmap) -> Unit) {
    /**
     * The parameter shadows the card field; here it is the loaded background, stretched to fill
     * the card.
     */
    override fun invoke(bitmap: Bitmap) {
        val dst = Rect(
            0, 0, 500,
            400
        )

        canvas.drawBitmap(bitmap, null, dst, null)
        //draw head img
        BitmapUtils.loadThumbnail(context, HeadImageCallback())
    }

    inner class HeadImageCallback : (Bitmap) -> Unit {

        override fun invoke(bitmap: Bitmap) {
            drawHeadAndText(bitmap)
        }

        /**
         * Inside this inner class, bitmap refers to the outer field, the finished card, and not to
         * a callback parameter.
         */
        private fun drawHeadAndText(headImg: Bitmap) {
            canvas.drawBitmap(
                headImg,
                (500 - headImg.width) / 2f,
                72f,
                null
            )

            //draw text
            val textPaint = Paint()
            textPaint.textSize = 42f
            textPaint.isAntiAlias = true
            textPaint.isFakeBoldText = true
            textPaint.color = Color.WHITE

            var measureTextWidth = textPaint.measureText(UserManager.getNickname())
            val upX = (500 - measureTextWidth) / 2
            // Baseline offset added to the top of each text band, built from the text size and the
            // font's ascent and descent.
            val textHeight = textPaint.textSize / 2 + (abs(textPaint.ascent()) - textPaint.descent()) / 2

            canvas.drawText(
                UserManager.getNickname(),
                upX,
                textHeight + 203f,
                textPaint
            )

            textPaint.isFakeBoldText = false
            textPaint.textSize = 30f
            val textHeight2 = textPaint.textSize / 2 + (abs(textPaint.ascent()) - textPaint.descent()) / 2
            var downY = 270f

            // Sign and address are each cut to 14 characters plus "...". The address takes the 270
            // band when there is no sign and moves to 314 when there is one.
            var sign = UserManager.getSign()
            if (!sign.isNullOrEmpty()) {
                if (sign.length > 14) {
                    sign = sign.substring(0, 14) + "..."
                }
                measureTextWidth = textPaint.measureText(sign)
                canvas.drawText(
                    sign,
                    (500 - measureTextWidth) / 2f,
                    textHeight2 + downY,
                    textPaint
                )

                downY = 314f
            }

            var address = UserManager.getAddress()
            if (!address.isNullOrEmpty()) {
                if (address.length > 14) {
                    address = address.substring(0, 14) + "..."
                }
                measureTextWidth = textPaint.measureText(address)
                canvas.drawText(
                    address,
                    (500 - measureTextWidth) / 2f,
                    textHeight2 + downY,
                    textPaint
                )
            }

            onLoadComplete.invoke(bitmap)
        }
    }
}
