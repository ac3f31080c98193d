/*
 * Checks two shared helpers: how many tasks the ThreadPoolUtils singleton accepts when every task
 * blocks, and how ComponentUtils turns an implicit service intent into an explicit one. The pool
 * test holds every task on one future, so none can finish before the last one is submitted.
 */
package org.syvirex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void poolRunsTwentyTwoWaitingTasksOnTwoThreadsAndDropsTheRest() throws Exception {
        CompletableFuture<Void> gate = new CompletableFuture<>();
        AtomicInteger ran = new AtomicInteger();
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        // All 25 tasks are submitted while the gate is shut. Two run on pool threads and twenty
        // wait, which makes 22, and the other three never run, not even on the caller's thread.
        for (int i = 0; i < 25; i++) {
            ThreadPoolUtils.getInstance().execute(() -> {
                threads.add(Thread.currentThread());
                gate.join();
                ran.incrementAndGet();
            });
        }
        gate.complete(null);
        for (int i = 0; i < 500 && ran.get() < 22; i++) Thread.sleep(10);
        // The extra wait gives any further accepted task time to run and push the count past 22.
        Thread.sleep(100);
        assertEquals(22, ran.get());
        assertEquals(2, threads.size());
        assertFalse(threads.contains(Thread.currentThread()));
    }

    @Test
    public void implicitServiceIntentTurnsExplicitOnlyForASingleMatch() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        Intent implicit = new Intent("com.example.BIND");
        // With no matching service the result is null.
        assertNull(ComponentUtils.createExplicitFromImplicitIntent(app, implicit));
        ComponentName one = new ComponentName("com.example", "com.example.One");
        pm.addServiceIfNotPresent(one);
        pm.addIntentFilterForService(one, new IntentFilter("com.example.BIND"));
        Intent explicit = ComponentUtils.createExplicitFromImplicitIntent(app, implicit);
        assertEquals(one, explicit.getComponent());
        // The implicit intent itself gets no component, so the explicit one is a separate intent.
        assertNull(implicit.getComponent());
        ComponentName two = new ComponentName("com.example", "com.example.Two");
        pm.addServiceIfNotPresent(two);
        pm.addIntentFilterForService(two, new IntentFilter("com.example.BIND"));
        // Two matching services also give null, so only exactly one match yields an intent.
        assertNull(ComponentUtils.createExplicitFromImplicitIntent(app, implicit));
    }
}
