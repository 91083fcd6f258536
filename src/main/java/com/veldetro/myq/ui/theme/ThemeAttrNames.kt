package com.veldetro.myq.ui.theme

import android.content.Context
import com.veldetro.myq.ui.AttrIds

/**
 * Returns the entry name of the attribute at index [id] of the theme extension styleable.
 *
 * @param id The index of the attribute in the theme extension styleable.
 * @return The resource entry name of that attribute.
 */
fun getAttrName(context: Context, id: Int): String = context.resources.getResourceEntryName(AttrIds.myQThemeExtension[id])
