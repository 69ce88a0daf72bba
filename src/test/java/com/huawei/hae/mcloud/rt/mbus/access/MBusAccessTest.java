/*
 * Checks that bus calls reach built-in bundles registered by alias, both directly through
 * MBusAccess and through the binder of MBusAccessProviderService, and that an explicit array of
 * parameter classes picks one overload of a method. Before each test the runtime is started and
 * two providers are registered under the aliases EchoBundle and OverloadBundle, and every test
 * reads those registrations. A failed call shows as the error code of a BusAccessException on the
 * direct path and as the int that executeService returns on the binder path.
 */
package com.huawei.hae.mcloud.rt.mbus.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.hae.mcloud.rt.MCloudRunTimeImpl;
import com.huawei.hae.mcloud.rt.RunTimes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MCloudRunTimeImpl.class)
public class MBusAccessTest {

    /** A built-in bundle whose method put is overloaded. */
    public static class OverloadProvider implements IServiceProvider {
        @Override
        public void onAttached(MBusAccess access) {
        }

        public String put(String text) {
            return "text " + text;
        }

        public String put(Integer number) {
            return "number " + number;
        }
    }

    /**
     * Runs before every test, so each test finds both aliases registered with fresh provider
     * objects.
     */
    @Before
    public void registerBuiltInBundle() throws Exception {
        RunTimes.started();
        MBusAccessProviderService.setServiceProvider("EchoBundle", new EchoProvider());
        MBusAccessProviderService.setServiceProvider("OverloadBundle", new OverloadProvider());
    }

    /**
     * Returns the error code of a call that must fail; fail throws an AssertionError, which this
     * catch does not take, so the return 0 is never reached.
     */
    private static int errorCode(String alias, String method) {
        try {
            MBusAccess.getInstance().callServiceSync(alias, method, "x");
            fail("no BusAccessException");
            return 0;
        } catch (BusAccessException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void builtInBundleIsCalledByAlias() throws Exception {
        // echo returns its argument, so "x" comes back unchanged.
        assertEquals("x", MBusAccess.getInstance().callServiceSync("EchoBundle", "echo", "x"));

        // An unknown alias gives -100, and an unknown method on a known alias gives -200.
        assertEquals(-100, errorCode("NoSuchBundle", "echo"));
        assertEquals(-200, errorCode("EchoBundle", "noSuchMethod"));
    }

    @Test
    public void providerServiceAnswersCalls() throws Exception {
        MBusAccessProviderService service = Robolectric.setupService(MBusAccessProviderService.class);
        // The binder comes from onBind with no intent; executeService returns 0 on success and
        // leaves the called method's return value in the arguments' result field.
        IMBusAccessProviderService binder = IMBusAccessProviderService.Stub.asInterface(service.onBind(null));

        MBusAccessArguments args = new MBusAccessArguments("EchoBundle", "echo", "y");
        assertEquals(0, binder.executeService(args));
        assertEquals("y", args.result);
        assertEquals(-200, binder.executeService(new MBusAccessArguments("EchoBundle", "noSuchMethod")));
        // Through the service an unknown alias also gives -200, not the -100 of the direct path.
        assertEquals(-200, binder.executeService(new MBusAccessArguments("NoSuchBundle", "echo", "y")));

        // echo has an async form echoAsync(CallbackEx, ...); noSuchMethod has none.
        assertTrue(binder.hasAsyncMethod(new MBusAccessArguments("EchoBundle", "echo")));
        assertFalse(binder.hasAsyncMethod(new MBusAccessArguments("EchoBundle", "noSuchMethod")));
    }

    @Test
    public void builtInBundleCallsTheOverloadOfTheGivenClasses() throws Exception {
        LocalStaticBundle bundle = new LocalStaticBundle("OverloadBundle");
        // The bundle is connected to the application before invoke; the class arrays decide the
        // overload, so "a" reaches put(String) and the boxed 1 reaches put(Integer).
        bundle.connect(RuntimeEnvironment.getApplication(), null);

        assertEquals("text a", bundle.invoke("put", new Class<?>[] {String.class}, "a"));
        assertEquals("number 1", bundle.invoke("put", new Class<?>[] {Integer.class}, 1));
    }

    @Test
    public void providerServiceCallsTheOverloadOfTheGivenClasses() throws Exception {
        MBusAccessProviderService service = Robolectric.setupService(MBusAccessProviderService.class);
        IMBusAccessProviderService binder = IMBusAccessProviderService.Stub.asInterface(service.onBind(null));

        MBusAccessArguments text = new MBusAccessArguments("OverloadBundle", "put", new Class[] {String.class}, "a");
        MBusAccessArguments number = new MBusAccessArguments("OverloadBundle", "put", new Class[] {Integer.class}, 1);
        assertEquals(0, binder.executeService(text));
        assertEquals(0, binder.executeService(number));
        assertEquals("text a", text.result);
        assertEquals("number 1", number.result);
    }
}
