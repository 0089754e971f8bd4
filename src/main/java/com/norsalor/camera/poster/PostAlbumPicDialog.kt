/*
 * Shows a bottom sheet where the user picks one image from the device albums and crops it to a
 * fixed aspect ratio. onAttach builds a single-image SelectionSpec, onCreateView inflates the
 * layout and wires the spinner and buttons, and onActivityCreated starts the album loader and
 * loads url into the crop view. Album cursors reach onAlbumLoad, which picks the current album for
 * updateAlbumVisibility, and that restarts the media loader behind the grid. A change in the
 * grid's selection reaches onUpdate, which reloads the crop view.
 */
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
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.Album
import com.zhihu.matisse.internal.entity.CaptureStrategy
import com.zhihu.matisse.internal.entity.SelectionSpec
import com.zhihu.matisse.internal.model.AlbumCollection
import com.zhihu.matisse.internal.model.AlbumMediaCollection
import com.zhihu.matisse.internal.model.SelectedItemCollection
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter
import com.zhihu.matisse.internal.ui.adapter.AlbumsAdapter
import com.zhihu.matisse.internal.ui.widget.AlbumsSpinner
import com.zhihu.matisse.internal.ui.widget.MediaGridInset
import com.zhihu.matisse.internal.utils.MediaStoreCompat
import com.zhihu.matisse.internal.utils.SingleMediaScanner

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 选择照片的弹窗. The defaults, a picture bean's own, let the fragment manager recreate it after a
 * restart; that copy reports to no listener.
 */
