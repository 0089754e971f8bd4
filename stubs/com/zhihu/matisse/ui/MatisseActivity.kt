// Stand-in for Matisse (com.zhihu.matisse, modified fork), not served by any registry: the picker
// screen, built in code. A title bar (cancel, album chooser, apply) over a grid of the device's
// images; apply returns the chosen Uris and paths and hands each Uri to the fork's
// OnSelectedListener.
package com.zhihu.matisse.ui

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.internal.entity.Album
import com.zhihu.matisse.internal.entity.SelectionSpec
import com.zhihu.matisse.internal.model.AlbumCollection
import com.zhihu.matisse.internal.model.AlbumMediaCollection
import com.zhihu.matisse.internal.model.SelectedItemCollection
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter
import com.zhihu.matisse.internal.ui.adapter.AlbumsAdapter
import com.zhihu.matisse.internal.ui.widget.AlbumsSpinner
import com.zhihu.matisse.internal.ui.widget.MediaGridInset
import com.zhihu.matisse.internal.utils.MediaStoreCompat

/**
 * This screen registers no media-click listener and has no original-image toggle, where Matisse's
 * picker opens a preview on a tap and offers the toggle.
 */
class MatisseActivity : FragmentActivity(), AlbumCollection.AlbumCallbacks,
    AlbumMediaCollection.AlbumMediaCallbacks, AlbumMediaAdapter.CheckStateListener,
    AlbumMediaAdapter.OnPhotoCapture, AdapterView.OnItemSelectedListener {

    private val spec = SelectionSpec.getInstance()
    private val albumCollection = AlbumCollection()
    private val albumMediaCollection = AlbumMediaCollection()
    private lateinit var selectedCollection: SelectedItemCollection
    private lateinit var mediaAdapter: AlbumMediaAdapter
    private lateinit var albumsAdapter: AlbumsAdapter
    private lateinit var albumsSpinner: AlbumsSpinner
    private lateinit var applyView: TextView
    private var mediaStoreCompat: MediaStoreCompat? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedCollection = SelectedItemCollection(this)
        selectedCollection.onCreate(savedInstanceState)
        val dp = resources.displayMetrics.density

        val bar = LinearLayout(this)
        bar.setBackgroundColor(Color.rgb(0x21, 0x21, 0x21))
        bar.gravity = Gravity.CENTER_VERTICAL
        val cancel = barText("取消", dp)
        cancel.setOnClickListener { finish() }
        val title = barText("全部", dp)
        title.gravity = Gravity.CENTER
        applyView = barText("确定", dp)
        applyView.setOnClickListener { applySelection() }
        bar.addView(cancel)
        bar.addView(title, LinearLayout.LayoutParams(0, (48 * dp).toInt(), 1f))
        bar.addView(applyView)

        val spanCount = if (spec.gridExpectedSize > 0)
            maxOf(1, resources.displayMetrics.widthPixels / spec.gridExpectedSize) else spec.spanCount
        val grid = RecyclerView(this)
        grid.layoutManager = GridLayoutManager(this, spanCount)
        grid.addItemDecoration(MediaGridInset(spanCount, (4 * dp).toInt(), false))
        mediaAdapter = AlbumMediaAdapter(this, selectedCollection, grid)
        mediaAdapter.registerCheckStateListener(this)
        grid.adapter = mediaAdapter

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        root.addView(bar, LinearLayout.LayoutParams(-1, (48 * dp).toInt()))
        root.addView(grid, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(root)

        albumsAdapter = AlbumsAdapter(this, null, false)
        albumsSpinner = AlbumsSpinner(this)
        albumsSpinner.setOnItemSelectedListener(this)
        albumsSpinner.setSelectedTextView(title)
        albumsSpinner.setPopupAnchorView(bar)
        albumsSpinner.setAdapter(albumsAdapter)

        if (spec.capture) {
            mediaStoreCompat = MediaStoreCompat(this).also { it.setCaptureStrategy(spec.captureStrategy) }
        }
        albumCollection.onCreate(this, this)
        albumCollection.onRestoreInstanceState(savedInstanceState)
        albumCollection.loadAlbums()
        onUpdate()
    }

    private fun barText(label: String, dp: Float) = TextView(this).apply {
        text = label
        textSize = 16f
        setTextColor(Color.WHITE)
        setPadding((16 * dp).toInt(), 0, (16 * dp).toInt(), 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        selectedCollection.onSaveInstanceState(outState)
        albumCollection.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        albumCollection.onDestroy()
        albumMediaCollection.onDestroy()
    }

    private fun showAlbum(cursor: Cursor, position: Int) {
        if (!cursor.moveToPosition(position)) return
        val album = Album.valueOf(cursor)
        if (album.isAll() && spec.capture) album.addCaptureCount()
        albumMediaCollection.onDestroy()
        albumMediaCollection.onCreate(this, this)
        albumMediaCollection.load(album, spec.capture)
    }

    override fun onAlbumLoad(cursor: Cursor?) {
        albumsAdapter.swapCursor(cursor)
        cursor ?: return
        albumsSpinner.setSelection(this, albumCollection.getCurrentSelection())
        showAlbum(cursor, albumCollection.getCurrentSelection())
    }

    override fun onAlbumReset() {
        albumsAdapter.swapCursor(null)
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        albumCollection.setStateCurrentSelection(position)
        albumsAdapter.cursor?.let { showAlbum(it, position) }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onAlbumMediaLoad(cursor: Cursor?) {
        mediaAdapter.swapCursor(cursor)
    }

    override fun onAlbumMediaReset() {
        mediaAdapter.swapCursor(null)
    }

    /** Apply is on once at least minSelectable (and one) images are chosen. */
    override fun onUpdate() {
        val count = selectedCollection.count()
        applyView.text = if (count > 0) "确定($count)" else "确定"
        applyView.isEnabled = count >= maxOf(1, spec.minSelectable)
        applyView.alpha = if (applyView.isEnabled) 1f else 0.5f
    }

    override fun capture() {
        mediaStoreCompat?.dispatchCaptureIntent(this, REQUEST_CODE_CAPTURE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A capture result is returned at once. Matisse first runs SingleMediaScanner on the
        // photo's path before finishing.
        val capture = mediaStoreCompat ?: return
        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == Activity.RESULT_OK) {
            finishWith(arrayListOf(capture.getCurrentPhotoUri()), arrayListOf(capture.getCurrentPhotoPath()))
        }
    }

    private fun applySelection() {
        finishWith(selectedCollection.asListOfUri(), ArrayList(selectedCollection.asListOfString()))
    }

    /**
     * The result carries no EXTRA_RESULT_ORIGINAL_ENABLE flag, which Matisse also sets. Each Uri
     * reaches the listener with isOriginal false.
     */
    private fun finishWith(uris: ArrayList<Uri>, paths: ArrayList<String>) {
        val result = Intent()
        result.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris)
        result.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths)
        setResult(Activity.RESULT_OK, result)
        spec.onSelectedListener?.let { listener -> uris.forEach { listener.onSelected(it, false) } }
        finish()
    }

    companion object {
        private const val REQUEST_CODE_CAPTURE = 24
    }
}
