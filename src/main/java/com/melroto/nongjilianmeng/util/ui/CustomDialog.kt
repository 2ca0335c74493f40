/*
 * Builds an AlertDialog around the dialog_custom layout, with an optional title and two buttons
 * whose text and click handlers are set before create(). Each handler receives the dialog made by
 * create() and reads it only at click time, so create() must have run before a button is clicked.
 */
package com.melroto.nongjilianmeng.util.ui

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.melroto.nongjilianmeng.R

class CustomDialog{


    class Builder (context: Context){
        /**
         * This is lazy, but the builder property below reads it during construction. So the layout
         * is inflated, with no parent, as soon as a Builder is made.
         */
        private val dialogView by lazy {
            LayoutInflater.from(context).inflate(R.layout.dialog_custom,null,false)
        }
        private val builder = AlertDialog.Builder(context).setView(dialogView)
        private lateinit var dialog:AlertDialog

        /**
         * The handler does not dismiss the dialog; the listener gets the dialog and decides what
         * to do with it.
         */
        fun setPositiveButton (listener:((AlertDialog)->Unit),text:String):Builder{
            dialogView.findViewById<Button>(R.id.btn_dialog_positive).text = text
            dialogView.findViewById<Button>(R.id.btn_dialog_positive).setOnClickListener{
                listener(dialog)
            }
            return this
        }

        fun setTitle(title: String): Builder {
            // Only this call makes the title visible, so a dialog built without setTitle keeps
            // whatever visibility the layout gives it.
            dialogView.findViewById<TextView>(R.id.tv_dialog_title).visibility = View.VISIBLE
            dialogView.findViewById<TextView>(R.id.tv_dialog_title).text = title
            return this
        }

        fun setNegativeButton (listener:((AlertDialog)->Unit),text:String):Builder{
            dialogView.findViewById<Button>(R.id.btn_dialog_negative).text = text
            dialogView.findViewById<Button>(R.id.btn_dialog_negative).setOnClickListener{
                listener(dialog)
            }
            return this
        }

        fun create():AlertDialog{
            // Stores the dialog for the click handlers. Calling create() again replaces it, so the
            // handlers then receive the newest dialog.
            dialog = builder.create()
            return dialog
        }

    }
}
