/*
 * A bottom popup that hands its emptyEditCons container to the onShowing callback for the caller
 * to fill. It also shows a horizontal emoji row that inserts into whichever EditText has focus. On
 * keyboard height changes, the row is shown only while the keyboard is up and a text-class field
 * is focused. Dismissal is reported through disMissing.
 */
package com.norsalor.camera.watermask.pops

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norsalor.camera.R
import com.norsalor.camera.watermask.rv.EmojiAdapter
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

class PopBottomEditView(
    context: Context,
    private val onShowing: (ViewGroup) -> Unit,
    private val disMissing: () -> Unit
) : BottomPopupView(
    context
){
    // 记录键盘状态
    var keyBoardShow = false
    // 插入表情的方法
    @SuppressLint("SetTextI18n")
    fun insertEmoji(emoji: String) {
        // 获取当前焦点的 EditText
        val editTextList: ArrayList<EditText> = arrayListOf()
        XPopupUtils.findAllEditText(editTextList, this)
        val targetEdit = editTextList.find { it.isFocused }
        // Masking keeps only the input class, so a TYPE_CLASS_TEXT field with the multi-line flag
        // still counts as text. Number or phone fields are rejected, and the emoji row is hidden.
        val inputType = targetEdit?.let { it.inputType and InputType.TYPE_MASK_CLASS } ?: 0xa0
        if (targetEdit == null || (inputType != InputType.TYPE_CLASS_TEXT && inputType != InputType.TYPE_NULL)) {
            findViewById<ViewGroup>(R.id.rv_emoji).visibility=View.INVISIBLE
            return
        }
        val cursorPosition = targetEdit.selectionStart
        // 获取当前 EditText 的文本并插入表情
        val editable = targetEdit.editableText
        // Inserts at the cursor when it is inside the text, otherwise appends. For "abc" with the
        // cursor at 1, the result is a, then the emoji, then bc; a cursor at 3 or -1 appends. Any
        // selected text is not replaced.
        if (cursorPosition >= 0 && cursorPosition < editable.length) {
            editable.insert(cursorPosition, emoji)
        } else {
            editable.append(emoji)
        }
    }

    override fun getMaxHeight(): Int {
        // Lets the popup grow up to the full app height.
        return XPopupUtils.getAppHeight(context)
    }

    override fun onDismiss() {
        super.onDismiss()
        disMissing.invoke()
    }

    override fun onCreate() {
        super.onCreate()
        val rv=findViewById<RecyclerView>(R.id.rv_emoji)
        onShowing(findViewById(R.id.emptyEditCons))
        rv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL,false)
        rv.adapter = EmojiAdapter().apply {
            setOnItemClickListener { _, _, i ->
                insertEmoji(data[i])
            }
        }
    }

    // 键盘弹出状态改变的回调
    override fun onKeyboardHeightChange(keyboardHeight: Int) {
        if (keyboardHeight != 0) {
            val editTextList = arrayListOf<EditText>()
            XPopupUtils.findAllEditText(editTextList, this)
            val targetEdit = editTextList.find { it.isFocused }
            val inputType = targetEdit?.let { it.inputType and InputType.TYPE_MASK_CLASS } ?: 0xa0
            if (targetEdit == null || (inputType != InputType.TYPE_CLASS_TEXT && inputType != InputType.TYPE_NULL)) {
                findViewById<ViewGroup>(R.id.rv_emoji).visibility=View.INVISIBLE
            }else {
                findViewById<ViewGroup>(R.id.rv_emoji).visibility=View.VISIBLE
            }
        }else{
            findViewById<ViewGroup>(R.id.rv_emoji).visibility=View.INVISIBLE
        }
        // 调整布局
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {

            // The popup is moved up by the keyboard height here only below Android R.
            XPopupUtils.moveUpToKeyboard(keyboardHeight, this)
        }
        // Any non-zero height counts as the keyboard being shown.
        keyBoardShow = (keyboardHeight != 0);
    }


    override fun getImplLayoutId(): Int {
        return R.layout.view_bottom_edit
    }
}
