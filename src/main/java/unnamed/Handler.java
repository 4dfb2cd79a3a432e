package unnamed;

public interface Handler {

    public void attachBlock(Camera block);

    public void attachMarker(Canvas2 marker);

    public int getCount();

    public int getSize();

    public boolean isDone();

    public void flush();

    public int getIndex();
}
