/*
 * Shows a full-screen popup for choosing a filter from a horizontal list and setting its intensity
 * with a seek bar. Each choice is saved through FilterStore and passed on to the host when the
 * context is a BaseActivity. showPopup inflates the layout and wires the window, list and
 * listeners, so it must run before anything else touches the lateinit rootView or manager. A
 * shared Handler hides the title and description four seconds after they appear. Dismissal tears
 * down the handler and the manager's listener, and the next showPopup builds a new handler.
 */
package app.filter.popup

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norsalor.camera.R
import com.norsalor.camera.adapters.FiltersAdapter
import com.norsalor.camera.base.BaseActivity
import com.norsalor.camera.sp.FilterBean
import com.norsalor.camera.view.CenterLayoutManager
import com.norsalor.camera.view.ScrollText
import app.radio.switchmapall.DismissablePopupWindow
import app.settings.FilterStore
import app.util.DisplayUtils
import app.util.TrackingState
import com.chad.library.adapter.base.listener.OnItemClickListener

class FilterPopup(private val mContext: Context) : PopupWindow.OnDismissListener, DismissablePopupWindow.DismissCallback {

    /**
     * Created anew on every showPopup call; onDismiss and onDismiss2 act on the latest instance.
     */
    private lateinit var mPopupWindow: DismissablePopupWindow
    private lateinit var manager: CenterLayoutManager
    // Hides the filter title and description once a delayed message arrives
    private var messageHandler: Handler? = newMessageHandler()

    /**
     * Any message hides both texts; returning true marks the message as handled.
     */
    private fun newMessageHandler() = Handler(Handler.Callback {
        rootView.findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
        rootView.findViewById<ScrollText>(R.id.tv_des).visibility = View.INVISIBLE
        true
    })

    /**
     * A topMargin of 0 keeps the description's margin from the layout file, and any other value
     * overrides it in pixels as given.
     */
    fun showPopup(topMargin: Int = 0) {
        TrackingState.trackEvent(mContext, "PopFilterOpen")

        rootView = LayoutInflater.from(mContext).inflate(R.layout.pop_filter_layout, null)
        if (topMargin != 0) {
            val desLayoutParams = rootView.findViewById<ScrollText>(R.id.tv_des).layoutParams as ConstraintLayout.LayoutParams
            desLayoutParams.topMargin = topMargin
            rootView.findViewById<ScrollText>(R.id.tv_des).layoutParams = desLayoutParams
        }

        // Cancels a hide still pending from an earlier showing, and rebuilds the handler if
        // onDismiss set it to null.
        messageHandler?.removeMessages(1)
        if (messageHandler == null) messageHandler = newMessageHandler()
        mPopupWindow = DismissablePopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            isOutsideTouchable = true
        }
        mPopupWindow.setOnDismissListener(this)
        mPopupWindow.setListener(this)
        mPopupWindow.animationStyle = 2131821265
        mPopupWindow.setBackgroundDrawable(BitmapDrawable())
        // The window sits at the bottom with a 96 dp offset, converted to pixels for the call.
        mPopupWindow.showAtLocation(rootView.rootView, Gravity.BOTTOM, 0, DisplayUtils.dpToPx(96f))

        val filterRv = rootView.findViewById<RecyclerView>(R.id.filterRv)
        manager = CenterLayoutManager(mContext, RecyclerView.HORIZONTAL, false).apply {
            setListener(DescriptionScrollListener(filterRv))
        }
        filterRv.layoutManager = manager
        val filterAdapter = FiltersAdapter(FilterStore.filters).also {
            it.setOnItemClickListener(filterClickListener)
        }
        filterRv.adapter = filterAdapter

        val index = FilterStore.getSelectedFilterIndex()
        // Scrolls the list so the stored selection comes into view when the popup opens.
        manager.smoothScrollToPosition(filterRv, RecyclerView.State(), index)

        rootView.findViewById<View>(R.id.filterRoot).setOnClickListener {
            mPopupWindow.dismiss()
        }

        rootView.findViewById<View>(R.id.ivClose).setOnClickListener {
            mPopupWindow.dismiss()
        }

        // A selected id of 0 counts as no filter, so the seek bar, title and description are
        // hidden.
        val hasSelectedFilter = FilterStore.getSelectedFilterId() != 0
        setViewVisibility(rootView.rootView.findViewById(R.id.filterSB), hasSelectedFilter)
        setViewVisibility(rootView.rootView.findViewById(R.id.tv_des), hasSelectedFilter)
        setViewVisibility(rootView.rootView.findViewById(R.id.tv_title), hasSelectedFilter)
        rootView.rootView.findViewById<SeekBar>(R.id.filterSB).setOnSeekBarChangeListener(intensityListener)

