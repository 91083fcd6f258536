/*
 * Shows a short list of ScanAction rows, and each row reports its own action to the click listener
 * when it is tapped. Each action has its own view type and layout: the not-present row uses the
 * layout id given to the constructor, and the scan row uses a fixed layout. Click handling is
 * wired once when a holder is created, because the rows carry no per-item data to bind.
 */
package com.veldetro.myq.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.model.utils.ScanAction

class CategoryPickerAdapter(@LayoutRes private val layoutResId: Int, private val clickListener: (ScanAction) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replacing the list redraws every row, because the setter calls notifyDataSetChanged with no
     * diffing.
     */
    var categories: List<ScanAction> = emptyList()
    set(value) {
        field = value
        notifyDataSetChanged()
    }

    override fun getItemCount() = categories.size

    /**
     * This when has no else branch, so it compiles only while it covers every ScanAction value.
     * Adding a new action forces a new view type here and in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int) = when(categories[position]) {
        ScanAction.CATEGORY_NOT_PRESENT -> Companion.CATEGORY_NOT_PRESENT
        ScanAction.SCAN_QR_CODE -> Companion.SCAN_QR_CODE
    }

    /**
     * Intentionally empty: each holder's content and listener are already fixed when it is
     * created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // A view type outside the two companion constants throws, which cannot happen while
        // getItemViewType returns only those values.
        return when(viewType) {
            Companion.CATEGORY_NOT_PRESENT -> CategoryNotPresentViewHolder(inflater.inflate(layoutResId, parent, false), clickListener)
            Companion.SCAN_QR_CODE -> ScanQrViewHolder(inflater.inflate(R.layout.item_device_category_scan_qr, parent, false), clickListener)
            else -> throw IllegalStateException("Unrecognized viewType")
        }
    }

    class ScanQrViewHolder(itemView: View, clickListener: (ScanAction) -> Unit) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<View>(R.id.button_scan_qr_code).setOnClickListener {
                clickListener(ScanAction.SCAN_QR_CODE)
            }
        }
    }

    class CategoryNotPresentViewHolder(itemView: View, clickListener: (ScanAction) -> Unit) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                clickListener(ScanAction.CATEGORY_NOT_PRESENT)
            }
        }
    }

    companion object {
        private const val CATEGORY_NOT_PRESENT = 0
        private const val SCAN_QR_CODE = 1
    }
}
