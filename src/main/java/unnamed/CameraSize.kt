/*
 * Holds a width and height, and compares sizes by the product of the two.
 */
package unnamed

data class CameraSize(val width: Int, val height: Int) : Comparable<CameraSize> {

    // Orders sizes by their pixel area.
    override fun compareTo(other: CameraSize): Int {
        val pixels = (width * height) - (other.width * other.height)
        // Reduces the area difference to its sign: 4x3 against 2x2 gives 8, so 1.
        return if (pixels > 0) 1 else if (pixels < 0) -1 else 0
    }
}
