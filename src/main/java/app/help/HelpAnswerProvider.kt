package app.help

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norsalor.camera.R
import d.c.a.c_2
import d.e.a.a.a.e.c.b_2

class HelpAnswerProvider : d.e.a.a.a.i.b_2() {

    /**
     * Returns 2, where HelpQuestionProvider returns 1.
     */
    override fun h(): Int = 2

    override fun i(): Int = R.layout.item_question_answer

    override fun a(helper: BaseViewHolder, item: b_2) {
        // Any item other than HelpAnswerItem throws ClassCastException here.
        val imgId = (item as HelpAnswerItem).imgId
        c_2.v(g()).x(imgId).S(Int.MIN_VALUE).v0(helper.getView<ImageView>(R.id.iv_question_answer))
    }
}
