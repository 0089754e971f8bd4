/*
 * A bottom popup for editing a flower-text watermark: the user types into flowerEt, picks a style
 * from a horizontal list or inserts emoji, and a WmFlowerTextDV preview inside waterShow shows the
 * result. The bean passed in is edited in place: copyBean overwrites its style fields when a style
 * is picked, and the text watcher writes the typed text into its content. The confirm button hands
 * the bean to listener.selView, while the delete button, and any dismissal that is not a confirm,
 * ends in listener.deleFlower. addTextView runs at the start of onCreate so flowerTextView exists
 * before initListeners registers the watcher that updates it.
 */
package com.norsalor.camera.watermask.pops

import com.ralnevia.base.kotlin_ext.lastClickTime
import com.ralnevia.base.kotlin_ext.setViewVisible
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norsalor.camera.R
import app.settings.AppConfigStore
import app.util.DisplayUtils
import com.norsalor.camera.view.CenterLayoutManager
import com.norsalor.camera.watermask.bean.WaterFlowerTextBean
import watermask.flower.FlowerTextBase2
import com.norsalor.camera.watermask.rv.EmojiAdapter
import com.norsalor.camera.watermask.rv.FLowerTextAdapter
import com.norsalor.camera.watermask.rv.FlowerTextItem
import com.norsalor.camera.watermask.view.WmFlowerTextDV
import com.lxj.xpopup.core.BottomPopupView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.util.XPopupUtils
import kotlinx.android.synthetic.main.pop_edit_flower_text.view.*

class PopEditFlowerText(context: Context, bean: WaterFlowerTextBean, private val listener: FlowerTextBase2) : BottomPopupView(context) {

    // Its data list is searched by type in onCreate, and on click each item is cast to
    // WaterFlowerTextBean and copied into flowerBean.
    private val flowerAdapter = FLowerTextAdapter()
    private var keyboardShowing = false
    // Stays true unless the confirm or delete button clears it, so any other dismissal makes onDismiss()
    // call listener.deleFlower().
    private var deleteOnDismiss = true

    // Holds the caller's own object rather than a new bean, so every assignment made here is seen
    // by whoever passed it in.
    var flowerBean: WaterFlowerTextBean = bean
    // Replaced on each addTextView call. The text watcher always updates whichever preview was
    // created last.
    lateinit var flowerTextView: WmFlowerTextDV
    private var initialIndex = 0

