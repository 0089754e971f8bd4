/*
 * Exercises the watermark editors under Robolectric through the CameraWatermarks helper: each test
 * opens the camera with a group's JSON or "only_open", finds a placed mark, taps it to open its
 * editor, and checks both the mark on screen and its stored group. In the text editor, typing
 * changes only the editor's preview; 保存 copies it to the placed mark and the stored group, and the
 * close button discards it. An empty field or a missing QR code makes the editor refuse to save.
 * Picture tests add files to Gallery and step through the picker and crop activities, and the VIP
 * test has the server grant VIP before the logo is placed.
 */
package com.norsalor.camera

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.net.api.ApiManager
import app.settings.AppConfigStore
import app.settings.TokenManager
import app.settings.UserManager
import app.settings.WaterManager
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.norsalor.camera.database.WaterGroup
import com.norsalor.camera.watermask.bean.WaterColorCardBean
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import com.norsalor.camera.watermask.bean.WaterPicLogoBean
import com.norsalor.camera.watermask.bean.WaterPriceBean
import com.norsalor.camera.watermask.bean.WaterQrCodeBean
import com.norsalor.camera.watermask.bean.WaterSingleTextBean
import com.norsalor.camera.watermask.photo.CropImageViewActivity
import com.norsalor.camera.watermask.view.WmColorCardDV
import com.norsalor.camera.watermask.view.WmCuteDV
import com.norsalor.camera.watermask.view.WmFlowerTextDV
import com.norsalor.camera.watermask.view.WmPicLogoDV
import com.norsalor.camera.watermask.view.WmPriceIconDV
import com.norsalor.camera.watermask.view.WmQrCodeDV
import com.norsalor.camera.watermask.view.WmVipLogoDV
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Editing a placed watermark; adding text, a QR code, a sticker or the shop logo. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class WatermarkEditTest {
    private val wm = CameraWatermarks
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs wm.reset() before each test.
     */
    @Before
    fun fresh() = wm.reset()

    /**
     * A view that is missing or not an EditText makes the cast throw.
     */
    private fun field(id: Int) = wm.top(id) as EditText

    /**
     * Finds exactly one water with this id in the stored group and converts it back to its bean;
     * single() throws if there are none or several.
     */
    private fun stored(group: Long, water: Long) = wm.stored(group)!!.waters.single { it.id == water }.toBaseWaterBean()

    @Test
    fun editingATextMarkChangesItAndItsStoredGroupWhileCancelLeavesBoth() {
        val camera = wm.open(json = wm.group(2003), type = 1)
        val mark = wm.mark<WmCuteDV>(camera)
        AppHost.tap(mark)
        // The editor opens filled with the mark's current text.
        assertEquals("当日新款 当日发货", field(R.id.detailEt).text.toString())
        field(R.id.detailEt).setText("新款到店")
        // The editor's own preview follows the typing; the placed mark waits for 保存.
        val editorPreview = (wm.top(R.id.markCons) as ViewGroup).getChildAt(0)
        assertEquals("新款到店", wm.text(editorPreview, R.id.cuteInput))
        assertEquals("当日新款 当日发货", wm.text(mark, R.id.cuteInput))
        AppHost.tap("保存")
        assertEquals("新款到店", wm.text(mark, R.id.cuteInput))
        // Water 11 of group 2003 now stores the new text.
        assertEquals("新款到店", (stored(2003, 11) as WaterSingleTextBean).content)

        AppHost.tap(mark)
        field(R.id.detailEt).setText("不要了")
        AppHost.tap(wm.top(R.id.ivClose)!!)
        // Closing removes the editor, and neither the mark nor the stored text changes.
        assertNull(wm.top(R.id.detailEt))
        assertEquals("新款到店", wm.text(mark, R.id.cuteInput))
        assertEquals("新款到店", (stored(2003, 11) as WaterSingleTextBean).content)
    }

    @Test
    fun anEditorRefusesAnEmptyField() {
        val camera = wm.open(json = wm.group(2002), type = 1)
        val mark = wm.mark<WmPriceIconDV>(camera)
        AppHost.tap(mark)
        field(R.id.priceEt).setText("")
        AppHost.tap("保存")
        // An empty price shows this toast, the editor stays open and the bean keeps 89.
        assertEquals("输入无效", ShadowToast.getTextOfLatestToast())
        assertNotNull(wm.top(R.id.priceEt))
        assertEquals("89", (mark.waterBean as WaterPriceBean).price)
    }

    @Test
    fun addedTextJoinsTheTemplateAndIsEditedInTheFlowerTextEditor() {
        val camera = wm.open(json = wm.group(2002), type = 1)
        // Opens the watermark sheet that offers 加文字.
        camera.findViewById<View>(R.id.cameraWaterLL).performClick()
        AppHost.tap("加文字")
        // The new text joins the template in use and opens its editor, with the config's styles.
        assertEquals(wm.marks(camera).map { it.javaClass.simpleName }.toString(), 3, wm.marks(camera).size)
        val text = field(R.id.flowerEt)
        assertEquals("点击编辑文字", text.text.toString())
        text.setText("今日特惠")
        // The cursor goes after the text, so the 💰 tapped next lands at its end, as the later
        // check expects.
        text.setSelection(text.length())
        AppHost.tap("💰")
        val styles = wm.top(R.id.flowerRV) as RecyclerView
        // The style list shows one entry per flower_text style in the stored config.
        assertEquals(AppConfigStore.getConfigDetail().flower_text.size, styles.adapter!!.itemCount)
        // Choosing the second style is expected to set the bean's type to 2.
        AppHost.tap(styles.getChildAt(1))
        AppHost.tap(wm.top(R.id.sureIv)!!)
        val mark = wm.mark<WmFlowerTextDV>(camera)
        assertEquals("今日特惠💰", wm.text(mark, R.id.flowerTv))
        assertEquals(2, (mark.waterBean as WaterFlowerTextBean).type)
        // The added text is stored in group 2002 under water id 100.
        assertEquals("今日特惠💰", (stored(2002, 100) as WaterFlowerTextBean).content)
    }

    @Test
    fun aColourCardTakesTheConfiguredPalettes() {
        // A group built in code with one colour card, id 103 in group 3002, serialized to JSON for
        // the camera.
        val group = WaterGroup(3002, "色卡", waters = mutableListOf(WaterColorCardBean(103, 3002).apply { type = 1; UUID = "3002-1" }.toWater()))
        val camera = wm.open(json = Gson().toJson(group), type = 1)
        AppHost.tap(wm.mark<WmColorCardDV>(camera))
        val palettes = wm.top(R.id.rv_color_palette) as RecyclerView
        // One palette per main colour in the config's template_setting.
        assertEquals(AppConfigStore.getConfigDetail().template_setting!!.main_colors.size, palettes.adapter!!.itemCount)
        AppHost.tap(palettes.getChildAt(2))
        AppHost.tap((wm.top(R.id.rv_card) as RecyclerView).getChildAt(3))
        // Unlike the text editor, closing this one keeps the choices: palette index 2 and card
        // type 4, on the mark and in storage.
        AppHost.tap(wm.top(R.id.ivClose)!!)
        val card = wm.mark<WmColorCardDV>(camera).waterBean as WaterColorCardBean
        assertEquals(2 to 4, card.paletteIndex to card.type)
        assertEquals(2 to 4, (stored(3002, 103) as WaterColorCardBean).let { it.paletteIndex to it.type })
    }

    @Test
    fun aColourCardShowsWhenTheConfigHasNoPalettes() {
        wm.start() // the start page stores the stand-in's config first
        val config = AppConfigStore.getConfigDetail()
        // The config without template_setting; it is put back only if the assertion before passes.
        AppConfigStore.setConfigDetail(config.copy(template_setting = null))
        val group = WaterGroup(3002, "色卡", waters = mutableListOf(WaterColorCardBean(103, 3002).apply { type = 1; UUID = "3002-1" }.toWater()))
        val camera = wm.open(json = Gson().toJson(group), type = 1)
        assertTrue(wm.mark<WmColorCardDV>(camera).isShown)
        AppConfigStore.setConfigDetail(config)
    }

    @Test
    fun aStickerFromTheServerLandsOnThePreview() {
        val camera = wm.open(json = "only_open", type = -1)
        AppHost.tap("加贴纸")
        // Waits for the 热门 tab and at least one sticker from the server.
        assertTrue(AppHost.waitFor { AppHost.find("热门") != null && (wm.top(R.id.rv_list) as RecyclerView).childCount > 0 })
        AppHost.tap((wm.top(R.id.rv_list) as RecyclerView).getChildAt(0))
        AppHost.tap(wm.top(R.id.ivClose)!!)
        AppHost.waitFor(500) { false }
        val sticker = wm.mark<WmPicLogoDV>(camera).waterBean as WaterPicLogoBean
        assertEquals("${AppHost.server().baseUrl()}/files/images/sticker_heart.png", sticker.url)
        // Placing the sticker makes group 1003 the last one used.
        assertEquals(1003L, WaterManager.getLastUsedWaterGroup()!!.id)
    }

    @Test
    fun theShopLogoIsPlacedForVipsOnly() {
        val camera = wm.open(json = "only_open", type = -1)
        AppHost.tap("专属logo")
        AppHost.tap("保存")
        // A user who isn't VIP gets the 开通会员 prompt and no logo is placed.
        assertTrue(AppHost.waitFor { AppHost.find("开通会员") != null })
        assertTrue(wm.marks(camera).none { it is WmVipLogoDV })
        AppHost.tap("暂不使用")
        wm.pause()

        // Only the server makes a VIP; the app learns it from the user info it fetches.
        val token = ApiManager.apiService.wechatLogin(mapOf("unionid" to "wx-" + java.util.UUID.randomUUID())).execute().body()!!.data!!["token"].asString
        TokenManager.setToken(token)
        assertTrue(AppHost.server().makeVip(token))
        // The app sees VIP only after fetching fresh user info.
        ApiManager.refreshUserInfo()
        assertTrue(AppHost.waitFor { UserManager.isVip() })
        AppHost.tap("专属logo")
        AppHost.tap("保存")
        AppHost.waitFor(500) { false }
        assertNotNull(wm.mark<WmVipLogoDV>(camera))
        assertNotNull(WaterManager.getVipLogo())
        // The first placed logo gets its guide once.
        assertTrue(AppHost.waitFor { AppHost.find("点击修改专属logo") != null })
    }

    /** A picture in the gallery: a QR code of [text], or a plain one. */
    private fun galleryPicture(text: String?): File {
        val size = 300
        // A 300×300 picture: black QR modules on white, or a flat orange-brown fill when text is
        // null.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        if (text != null) {
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
            for (x in 0 until size) for (y in 0 until size) if (matrix[x, y]) bitmap.setPixel(x, y, Color.BLACK)
        } else {
            bitmap.eraseColor(Color.rgb(200, 80, 40))
        }
        // Naming the file by the gallery's current size keeps each name distinct, and its index in
        // Gallery.images is the one pick expects.
        val file = File(app.cacheDir, "gallery${Gallery.images.size}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        Gallery.images.add(file)
        return file
    }

    /** Picks the gallery's picture number [index] in the picker the app opened. */
    private fun pick(index: Int) {
        // The app must have started the Matisse picker; the test starts it through AppHost.
        val picker = AppHost.nextStarted()!!
        assertEquals(MatisseActivity::class.java.name, picker.component!!.className)
        AppHost.start(picker)
        lateinit var grid: RecyclerView
        // Waits until the grid holds a cell beyond the camera cell for index.
        assertTrue(AppHost.waitFor {
            grid = findGrid()
            grid.childCount > index + 1
        })
        // The first cell is the camera.
        AppHost.tap(grid.getChildAt(index + 1))
        // Confirms the single selection.
        AppHost.tap("确定(1)")
    }

    private fun findGrid(): RecyclerView {
        // Depth-first search for the first shown RecyclerView.
        fun walk(v: View): RecyclerView? = if (v is RecyclerView && v.isShown) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        // The roots are searched newest first, so the topmost window's grid is found.
        return AppHost.roots().reversed().firstNotNullOf { walk(it) }
    }

    @Test
    fun aQrCodeInAPickedPictureIsReadAndRememberedForNextTime() {
        Gallery.ready()
        galleryPicture("https://shop.example/m/10001")
        val camera = wm.open(json = "only_open", type = -1)
        AppHost.tap("加二维码")
        // With no template in use the code is placed as it is; closing the sheet uncovers it.
        AppHost.tap(wm.top(R.id.ivClose)!!)
        AppHost.tap(wm.mark<WmQrCodeDV>(camera))
        // Nothing uploaded yet: the editor refuses to save.
        AppHost.tap("保存")
        // With no code uploaded yet, 保存 shows this toast.
        assertEquals("还未上传二维码噢！", ShadowToast.getTextOfLatestToast())
        AppHost.tap(wm.top(R.id.iv_upload_qr_code)!!)
        pick(0)
        wm.pause()
        AppHost.tap("保存")
        val code = wm.mark<WmQrCodeDV>(camera).waterBean as WaterQrCodeBean
        // The code's content is the text encoded in the picked picture.
        assertEquals("https://shop.example/m/10001", code.content)

        // The next QR code, added to the one in use, opens its editor with the last code on offer.
        AppHost.tap(camera.findViewById<View>(R.id.cameraWaterLL))
        wm.pause()
        AppHost.tap("加二维码")
        // The last code used is offered, and choosing it places a second mark with the same
        // content.
        assertTrue(wm.top(R.id.cv_last_use_qr_code)!!.isShown)
        AppHost.tap(wm.top(R.id.cv_last_use_qr_code)!!)
        AppHost.tap("保存")
        assertEquals(2, wm.marks(camera).count { (it.waterBean as? WaterQrCodeBean)?.content == "https://shop.example/m/10001" })
    }

    @Test
    fun aHeadPictureIsCroppedOntoTheCode() {
        Gallery.ready()
        galleryPicture(null)
        val camera = wm.open(json = "only_open", type = -1)
        AppHost.tap("加二维码")
        // With no template in use the code is placed as it is; closing the sheet uncovers it.
        AppHost.tap(wm.top(R.id.ivClose)!!)
        AppHost.tap(wm.mark<WmQrCodeDV>(camera))
        // Adding a head picture opens the picker and then the crop screen.
        AppHost.tap(wm.top(R.id.iv_add_head)!!)
        pick(0)
        val crop = AppHost.nextStarted()!!
        assertEquals(CropImageViewActivity::class.java.name, crop.component!!.className)
        val cropper = AppHost.start(crop)
        // Waits until the cropper has loaded the picture.
        assertTrue(AppHost.waitFor { cropper.findViewById<android.widget.ImageView>(R.id.cropIV).drawable != null })
        AppHost.tap("完成")
        assertTrue(AppHost.waitFor { cropper.isFinishing })
        // The editor's preview mark, first child of markCons, points at a head image file that
        // exists.
        val head = ((wm.top(R.id.markCons) as ViewGroup).getChildAt(0) as WmQrCodeDV).waterBean as WaterQrCodeBean
        assertTrue(File(head.headImgPath!!).exists())
    }
}
