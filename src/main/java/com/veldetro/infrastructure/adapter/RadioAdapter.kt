package com.veldetro.infrastructure.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import com.veldetro.utility.IdResources
import com.veldetro.utility.LayoutIds

/**
 * Clicks keep at most one row checked; onChangeListener gets the clicked position only when the
 * checked row changes.
 */
internal class RadioAdapter(
    val onChangeListener: (position: Int) -> Unit
) : BaseListAdapter<RadioAdapter.RadioModel>() {

    data class RadioModel(
        val text: CharSequence,
        var isChecked: Boolean
    )

    inner class RadioViewHolder(view: View) : BaseViewHolder<RadioModel>(view) {

        /**
         * Looked up once per holder rather than on every bind.
         */
        private val radioButton: AppCompatRadioButton = view.findViewById(IdResources.row_radio_button)

        override fun bind(item: RadioModel) {
            radioButton.text = item.text
            radioButton.isChecked = item.isChecked

            // Re-set on each bind so it acts on the item currently bound to this recycled row.
            radioButton.setOnClickListener {
                if (!item.isChecked) {
                    // Set all checks in the list to false except for the selected.
                    items.setChecked(item)

                    // Rebind every row so the previously checked one shows as unchecked.
                    notifyItemRangeChanged(0, itemCount)

                    // Fire onChange callback only if the check is different.
                    onChangeListener(adapterPosition)
                }
            }
        }
    }

    override fun getItemViewType(position: Int, item: RadioModel): Int {
        return LayoutIds.row_radio
    }

    override fun createViewHolder(view: View, viewType: Int): RadioViewHolder {
        return RadioViewHolder(view)
    }

    private fun MutableList<RadioModel>.setChecked(item: RadioModel) {
        // Uses reference identity, so only the clicked row matches even when rows share text
        // and checked state.
        this.forEach { it.isChecked = (it === item) }
    }
}
