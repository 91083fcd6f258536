package com.veldetro.myq.ui.theme

import android.content.Context
import com.veldetro.myq.ui.LayoutResources

/**
 * Applies style resources onto a context's theme.
 */
object ThemeApplier {

    /**
     * The array holds one attribute, so the resolved value is at index 0.
     */
    private val MYQ_THEME_EXTENSION_ATTR = intArrayOf(LayoutResources.secondaryLayoutId)

    /**
     * Applies [styleResId] onto the context's theme without verifying it first.
     * Delegates to [applyStyleChecked] with verification disabled.
     */
    @JvmStatic
    fun applyStyle2(context: Context, styleResId: Int) {
        applyStyleChecked(context, styleResId)
    }

    /**
     * Applies [styleResId] onto the context's theme, optionally verifying it first.
     *
     * When [verify] is true, the style is validated via [verifyOverlay] before
     * being applied, so a broken extension fails with a descriptive
     * [IllegalStateException]. The style is always applied with `force = true`.
     */
    @JvmStatic
    fun applyStyleChecked(context: Context, styleResId: Int, verify: Boolean = false) {
        // Verification runs before the style is applied, so a failed check leaves the theme
        // unchanged.
        if (verify) verifyOverlay(context, styleResId)
        // With force = true, the style's values replace values the theme already defines.
        context.theme.applyStyle(styleResId, true)
    }

    /**
     * Applies the theme extension whose resource id is read from the theme's
     * extension attribute, optionally verifying it first.
     */
    @JvmStatic
    fun applyExtension(context: Context, verify: Boolean) {
        applyStyleChecked(context, resolveExtensionAttr(context), verify)
    }

    private fun resolveExtensionAttr(context: Context): Int {
        val attrs = context.obtainStyledAttributes(MYQ_THEME_EXTENSION_ATTR)
        // This falls back to 0, the null resource id, when the theme doesn't set the extension
        // attribute. Verification rejects that id.
        val resourceId = attrs.getResourceId(0, 0)
        attrs.recycle()
        return resourceId
    }

    /**
     * Verifies that the extension resource identified by [styleResId]
     * assigns every required color and style attribute.
     *
     * @throws IllegalStateException if the resource id is the null resource id,
     *   or the extension is missing any required attribute. The message names the missing attr.
     */
    @JvmStatic
    fun verifyOverlay(context: Context, styleResId: Int) {
        // use recycles the typed array even when validation throws.
        ThemeOverlay(context, styleResId).use { it.validateAttributes() }
    }
}
