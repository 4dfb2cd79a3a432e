package unnamed;

/**
 * 地图设定表（/res/nopage/mapconfig.bin）：每张地图一块，块号为地图号，由地图场景 Game 读取。
 * 块内容：UTF 图块图名（/res/map/resource/），UTF 音乐名（空为无），
 * byte 遇敌怪物数，每个 short 模板号, byte 等级。
 */
public final class MapLoader extends ResourcePack {
    /**
     * Each call creates a new loader and reads the whole table from path.
     */
    public static final MapLoader load(String path) {
        MapLoader loader = new MapLoader();
        loader.loadResourceFlagged(path, false);
        return loader;
    }
}
