package myq.sdk;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test class against the stand-in cloud of stubs/cloud (com.veldetro.cloud.StandInCloud)
 * instead of the tests' own server: SdkTestCloudPlugin starts it before the application is
 * created, and the JVM resolves the camera hub's host through stubs/cloud/hosts (a setting read
 * at the JVM's first name look-up, which comes after this); the app's log goes to the output.
 * Each test class has a JVM of its own, so the choice holds for this class only.
 */
public final class StandInCloudRunner extends RobolectricTestRunner {

    static final String PROPERTY = "myq.standInCloud";

    public StandInCloudRunner(Class<?> testClass) throws InitializationError {
        super(hostSettings(testClass));
    }

    /** Set before the runner reads the test's configuration. */
    private static Class<?> hostSettings(Class<?> testClass) {
        System.setProperty(PROPERTY, "true");
        System.setProperty("jdk.net.hosts.file", "stubs/cloud/hosts");
        // The app's log (Logcat) goes to the output.
        System.setProperty("robolectric.logging", "stdout");
        // Screens are drawn (screenshots) where Robolectric's native graphics run: its runtime has x86-64 builds and macOS.
        String arch = System.getProperty("os.arch");
        if ("amd64".equals(arch) || "x86_64".equals(arch) || System.getProperty("os.name").startsWith("Mac")) {
            System.setProperty("robolectric.graphicsMode", System.getProperty("robolectric.graphicsMode", "NATIVE"));
        }
        return testClass;
    }
}
