/*
 * Holds a key, a script value and whether it persists.
 */
package unnamed;

public final class TaggedValue {
    public ScriptValue value;
    public boolean persist;
    public String key;
}
