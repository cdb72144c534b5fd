/*
 * Unit tests for SogouPluginBase, run through a minimal subclass. One test registers a callback
 * listener and reads it back through the private lookup by type tag. It then checks that offering
 * the same listener as a stroke listener throws SogouPluginNoSuchTypeException and registers
 * nothing. The other test attaches a context whose class loader can see Speaker and registers a
 * service under a name through the private setter. It checks that the object getSogouService
 * returns, cast to Speaker, sends each overload of say to the matching implementation.
 */
package com.evrovan.inputmethod.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.evrovan.inputmethod.plugin.exception.SogouPluginNoSuchTypeException;
import com.evrovan.inputmethod.plugin.interfacetype.SogouCallbackPluginListener;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;

public class SogouPluginBaseTest {

    /**
     * Every lifecycle hook succeeds or does nothing, so the tests exercise only the base class's
     * registration code.
     */
    static class Plugin extends SogouPluginBase {
        public boolean onPluginInstall() { return true; }
        public boolean onPluginStart(ArrayList<String> namesArgs) { return true; }
        public boolean onPluginStop() { return true; }
        public boolean onPluginUninstall() { return true; }
        public void onStartSettings() { }
    }

    /** The host reads the registered instances by reflection, as it reaches the plugin's private members. */
    private static Object instanceOf(SogouPluginBase plugin, String type) throws Exception {
        // getDeclaredMethod finds only methods declared on SogouPluginBase itself, so the lookup
        // must stay there with exactly one String parameter.
        Method m = SogouPluginBase.class.getDeclaredMethod("getInterfaceInstanceByTypeTag", String.class);
        m.setAccessible(true);
        return m.invoke(plugin, type);
    }

    @Test
    public void listenerIsRegisteredByItsTypeAndWrongTypeRefused() throws Exception {
        Plugin plugin = new Plugin();
        SogouCallbackPluginListener listener = new SogouCallbackPluginListener() {
            public String onCandidateCommit(String commitedText) { return commitedText; }
        };
        plugin.setSogouCallbackPluginListener(listener);
        assertSame(listener, instanceOf(plugin, "SogouCallbackPluginListener"));

        try {
            // The callback listener is the wrong type here, so this call must throw before
            // reaching fail.
            plugin.setSogouStrokePluginListener(listener);
            fail("a callback listener is not a stroke listener");
        } catch (SogouPluginNoSuchTypeException expected) {
        }
        // This proves the refused call left no instance under the stroke tag.
        assertNull(instanceOf(plugin, "SogouStrokePluginListener"));
    }

    public interface Speaker {
        String say(String text);
        String say(int number);
    }

    public static class SpeakerService implements Speaker {
        public String say(String text) { return "text " + text; }
        public String say(int number) { return "number " + number; }
    }

    @Test
    public void serviceProxyCallsEachOverload() throws Exception {
        Plugin plugin = new Plugin();
        Method attach = SogouPluginBase.class.getDeclaredMethod("attachPackageContext", Context.class);
        attach.setAccessible(true);
        // The wrapper has a null base, so only getClassLoader is usable. It returns the loader
        // that loaded Speaker, so that interface is visible through it.
        attach.invoke(plugin, new ContextWrapper(null) {
            public ClassLoader getClassLoader() { return Speaker.class.getClassLoader(); }
        });
        Method set = SogouPluginBase.class.getDeclaredMethod("setSogouService", String.class, Object.class);
        set.setAccessible(true);
        set.invoke(plugin, "Speaker", new SpeakerService());
        // The name used to fetch must be the same string used to register.
        Speaker speaker = (Speaker) plugin.getSogouService("Speaker");
        // The two overloads differ only by parameter type, so each call must reach its own body:
        // "a" gives "text a" and 1 gives "number 1".
        assertEquals("text a", speaker.say("a"));
        assertEquals("number 1", speaker.say(1));
    }
}
