package myq.sdk;

import com.veldetro.cloud.StandInCloud;

import java.io.File;

import javax.net.ssl.SSLContext;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Runs before Robolectric creates the application of each test: the tests' own cloud (or, under
 * StandInCloudRunner, the stand-in cloud of stubs/cloud) listens and the SDK's hosts lead to it
 * before the application class builds its network stack, and Retrofit hands its answers to the
 * main thread as it does on a phone.
 */
public final class SdkTestCloudPlugin implements TestEnvironmentLifecyclePlugin {

    private static boolean retrofitSetUp;

    @Override
    public void onSetupApplicationState() {
        try {
            signOutPreviousTest();
            setUpRetrofitAsOnPhone();
            if (Boolean.getBoolean(StandInCloudRunner.PROPERTY)) {
                SSLContext jsse = SSLContext.getInstance("TLS", "SunJSSE");
                jsse.init(null, null, null);
                SdkTestServer.initJsse(jsse);
                StandInCloud.start(new File("stubs/cloud"));
            } else {
                SdkTestServer.listenBeforeApp();
            }
        } catch (Exception e) {
            throw new IllegalStateException("the tests' cloud did not start", e);
        }
    }

    /**
     * The SDK keeps its session in preferences that outlive a test: a test that signed in to the
     * tests' cloud leaves the next one signed out again, as a first start expects.
     */
    private static void signOutPreviousTest() {
        try {
            myq.sdk.common.misc.MyQTools.getOAuthManager().signOut();
        } catch (RuntimeException | LinkageError notStarted) {
            // no SDK started yet in this sandbox
        }
    }

    /** Retrofit picks its platform once, from the VM's name: on a phone (Dalvik) it answers on the main thread. */
    private static synchronized void setUpRetrofitAsOnPhone() throws ClassNotFoundException {
        if (retrofitSetUp) {
            return;
        }
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, SdkTestCloudPlugin.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        retrofitSetUp = true;
    }
}
