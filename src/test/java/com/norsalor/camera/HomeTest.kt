/*
 * Starts the app from launch against AppHost's server, accepts the terms, reaches HomeActivity and
 * checks its template list, bottom bar, header entries, share dialog, draft resume and first-run
 * guide. Expected template lists come from the same stubs/data/templates.json, filtered by tag, so
 * the assertions follow the data file rather than fixed lists. Navigation is checked through
 * AppHost.nextStarted and started(), which consume recorded intents one at a time and in order.
 * The token is cleared before each test, and the one test that sets it clears it again at the end.
 */
package com.norsalor.camera

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.TokenManager
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.norsalor.camera.activity.DaMaiWebActivity
import com.norsalor.camera.activity.ListEditPhotoActivity
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.home.HomeActivity
import com.norsalor.camera.home.HomeListAdapter
import com.norsalor.camera.home.HomeSeriesActivity
import com.norsalor.camera.home.HomeSingleTypeListActivity
import com.norsalor.camera.login.LoginWrapActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.post.PhotoPosterEditActivity
import com.norsalor.camera.post.VideoPostPreviewActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Home: the tags and templates of the stand-in, the bottom bar, and what a template opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by openHome or by restarting Home in a test; until then, list and adapter can't be read.
     */
    private lateinit var home: Activity
    /**
     * This is a getter, as is adapter below, so after home is reassigned both look up the new
     * screen's list.
     */
    private val list get() = home.findViewById<RecyclerView>(R.id.rv_list)
    private val adapter get() = list.adapter as HomeListAdapter

    @Before
    fun loggedOut() {
        AppHost.server()
        // An empty token leaves the user logged out, which is why the profile tab opens login in
        // the bottom bar test.
        TokenManager.setToken("")
    }

    /** As a user starts the app: agrees to the terms, reaches Home and closes the first-run guide. */
    private fun openHome() {
        AppHost.launch()
        AppHost.click("同意")
        var next: Intent? = null
        // The condition stores the intent as a side effect, so the wait ends on the first started
        // activity and keeps it for the class check.
        AppHost.waitFor { next = AppHost.nextStarted(); next != null }
        assertEquals(HomeActivity::class.java.name, next!!.component!!.className)
        // The splash only records the Home request; AppHost.start builds Home from that intent.
        home = AppHost.start(next!!)
        // Waits for the first page of templates, then dismisses the first-run guide.
        AppHost.waitFor { adapter.data.isNotEmpty() }
        AppHost.tap("我知道了")
    }

    /** Lets animations and layout passes run for [ms] of app time. */
    private fun frames(ms: Long) {
        // Steps the main looper in 16 ms slices, one per frame; frames(50) runs 3 slices (48 ms)
        // because the division truncates.
        repeat((ms / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    }

    /**
     * Read relative to the test's working directory; each entry keeps raw fields such as _tags,
     * template_id and path.
     */
    private val templates = Gson().fromJson(File("stubs/data/templates.json").readText(), JsonArray::class.java).map { it.asJsonObject }

    /** The stand-in's templates under [tag], in its order. */
    private fun tagged(tag: String): List<String> =
        templates.filter { t -> t["_tags"].asJsonArray.any { it.asString == tag } }.map { it["template_id"].asString }

    private fun ids() = adapter.data.map { it.template_id }

    private fun showList(tab: String, tag: String) {
        AppHost.tap(tab)
        // Waits until the list holds exactly that tag's ids in order, which also shows that the
        // previous tab's items were replaced, not appended.
        AppHost.waitFor { ids() == tagged(tag) }
    }

    private fun card(templateId: String, list: RecyclerView = this.list): View {
        val adapter = list.adapter as HomeListAdapter
        // Adapter positions count header rows before the data, so the header count is added; with
        // no match, indexOfFirst gives -1.
        val position = adapter.data.indexOfFirst { it.template_id == templateId } + adapter.headerLayoutCount
        list.scrollToPosition(position)
        // The holder is bound only after layout, so 50 ms of frames pass before the lookup; an
        // unbound position makes the !! throw.
        frames(50)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun started(type: Class<*>): Intent {
        // Consumes the next recorded intent, so each call matches exactly one navigation, in
        // order.
        val intent = AppHost.nextStarted() ?: error("nothing started")
        assertEquals(type.name, intent.component?.className)
        return intent
    }

    @Test
    fun listsATagsTemplatesAndLoadsTheNextPage() {
        openHome()
        assertTrue(AppHost.texts().containsAll(listOf("拍同款", "朋友圈", "更多", "收藏夹", "推荐", "上新", "促销")))
        val recommended = tagged("1031")
        // The first page holds six templates; after a load-more, the full tagged list must appear
        // in order.
        assertEquals(recommended.take(6), ids())

        val refresh = home.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refresh.autoLoadMore()
        frames(1_000)
        AppHost.waitFor { ids().size > 6 }
        assertEquals(recommended, ids())

        // Scrolled down, the list header is off screen; the next tag still replaces the list.
        list.scrollToPosition(adapter.itemCount - 1)
        frames(100)
        showList("上新", "1032")
        assertEquals(tagged("1032"), ids())
        showList("朋友圈", "1034")
        assertEquals(tagged("1034"), ids())

        // A refresh with nothing new shows a toast instead of changing the list.
        refresh.autoRefresh()
        frames(1_000)
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "已经是最新内容啦" }
        assertEquals("已经是最新内容啦", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tappingACameraTemplateStartsTheCameraWithItsExtras() {
        openHome()
        val template = adapter.data.first { it.template_id == "101" }
        card("101").findViewById<View>(R.id.tv_vip_text).performClick()
        val intent = started(MainActivity::class.java)
        // A camera template starts MainActivity with type 1 and passes its ext_json through
        // unchanged as "json".
        assertEquals(1, intent.getIntExtra("type", 0))
        assertEquals(template.ext_json, intent.getStringExtra("json"))
        assertTrue(template.ext_json.contains("waterGroupName"))

        // The card itself shows the template's details; a VIP template's card goes to the camera.
        card("101").findViewById<View>(R.id.cv_wrap).performClick()
        // The details view starts nothing, and its close label dismisses it.
        assertNull(AppHost.nextStarted())
        AppHost.tap("关闭")
        assertNull(AppHost.find("关闭"))
        val vip = adapter.data.first { it.template_id == "104" }
        card("104").findViewById<View>(R.id.cv_wrap).performClick()
        assertEquals(vip.ext_json, started(MainActivity::class.java).getStringExtra("json"))

        // A pose hint goes to the camera under its own category.
        val pose = adapter.data.first { it.template_id == "201" }
        card("201").findViewById<View>(R.id.tv_vip_text).performClick()
        val poseIntent = started(MainActivity::class.java)
        // Pose hints use type 2, while camera templates use type 1.
        assertEquals(2, poseIntent.getIntExtra("type", 0))
        assertEquals(pose.ext_json, poseIntent.getStringExtra("json"))
    }

    @Test
    fun otherTemplatesOpenThePosterEditorVideoSeriesAndWebPage() {
        openHome()
        val web = adapter.data.first { it.template_id == "401" }
        card("401").findViewById<View>(R.id.tv_vip_text).performClick()
        val page = started(DaMaiWebActivity::class.java)
        // URL and title come from the template's parsed web ext bean and arrive as separate
        // extras.
        assertEquals(web.getWebExtBean().url, page.getStringExtra("web_url"))
        assertEquals(web.getWebExtBean().title, page.getStringExtra("title"))

        showList("更多", "1036")
        card("601").findViewById<View>(R.id.cv_wrap).performClick()
        started(VideoPostPreviewActivity::class.java)
        // The video preview receives its template through a static field, not through the intent.
        assertEquals("601", VideoPostPreviewActivity.sharedBean!!.template_id)

        showList("系列", "1037")
        val series = adapter.data.first { it.template_id == "701" }
        card("701").findViewById<View>(R.id.tv_vip_text).performClick()
        val seriesIntent = started(HomeSeriesActivity::class.java)
        assertEquals("701", seriesIntent.getStringExtra("id"))
        assertEquals(series.ext_json, seriesIntent.getStringExtra("json"))

        showList("朋友圈", "1034")
        showList("海报", "1035")
        val poster = adapter.data.first { it.template_id == "901" }
        card("901").findViewById<View>(R.id.tv_vip_text).performClick()
        assertEquals(poster.ext_json, started(PhotoPosterEditActivity::class.java).getStringExtra("json"))
        // The poster mark on a moments text fetches its poster from the stand-in first.
        card("303").findViewById<View>(R.id.iv_image_tag).performClick()
        // The poster editor starts only after the fetch returns, so the start is awaited before it
        // is read.
        AppHost.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(started(PhotoPosterEditActivity::class.java).getStringExtra("json")!!.contains("posterBg"))
    }

    @Test
    fun bottomBarOpensTheCameraAndLoginOrTheAlbum() {
        openHome()
        AppHost.tap("拍摄")
        // With an empty token the profile tab starts login; with a token it starts the photo
        // collection.
        started(MainActivity::class.java)
        AppHost.tap("我的")
        started(LoginWrapActivity::class.java)
        TokenManager.setToken("demo-token-10001")
        AppHost.tap("我的")
        started(PhotoCollectionActivity::class.java)
        TokenManager.setToken("")
    }

    @Test
    fun leavingHomeBeforeItsTagsArriveClosesIt() {
        // Home is created and started but never resumed, then backed out of and destroyed before
        // its tags arrive. Settling afterwards runs the late callbacks, and the test requires the
        // activity to stay destroyed without an exception.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).create().start()
        controller.get().onBackPressed()
        controller.stop().destroy()
        AppHost.settle()
        assertTrue(controller.get().isDestroyed)
    }

    @Test
    fun homeTurnedKeepsOnePage() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        AppHost.settle()
        // After recreate, a duplicated page would show the tab label twice, so exactly one
        // occurrence is expected.
        controller.recreate()
        AppHost.settle()
        assertEquals(1, AppHost.texts().count { it == "收藏夹" })
    }

    @Test
    fun headerEntriesOpenTheirOwnScreens() {
        openHome()
        AppHost.tap("修图")
        started(MatisseActivity::class.java)
        AppHost.tap("水印模板")
        // The two camera entries differ only by type, -1 for watermark templates and -2 for
        // shooting tips.
        assertEquals(-1, started(MainActivity::class.java).getIntExtra("type", 0))
        AppHost.tap("拍摄技巧")
        assertEquals(-2, started(MainActivity::class.java).getIntExtra("type", 0))
        AppHost.tap("发圈素材")
        assertEquals(3, started(HomeSingleTypeListActivity::class.java).getIntExtra("type", 0))
    }

    @Test
    fun shareDialogCopiesTheTextAndSavesThePictures() {
        openHome()
        showList("朋友圈", "1034")
        val text = adapter.data.first { it.template_id == "301" }.getPYQExtBean()
        card("301").findViewById<View>(R.id.iv_home_pyq_share).performClick()
        // Copy puts the template's text on the clipboard and closes the share dialog.
        AppHost.tap(home.findViewById<View>(R.id.ll_share_copy))
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        assertEquals(text.text, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertNull(AppHost.find("分享素材"))

        // Without storage permission saving asks for it and offers the settings page.
        card("301").findViewById<View>(R.id.iv_home_pyq_share).performClick()
        AppHost.tap(home.findViewById<View>(R.id.ll_share_save))
        // Without the permission, saving offers the app-details settings page.
        AppHost.tap("去设置")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, AppHost.nextStarted()!!.action)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Thread.sleep(850) // a second tap on the same button counts after 800 ms
        val photos = File(App.buildFilePath(false, false, ""))
        // Counting first keeps the check valid if the folder already holds pictures; saving adds
        // one file per picture in the template.
        val before = photos.listFiles()?.size ?: 0
        AppHost.tap(home.findViewById<View>(R.id.ll_share_save))
        AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "图片已保存至本地" }
        assertEquals(before + text.pics.size, photos.listFiles()!!.size)
        assertNull(AppHost.find("分享素材"))
    }

    @Test
    fun firstRunGuideShowsOnceThenMarksTheFirstTemplateUntilATap() {
        openHome()
        assertNull(AppHost.find("我知道了"))
        // Reopening Home doesn't show the guide again, but it still marks the first template by
        // swapping its image URL.
        home = AppHost.start(Intent(app, HomeActivity::class.java))
        AppHost.waitFor { adapter.data.isNotEmpty() }
        assertNull(AppHost.find("我知道了"))
        val first = adapter.data[0]
        // The expected picture is the template's path with the {base} prefix removed, so the
        // marked URL must not end with it.
        val picture = templates.first { it["template_id"].asString == first.template_id }["path"].asString.removePrefix("{base}")
        assertTrue(!first.imgUrl.endsWith(picture))
        card(adapter.data[1].template_id).findViewById<View>(R.id.cv_wrap).performClick()
        // Tapping another card removes the mark, and the first template's URL ends with its own
        // picture again.
        assertTrue(first.imgUrl.endsWith(picture))
    }

    @Test
    fun unsavedDraftReopensInItsEditor() {
        openHome()
        val group = "{\"id\":3001,\"waterGroupName\":\"上新海报\"}"
        fun draft(paths: String) = App.sharedPreferences.edit()
            .putString("sp_key_water_group_resume", group).putString("sp_key_path_list_resume", paths).apply()
        // The file only needs to exist, so one byte is enough.
        val photo = File(app.cacheDir, "draft.jpg").apply { writeBytes(byteArrayOf(1)) }

        draft("[\"${photo.path}\"]")
        AppHost.start(Intent(app, HomeActivity::class.java))
        AppHost.tap("继续编辑")
        // With paths present, resuming opens the list editor with those paths.
        assertEquals(listOf(photo.path), started(ListEditPhotoActivity::class.java).getStringArrayListExtra("data"))

        draft("")
        AppHost.start(Intent(app, HomeActivity::class.java))
        AppHost.tap("继续编辑")
        // With an empty path string, resuming opens the poster editor with the group JSON.
        assertEquals(group, started(PhotoPosterEditActivity::class.java).getStringExtra("json"))

        // A draft whose photos are gone is not offered.
        draft("[\"${photo.path}-gone\"]")
        AppHost.start(Intent(app, HomeActivity::class.java))
        assertNull(AppHost.find("继续编辑"))
    }

    @Test
    fun seriesPageUsesTheSelectedTemplate() {
        openHome()
        showList("更多", "1036")
        showList("系列", "1037")
        card("701").findViewById<View>(R.id.cv_wrap).performClick()
        val page = AppHost.start(started(HomeSeriesActivity::class.java))
        val members = page.findViewById<RecyclerView>(R.id.rv)
        // The series page lists its three members once they load.
        AppHost.waitFor { members.adapter!!.itemCount == 3 }
        assertNotNull(AppHost.find("上新全套"))
        frames(50)

        // The third member is a moments text: its button copies the text.
        members.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val button = page.findViewById<TextView>(R.id.btn)
        assertEquals("复制文案", button.text.toString())
        button.performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(clip.startsWith("今日上新"))

        // The first is a camera template: the camera opens with it and the page closes.
        members.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The same 800 ms repeat-tap guard as in the share test separates this tap from the member
        // tap before it.
        Thread.sleep(850)
        page.findViewById<View>(R.id.btn).performClick()
        assertEquals(1, started(MainActivity::class.java).getIntExtra("type", 0))
        // Starting the camera also finishes the series page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun editAsksForStorageAndShowsTheTipWhenDenied() {
        openHome()
        // The edit icon is tapped with the app bar collapsed without animation, and the frames let
        // the collapse lay out.
        home.findViewById<AppBarLayout>(R.id.app_bar).setExpanded(false, false)
        frames(100)
        home.findViewById<View>(R.id.iv_top_edit).performClick()
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppHost.nextStarted()!!.action)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The recorded request is answered by hand with -1, PackageManager.PERMISSION_DENIED,
        // which brings up the storage tip.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertNotNull(AppHost.find("需要允许我拍衣的【存储权限】，这样才能修图噢～"))
        AppHost.tap("取消")

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Thread.sleep(850)
        // Once the permission is granted, the same icon goes straight to the picker.
        home.findViewById<View>(R.id.iv_top_edit).performClick()
        started(MatisseActivity::class.java)
    }
}
