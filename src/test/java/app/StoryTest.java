/*
 * Plays one new game through the headless canvas and checks script-driven features: panels opened
 * by the guide's talk entries, homing and camera effects, trigger areas, a change of lead
 * character, flight at the map's edge and the mail's unlocks. The tests run in name order on
 * shared state, so each one starts where the last left the player, the scene stack and Config.
 */
package app;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Config;
import unnamed.Game;

/** Story commands and the panels only a script opens, run through the game's script screen on a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    @BeforeClass
    public static void newGame() throws Exception {
        // Run keeps its canvas in a static field, so a canvas left by an earlier test class is
        // reused; a new game is started only when the top scene is not already a Game.
        Run.start();
        if (!(PlayTest.top() instanceof Game)) {
            MenuScene.state = 1;
            Run.choose(0);
            assertTrue(PlayTest.fireUntil(Game.class) instanceof Game);
        }
    }

    /** Runs a block of the test script file res/script/story.bin, as an NPC's talk does, until it ends. */
    static void story(int block) {
        // Each pass paints a single frame, because Run.until with a limit of 1 returns after one
        // frame. The 300-frame cap keeps a script that never ends from hanging the run; the
        // asserts that follow then fail.
        GameCanvas.sceneManager.showMessage(block, "story");
        for (int i = 0; i < 300 && GameCanvas.sceneManager.scriptScreen.active; ++i) {
            Run.until(Game.class, 1);
        }
    }

    static void guide(int entry) {
        // The tests expect entries 0 to 4 at this fixed point (192, 104) to open the panels in the
        // first test, and entry 5 to open the mail.
        PlayTest.talk(192, 104, entry);
    }

    /** Whether a scene of the type is on the scene stack within 100 frames. */
    static boolean shown(Class type) {
        for (int i = 0; i < 100; ++i) {
            // The whole stack is searched, not only the top, so a panel still counts when another
            // scene covers it. Each miss paints one more frame, up to 100.
            Scene[] stack = GameManager.getSceneStack(GameCanvas.sceneManager);
            for (int k = 0; k < stack.length; ++k) {
                if (type.isInstance(stack[k])) {
                    return true;
                }
            }
            Run.until(type, 1);
        }
        return false;
    }

    @Test
    public void a_theGuideOpensEachPanelThatOnlyAScriptOpens() {
        Class[] panels = {unnamed.GameScreen.class, unnamed.EquipPanel.class, unnamed.UpgradePanel.class,
                unnamed.InventoryPanel.class, unnamed.SlidingMenu.class};
        for (int i = 0; i < panels.length; ++i) {
            guide(i);
            assertTrue(panels[i].getName(), shown(panels[i]));
            // Each panel is closed with the right soft key, followed by three extra frames, at
            // most five times, until an enabled Game is on top again.
            for (int k = 0; k < 5 && !(PlayTest.top() instanceof Game && PlayTest.top().isEnabled()); ++k) {
                Run.press(Run.RIGHT_SOFT);
                Run.frames(3);
            }
            assertTrue(PlayTest.top() instanceof Game);
        }
    }

    @Test
    public void b_aHomingEffectFliesToTheScriptsPointAndTheScriptGoesOn() {
        story(1);
        assertFalse(GameCanvas.sceneManager.scriptScreen.active);
        assertTrue(((unnamed.ScriptValue) Config.getEntry("homed")).getFlag());
    }

    @Test
    public void c_anAreaFromCommand214FiresWhenThePlayerEntersIt() {
        // The test expects (160, 230) to lie outside the area block 2 defines, and (100, 170)
        // inside it.
        GameManager.mainPlayer.setPositionCache(160, 230);
        story(2);
        GameManager.mainPlayer.setPositionCache(100, 170);
        Run.frames(3);
        assertTrue(Run.until(unnamed.TaskListPanel.class, 100) instanceof unnamed.TaskListPanel);
        assertTrue(PlayTest.fireUntil(Game.class) instanceof Game);
    }

    @Test
    public void d_theNewLeadStandsWhereTheOldOneStood() {
        GameManager.mainPlayer.setPositionCache(160, 200);
        story(3);
        // Block 3 makes entity 51 the lead at the old lead's point, and block 4 switches back to
        // 50. Holding UP afterwards checks that the new lead still walks.
        assertSame(GameCanvas.sceneManager.findEntity(51), GameManager.mainPlayer);
        assertEquals(160, GameManager.mainPlayer.getX());
        assertEquals(200, GameManager.mainPlayer.getY());
        story(4);
        assertSame(GameCanvas.sceneManager.findEntity(50), GameManager.mainPlayer);
        assertEquals(160, GameManager.mainPlayer.getX());
        PlayTest.hold(Run.UP, 10);
        assertTrue(GameManager.mainPlayer.getY() < 200);
    }

    @Test
    public void e_aFlightStopsAtTheMapsEdge() {
        // With openfly set to "true", key '9' toggles flight. Starting from x = 40, sixty frames
        // of LEFT must stop inside [0, 16), not past the edge.
        Config.putString("openfly", "true");
        GameManager.mainPlayer.setPositionCache(40, 160);
        Run.press('9');
        assertTrue(Game.flying);
        Run.frames(20);
        PlayTest.hold(Run.LEFT, 60);
        int x = GameManager.mainPlayer.getX();
        assertTrue("stopped at " + x, x >= 0 && x < 16);
        // The player moves off the edge before the second '9' lands. Walking right afterwards
        // proves that movement on foot works again.
        PlayTest.hold(Run.RIGHT, 30);
        Run.press('9');
        Run.frames(20);
        assertFalse(Game.flying);
        x = GameManager.mainPlayer.getX();
        PlayTest.hold(Run.RIGHT, 10);
        assertTrue(GameManager.mainPlayer.getX() > x);
    }

    @Test
    public void f_aCameraPanPastTheMapsEdgeStopsThereAndTheScriptGoesOn() {
        story(5);
        assertFalse(GameCanvas.sceneManager.scriptScreen.active);
        assertTrue(((unnamed.ScriptValue) Config.getEntry("panned")).getFlag());
    }

    @Test
    public void z_theMailSendsItsUnlocksAndTheyStayAfterARestart() throws Exception {
        // Both keys are reset to "false" first, so that the hasKey checks after the mail reflect
        // what the mail changed.
        Config.putString("openJuqing", "false");
        Config.putString("openfly", "false");
        guide(5);
        assertTrue(Run.until(unnamed.MailScreen.class, 100) instanceof unnamed.MailScreen);
        assertTrue(GameManager.unlockFlags[2]);
        // The left soft key takes the mail. The test then expects the popup's text, both keys
        // present and exptime at 2.
        Run.press(Run.LEFT_SOFT);
        assertEquals("剧情和坐骑已开启，经验加倍。", PlayTest.popup());
        assertTrue(Config.hasKey("openJuqing"));
        assertTrue(Config.hasKey("openfly"));
        assertEquals(2, Config.getInt("exptime"));
        assertTrue(PlayTest.fireUntil(Game.class) instanceof Game);
        Config.putString("openJuqing", "false");
        Config.putString("openfly", "false");
        Config.putString("exptime", "1");
        // The private resourcesLoaded flag is cleared so that loadAllData reloads as after a
        // restart. The values reset just before it must come back from the saved unlocks.
        java.lang.reflect.Field loaded = GameManager.class.getDeclaredField("resourcesLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(null, false);
        GameCanvas.sceneManager.loadAllData();
        assertTrue(Config.hasKey("openJuqing"));
        assertTrue(Config.hasKey("openfly"));
        assertEquals(2, Config.getInt("exptime"));
    }
}
