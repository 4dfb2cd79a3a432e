/*
 * Holds the running game's state and its stack of scenes. loadAllData fills the static resource
 * tables once, after which initPlayer or loadGame choose the player entity. saveGame and loadGame
 * move the same fields in the same order through the record "Origins", while player names go to
 * "rmsName" and settings to "originsConfig". Scenes in the stack are updated and painted from
 * bottom to top unless the loading flag is set, in which case a progress screen is drawn instead.
 * Events and script entities are kept in lists and mirrored into the attached map scene when one
 * exists.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.Camera;
import unnamed.CharacterList;
import unnamed.Collectible;
import unnamed.Config;
import unnamed.ColoredText;
import unnamed.Creature;
import unnamed.Effect;
import unnamed.EquipSlots;
import unnamed.Game;
import unnamed.GameEntity;
import unnamed.GameUtils;
import unnamed.Item;
import unnamed.ItemListLoader;
import unnamed.ItemRegistry;
import unnamed.ItemSlot2;
import unnamed.ItemSpec;
import unnamed.MapLoader;
import unnamed.MenuPanel;
import unnamed.OffsetGraphics;
import unnamed.QuestManager;
import unnamed.ResourceTable;
import unnamed.ScriptScreen;
import unnamed.ScriptValue;
import unnamed.Skill;
import unnamed.SkillData;
import unnamed.SpriteSheet;
import unnamed.TaskListPanel;
import unnamed.UpgradePanel;

/**
 * 游戏管理器
 * 管理游戏场景、游戏数据和游戏流程
 */
public final class GameManager {
    /**
     * Starts with room for five scenes; switchScene grows the array by one slot whenever a push
     * finds it full.
     */
    public GameManager() {
        sceneStack = new Scene[5];
    }

    /**
     * 重置游戏
     */
    public final void resetGame() {
        // Script state is cleared first, and again near the end if the screen is still active
        // after everything else has been reset.
        scriptScreen.clearState();
        difficulty = 0;
        party.reset();
        itemLib.reset();
        eventList.clear();
        scriptEntities.clear();
        rewardItems.clear();
        buffList.clear();
        questLog.clearSelection();
        currentStage = 0;
        Config.reset();
        // The four Effect slots are kept and only their held items are dropped, so saveGame and
        // loadGame can still index slots 0 to 3.
        for (int i = 0; i < equipSlots.length; i++) {
            equipSlots[i].item = null;
        }
        consumableList.clear();
        // NPCs are reset in place rather than rebuilt, because only loadAllData fills npcList and
        // it runs at most once per process.
        for (int i = 0; i < npcList.size(); i++) {
            ((GameEntity) npcList.get(i)).reset();
        }
        // With the player cleared, lookupData "px" or "py" and saveGame need initPlayer or
        // loadGame to run again first.
        mainPlayer = null;
        for (int i = 0; i < questCompletion.length; i++) {
            questCompletion[i] = 0;
        }
        if (Game.flying) {
            Game.flying = false;
        }
        Config.putString("openfly", "false");
        Runtime.getRuntime().gc();
        if (scriptScreen.active) {
            scriptScreen.clearState();
        }
        // Passing true sends the menu scene through startTransition, so loading is set and the
        // stack is rebuilt on a worker thread.
        switchScene(new MenuScene(), true);
    }

    /**
     * 根据自定义数据 返回内容值
     */
    public static final Object lookupData(String key) {
        // Keys are matched case-insensitively, so "PX" and "px" both return the player's X. Every
        // hit is wrapped in a ScriptValue, and an unknown key returns null.
        String lower = key.toLowerCase();
        if ("map".equals(lower)) {
            return new ScriptValue(Config.mapId);
        } else if ("select".equals(lower)) {
            return new ScriptValue(Config.selected);
        } else if ("px".equals(lower)) {
            // Reads mainPlayer, which is set only after initPlayer or loadGame.
            return new ScriptValue(mainPlayer.getX());
        } else if ("py".equals(lower)) {
            return new ScriptValue(mainPlayer.getY());
        } else if ("lead".equals(lower)) {
            return new ScriptValue(Config.leadId);
        } else if ("gold".equals(lower)) {
            return new ScriptValue(Config.coins);
        } else if ("openjuqing".equals(lower)) {
            return new ScriptValue(Config.hasKey("openJuqing"));
        } else if ("openduck".equals(lower)) {
            return new ScriptValue(Config.hasKey("openDuck"));
        } else if ("gtype".equals(lower)) {
            return new ScriptValue(Config.getInt("gtype"));
        }
        return null;
    }

