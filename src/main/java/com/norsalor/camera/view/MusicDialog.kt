/*
 * Popup where the user picks a looping background track and sets two volumes, with each choice
 * recorded in a shared MergeMusicBean. On creation it fetches the track list into MusicAdapter and
 * wires up the list, the close button and two seek bars. Tapping a row toggles the selection and
 * hands it to playTrack, which either stops the music player or resets it, streams the track
 * through a proxy URL and starts it once prepared.
 */
package com.norsalor.camera.view

import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.net.api.ApiManager
import app.util.CommonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norsalor.camera.App
import com.norsalor.camera.R
import com.norsalor.camera.net.bean.BgMusicResponseBean
import com.lxj.xpopup.impl.PartShadowPopupView
import com.chad.library.adapter.base.listener.OnItemClickListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.roundToInt

class MusicDialog(
    context: Context,
    private val musicPlayer: MediaPlayer,
    private val mergeBean: MergeMusicBean,
    private val originPlayer: MediaPlayer

) : PartShadowPopupView(context) {

    /**
     * Cleared in onDismiss() and rebuilt in onCreate(), so the click handler reaches it through ?.
     */
    private var layoutManager: CenterLayoutManager? = null

    private val adapter = MusicAdapter()

    /**
     * Loads the list asynchronously. A missing body counts as a failure, and a body not marked
     * successful only logs its message; in both cases the list is left unchanged.
     */
    private fun getBgMusicData() {
        ApiManager.apiService.getBgMusicList()
            .enqueue(object : Callback<BgMusicResponseBean> {
                override fun onFailure(call: Call<BgMusicResponseBean>, t: Throwable) {
                    ApiManager.handleFailure()
                }

                override fun onResponse(
                    call: Call<BgMusicResponseBean>,
                    response: Response<BgMusicResponseBean>,
                ) {
                    val bean = response.body()
                    if (bean == null) {
                        ApiManager.handleFailure()
                        return
                    } else {
                        if (bean.isSuccess)
                            adapter.setList(bean.data)
                        else
                        // 错误提示
                            CommonUtils.logMessage(bean.msg)
                    }
                }

            })
    }

    /**
     * Index -1 means no selection, so playback stops and the URL in mergeBean is emptied, leaving
     * no music recorded.
     */
    fun playTrack(index: Int) {
        if (index == -1) {
            musicPlayer.stop()
            mergeBean.url = ""
        } else {
            // Flags the adapter as preparing, so the selected row shows its loading state until
            // onPrepared clears the flag.
            adapter.playing = true
            adapter.notifyDataSetChanged()
            // reset() returns the player to its idle state, which setDataSource requires before a
            // new source can be set.
            musicPlayer.reset()
            val path = adapter.getItem(index).path
            // mergeBean keeps the track's own path, while the player is given the URL that
            // getProxyUrl returns.
            mergeBean.url = path
            val sdk = App.sdkInstance
            val task = sdk.getProxyUrl(path)
            musicPlayer.setDataSource(task)
            musicPlayer.isLooping = true; //设置音乐是否循环
            musicPlayer.prepareAsync()
            musicPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                override fun onPrepared(mp: MediaPlayer?) {
                    adapter.playing = false
                    adapter.notifyDataSetChanged()
                    musicPlayer.start()
                }

            });
        }
    }

    fun isPlaylistEmpty(): Boolean {
        val data = adapter.data
        return data == null || data.isEmpty()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_music
    }

    /**
     * Drops the layout manager; onCreate() creates a new one.
     */
    override fun onDismiss() {
        super.onDismiss()
        layoutManager = null
    }

    override fun onCreate() {
        super.onCreate()
        getBgMusicData()
        val rv = findViewById<RecyclerView>(R.id.rv)
        layoutManager = CenterLayoutManager(rv.context, LinearLayoutManager.HORIZONTAL, false)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        adapter.setEmptyView(R.layout.item_rv_music_empty)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                baseAdapter: BaseQuickAdapter<*, *>,
                clickedView: View,
                position: Int,
            ) {
                // Tapping the selected row again sets -1, which makes playTrack stop the music.
                if (adapter.selectedPosition == position) {
                    adapter.selectedPosition = -1
                } else {
                    adapter.selectedPosition = position
                }
                playTrack(adapter.selectedPosition)
                layoutManager?.smoothScrollToPosition(
                    findViewById(R.id.rv),
                    RecyclerView.State(),
                    position
                )
                // Redraws every row so that the old and the new selection both update.
                adapter.notifyDataSetChanged()
            }
        })
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        // The close button dismisses this dialog and ignores taps within 800 ms of the last
        // accepted one.
        ivClose.setOnClickListener(ThrottledClickListener(ivClose, 800, this))

        // Music volume follows the bar as it moves. Progress 50 becomes 0.5f for both channels and
        // is also stored in mergeBean.
        findViewById<SeekBar>(R.id.sb_music).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val volume = progress / 100f
                mergeBean.music = volume
                musicPlayer.setVolume(volume, volume)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        findViewById<SeekBar>(R.id.sb_origin).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Original audio volume is applied only when the drag ends, on the same progress/100
            // scale. Errors from setVolume are printed and ignored, while mergeBean still records
            // the value.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                val volume = seekBar.progress / 100f
                mergeBean.origin = volume
                try {
                    originPlayer.setVolume(volume, volume)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
        // Each bar starts at its volume in mergeBean.
        findViewById<SeekBar>(R.id.sb_music).progress = (mergeBean.music * 100).roundToInt()
        // When setting the music bar's progress changes its value, it fires that bar's
        // onProgressChanged, which reapplies the volume to musicPlayer. This bar's
        // onProgressChanged is empty, so originPlayer keeps its volume.
        findViewById<SeekBar>(R.id.sb_origin).progress = (mergeBean.origin * 100).roundToInt()
    }
}
