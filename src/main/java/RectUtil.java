/**
 * Point-in-rectangle test: true when (px, py) lies inside the rectangle at (x, y); left and top
 * edges are inclusive, right and bottom edges exclusive.
 */
public final class RectUtil {

    public static boolean contains(final int px, final int py, final int x,
            final int y, final int width, final int height) {
        if (px >= x && px < x + width) {
            if (py >= y && py < y + height) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
