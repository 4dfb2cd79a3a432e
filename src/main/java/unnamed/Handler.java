package unnamed;

public interface Handler {

    public void attachBlock(Camera block);

    public void attachMarker(OffsetGraphics marker);

    public int getX();

    public int getY();

    public boolean isDone();

    public void flush();

    public int getIndex();
}