    /**
     * 进入游戏初始化主角信息
     */
    public final void initPlayer() {
        // Needs loadAllData to have run and Config.leadId to name a known entity, because
        // findEntity returns null when nothing matches.
        mainPlayer = findEntity(Config.leadId);
        mainPlayer.refreshSprite();
        party.attachPlayer(mainPlayer);
        Config.mapId = Config.getInt("map");
        Config.coins = Config.getInt("gold"); // 玩家金币
        // Runs the "juqing" script with no host scene, at the index stored under the config key
        // "fristFlash".
        showOverlay(null, Config.getInt("fristFlash"), "juqing"); // 自动开场剧情
    }

    /**
     * 保存玩家名字信息
     */
    public static void saveNames(String[] names) {
        // Each name is written with writeUTF in array order to record "rmsName" id 1. loadNames
        // reads back exactly two strings, so two names are expected here.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < names.length; i++) {
                dos.writeUTF(names[i]);
            }
            byte[] data = baos.toByteArray();
            GameUtils.saveRecord(data, "rmsName", 1);
        } catch (IOException e) {
            // On an IOException the stack trace is printed and no record is written.
            e.printStackTrace();
        }
    }

    /**
     * 读取玩家名字信息
     */
    public static String[] loadNames() {
        DataInputStream dis;
        // The result always has two entries. When there is no record, both get the no-save
        // placeholder text.
        String[] names = new String[2];
        if ((dis = GameUtils.loadRecord("rmsName", 1)) == null) {
            for (int i = 0; i < names.length; i++) {
                names[i] = "无存档";
            }
        } else {
            try {
                for (int i = 0; i < names.length; i++) {
                    names[i] = dis.readUTF();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return names;
    }

    /**
     * 保存配置信息
     */
    public static void saveConfig() {
        // The byte layout must match the reader in loadAllData: the six unlock flags, a byte count
        // of mail specs followed by each spec, then the openJuqing and openDuck flags, the exptime
        // byte and the openfly flag.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < unlockFlags.length; i++) {
                dos.writeBoolean(unlockFlags[i]);
            }
            dos.writeByte(mailSpecs.length);
            for (int i = 0; i < mailSpecs.length; i++) {
                ItemSpec spec = mailSpecs[i];
                // On reload each entry starts with a byte that findMail matches against a spec's
                // kind, followed by whatever readState consumes.
                spec.writeTo(dos);
            }
            dos.writeBoolean(Config.hasKey("openJuqing"));
            dos.writeBoolean(Config.hasKey("openDuck"));
            dos.writeByte(Config.getInt("exptime"));
            dos.writeBoolean(Config.hasKey("openfly"));
            byte[] data = baos.toByteArray();
            GameUtils.saveRecord(data, "originsConfig", 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取游戏
     */
    public final void loadGame(int slot) {
        // Fields are read in exactly the order saveGame writes them, so any change to one method
        // must be made to the other.
        DataInputStream dis;
        try {
            dis = GameUtils.loadRecord("Origins", slot);
            // Each NPC reads its own block in list order, so npcList must hold the same entities
            // in the same order as when the game was saved.
            for (int i = 0; i < npcList.size(); i++) {
                ((GameEntity) npcList.get(i)).load(dis);
            }
            difficulty = dis.readByte();
            party.load(dis);
            // The player is stored as a short id and resolved through findEntity. Ids below 50 are
            // only found if the script entity already exists.
            int playerId = dis.readShort();
            mainPlayer = findEntity(playerId);
            mainPlayer.refreshSprite();
            party.attachPlayer(mainPlayer);
            Config.load(dis);
            itemLib.readState(dis);
            int buffCount = dis.readShort();
            for (int i = 0; i < buffCount; i++) {
                Item item = Item.readItem(dis);
                buffList.add(item);
            }
            questLog.loadState(dis);
            // The event list is emptied before reading because saveGame writes only the visible
            // events.
            eventList.clear();
            int eventCount = dis.readShort();
            for (int i = 0; i < eventCount; i++) {
                Collectible evt = new Collectible();
                evt.read(dis);
                eventList.add(evt);
            }
            // Each of the four equipment slots is a presence flag, then when present the item
            // followed by its selected flag, height and hitCount.
            for (int i = 0; i < 4; i++) {
                if (dis.readBoolean()) {
                    Item item = Item.readItem(dis);
                    item.selected = dis.readBoolean();
                    item.height = dis.readShort();
                    item.hitCount = dis.readShort();
                    equipSlots[i].item = item;
                }
            }
            for (int i = 0; i < questCompletion.length; i++) {
                questCompletion[i] = dis.readShort();
            }
            currentStage = dis.readShort();
            // A signed byte count where zero means no consumables were saved.
            int consumableCount = dis.readByte();
            if (consumableCount > 0) {
                for (int i = 0; i < consumableCount; i++) {
                    Item item = Item.readItem(dis);
                    item.description = dis.readUTF();
                    item.hitCount = dis.readShort();
                    consumableList.add(item);
                }
            }
            Game.flying = dis.readBoolean();
            // readFully fills the existing array, so its length must match the number of bytes
            // saveGame wrote.
            dis.readFully(Game.entryLocks);
            if (Game.flying) {
                // The player's sprite is placed again once the saved flying flag is known to be
                // set.
                mainPlayer.placeSprite(137);
            }
            UpgradePanel.activated = dis.readBoolean();
            Skill.load(dis);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存游戏
     */
    public final void saveGame(int slot) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < npcList.size(); i++) {
                ((GameEntity) npcList.get(i)).save(dos);
            }
            dos.writeByte(difficulty);
            GameManager.party.save(dos);
            dos.writeShort(mainPlayer.getId());
            Config.save(dos);
            itemLib.writeState(dos);
            dos.writeShort(buffList.size());
            for (int i = 0; i < buffList.size(); i++) {
                Item.writeItem((Item) buffList.get(i), dos);
            }
            questLog.saveState(dos);
            // Visible events are counted first so the short count matches the entries that follow.
            // For example, five events with two hidden write 3 and then three records.
            int visibleEventCount = 0;
            for (int i = 0; i < eventList.size(); i++) {
                if (((Collectible) eventList.get(i)).visible) {
                    visibleEventCount++;
                }
            }
            dos.writeShort(visibleEventCount);
            for (int i = 0; i < eventList.size(); i++) {
                Collectible evt = (Collectible) eventList.get(i);
                if (evt.visible) {
                    evt.write(dos);
                }
            }
            for (int i = 0; i < 4; i++) {
                Item item = equipSlots[i].item;
                if (item != null) {
                    dos.writeBoolean(true);
                    Item.writeItem(item, dos);
                    dos.writeBoolean(item.selected);
                    dos.writeShort(item.height);
                    dos.writeShort(item.hitCount);
                } else {
                    dos.writeBoolean(false);
                }
            }
            for (int i = 0; i < questCompletion.length; i++) {
                dos.writeShort(questCompletion[i]);
            }
            dos.writeShort(currentStage);
            // Consumables are written only when the list is non-empty and currentStage is at least
            // Config.level. Otherwise a zero count is written, so loadGame reads none. For
            // example, stage 2 with level 3 writes byte 0.
            if (consumableList.size() > 0 && currentStage >= Config.level) {
                dos.writeByte(consumableList.size());
                for (int i = 0; i < consumableList.size(); i++) {
                    Item item = (Item) consumableList.get(i);
                    Item.writeItem(item, dos);
                    dos.writeUTF(item.description);
                    dos.writeShort(item.hitCount);
                }
            } else {
                dos.writeByte(0);
            }
            dos.writeBoolean(Game.flying);
            // The lock bytes are written raw with no length prefix, which is why loadGame reads
            // into an array of fixed size.
            dos.write(Game.entryLocks);
            dos.writeBoolean(UpgradePanel.activated);
            Skill.save(dos);
            byte[] data = baos.toByteArray();
            GameUtils.saveRecord(data, "Origins", slot);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entities from the "npc" resource. findEntity searches this list for ids of 50 and above.
     */
    private CharacterList npcList = new CharacterList();
    /**
     * Entities added by scripts. findEntity searches this list for ids below 50.
     */
    private CharacterList scriptEntities = new CharacterList();
    /**
     * Static, so events are shared by every GameManager and survive scene changes until resetGame
     * clears them.
     */
    private static final CharacterList eventList = new CharacterList(5, 1);
    public ScriptScreen scriptScreen;
    public static final Camera camera = new Camera();

    /*
     * 加载资源数据
     */
    public final void loadAllData() {
        // resourcesLoaded is static, so the whole load runs at most once per process.
        if (resourcesLoaded) {
            return;
        }
        GameUtils.loadResourcePack("/res/resdata.bin");
        resourcesLoaded = true;
        // Progress steps of 30, 50, 60, 80 and 90 are shown as a percentage by renderScenes while
        // loading.
        Config.setLoadProgress(30);
        scriptScreen = new ScriptScreen();
        String smsRes = GameUtils.buildResourcePath(
                (byte) 6,
                "sms",
                (byte) 2,
                false
        );
        try {
            // Mail specs are loaded only when gtype is non-zero. Otherwise mailSpecs stays the
            // empty array and findMail finds nothing.
            if (Config.getInt("gtype") != 0) {
                byte[] buf = GameUtils.readResourceBytes(smsRes, false);
                DataInputStream dis = GameUtils.toDataInput(buf);
                int count = dis.readShort();
                mailSpecs = new ItemSpec[count];
                for (int i = 0; i < count; i++) {
                    ItemSpec spec = ItemSpec.readFrom(dis);
                    mailSpecs[i] = spec;
                }
                dis.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        DataInputStream configDis;
        // Without a stored config record, unlockFlags keep their static defaults and none of the
        // four settings keys are written.
        if ((configDis = GameUtils.loadRecord("originsConfig", 1)) != null) {
            try {
                for (int i = 0; i < unlockFlags.length; i++) {
                    unlockFlags[i] = configDis.readBoolean();
                }
                int count = configDis.readByte();
                for (int i = 0; i < count; i++) {
                    // Looking up through findMail also resets that spec's perUnit to 0 before its
                    // state is read.
                    ItemSpec spec = findMail(configDis.readByte(), 0);
                    spec.readState(configDis);
                }
                // Booleans and the byte are stored as strings in Config, for example "true" or
                // "false".
                Config.putString("openJuqing", String.valueOf(configDis.readBoolean()));
                Config.putString("openDuck", String.valueOf(configDis.readBoolean()));
                Config.putString("exptime", String.valueOf(configDis.readByte()));
                Config.putString("openfly", String.valueOf(configDis.readBoolean()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String itemRes = GameUtils.buildResourcePath((byte) 6, "item", (byte) 2, false);
        itemLib = ItemRegistry.fromResource(itemRes);
        String attribRes = GameUtils.buildResourcePath((byte) 6, "attrib", (byte) 2, false);
        ResourceTable.load(attribRes);
        String tipRes = GameUtils.buildResourcePath((byte) 6, "tipLib", (byte) 2, false);
        Config.loadAltTextTable(tipRes);
        Config.setLoadProgress(50);
        String modeRes = GameUtils.buildResourcePath((byte) 6, "mode", (byte) 2, false);
        byte[] modeBuf = GameUtils.readResourceBytes(modeRes, false);
        modeConfig = SpriteSheet.fromBytes(modeBuf);
        String trickRes = GameUtils.buildResourcePath((byte) 6, "trick", (byte) 2, false);
        try {
            byte[] buf = GameUtils.readResourceBytes(trickRes, false);
            DataInputStream dis = GameUtils.toDataInput(buf);
            int count = dis.readShort();
            trickConfigs = new SkillData[count];
            for (int i = 0; i < count; i++) {
                SkillData skill = SkillData.read(dis);
                trickConfigs[i] = skill;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Config.setLoadProgress(60);
        String heroRes = GameUtils.buildResourcePath((byte) 6, "hero", (byte) 2, false);
        heroLib = EquipSlots.fromResource(heroRes);
        String namelibRes = GameUtils.buildResourcePath((byte) 6, "namelib", (byte) 2, false);
        Config.loadTextTable(namelibRes);
        Config.setLoadProgress(80);
        String mapConfRes = GameUtils.buildResourcePath((byte) 6, "mapconfig", (byte) 2, false);
        mapConfig = MapLoader.load(mapConfRes);
        Config.setLoadProgress(90);
        String shopRes = GameUtils.buildResourcePath((byte) 6, "shoplist", (byte) 2, false);
        shopList = ItemListLoader.open(shopRes);
        String buffRes = GameUtils.buildResourcePath((byte) 6, "buff", (byte) 2, false);
        try {
            byte[] buf = GameUtils.readResourceBytes(buffRes, false);
            DataInputStream dis = GameUtils.toDataInput(buf);
            int count = dis.readShort();
            // Each buff template is read field by field in a fixed order. The last short becomes
            // stat 2, and stat 3 records whether it is positive. For example, 15 gives stat 3 = 1,
            // while 0 or -3 give 0.
            buffConfigs = new Creature[count];
            for (int i = 0; i < count; i++) {
                Creature c = new Creature();
                c.setStat((byte) 5, dis.readShort());
                c.setStat((byte) 0, dis.readShort());
                c.type = dis.readByte();
                c.slot = dis.readInt();
                c.direction = dis.readInt();
                c.setStat((byte) 1, dis.readByte());
                // The boolean is kept as a numeric stat of 1 or 0.
                c.setStat((byte) 4, (short) (dis.readBoolean() ? 1 : 0));
                c.duration = dis.readShort();
                short value = dis.readShort();
                c.setStat((byte) 2, value);
                c.setStat((byte) 3, (short) ((value > 0) ? 1 : 0));
                buffConfigs[i] = c;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String npcRes = GameUtils.buildResourcePath(
                (byte) 6,
                "npc",
                (byte) 2,
                false
        );
        try {
            byte[] buf = GameUtils.readResourceBytes(npcRes, false);
            DataInputStream dis = GameUtils.toDataInput(buf);
            int count = dis.readShort();
            for (int i = 0; i < count; i++) {
                GameEntity npc = GameEntity.readEntity(dis);
                this.npcList.add(npc);
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String missionRes = GameUtils.buildResourcePath((byte) 6, "mission", (byte) 2, false);
        questLog = QuestLog.load(missionRes);
        // A fresh QuestManager is created here, which resetGame and loadGame then reset or refill.
        party = new QuestManager();
    }

    /**
     * 添加事件
     *
     * @param event 事件对象
     */
    public final void addEvent(Collectible event) {
        // Null is ignored. The event is always recorded, and it is shown at once only if a map
        // scene is attached and the event is on the current map. Events for other maps are added
        // when attachUi runs for that map.
        if (event == null) {
            return;
        }
        eventList.add(event);
        if (Config.mapId == event.mapId && mapScene != null) {
            mapScene.addCollectible(event);
        }
    }

    /**
     * 移除事件
     *
     * @param event 事件对象
     */
    public final void removeEvent(Collectible event) {
        if (event == null) {
            return;
        }
        // Removal mirrors addEvent: always taken off the list, and taken off the scene only when
        // it is on the current map.
        eventList.remove(event);
        if (Config.mapId == event.mapId && mapScene != null) {
            mapScene.removeCollectible(event);
        }
    }

    /**
     * 根据 id 移除事件
     *
     * @param id 事件 id
     */
    public final void removeEventById(int id) {
        // Ids of zero or below are ignored, and only the first event with a matching id is
        // removed.
        if (id <= 0) {
            return;
        }
        for (int j = 0; j < eventList.size(); j++) {
            Collectible iEvent = (Collectible) eventList.get(j);
            if (iEvent.id == id) {
                removeEvent(iEvent);
                return;
            }
        }
    }

    /**
     * 添加实体
     *
     * @param entity 实体对象
     */
    public final void addToMap(GameEntity entity) {
        // Added only when a map scene is attached, the entity is on the current map and it is
        // visible. Game.visibleEntities keeps the same entity from being added twice.
        if (mapScene != null && entity.mapId == Config.mapId && entity.isVisible()) {
            if (Game.visibleEntities.contains(entity)) {
                return;
            }
            entity.refreshSprite();
            mapScene.addEntity(entity);
            Game.visibleEntities.addElement(entity);
        }
    }

    public Game mapScene;

    /**
     * Stores the scene, adds every NPC on the current map in full mode, then adds the current
     * map's events to it.
     */
    public final void attachUi(Game ui, Vector layers) {
        mapScene = ui;
        collectEntities(layers, false);
        for (int i = 0; i < eventList.size(); i++) {
            Collectible event = (Collectible) eventList.get(i);
            if (event.mapId == Config.mapId) {
                mapScene.addCollectible(event);
            }
        }
    }

    /**
     * 添加实体
     *
     * @param layers  分层列表
     * @param onlyNpc 是否只添加NPC
     */
    public final void collectEntities(Vector layers, boolean onlyNpc) {
        // With onlyNpc set, only visible NPCs go into layers, with no sprite refresh and no scene
        // add. Otherwise every NPC on the map, visible or not, is refreshed, added to layers and
        // added to mapScene, which must then be attached.
        for (int i = 0; i < npcList.size(); i++) {
            GameEntity npc = (GameEntity) npcList.get(i);
            if (npc.mapId == Config.mapId) {
                if (onlyNpc && npc.isVisible()) {
                    layers.addElement(npc);
                } else if (!onlyNpc) {
                    npc.refreshSprite();
                    layers.addElement(npc);
                    mapScene.addEntity(npc);
                }
            }
        }
    }

    /**
     * 根据 id 获取角色
     *
     * @param id 角色 id
     * @return 游戏实体
     */
    public final GameEntity findEntity(int id) {
        // Ids are split by range: 50 and above search npcList, lower ids search scriptEntities. So
        // findEntity(12) never looks at NPCs. Returns null when nothing matches.
        if (id >= 50) {
            for (int i = 0; i < npcList.size(); i++) {
                GameEntity npc = (GameEntity) npcList.get(i);
                if (npc.getId() == id) {
                    return npc;
                }
            }
        } else {
            for (int i = 0; i < scriptEntities.size(); i++) {
                GameEntity entity = (GameEntity) scriptEntities.get(i);
                if (entity.getId() == id) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * 添加脚本加入的实体
     */
    public final void addScriptEntity(GameEntity entity) {
        // Duplicates are ignored. The entity is put on the map only if a map scene is attached.
        if (scriptEntities.contains(entity)) {
            return;
        }
        scriptEntities.add(entity);
        if (mapScene != null) {
            mapScene.addEntity(entity);
        }
    }

    /**
     * 清除脚本加入的实体
     */
    public final void clearScriptEntities() {
        // Each entity is removed from the map scene before the list is cleared, so mapScene must
        // be attached whenever the list is non-empty.
        for (int i = 0; i < scriptEntities.size(); i++) {
            mapScene.removeEntity((GameEntity) scriptEntities.get(i));
        }
        scriptEntities.clear();
    }

    /**
     * 移除脚本加入的实体
     */
    public final void removeScriptEntity(int id) {
        // Only the first entity with the id is removed, and an unknown id changes nothing.
        for (int i = 0; i < scriptEntities.size(); i++) {
            GameEntity entity = (GameEntity) scriptEntities.get(i);
            if (entity.getId() == id) {
                scriptEntities.remove(entity);
                mapScene.removeEntity(entity);
                return;
            }
        }
    }

    /**
     * 切换到启动画面
     */
    public final void openMenu() {
        // Goes through a transition, replacing the stack rather than pushing on top of it.
        switchScene(new SplashScreen(), true);
    }

    public static boolean suspended;
    /**
     * Holds the active scenes in slots 0 to sceneCount-1, with index 0 at the bottom.
     */
    private Scene[] sceneStack;

    /**
     * 入栈场景
     *
     * @param scene 场景对象
     */
    public final void pushScene(Scene scene) {
        // Pushes without a transition, so the scene appears immediately above the others.
        switchScene(scene, false);
    }

    /**
     * 切换场景
     *
     * @param scene 场景对象
     */
    public final void switchScene(Scene scene, boolean withTransition) {
        // A random loading tip is picked, and input is cleared so key presses do not carry into
        // the new scene. The scene starts disabled and hidden.
        loading = withTransition;
        tipIndex = GameUtils.randomBelow(loadingTips.length - 1);
        GameCanvas.clearInput();
        scene.setEnabled(false);
        scene.setVisible(false);
        if (!loading) {
            // When the array is full it grows by exactly one. For example, length 5 with
            // sceneCount 5 becomes an array of 6.
            if (sceneStack.length <= sceneCount) {
                Scene[] tempScenes = new Scene[sceneCount + 1];
                System.arraycopy(sceneStack, 0, tempScenes, 0, sceneCount);
                sceneStack = tempScenes;
            }
            scene.show();
            sceneStack[sceneCount] = scene;
            sceneCount++;
        } else {
            // With a transition the scene is not pushed; startTransition takes it instead.
            startTransition(scene, null);
        }
    }

    /**
     * 运行剧情脚本
     */
    public final void showTip(int index) {
        // Runs the story script file "juqing" at the given index on the current scene.
        showMessage(index, "juqing");
    }

    /**
     * 在当前场景运行脚本
     *
     * @param index  索引
     * @param script 脚本文件名
     */
    public final void showMessage(int index, String script) {
        Scene currentScene = this.getCurrentScene();
        showOverlay(currentScene, index, script);
    }

    private void showOverlay(Scene scene, int index, String script) {
        // The scene may be null, as when initPlayer starts the opening story.
        scriptScreen.runScriptFile(scene, index, script);
    }

    private Scene currentScene;

    /**
     * 获取当前场景
     *
     * @return 场景对象
     */
    public final Scene getCurrentScene() {
        // Set only through setCurrentScene and cleared by releaseScene, so it is null between
        // those calls.
        return currentScene;
    }

    /**
     * 获取顶层场景
     *
     * @return 场景对象
     */
    public final Scene getTopScene() {
        // With the initial count of 1 this returns slot 0.
        return sceneStack[sceneCount - 1];
    }

    /**
     * Starts at 1, so slot 0 counts as occupied even before any scene is pushed.
     */
    private int sceneCount = 1;

    /**
     * 根据对象将其移除
     *
     * @param scene 场景对象
     */
    public final void removeScene(Scene scene) {
        // Finds the scene by equals while skipping null slots, hides it, moves the scenes above it
        // down by one and clears the freed top slot. For example, [A,B,C] with B removed becomes
        // [A,C,null] and a count of 2. A scene that is not found leaves the stack unchanged.
        int idx = -1;
        for (int j = 0; j < sceneCount; j++) {
            Scene iScene = sceneStack[j];
            if (iScene == null) {
                continue;
            }
            if (iScene.equals(scene)) {
                idx = j;
                break;
            }
        }
        if (idx == -1) {
            return;
        }
        sceneStack[idx].hide();
        for (int j = idx + 1; j < sceneCount; j++) {
            sceneStack[j - 1] = sceneStack[j];
        }
        sceneCount--;
        sceneStack[sceneCount] = null;
        Runtime.getRuntime().gc();
    }

    /**
     * 展示获得提示
     *
     * @param scene   场景对象
     * @param message 提示文本
     */
    public static final void showPopup(Scene scene, String message) {
        MenuPanel popupPanel = new MenuPanel(message);
        // Each call builds a new MenuPanel and opens it on the given scene.
        popupPanel.open(scene);
    }

    /**
     * 展示文本框
     */
    public static final void showTextBubble(Scene scene, String message, int speakerId, int nameId, int portrait, boolean isFixed) {
        ItemSlot2 line = new ItemSlot2();
        // A speakerId of zero or less means no speaker. A fixed speaker is taken from heroLib at
        // position speakerId-1, so id 3 becomes position 2. Any other speaker is looked up through
        // findEntity.
        if (speakerId > 0) {
            if (isFixed) {
                line.speaker = heroLib
                        .findByPosition(speakerId - 1);
            } else {
                line.speaker = GameCanvas.sceneManager.findEntity(speakerId);
            }
        }
        // Portrait ids are shifted down by one: 1 becomes 0, and 0 becomes -1.
        line.portrait = ((short) (portrait - 1));
        String name = Config.getText(nameId); // 名字
        // The name is wrapped in color markup before the message. For example, name "A" and
        // message "hi" give "<c0fffffA:>hi".
        line.text = new ColoredText(new StringBuffer()
                .append("<c0fffff").append(name).append(":>").append(message)
                .toString());
        TaskListPanel dialog = new TaskListPanel(
                new ItemSlot2[]{line});
        dialog.open(scene);
    }

    /**
     * 展示文本框
     *
     * @param scene   场景对象
     * @param message 提示文本
     */
    public static final void showText(Scene scene, String message, int speakerId, int nameId, int portrait) {
        // Always looks up the speaker with findEntity instead of heroLib.
        showTextBubble(scene, message, speakerId, nameId, portrait, false);
    }

    /**
     * 场景逻辑更新
     */
    public final void updateScenes() {
        // Updates run from bottom to top. If an update starts a transition and sets loading, the
        // loop stops, and the scenes above it skip this frame.
        if (!loading && sceneCount > 0) {
            for (int i = 0; i < sceneCount; i++) {
                Scene scene = sceneStack[i];
                if (scene != null) {
                    scene.update();
                }
                if (loading) {
                    break;
                }
            }
        }
    }

    /**
     * 场景渲染
     *
     * @param graphics 绘图对象
     */
    public final void renderScenes(OffsetGraphics graphics) {
        // While loading, no scene is painted. Only the progress percentage and the chosen tip are
        // drawn.
        if (loading) {
            graphics.setColor(16777215);
            if (!this.loading && Config.loadProgress >= 100) {
                Config.setLoadProgress(0);
            }
            graphics.setColor(16777215);
            graphics.drawText(new StringBuffer().append("读取中...")
                    .append(Config.loadProgress).append("%").toString(), Config.screenWidth - 110,
                    Config.screenHeight - 30, 0);
            graphics.drawWrappedTextLimited(new ColoredText(loadingTips[tipIndex]),
                    10, Config.tipY, Config.screenWidth - 30, Config.screenHeight);
        } else if (sceneCount > 0) {
            // Painted from bottom to top, so later scenes in the stack draw over earlier ones.
            for (int i = 0; i < sceneCount; i++) {
                Scene scene = sceneStack[i];
                if (scene != null) {
                    scene.paint(graphics);
                }
            }
        }
    }

    /**
     * 开启场景过渡
     *
     * @param current     当前场景
     * @param targetScene 目标场景
     */
    public final void startTransition(Scene current, Scene targetScene) {
        // Clears the bottom slot and the progress counter and empties modeConfig before handing
        // off to a SceneSwitchThread that runs on its own thread.
        loading = true;
        sceneStack[0] = null;
        Config.loadProgress = 0;
        if (modeConfig != null) {
            modeConfig.clear();
        }
        new SceneSwitchThread(this, current, null).start();
    }

    /**
     * 根据id查找法术信息
     *
     * @param id 法术id
     * @return 法术数据的副本
     */
    public final static SkillData findTrick(int id) {
        // A linear search for the first match. A copy is returned so callers can change it without
        // altering the table, or null if the id is unknown.
        SkillData result = null;
        for (int i = 0; i < trickConfigs.length; i++) {
            SkillData skill = trickConfigs[i];
            if (skill.getId() == id) {
                result = skill;
                break;
            }
        }
        if (result == null) {
            return null;
        }
        return result.copy();
    }

    /**
     * 根据类型查找附加属性信息
     *
     * @param type  类型
     * @param range 范围
     * @param speed 速度
     * @param count 数量
     * @param isMul 是否乘法
     * @return 附加属性对象
     */
    public final static Creature findBuffByType(int type, int range,
                                                            int speed, int count, boolean isMul) {
        // Templates are matched on stat 5, which loadAllData fills from each entry's first short.
        // The new Creature shares the template's buffStats array, so writes to its stats are also
        // seen through the template.
        for (int i = 0; i < buffConfigs.length; i++) {
            Creature buff = buffConfigs[i];
            if (buff.buffStats[5] == type) {
                Creature newBuff = new Creature();
                newBuff.buffStats = buff.buffStats;
                newBuff.type = buff.type;
                newBuff.slot = buff.slot;
                newBuff.direction = buff.direction;
                newBuff.duration = buff.duration;
                // speed is range+1, amount takes the speed argument and power takes count. For
                // example, range 2 gives speed 3.
                newBuff.speed = ((short) (range + 1));
                newBuff.amount = speed;
                newBuff.power = ((short) count);
                return newBuff;
            }
        }
        return null;
    }

    /**
     * 根据类型查找邮件配置
     *
     * @param type    类型
     * @param perUnit 每条的数量
     * @return 配置对象
     */
    public final static ItemSpec findMail(int type, int perUnit) {
        // Returns the shared table entry, not a copy, after overwriting its perUnit. Only the
        // first spec of that kind is used.
        for (int i = 0; i < mailSpecs.length; i++) {
            if (mailSpecs[i].kind == type) {
                mailSpecs[i].perUnit = perUnit;
                return mailSpecs[i];
            }
        }
        return null;
    }

    /**
     * 游戏状态
     */
    public static byte difficulty;
    public static boolean storyRunning;
    public static GameEntity mainPlayer;
    public static ItemRegistry itemLib;
    public static QuestManager party;
    public static EquipSlots heroLib;
    /**
     * Six flags, saved and loaded in array order through the "originsConfig" record.
     */
    public static boolean[] unlockFlags;
    public static SpriteSheet modeConfig;
    public static MapLoader mapConfig;
    public static ItemListLoader shopList;
    public static QuestLog questLog;

    /**
     * 战斗奖励
     */
    public static final CharacterList rewardItems = new CharacterList();
    public static int rewardGold;
    public static int rewardExp;
    public static final int[] scratchInts = new int[1];

    private static CharacterList buffList = new CharacterList();
    private static Effect[] equipSlots;
    private static CharacterList consumableList = new CharacterList();

    /**
     * 游戏状态信息
     */
    private static int currentStage;
    /**
     * Four entries, written and read as shorts by saveGame and loadGame.
     */
    public static final int[] questCompletion;

    static {
        questCompletion = new int[]{0, 0, 0, 0};
        storyRunning = false;
        unlockFlags = new boolean[]{true, false, false, true, true, false};
        // Exactly four equipment slots, the count that saveGame and loadGame loop over.
        equipSlots = new Effect[]{
                new Effect((byte) 4), new Effect((byte) 4),
                new Effect((byte) 4), new Effect((byte) 4)};
    }

    /**
     * 加载中标识
     */
    private boolean loading;
    private static boolean resourcesLoaded = false;

    /**
     * Fourteen tips shown on the loading screen at the index switchScene picked.
     */
    private static final String[] loadingTips = {
            "关闭音乐有助于提升游戏速度",
            "7键剧情提示",
            "9键飞行坐骑",
            "及时更换装备可让游戏更轻松",
            "为装备镶嵌魔石可大幅提升装备属性",
            "多做任务提高任务完成度便于收集神装",
            "30级后可以转职",
            "转职神殿位于拉布斯商业区",
            "合理的使用结界可所向披靡",
            "多探索地图往往有意想不到的收获",
            "战斗中可以购买药品",
            "有害状态必须立即解除",
            "套装可以附加额外属性",
            "转职后等级将会重置为30级，请尽早转职"};
    private static int tipIndex;
    private static SkillData[] trickConfigs;
    private static Creature[] buffConfigs;
    /**
     * Starts empty, so findMail returns null until a mail table is loaded.
     */
    private static ItemSpec[] mailSpecs = new ItemSpec[0];

    /**
     * Hides the current scene and detaches the map scene. Does nothing when there is no current
     * scene.
     */
    static void releaseScene(GameManager gameManager) {
        if (gameManager.currentScene != null) {
            gameManager.currentScene.hide();
            gameManager.mapScene = null;
            gameManager.currentScene = null;
        }
    }

    /**
     * Returns the value just assigned.
     */
    static Scene setCurrentScene(GameManager gameManager,
                                               Scene currentScene) {
        return gameManager.currentScene = currentScene;
    }

    /**
     * Returns the live array, so changes made through it affect this manager's stack directly.
     */
    static Scene[] getSceneStack(GameManager gameManager) {
        return gameManager.sceneStack;
    }


    /**
     * Returns the value just assigned. The loading flag controls whether updateScenes and
     * renderScenes handle scenes or the progress screen.
     */
    static boolean setLoading(GameManager gameManager, boolean loading) {
        return gameManager.loading = loading;
    }
}
