/*
 * Switches the search screen between a searching label and a search-end panel. A request made
 * before the view exists is stored as a pending flag, which onViewCreated replays. Each request
 * clears the other's pending flag, and searchEnded records which state was last applied to the
 * view.
 */
package com.norsalor.camera.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.norsalor.camera.R

class AlbumSearchFragment : Fragment() {
    // Pending states are applied in onViewCreated when requested before the view exists
    var pendingShowSearchEnd = false
    var pendingShowSearching = false
    /**
     * Stays false while a search-end request is only pending, and becomes true once the panel is
     * actually shown.
     */
    var searchEnded = false
    fun showSearchEnd() {
        if (view == null) {
            pendingShowSearchEnd = true
            pendingShowSearching = false
            return
        }
        view?.findViewById<LinearLayout>(R.id.ll_search_end)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.tv_searching)?.visibility = View.INVISIBLE
        pendingShowSearchEnd = false
        searchEnded = true
    }

    fun showSearching() {
        if (view == null) {
            pendingShowSearching = true
            pendingShowSearchEnd = false
            return
        }
        view?.findViewById<LinearLayout>(R.id.ll_search_end)?.visibility = View.INVISIBLE
        view?.findViewById<TextView>(R.id.tv_searching)?.visibility = View.VISIBLE
        pendingShowSearching = false
        searchEnded = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the root's layout_ attributes are not resolved against the
        // container, and the fragment manager attaches the view itself.
        return inflater.inflate(R.layout.fragment_album_search, null, false)
    }

    /**
     * Only the latest state requested before the view existed is pending, so at most one of these
     * applies.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (pendingShowSearching) {
            showSearching()
        }
        if (pendingShowSearchEnd) {
            showSearchEnd()
        }
    }
}