class PostAlbumPicDialog(
    // 裁剪的图片的宽高比
    private val radio: String = "1:1",
    // 图片地址
    private val url: String = "",
    // CropView的裁剪外观
    private val cropShapeMode: Int = 0,
    // 回调监听，监听成功是否
    internal var listener: Listener? = null
) : BaseFullBottomSheetFragment(), AlbumCollection.AlbumCallbacks, AdapterView.OnItemSelectedListener,
    AlbumMediaAdapter.CheckStateListener, AlbumMediaAdapter.OnMediaClickListener,
    AlbumMediaAdapter.OnPhotoCapture, AlbumMediaCollection.AlbumMediaCallbacks {

    /**
     * Grid adapter, built on the first showAlbumMedia call and reused for every later album.
     */
    private lateinit var mAdapter: AlbumMediaAdapter
    private lateinit var mAlbumsSpinner: AlbumsSpinner
    private lateinit var mAlbumsAdapter: AlbumsAdapter
    /**
     * Built in onAttach and restored in onCreate, so it exists before the grid adapter is given
     * it.
     */
    private lateinit var mSelectedCollection: SelectedItemCollection
    /**
     * Loads the album list; its current index is set by onItemSelected and kept across restarts by
     * onSaveInstanceState.
     */
    private val albumCollection = AlbumCollection()
    /**
     * Loads the items of one album; torn down and recreated for each album shown.
     */
    private val albumMediaCollection = AlbumMediaCollection()
    private lateinit var mSpec: SelectionSpec
    /**
     * Set in onActivityCreated; capture() does nothing while it is null.
     */
    private var cameraCapture: MediaStoreCompat? = null
    /**
     * Root view set in onCreateView; imageTarget and SaveClickListener reach the crop view through
     * it, so neither may run before onCreateView.
     */
    internal lateinit var myRootView: View
    /**
     * Created in onResume to hide the hint after a delay, and cleared in onDestroy.
     */
    private var handler: Handler? = null

    /**
     * Receives every bitmap loaded by Glide, the starting url as well as each picked image, and
     * shows it in the crop view with the configured shape mode.
     */
    private val imageTarget = object : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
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
        // Starts without a cursor; onAlbumLoad gives it one and onAlbumReset clears it.
        mAlbumsAdapter = AlbumsAdapter(context, null, false)
        mAlbumsSpinner = AlbumsSpinner(view.context)
        mAlbumsSpinner.setOnItemSelectedListener(this)
        val selected = view.findViewById<TextView>(R.id.selected_album)
        mAlbumsSpinner.setSelectedTextView(selected)
        // The album list pops up anchored to the title bar, and the chosen name is shown in
        // selected_album.
        mAlbumsSpinner.setPopupAnchorView(view.findViewById<ConstraintLayout>(R.id.cl_title))
        mAlbumsSpinner.setAdapter(mAlbumsAdapter)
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
                    it.registerCheckStateListener(this)
                    it.registerOnMediaClickListener(this)
                    (myRootView.findViewById<RecyclerView>(R.id.recyclerview)).setHasFixedSize(
                        true
                    )
                    (myRootView.findViewById<RecyclerView>(R.id.recyclerview)).setLayoutManager(
                        GridLayoutManager(context, mSpec.spanCount)
                    )
                    (myRootView.findViewById<RecyclerView>(R.id.recyclerview)).addItemDecoration(
                        MediaGridInset(
                            mSpec.spanCount,
                            resources.getDimensionPixelSize(2131165353),
                            false
                        )
                    )
                    (myRootView.findViewById<RecyclerView>(R.id.recyclerview)).setAdapter(it)
                }
        }
        // 初始化相册专辑集合
        albumMediaCollection.onDestroy()
        albumMediaCollection.onCreate(activity!!, this)
        albumMediaCollection.load(album, mSpec.capture)
    }

    private fun updateAlbumVisibility(album: Album) {
        // The empty view replaces the grid only for the all-media album with no items; any other
        // album, even an empty one, still goes to showAlbumMedia.
        val isAlbumSpecificSelectionCompleted =
            album.isAll() && album.isEmpty()
        if (isAlbumSpecificSelectionCompleted) {
            myRootView.findViewById<FrameLayout>(R.id.content_view)?.visibility = View.GONE
            myRootView.findViewById<FrameLayout>(R.id.empty_view)?.visibility = View.VISIBLE
        } else {
            myRootView.findViewById<FrameLayout>(R.id.content_view)?.visibility = View.VISIBLE
            myRootView.findViewById<FrameLayout>(R.id.empty_view)?.visibility = View.GONE
            showAlbumMedia(album)
        }
    }

    override fun onAlbumLoad(cursor: Cursor?) {
        mAlbumsAdapter.swapCursor(cursor)
        // select default album.
        val handler = Handler(Looper.getMainLooper())
        handler.post(Runnable {
            // The cursor is moved to the album index held by albumCollection, and the spinner
            // shows that same index.
            cursor!!.moveToPosition(albumCollection.getCurrentSelection())
            mAlbumsSpinner.setSelection(context, albumCollection.getCurrentSelection())
            val album: Album = Album.valueOf(cursor)
            // A capture cell is counted only for the all-media album and only when capture is
            // enabled in the spec.
            if (album.isAll() && SelectionSpec.getInstance().capture) {
                album.addCaptureCount()
            }
            updateAlbumVisibility(album)
        })
    }

    override fun onAlbumMediaReset() {
        mAdapter.swapCursor(null)
    }

    override fun onAlbumReset() {
        mAlbumsAdapter.swapCursor(null)
    }

    override fun isDraggingAllowed(): Boolean {
        return false
    }

    /**
     * Runs after onCreateView, so the spinner adapter and myRootView exist before albums or the
     * bitmap arrive.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // 相册专辑操作相关
        albumCollection.onCreate(activity, this)
        // Restoring before loading lets onAlbumLoad reselect the album chosen before a restart.
        albumCollection.onRestoreInstanceState(savedInstanceState)
        albumCollection.loadAlbums()
        // 相机拍照操作
        cameraCapture = MediaStoreCompat(activity)
        cameraCapture?.setCaptureStrategy(mSpec.captureStrategy)

        // 加载裁剪的图片
        Glide.with(this).asBitmap()
            .load(url)
            .override(Int.MIN_VALUE)
            .into(imageTarget)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 24 is the one capture() sends; any other code, or a cancelled capture, is
        // ignored.
        if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
            val results = ArrayList<Uri>()
            // Uri and file path of the photo MediaStoreCompat created for the last capture.
            results.add(cameraCapture!!.getCurrentPhotoUri())
            val paths = ArrayList<String>()
            paths.add(cameraCapture!!.getCurrentPhotoPath())

            if (SelectionSpec.getInstance().onSelectedListener != null) {
                // The shared spec's listener is told about the new photo's Uri, with false as the
                // second argument.
                SelectionSpec.getInstance().onSelectedListener?.onSelected(results[0], false)
            }

            val result = Intent()
            result.putParcelableArrayListExtra("extra_result_selection", results)
            result.putStringArrayListExtra(
                "extra_result_selection_path",
                paths
            )

            // Revoke the permissions granted to the Media Capture Uri.
            if (Build.VERSION.SDK_INT < 21)
                // On API levels below 21 the read and write grants on the capture Uri are
                // withdrawn here.
                App.appContext.revokeUriPermission(
                    results[0], Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )

            // Scan the result
            SingleMediaScanner(App.appContext, paths[0], null)


        }
    }

    /**
     * onAttach runs before onCreate and onCreateView, so mSelectedCollection and mSpec are ready
     * for both.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mSelectedCollection = SelectedItemCollection(context)
        mSpec = SelectionSpec.getCleanInstance()
            .also {
                it.mimeTypeSet = MimeType.ofImage()
                it.mediaTypeExclusive = false
                it.showSingleMediaType = true

                it.selectOnClick = true
                it.orientation = -1
                // Only one image can be selected, which is why onUpdate reads just selection[0].
                it.maxSelectable = 1
                it.maxImageSelectable = 1
                it.singleSelectionModeEnabled()
                it.capture = false
                // Capture strategy built from the app's package name; capture itself is off in
                // this spec.
                it.captureStrategy = CaptureStrategy(
                    true, context.packageName + "",
                    ""
                )
                it.countable = false
                it.spanCount = 3
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedCollection.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without a parent view.
        val v = inflater.inflate(2131493029, null)
        setupAlbumSpinner(v)
        // Close and save each ignore a tap that comes within 800 ms of the previous one on the
        // same button.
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
        // radio must be two integers joined by a colon: the default "1:1" gives setAspectRatio(1,
        // 1), "16:9" gives (16, 9); any other form makes the index access or toInt throw.
        val ratio = radio.split(":")
        v.findViewById<ImageCropView>(R.id.cropIV)
            .setAspectRatio(ratio[0].toInt(), ratio[1].toInt())
        myRootView = v
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the pending message stops the hint callback from touching myRootView after
        // destroy.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both loaders stop, and the listeners on this spec and on the shared instance are
        // cleared.
        albumMediaCollection.onDestroy()
        albumCollection.onDestroy()
        mSpec.onCheckedListener = null
        mSpec.onSelectedListener = null
        SelectionSpec.getInstance().onSelectedListener = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Runs on every dismissal; both buttons clear listener first, so onCancel is reported here
        // only when the sheet is dismissed by other means.
        super.onDismiss(dialog)
        // 取消
        listener?.onCancel()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Stored so onSaveInstanceState keeps it and onAlbumLoad can reselect it after a restart.
        albumCollection.setStateCurrentSelection(position)
        mAlbumsAdapter.getCursor().moveToPosition(position)
        val selectedAlbum: Album = Album.valueOf(mAlbumsAdapter.getCursor())
        if (selectedAlbum.isAll() && SelectionSpec.getInstance().capture) {
            selectedAlbum.addCaptureCount()
        }
        updateAlbumVisibility(selectedAlbum)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
    override fun onResume() {
        super.onResume()
        // The handler is made only once, so later resumes do not restart the timer; 5000 ms after
        // the first resume the hint is hidden.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper()) {
                myRootView.findViewById<ImageView>(R.id.iv_hint).visibility =
                    View.GONE
                // Any remaining messages are dropped, and returning true marks the message as
                // handled.
                handler?.removeCallbacksAndMessages(null)
                true
            }
            handler?.sendEmptyMessageDelayed(1, 5000)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Selection and album index saved here are restored in onCreate and onActivityCreated.
        mSelectedCollection.onSaveInstanceState(outState)
        albumCollection.onSaveInstanceState(outState)
    }

    override fun capture() {
        if (cameraCapture != null) {
            // The 24 passed here is matched in onActivityResult to read the photo back.
            cameraCapture!!.dispatchCaptureIntent(context, 24)
        }
    }

    override fun onAlbumMediaLoad(cursor: Cursor?) {
        mAdapter.swapCursor(cursor)
    }

    /**
     * Called when the grid's selection changes: an empty selection reloads url, otherwise the
     * first selected item is loaded at its own size.
     */
    override fun onUpdate() {
        val selection = mSelectedCollection.asListOfString()
        if (selection.isEmpty()) {
            Glide.with(this).asBitmap()
                .load(url)
                .override(Int.MIN_VALUE)
                .into(imageTarget)
        } else {
            Glide.with(this).asBitmap()
                .load(selection[0])
                .into(imageTarget)
        }
    }

    /**
     * Implemented by the caller; SaveClickListener reports the saved file's path, and
     * CloseClickListener or onDismiss report a cancel.
     */
    interface Listener {
        // 裁剪成功
        fun onImageSaved(imagePath: String?)

        // 取消
        fun onCancel();
    }

}
