/*
 * Declares an empty final type with no fields or methods.
 */
package baselib.pixelfilters;

public final class PixelFilters {

}
