/*
 * Holds a speaker, a portrait number and coloured text, with no behaviour.
 */
package unnamed;

public final class ItemSlot2 {
	
	public Indexed speaker;
	public short portrait;
	public ColoredText text;
	
}
