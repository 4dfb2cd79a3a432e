/*
 * Runs built-in script commands by numeric key. Each case pops its arguments off the end of the
 * argument Vector with Interpreter.removeLast, so the last pushed argument is read first. A case
 * either returns a result or returns null. The commands cover console tracing, random numbers,
 * resource paths, garbage collection, reading and writing Config entries, and registering an
 * opened library id.
 */
package unnamed;

import java.util.Vector;

/*
 * 处理系统命令
 */
public final class CommandHandler implements Builtin {
    private static final int MIN_ID = 0;
    private static final int MAX_ID = 10;
    // trace
    private static final int OPT_TRACE = 1;
    // system random
    private static final int OPT_RANDOM = 2;
    // get resoure path
    private static final int OPT_RES_PATH = 3;
    // gc
    private static final int OPT_GC = 4;
    // get config
    private static final int OPT_CONFIG_GET = 5;
    // set config
    private static final int OPT_CONFIG_SET = 6;
    private static final int OPT_ADD_LIBRARY = 7;

    public final boolean isValidCommand(int cmdKey) {
        // Accepts keys 1 to 9. Keys 8 and 9 pass this check but fall to the default case and
        // return null.
        return (cmdKey > MIN_ID && cmdKey < MAX_ID);
    }

    public final Object execute(Vector args, int cmdKey) {
        // NOTE: 这个有带返回值的，有不带的
        Object arg1, arg2;

        switch (cmdKey) {
            case OPT_TRACE:
                arg1 = Interpreter.removeLast(args);
                String traceStr = arg1 == null ? null : arg1.toString();

                if (traceStr == null)
                    System.out.println();
                else
                    System.out.println(traceStr);

                break;
            case OPT_RANDOM:
                // When the earlier argument is null, the last one alone bounds randomBelow.
                // Otherwise randomRange receives the last argument first and the earlier one
                // second.
                arg2 = Interpreter.removeLast(args);
                arg1 = Interpreter.removeLast(args);
                // 随机数
                if (arg1 == null)
                    return new ScriptValue(GameUtils.randomBelow(((ScriptValue) arg2).getNumber()));
                else
                    return new ScriptValue(GameUtils.randomRange(((ScriptValue) arg2).getNumber(), ((ScriptValue) arg1).getNumber()));

            case OPT_RES_PATH: {
                // 返回资源路径
                final int pathType = ((ScriptValue) Interpreter.removeLast(args)).getNumber();
                final String name = ((ScriptValue) Interpreter.removeLast(args)).toString();
                String path = GameUtils.resourcePath((byte) pathType, name, (byte) 0);
                return new ScriptValue(path);
            }

            case OPT_GC:
                // 触发垃圾回收
                Runtime.getRuntime().gc();
                break;
            case OPT_CONFIG_GET:
                // 获取配置
                return Config.getEntry(Interpreter.removeLast(args).toString());
            case OPT_CONFIG_SET: {
                // Expects the key last, the value before it, and an optional persist flag before
                // that. A null flag means the entry is not persisted.
                final String key = Interpreter.removeLast(args).toString();
                final Object val = Interpreter.removeLast(args);
                final boolean persist;
                arg1 = Interpreter.removeLast(args);
                if (arg1 == null)
                    persist = false;
                else
                    persist = ((ScriptValue) arg1).getFlag();

                System.out.println(key+"保存:"+persist);

                Config.setEntry(key, (ScriptValue) val, persist);
                break;
            }
            case OPT_ADD_LIBRARY: {
                Config.addOpened(((ScriptValue) Interpreter.removeLast(args)).getNumber());
                break;
            }


            default:
                break;
        }

        return null;
    }
}
