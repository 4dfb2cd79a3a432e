/*
 * Drives the title menu through the test harness. Each test picks an entry with Run.choose or sets
 * MenuScene.state directly, checks the top scene or the state, then backs out with a soft key. The
 * menu therefore stays on top between tests, and the @Before check relies on that. Run.start boots
 * the app once for the whole class, so every test shares one running canvas. A test that leaves
 * another scene on top fails every test that runs after it.
 */
package app;

import static org.junit.Assert.*;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.HelpScreen;
import unnamed.SaveSlotMenu;

public class MenuTest {
    @BeforeClass
    public static void phone() {
        Run.start();
    }

    /** Each test starts on the first entry of the main menu. */
    @Before
    public void onTheMenu() {
        // This precondition catches a previous test that did not return to the menu.
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof MenuScene);
        // Resets the menu state so that one test's state does not carry into the next.
        MenuScene.state = 1;
    }


    @Test
    public void theSplashHandsOverToTheMenuWithTheTablesLoaded() {
        assertNotNull(GameManager.itemLib);
        assertNotNull(GameManager.heroLib);
        assertNotNull(GameManager.modeConfig);
        // A non-null entity 50 shows the scene manager holds that entity once the splash has
        // handed over.
        assertNotNull(GameCanvas.sceneManager.findEntity(50));
    }

    @Test
    public void continueListsTheSaveSlots() throws Exception {
        Run.choose(1);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof SaveSlotMenu);
        // Expects the first save slot to still show the placeholder text.
        assertEquals("无存档", GameManager.loadNames()[0]);
        Run.press(Run.RIGHT_SOFT);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof MenuScene);
    }

    @Test
    public void helpOpensAndCloses() throws Exception {
        Run.choose(3);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof HelpScreen);
        Run.press(Run.RIGHT_SOFT);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof MenuScene);
    }

    @Test
    public void aboutAndTheOnlinePromptReturnToTheMenu() throws Exception {
        Run.choose(4);
        assertEquals(3, MenuScene.state);
        // The right soft key returns from this screen to state 1, and does the same for the online
        // prompt below.
        Run.press(Run.RIGHT_SOFT);
        assertEquals(1, MenuScene.state);
        Run.choose(2);
        assertEquals(8, MenuScene.state);
        Run.press(Run.RIGHT_SOFT);
        assertEquals(1, MenuScene.state);
    }

    @Test
    public void exitConfirmNoReturnsYesLeaves() throws Exception {
        Run.choose(5);
        assertEquals(9, MenuScene.state);
        // In the exit prompt the left soft key returns to the menu, and the right soft key moves
        // on to state 10.
        Run.press(Run.LEFT_SOFT);
        assertEquals(1, MenuScene.state);
        Run.choose(5);
        Run.press(Run.RIGHT_SOFT);
        assertEquals(10, MenuScene.state);
        // Puts the state back so that later tests start on the menu.
        MenuScene.state = 1;
    }

    @Test
    public void hidingThePhonePausesUntilTheLeftSoftKey() throws Exception {
        // While paused, choosing help leaves the menu on top. After the left soft key and
        // showNotify, the same choice opens HelpScreen.
        GameCanvas.pause();
        Run.choose(3);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof MenuScene);
        Run.press(Run.LEFT_SOFT);
        // Calls showNotify directly, as the platform would when the canvas becomes visible again.
        Run.canvas.showNotify();
        Run.choose(3);
        assertTrue(GameCanvas.sceneManager.getTopScene() instanceof HelpScreen);
        Run.press(Run.RIGHT_SOFT);
    }

    @Test
    public void theSoundPromptTurnsTheMusicOnOrOff() {
        // Jumps straight to the sound prompt without navigating to it.
        MenuScene.state = 7;
        Run.press(Run.LEFT_SOFT);
        assertTrue(GameCanvas.soundOn);
        assertEquals(1, MenuScene.state);
        MenuScene.state = 7;
        Run.press(Run.RIGHT_SOFT);
        assertFalse(GameCanvas.soundOn);
        // Stops the music the left soft key started, so it does not keep playing into later tests.
        GameCanvas.stopSound();
    }
}
