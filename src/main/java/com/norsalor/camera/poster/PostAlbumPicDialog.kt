package com.norsalor.camera.poster

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.album.BaseFullBottomSheetFragment
import com.naver.android.helloyako.imagecrop.view.ImageCropView
import com.zhihu.matisse.internal.entity.Album
import com.zhihu.matisse.internal.model.AlbumCollection
import com.zhihu.matisse.internal.model.AlbumMediaCollection
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter
import com.zhihu.matisse.internal.ui.widget.MediaGridInset

import d.c.a.r.j.g_2
import d.c.a.r.k.b_2
import d.t.a.f.a.c_2
import d.t.a.f.d.f_2

/**
 * 选择照片的弹窗
 */
class PostAlbumPicDialog(
    // 裁剪的图片的宽高比
    private val radio: String,
    // 图片地址
    private val url: String,
    // CropView的裁剪外观
    private val cropShapeMode: Int,
    // 回调监听，监听成功是否
    internal var listener: Listener?
) : BaseFullBottomSheetFragment(), AlbumCollection.a, AdapterView.OnItemSelectedListener,
    AlbumMediaAdapter.c_2, AlbumMediaAdapter.e_2,
    AlbumMediaAdapter.f_2, AlbumMediaCollection.a {

    private lateinit var mAdapter: AlbumMediaAdapter
    private lateinit var mAlbumsSpinner: d.t.a.f.c.b.a
    private lateinit var mAlbumsAdapter: d.t.a.f.c.a.a
    private lateinit var mSelectedCollection: d.t.a.f.b.a
    private val albumCollection = AlbumCollection()
    private val albumMediaCollection = AlbumMediaCollection()
    private lateinit var mSpec: c_2
    private var cameraCapture: d.t.a.f.d.b_2? = null
    internal lateinit var myRootView: View
    private var handler: Handler? = null

    private val imageTarget = object : g_2<Bitmap>() {
        override fun b(resource: Bitmap, transition: b_2<in Bitmap>?) {
            myRootView
                .findViewById<ImageCropView>(R.id.cropIV)
                .setImageBitmap(resource)
            myRootView
                .findViewById<ImageCropView>(R.id.cropIV)
                .setCropShapeMode(cropShapeMode)
        }
    }

    /**
     * 初始化 [mAlbumsSpinner]
     */
    private fun setupAlbumSpinner(view: View) {
        mAlbumsAdapter = d.t.a.f.c.a.a(context, null, false)
        mAlbumsSpinner = d.t.a.f.c.b.a(view.context)
        mAlbumsSpinner.g(this)
        val selected = view.findViewById<TextView>(R.id.selected_album)
        mAlbumsSpinner.i(selected)
        mAlbumsSpinner.h(view.findViewById<ConstraintLayout>(R.id.cl_title))
        mAlbumsSpinner.f(mAlbumsAdapter)
    }

    // 展示相册
    private fun showAlbumMedia(album: Album) {

        // 初始化相片选择集合相关逻辑
        if (!::mAdapter.isInitialized) {
            mAdapter = AlbumMediaAdapter(
                context,
                mSelectedCollection,
                (myRootView.findViewById<RecyclerView>(R.id.recyclerview))
            )
                .also {
                    it.k(this)
                    it.l(this)
                    (myRootView.findViewById<RecyclerView>(R.id.recyclerview)).setHasFixedSize(
                        true
                    )
                    (myRootView.findViewById<RecyclerView>(R.id.recyclerview)).setLayoutManager(
                        GridLayoutManager(context, mSpec.n)
                    )
                    (myRootView.findViewById<RecyclerView>(R.id.recyclerview)).addItemDecoration(
                        MediaGridInset(
                            mSpec.n,
                            resources.getDimensionPixelSize(2131165353),
                            false
                        )
                    )
                    (myRootView.findViewById<RecyclerView>(R.id.recyclerview)).setAdapter(it)
                }
        }
        // 初始化相册专辑集合
        albumMediaCollection.d()
        albumMediaCollection.c(activity!!, this)
        albumMediaCollection.b(album, mSpec.l)
    }

    private fun updateAlbumVisibility(album: Album) {
        val isAlbumSpecificSelectionCompleted =
            album.f() && album.g()
        if (isAlbumSpecificSelectionCompleted) {
            myRootView.findViewById<FrameLayout>(R.id.content_view)?.visibility = View.GONE
            myRootView.findViewById<FrameLayout>(R.id.empty_view)?.visibility = View.VISIBLE
        } else {
            myRootView.findViewById<FrameLayout>(R.id.content_view)?.visibility = View.VISIBLE
            myRootView.findViewById<FrameLayout>(R.id.empty_view)?.visibility = View.GONE
            showAlbumMedia(album)
        }
    }

    override fun a(cursor: Cursor?) {
        mAlbumsAdapter.swapCursor(cursor)
        // select default album.
        val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable {
            cursor!!.moveToPosition(albumCollection.a())
            mAlbumsSpinner.j(context, albumCollection.a())
            val album: Album = Album.h(cursor)
            if (album.f() && c_2.b().l) {
                album.a()
            }
            updateAlbumVisibility(album)
        })
    }

    override fun e() {
        mAdapter.f(null)
    }

    override fun i() {
        mAlbumsAdapter.swapCursor(null)
    }

    override fun isDraggingAllowed(): Boolean {
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 相册专辑操作相关
        albumCollection.c(activity, this)
        albumCollection.f(savedInstanceState)
        albumCollection.b()
        // 相机拍照操作
        cameraCapture = d.t.a.f.d.b_2(activity)
        cameraCapture?.f(mSpec.m)

        // 加载裁剪的图片
        d.c.a.c_2.x(this).l()
            .E0(url)
            .S(Int.MIN_VALUE)
            .s0(imageTarget)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            val results = ArrayList<Uri>()
            results.add(cameraCapture!!.d())
            val paths = ArrayList<String>()
            paths.add(cameraCapture!!.c())

            if (c_2.b().A != null) {
                c_2.b().A.a(results[0], false)
            }

            val result = Intent()
            result.putParcelableArrayListExtra("extra_result_selection", results)
            result.putStringArrayListExtra(
                "extra_result_selection_path",
                paths
            )

            // Revoke the permissions granted to the Media Capture Uri.
            if (Build.VERSION.SDK_INT < 21)
                App.paramMap.revokeUriPermission(
                    results[0], Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )

            // Scan the result
            f_2(App.paramMap, paths[0], null)


        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mSelectedCollection = d.t.a.f.b.a(context)
        mSpec = c_2.a()
            .also {
                it.a = d.t.a.b_2.g()
                it.b = false
                it.c = true

                it.y = true
                it.e = -1
                it.g = 1
                it.i = 1
                it.i()
                it.l = false
                it.m = d.t.a.f.a.a(
                    true, context.packageName + "",
                    ""
                )
                it.f = false
                it.n = 3
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedCollection.o(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(2131493029, null)
        setupAlbumSpinner(v)
        v.findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener(CloseClickListener(
                v.findViewById(R.id.iv_close),
                800L,
                this
            ))
        v.findViewById<ImageView>(R.id.iv_save)
            .setOnClickListener(SaveClickListener(
                v.findViewById(R.id.iv_save),
                800L,
                this
            ))
        val ratio = radio.split(":")
        v.findViewById<ImageCropView>(R.id.cropIV)
            .J(ratio[0].toInt(), ratio[1].toInt())
        myRootView = v
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        albumMediaCollection.d()
        albumCollection.d()
        mSpec.w = null
        mSpec.s = null
        c_2.b().A = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // 取消
        listener?.onCancel()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        albumCollection.h(position)
        mAlbumsAdapter.getCursor().moveToPosition(position)
        val selectedAlbum: Album = Album.h(mAlbumsAdapter.getCursor())
        if (selectedAlbum.f() && c_2.b().l) {
            selectedAlbum.a()
        }
        updateAlbumVisibility(selectedAlbum)
        val message = "onItemSelected:: $position"
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
    override fun onResume() {
        super.onResume()
        if (handler == null) {
            handler = Handler(Looper.getMainLooper()) {
                myRootView.findViewById<ImageView>(R.id.iv_hint).visibility =
                    View.GONE
                handler?.removeCallbacksAndMessages(null)
                true
            }
            handler?.sendEmptyMessageDelayed(1, 5000)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mSelectedCollection.p(outState)
        albumCollection.g(outState)
    }

    override fun u() {
        if (cameraCapture != null) {
            cameraCapture!!.b(context, 24)
        }
    }

    override fun w(cursor: Cursor?) {
        mAdapter.f(cursor)
    }

    override fun x() {
        val selection = mSelectedCollection.c()
        if (selection.isEmpty()) {
            d.c.a.c_2.x(this).l()
                .E0(url)
                .S(Int.MIN_VALUE)
                .s0(imageTarget)
        } else {
            d.c.a.c_2.x(this).l()
                .E0(selection[0])
                .s0(imageTarget)
        }
    }

    interface Listener {
        // 裁剪成功
        fun onImageSaved(imagePath: String?)

        // 取消
        fun onCancel();
    }

}
