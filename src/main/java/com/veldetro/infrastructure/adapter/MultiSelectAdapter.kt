/*
 * Lists named checkboxes whose ticks are written straight into their item objects. The items list
 * itself therefore holds the selection, and getSelectedNames reads it back.
 */
package com.veldetro.infrastructure.adapter

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import com.veldetro.utility.IdResources
import com.veldetro.utility.LayoutIds

internal class MultiSelectAdapter : BaseListAdapter<MultiSelectAdapter.MultiSelectItem>() {

    class MultiSelectViewHolder(view: View) : BaseViewHolder<MultiSelectItem>(view) {

        private class MultiSelectCheckListener(private val item: MultiSelectItem) :
            CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                item.isSelected = isChecked
            }
        }

        override fun bind(item: MultiSelectItem) {
            itemView.findViewById<AppCompatCheckBox>(IdResources.row_multiselect_cb)
                .apply {
                    // The new listener is attached before isChecked is set. When a recycled row's
                    // box changes state, the new item receives the value, not the previous one.
                    setOnCheckedChangeListener(MultiSelectCheckListener(item))

                    text = item.name
                    isChecked = item.isSelected
                }
        }
    }

    data class MultiSelectItem(
        val name: String,
        var isSelected: Boolean
    )

    override fun getItemViewType(position: Int, item: MultiSelectItem): Int {
        return LayoutIds.row_multiselect
    }

    override fun createViewHolder(view: View, viewType: Int): MultiSelectViewHolder {
        return MultiSelectViewHolder(view)
    }

    /**
     * Returns the names of ticked items as a set, so duplicate names collapse: rows a on, b off
     * and a on give {a}.
     */
    fun getSelectedNames(): Set<String> {
        return items.filter { item ->
            item.isSelected
        }.map { item ->
            item.name
        }.toSet()
    }
}
