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
        System.setProperty("jdk.net.hosts.file", hostsOfThisJvm());
        // The app's log (Logcat) goes to the output.
        System.setProperty("robolectric.logging", "stdout");
        // Screens are drawn (screenshots) where Robolectric's native graphics run: its runtime has x86-64 builds and macOS.
        String arch = System.getProperty("os.arch");
        if ("amd64".equals(arch) || "x86_64".equals(arch) || System.getProperty("os.name").startsWith("Mac")) {
            System.setProperty("robolectric.graphicsMode", System.getProperty("robolectric.graphicsMode", "NATIVE"));
        }
        return testClass;
    }

    /**
     * stubs/cloud/hosts with the camera hub's host on a loopback address of this JVM's own
     * (127.0.x.y), where the stand-in's hub listens: two JVMs at once each get their camera sign-in.
     */
    private static String hostsOfThisJvm() {
        try {
            java.util.Random random = new java.util.Random();
            String address = "127.0." + (1 + random.nextInt(254)) + "." + (1 + random.nextInt(254));
            String hosts = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/cloud/hosts")),
                    java.nio.charset.StandardCharsets.UTF_8).replace("127.0.0.1 localhost server.", address + " server.")
                    + "127.0.0.1 localhost\n";
            java.nio.file.Path file = java.nio.file.Files.createTempFile("stand-in-hosts", "");
            file.toFile().deleteOnExit();
            java.nio.file.Files.write(file, hosts.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return file.toString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException("no hosts file for the stand-in cloud", e);
        }
    }
}