    override fun getImplLayoutId(): Int {
        return R.layout.pop_edit_flower_text
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        super.onCreate()
        // Must come before initListeners, because afterTextChanged reads this lateinit preview.
        addTextView()
        if (flowerBean.content.isNotEmpty()) {
            // Runs before the TextWatcher is registered, so this initial text does not go through
            // afterTextChanged.
            flowerEt.setText(flowerBean.content)
            flowerEt.setSelection(flowerBean.content.length)
        }
        val layoutManager = CenterLayoutManager(context, RecyclerView.HORIZONTAL, false)
        flowerRV.layoutManager = layoutManager
        flowerRV.adapter = flowerAdapter
        val flowerList: List<FlowerTextItem> = flowerAdapter.data
        // Picks the first item whose type equals the bean's type. If none matches,
        // selectedPosition keeps the adapter's own default.
        for (i in flowerList.indices) {
            if (flowerList[i].type == flowerBean.type) {
                flowerAdapter.selectedPosition = i
                flowerAdapter.notifyItemChanged(i)
                break
            }
        }
        // Position 0 is already in view. Scrolling is posted so that it runs after the list has
        // been laid out.
        if (flowerAdapter.selectedPosition > 0) {
            flowerRV.post(object : Runnable {
                override fun run() {
                    flowerRV.layoutManager?.smoothScrollToPosition(flowerRV, RecyclerView.State(), flowerAdapter.selectedPosition)
                }
            })
        }
        val emojiRV = findViewById<RecyclerView>(R.id.rv_emoji)
        emojiRV.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val emojiAdapter = EmojiAdapter()
        emojiAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Example: with text "abc" and the cursor at 1, the emoji goes in at index 1. With
                // the cursor at 3, which equals the length, or at -1 when there is no selection,
                // it is appended.
                val start = flowerEt.selectionStart
                val editable = flowerEt.editableText
                // insert at the cursor, or append when the cursor is at the end
                if (start >= 0 && start < editable.length) {
                    editable.insert(start, emojiAdapter.data[position])
                } else {
                    editable.append(emojiAdapter.data[position])
                }
            }
        })
        emojiRV.adapter = emojiAdapter

        initListeners()
    }

    fun initListeners() {
        flowerAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                flowerAdapter.selectedPosition = position
                // Clears the old preview so that the addTextView call at the end leaves exactly
                // one preview in waterShow.
                waterShow.removeAllViews()
                val et = flowerEt.text.toString()
                // This also overwrites flowerBean.content with the preset text of the picked
                // style, so the else branch puts the typed text back.
                copyBean((flowerAdapter.data)[position] as WaterFlowerTextBean)
                // keep text typed by the user, replace only preset texts
                if (isContentInList(et)) {
                    // Example: if the field still shows a preset text, picking another style swaps
                    // in that style's preset. If the user typed "hello", the field keeps "hello".
                    val s: String = (flowerAdapter.data)[position].content
                    flowerEt.setText(s)
                    flowerEt.setSelection(s.length)
                } else {
                    flowerBean.content = et
                }
                adapter.notifyDataSetChanged()
                flowerRV.layoutManager?.smoothScrollToPosition(flowerRV, RecyclerView.State(), position)
                addTextView()
            }
        })
        // With initialIndex at 0 this is (0 - 2).coerceAtLeast(0) = 0, so the list starts at its
        // first item.
        flowerRV.scrollToPosition((initialIndex - 2).coerceAtLeast(0))
        flowerEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val et: String = flowerEt.text.toString()
                flowerBean.content =  et
                flowerTextView.changeContent(et)
                // The confirm button is shown only while the text is non-empty, so a flower with
                // empty text cannot be confirmed.
                if (et.isNotEmpty()) {
                    sureIv.setViewVisible(true)
                } else {
                    sureIv.setViewVisible(false)
                }
            }
        })
        val sureView = sureIv
        sureView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 800 ms
            if (currentTimeMillis - sureView.lastClickTime > 800L || sureView is Checkable) {
                sureView.lastClickTime = currentTimeMillis
                listener.selView(flowerBean)
                // Cleared before dismiss() so the dismissal in onDismiss() keeps the flower instead of deleting
                // it.
                deleteOnDismiss = false
                dismiss()
            }
        }
        val deleteView = fl_delete
        deleteView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // ignore repeated clicks within 800 ms
            if (currentTimeMillis - deleteView.lastClickTime > 800L || deleteView is Checkable) {
                deleteView.lastClickTime = currentTimeMillis
                // Cleared so onDismiss() does not call deleFlower again. The deletion happens once, just
                // below.
                deleteOnDismiss = false
                dismiss()
                // Deletion is reported only after dismiss() has been requested, and
                // deleteOnDismiss is already false at that point.
                listener.deleFlower()
            }
        }
    }

    // Builds the preview from the current flowerBean and centres it inside waterShow. Callers
    // clear waterShow first, otherwise previews stack.
    fun addTextView() {
        flowerTextView = WmFlowerTextDV(context, flowerBean)
        flowerTextView.isEnabled = false
        flowerTextView.id = View.generateViewId()
        val layoutParams = flowerTextView.getCenterConstraintLayoutParams(waterShow.id)
        waterShow.addView(flowerTextView, layoutParams)
    }

    // Exact string match against the flower_text list from AppConfigStore. Text typed by the user
    // counts as a preset only if it equals one of those contents.
    fun isContentInList(content: String): Boolean {
        val flower_text = AppConfigStore.getConfigDetail().flower_text
        for (flowerTextBean in flower_text) {
            if (flowerTextBean.content == content) {
                return true
            }
        }
        return false
    }

    // Copies type, content and every style field field by field, so flowerBean keeps its identity
    // and the caller's reference sees the new style.
    fun copyBean(bean: WaterFlowerTextBean) {
        flowerBean.type = bean.type
        flowerBean.content = bean.content
        flowerBean.textSize = bean.textSize
        flowerBean.textColor = bean.textColor
        flowerBean.strokeColor = bean.strokeColor
        flowerBean.strokeWidth = bean.strokeWidth
        flowerBean.font = bean.font
        flowerBean.maxLines = bean.maxLines
        flowerBean.maxLength = bean.maxLength
        flowerBean.textStyle = bean.textStyle
        flowerBean.rightPadding = bean.rightPadding
        flowerBean.leftPadding = bean.leftPadding
        flowerBean.lineSpan = bean.lineSpan
        flowerBean.letterSpacing = bean.letterSpacing
        flowerBean.shadowColor = bean.shadowColor
        flowerBean.shadowDx = bean.shadowDx
        flowerBean.shadowDy =  bean.shadowDy
        flowerBean.shadowRadius = bean.shadowRadius
        flowerBean.shadowPadding = bean.shadowPadding
    }

    // Allows the popup to be as tall as the app height reported by XPopupUtils.
    override fun getMaxHeight(): Int {
        return XPopupUtils.getAppHeight(context)
    }

    override fun onDismiss() {
        super.onDismiss()
        // True for back, outside tap or any other close that is not a confirm or delete, so
        // leaving without confirming removes the flower.
        if (deleteOnDismiss) {
            listener.deleFlower()
        } else {
            waterShow.removeAllViews()
        }
    }

    // A height greater than 0 means the keyboard is shown. clear() drops all old constraints on
    // waterShow so the two layouts never mix. When the keyboard is shown, the preview wraps its
    // height and its bottom sits 50 density-scaled units above flowerRV. When hidden, it stretches
    // between the parent top and flowerRV.
    override fun onKeyboardHeightChange(height: Int) {
        val c = ConstraintSet()
        c.clone(cl_root)
        // keyboard shown: keep the preview just above the list; hidden: fill the space above it
        if (height > 0) {
            c.clear(waterShow.id)
            c.centerHorizontally(waterShow.id, ConstraintSet.PARENT_ID)
            c.connect(waterShow.id, ConstraintSet.BOTTOM, flowerRV.id, ConstraintSet.TOP, DisplayUtils.scaleByDensity(50))
            c.constrainHeight(waterShow.id, ConstraintSet.WRAP_CONTENT)
        } else {
            c.clear(waterShow.id)
            c.centerHorizontally(waterShow.id, ConstraintSet.PARENT_ID)
            c.connect(waterShow.id, ConstraintSet.BOTTOM, flowerRV.id, ConstraintSet.TOP)
            c.connect(waterShow.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            c.constrainHeight(waterShow.id, ConstraintSet.MATCH_CONSTRAINT)
        }
        c.applyTo(cl_root)
        // Only below SDK 30 does this popup shift itself up by the keyboard height.
        if (Build.VERSION.SDK_INT < 30) {
            XPopupUtils.moveUpToKeyboard(height, this)
        }
        keyboardShowing = height != 0
    }

    companion object {
        /**
         * Each call builds a fresh popup: it moves up with the keyboard, cannot be dragged, opens
         * the soft input at once and is destroyed on dismiss.
         */
        fun show(context: Context, inputBean: WaterFlowerTextBean, lis: FlowerTextBase2) {
            val pop = PopEditFlowerText(context, inputBean, lis)
            XPopup.Builder(context).moveUpToKeyboard(true).enableDrag(false).autoOpenSoftInput(true).isDestroyOnDismiss(true).asCustom(pop).show()
        }
    }
}
