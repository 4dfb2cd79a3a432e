package app;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.HelpScreen;
import unnamed.SaveSlotMenu;

public class StartTest {
    @BeforeClass
    public static void phone() {
        Run.start();
    }

    /** Each test starts on the first entry of the main menu. */
    @Before
    public void onTheMenu() {
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof MenuScene);
        MenuScene.state = 1;
    }

    /** From the first entry, down to the entry and fire. */
    private static void choose(int entry) throws Exception {
        Field selection = MenuScene.class.getDeclaredField("selection");
        selection.setAccessible(true);
        selection.setInt(GameCanvas.sceneManager.getTopScene(), 0);
        for (int i = 0; i < entry; ++i) {
            Run.pressAction(Run.DOWN);
        }
        Run.pressAction(Run.FIRE);
    }

    @Test
    public void theSplashHandsOverToTheMenuWithTheTablesLoaded() {
        assertNotNull(GameManager.itemLib);
        assertNotNull(GameManager.heroLib);
        assertNotNull(GameManager.modeConfig);
        assertNotNull(GameCanvas.sceneManager.findPlayer(50));
    }

    @Test
    public void continueListsTheSaveSlots() throws Exception {
        choose(1);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof SaveSlotMenu);
        assertEquals("无存档", GameManager.loadNames()[0]);
        Run.press(Run.RIGHT_SOFT);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof MenuScene);
    }

    @Test
    public void helpOpensAndCloses() throws Exception {
        choose(3);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof HelpScreen);
        Run.press(Run.RIGHT_SOFT);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof MenuScene);
    }

    @Test
    public void aboutAndTheOnlinePromptReturnToTheMenu() throws Exception {
        choose(4);
        assertEquals(3, MenuScene.state);
        Run.press(Run.RIGHT_SOFT);
        assertEquals(1, MenuScene.state);
        choose(2);
        assertEquals(8, MenuScene.state);
        Run.press(Run.RIGHT_SOFT);
        assertEquals(1, MenuScene.state);
    }

    @Test
    public void exitConfirmNoReturnsYesLeaves() throws Exception {
        choose(5);
        assertEquals(9, MenuScene.state);
        Run.press(Run.LEFT_SOFT);
        assertEquals(1, MenuScene.state);
        choose(5);
        Run.press(Run.RIGHT_SOFT);
        assertEquals(10, MenuScene.state);
        MenuScene.state = 1;
    }

    @Test
    public void hidingThePhonePausesUntilTheLeftSoftKey() throws Exception {
        GameCanvas.pause();
        choose(3);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof MenuScene);
        Run.press(Run.LEFT_SOFT);
        Run.canvas.showNotify();
        choose(3);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof HelpScreen);
        Run.press(Run.RIGHT_SOFT);
    }
}
