/*
 * Holds one carousel entry's image, title, position, type and destination address.
 */
package myq.sdk.data.model.firebase_remote_config

class CarouselItem(
    val imageUrl: String,
    val title: String,
    val position: Int,
    val type: String,
    val destinationUrl: String
)
