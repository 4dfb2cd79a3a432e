/*
 * Runs the map scene. onShow loads the map config, the music, the tile grid and walls, the entry
 * areas, the monster spawn points and the decorations, and then adds the player. tick handles
 * input, walking, enemy updates, camera following and area triggers. draw paints the visible
 * tiles, then the handlers sorted by layer and y, then the mount effect in world space, and
 * finally the enemies. When paused is set, the next tick queues this map's monster list as battle
 * spawns and switches to a BattleScreen. onHide releases the handlers and clears the per-map
 * lists.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.GameCanvas;
import app.GameManager;
import app.Scene;

/**
 * 地图场景：地图号为 Config.mapId。
 * <p>地图文件 /res/map/data/&lt;地图号&gt;.bin：short 宽, short 高（16 像素的格数）；
 * 宽×高 个 byte 图块号（图块图中从左到右、从上到下，-1 为空）；宽×高 个 boolean 墙；
 * byte 入口数，每个 short x, y, 宽, 高（像素）, short 编号, short 目标地图, byte 目标格 x, byte 目标格 y；
 * byte 怪物数，每个 short x, y（像素）；
 * byte 装饰数，每个 UTF 图名（/res/map/resource/）, short x, y, byte 层。</p>
 * <p>方向键行走（飞行时不受墙阻挡），进入区域触发，确定键与身边的 NPC 对话，左软键打开菜单，
 * 7 键剧情提示，9 键飞行坐骑（开启后），碰到怪物进入战斗。</p>
 */
public class Game extends Scene {
    /** 地图上显示的角色 */
    public static final Vector visibleEntities = new Vector();
    /** 骑着飞行坐骑 */
    public static boolean flying;
    /** 怪物碰到了主角，等待进入战斗 */
    public static boolean paused;
    /** 剧情入口的锁：按入口编号 - 1，1 为未开通 */
    public static final byte[] entryLocks = new byte[100];
    private static final int TILE = 16;
    private static final int TALK_DISTANCE = 32;

    /**
     * The save slot to load on show; 0 or less loads nothing.
     */
    private final int slot;
    /**
     * Everything drawn in sorted order: decorations, the player and any added entities. onHide
     * releases each of them.
     */
    private final Vector handlers = new Vector();
    /**
     * Entry areas and collectibles, checked in insertion order by enterAreas on every tick.
     */
    private final Vector areas = new Vector();
    /** 地图上的怪物：战斗之后回到同一张地图时还是这些（碰过主角的还在休息） */
    private static final Vector enemies = new Vector();
    /**
     * The map id the static enemies were built for; readMap reuses them when this matches and the
     * count is unchanged.
     */
    private static int enemiesMap;
    private int width;
    private int height;
    private byte[] tiles;
    private boolean[][] walls;
    private Image tileset;
    /**
     * Monster ids, parallel to monsterLevels, queued as battle spawns when paused is set.
     */
    private short[] monsters;
    private byte[] monsterLevels;
    /** 主角所在的区域（进入时才触发） */
    private Interactable inside;
    /** 坐骑动画播放中，不接受输入 */
    private boolean busy;
    private OwnerCallback mountEffect;

    public Game() {
        this(0);
    }

    /** slot 大于 0 时先读取该存档。 */
    public Game(int slot) {
        this.slot = slot;
    }

    public static final void setPaused(boolean paused) {
        Game.paused = paused;
    }

    static void setBusy(Game game, boolean busy) {
        game.busy = busy;
    }

    /** 主角回到状态 state，坐骑动画结束。 */
    final void endMount(int state) {
        this.mountEffect = null;
        GameManager.mainPlayer.setStateForced((byte) state, true);
    }

    /** 主角向 direction 走一步，撞墙时退回（飞行时只受地图边界阻挡）。 */
    public static final void stepPlayer(byte direction) {
        GameEntity player = GameManager.mainPlayer;
        player.moveStep(direction);
        Game map = GameCanvas.sceneManager.mapScene;
        if (map != null && map.blocked(player.getX(), player.getY(), !flying)) {
            player.moveBack();
        }
    }

