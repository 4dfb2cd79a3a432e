package unnamed;

public interface Controllable {
	byte getType();
	void update();
	void reset();
}
