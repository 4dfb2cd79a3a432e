/*
 * Plays one new game from start to finish, with the tests running in name order, so each test
 * inherits the map, party, coins, bag and quest states the earlier ones left. Renaming a test
 * moves it in the sequence. The helpers drive the harness: fireUntil presses fire until a scene
 * class is on top and idle, gameMenu opens the sliding menu at an entry, battle starts a fight
 * directly and waits for its HUD, and fight runs frames while pressing fire until the map takes
 * input again. field reads private fields by reflection, so renaming those fields breaks these
 * tests.
 */
package app;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Game;

/** A new game played in order: the opening, the map, its panels, save and load. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    @BeforeClass
    public static void phone() {
        Run.start();
    }

    static Scene top() {
        return GameCanvas.sceneManager.getTopScene();
    }

    /** Fire until the top scene is of the given class. */
    static Scene fireUntil(Class type) {
        // At most 20 presses, each followed by up to 30 frames of waiting. The loop ends only when
        // the wanted type is on top and the canvas transition is idle, so a scene that is still
        // fading in is not accepted.
        for (int i = 0; i < 20 && !(type.isInstance(top()) && GameCanvas.transitionIdle); ++i) {
            Run.pressAction(Run.FIRE);
            Run.until(type, 30);
        }
        // Returns whatever is on top even after a timeout, so callers must assert the type
        // themselves.
        return top();
    }

    /** Holds a key for n frames. */
    static void hold(int gameAction, int n) {
        // Turns the game action into the device key code, then presses, runs n frames and
        // releases. One more frame lets the release take effect.
        int key = Run.canvas.getKeyCode(gameAction);
        Run.canvas.keyPressed(key);
        Run.frames(n);
        Run.canvas.keyReleased(key);
        Run.frame();
    }

    /** The right soft key until the map is on top again. */
    static void backToTheMap() {
        // Gives up after five presses; the assertion then fails if the map is not back on top.
        for (int i = 0; i < 5 && !(top() instanceof Game); ++i) {
            Run.press(Run.RIGHT_SOFT);
        }
        assertTrue(top() instanceof Game);
    }

    /** The game menu's third entry: the bag. */
    static void openTheBag() {
        // Entries count from zero, so 2 means two DOWN presses from the first entry.
        gameMenu(2);
    }

    /** A field of a game object that the test reads as the player sees it. */
    static Object field(Object owner, Class type, String name) throws Exception {
        // getDeclaredField looks only in the class it is given, so type must be the class that
        // declares the field. A null owner reads a static field, as battle does.
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A battle with the map's monster, as the map starts one; the command cross once it waits for the lead. */
    static unnamed.FightScreen battle() throws Exception {
        // The spawn has to be queued before the BattleScreen is constructed and switched in.
        unnamed.BattleScreen.addSpawn(10, 1);
        GameCanvas.sceneManager.switchScene(new unnamed.BattleScreen(), true);
        assertTrue(Run.until(unnamed.BattleScreen.class, 400) instanceof unnamed.BattleScreen);
        unnamed.FightScreen hud = null;
        // Polls the static hud field each frame, for up to 100 frames, until it exists and reaches
        // state 1. Five more frames then let it settle.
        for (int i = 0; i < 100 && (hud == null || hud.state != 1); ++i) {
            Run.frame();
            hud = (unnamed.FightScreen) field(null, unnamed.BattleScreen.class, "hud");
        }
        Run.frames(5);
        return hud;
    }

    /** Stands at (x, y) beside an NPC, opens his talk menu and fires its entry. */
    static void talk(int x, int y, int entry) {
        GameManager.mainPlayer.setPositionCache(x, y);
        // Two frames let the map take up the new position before fire opens the talk menu.
        Run.frames(2);
        Run.pressAction(Run.FIRE);
        assertTrue(top() instanceof unnamed.ReturnPanel);
        // entry is the number of DOWN presses from the first menu entry.
        for (int i = 0; i < entry; ++i) {
            Run.pressAction(Run.DOWN);
        }
        Run.pressAction(Run.FIRE);
    }

    static void merchant(int entry) {
        // Later tests pick the merchant's shops, script and quest by these entry numbers.
        talk(112, 104, entry);
    }

    /** The game menu's entry, fired. */
    static void gameMenu(int entry) {
        Run.press(Run.LEFT_SOFT);
        for (int i = 0; i < entry; ++i) {
            Run.pressAction(Run.DOWN);
        }
        Run.pressAction(Run.FIRE);
    }

    /** Saves in the first slot from the game menu, runs between, then loads that slot back. */
    static void saveAndLoad(Runnable between) {
        // Entry 5 opens the save menu, and the first fire saves into the first slot.
        gameMenu(5);
        Run.pressAction(Run.FIRE);
        backToTheMap();
        between.run();
        // Opens the load menu directly over the current top scene, loads the first slot and waits
        // up to 400 frames for the map.
        new unnamed.SaveSlotMenu(true).open(top());
        Run.pressAction(Run.FIRE);
        assertTrue(Run.until(Game.class, 400) instanceof Game);
    }

    static String popup() throws Exception {
        // Reads the title of the top scene, which must be a MenuPanel or a subclass of it.
        return ((unnamed.ColoredText) field(top(), unnamed.MenuPanel.class, "title")).getText();
    }

    /** Fire every tenth frame until the battle is over and the map takes input again; watch runs each frame. */
    static void fight(Runnable watch) {
        // Runs for up to 3000 frames. Stopping needs the map to be on top and enabled, because
        // during a transition it can be on top before it takes input.
        for (int i = 0; i < 3000 && !(top() instanceof Game && top().isEnabled()); ++i) {
            Run.frame();
            watch.run();
            // Fires on frames 9, 19, 29 and so on to step through battle prompts.
            if (i % 10 == 9) {
                Run.pressAction(Run.FIRE);
            }
            try {
                // An interrupt during the 2 ms pause ends the loop early.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void a_theOpeningScriptLeadsToTheFirstMap() throws Exception {
        MenuScene.state = 1;
        // From state 1, entry 0 starts a new game; fireUntil then presses through the opening
        // until the map is on top.
        Run.choose(0);
        assertTrue(fireUntil(Game.class) instanceof Game);
        assertEquals(1, unnamed.Config.mapId);
        // The map on top must be the very scene the manager keeps as mapScene.
        assertSame(top(), GameCanvas.sceneManager.mapScene);
    }

    @Test
    public void aa_theTriggerAreaTheOpeningAddedRunsItsScriptOnce() {
        // Stepping into the area at (200, 40) runs its script. Leaving to (160, 160) and coming
        // back keeps the map on top, which shows the area fired only once.
        GameManager.mainPlayer.setPositionCache(200, 40);
        Run.frames(3);
        assertTrue(Run.until(unnamed.TaskListPanel.class, 100) instanceof unnamed.TaskListPanel);
        assertTrue(fireUntil(Game.class) instanceof Game);
        GameManager.mainPlayer.setPositionCache(160, 160);
        Run.frames(3);
        GameManager.mainPlayer.setPositionCache(200, 40);
        Run.frames(3);
        assertTrue(top() instanceof Game);
        // Leaves the player away from the area for the next test.
        GameManager.mainPlayer.setPositionCache(160, 160);
    }

    @Test
    public void b_walkingStopsAtTheWall() {
        int y = GameManager.mainPlayer.getY();
        // After 100 frames of holding left, the wall must stop x somewhere from 16 up to 24, and y
        // must not change.
        hold(Run.LEFT, 100);
        int x = GameManager.mainPlayer.getX();
        assertTrue("stopped at " + x, x >= 16 && x < 24);
        assertEquals(y, GameManager.mainPlayer.getY());
    }

    @Test
    public void c_theGameMenuOpensEachPanel() {
        // The panels are in menu order. Each fire opens one, the right soft key comes back and
        // DOWN moves on, so the loop checks SlidingMenu.activate's order.
        Class[] panels = {unnamed.AttributePanel.class, unnamed.EquipPanel.class, unnamed.GameScreen.class,
                unnamed.SkillScreen.class, unnamed.UpgradePanel.class, unnamed.SaveSlotMenu.class};
        Run.press(Run.LEFT_SOFT);
        assertTrue(top() instanceof unnamed.SlidingMenu);
        for (int i = 0; i < panels.length; ++i) {
            Run.pressAction(Run.FIRE);
            Run.frames(3);
            // Compares exact classes, so a subclass opening instead would fail.
            assertEquals(panels[i], top().getClass());
            Run.press(Run.RIGHT_SOFT);
            Run.frames(3);
            assertTrue(top() instanceof unnamed.SlidingMenu);
            Run.pressAction(Run.DOWN);
        }
        Run.press(Run.RIGHT_SOFT);
        assertTrue(top() instanceof Game);
    }

    @Test
    public void ca_theAttributeSkillListOpensAgain() {
        gameMenu(0);
        // Opens the skill list from the attribute panel and backs out twice, checking that it
        // opens again.
        for (int i = 0; i < 2; ++i) {
            Run.pressAction(Run.FIRE);
            Run.press(Run.RIGHT_SOFT);
            assertTrue(top() instanceof unnamed.AttributePanel);
        }
        Run.press(Run.RIGHT_SOFT);
        assertTrue(top() instanceof unnamed.SlidingMenu);
        Run.press(Run.RIGHT_SOFT);
    }

    @Test
    public void d_aSavedGameLoadsBack() {
        int x = GameManager.mainPlayer.getX();
        // Coins and x act as markers: the game is saved, then the player moves and coins are
        // zeroed, and the load must restore both.
        unnamed.Config.coins = 777;
        Run.press(Run.LEFT_SOFT);
        // Five DOWN presses reach the save entry, index 5.
        for (int i = 0; i < 5; ++i) {
            Run.pressAction(Run.DOWN);
        }
        Run.pressAction(Run.FIRE);
        // The first fire opens the save menu and the second saves into the first slot.
        Run.pressAction(Run.FIRE);
        assertFalse(GameManager.loadNames()[0].equals("无存档"));
        // Three right soft presses back out of the save screens to the map before the player
        // walks.
        Run.press(Run.RIGHT_SOFT);
        Run.press(Run.RIGHT_SOFT);
        Run.press(Run.RIGHT_SOFT);
        Run.frames(3);
        hold(Run.RIGHT, 20);
        unnamed.Config.coins = 0;
        assertTrue(GameManager.mainPlayer.getX() > x);
        new unnamed.SaveSlotMenu(true).open(top());
        Run.pressAction(Run.FIRE);
        assertTrue(Run.until(Game.class, 400) instanceof Game);
        assertEquals(777, unnamed.Config.coins);
        assertEquals(x, GameManager.mainPlayer.getX());
    }

    @Test
    public void e_aMonsterStartsABattleThatEndsInRewardsThenRests() {
        int coins = unnamed.Config.coins;
        // (250, 290) is where the monster starts a battle, which must come up within 300 frames.
        GameManager.mainPlayer.setPositionCache(250, 290);
        assertTrue(Run.until(unnamed.BattleScreen.class, 300) instanceof unnamed.BattleScreen);
        final boolean[] rewarded = {false};
        fight(new Runnable() {
            public void run() {
                // The reward screen may be on top for only a few frames, so the watch checks it on
                // every frame.
                rewarded[0] |= top() instanceof unnamed.RewardScreen;
            }
        });
        assertTrue(rewarded[0]);
        assertTrue(top() instanceof Game);
        assertTrue(unnamed.Config.coins > coins);
        unnamed.Gear lead = GameManager.mainPlayer.getStats();
        assertTrue(lead.getExp() > 0 || lead.getLevel() > 1);
        GameManager.mainPlayer.setPositionCache(250, 290);
        // Standing on the same spot again must not bring up a battle within 150 frames; a null
        // return means none did.
        assertNull("the monster rests", Run.until(unnamed.BattleScreen.class, 150));
    }

    @Test
    public void f_theMerchantSellsFromHisShop() {
        // Talk, first entry opens the shop, two fires buy. Coins drop from 100 to 50, and item 1
        // lands in the first slot of group 2.
        unnamed.Config.coins = 100;
        GameManager.mainPlayer.setPositionCache(112, 104);
        Run.frames(2);
        Run.pressAction(Run.FIRE);
        assertTrue(top() instanceof unnamed.ReturnPanel);
        Run.pressAction(Run.FIRE);
        assertTrue(top() instanceof unnamed.Stage);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        assertEquals(50, unnamed.Config.coins);
        assertEquals(1, GameManager.itemLib.getSlots(2)[0].item.getId());
        Run.press(Run.RIGHT_SOFT);
        Run.press(Run.RIGHT_SOFT);
        Run.press(Run.RIGHT_SOFT);
        assertTrue(top() instanceof Game);
    }

    @Test
    public void fa_eachOfTheMerchantsShopsShowsItsKind() throws Exception {
        // Pairs of talk entry and expected item id; each shop must hold exactly one item.
        int[][] shops = {{0, 1}, {3, 2}, {4, 3}};
        for (int i = 0; i < shops.length; ++i) {
            merchant(shops[i][0]);
            assertTrue(top() instanceof unnamed.Stage);
            unnamed.CharacterList goods = (unnamed.CharacterList) field(top(), unnamed.Stage.class, "visibleTiles");
            assertEquals(1, goods.size());
            assertEquals(shops[i][1], ((unnamed.Item) goods.get(0)).getId());
            backToTheMap();
        }
    }

    @Test
    public void fb_talkingToTheMerchantRunsHisScript() {
        merchant(2);
        assertTrue(Run.until(unnamed.TaskListPanel.class, 100) instanceof unnamed.TaskListPanel);
        assertTrue(fireUntil(Game.class) instanceof Game);
    }

    @Test
    public void fc_theMerchantsQuestIsAcceptedDoneAndPaid() throws Exception {
        // The quest moves from 1 to 2 on acceptance, to 3 after a won battle, and to 4 when paid,
        // which adds 50 coins. The load must bring 4 back after the runnable resets it to 0.
        final unnamed.Quest quest = GameManager.questLog.findEntry(1, false);
        assertEquals(1, quest.state);
        merchant(5);
        assertTrue(top() instanceof unnamed.InventoryPanel);
        assertEquals(2, quest.state);
        backToTheMap();
        // Goes through the quest screens from the game menu and expects the same InventoryPanel to
        // open.
        gameMenu(3);
        Run.pressAction(Run.DOWN);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.UP);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        assertTrue(top() instanceof unnamed.InventoryPanel);
        backToTheMap();
        battle();
        fight(new Runnable() {
            public void run() {
            }
        });
        assertEquals(3, quest.state);
        int coins = unnamed.Config.coins;
        merchant(5);
        assertEquals(4, quest.state);
        assertEquals(coins + 50, unnamed.Config.coins);
        saveAndLoad(new Runnable() {
            public void run() {
                // Changed between the save and the load, so the final assertion shows the load
                // restored the saved state.
                quest.state = 0;
            }
        });
        assertEquals(4, quest.state);
    }

    @Test
    public void fd_theChestPaysOnce() {
        // Opening the chest twice must pay 50 coins and give item 3 only once.
        GameManager.itemLib.reset();
        int coins = unnamed.Config.coins;
        for (int i = 0; i < 2; ++i) {
            GameManager.mainPlayer.setPositionCache(240, 88);
            Run.frames(2);
            Run.pressAction(Run.FIRE);
            Run.pressAction(Run.FIRE);
            assertTrue(top() instanceof Game);
        }
        assertEquals(coins + 50, unnamed.Config.coins);
        assertEquals(3, GameManager.itemLib.getSlots(4)[0].item.getId());
    }

    @Test
    public void g_anItemUsedFromTheBagRaisesAStat() {
        GameManager.itemLib.reset();
        // After item 6 is used from the bag, strength must rise by 1 and group 4 must be empty,
        // which getSlots reports as null.
        GameManager.itemLib.addItem(unnamed.ItemRegistry.getItem(6).copy());
        unnamed.Gear lead = GameManager.mainPlayer.getStats();
        int strength = lead.getStat("liliang");
        openTheBag();
        assertTrue(top() instanceof unnamed.GameScreen);
        Run.pressAction(Run.DOWN);
        for (int i = 0; i < 4; ++i) {
            Run.pressAction(Run.FIRE);
        }
        assertEquals(strength + 1, lead.getStat("liliang"));
        assertNull(GameManager.itemLib.getSlots(4));
        backToTheMap();
    }

    @Test
    public void ga_sellingFromTheBagGivesGold() {
        GameManager.itemLib.reset();
        GameManager.itemLib.addItem(unnamed.ItemRegistry.getItem(1).copy());
        // With coins at 0, selling item 1 must give exactly 5.
        unnamed.Config.coins = 0;
        openTheBag();
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.DOWN);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        assertEquals(5, unnamed.Config.coins);
        assertNull(GameManager.itemLib.getSlots(2));
        backToTheMap();
    }

    @Test
    public void h_thePromotionResetsTheLevelTo30() {
        unnamed.Gear lead = GameManager.mainPlayer.getStats();
        GameManager.mainPlayer.setPositionCache(112, 104);
        Run.frames(2);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.DOWN);
        Run.pressAction(Run.FIRE);
        assertTrue(top() instanceof unnamed.JobPromotionMenu);
        Run.pressAction(Run.FIRE);
        // Expects the lead to be still under level 30, so the first promotion attempt does not
        // take place.
        assertEquals(1 + 0, lead.getLevel() < 30 ? 1 : 0);
        Run.press(Run.RIGHT_SOFT);
        // At level 35 the promotion must bring the level down to 30 and leave strength as it was.
        lead.setLevel(35);
        int strength = lead.getStat("liliang");
        Run.pressAction(Run.FIRE);
        assertEquals(30, lead.getLevel());
        assertEquals(strength, lead.getStat("liliang"));
        Run.press(Run.RIGHT_SOFT);
        Run.press(Run.RIGHT_SOFT);
        assertTrue(top() instanceof Game);
    }

    @Test
    public void i_key7ShowsTheStoryHintAndKey9TheFlyingMount() {
        // Key 7 needs a tip id to show the hint. Key 9 does nothing until the openfly setting is
        // "true", and after that it toggles flying.
        unnamed.Config.tipId = 1;
        Run.press('7');
        assertTrue(top() instanceof unnamed.MenuPanel);
        Run.press(Run.RIGHT_SOFT);
        Run.press('9');
        assertFalse(Game.flying);
        unnamed.Config.putString("openfly", "true");
        Run.press('9');
        assertTrue(Game.flying);
        Run.frames(20);
        Run.press('9');
        assertFalse(Game.flying);
    }

    @Test
    public void ia_theMountDoesNotLandOnAWall() {
        Run.frames(20);
        Run.press('9');
        Run.frames(20);
        // Landing at (8, 8) is refused, so flying stays on; at (160, 160) landing works.
        GameManager.mainPlayer.setPositionCache(8, 8);
        Run.press('9');
        assertTrue(Game.flying);
        GameManager.mainPlayer.setPositionCache(160, 160);
        Run.press('9');
        assertFalse(Game.flying);
        Run.frames(20);
    }

    @Test
    public void j_aStoryEntryWarpsToAnotherMap() {
        Run.frames(20);
        Scene first = top();
        GameManager.mainPlayer.setPositionCache(280, 160);
        // Walks right from (280, 160). The loop waits for a different, enabled scene on top, which
        // must be map 2 with the player at x 32.
        hold(Run.RIGHT, 6);
        for (int i = 0; i < 400 && (top() == first || top() == null || !top().isEnabled()); ++i) {
            Run.until(Game.class, 1);
        }
        assertEquals(2, unnamed.Config.mapId);
        assertEquals(32, GameManager.mainPlayer.getX());
    }

    @Test
    public void k_aDefeatedPartyRevivesForGold() {
        // Returns to map 1 through a new Game scene. With level 1, attack 0 and 1 HP the party
        // loses, and 1000 coins pay for the revival.
        unnamed.Config.mapId = 1;
        GameCanvas.sceneManager.switchScene(new Game(), true);
        assertTrue(Run.until(Game.class, 400) instanceof Game);
        final unnamed.Gear lead = GameManager.mainPlayer.getStats();
        lead.setLevel(1);
        lead.setValue("act", 0);
        lead.setCurrentHp(1);
        unnamed.Config.coins = 1000;
        GameManager.mainPlayer.setPositionCache(250, 290);
        assertTrue(Run.until(unnamed.BattleScreen.class, 300) instanceof unnamed.BattleScreen);
        final boolean[] fell = {false};
        fight(new Runnable() {
            public void run() {
                // Records whether HP reached 0 on any frame, since the revival raises it again
                // afterwards.
                fell[0] |= lead.getCurrentHp() == 0;
            }
        });
        assertTrue(fell[0]);
        assertTrue(top() instanceof Game);
        assertTrue(lead.getCurrentHp() > 0);
    }

    @Test
    public void ka_theSkillListAndItsTargetsStepBackToTheCommandCross() throws Exception {
        unnamed.Gear lead = GameManager.mainPlayer.getStats();
        // Full MP makes the skills castable, so the skill list and its targets can open.
        lead.setResource(lead.getMaxMp(), (byte) 0);
        unnamed.FightScreen hud = battle();
        // RIGHT and FIRE open the skill list (state 2). Two fires go to target choice (state 4).
        // Each right soft press steps back one level, to 2 and then to 1.
        Run.pressAction(Run.RIGHT);
        Run.pressAction(Run.FIRE);
        assertEquals(2, hud.state);
        Run.press(Run.RIGHT_SOFT);
        assertEquals(1, hud.state);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        assertEquals(4, hud.state);
        Run.press(Run.RIGHT_SOFT);
        assertEquals(2, hud.state);
        Run.press(Run.RIGHT_SOFT);
        assertEquals(1, hud.state);
        Run.pressAction(Run.LEFT);
        fight(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void l_aSkillCastInBattleCostsMagic() {
        final unnamed.Gear lead = GameManager.mainPlayer.getStats();
        lead.setCurrentHp(lead.getMaxHp());
        lead.setResource(lead.getMaxMp(), (byte) 0);
        int magic = lead.getCurrentMp();
        GameManager.mainPlayer.setPositionCache(250, 290);
        assertTrue(Run.until(unnamed.BattleScreen.class, 300) instanceof unnamed.BattleScreen);
        Run.frames(10);
        Run.pressAction(Run.RIGHT);
        // Waits for up to 300 rounds of 5 frames for MP to drop, pressing fire only in the first
        // three rounds.
        for (int i = 0; i < 300 && lead.getCurrentMp() == magic; ++i) {
            Run.until(Game.class, 5);
            if (i < 3) {
                Run.pressAction(Run.FIRE);
            }
        }
        assertTrue(lead.getCurrentMp() < magic);
        fight(new Runnable() {
            public void run() {
            }
        });
        assertTrue(top() instanceof Game);
    }

    @Test
    public void lb_aPotionUsedInBattleHealsAndIsUsedUp() throws Exception {
        final unnamed.Gear lead = GameManager.mainPlayer.getStats();
        lead.setCurrentHp(40);
        GameManager.itemLib.reset();
        GameManager.itemLib.addItem(unnamed.ItemRegistry.getItem(3).copy());
        GameManager.itemLib.addItem(unnamed.ItemRegistry.getItem(3).copy());
        // Two copies of item 3 are in the bag; using one in battle must leave a count of 1.
        unnamed.FightScreen hud = battle();
        Run.pressAction(Run.LEFT);
        Run.pressAction(Run.FIRE);
        assertTrue(top() instanceof unnamed.GameScreen);
        Run.pressAction(Run.FIRE);
        assertEquals(1, GameManager.itemLib.getSlots(4)[0].item.count);
        boolean healed = false;
        // Samples HP every frame until the HUD is back in state 1; healed is set if a single frame
        // gains exactly 30.
        for (int i = 0, hp = lead.getCurrentHp(); i < 500 && hud.state != 1; ++i, hp = lead.getCurrentHp()) {
            Run.until(Game.class, 1);
            healed |= lead.getCurrentHp() - hp == 30;
        }
        assertTrue(healed);
        Run.pressAction(Run.RIGHT);
        fight(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void lbb_anItemAimedAtATargetStepsBackToTheBag() throws Exception {
        GameManager.itemLib.reset();
        unnamed.Item bomb = unnamed.ItemRegistry.getItem(3).copy();
        // The copy gets skill 1 and a count of 20, so using it asks for a target (state 4). The
        // right soft key must then return to the bag, state 3.
        bomb.skill = GameManager.findTrick(1);
        bomb.count = 20;
        GameManager.itemLib.addItem(bomb);
        unnamed.FightScreen hud = battle();
        Run.pressAction(Run.LEFT);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        assertEquals(4, hud.state);
        Run.press(Run.RIGHT_SOFT);
        assertEquals("back to the bag", 3, hud.state);
        fight(new Runnable() {
            public void run() {
            }
        });
        assertTrue(top() instanceof Game);
    }

    /** The battle counters that modifiers raise and take back. */
    static int[] counters(unnamed.Gear gear) {
        // The order only has to match between the before and after snapshots.
        return new int[]{gear.critBonus, gear.critDamageBonus, gear.evadeBonus, gear.blockBonus, gear.specialCount,
                gear.specialValue};
    }

    @Test
    public void lbc_aModifierTakesBackWhatItGave() {
        unnamed.Gear lead = GameManager.mainPlayer.getStats();
        // Each row is type, slot and direction, with amount 5. Adding the modifier and then
        // removing it must restore every counter exactly.
        int[][] kinds = {{8, -1, -1}, {9, -1, -1}, {13, 0, 0}};
        for (int k = 0; k < kinds.length; ++k) {
            unnamed.Modifier modifier = new unnamed.Modifier();
            modifier.type = (byte) kinds[k][0];
            modifier.slot = kinds[k][1];
            modifier.direction = kinds[k][2];
            modifier.amount = 5;
            int[] before = counters(lead);
            lead.addModifier(modifier);
            lead.removeModifier(modifier);
            assertArrayEquals("type " + kinds[k][0], before, counters(lead));
        }
    }

    @Test
    public void lc_theShopInBattleSellsForGold() throws Exception {
        GameManager.itemLib.reset();
        // With 15 coins, one purchase leaves 5. A second attempt must show the not-enough-gold
        // popup and leave the coins at 5.
        unnamed.Config.coins = 15;
        battle();
        Run.pressAction(Run.DOWN);
        Run.pressAction(Run.FIRE);
        assertTrue(top() instanceof unnamed.Stage);
        Run.pressAction(Run.FIRE);
        assertEquals(5, unnamed.Config.coins);
        assertEquals(3, GameManager.itemLib.getSlots(4)[0].item.getId());
        Run.press(Run.RIGHT_SOFT);
        Run.pressAction(Run.FIRE);
        assertEquals("金币不足！", popup());
        assertEquals(5, unnamed.Config.coins);
        // Up to five right soft presses back out to the battle; UP then moves the cross before
        // fight fires.
        for (int i = 0; i < 5 && !(top() instanceof unnamed.BattleScreen); ++i) {
            Run.press(Run.RIGHT_SOFT);
        }
        Run.pressAction(Run.UP);
        fight(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void m_aWeaponFromTheBagIsEquipped() {
        unnamed.Gear lead = GameManager.mainPlayer.getStats();
        GameManager.itemLib.reset();
        GameManager.itemLib.addItem(unnamed.ItemRegistry.getItem(1).copy());
        // Equipping item 1 from the bag puts it in the first equipment slot and adds 5 to act.
        int attack = lead.getStat("act");
        Run.press(Run.LEFT_SOFT);
        Run.pressAction(Run.DOWN);
        Run.pressAction(Run.FIRE);
        assertTrue(top() instanceof unnamed.EquipPanel);
        for (int i = 0; i < 4; ++i) {
            Run.pressAction(Run.FIRE);
        }
        assertEquals(1, lead.getSlots()[0].item.getId());
        assertEquals(attack + 5, lead.getStat("act"));
        backToTheMap();
    }

    @Test
    public void n_aGemIsInlaidIntoAWeapon() {
        GameManager.itemLib.reset();
        GameManager.itemLib.addItem(unnamed.ItemRegistry.getItem(1).copy());
        GameManager.itemLib.addItem(unnamed.ItemRegistry.getItem(4).copy());
        openTheBag();
        // Takes the weapon and the gem into CraftScreen. The gem, id 4, must end up as the
        // weapon's attachment, and group 8 must be empty.
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.DOWN);
        Run.pressAction(Run.DOWN);
        Run.pressAction(Run.FIRE);
        assertTrue(top() instanceof unnamed.CraftScreen);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        assertEquals(4, GameManager.itemLib.getSlots(2)[0].item.attachment.getId());
        assertNull(GameManager.itemLib.getSlots(8));
        backToTheMap();
    }

    @Test
    public void o_theElderStartsABossBattleAndTheStoryGoesOnAfterIt() {
        final unnamed.Gear lead = GameManager.mainPlayer.getStats();
        // Level 20 and full HP let the lead win the boss fight the elder starts at (80, 232).
        lead.setLevel(20);
        lead.setCurrentHp(lead.getMaxHp());
        GameManager.mainPlayer.setPositionCache(80, 232);
        Run.frames(2);
        Run.pressAction(Run.FIRE);
        assertTrue(Run.until(unnamed.TaskListPanel.class, 100) instanceof unnamed.TaskListPanel);
        for (int i = 0; i < 100 && top() instanceof unnamed.TaskListPanel; ++i) {
            Run.pressAction(Run.FIRE);
        }
        Scene[] stack = GameManager.getSceneStack(GameCanvas.sceneManager);
        // Waits for the first entry of the scene stack to be an enabled BattleScreen; the script
        // screen must then be on top, above the battle.
        for (int i = 0; i < 400 && !(stack[0] instanceof unnamed.BattleScreen && stack[0].isEnabled()); ++i) {
            Run.until(unnamed.BattleScreen.class, 1);
        }
        assertTrue("the script waits over the battle", top() instanceof unnamed.ScriptScreen);
        assertEquals(3, unnamed.BattleScreen.board.getSlotsOfType(2)[0].stats.getLevel());
        final int[] seen = {0};
        fight(new Runnable() {
            public void run() {
                // seen goes to 1 on the reward screen. It then goes to 2 if a task list appears
                // while the script screen is active, and to 3 otherwise. Expecting 2 shows the
                // story script carries on after the battle.
                if (seen[0] == 0 && top() instanceof unnamed.RewardScreen) {
                    seen[0] = 1;
                } else if (seen[0] >= 1 && top() instanceof unnamed.TaskListPanel) {
                    seen[0] = GameCanvas.sceneManager.scriptScreen.active ? 2 : 3;
                }
            }
        });
        assertEquals(2, seen[0]);
        assertTrue(top() instanceof Game);
    }

    @Test
    public void ob_aBossScriptThatWaitsForTheBoardOrFailsAStatementGoesOn() throws Exception {
        final unnamed.Gear lead = GameManager.mainPlayer.getStats();
        lead.setCurrentHp(lead.getMaxHp());
        // The boss id must be set before the BattleScreen is built.
        unnamed.BattleScreen.setBossId(1);
        GameCanvas.sceneManager.switchScene(new unnamed.BattleScreen(), true);
        assertTrue(Run.until(unnamed.BattleScreen.class, 400) instanceof unnamed.BattleScreen);
        // the test script file's block 6: wait for the board (command 100 with -2), then call a function that is not there
        unnamed.ResourcePack pack = new unnamed.ResourcePack();
        pack.loadResource("/res/script/story.bin");
        unnamed.Interpreter first = new unnamed.Interpreter();
        first.load(pack.openStream(6));
        java.util.Vector statements = (java.util.Vector) field(top(), unnamed.BattleScreen.class, "eventList");
        // Inserting from the last statement to the first at index 0 puts block 6 at the front of
        // eventList in its own order.
        for (int i = first.statements.size() - 1; i >= 0; --i) {
            statements.insertElementAt(first.statements.elementAt(i), 0);
        }
        fight(new Runnable() {
            public void run() {
            }
        });
        assertTrue(top() instanceof Game);
    }

    @Test
    public void oa_theBarrierUpgradesForGoldAndStaysOnThroughASave() throws Exception {
        final unnamed.Gear lead = GameManager.mainPlayer.getStats();
        int strength = lead.getStat("liliang");
        // 400 coins are too few for the fourth entry. With 600, the upgrade leaves 100 and skill 3
        // reaches level 2; using it adds 20 strength.
        unnamed.Config.coins = 400;
        gameMenu(4);
        assertTrue(top() instanceof unnamed.UpgradePanel);
        unnamed.Sprite2 grid = (unnamed.Sprite2) field(top(), unnamed.UpgradePanel.class, "grid");
        // The level markers' y must equal the grid sprite's reference point 2.
        assertEquals("the level markers' row", grid.getAnchorY(2), field(top(), unnamed.UpgradePanel.class, "labelY"));
        for (int i = 0; i < 3; ++i) {
            Run.pressAction(Run.DOWN);
        }
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        assertEquals("金币不足", popup());
        Run.press(Run.RIGHT_SOFT);
        unnamed.Config.coins = 600;
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.FIRE);
        assertEquals(100, unnamed.Config.coins);
        assertEquals(2, unnamed.Skill.byIndex(3).level);
        Run.pressAction(Run.FIRE);
        Run.pressAction(Run.DOWN);
        Run.pressAction(Run.FIRE);
        assertEquals("使用成功", popup());
        assertEquals(strength + 20, lead.getStat("liliang"));
        int crit = lead.getStat("baoji");
        backToTheMap();
        saveAndLoad(new Runnable() {
            public void run() {
            }
        });
        // After the load the skill must still be in the last equipment slot, with one modifier and
        // the same stats.
        unnamed.Effect[] slots = GameManager.mainPlayer.getStats().getSlots();
        assertTrue(slots[slots.length - 1].item instanceof unnamed.Skill);
        assertEquals(1, GameManager.mainPlayer.getStats().getModifiers().size());
        assertEquals("the fruit's point and the barrier's", strength + 20, GameManager.mainPlayer.getStats().getStat("liliang"));
        assertEquals("won battles' points", crit, GameManager.mainPlayer.getStats().getStat("baoji"));
    }

    @Test
    public void z_aDefeatWithoutGoldRestartsTheGame() {
        unnamed.Gear lead = GameManager.mainPlayer.getStats();
        // Attack 0, 1 HP and no coins make the party lose with no gold to revive.
        lead.setValue("act", 0);
        lead.setCurrentHp(1);
        unnamed.Config.coins = 0;
        GameManager.mainPlayer.setPositionCache(250, 290);
        assertTrue(Run.until(unnamed.BattleScreen.class, 300) instanceof unnamed.BattleScreen);
        // Runs for up to 3000 frames, firing every tenth, until the defeat brings back the title
        // menu.
        for (int i = 0; i < 3000 && !(top() instanceof MenuScene); ++i) {
            Run.until(MenuScene.class, 1);
            if (i % 10 == 9) {
                Run.pressAction(Run.FIRE);
            }
        }
        assertTrue(top() instanceof MenuScene);
    }
}
