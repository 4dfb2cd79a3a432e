/*
 * Something that reports an integer x and y position.
 */
package unnamed;

public interface Positioned {
    public abstract int getX();
    public abstract int getY();
}
