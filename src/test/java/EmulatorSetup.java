import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: sets up MicroEmulator with no display, as its Headless launcher does but without
 * starting a MIDlet, so that Image, Font, Canvas (240x320 in full screen) and RecordStore (in
 * memory) work in JUnit.
 */
public class EmulatorSetup {
    /** The last URL a MIDlet passed to platformRequest, or null. */
    public static String lastPlatformRequest;

    /**
     * Read and written only inside the synchronized init.
     */
    private static boolean done;

    /** Sets up the emulator once; later calls do nothing. */
    public static synchronized void init() {
        // Later calls return here, so the first context and in-memory record stores serve the
        // whole JVM.
        if (done) {
            return;
        }
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) {
                return EmulatorSetup.class.getResourceAsStream(name);
            }
            // The URL is kept for tests to read; false tells the MIDlet it need not exit before
            // the request is handled.
            public boolean platformRequest(String url) {
                lastPlatformRequest = url;
                return false;
            }
        };
        Common common = new Common(ctx);
        List args = new ArrayList();
        // Record stores live in memory: nothing a test saves outlasts the JVM.
        args.add("--rms");
        args.add("memory");
        // 240 by 320, the size Play.screen copies pixels at.
        args.add("--resizableDevice");
        args.add("240");
        args.add("320");
        common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION,
                true, false), J2SEDevice.class);
        // An empty MIDlet is made current, so this setup starts no game.
        MIDletBridge.setCurrentMIDlet(new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        });
        // Set last: if anything above throws, done stays false and the next call tries again.
        done = true;
    }
}
