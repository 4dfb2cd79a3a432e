package unnamed;

import java.util.Vector;

/**
 * 脚本解释器的内置命令处理者。
 */
public interface Builtin {
    /**
     * Tells whether this handler accepts the command code.
     */
    boolean isValidCommand(int code);

    /** args 中 removeLast 依次取出第 0、1…个参数；返回值可为 ScriptValue、其他对象或 null。 */
    Object execute(Vector args, int code);
}
