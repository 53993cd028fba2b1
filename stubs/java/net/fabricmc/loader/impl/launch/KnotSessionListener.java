// Stands in for Fabric Loader's JUnit support: boots Knot when a JUnit launcher session opens and
// makes its child loader the context class loader, so test classes are loaded (and woven) through it.
package net.fabricmc.loader.impl.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public class KnotSessionListener implements LauncherSessionListener {
    private ClassLoader previous;

    @Override public void launcherSessionOpened(LauncherSession session) {
        previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(Knot.boot());
    }

    @Override public void launcherSessionClosed(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(previous);
    }
}
