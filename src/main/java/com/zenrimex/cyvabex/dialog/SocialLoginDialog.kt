package com.zenrimex.cyvabex.dialog

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.cyvabex.R
import io.reactivex.Observable

/**
 * The bottom sheet that offers the social accounts to log in with.
 */
object SocialLoginDialog {

    /**
     * The rows in their fixed order: Google (0), Facebook (1), Huawei (2).
     */
    @JvmStatic
    fun createAdapter(context: Context): SocialBottomSheetDialogAdapter {
        return SocialBottomSheetDialogAdapter(listOf(
            SocialItem(R.drawable.ic_google, context.getString(R.string.Google)),
            SocialItem(R.drawable.ic_facebook, context.getString(R.string.Facebook)),
            SocialItem(R.drawable.ic_huawei_pay, context.getString(R.string.Huawei))))
    }

    /**
     * Shows the sheet under the title and emits the position of the tapped row, or -1 when the
     * sheet is cancelled, then completes.
     */
    @JvmStatic
    fun show(context: Context, titleResId: Int, adapter: SocialBottomSheetDialogAdapter): Observable<Int> {
        return Observable.create { emitter ->
            val dialog = BottomSheetDialog(context)
            val content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            val title = TextView(context)
            title.setText(titleResId)
            content.addView(title)
            val list = RecyclerView(context)
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = adapter
            content.addView(list)
            adapter.setOnItemClickListener { _, _, position ->
                emitter.onNext(position)
                emitter.onComplete()
                dialog.dismiss()
            }
            dialog.setOnCancelListener {
                emitter.onNext(-1)
                emitter.onComplete()
            }
            emitter.setCancellable { dialog.dismiss() }
            dialog.setContentView(content)
            dialog.show()
        }
    }
}
