/*
 * Holds one token of a script expression, tagged by the type byte: an operator, a local or global
 * variable reference, a number, a string, a call reference or a boolean. The single int field
 * carries whichever integer the type needs: operator code, variable number, child number, numeric
 * value, or 1/0 for a boolean. Only string tokens use the text field. readFrom fills a token from
 * a stream and, for variables, reads each array index as a nested ScriptNode. getPrecedence,
 * compute, isCondition and isBoolean let an evaluator classify operator tokens and apply the
 * arithmetic ones.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 脚本值（表达式中的一个记号）。
 * 类型：0 运算符，1 局部变量，2 数字，3 字符串，4 调用引用，5 布尔，6 全局变量。
 * 运算符：1 +，2 -，3 *，4 /，5 >，6 <，7 %，8 >=，9 <=，10 !=，11 !，12 &&，13 ||，14 (，15 )，16 ==。
 * 字节格式：byte 类型，然后 0: byte 运算符；1/6: short 变量号、byte 下标数、各下标 ScriptNode；
 * 2: int；3: UTF；4: byte 子节点号；5: boolean。
 */
public final class ScriptValue {
    /**
     * Stays 0, the operator type, for the no-argument constructor until readFrom sets it.
     */
    private byte type;
    /**
     * Booleans are stored here as 1 or 0, and getFlag reads them back as number != 0.
     */
    private int number;
    private String text;
    /** 变量的数组下标表达式（ScriptNode） */
    private final Vector children = new Vector();

    public ScriptValue() {
    }

    public ScriptValue(int number) {
        this.type = 2;
        this.number = number;
    }

    public ScriptValue(boolean flag) {
        this.type = 5;
        // Storing 1 or 0 lets toString and writeTo go through getFlag like a decoded value.
        this.number = flag ? 1 : 0;
    }

    public ScriptValue(String text) {
        this.type = 3;
        this.text = text;
    }

    public final byte getType() {
        return this.type;
    }

    /** 数字的值、运算符号、变量号或子节点号。 */
    public final int getNumber() {
        return this.number;
    }

    public final boolean getFlag() {
        return this.number != 0;
    }

    public final Vector getChildren() {
        return this.children;
    }

    public final String getText() {
        // Delegates to toString, so a number token 42 gives "42" and a boolean gives "true" or
        // "false".
        return toString();
    }

    public final String toString() {
        switch (this.type) {
            case 3:
                return this.text;
            case 5:
                return getFlag() ? "true" : "false";
            default:
                // Operators, variables and call references also print their int; for example,
                // operator 16 prints "16".
                return String.valueOf(this.number);
        }
    }

    /** 算术运算符的结合级：乘除余为 1，减 2，加 3，其他 0。 */
    public final int getPrecedence() {
        // Comparison and logical operators fall to the default below and also rank 0, so rank
        // alone cannot tell them from non-operators; use isCondition or isBoolean for that.
        if (this.type != 0) {
            return 0;
        }
        switch (this.number) {
            case 3:
            case 4:
            case 7:
                return 1;
            case 2:
                return 2;
            case 1:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Looks only at number and not at type, so callers must pass an operator token. For example,
     * operator 7 with a = 7 and b = 3 returns 1.
     */
    public final int compute(int a, int b) {
        switch (this.number) {
            case 1:
                return a + b;
            case 2:
                return a - b;
            case 3:
                return a * b;
            case 4:
                // Java int division: b == 0 throws ArithmeticException, and the quotient truncates
                // toward zero, so 7 / 2 is 3 and -7 / 2 is -3.
                return a / b;
            case 7:
                return a % b;
            default:
                // Comparison, logical and parenthesis codes all end here, as do codes outside the
                // table.
                throw new IllegalStateException("运算符错误:" + this.number);
        }
    }

    /** 比较运算符。 */
    public final boolean isCondition() {
        if (this.type != 0) {
            return false;
        }
        switch (this.number) {
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 16:
                return true;
            default:
                return false;
        }
    }

    /** 得出或连接布尔值的运算符。 */
    public final boolean isBoolean() {
        // Codes 11 to 13 are !, && and ||, so together with the comparisons these are the
        // operators whose result or operands are boolean.
        return isCondition() || (this.type == 0 && this.number >= 11 && this.number <= 13);
    }

    public final void readFrom(DataInputStream in) throws IOException {
        // The type byte selects the payload layout. A type with no case, such as an unknown value,
        // reads nothing further.
        this.type = in.readByte();
        switch (this.type) {
            case 0:
            case 4:
                // readByte is signed, so a stored code above 127 comes back negative.
                this.number = in.readByte();
                break;
            case 1:
            case 6:
                this.number = in.readShort();
                // The count is signed, so a zero or negative count reads no index expressions.
                byte dims = in.readByte();
                for (int i = 0; i < dims; ++i) {
                    ScriptNode index = new ScriptNode();
                    // Each index is a whole nested expression, so reading a variable can recurse
                    // through ScriptNode.
                    index.readNode(in, false);
                    this.children.addElement(index);
                }
                break;
            case 2:
                this.number = in.readInt();
                break;
            case 3:
                this.text = in.readUTF();
                break;
            case 5:
                // The boolean is normalised to 1 or 0, the same encoding the boolean constructor
                // uses.
                this.number = in.readBoolean() ? 1 : 0;
                break;
        }
    }

    /** 存档只有数字、字符串与布尔值；变量不写出。 */
    public final void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(this.type);
        switch (this.type) {
            case 0:
            case 4:
                // Only the low 8 bits of number are written, and readFrom reads them back as a
                // signed byte.
                out.writeByte(this.number);
                break;
            case 2:
                // Written as a full int, matching readInt in readFrom.
                out.writeInt(this.number);
                break;
            case 3:
                out.writeUTF(this.text);
                break;
            case 5:
                out.writeBoolean(getFlag());
                break;
        }
    }
}
