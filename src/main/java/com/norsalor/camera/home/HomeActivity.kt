/*
 * Hosts the home screen: a HomeMainPageFragment in the content area and a bottom bar with
 * template, camera and me entries. The me entry opens PhotoCollectionActivity with request code
 * 666 when logged in, and the login flow otherwise. A RESULT_OK coming back from that screen opens
 * MainActivity. Storage permission results are forwarded to onHomeStoragePermissionResult.
 */
package com.norsalor.camera.home

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.home.onHomeStoragePermissionResult
import app.settings.TokenManager
import app.util.TrackingState

import com.norsalor.camera.R
import com.norsalor.camera.album.PhotoCollectionActivity
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.main.MainActivity
import com.norsalor.camera.view.UnSaveResumeDialog

class HomeActivity : BaseActivity() {

    /**
     * Found by tag or created in addMainPageFragment, which runs in onCreate before any bottom-bar
     * click can reach it.
     */
    private var mainPageFragment: HomeMainPageFragment? = null
    private var currentTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492913)
        setStatusBarStyle()

        addMainPageFragment()
        setupBottomBar()
        UnSaveResumeDialog.showIfNeeded(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent first means later getIntent calls, including any made by the
        // fragment, see the new intent instead of the one that first started the activity.
        setIntent(intent)
        mainPageFragment?.selectTabFromParams()
    }

    private fun addMainPageFragment() {
        // After the activity is recreated, the fragment manager restores the fragment under tag
        // "1". Reusing it prevents a second copy being added to content_main_page.
        val existing = supportFragmentManager.findFragmentByTag("1") as? HomeMainPageFragment
        if (existing != null) {
            mainPageFragment = existing
            return
        }
        mainPageFragment = HomeMainPageFragment()
        mainPageFragment!!.also {
            supportFragmentManager.beginTransaction().run {
                add(R.id.content_main_page, it, "1")
                commit()
            }
        }
    }

    private fun setupBottomBar() {
        findViewById<LinearLayout>(R.id.ll_bottom_template).setOnClickListener {
            selectTab(0)
            mainPageFragment?.scrollToTop()
        }
        findViewById<ImageView>(R.id.iv_bottom_camera).setOnClickListener {
            TrackingState.trackEvent(this, "homepage_click_downShoot")
            openCamera()
            // selectTab has no branch for 1, so this only records currentTab and leaves both tab
            // highlights as they were.
            selectTab(1)
        }
        findViewById<LinearLayout>(R.id.ll_bottom_me).setOnClickListener {
            onMeClicked()
        }
    }

    fun onMeTabClicked() {
        onMeClicked()
    }

    /**
     * Index 0 colours the template entry #FFBB6B and greys the me entry, and 2 does the reverse.
     * Any other value changes no views.
     */
    private fun selectTab(index: Int) {
        currentTab = index
        if (index == 0) {
            findViewById<ImageView>(R.id.iv_bottom_template).setImageResource(2131231009)
            findViewById<TextView>(R.id.tv_bottom_template).setTextColor(Color.parseColor("#FFBB6B"))
            findViewById<ImageView>(R.id.iv_bottom_me).setImageResource(2131231008)
            findViewById<TextView>(R.id.tv_bottom_me).setTextColor(Color.parseColor("#999999"))
        } else if (index == 2) {
            findViewById<ImageView>(R.id.iv_bottom_template).setImageResource(2131231010)
            findViewById<TextView>(R.id.tv_bottom_template).setTextColor(Color.parseColor("#999999"))
            findViewById<ImageView>(R.id.iv_bottom_me).setImageResource(2131231007)
            findViewById<TextView>(R.id.tv_bottom_me).setTextColor(Color.parseColor("#FFBB6B"))
        }
    }

    private fun onMeClicked() {
        TrackingState.trackEvent(this, "homepage_click_damai")
        if (TokenManager.isLoggedIn()) {
            startActivityForResult(Intent(this, PhotoCollectionActivity::class.java), 666)
            return
        }
        gotoLogin()
    }

    private fun openCamera() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    fun showStoragePermissionTip() {
        showPermissionDialog("存储权限", "这样才能打开大麦相册噢～", "未授予【存储权限】，无法打开大麦相册")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onHomeStoragePermissionResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 666 is the request code set in onMeClicked, so returning from the collection screen with
        // RESULT_OK goes on to the camera.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            openCamera()
        }
    }

    companion object
}
