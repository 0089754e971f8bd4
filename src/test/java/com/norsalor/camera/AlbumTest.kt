/*
 * Robolectric tests that drive the album, photo detail, video detail and profile screens through
 * their views, against the server that AppHost runs. Each test makes a fresh user with newUser,
 * seeds entries with addPicture or addVideo, sets the token with logIn, then opens screens with
 * AppHost.start and steers them with tap, which sends touch events. Activities the app starts are
 * caught with next, and the server's state is checked through serverEntries and serverIds next to
 * the UI. The token is cleared after each test, so no login carries over into the next one.
 */
package com.norsalor.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import app.net.api.ApiManager
import app.settings.AppConfigStore
import app.settings.TokenManager
import app.settings.UserManager
import app.settings.WaterManager
import com.google.gson.JsonObject
import com.norsalor.camera.album.AlbumListFragment
import com.norsalor.camera.album.AlbumTimeFragment
import com.norsalor.camera.album.CancelUserActivity
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.album.PhotoDetailActivity
import com.norsalor.camera.album.UserProfileActivity
import com.norsalor.camera.home.HomeActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.net.bean.Upload2AlbumBean
import com.norsalor.camera.post.PhotoPosterEditActivity
import com.norsalor.camera.wxapi.WXEntryActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The cloud album, the photo and video detail screens and the profile, on the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AlbumTest {
    /**
     * Read on each use, so every test sees the application Robolectric made for that test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val base get() = AppHost.server().baseUrl()
    /**
     * Set by newUser; the account-cancel test uses it to look up the SMS code.
     */
    private var mobile = ""
    /**
     * The intent of the last detail screen opened, used again to hand that screen's result back to
     * the album.
     */
    private var detailIntent = Intent()

    @Before
    fun setUp() {
        AppHost.server()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        AppConfigStore.setFirstUse(false)
        App.wxApi = WXAPIFactory.createWXAPI(app, "") // as the start page sets it up when the app starts
    }

    @After
    fun logOutAfter() {
        // Clears the login so the next test starts logged out.
        TokenManager.setToken("")
    }

    // ---- the album screen ----

    @Test
    fun meTabOpensTheUsersAlbumWhichPagesAndRefreshes() {
        // 25 entries fill the 20-entry first page and leave 5 for the second page.
        val token = newUser("晨光小店")
        repeat(25) { addPicture(token) }
        logIn(token)
        AppHost.start(Intent(app, HomeActivity::class.java))
        // The condition never holds, so this only lets up to 1 s pass for Home to settle.
        AppHost.waitFor(1_000) { false }
        // Dismisses the hint dialog only if one is showing.
        AppHost.findTop("我知道了")?.let { tap(it) }
        tap("我的")
        val album = AppHost.start(next(PhotoCollectionActivity::class.java)) as PhotoCollectionActivity
        // The server's order, newest first, is the order the list is expected to show.
        val onServer = serverIds(token)
        assertTrue(AppHost.waitFor { album.list().getDataList().size == 20 })
        assertEquals(onServer.take(20), album.list().getDataList().map { it.id })
        assertEquals("晨光小店", album.findViewById<TextView>(R.id.edt_shop_name).text.toString())
        assertEquals("请填写店铺地址", album.findViewById<TextView>(R.id.edt_shop_address).text.toString())

        val refresh = album.list().view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // A pull up at the end of the list loads the next page; a pull down reloads the first.
        refresh.autoLoadMore()
        settle()
        assertTrue(AppHost.waitFor { album.list().getDataList().size == 25 })
        assertEquals(onServer, album.list().getDataList().map { it.id })

        // A new entry added after the list has loaded; only a refresh can bring it in.
        val added = addPicture(token)
        settle() // the footer closes
        refresh.autoRefresh()
        settle()
        assertTrue(AppHost.waitFor { album.list().getDataList().first().id == added })
        // A refresh reloads only the first page, so the list drops back from 25 entries to 20.
        assertEquals(20, album.list().getDataList().size)
        settle()
        assertEquals(RefreshState.None, refresh.state) // the header closes, so the list can page again
    }

    @Test
    fun timeLineShowsTheEntriesUnderTheirDayAndPagesByDay() {
        val token = newUser()
        val yesterday = addPicture(token)
        // Moves the first entry back 24 hours on the server, so it falls under yesterday's
        // heading.
        assertTrue(AppHost.server().ageAlbumEntry(yesterday, 24))
        // 20 newer entries fill the first page with today alone and push yesterday's entry to the
        // second page.
        repeat(20) { addPicture(token) }
        logIn(token)
        val album = openAlbum()
        tap("切换")
        assertTrue(AppHost.waitFor { album.time().isVisible && album.time().getDataList().size == 20 })
        assertEquals(serverIds(token).take(20), album.time().getDataList().map { it.id })
        val row = album.time().view!!.findViewById<RecyclerView>(R.id.rv).getChildAt(0)
        val day = row.findViewById<TextView>(R.id.tv_time).text.toString() + row.findViewById<TextView>(R.id.tv_date).text
        // The day heading is tv_time followed by tv_date, and it must read today's month and day.
        assertEquals(SimpleDateFormat("MM/dd").format(Date()), day)

        // A picture of the day opens its detail.
        tap(row.findViewById<RecyclerView>(R.id.rv_image).getChildAt(1))
        val detail = next(PhotoDetailActivity::class.java)
        // Matches the id field inside the JSON extra; the trailing comma keeps a shorter id from
        // matching the start of a longer one.
        assertTrue(detail.getStringExtra("data")!!.contains("\"id\":${album.time().getDataList()[1].id},"))

        // A pull up loads the next page from the last day's cursor: the day before.
        album.time().view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        settle()
        assertTrue(AppHost.waitFor { album.time().getDataList().size == 21 })
        assertEquals(yesterday, album.time().getDataList().last().id)
    }

    @Test
    fun searchNarrowsTheListAndAnEmptyQueryClearsIt() {
        val token = newUser()
        // Two entries whose template name contains the query, plus two below that have none.
        val hits = listOf(addPicture(token, conversion = "{\"waterGroupName\":\"今日上新\"}"), addPicture(token, conversion = "{\"waterGroupName\":\"上新款\"}"))
        repeat(2) { addPicture(token) }
        logIn(token)
        val album = openAlbum()
        val search = album.findViewById<EditText>(R.id.edt_search)

        search.setText("上新")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The hits are expected newest first, which is the reverse of the order they were created
        // in.
        assertTrue(AppHost.waitFor { album.list().getDataList().map { it.id } == hits.reversed() })

        search.setText("无此款")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(AppHost.waitFor { AppHost.findTop("没有找到相关内容") != null })
        assertTrue(album.list().getDataList().isEmpty())

        // The clear icon empties the query, which drops the search and reloads the whole album.
        tap(album.findViewById<ImageView>(R.id.img_search_clear))
        assertTrue(AppHost.waitFor { album.list().getDataList().size == 4 })
        assertNull(AppHost.findTop("没有找到相关内容"))
        assertEquals("", search.text.toString())
    }

    @Test
    fun deletingTwoChosenEntriesRemovesThemOnTheStandIn() {
        val token = newUser()
        repeat(4) { addPicture(token) }
        logIn(token)
        val album = openAlbum()
        // The entries at positions 0 and 1, which are the two newest.
        val chosen = choose(album, 0, 1)
        tap("删除")
        assertTrue(AppHost.waitFor { album.list().getDataList().size == 2 })
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // After the delete, the list and the server hold the same ids in the same order.
        assertEquals(album.list().getDataList().map { it.id }, serverIds(token))
        assertTrue(serverIds(token).none { it in chosen })
        // The choose button shows again, so choose mode has ended.
        assertNotNull(AppHost.findTop("多选"))
    }

    @Test
    fun makingChosenEntriesPrivateIsKeptAndAllPrivateOnesTurnPublic() {
        val token = newUser()
        repeat(2) { addPicture(token) }
        logIn(token)
        val album = openAlbum()
        choose(album, 0, 1)
        tap("自己可见")
        assertTrue(AppHost.waitFor { album.list().getDataList().all { it.private } })
        // The private flag is checked both on the list entries and on the server.
        assertTrue(serverEntries(token).all { it.get("private").asBoolean })

        // Opened again, the entries are still private; when every chosen entry is, the button
        // offers (and makes them) public.
        val again = openAlbum()
        assertEquals(listOf(true, true), again.list().getDataList().map { it.private })
        choose(again, 0, 1)
        tap("公开可见")
        assertTrue(AppHost.waitFor { again.list().getDataList().none { it.private } })
        assertTrue(serverEntries(token).none { it.get("private").asBoolean })
    }

    @Test
    fun sharingChosenPicturesHandsTheirFilesToWeChatButRefusesVideos() {
        val token = newUser()
        addVideo(token)
        repeat(2) { addPicture(token) }
        logIn(token)
        // Makes WeChat's package appear installed, so the share is sent to it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val album = openAlbum()

        val pictures = choose(album, 0, 1)
        tap("分享")
        // Waits for the multi-file send intent and skips any other activity started before it.
        val share = next(null) { it.action == Intent.ACTION_SEND_MULTIPLE }
        assertEquals("com.tencent.mm", share.component!!.packageName)
        val files = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { File(it.path!!) }
        assertEquals(pictures.size, files.size)
        val served = serverEntries(token).filter { it.get("id").asLong in pictures }.map { download(it.get("path").asString) }
        // Each shared file must match the served bytes of its entry, paired in order.
        files.zip(served).forEach { (file, bytes) -> assertArrayEquals(bytes, file.readBytes()) }
        // Back from WeChat the choosing ends.
        shadowOf(album).receiveResult(share, Activity.RESULT_OK, null)
        assertNotNull(AppHost.findTop("多选"))

        // Choosing all three entries takes in the video, so the share is refused with a toast and
        // starts nothing.
        tap("多选")
        tap("全选")
        tap("分享")
        assertEquals("视频暂时无法分享", ShadowToast.getTextOfLatestToast())
        assertNull(AppHost.nextStarted())
    }

    @Test
    fun savingChosenPicturesDownloadsThemToTheGallery() {
        val token = newUser()
        repeat(2) { addPicture(token) }
        logIn(token)
        val album = openAlbum()
        // Paths scanned earlier are remembered so that only this save's files are counted.
        val before = ShadowMediaScannerConnection.getSavedPaths().toSet()
        choose(album, 0, 1)
        tap("保存")
        assertTrue(AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "保存成功" })
        val saved = ShadowMediaScannerConnection.getSavedPaths() - before
        assertEquals(2, saved.size)
        // Both entries use the same served image, so one download is enough to check every saved
        // file.
        val bytes = download(serverEntries(token)[0].get("path").asString)
        saved.forEach { assertArrayEquals(bytes, File(it).readBytes()) }
    }

    @Test
    fun shareCardShowsTheQrCodeAndSavesThePoster() {
        val token = newUser("卡片小店")
        repeat(2) { addPicture(token) }
        logIn(token)
        openAlbum()
        tap("分享给顾客")
        // Reaches the share card through the view that shows the shop name, then finds its QR
        // image.
        val qr = AppHost.findTop("卡片小店")!!.rootView.findViewById<ImageView>(R.id.iv_qr_code)
        assertTrue(AppHost.waitFor { qr.drawable != null })
        val before = ShadowMediaScannerConnection.getSavedPaths().toSet()
        tap("保存")
        assertTrue(AppHost.waitFor { ShadowMediaScannerConnection.getSavedPaths().size > before.size })
        val poster = BitmapFactory.decodeFile((ShadowMediaScannerConnection.getSavedPaths() - before).single())
        val card = qr.rootView.findViewById<View>(R.id.fl_bg)
        // The saved poster has the same pixel size as the card view.
        assertEquals(card.width to card.height, poster.width to poster.height)
        // This user has no avatar: the store card is made with the placeholder and goes to WeChat.
        WXEntryActivity.sharePending = false
        tap("微信好友")
        assertTrue(AppHost.waitFor { WXEntryActivity.sharePending && AppHost.findTop("处理中...") == null })
    }

    @Test
    fun leavingTheAlbumBeforeTheShareCardsQrCodeArrivesDoesNotCrash() {
        val token = newUser()
        addPicture(token)
        logIn(token)
        // Built by hand instead of through AppHost.start, so its lifecycle can be driven through
        // to destroy.
        val album = Robolectric.buildActivity(PhotoCollectionActivity::class.java, Intent(app, PhotoCollectionActivity::class.java)).setup()
        AppHost.waitFor { album.get().list().getDataList().isNotEmpty() }
        // Clicked and left at once, so the code's answer lands on the closed album.
        album.get().findViewById<View>(R.id.iv_share_qr_card).performClick()
        album.pause().stop().destroy()
        // There is no assertion: the test passes if nothing throws while the pending work runs on
        // the destroyed screen.
        AppHost.settle()
    }

    @Test
    fun theAlbumTurnedKeepsOneListAndOneTimeLine() {
        logIn(newUser())
        val album = Robolectric.buildActivity(PhotoCollectionActivity::class.java, Intent(app, PhotoCollectionActivity::class.java)).setup()
        // Recreating the activity restores its fragments from saved state; the count shows that a
        // second list fragment is not added.
        album.recreate()
        AppHost.settle()
        assertEquals(1, album.get().supportFragmentManager.fragments.count { it is AlbumListFragment })
    }

    @Test
    fun hintsShowTheGuideOnAnEmptyAlbumAndTheShareTipOnceThereArePictures() {
        val empty = newUser()
        logIn(empty)
        // No entries are expected, so the wait for the first page is cut to 1.5 s.
        val album = openAlbum(expectEntries = false)
        assertNotNull(AppHost.findTop("使用模版拍摄图片更种草哦～"))
        tap("立刻使用模版拍摄")
        next(MainActivity::class.java)
        // The guide's button opens the camera and records the template group it uses as the last
        // one used.
        assertEquals(2001L, WaterManager.getLastUsedWaterGroup()!!.id)
        album.finish()

        val token = newUser()
        addPicture(token)
        logIn(token)
        openAlbum()
        assertNotNull(AppHost.findTop("点击分享生成微信小程序相册"))
        assertFalse(AppConfigStore.isFirstHasAlbumData)
        // 9 s lets the tip's timed dismissal run.
        settle(9_000)
        assertNull(AppHost.findTop("点击分享生成微信小程序相册"))
    }

    // ---- photo detail ----

    @Test
    fun photoDetailSavesThePictureAndOffersSharing() {
        val token = newUser()
        addPicture(token)
        logIn(token)
        val detail = openDetail(openAlbum(), 0)
        val before = ShadowMediaScannerConnection.getSavedPaths().toSet()
        tap("保存")
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The single scanned file must decode as a bitmap.
        assertNotNull(BitmapFactory.decodeFile((ShadowMediaScannerConnection.getSavedPaths() - before).single()))
        tap("分享")
        assertNotNull(AppHost.findTop("微信好友"))
        assertNotNull(AppHost.findTop("朋友圈"))
        // The share sheet opens over the detail screen without closing it.
        assertFalse(detail.isFinishing)
    }

    @Test
    fun togglingPrivateInThePhotoMoreDialogIsKept() {
        val token = newUser()
        addPicture(token)
        logIn(token)
        val album = openAlbum()
        val detail = openDetail(album, 0)
        tap("更多")
        tap("仅自己可见")
        assertTrue(AppHost.waitFor { AppHost.findTop("公开可见") != null })
        assertTrue(serverEntries(token).single().get("private").asBoolean)
        tap("取消")
        tap("返回")
        // Hands the detail screen's result to the album, as the platform would when the user
        // returns.
        shadowOf(album).receiveResult(detailIntent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        assertTrue(album.list().getDataList().single().private)
        // A newly opened album reads the private flag back from the server.
        assertTrue(openAlbum().list().getDataList().single().private)
    }

    @Test
    fun deletingInThePhotoMoreDialogRemovesTheEntry() {
        val token = newUser()
        val keep = addPicture(token)
        addPicture(token)
        logIn(token)
        val album = openAlbum()
        val detail = openDetail(album, 0)
        tap("更多")
        tap("删除")
        tap("确认")
        assertTrue(AppHost.waitFor { detail.isFinishing })
        assertEquals(listOf(keep), serverIds(token))
        shadowOf(album).receiveResult(detailIntent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        assertEquals(listOf(keep), album.list().getDataList().map { it.id })
    }

    @Test
    fun shootTheSameOpensTheCameraOrThePosterEditorWithTheEntrysTemplate() {
        val token = newUser()
        // One plain template JSON and one poster template JSON with posterBg; an entry's
        // conversion decides which screen 拍同款 opens.
        val plain = "{\"id\":2001,\"waterGroupName\":\"今日上新\"}"
        val poster = "{\"id\":9001,\"posterBg\":\"$base/files/images/album_2.png\"}"
        addPicture(token, conversion = poster)
        // Added last, so it is the newest entry and sits at position 0.
        addPicture(token, conversion = plain)
        logIn(token)
        val album = openAlbum()

        openDetail(album, 0)
        tap("拍同款")
        val camera = next(MainActivity::class.java)
        assertEquals(plain, camera.getStringExtra("result_conversion"))
        assertTrue(camera.getBooleanExtra("result_from_use_same", false))

        openDetail(album, 1)
        tap("拍同款")
        assertEquals(poster, next(PhotoPosterEditActivity::class.java).getStringExtra("json"))
    }

    // ---- video detail ----

    @Test
    fun videoIsCachedFromTheStandInThenPlaysSavesSharesAndDeletes() {
        val token = newUser()
        val path = addVideo(token).second
        logIn(token)
        val video = openDetail(openAlbum(), 0)
        val served = download(path)
        // Waits until App.sdkInstance has cached the clip; the cached file must match the served
        // bytes.
        assertTrue(AppHost.waitFor { App.sdkInstance.isCached(path) })
        val cached = File(Uri.parse(App.sdkInstance.getProxyUrl(path)).path!!)
        assertArrayEquals(served, cached.readBytes())

        // Once the platform has the clip prepared, the player starts and the progress bar spans the clip.
        val media = prepare(video)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(media).state)
        // The 3000 ms duration that prepare reports becomes the progress bar's max.
        assertEquals(3_000, video.findViewById<SeekBar>(R.id.sb_controller_progress).max)
        assertNull(AppHost.findTop("加载中"))

        val before = ShadowMediaScannerConnection.getSavedPaths().toSet()
        tap("保存视频")
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(served, File((ShadowMediaScannerConnection.getSavedPaths() - before).single()).readBytes())
        // Sharing fetches the cover and hands a mini-program card to WeChat.
        WXEntryActivity.sharePending = false
        tap("分享")
        assertTrue(AppHost.waitFor { WXEntryActivity.sharePending && AppHost.findTop("处理中...") == null })
        // Opened again, the video plays from the cached file.
        video.finish()
        val again = openDetail(openAlbum(), 0)
        // On the second open, the player gets the local cached file in place of the URL.
        assertEquals(Uri.fromFile(cached).toString(), shadowOf(again.findViewById<VideoView>(R.id.video_view)).videoPath)

        // The "more" sheet deletes the video on the stand-in and tells the album.
        prepare(again)
        tap("更多")
        tap("删除")
        tap("确认")
        assertTrue(AppHost.waitFor { again.isFinishing })
        assertTrue(serverIds(token).isEmpty())
        // The result extra tells the album that the entry was deleted.
        assertTrue(shadowOf(again).resultIntent.getBooleanExtra("delete", false))
    }

    @Test
    fun aPhotoWhoseAlbumEntryIsRefusedStaysOnThePhoneAndTheErrorShows() {
        logIn(newUser())
        val photo = File(app.cacheDir, "kept.png").apply { writeBytes(download("$base/files/images/album_1.png")) }
        // Uploads the photo with an entry the server refuses; the local file must survive and the
        // error must show as a toast.
        App.uploadAlbumFile(-1, Upload2AlbumBean("", width = 0, height = 0, size = 0), arrayOf(photo))
        assertTrue(photo.exists())
        assertTrue(AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "图片不存在" })
    }

    // ---- profile ----

    @Test
    fun changingTheNameInTheProfileShowsInTheAlbumHeader() {
        val token = newUser("旧店名")
        addPicture(token)
        logIn(token)
        val album = openAlbum()
        tap("编辑")
        // Caught by the end of its class name, then started by hand.
        val open = next(null) { it.component?.className?.endsWith("UserProfileActivity") == true }
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) // a text edit needs no storage
        val profile = AppHost.start(open)
        profile.findViewById<EditText>(R.id.edt_shop_name).setText("新店名")
        tap("保存")
        assertTrue(AppHost.waitFor { profile.isFinishing })
        assertEquals("新店名", AppHost.api("GET", "user/info", token).getAsJsonObject("data").getAsJsonObject("user_basic").get("nickname").asString)
        // The album updates its header even when the result is cancelled.
        shadowOf(album).receiveResult(open, Activity.RESULT_CANCELED, null)
        assertEquals("新店名", album.findViewById<TextView>(R.id.edt_shop_name).text.toString())
    }

    @Test
    fun avatarIsPickedCroppedAndUploaded() {
        val token = newUser()
        logIn(token)
        Gallery.ready()
        // Puts one image in the gallery for the picker to list.
        Gallery.images += File(app.cacheDir, "gallery.png").apply { writeBytes(download("$base/files/images/album_1.png")) }
        val profile = AppHost.start(Intent(app, UserProfileActivity::class.java))
        tap(profile.findViewById<View>(R.id.iv_user_head))
        val picker = AppHost.start(next(null) { it.component?.className?.endsWith("MatisseActivity") == true })
        // The picker's grid is found by its place in the layout: the second child of the first
        // child of the content root.
        val grid = ((picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1)) as RecyclerView
        // Waits until the grid has bound position 1, the tile tapped next.
        assertTrue(AppHost.waitFor { grid.findViewHolderForAdapterPosition(1) != null })
        tap(grid.findViewHolderForAdapterPosition(1)!!.itemView)
        tap("确定(1)")
        val crop = AppHost.start(next(null) { it.component?.className?.endsWith("CropImageViewActivity") == true })
        assertTrue(AppHost.waitFor { crop.findViewById<ImageView>(R.id.cropIV).drawable != null })
        tap("完成")
        assertTrue(crop.isFinishing)
        tap("保存")
        assertTrue(AppHost.waitFor { profile.isFinishing })
        val avatar = AppHost.api("GET", "user/info", token).getAsJsonObject("data").getAsJsonObject("user_basic").get("avatar").asString
        assertTrue(avatar.startsWith("$base/uploads/"))
        val uploaded = download(avatar)
        // The uploaded avatar is 200 px wide after cropping.
        assertEquals(200, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.size).width)
        assertEquals(avatar, UserManager.getAvatar())
    }

    @Test
    fun loggingOutClearsTheLoginAndGoesHome() {
        logIn(newUser())
        AppHost.start(Intent(app, UserProfileActivity::class.java))
        tap("退出登录")
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast())
        assertFalse(TokenManager.isLoggedIn())
        val home = next(HomeActivity::class.java)
        // Home starts with CLEAR_TASK, so no screen is left behind it.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun cancellingTheAccountNeedsTheSmsCodeFromTheStandIn() {
        val token = newUser()
        logIn(token)
        AppHost.start(Intent(app, UserProfileActivity::class.java))
        tap("注销账号")
        tap("确认")
        val cancel = AppHost.start(next(CancelUserActivity::class.java))
        // Opening the screen sends the code, and the toast confirms it was sent.
        assertTrue(AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "验证码发送成功" })
        val code = AppHost.server().lastSmsCode(mobile)!!
        val field = cancel.findViewById<EditText>(R.id.edt_verify_cancel_user)

        // Any code other than the real one: 111111 if the real code is 000000, otherwise 000000.
        field.setText(if (code == "000000") "111111" else "000000")
        tap("确认注销")
        assertTrue(AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" })
        // Code 0 shows the account still exists after the wrong code.
        assertEquals(0, AppHost.api("GET", "user/info", token).get("code").asInt)

        field.setText(code)
        Thread.sleep(900) // the button takes one tap in 800 ms
        tap("确认注销")
        assertTrue(AppHost.waitFor { ShadowToast.getTextOfLatestToast() == "注销成功" })
        // User info now answers with code 400 for the cancelled account's token.
        assertEquals(400, AppHost.api("GET", "user/info", token).get("code").asInt)
        assertFalse(TokenManager.isLoggedIn())
        next(HomeActivity::class.java)
    }

    // ---- helpers ----

    private fun download(url: String): ByteArray = URL(url).readBytes()

    /** A new user on the stand-in, logged in by mobile; returns its token. */
    private fun newUser(nickname: String = "小店"): String {
        // The number is 139 followed by 8 digits taken from nanoTime. nanoTime 12345678901 gives
        // 13945678901, and padStart turns a remainder of 1234 into 13900001234.
        mobile = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        // Asks the server for an SMS code, reads it back from the server and logs in with it to
        // get a token.
        AppHost.api("POST", "user/sms_code", null, "{\"mobile\":\"$mobile\"}")
        val code = AppHost.server().lastSmsCode(mobile)
        val token = AppHost.api("POST", "user/mobile", null, "{\"mobile\":\"$mobile\",\"sms_code\":\"$code\"}")
            .getAsJsonObject("data").get("token").asString
        // Sets the nickname, which the album header shows as the shop name.
        AppHost.api("PUT", "user/info", token, "{\"nickname\":\"$nickname\"}")
        return token
    }

    private fun addPicture(token: String, conversion: String = ""): Long {
        val body = JsonObject().apply {
            addProperty("ftype", "image")
            addProperty("path", "$base/files/images/album_1.png")
            addProperty("conversion", conversion)
            addProperty("width", 600)
            addProperty("height", 800)
        }
        // Returns the new entry's id from the data field of the response.
        return AppHost.api("POST", "album/pictures", token, body.toString()).getAsJsonObject("data").get("id").asLong
    }

    private fun addVideo(token: String): Pair<Long, String> {
        val path = "$base/files/media/album_clip_1.mp4"
        val body = "{\"ftype\":\"video\",\"path\":\"$path\",\"first_frame\":\"$base/files/images/album_video_1.png\",\"video_sec\":3,\"width\":600,\"height\":800}"
        // Returns the id together with the clip's URL, so callers can download the clip and
        // compare it.
        return AppHost.api("POST", "album/pictures", token, body).getAsJsonObject("data").get("id").asLong to path
    }

    /**
     * size=100 brings back every entry these tests create in one page; the most any test makes is
     * 26.
     */
    private fun serverEntries(token: String): List<JsonObject> =
        AppHost.api("GET", "album/pictures?size=100", token).getAsJsonArray("data").map { it.asJsonObject }

    private fun serverIds(token: String) = serverEntries(token).map { it.get("id").asLong }

    private fun logIn(token: String) {
        // The condition never holds, so this only lets up to 300 ms pass before the token is set.
        AppHost.waitFor(300) { false }
        TokenManager.setToken(token)
        var done = false
        // Loads the user info for the new token; the test waits for the success callback and
        // ignores the failure one.
        ApiManager.fetchUserInfo({ done = true }, {})
        assertTrue(AppHost.waitFor { done })
    }

    /**
     * The album's list and time-line fragments are found by the tags "1" and "2".
     */
    private fun PhotoCollectionActivity.list() = supportFragmentManager.findFragmentByTag("1") as AlbumListFragment
    private fun PhotoCollectionActivity.time() = supportFragmentManager.findFragmentByTag("2") as AlbumTimeFragment

    /** Opens the album as Home does, and waits for its first page. */
    private fun openAlbum(expectEntries: Boolean = true): PhotoCollectionActivity {
        val album = AppHost.start(Intent(app, PhotoCollectionActivity::class.java)) as PhotoCollectionActivity
        // The result is ignored, so an empty album is allowed to time out here.
        AppHost.waitFor(if (expectEntries) 10_000 else 1_500) { album.list().getDataList().isNotEmpty() }
        return album
    }

    private fun item(album: PhotoCollectionActivity, position: Int): View =
        album.list().view!!.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position)!!.itemView

    /** Enters choose mode and taps the items at [positions]; returns their ids. */
    private fun choose(album: PhotoCollectionActivity, vararg positions: Int): List<Long> {
        tap("多选")
        positions.forEach { tap(item(album, it)) }
        // The ids are read from the list after the taps, in the order of positions.
        return positions.map { album.list().getDataList()[it].id }
    }

    /** Taps the list item, as a user opens an entry, and starts the detail screen it asks for. */
    private fun openDetail(album: PhotoCollectionActivity, position: Int): Activity {
        tap(item(album, position))
        // Matches both the photo and the video detail activities by the end of their class name.
        detailIntent = next(null) { it.component?.className?.endsWith("DetailActivity") == true }
        val detail = AppHost.start(detailIntent)
        // A picture's share and save use the loaded picture.
        if (detail is PhotoDetailActivity) assertTrue(AppHost.waitFor { AppHost.findTop("加载中") == null })
        return detail
    }

    /** The next started activity of [type] (or matching [match]); others started before it are skipped. */
    private fun next(type: Class<*>?, match: (Intent) -> Boolean = { it.component?.className == type!!.name }) =
        AppHost.awaitStarted(match)

    /** Does what the platform does once a clip is loaded: reports it prepared (3 s long) to the screen. */
    private fun prepare(video: Activity): MediaPlayer {
        // Registers a 3000 ms clip for this data source so the shadow player accepts it.
        val source = DataSource.toDataSource("clip")
        ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(3_000, 0))
        val media = MediaPlayer()
        media.setDataSource("clip")
        // Forces the PREPARED state so the screen's prepared handler can start playback.
        shadowOf(media).setState(ShadowMediaPlayer.State.PREPARED)
        val player = shadowOf(video.findViewById<VideoView>(R.id.video_view))
        player.setDuration(3_000)
        // Calls the screen's own prepared listener, as VideoView does once a clip is loaded.
        player.onPreparedListener.onPrepared(media)
        return media
    }

    /** Lets delayed work (animations, timed dismissals) run on the main looper. */
    private fun settle(ms: Long = 1_000) {
        // Moves the paused main looper's clock forward by ms and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * Fails with the list of visible texts when no view shows the text.
     */
    private fun tap(text: String) = tap(AppHost.findTop(text) ?: error("no visible \"$text\" among ${AppHost.texts()}"))

    /** A finger tap on the middle of [view]: the touch goes to whichever view takes it there. */
    private fun tap(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val down = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events share one downTime, so they form a single gesture at the view's centre
            // in window coordinates.
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
        }
        // Gives the work the click posts up to 200 ms to run.
        AppHost.waitFor(200) { false }
    }
}
