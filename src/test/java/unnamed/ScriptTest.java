/*
 * Hand-writes script bytecode in the token layout the Interpreter reads and runs it to check
 * loops, branches, a function call, a command and left-to-right subtraction. Results are read back
 * from Config entries. A third test saves persisted Config entries and loads them back.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {
    /**
     * JUnit builds a new instance for each test, so each test's program starts from an empty
     * stream.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    @BeforeClass
    public static void phone() {
        Phone.setUp();
    }

    // script tokens: type byte and payload, in ScriptValue's layout
    private void local(int slot) throws IOException { out.writeByte(1); out.writeShort(slot); out.writeByte(0); }
    private void num(int n) throws IOException { out.writeByte(2); out.writeInt(n); }
    /**
     * The operator codes used here, as the statement comments read them, are 1 add, 2 subtract, 3
     * multiply, 6 less-than and 16 equals.
     */
    private void op(int code) throws IOException { out.writeByte(0); out.writeByte(code); }
    /**
     * The token count is written before an expression's tokens. a op b takes 3 tokens, and 10 - 3
     * - 2 takes 5.
     */
    private void expr(int tokens) throws IOException { out.writeByte(tokens); }

    /** var/assign node: type 2 or 3, the variable, one expression list of the given tokens follows. */
    private void store(int type, int slot) throws IOException { out.writeByte(type); local(slot); out.writeByte(1); }

    /**
     * One function, numbered 50, comes first; its body returns its parameter times 2. The
     * statement list follows it.
     */
    private byte[] program() throws IOException {
        // function 50 (one parameter): return p0 * 2
        out.writeByte(1);
        out.writeShort(50); out.writeByte(1); out.writeShort(1);
        out.writeByte(1); out.writeByte(1); expr(3); local(0); op(3); num(2); out.writeByte(0);
        // The shorts after the while, loop and if headers are indices into these nine statements.
        // 6 is the first statement past the loop, 2 jumps back to the loop test, and 8 is the end.
        out.writeShort(9);
        store(2, 0); expr(1); num(0); out.writeByte(0);                                  // 0: var i = 0
        store(2, 1); expr(1); num(0); out.writeByte(0);                                  // 1: var s = 0
        out.writeByte(0); out.writeShort(6); out.writeByte(1);                           // 2: while (i < 4)
        expr(3); local(0); op(6); num(4); out.writeByte(0);
        store(3, 1); expr(3); local(1); op(1); local(0); out.writeByte(0);               // 3:   s = s + i
        store(3, 0); expr(3); local(0); op(1); num(1); out.writeByte(0);                // 4:   i = i + 1
        out.writeByte(5); out.writeShort(2);                                             // 5: loop
        // The loop adds i = 0, 1, 2, 3, so s = 6. The branch is taken and f50(6) = 12 is stored
        // under "sum".
        out.writeByte(0); out.writeShort(8); out.writeByte(1);                           // 6: if (s == 6)
        expr(3); local(1); op(16); num(6); out.writeByte(0);
        out.writeByte(4); out.writeShort(6); out.writeByte(2);                           // 7:   config("sum", f50(s))
        expr(1); out.writeByte(3); out.writeUTF("sum");
        expr(1); out.writeByte(4); out.writeByte(0);
        out.writeByte(1); out.writeByte(4); out.writeShort(50); out.writeByte(1); expr(1); local(1); out.writeByte(0);
        out.writeByte(6);                                                                // 8: end
        byte[] block = bytes.toByteArray();
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(pack);
        // This writes a one-entry pack: the count, then id 7, which openStream looks up, then the
        // block's length and its bytes.
        p.writeShort(1); p.writeShort(7); p.writeShort(block.length); p.write(block);
        return pack.toByteArray();
    }

    @Test
    public void aPackedScriptRunsItsLoopBranchFunctionAndCommand() throws IOException {
        ResourcePack pack = new ResourcePack();
        pack.parse(program());
        Interpreter interpreter = new Interpreter();
        interpreter.load(pack.openStream(7));
        interpreter.runStatements(new CharacterList(), interpreter.statements, 0);
        assertEquals(12, ((ScriptValue) Config.getEntry("sum")).getNumber());
    }

    @Test
    public void aDeclaredVariableTakesALaterValueAndSubtractionsGoLeftToRight() throws IOException {
        // The second program has no functions and four statements, and it is loaded directly
        // without a pack.
        out.writeByte(0);
        out.writeShort(4);
        // The variable d is declared with no initial value, so its value comes only from the
        // assignment after it.
        out.writeByte(2); local(0); out.writeByte(0); out.writeByte(0);                   // 0: var d
        // Going left to right gives (10 - 3) - 2 = 5, while right to left would give 10 - (3 - 2)
        // = 9. The assertion on 5 tells the two orders apart.
        store(3, 0); expr(5); num(10); op(2); num(3); op(2); num(2); out.writeByte(0);   // 1: d = 10 - 3 - 2
        out.writeByte(4); out.writeShort(6); out.writeByte(2);                           // 2: config("d", d)
        expr(1); out.writeByte(3); out.writeUTF("d"); expr(1); local(0); out.writeByte(0);
        out.writeByte(6);                                                                // 3: end
        Interpreter interpreter = new Interpreter();
        interpreter.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        interpreter.runStatements(new CharacterList(), interpreter.statements, 0);
        assertEquals(5, ((ScriptValue) Config.getEntry("d")).getNumber());
    }

    @Test
    public void persistedEntriesSurviveASaveAndLoad() throws IOException {
        Config.reset();
        Config.setEntry("n", new ScriptValue(-7), true);
        Config.setEntry("s", new ScriptValue("文本"), true);
        Config.setEntry("b", new ScriptValue(true), true);
        // The last argument marks whether an entry persists. gone is not saved, so it must be null
        // after the load.
        Config.setEntry("gone", new ScriptValue(1), false);
        ByteArrayOutputStream save = new ByteArrayOutputStream();
        Config.save(new DataOutputStream(save));
        // The reset before loading means every value found afterwards can only have come from the
        // saved bytes.
        Config.reset();
        Config.load(new DataInputStream(new ByteArrayInputStream(save.toByteArray())));
        assertEquals(-7, ((ScriptValue) Config.getEntry("n")).getNumber());
        assertEquals("文本", Config.getEntry("s").toString());
        assertTrue(((ScriptValue) Config.getEntry("b")).getFlag());
        assertNull(Config.getEntry("gone"));
    }
}
