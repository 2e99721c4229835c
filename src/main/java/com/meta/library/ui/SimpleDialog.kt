/*
 * A dialog fragment configured by chained setters before it is shown. It inflates a layout, wires
 * one click listener per view id and passes the inflated view to an optional listener. The setters
 * only store values in fields. `onCreateDialog` and `onCreateView` read those fields later, so
 * every setter must run before `show`.
 */
package com.meta.library.ui

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * A dialog that shows a layout and calls a listener for each view id it is given.
 */
class SimpleDialog : DialogFragment() {

    interface OnDialogLifeListener {
        fun onLayout(contentView: View)
    }

    companion object {
        fun newInstance() = SimpleDialog()
    }

    private var layoutId = 0
    private var autoDismiss = false
    private var clickOutsideDismiss = true
    private var clickBackDismiss = true
    /**
     * Keyed by view id, so putting a second listener for the same id replaces the first.
     */
    private val clickListeners = mutableMapOf<Int, View.OnClickListener>()
    private var lifeListener: OnDialogLifeListener? = null

    fun setLayoutId(layoutId: Int) = apply { this.layoutId = layoutId }

    /** Whether a click on a view with a listener also closes the dialog. */
    fun setAutoDismiss(autoDismiss: Boolean) = apply { this.autoDismiss = autoDismiss }

    fun setClickOutsideDismiss(dismiss: Boolean) = apply { clickOutsideDismiss = dismiss }

    fun setClickBackDismiss(dismiss: Boolean) = apply { clickBackDismiss = dismiss }

    fun putClickListener(id: Int, listener: View.OnClickListener) = apply { clickListeners[id] = listener }

    fun setOnDialogLifeListener(listener: OnDialogLifeListener) = apply { lifeListener = listener }

    fun show(activity: FragmentActivity) = show(activity.supportFragmentManager, "SimpleDialog")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here because `onCreateDialog` runs after `onCreate`, and the style must be in place
        // by then.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(clickOutsideDismiss)
            if (!clickBackDismiss) {
                // Returning true for back consumes both the key down and key up, so back never
                // cancels the dialog. Other keys pass through.
                setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView = inflater.inflate(layoutId, container, false)
        for ((id, listener) in clickListeners) {
            // Throws if an id with a listener is not in the inflated layout.
            contentView.findViewById<View>(id)!!.setOnClickListener {
                listener.onClick(it)
                if (autoDismiss) dismiss()
            }
        }
        // Runs after the click listeners are set, so the listener sees a fully wired view.
        lifeListener?.onLayout(contentView)
        return contentView
    }
}