        // Intensity is a fraction scaled to the bar, for example 0.75 becomes 75. The listener is
        // attached first, so a changed value here runs onProgressChanged and writes the same
        // intensity back.
        rootView.rootView.findViewById<SeekBar>(R.id.filterSB).progress = (currentFilter.intensity * 100).toInt()
        rootView.rootView.findViewById<TextView>(R.id.tv_title).text = "— ${currentFilter.name} —"
        rootView.rootView.findViewById<ScrollText>(R.id.tv_des).text = currentFilter.des

        if (hasSelectedFilter) {
            messageHandler?.sendEmptyMessageDelayed(1, 4000)
        }
    }

    private lateinit var rootView: View
    /**
     * Read from the store when the popup object is built; only the item click listener replaces
     * it.
     */
    private var currentFilter: FilterBean = FilterStore.getSelectedFilter()

    /**
     * On a tap this cancels the pending hide and stores the new selection. It then refreshes the
     * bar and texts, centres the tapped item and applies the effect to the host. Finally it
     * restarts the four-second hide unless the no-filter id 0 was chosen.
     */
    private var filterClickListener = OnItemClickListener { adapter, _, position ->
        messageHandler?.removeMessages(1)
        currentFilter = FilterStore.selectFilter(position)

        val showName = FilterStore.getSelectedFilterId() != 0
        setViewVisibility(rootView.findViewById(R.id.filterSB), showName)
        setViewVisibility(rootView.findViewById(R.id.tv_des), showName)
        setViewVisibility(rootView.findViewById(R.id.tv_title), showName)
        rootView.findViewById<SeekBar>(R.id.filterSB).progress = (currentFilter.intensity * 100).toInt()
        rootView.findViewById<TextView>(R.id.tv_title).text = "- ${currentFilter.name} -"
        rootView.findViewById<ScrollText>(R.id.tv_des).text = currentFilter.des
        manager.smoothScrollToPosition(rootView.findViewById(R.id.filterRv), RecyclerView.State(), position)
        updateActivityFilter()

        (adapter as FiltersAdapter).setList(FilterStore.filters)
        adapter.notifyItemRangeChanged(0, FilterStore.filters.size)

        if (showName) {
            messageHandler?.sendEmptyMessageDelayed(1, 4000)
        }
    }

    private val intensityListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}

        override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        // The value is saved for the current filter by name, for example progress 40 is stored as
        // 0.4.
        override fun onProgressChanged(bubbleSeekBar: SeekBar, progress: Int, fromUser: Boolean) {
            saveIntensity(currentFilter.name, progress / 100f)
        }
    }

    /**
     * Builds the effect from the store's selection rather than currentFilter, so it always matches
     * what selectFilter saved.
     */
    private fun updateActivityFilter() {
        if (mContext is BaseActivity) {
            val createEffect = FilterStore.createEffect(FilterStore.getSelectedFilter())
            mContext.applyFilter(createEffect)
        }
    }

    /**
     * Persists the value first and then updates a BaseActivity host live; other contexts only get
     * the stored value.
     */
    private fun saveIntensity(name: String, toFloat: Float) {
        FilterStore.setIntensityByName(name, toFloat)
        if (mContext is BaseActivity) {
            mContext.setFilterIntensity(toFloat)
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so hidden views keep their space and the layout does not
     * shift.
     */
    private fun setViewVisibility(view: View, isShowName: Boolean) {
        if (isShowName) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.INVISIBLE
        }
    }

    /**
     * Stops the description animation, detaches the position listener and drops all pending hide
     * messages, so no callback reaches the old views.
     */
    override fun onDismiss() {
        rootView.findViewById<ScrollText>(R.id.tv_des).cancelAnimation()
        manager.setListener(null)
        messageHandler?.removeCallbacksAndMessages(null)
        messageHandler = null
    }

    /**
     * Hides both texts right away when DismissablePopupWindow signals its own dismissal.
     */
    override fun onDismiss2() {
        rootView.findViewById<ScrollText>(R.id.tv_des).visibility = View.INVISIBLE
        rootView.findViewById<TextView>(R.id.tv_title).visibility = View.INVISIBLE
    }

    /**
     * For each position the layout manager reports, slides the description in for that position.
     */
    class DescriptionScrollListener(private val recyclerView: RecyclerView) : CenterLayoutManager.PositionListener {
        override fun onPosition(position: Int) {
            recyclerView.rootView.findViewById<ScrollText>(R.id.tv_des).slideIn(position)
        }
    }

}
