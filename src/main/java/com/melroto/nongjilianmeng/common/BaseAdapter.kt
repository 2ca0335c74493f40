/*
 * Generic RecyclerView adapter that inflates one layout per row, sends clicks and long clicks to
 * callbacks, and leaves row filling to bindItem. It can track a check box per row:
 * enableRecyclerSelection gives single choice and enableListSelection gives multiple choice. Both
 * modes cast items to SelectModel and treat its isSelected flag as the row state. The mode must be
 * set before rows bind, because onBindViewHolder reads checkBoxId and toggleOnClick.
 */
package com.melroto.nongjilianmeng.common

import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import com.melroto.nongjilianmeng.model.SelectModel
import com.melroto.nongjilianmeng.util.ui.ViewUtils

abstract class BaseAdapter<T>(@LayoutRes private val layoutRes: Int) : RecyclerView.Adapter<BaseViewHolder>() {


    var items: List<T> = arrayListOf()
        set(value) {
            field = value
            // Resetting selectedPosition keeps an index from the old list from pointing into the
            // new one; notifyDataSetChanged then rebinds every row.
            selectedPosition = RecyclerView.NO_POSITION
            notifyDataSetChanged()
        }

    var onItemClick: (item: T) -> Unit = {}
    var onItemLongClick: (item: T) -> Unit = {}


    // true: single choice over the RecyclerView, false: multiple choice
    private var recyclerMode: Boolean = false

    /**
     * Set only by enableRecyclerSelection, and selectSingle reads it, so single choice must be
     * turned on through that call.
     */
    private lateinit var recyclerView: RecyclerView


    // true: a click on the item toggles its check box
    private var toggleOnClick: Boolean = false


    /**
     * While this is View.NO_ID, onBindViewHolder skips all check box handling.
     */
    @IdRes
    private var checkBoxId: Int = View.NO_ID

    /**
     * Index of the one chosen row in single mode, or NO_POSITION when none is chosen.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Shared list: selectedItems clears and refills it on every read, and toggleMultiSelect adds
     * and removes entries between reads.
     */
    private val selection = ArrayList<SelectModel>()


    /**
     * Single mode returns the item at selectedPosition; multiple mode collects, in list order,
     * every item whose isSelected is true.
     */
    val selectedItems: ArrayList<in SelectModel>
        get() {
            selection.clear()
            if (recyclerMode) {
                selection.add(items[selectedPosition] as SelectModel)
            } else {
                for (item in items as ArrayList<SelectModel>) {
                    if (item.isSelected) selection.add(item)

                }
            }
            return selection
        }
    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // with(ViewUtils) brings ViewUtils' inflate extension into scope for parent.
        return BaseViewHolder(with(ViewUtils) { parent.inflate(layoutRes) })
    }

    // Unchecks the previously selected item and checks the one at position
    private fun selectSingle(holder: BaseViewHolder, position: Int) {
        // The previous row may be off screen, so its holder can be null. It is then rebound
        // through notifyItemChanged, which reads the isSelected cleared here first.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            (items[selectedPosition] as SelectModel).isSelected = false
            val previousBox: CheckBox? = (recyclerView
                .findViewHolderForLayoutPosition(selectedPosition) as BaseViewHolder?)
                ?.getViewById<CheckBox>(checkBoxId)
            if (previousBox == null) {
                notifyItemChanged(selectedPosition)
            } else {
                previousBox.isChecked = false
            }
        }
        // Example: row 2 is chosen and row 5 is clicked. Item 2's flag is cleared, and its box is
        // unchecked or row 2 is rebound; then selectedPosition becomes 5 and row 5's box is
        // checked.
        selectedPosition = position
        (items[selectedPosition] as SelectModel).isSelected = true
        holder.getViewById<CheckBox>(checkBoxId).isChecked = true
    }

    /**
     * With toggleOnClick the box is flipped first, and its new state decides the rest. Example: an
     * unchecked box becomes checked, so the item joins selection and isSelected becomes true.
     */
    private fun toggleMultiSelect(holder: BaseViewHolder, position: Int) {
        val box: CheckBox = holder.getViewById<CheckBox>(checkBoxId)
        if (toggleOnClick) {
            box.isChecked = !box.isChecked
        }
        if (box.isChecked) {
            selection.add(items[position] as SelectModel)
        } else {
            selection.remove(items[position] as SelectModel)
        }
        (items[position] as SelectModel).isSelected = box.isChecked
    }



    fun enableRecyclerSelection(
        recyclerView: RecyclerView,
        @IdRes checkBoxId: Int,
        toggleOnClick: Boolean
    ) {
        // Stored so selectSingle can look up the previous row's holder.
        this.recyclerView = recyclerView
        this.checkBoxId = checkBoxId
        this.recyclerMode = true
        this.toggleOnClick = toggleOnClick
    }

    /**
     * Multiple choice never looks up other rows, so no RecyclerView is needed.
     */
    fun enableListSelection(@IdRes checkBoxId: Int, toggleOnClick: Boolean) {
        this.checkBoxId = checkBoxId
        this.recyclerMode = false
        this.toggleOnClick = toggleOnClick
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = items[holder.adapterPosition]
        if (checkBoxId != View.NO_ID) {
            // When item clicks toggle the box, the box itself takes no clicks; otherwise its changes are followed
            if (toggleOnClick) {
                // The box ignores taps, so the row's click listener does the toggling.
                holder.getViewById<CheckBox>(checkBoxId).isClickable = false
            } else {
                holder.getViewById<CheckBox>(checkBoxId)
                    .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                            if (recyclerMode) {
                                // Binding and selectSingle set boxes to their items' flags; only a
                                // box that differs from its item's flag was changed by the user.
                                if (isChecked != (items[holder.adapterPosition] as SelectModel).isSelected)
                                    selectSingle(holder, holder.adapterPosition)
                            } else {
                                toggleMultiSelect(holder, holder.adapterPosition)
                            }
                        }
                    })
            }
            val currentBox: CheckBox = holder.getViewById<CheckBox>(checkBoxId)
            // Every bind sets the box from the item's flag, so a recycled holder shows this row's
            // state rather than the previous one.
            currentBox.isChecked = (item as SelectModel).isSelected
        }
        holder.itemView
            .setOnClickListener {
                // True only when a box id is set and toggleOnClick is on; onItemClick fires
                // afterwards in every case.
                if (!(checkBoxId == View.NO_ID || !toggleOnClick)) {
                    if (recyclerMode) {
                        selectSingle(holder, holder.adapterPosition)
                    } else {
                        toggleMultiSelect(holder, holder.adapterPosition)
                    }
                }
                onItemClick(items[holder.adapterPosition])
            }
        holder.itemView
            .setOnLongClickListener {
                onItemLongClick(items[holder.adapterPosition])
                // Returning true consumes the long press, so no normal click follows it.
                true
            }
        // Runs last, after selection and click wiring.
        bindItem(holder, item)
    }

    /**
     * Subclasses fill the row's views from item here.
     */
    abstract fun bindItem(holder: BaseViewHolder, item: T)
}
