/*
 * Runs the block on a new NavOptionsBuilder and returns that builder's build result.
 */
package androidx.navigation

@Suppress("unused")
fun navOptions(optionsBuilder: NavOptionsBuilder.() -> Unit): NavOptions {
    return NavOptionsBuilder().apply(optionsBuilder).build()
}
