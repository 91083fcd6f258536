/*
 * Renders each ConfigurationItemModel as one row of the single row_configuration layout, showing
 * its name, value and type icon. A tap on a row is forwarded with its model to the listener passed
 * to the constructor.
 */
package com.veldetro.configuration.ui.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.veldetro.infrastructure.adapter.BaseListAdapter
import com.veldetro.infrastructure.goneIfEmpty
import com.veldetro.utility.IdResources
import com.veldetro.utility.LayoutIds

internal open class ConfigurationAdapter(val listener: (ConfigurationItemModel) -> Unit) :
    BaseListAdapter<ConfigurationItemModel>() {

    override fun getItemViewType(position: Int, item: ConfigurationItemModel) = LayoutIds.row_configuration

    override fun createViewHolder(view: View, viewType: Int) = ViewHolder(view)

    inner class ViewHolder(view: View) : BaseListAdapter.BaseViewHolder<ConfigurationItemModel>(view) {
        override fun bind(item: ConfigurationItemModel) = with(itemView) {
            isEnabled = item.isEnabled
            // Disabled rows are dimmed to 34% opacity and their view is set disabled.
            alpha = if (item.isEnabled) 1f else 0.34f

            with(item) {
                findViewById<TextView>(IdResources.tv_row_config_title).apply { text = configurationName }
                with(findViewById<TextView>(IdResources.tv_row_config_value)) {
                    text = configurationValue
                    goneIfEmpty()
                }
                // settingType is 0 for setting types the model does not map.
                findViewById<ImageView>(IdResources.iv_row_config_icon).setImageResource(settingType)
                // Attached to every row; on a disabled row, the view's isEnabled being false keeps
                // touches from triggering the click.
                setOnClickListener { listener(item) }
            }
        }
    }
}
