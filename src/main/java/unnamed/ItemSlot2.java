package unnamed;

public final class ItemSlot2 {
	
	public Indexed item;
	public short quantity;
	public ColoredText owner;
	
}
