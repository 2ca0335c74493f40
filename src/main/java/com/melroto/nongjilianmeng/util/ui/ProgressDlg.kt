/*
 * Builder that inflates dialog_progress, writes the message into it and returns a non-cancelable
 * AlertDialog without showing it. LoadingTransformer shows the dialog and ResultObserver dismisses
 * it.
 */
package com.melroto.nongjilianmeng.util.ui

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.widget.TextView
import com.melroto.nongjilianmeng.R

/**
 * 描述：加载中对话框（转圈 + 一行文字），不可取消，由请求结束时关闭
 */
class ProgressDlg {

    class Builder(private val context: Context) {
        /**
         * Empty by default, so without setContent the text line stays blank.
         */
        private var content = ""

        /** 提示文字，如"加载中" */
        fun setContent(content: String): Builder {
            this.content = content
            return this
        }

        /** 只创建，不show */
        fun build(): AlertDialog {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null, false)
            // The safe call means a layout without tv_dialog_msg simply gets no text instead of
            // crashing.
            view.findViewById<TextView>(R.id.tv_dialog_msg)?.text = content
            val dialog = AlertDialog.Builder(context).setView(view).create()
            // Together with the next line, neither the back key nor an outside tap closes the
            // dialog; only a dismiss() from code does.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }
    }
}
