/*
 * Android bitmap helpers for a camera app: cropping, scaling, mirroring, rotating by EXIF, QR
 * generation, compositing, watermarking, encoding to PNG bytes or files, and Glide loads of the
 * user's avatar. Several transforms recycle their input once a new bitmap exists, so a caller must
 * use only the returned bitmap afterwards. The share card is built asynchronously. drawShareCard
 * hands a blank 500x400 canvas to ShareCardLoader, and loadBlurredImage feeds that loader with the
 * blurred avatar. The finished card arrives through the caller's callback, not as a return value.
 * Watermarking reads CameraSettings and UserManager to decide whether to act at all.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.database.WaterGroup
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.ColorFilterTransformation
import jp.wasabeef.glide.transformations.CropCircleWithBorderTransformation
import app.settings.CameraSettings
import app.settings.UserManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlin.math.abs

object BitmapUtils {

    /**
     * Compresses losslessly into an in-memory stream. The bytes are already in the stream before
     * the optional recycle, and use closes the stream. By default the input is recycled, so pass
     * recycle = false to keep drawing with it.
     */
    fun toPngBytes(bitmap: Bitmap, recycle: Boolean = true) = ByteArrayOutputStream().use {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        if (recycle) {
            bitmap.recycle()
        }
        it.toByteArray()
    }

    /**
     * Returns at once. The card is drawn later on Glide callbacks, first the blurred background
     * and then the avatar and text, and this same bitmap is passed to onLoadComplete when done.
     */
    fun drawShareCard(context: Context, onLoadComplete: (Bitmap) -> Unit) {
        val width = 500
        val height = 400

        val bitmap = Bitmap.createBitmap(
            width,
            height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        loadBlurredImage(context, ShareCardLoader(
            canvas,
            context,
            onLoadComplete,
            bitmap
        )
        )
    }

    /**
     * Encodes with the highest error correction and no quiet zone, so the code fills the whole
     * size x size square. Pixels are row-major at index y * size + x; for size 200, the module at
     * x 3, y 5 lands at index 1003. Unset modules are 0, fully transparent, so the code shows over
     * whatever it is drawn on.
     */
    fun createQrCode(content: String, size: Int, color: Int = Color.BLACK): Bitmap {
        val hints: MutableMap<EncodeHintType, Any> = HashMap()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        hints[EncodeHintType.MARGIN] = 0
        val bitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                if (bitMatrix[x, y]) {
                    pixels[y * size + x] = color
                } else {
                    pixels[y * size + x] = 0
                }
            }
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
        return bitmap
    }

    /**
     * Center-crops to width/height = aspect. For a 1000x2000 source and aspect 1, ratio 0.5 is
     * below 1, so h = 1000 and offsetH = 500, which keeps rows 500 to 1499. An exact ratio match
     * returns src itself, and src is never recycled here.
     */
    fun cropToAspect(src: Bitmap, aspect: Float): Bitmap {
        var bitmap = src
        val ratio = bitmap.width.toFloat() / bitmap.height
        if (ratio != aspect) {
            if (ratio < aspect) {
                //too height :(
                val h = (bitmap.width / aspect).toInt()
                val offsetH = (bitmap.height - h) / 2
                bitmap = Bitmap.createBitmap(bitmap, 0, offsetH, bitmap.width, h)
            } else {
                //too width :(
                val w = (bitmap.height * aspect).toInt()
                val offsetW = (bitmap.width - w) / 2
                bitmap = Bitmap.createBitmap(bitmap, offsetW, 0, w, bitmap.height)
            }
        }
        return bitmap
    }

    /**
     * Scaling x by -1 flips left to right, and createBitmap places the mirrored result back at the
     * origin. The input is recycled, so only the returned bitmap is usable.
     */
    fun mirrorHorizontal(origin: Bitmap): Bitmap {
        val m = Matrix()
        m.postScale(-1f, 1f)
        val mirror = Bitmap.createBitmap(origin, 0, 0, origin.width, origin.height, m, true)
        origin.recycle()
        return mirror
    }

    /**
     * 按比例缩放图片
     *
     * @param src 原图
     * @param newWidth 新图的宽
     * @param newHeight 新图的高
     * @return new Bitmap
     */
    fun scaleAndCrop(src: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        // Upscales only when the source is smaller than the target on either side. It uses the
        // larger ratio so that both sides reach the target; for example, 50x100 scaled toward
        // 100x100 gives scale 2 and 100x200. Larger sources skip this step and are shrunk by the
        // final resize instead.
        var bitmap = src
        if (bitmap.width < newWidth || bitmap.height < newHeight) {
            val scaleW = newWidth.toFloat() / bitmap.width
            val scaleH = newHeight.toFloat() / bitmap.height
            val scale = scaleW.coerceAtLeast(scaleH)
            val newBmp = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true
            )
            bitmap.recycle()
            bitmap = newBmp
        }

        //居中裁剪到目标宽高比
        val croppedBitmap: Bitmap
        val cropWidth = bitmap.width
        val cropHeight = bitmap.height
        // This is positive when the target is taller relative to its width than the current
        // bitmap, so width is trimmed; otherwise height is trimmed. For a 100x200 target against
        // 300x300, 2 - 1 > 0, so cropW = 150 and croppedX = 75. The final pass then scales 150x300
        // down to 100x200.
        if (newHeight.toFloat() / newWidth - cropHeight.toFloat() / cropWidth > 0) {
            val cropW = cropHeight * newWidth / newHeight
            val croppedX = (cropWidth - cropW) / 2
            croppedBitmap = Bitmap.createBitmap(bitmap, croppedX, 0, cropW, cropHeight)
            bitmap.recycle()
        } else {
            //长度定比.
            val cropH = cropWidth * newHeight / newWidth
            val croppedY = (cropHeight - cropH) / 2
            croppedBitmap = Bitmap.createBitmap(bitmap, 0, croppedY, cropWidth, cropH)

            // createBitmap can hand back the same instance when the crop spans the whole bitmap,
            // and recycling it then would destroy the result.
            if (croppedBitmap != bitmap) {
                bitmap.recycle()
            }
        }

        // 纠正 resize 到标准的
        var rs = croppedBitmap
        // Integer division in the crop can leave a side a pixel off, and larger sources were never
        // scaled, so this pass forces the exact target size. A src that already has the target
        // size can come back as the same instance.
        if (rs.width != newWidth || rs.height != newHeight) {
            rs = Bitmap.createScaledBitmap(rs, newWidth, newHeight, true)
            croppedBitmap.recycle()
        }
        return rs
    }

    /**
     * Decodes at full size and rotates by the EXIF angle. rotateBitmap recycles the decoded bitmap
     * whenever it makes a rotated copy.
     */
    fun loadOrientedBitmap(path: String): Bitmap {
        val orientation = readExifRotation(path)
        val originBitmap = BitmapFactory.decodeFile(path)
        return rotateBitmap(originBitmap, orientation.toFloat())
    }


    /**
     * Only the three pure rotation tags map to degrees. A missing tag (read as -1), mirrored
     * orientations and any exception while reading the file all give 0.
     */
    fun readExifRotation(path: String): Int {
        val degree: Int
        val orientation = try {
            ExifInterface(path).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                -1
            )
        } catch (e: Exception) {
            0
        }
        degree = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        return degree
    }

    /**
     * Shrinks the image so its longer side equals maxSide, keeping the aspect ratio; with the
     * default 150, a 600x300 image becomes 150x75. Images already within maxSide keep their own
     * size.
     */
    fun scaleToMaxSide(bitmap: Bitmap, maxSide: Double = 150.0): Bitmap {
        val bitmapHeight = bitmap.height
        val bitmapWidth = bitmap.width
        var outHeight = bitmapHeight
        var outWidth = bitmapWidth
        if (bitmapWidth > bitmapHeight && bitmapWidth > maxSide) {
            outHeight = (maxSide / bitmapWidth * bitmapHeight).toInt()
            outWidth = maxSide.toInt()
        } else if (bitmapHeight > bitmapWidth && bitmapHeight > maxSide) {
            outHeight = maxSide.toInt()
            outWidth = (maxSide / bitmapHeight * bitmapWidth).toInt()
        }
        return Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true)
    }

    /**
     * Loads the user's avatar center-cropped to 500x400, the share card's size. It is blurred with
     * radius 25 at 1/3 sampling and darkened by a translucent black color filter. If the avatar
     * fails to load, the placeholder drawable goes through the same transforms.
     */
    fun loadBlurredImage(context: Context, onLoaded: (Bitmap) -> Unit) {
        val target = WideBitmapTarget(onLoaded)
        val options = RequestOptions.bitmapTransform(
            MultiTransformation(
                BlurTransformation(25, 3),
                ColorFilterTransformation(Color.parseColor("#34000000"))
            )
        )

        com.bumptech.glide.Glide
            .with(context)
            .asBitmap().load(UserManager.getAvatar())
            .error(com.bumptech.glide.Glide.with(context).asBitmap().load(R.drawable.avatar_placeholder).centerCrop().apply(options))
            .centerCrop()
            .apply(options)
            .override(500, 400)
            .into(target)
    }

    /**
     * Loads the avatar, or the placeholder on failure, as a 120x120 circle with a 1-pixel white
     * border. ShareCardLoader centers it horizontally using its width.
     */
    fun loadThumbnail(context: Context, onLoaded: (Bitmap) -> Unit) {
        val target = SquareBitmapTarget(onLoaded)
        val options = RequestOptions.bitmapTransform(CropCircleWithBorderTransformation(1, Color.WHITE))

        com.bumptech.glide.Glide
            .with(context)
            .asBitmap()
            .load(UserManager.getAvatar())
            .error(com.bumptech.glide.Glide.with(context).asBitmap().load(R.drawable.avatar_placeholder).apply(options))
            .apply(options)
            .override(120, 120)
            .into(target)
    }

    fun composite(
        background: Bitmap,
        foreground: Bitmap,
        recycleInputs: Boolean = false
    ): Bitmap {
        // The output always has the background's size, and both layers are drawn from the top-left
        // corner.
        val bw = background.width
        val bh = background.height
        val fw = foreground.width
        val fh = foreground.height
        var scaledForeground: Bitmap? = null
        //需要拉伸前景图
        if (abs(bw - fw) > 4) {
            scaledForeground = Bitmap.createScaledBitmap(
                foreground, bw, (fh * bw.toFloat() / fw).toInt(),
                true
            )
        }

        val bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(background, 0f, 0f, null)
        if (scaledForeground != null) {
            canvas.drawBitmap(scaledForeground, 0f, 0f, null)
        } else {
            canvas.drawBitmap(foreground, 0f, 0f, null)
        }
        canvas.save()
        canvas.restore()
        // Only the caller's two inputs are recycled; the returned bitmap is a new one.
        if (recycleInputs) {
            background.recycle()
            foreground.recycle()
        }
        return bitmap
    }

    fun drawWatermark(
        bitmap: Bitmap,
        templateJson: String?,
        force: Boolean = false,
        rotation: Float = 0f
    ): Bitmap {
        // Returns the input bitmap itself, not a copy, when the logo setting is off or the user is
        // a VIP. Otherwise it returns a new bitmap with the watermark drawn on and leaves the
        // input alive.
        if (!CameraSettings.isShowLogo || UserManager.isVip()) {
            return bitmap
        }

        val original = if (force)
            BitmapFactory.decodeResource(App.appContext.resources, R.drawable.watermark_full)
        else
            BitmapFactory.decodeResource(App.appContext.resources, R.drawable.watermark)
        // rotateBitmap recycles the decoded resource when it rotates it, so only watermark is used
        // from here on.
        val watermark = rotateBitmap(original, rotation)
        val whScaleIcon = watermark.width.toFloat() / watermark.height
        val whScalePhoto = bitmap.width.toFloat() / bitmap.height
        // Multiples of 180 give exactly 0 here. Any other angle divides the height by the rotated
        // icon's width/height ratio.
        val wmHeightDp = if (rotation % 180 == 0f)
            DisplayUtils.scaleByDensity(12)
        else
            (DisplayUtils.scaleByDensity(12) / whScaleIcon).toInt()

        // 处理高清大图
        val scale = if (!force) {
            // Maps the screen-sized watermark to the photo's resolution, using the side that
            // limits fitting the photo on screen. With a 1080x1920 screen (0.5625) and a 3000x4000
            // photo (0.75), width limits, so scale = 3000 / 1080, about 2.78. When force is set,
            // scale stays 1.
            if (whScalePhoto >= App.getScreenWidth().toFloat() / App.getScreenHeight())
                bitmap.width.toFloat() / App.getScreenWidth()
            else
                bitmap.height.toFloat() / App.getScreenHeight()
        } else 1F

        val wmHeightReal = (wmHeightDp * scale).toInt()
        val wmWidthReal = (wmHeightReal * whScaleIcon).toInt()

        val scaledWaterMark =
            Bitmap.createScaledBitmap(watermark, wmWidthReal, wmHeightReal, true)

        val output = Bitmap.createBitmap(
            bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)

        canvas.drawBitmap(bitmap, 0f, 0f, null)

        // The default spot is flush with the bottom-right corner, and the branches below move it.
        var xPos = bitmap.width - scaledWaterMark.width
        var yPos = bitmap.height - scaledWaterMark.height

        if (!templateJson.isNullOrEmpty()) {
            // A non-empty logoPos takes precedence over the built-in offsets keyed by template id.
            val template = Gson().fromJson(templateJson, WaterGroup::class.java)
            val posR = template.logoPos
            if (posR.isNullOrEmpty()) {
                when (template.id) {
                    6L -> {
                        // Template 6 uses the height for both insets, so the logo sits the same
                        // distance from the right and bottom edges.
                        xPos -= (bitmap.height * 0.028f * scale).toInt()
                        yPos -= (bitmap.height * 0.028f * scale).toInt()
                    }
                    7L, 8L -> {
                        xPos = (bitmap.width * 0.02f * scale).toInt()
                        yPos = (bitmap.height * 0.02f * scale).toInt()

                    }
                    17L -> {
                        xPos = (bitmap.width * 0.045f * scale).toInt()
                        yPos = (bitmap.height * 0.040f * scale).toInt()
                    }
                    else -> {
                        xPos -= (bitmap.width * 0.01f * scale).toInt()
                        yPos -= (bitmap.height * 0.01f * scale).toInt()
                    }
                }
            } else {
                // posR[0] selects the corner labelled on each branch. posR[1] and posR[2] are
                // insets given as fractions of width and height, also multiplied by scale, so posR
                // needs at least three entries. Any other corner code leaves the logo flush
                // bottom-right.
                when (posR[0]) {
                    1f -> {//左上
                        xPos = (bitmap.width * posR[1] * scale).toInt()
                        yPos = (bitmap.height * posR[2] * scale).toInt()
                    }
                    2f -> { //右上

                        xPos -= (bitmap.width * posR[1] * scale).toInt()
                        yPos = (bitmap.height * posR[2] * scale).toInt()
                    }
                    3f -> { //左下
                        xPos = (bitmap.width * posR[1] * scale).toInt()
                        yPos -= (bitmap.height * posR[2] * scale).toInt()
                    }
                    4f -> { //右下
                        xPos -= (bitmap.width * posR[1] * scale).toInt()
                        yPos -= (bitmap.height * posR[2] * scale).toInt()
                    }
                }
            }
        } else {
            xPos -= (bitmap.width * 0.01f * scale).toInt()
            yPos -= (bitmap.height * 0.01f * scale).toInt()
        }

        canvas.drawBitmap(scaledWaterMark, xPos.toFloat(), yPos.toFloat(), null)
        canvas.save()
        canvas.restore()

        return output
    }

    fun rotateBitmap(origin: Bitmap, rotation: Float): Bitmap {
        // Angles 0 and 360 return origin untouched. Any other angle produces a copy sized to the
        // rotated bounds, so 90 turns 400x300 into 300x400, drawn without filtering. origin is
        // recycled unless createBitmap returned that same instance.
        if (rotation == 0f || rotation == 360f) {
            return origin
        }
        val width = origin.width
        val height = origin.height
        val matrix = Matrix()
        matrix.setRotate(rotation)
        // 围绕原地进行旋转
        val newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
        if (newBM == origin) {
            return newBM
        }
        origin.recycle()
        return newBM
    }

    /**
     * 生成图片
     *
     * @param isPng           是否保存为 png，否则为 jpg
     * @param isThumbnail     是否建立缩略图
     * @return 主文件路径
     */
    fun saveBitmap(
        bitmap: Bitmap,
        parentDir: String? = null,
        isPng: Boolean = false,
        isThumbnail: Boolean = false
    ): String? {

        // When parentDir is given, it is used as the complete file path. Otherwise
        // App.buildFilePath builds one whose extension matches the chosen format.
        val file = File(
            parentDir ?: App.buildFilePath(
                isThumbnail,
                true,
                fileExtension = if (isPng) ".png" else ".jpg"
            )
        )
        var fos: OutputStream? = null
        try {
            fos = FileOutputStream(file)
            if (isPng) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
            } else {
                // JPEG is written at quality 100; PNG ignores the quality value.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)

            }
            fos.flush()
            // Any exception during open, compress or flush falls through to return null. close
            // runs either way, and its IOException is ignored.
            return file.absolutePath
        } catch (e: Exception) {
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
            }
        }
        return null
    }
}
