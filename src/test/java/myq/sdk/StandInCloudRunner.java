package myq.sdk;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test class against the stand-in cloud of stubs/cloud (com.veldetro.cloud.StandInCloud)
 * instead of the tests' own server: SdkTestCloudPlugin starts it before the application is
 * created, and the JVM resolves the camera hub's host through stubs/cloud/hosts (a setting read
 * at the JVM's first name look-up, which comes after this). Each test class has a JVM of its own,
 * so the choice holds for this class only.
 */
public final class StandInCloudRunner extends RobolectricTestRunner {

    static final String PROPERTY = "myq.standInCloud";

    public StandInCloudRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        System.setProperty(PROPERTY, "true");
        System.setProperty("jdk.net.hosts.file", "stubs/cloud/hosts");
    }
}
