/*
 * Keeps a list of chosen albums in sync with a caller's multi-select mode and sends share, save,
 * visibility and delete actions on that list to a listener that the hosting Context must
 * implement. Every method that changes the selection also restyles the four action icons. A
 * non-empty selection shows the active icons, with the visibility row following the albums'
 * private flags, and an empty one shows the disabled icons. Dismissing clears the list before
 * onDismissed is reported.
 */
package com.norsalor.camera.album

import com.ralnevia.base.kotlin_ext.lastClickTime
import android.content.Context
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.norsalor.camera.R
import com.norsalor.camera.net.bean.AlbumBean
import com.lxj.xpopup.impl.FullScreenPopupView


class AlbumMultiChooseDialog(context: Context) : FullScreenPopupView(context) {
    interface MultiChooseListener {
        fun onShare(albums: MutableList<AlbumBean>)
        fun onDelete(albums: MutableList<AlbumBean>)
        fun onShareAlbums(albums: MutableList<AlbumBean>)
        fun onPrivateChange(albums: MutableList<AlbumBean>)
        fun onDismissed()
    }

    /**
     * The Context is cast when the dialog is built, so a Context that does not implement
     * MultiChooseListener throws ClassCastException here.
     */
    private val listener: MultiChooseListener = context as MultiChooseListener
    private val chosenAlbums = mutableListOf<AlbumBean>()
    /**
     * Set by updatePrivateState. It is true only when every chosen album is private, and also true
     * for an empty list.
     */
    var allPrivate = true

    /**
     * Appends without checking for an existing id. It also resets the visibility row to its
     * default look, so updatePrivateState must run afterwards to match the selection, as
     * toggleAlbum does.
     */
    public fun addAlbum(bean: AlbumBean) {
        chosenAlbums.add(bean)
        setDefaultIcons()
    }

    /**
     * The loop stops at the first album that is not private. If all chosen albums are private, the
     * row shows the public_visible drawable and its label. Otherwise it shows private_visible, the
     * same look setDefaultIcons sets.
     */
    fun updatePrivateState() {
        allPrivate = true
        for (bean in chosenAlbums) {
            if (!bean.private) {
                allPrivate = false
                break
            }
        }
        if (allPrivate) {
            findViewById<ImageView>(R.id.iv_private).setImageResource(R.drawable.public_visible)
            findViewById<TextView>(R.id.tv_private).text = "公开可见"
        } else {
            findViewById<ImageView>(R.id.iv_private).setImageResource(R.drawable.private_visible)
            findViewById<TextView>(R.id.tv_private).text = "自己可见"
        }
    }

    /**
     * The caller must already have flipped albumBean.isChosen: true adds the album and false
     * removes it by id. The visibility row is refreshed only while something is still chosen,
     * because removeAlbum switches to the disabled icons once the list is empty.
     */
    public fun toggleAlbum(albumBean: AlbumBean) {
        if (albumBean.isChosen) {
            addAlbum(albumBean)
        } else {
            removeAlbum(albumBean)
        }
        if (!chosenAlbums.isEmpty()) {
            updatePrivateState()
        }
    }

    /**
     * Null and empty lists both leave the selection cleared and disabled. Otherwise
     * setDefaultIcons runs first so that updatePrivateState can then overwrite the visibility row
     * for the new albums.
     */
    public fun replaceAlbums(list: List<AlbumBean>?) {
        chosenAlbums.clear()
        if (list.isNullOrEmpty()) {
            setDisabledIcons()
        } else {
            for (albumBean in list) {
                chosenAlbums.add(albumBean)
            }
            setDefaultIcons()
            updatePrivateState()
        }
    }

    /**
     * Matches by id rather than by reference and removes only the first matching entry. An id that
     * is not present leaves the list unchanged.
     */
    public fun removeAlbum(bean: AlbumBean) {
        for (i in 0 until chosenAlbums.size) {
            if (chosenAlbums[i].id == bean.id) {
                chosenAlbums.removeAt(i)
                break
            }
        }
        if (chosenAlbums.isEmpty()) {
            setDisabledIcons()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_album_multi_choose
    }

    fun setDefaultIcons() {
        findViewById<ImageView>(R.id.iv_share).setImageResource(R.drawable.share_icon)
        findViewById<ImageView>(R.id.iv_save_photos).setImageResource(R.drawable.save)
        findViewById<ImageView>(R.id.iv_private).setImageResource(R.drawable.private_visible)
        findViewById<ImageView>(R.id.iv_delete).setImageResource(R.drawable.trash_icon)
        findViewById<TextView>(R.id.tv_private).text = "自己可见"
    }

    fun setDisabledIcons() {
        findViewById<ImageView>(R.id.iv_share).setImageResource(R.drawable.share_disabled)
        findViewById<ImageView>(R.id.iv_save_photos).setImageResource(R.drawable.save_disable)
        findViewById<ImageView>(R.id.iv_private).setImageResource(R.drawable.private_disable)
        findViewById<ImageView>(R.id.iv_delete).setImageResource(R.drawable.trash_disabled)
        findViewById<TextView>(R.id.tv_private).text = "自己可见"
    }

    /**
     * The list is cleared before onDismissed runs, so a list reference a listener kept from an
     * earlier action is empty by then.
     */
    public override fun onDismiss() {
        super.onDismiss()
        chosenAlbums.clear()
        listener.onDismissed()
    }

    public override fun onCreate() {
        super.onCreate()
        // Each button ignores repeated clicks within 800 ms
        val shareLayout = findViewById<LinearLayout>(R.id.ll_share)
        shareLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - shareLayout.lastClickTime > 800L || shareLayout is Checkable) {
                shareLayout.lastClickTime = currentTimeMillis
                // The click time is recorded even when nothing is chosen. Listeners get
                // chosenAlbums itself, so later changes, including the clear in onDismiss(), show through.
                if (!chosenAlbums.isEmpty()) {
                    listener.onShareAlbums(chosenAlbums)
                }
            }
        }
        // The save-photos row reports through onShare, while the share row above uses
        // onShareAlbums.
        val savePhotoLayout = findViewById<LinearLayout>(R.id.ll_save_photo)
        savePhotoLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - savePhotoLayout.lastClickTime > 800L || savePhotoLayout is Checkable) {
                savePhotoLayout.lastClickTime = currentTimeMillis
                if (!chosenAlbums.isEmpty()) {
                    listener.onShare(chosenAlbums)
                }
            }
        }
        val privateLayout = findViewById<LinearLayout>(R.id.ll_private)
        privateLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - privateLayout.lastClickTime > 800L || privateLayout is Checkable) {
                privateLayout.lastClickTime = currentTimeMillis
                if (!chosenAlbums.isEmpty()) {
                    listener.onPrivateChange(chosenAlbums)
                }
            }
        }
        val deleteLayout = findViewById<LinearLayout>(R.id.ll_delete)
        deleteLayout.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - deleteLayout.lastClickTime > 800L || deleteLayout is Checkable) {
                deleteLayout.lastClickTime = currentTimeMillis
                if (!chosenAlbums.isEmpty()) {
                    listener.onDelete(chosenAlbums)
                }
            }
        }
    }
}