    private boolean blocked(int x, int y, boolean walls) {
        int tx = x / TILE;
        // Subtracting 1 from y puts a position exactly on a tile boundary in the tile above: y 32
        // maps to row 1 and y 33 to row 2. x < 0 is tested first because integer division would
        // map x = -5 to column 0.
        int ty = (y - 1) / TILE;
        return x < 0 || y < 1 || tx >= this.width || ty >= this.height || walls && this.walls[ty][tx];
    }

    protected void onShow() {
        // Runs before anything below reads Config.mapId.
        if (this.slot > 0) {
            this.owner.loadGame(this.slot);
        }
        // Drops any pending battle trigger left over from before the scene was shown.
        paused = false;
        visibleEntities.removeAllElements();
        try {
            DataInputStream config = GameManager.mapConfig.openStream(Config.mapId);
            // The config stream supplies the tileset name, then the music name, then a byte count
            // of monster id and level pairs.
            this.tileset = GameUtils.loadImage(GameUtils.resourcePath((byte) 2, config.readUTF(), (byte) 0));
            String music = config.readUTF();
            this.monsters = new short[config.readByte()];
            this.monsterLevels = new byte[this.monsters.length];
            for (int i = 0; i < this.monsters.length; ++i) {
                this.monsters[i] = config.readShort();
                this.monsterLevels[i] = config.readByte();
            }
            Config.setLoadProgress(30);
            readMap(GameUtils.toDataInput(GameUtils.loadResourceBytes(
                    GameUtils.resourcePath((byte) 4, String.valueOf(Config.mapId), (byte) 2))));
            Config.setLoadProgress(70);
            GameCanvas.stopSound();
            // An empty music name leaves the map silent after the previous sound is stopped.
            if (music.length() > 0) {
                GameCanvas.playSound(GameUtils.resourcePath((byte) 0, music, (byte) 3));
            }
        } catch (IOException e) {
            // A read failure is only printed. The scene still attaches and places the player with
            // whatever data was loaded.
            e.printStackTrace();
        }
        this.owner.attachUi(this, visibleEntities);
        GameEntity player = GameManager.mainPlayer;
        if (flying) {
            player.placeSprite(137);
        } else {
            player.refreshSprite();
        }
        addEntity(player);
        // Camera bounds are the map size in pixels: width × 16 by height × 16.
        GameManager.camera.setBounds(this.width * TILE, this.height * TILE);
        GameManager.camera.centerOn(player);
        Config.setLoadProgress(100);
    }

    private void readMap(DataInputStream in) throws IOException {
        this.width = in.readShort();
        this.height = in.readShort();
        // Tiles are stored row by row, so the tile at (x, y) is at index y × width + x.
        this.tiles = new byte[this.width * this.height];
        in.readFully(this.tiles);
        this.walls = new boolean[this.height][this.width];
        for (int y = 0; y < this.height; ++y) {
            for (int x = 0; x < this.width; ++x) {
                this.walls[y][x] = in.readBoolean();
            }
        }
        int count = in.readByte();
        for (int i = 0; i < count; ++i) {
            StoryEntry entry = new StoryEntry();
            entry.bounds.setBounds(in.readShort(), in.readShort(), in.readShort(), in.readShort());
            entry.index = in.readShort();
            entry.targetMapId = in.readShort();
            entry.targetX = in.readByte();
            entry.targetY = in.readByte();
            // The entry index is 1-based into entryLocks, and a lock value of 0 marks the entry as
            // unlocked.
            entry.unlocked = entryLocks[entry.index - 1] == 0;
            this.areas.addElement(entry);
        }
        count = in.readByte();
        // The static enemies are reused only when this map built them last and the file still
        // lists the same number. Otherwise they are rebuilt from the spawn points.
        boolean keep = enemiesMap == Config.mapId && enemies.size() == count;
        if (!keep) {
            enemies.removeAllElements();
            enemiesMap = Config.mapId;
        }
        for (int i = 0; i < count; ++i) {
            // The coordinates are read even when the enemies are kept, so the stream reaches the
            // decorations.
            short x = in.readShort();
            short y = in.readShort();
            if (!keep) {
                enemies.addElement(new Enemy(x, y));
            }
        }
        count = in.readByte();
        for (int i = 0; i < count; ++i) {
            Sprite decoration = new Sprite();
            decoration.setImage(GameUtils.loadImage(GameUtils.resourcePath((byte) 2, in.readUTF(), (byte) 0)));
            decoration.setPosition(in.readShort(), in.readShort());
            decoration.setLayer(in.readByte());
            this.handlers.addElement(decoration);
        }
    }

