/*
 * Drives the camera's album flow end to end under Robolectric. setUp clears static watermark,
 * selection and filter state, then writes three solid-colour JPEGs and registers their paths in
 * the media store. openPicker taps the album button and builds the picker from the recorded
 * request. pickAllIntoEditor selects all three images and feeds the picker's result back to the
 * camera, whose next request builds ListEditPhotoActivity. The tests then apply templates and
 * filters through applyTemplate and the editor's buttons, and check the files saved under
 * DCIM/Camera by sampling pixels, along with the filter GPUImageStandIn saw last and the resume
 * preference.
 */
package com.norsalor.camera

import android.app.Activity
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.filter.LevelSmoothFilter
import app.settings.WaterManager
import com.norsalor.camera.activity.ListEditPhotoActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.watermask.WatermarkDialog
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** Photos picked from the gallery, edited together in ListEditPhotoActivity and saved. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class EditPhotosTest {
    /**
     * Each picture's fill colour; index i pairs with sizes[i] and with file p$i.jpg, and the final
     * check maps every decoded file back to one of these colours.
     */
    private val colors = listOf(Color.RED, Color.GREEN, Color.BLUE)
    /**
     * Width-height pairs. Two pictures share 600x800, so size alone can't tell them apart and the
     * final assertion compares (colour, size) pairs. The third is landscape, so both shapes are
     * covered.
     */
    private val sizes = listOf(600 to 800, 600 to 800, 900 to 600)

    @Before
    fun setUp() {
        CameraUser.appStarted()
        // These holders are static and outlive a test, so they are cleared here; otherwise the
        // group id 2001 asserted later could come from an earlier test's choice.
        WaterManager.setLastUsedWaterGroup(null)
        WaterManager.clearSelection()
        WatermarkDialog.selection.reset()
        GPUImageStandIn.lastFilter = null
        Gallery.ready()
        val app = RuntimeEnvironment.getApplication()
        // The images live in the app's cache dir, and only their paths go into the store through
        // the DATA column; the picker grid is later expected to list three items.
        val dir = File(app.cacheDir, "pics").apply { mkdirs() }
        colors.forEachIndexed { i, color ->
            val file = File(dir, "p$i.jpg")
            // Quality 95 keeps a flat fill close to its colour, but not exact, so later pixel
            // checks use tolerances (under 40 to match, over 60 to count as marked) instead of
            // equality.
            file.outputStream().use { Bitmap.createBitmap(sizes[i].first, sizes[i].second, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put(MediaStore.MediaColumns.DATA, file.path) })
        }
    }

    /**
     * Sum of absolute RGB channel differences, alpha ignored, ranging from 0 to 765; RED against
     * GREEN gives 255 + 255 + 0 = 510.
     */
    private fun diff(a: Int, b: Int) =
        Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b))

    /**
     * listFiles returns null while the folder doesn't exist, and that maps to an empty list, so
     * "nothing saved" reads as size 0.
     */
    private fun photos(): List<File> =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles()?.toList() ?: emptyList()

    /**
     * On a miss this fails with every visible text in the message, which shows which screen was
     * actually up.
     */
    private fun tapTop(text: String) = CameraUser.tap(AppHost.findTop(text) ?: error("no $text in ${AppHost.texts()}"))

    /** The camera's album button: the picker it starts for request 17, and the camera. */
    private fun openPicker(): Pair<MainActivity, Activity> {
        val camera = CameraUser.openCamera().get()
        CameraUser.tap(camera.findViewById<View>(R.id.cameraPSll))
        // Robolectric only records the camera's startActivityForResult, so the picker is built by
        // hand from the recorded intent and taken through setup() before it can be tapped.
        val request = shadowOf(camera).nextStartedActivityForResult
        assertEquals(17, request.requestCode)
        assertEquals(MatisseActivity::class.java.name, request.intent.component!!.className)
        return camera to Robolectric.buildActivity(MatisseActivity::class.java, request.intent).setup().get()
    }

    /** Picks all the store's images and hands the picker's result to the camera; returns the editor it opens. */
    private fun pickAllIntoEditor(): ListEditPhotoActivity {
        val (camera, picker) = openPicker()
        // The grid is reached by position, as the second child of the picker's root content view.
        val grid = (picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as RecyclerView
        // Also waits for the third row to be bound, because findViewHolderForAdapterPosition
        // returns null for rows that aren't laid out yet.
        assertTrue(AppHost.waitFor { grid.adapter!!.itemCount == 3 && grid.findViewHolderForAdapterPosition(2) != null })
        for (i in 0..2) CameraUser.tap(grid.findViewHolderForAdapterPosition(i)!!.itemView)
        // The confirm label carries the selected count, so it reads 3 only after all three taps
        // have registered.
        tapTop("确定(3)")
        assertTrue(picker.isFinishing)
        // Delivers the picker's result to the camera as the system would; the camera then requests
        // the editor, which is read next.
        shadowOf(camera).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val edit = shadowOf(camera).nextStartedActivityForResult
        assertEquals(666, edit.requestCode)
        val editor = Robolectric.buildActivity(ListEditPhotoActivity::class.java, edit.intent).setup().get()
        // The editor's page counter shows 1/3 once it has loaded the three paths.
        assertTrue(AppHost.waitFor { AppHost.find("1/3") != null })
        return editor
    }

    /** The watermark dialog's template [name] under [tab], then the dialog closed. */
    private fun applyTemplate(editor: ListEditPhotoActivity, tab: String, name: String) {
        CameraUser.tap(editor.findViewById<View>(R.id.tv_water))
        // With a condition that is always false, this call serves only as a 500 ms pause that lets
        // the dialog appear.
        AppHost.waitFor(500) { false }
        tapTop(tab)
        tapTop(name)
        AppHost.waitFor(1000) { false }
        CameraUser.tap(editor.findViewById<View>(R.id.ivClose))
        AppHost.waitFor(500) { false }
    }

    @Test
    fun threePickedImagesGetTheGroupsWatermarkAndFilterAndAreSavedAsThreeFiles() {
        val editor = pickAllIntoEditor()
        assertEquals(3, editor.intent.getStringArrayListExtra("data")!!.size)
        applyTemplate(editor, "上新", "今日上新")
        // Choosing the template also records its group as the last one used; the test expects id
        // 2001 for that template.
        assertEquals(2001L, WaterManager.getLastUsedWaterGroup()!!.id)
        assertNotNull(AppHost.find("今日上新 限量发售"))
        // A placed mark is edited in its own editor.
        tapTop("纯棉休闲衬衫")
        val name = editor.findViewById<android.widget.EditText>(R.id.nameEt1)
        name.setText("亚麻衬衫")
        // Walks up from the name field through its parents to the first ancestor holding a save
        // label, so the tap hits this mark editor's save button and not another view with the same
        // text.
        val editorPopup = generateSequence<View>(name) { it.parent as? View }.first { AppHost.find(it, "保存") != null }
        CameraUser.tap(AppHost.find(editorPopup, "保存")!!)
        AppHost.waitFor(500) { false }
        assertNotNull(AppHost.find("亚麻衬衫"))
        assertNull(AppHost.find("纯棉休闲衬衫"))

        CameraUser.tap(editor.findViewById<View>(R.id.tv_filter))
        tapTop("精致")
        tapTop("收起")
        AppHost.waitFor(300) { false }

        CameraUser.tap(editor.findViewById<View>(R.id.btn_save))
        // Saving first offers a choice; the local-only option skips syncing, and the editor
        // finishes once the files are written, which may take up to 30 s.
        assertTrue(AppHost.waitFor { AppHost.find("仅保存到本地") != null })
        tapTop("仅保存到本地")
        assertTrue(AppHost.waitFor(30_000) { editor.isFinishing })
        // The last photo was rendered with the filter chosen in the editor.
        assertTrue(GPUImageStandIn.lastFilter is LevelSmoothFilter)

        val saved = photos()
        assertEquals(3, saved.size)
        val found = saved.map { file ->
            val bitmap = BitmapFactory.decodeFile(file.path)
            // The picture's colour fills the middle of the left edge; the group's marks are drawn over it elsewhere.
            val picture = bitmap.getPixel(2, 400)
            // The group's text lies right of the middle on the screen for both shapes, so there in each file too.
            var marked = 0
            // Samples the right half and the top 90% on a 4-pixel grid. For a 600x800 image that
            // is 75 x 180 = 13,500 samples, and more than 300 of them must lie over 60 away from
            // the edge colour.
            for (y in 0 until bitmap.height * 9 / 10 step 4) for (x in bitmap.width / 2 until bitmap.width step 4) if (diff(bitmap.getPixel(x, y), picture) > 60) marked++
            assertTrue("${file.name} lacks the group's text", marked > 300)
            // first throws if no fill colour lies within 40 of the edge pixel; otherwise the
            // colour is paired with the decoded size.
            colors.first { diff(it, picture) < 40 } to (bitmap.width to bitmap.height)
        }
        // Compared as sets because listFiles order isn't fixed; two files with the same colour and
        // size would shrink the found set and fail the check.
        assertEquals(colors.zip(sizes).toSet(), found.toSet())
        // The list is done, so nothing is left to resume.
        assertEquals("", App.sharedPreferences.getString("sp_key_path_list_resume", null))
    }

    @Test
    fun loggingInFromTheSaveHintSavesEveryPhoto() {
        val editor = pickAllIntoEditor()
        CameraUser.tap(editor.findViewById<View>(R.id.btn_save))
        assertTrue(AppHost.waitFor { AppHost.find("登录并同步") != null })
        // Here the save hint offers login and sync instead of the local-only choice.
        tapTop("登录并同步")
        // WeChat gives a new account, so the phone page follows; its OK logs in.
        assertTrue(AppHost.waitFor { shadowOf(editor).peekNextStartedActivityForResult() != null })
        val bind = shadowOf(editor).nextStartedActivityForResult
        // The started activity is answered with RESULT_OK and no data, after which all three
        // photos are saved.
        shadowOf(editor).receiveResult(bind.intent, Activity.RESULT_OK, null)
        assertTrue(AppHost.waitFor(30_000) { editor.isFinishing })
        assertEquals(3, photos().size)
    }

    @Test
    fun pickingNothingLeavesTheCameraAsItWas() {
        val (camera, picker) = openPicker()
        // Nothing chosen: apply stays off.
        assertTrue(AppHost.waitFor { AppHost.find("确定") != null })
        // With nothing selected, confirm must not finish the picker; only cancel does.
        tapTop("确定")
        assertTrue(!picker.isFinishing)
        tapTop("取消")
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        shadowOf(camera).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // A cancelled result makes the camera start nothing, and the camera stays open.
        assertNull(shadowOf(camera).peekNextStartedActivityForResult())
        assertTrue(!camera.isFinishing)
    }

    @Test
    fun aVipGroupWithoutVipShowsTheVipHintAndSavesNothing() {
        val editor = pickAllIntoEditor()
        applyTemplate(editor, "会员", "会员专属")
        // Sync to the shop off, so no login is asked first.
        CameraUser.tap(editor.findViewById<View>(R.id.iv_check))
        CameraUser.tap(editor.findViewById<View>(R.id.btn_save))
        // No file is written and the editor stays open while the VIP hint is shown.
        assertTrue(AppHost.waitFor { AppHost.find("专享高级模版") != null })
        assertTrue(photos().isEmpty())
        assertTrue(!editor.isFinishing)
    }
}
