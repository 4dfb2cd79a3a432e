package unnamed;

/**
 * 持有下标的对象接口。
 */
public interface Indexed {
    /**
     * 获取对象的下标。
     * @return 对象的下标。
     */
    int getIndex2();
}
