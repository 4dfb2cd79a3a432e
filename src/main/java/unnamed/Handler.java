/*
 * Contract for drawable scene objects: camera visibility check, drawing, position, layer and
 * release.
 */
package unnamed;

public interface Handler {

    public void checkInView(Camera camera);

    public void draw(OffsetGraphics g);

    public int getX();

    public int getY();

    public boolean isShown();

    public void release();

    public int getLayer();
}
