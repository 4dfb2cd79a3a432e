/*
 * Callback that builds a MethodInfo for a given type code and Game.
 */
package unnamed;

public interface Creator {
	MethodInfo create(int type, Game game);
}
