package com.lornelia.tcpx;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start command: mvn -q test -Dtest=Start -Dcalls=FILE starts the launcher, calls the
 * bridge with each line of FILE (method|first argument|rest) and prints what the app did in answer.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        App app = new App();
        app.allow = true;//the user allows what the app asks
        app.settle();
        System.out.println("started " + app.top().getLocalClassName() + " on " + shadowUrl(app));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] part = line.split("\\|", 3);
            System.out.println("> " + line);
            int seen = app.events.size();
            app.call(part[0], part[1], part.length > 2 ? part[2] : "");
            for (long quiet = System.currentTimeMillis() + 1000; System.currentTimeMillis() < quiet; Thread.sleep(50)) {
                app.settle();
                for (; seen < app.events.size(); seen++) {
                    System.out.println("  " + app.events.get(seen));
                    quiet = System.currentTimeMillis() + 1000;
                }
            }
        }
    }

    private static String shadowUrl(App app) {
        return shadowOf(app.web()).getLastLoadedUrl();
    }
}
