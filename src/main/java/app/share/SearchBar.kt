/*
 * Wires an EditText, a clear icon and a companion button into a search bar. Focus swaps the hint
 * and hides the button while editing, and text changes show the clear icon only while text exists.
 * The IME search action hides the keyboard, drops focus and reports the keyword, while the clear
 * icon empties the field and reports a clear only after a submitted search. A global layout
 * listener on the root view compares visible window heights to detect the keyboard closing and
 * clear focus.
 */
package app.share

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

class SearchBar(
    private val editText: EditText,
    private val imageView: ImageView,
    private val hideBtn: Button,
    private val listener: SearchListener
) {
    // Listener for layout changes
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            // The first pass sets the baseline and equal heights are skipped. A shrink of more
            // than 200 px, e.g. 2000 to 1200, only becomes the new baseline, so a later growth can
            // be measured against it.
            override fun onGlobalLayout() {
                val rect = Rect()
                editText.rootView.getWindowVisibleDisplayFrame(rect)
                val screenHeight = rect.height()
                if (keyboardHeight == 0) {
                    keyboardHeight = screenHeight
                } else {
                    if (keyboardHeight == screenHeight) {
                        return
                    }
                    if (keyboardHeight - screenHeight > 200) {
                        keyboardHeight = screenHeight
                        return
                    }
                    // Grew by more than 200 px: taken as the keyboard closing, so focus is
                    // dropped. The larger height becomes the baseline, e.g. 1200 to 2000 clears
                    // focus and stores 2000; changes of 200 px or less are ignored.
                    if (screenHeight - keyboardHeight > 200) {
                        keyboardHeight = screenHeight
                        editText.clearFocus()
                        return
                    }
                }
            }
        }

    /**
     * Zero means no baseline yet; the first layout pass fills it.
     */
    private var keyboardHeight = 0
    /**
     * True from an IME search until the clear icon is tapped, so onClear fires only for a query
     * that was submitted.
     */
    private var searchSubmitted = false

    init {
        editText.onFocusChangeListener =
            View.OnFocusChangeListener { view: View, hasFocus: kotlin.Boolean ->
                editText.setHint(if (hasFocus) "搜款式～搜价格～" else "搜索快速找款")
                if (hasFocus) {
                    setClearVisible((editText.text == null || editText.text.isEmpty()).not())
                    hideBtn.visibility = View.INVISIBLE
                } else {
                    setClearVisible((editText.text == null || editText.text.isEmpty()).not())
                    editText.clearFocus()
                    hideBtn.visibility = View.VISIBLE
                }
            }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: kotlin.Int,
                count: kotlin.Int,
                after: kotlin.Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: kotlin.Int,
                before: kotlin.Int,
                count: kotlin.Int
            ) {
                setClearVisible((editText.text == null || editText.text.isEmpty()).not())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: kotlin.Int, event: KeyEvent?): kotlin.Boolean {
                // Only the search action is consumed; returning false for other actions leaves
                // them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchSubmitted = true
                    // Focus is dropped before the callback, so the focus listener restores the
                    // idle hint and shows hideBtn before onSearch runs.
                    toggleKeyboard(false)
                    editText.clearFocus()
                    listener.onSearch(editText.text.toString())
                    return true
                }
                return false
            }
        })
        imageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // setText triggers onTextChanged, which hides the clear icon.
                editText.setText("")
                if (searchSubmitted) {
                    listener.onClear()
                    searchSubmitted = false
                }
            }
        })

        // Registered last, after every field is set, so the first callback sees keyboardHeight at
        // 0.
        editText.rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    private fun setClearVisible(visible: kotlin.Boolean) {
        if (visible) {
            imageView.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift.
            imageView.visibility = View.INVISIBLE
        }
    }

    private fun toggleKeyboard(show: kotlin.Boolean) {
        val inputMethodManager: InputMethodManager =
            editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (show.not()) {
            inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
        } else {
            // Showing is tried only when the editor is the IME's active view; this class itself
            // only calls the hide branch.
            if (inputMethodManager.isActive(editText)) {
                inputMethodManager.showSoftInput(editText, 0)
            }
        }
    }

    /**
     * Callbacks for the owner: onSearch receives the field text on an IME search, and onClear
     * follows a clear-icon tap after a submitted search.
     */
    interface SearchListener {

        fun onSearch(keyword: String)

        fun onClear()

    }
}
