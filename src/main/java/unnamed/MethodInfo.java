/*
 * Plain data holder for a method record: name, type bytes and parameter types, plus text readable
 * only through getText.
 */
package unnamed;

public final class MethodInfo {
	public String name;
	private String text;
	public byte kind;
	public byte flags;
	public byte returnType;
	public byte modifiers;
	public int[] paramTypes;

	public MethodInfo() {
		
	}
	
	public MethodInfo(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public final String getText() {
		return text;
	}
}