    protected void onHide() {
        for (int i = 0; i < this.handlers.size(); ++i) {
            ((Handler) this.handlers.elementAt(i)).release();
        }
        this.handlers.removeAllElements();
        this.areas.removeAllElements();
        visibleEntities.removeAllElements();
        this.tileset = null;
    }

    public final void addEntity(GameEntity entity) {
        // Ignores an entity that is already registered.
        if (!this.handlers.contains(entity)) {
            this.handlers.addElement(entity);
        }
    }

    public final void removeEntity(GameEntity entity) {
        this.handlers.removeElement(entity);
        visibleEntities.removeElement(entity);
    }

    /** 角色换了动作精灵之后重新登记。 */
    public final void refresh(GameEntity entity) {
        // Removing and re-adding also drops the entity from visibleEntities and moves it to the
        // end of handlers.
        removeEntity(entity);
        addEntity(entity);
    }

    public final void addCollectible(Collectible item) {
        this.areas.addElement(item);
    }

    public final void removeCollectible(Collectible item) {
        this.areas.removeElement(item);
    }

    /** 地图上的区域（Interactable）。 */
    public final Vector getAreas() {
        return this.areas;
    }

    public final boolean[][] getWalls() {
        return this.walls;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    protected void tick() {
        if (paused) {
            // A pending battle is consumed once. On a map without monsters the flag is just
            // cleared and the map keeps running.
            paused = false;
            if (this.monsters.length > 0) {
                for (int i = 0; i < this.monsters.length; ++i) {
                    BattleScreen.addSpawn(this.monsters[i], this.monsterLevels[i]);
                }
                this.owner.switchScene(new BattleScreen(), true);
                return;
            }
        }
        GameEntity player = GameManager.mainPlayer;
        // Button input is read only when no direction is held and no mount animation is running.
        // Each tick takes at most one action, in the order of the branches.
        if (!this.busy && !walk(player)) {
            if (GameCanvas.wasPressed(4096)) {
                new SlidingMenu().open(this);
                // Returns straight away, so enemies, the camera and areas skip the tick in which
                // the menu opens.
                return;
            } else if (GameCanvas.wasPressed(16384)) {
                talk(player);
            } else if (GameCanvas.wasPressed(16)) {
                if (Config.tipId > 0) {
                    new MenuPanel(Config.getAltText(Config.tipId)).open(this);
                }
            } else if (GameCanvas.wasPressed(32) && Config.hasKey("openfly")
                    && !(flying && blocked(player.getX(), player.getY(), true))) {
                toggleMount(player);
            }
        }
        // Enemies keep updating during the mount animation, even though player input is blocked.
        for (int i = 0; i < enemies.size(); ++i) {
            ((Enemy) enemies.elementAt(i)).update();
        }
        GameManager.camera.centerOn(player);
        enterAreas(player);
    }

    /** 按住方向键时走一步。 */
    private boolean walk(GameEntity player) {
        byte direction;
        if (GameCanvas.isHeld(256)) {
            direction = 1;
        } else if (GameCanvas.isHeld(512)) {
            direction = 0;
        } else if (GameCanvas.isHeld(1024)) {
            direction = 2;
        } else if (GameCanvas.isHeld(2048)) {
            direction = 3;
        } else {
            // With no direction held, refreshState is called and no step is taken.
            player.refreshState();
            return false;
        }
        stepPlayer(direction);
        return true;
    }

    /** 身边有菜单的 NPC 时打开它的菜单。 */
    private void talk(GameEntity player) {
        for (int i = 0; i < this.handlers.size(); ++i) {
            Object handler = this.handlers.elementAt(i);
            if (handler instanceof Inventory) {
                Inventory npc = (Inventory) handler;
                // The first visible Inventory handler within 32 pixels on both axes opens the
                // dialog; any others nearby are ignored.
                if (npc.isVisible() && Math.abs(npc.getX() - player.getX()) <= TALK_DISTANCE
                        && Math.abs(npc.getY() - player.getY()) <= TALK_DISTANCE) {
                    new ReturnPanel(npc).open(this);
                    return;
                }
            }
        }
    }

    private void toggleMount(GameEntity player) {
        flying = !flying;
        if (flying) {
            player.placeSprite(137);
        } else {
            player.refreshSprite();
        }
        refresh(player);
        // busy blocks input until it is cleared through setBusy, and endMount drops the effect.
        this.busy = true;
        this.mountEffect = new OwnerCallback(this, "/res/ui/mount.sprite", "/res/ui/mount.png");
        this.mountEffect.setPosition(player.getX(), player.getY());
    }

    /** 主角进入一个区域时触发它。 */
    private void enterAreas(GameEntity player) {
        for (int i = 0; i < this.areas.size(); ++i) {
            Interactable item = (Interactable) this.areas.elementAt(i);
            Rect area = item.getArea();
            // Areas are half-open: a 16-wide area at x 32 covers x 32 to 47.
            if (player.getX() >= area.x && player.getX() < area.x + area.width
                    && player.getY() >= area.y && player.getY() < area.y + area.height) {
                // Staying in the same area does not trigger it again. Only the first area in list
                // order that contains the player counts.
                if (item != this.inside) {
                    this.inside = item;
                    item.trigger();
                }
                return;
            }
        }
        // Leaving every area clears inside, so entering the same area again triggers it again.
        this.inside = null;
    }

    protected void draw(OffsetGraphics g) {
        Camera camera = GameManager.camera;
        // The tiles, sorted handlers and mount effect are drawn between these two translations;
        // the enemies are drawn after the translation is undone.
        g.translate(camera.getX(), camera.getY());
        drawTiles(g, camera);
        Vector sorted = sortHandlers();
        for (int i = 0; i < sorted.size(); ++i) {
            Handler handler = (Handler) sorted.elementAt(i);
            handler.checkInView(camera);
            handler.draw(g);
        }
        if (this.mountEffect != null) {
            this.mountEffect.paint(g);
        }
        g.translate(-camera.getX(), -camera.getY());
        for (int i = 0; i < enemies.size(); ++i) {
            ((Enemy) enemies.elementAt(i)).draw(g);
        }
    }

    private void drawTiles(OffsetGraphics g, Camera camera) {
        if (this.tileset == null) {
            return;
        }
        int columns = this.tileset.getWidth() / TILE;
        // Only tiles overlapping the camera are drawn, clamped to the map. A camera at x 40 with
        // width 240 covers columns 2 to 17.
        int firstX = Math.max(0, camera.getX() / TILE);
        int firstY = Math.max(0, camera.getY() / TILE);
        int lastX = Math.min(this.width - 1, (camera.getX() + camera.getWidth()) / TILE);
        int lastY = Math.min(this.height - 1, (camera.getY() + camera.getHeight()) / TILE);
        for (int y = firstY; y <= lastY; ++y) {
            for (int x = firstX; x <= lastX; ++x) {
                int tile = this.tiles[y * this.width + x];
                if (tile >= 0) {
                    // The tile number picks column tile % columns and row tile / columns in the
                    // tileset. With 8 columns, tile 10 sits at column 2, row 1.
                    g.drawRegion(this.tileset, tile % columns * TILE, tile / columns * TILE, TILE, TILE, 0, x * TILE, y * TILE, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /** 按层、再按 y 排序。 */
    private Vector sortHandlers() {
        Vector sorted = new Vector(this.handlers.size());
        for (int i = 0; i < this.handlers.size(); ++i) {
            Handler handler = (Handler) this.handlers.elementAt(i);
            int at = sorted.size();
            // Inserts from the end using <=, so handlers with equal layer and y keep their
            // registration order.
            while (at > 0) {
                Handler before = (Handler) sorted.elementAt(at - 1);
                if (before.getLayer() < handler.getLayer()
                        || (before.getLayer() == handler.getLayer() && before.getY() <= handler.getY())) {
                    break;
                }
                --at;
            }
            sorted.insertElementAt(handler, at);
        }
        return sorted;
    }
}
