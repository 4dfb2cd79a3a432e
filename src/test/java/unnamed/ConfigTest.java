/*
 * Checks, after the headless phone setup has loaded the config file, a few shipped settings and
 * that an unknown key reads as 0.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigTest {
    @BeforeClass
    public static void phone() {
        Phone.setUp();
    }

    @Test
    public void settingsComeFromTheShippedConfigFile() {
        assertEquals(240, Config.screenWidth);
        assertEquals(160, Config.halfHeight);
        assertTrue(Config.getInt("tick") > 0);
        assertFalse(Config.hasKey("loadResData"));
        assertEquals(0, Config.getInt("noSuchKey"));
    }
}
