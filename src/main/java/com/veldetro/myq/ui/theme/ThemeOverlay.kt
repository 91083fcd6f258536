/*
 * Checks that a style resource supplies every attribute of the theme extension styleable, failing
 * with a message that names the style and the first missing attribute. Construction obtains the
 * style's typed array. validateAttributes first rejects the null resource id, then reads each
 * listed color index, then each listed style index, turning a missing value into an
 * IllegalStateException. The instance owns that typed array until close() recycles it, so
 * validation must run before closing.
 */
package com.veldetro.myq.ui.theme

import android.content.Context
import androidx.core.content.res.getColorOrThrow
import androidx.core.content.res.getResourceIdOrThrow
import com.veldetro.myq.ui.AttrIds

class ThemeOverlay(
    private val context: Context,
    private val styleResId: Int
) : AutoCloseable {
    /**
     * This is resolved only when an error message is built; validateAttributes rejects the null
     * resource id first, so that case never reaches this lookup.
     */
    private val themeExtensionName: String by lazy { context.resources.getResourceName(styleResId) }

    private fun checkExtensionId() = check(styleResId != 0) { "Extension resource id must not be the null resource id." }

    /**
     * The array is obtained eagerly at construction, before any id check, and released only by
     * close(); its entries are read by index into the extension styleable.
     */
    private val attributes = context.obtainStyledAttributes(styleResId, AttrIds.myQThemeExtension)

    /**
     * getColorOrThrow throws IllegalArgumentException when the entry has no value, and it is
     * rethrown as IllegalStateException naming the style and the attribute.
     */
    private fun checkColorAttr(id: Int) {
        try {
            attributes.getColorOrThrow(id)
        } catch (e: IllegalArgumentException) {
            val attrName = getAttrName(context, id)
            error("$themeExtensionName does not have a color assigned to attribute $attrName")
        }
    }

    /**
     * This does the same conversion as checkColorAttr, but the entry must hold a resource id such
     * as a style reference.
     */
    private fun checkStyleAttr(id: Int) {
        try {
            attributes.getResourceIdOrThrow(id)
        } catch (e: IllegalArgumentException) {
            val attrName = getAttrName(context, id)
            error("$themeExtensionName does not have a style assigned to attribute $attrName")
        }
    }

    /**
     * Validates that the extension assigns every required color and style attribute.
     *
     * @throws IllegalStateException If the resource id is the null resource id or any attribute is missing.
     */
    fun validateAttributes() {
        // Checking stops at the first failure: if one color entry and one style entry are both
        // missing, only the color is reported.
        checkExtensionId()
        colorAttrs.forEach { checkColorAttr(it) }
        styleAttrs.forEach { checkStyleAttr(it) }
    }

    /** Recycles the obtained typed array. */
    override fun close() = attributes.recycle()

    /**
     * These arrays are shared by every instance and hold 38 color indices and 22 style indices
     * into the extension styleable, checked in the order listed.
     */
    companion object {

        /** All color attributes an extension must supply. */
        private val colorAttrs = intArrayOf(
            AttrIds.extensionColor1,
            AttrIds.extensionColor2,
            AttrIds.extensionColor3,
            AttrIds.extensionColor4,
            AttrIds.extensionColor5,
            AttrIds.extensionColor6,
            AttrIds.extensionColor7,
            AttrIds.extensionColor8,
            AttrIds.extensionColor9,
            AttrIds.extensionColor10,
            AttrIds.extensionColor11,
            AttrIds.extensionColor12,
            AttrIds.extensionColor13,
            AttrIds.extensionColor14,
            AttrIds.extensionColor15,
            AttrIds.extensionColor16,
            AttrIds.extensionColor17,
            AttrIds.extensionColor18,
            AttrIds.extensionColor19,
            AttrIds.extensionColor20,
            AttrIds.extensionColor21,
            AttrIds.extensionColor22,
            AttrIds.extensionColor23,
            AttrIds.extensionColor24,
            AttrIds.extensionColor25,
            AttrIds.extensionColor26,
            AttrIds.extensionColor27,
            AttrIds.extensionColor28,
            AttrIds.extensionColor29,
            AttrIds.extensionColor30,
            AttrIds.extensionColor31,
            AttrIds.extensionColor32,
            AttrIds.extensionColor33,
            AttrIds.extensionColor34,
            AttrIds.extensionColor35,
            AttrIds.extensionColor36,
            AttrIds.extensionColor37,
            AttrIds.extensionColor38,

        )

        /** All style attributes an extension must supply. */
        private val styleAttrs = intArrayOf(
            AttrIds.extensionStyle1,
            AttrIds.extensionStyle2,
            AttrIds.extensionStyle3,
            AttrIds.extensionStyle4,
            AttrIds.extensionStyle5,
            AttrIds.extensionStyle6,
            AttrIds.extensionStyle7,
            AttrIds.extensionStyle8,
            AttrIds.extensionStyle9,
            AttrIds.extensionStyle10,
            AttrIds.extensionStyle11,
            AttrIds.extensionStyle12,
            AttrIds.extensionStyle13,
            AttrIds.extensionStyle14,
            AttrIds.extensionStyle15,
            AttrIds.extensionStyle16,
            AttrIds.extensionStyle17,
            AttrIds.extensionStyle18,
            AttrIds.extensionStyle19,
            AttrIds.extensionStyle20,
            AttrIds.extensionStyle21,
            AttrIds.extensionStyle22,

        )
    }
}
