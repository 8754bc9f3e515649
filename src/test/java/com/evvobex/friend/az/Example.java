package com.evvobex.friend.az;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app and prints the JS names of the native modules and views that it registers.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        JsHost host = new JsHost();
        System.out.println("Native modules: " + String.join(", ", host.modules.keySet()));
        System.out.println("Native views: " + String.join(", ", host.viewManagers.keySet()));
    }
}
