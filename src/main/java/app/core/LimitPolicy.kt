/*
 * Flags an image size as over the limit only when its width and height both exceed 100.
 */
package app.core

class LimitPolicy(logger: Logger2) :
    BasePolicy() {
    /**
     * Evaluated on each read rather than stored once.
     */
    override val isEnabled: Boolean
        get() = FeatureSupport.isSupported(null)

    // Dimensions that are not exact count as unbounded.
    override fun exceedsLimit(size: ImageSize): Boolean =
        ((size.width as? Dimension.Exact)?.value ?: Int.MAX_VALUE) > 100 &&
            ((size.height as? Dimension.Exact)?.value ?: Int.MAX_VALUE) > 100

    companion object {

    }
}
