package unnamed;

public final class TaggedValue {
    public ScriptValue value;
    public boolean flag;
    public String text;
}
