/*
 * Builds a MicroEmulator context from J2SE input, display and font classes with a display
 * component that has no window. Common then loads the default device on that context, so Font,
 * Image and RMS work under plain JUnit. setUp is guarded by a static flag under the class lock, so
 * every test class shares one device and one config load.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Sets up MicroEmulator's device without a window, as its Headless launcher does, so that Font, Image and RMS work. */
public final class Phone {
    private static boolean ready;

    public static synchronized void setUp() {
        // Later calls return at once and keep the device and config from the first call.
        if (ready) return;
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            // Resources come from the test classpath through Phone's class loader.
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        List params = new ArrayList();
        // Selects MicroEmulator's in-memory record store, so saved data lasts only for the JVM and
        // never touches files.
        params.add("--rms");
        params.add("memory");
        new Common(context).initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // The config is loaded only once the device is ready. ready is set only after loading, so
        // an exception here leaves the next call to try again.
        Config.loadConfig();
        ready = true;
    }
}
