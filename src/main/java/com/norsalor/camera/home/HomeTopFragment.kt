/*
 * Turns five tiles into entry points that each open a screen: MainActivity with different extras,
 * a multi-image picker, or HomeSingleTypeListActivity. Each tile's click listener drops repeat
 * taps that come within 800 ms. It then either logs a tracking event and opens its screen when
 * isDirectMode is true, or calls fallbackAction when it is false. The photo-editing tile runs a
 * two-step flow: openMultiImagePicker starts the picker under selectRequestCode, and
 * onActivityResult passes the returned paths on to ListEditPhotoActivity. isDirectMode and
 * fallbackAction are public so the host can set the behavior before taps arrive.
 */
package com.norsalor.camera.home

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.util.TrackingState
import com.norsalor.camera.R
import com.norsalor.camera.activity.ListEditPhotoActivity
import com.norsalor.camera.main.MainActivity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

class HomeTopFragment : Fragment() {
    /**
     * When true, taps open screens directly; when false, every tile calls fallbackAction instead
     * and sends no tracking event.
     */
    var isDirectMode = true
    /**
     * Request code shared by openMultiImagePicker and onActivityResult; a result is acted on only
     * when the codes match.
     */
    private  val selectRequestCode = 17
    /**
     * Defaults to a no-op, so with isDirectMode false and nothing assigned, taps do nothing.
     */
    var fallbackAction: () -> Unit = {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three must hold: the picker's request code, an OK result and a non-null Intent; a
        // cancelled pick is ignored.
        if (requestCode == selectRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val photoEdit = Intent(activity, ListEditPhotoActivity::class.java)
            // Forwards the picked image paths as the "data" extra; if the key is absent, the extra
            // holds null.
            photoEdit.putExtra("data", data.getStringArrayListExtra("extra_result_selection_path"))
            // Started for a result under code 666, which the request-code check above does not
            // match.
            startActivityForResult(photoEdit, 666)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root is made non-clickable; only the tile views below get listeners.
        val root = inflater.inflate(R.layout.new_fragment_home_top, null).apply {
            isClickable = false
        }

        root.findViewById<LinearLayout>(R.id.ll_camera).run {
            setOnClickListener {
                // 800ms 内的重复点击不响应
                val currentTime = System.currentTimeMillis()
                // A tap counts only if more than 800 ms have passed since the last accepted one,
                // e.g. taps at 1000, 1500 and 1900 ms fire at 1000 and 1900 only; Checkable views
                // skip the wait.
                if (currentTime - this.lastClickTime > 800L || this is Checkable) {
                    // The time is stored only for accepted taps, so the window runs from the last
                    // tap that fired, not the last tap seen.
                    this.lastClickTime = currentTime
                    if (isDirectMode) {
                        // context!! throws if the fragment is no longer attached to a context.
                        TrackingState.trackEvent(this@HomeTopFragment.context!!, "homepage_click_upShoot")
                        // Passes an empty json with the default type -111, unlike the "only_open"
                        // json the other MainActivity tiles send.
                        startMainActivity("")
                    } else {
                        fallbackAction.invoke()
                    }
                }
            }
        }

        root.findViewById<LinearLayout>(R.id.ll_edit_photo).run {
            setOnClickListener {
                val currentTime = System.currentTimeMillis()
                if (currentTime - this.lastClickTime > 800L || this is Checkable) {
                    this.lastClickTime = currentTime
                    if (isDirectMode) {
                        TrackingState.trackEvent(this@HomeTopFragment.context!!, "homepage_click_edit")
                        // The chosen paths come back through onActivityResult under
                        // selectRequestCode.
                        openMultiImagePicker()
                    } else {
                        fallbackAction.invoke()
                    }
                }

            }
        }

        root.findViewById<LinearLayout>(R.id.ll_watermark).run {
            setOnClickListener {
                val currentTime = System.currentTimeMillis()
                if (currentTime - this.lastClickTime > 800L || this is Checkable) {
                    this.lastClickTime = currentTime
                    if (isDirectMode) {
                        TrackingState.trackEvent(
                            this@HomeTopFragment.context!!,
                            "homepage_click_wmTemplate"
                        )
                        // Sends type -1 with the default json "only_open".
                        startMainActivity(type = -1)
                    } else {
                        fallbackAction.invoke()
                    }
                }

            }
        }

        root.findViewById<LinearLayout>(R.id.ll_skill).run {
            setOnClickListener {
                val currentTime = System.currentTimeMillis()
                if (currentTime - this.lastClickTime > 800L || this is Checkable) {
                    this.lastClickTime = currentTime
                    if (isDirectMode) {
                        TrackingState.trackEvent(
                            this@HomeTopFragment.context!!,
                            "homepage_click_shootSkill"
                        )
                        // Sends type -2 with the default json "only_open".
                        startMainActivity(type = -2)
                    } else {
                        fallbackAction.invoke()
                    }

                }
            }
        }

        root.findViewById<LinearLayout>(R.id.ll_pyq).run {
            setOnClickListener {
                val currentTime = System.currentTimeMillis()
                if (currentTime - this.lastClickTime > 800L || this is Checkable) {
                    this.lastClickTime = currentTime
                    if (isDirectMode) {
                        TrackingState.trackEvent(
                            this@HomeTopFragment.context!!,
                            "homepage_click_momentsMaterial"
                        )
                        // Type 3 is added as the "type" extra because it is not -1.
                        startTypedActivity(HomeSingleTypeListActivity::class.java,3)
                    } else {
                        fallbackAction.invoke()
                    }

                }
            }
        }

        return root
    }

    /**
     * Builds a MainActivity Intent carrying both "type" and "json" extras and starts it through
     * context!!, so the fragment must be attached.
     */
    fun startMainActivity(json: String = "only_open",type : Int = -111) {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("type", type)
        intent.putExtra("json", json)
        context!!.startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun openMultiImagePicker() {
        // Allows images only, up to 20 picks and no camera capture item, with Glide loading the
        // thumbnails.
        Matisse.from(this)
            .choose(MimeType.ofImage(), false)
            .maxSelectable(20)
            .capture(false)
            .imageEngine(GlideEngine())
            .showSingleMediaType(true)
            .restrictOrientation(0)
            .forResult(selectRequestCode)

    }


    private fun <T> startTypedActivity(dest: Class<T>, type: Int) {
        val intent = Intent(activity, dest)
        // Passing -1 leaves out the "type" extra entirely, so the started screen receives no type
        // value.
        if (type != -1) {
            intent.putExtra("type", type)
        }
        startActivity(intent)
    }
}
