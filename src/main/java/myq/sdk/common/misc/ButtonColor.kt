package myq.sdk.common.misc

/**
 * The kinds of inbox message a message's image source can name; each is shown with its own icon.
 */
enum class ButtonColor {
    POWEROUTAGE,
    MARKETING,
    OILCHAIN,
    PHOTOEYE
}
