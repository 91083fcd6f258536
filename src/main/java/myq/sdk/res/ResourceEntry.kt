package myq.sdk.res

/**
 * The resource sets that the app hands to the SDK through AppConfig; [SdkResources.install] copies
 * each set into the matching Sdk* object.
 */
interface ResourceEntry {
    val strings: Strings
    val layouts: Layouts
    val id: Ids
    val styles: Styles
    val drawables: Drawables
    val colors: Colors
    val dimens: Dimens
    val xmls: Xmls
}
