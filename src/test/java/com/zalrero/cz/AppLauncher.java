package com.zalrero.cz;

import com.zalrero.cz.stub.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start: runs the app under Robolectric, its host here, against the backend replacement. It
 * starts SplashActivity from the launcher intent, as Android would, gives the device a location
 * fix, and prints each screen the app reaches. Lines on stdin act as
 * the user: "tap <id>", "type <id> <text>", "item <list id> <row>", "back", "wait <seconds>",
 * "quit". Without input it runs for a while and stops.
 *
 * mvn -B -ntp -q test-compile exec:java
 */
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            Backend.start();
            AppHost host = new AppHost(System.out);
            host.startApp();
            // the phone's network provider has a fix, in Shenyang's Heping district
            host.locate("沈阳", "210102", 41.794544, 123.395219);
            host.run(3000);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                String[] words = line.trim().split("\\s+", 3);
                try {
                    switch (words[0]) {
                    case "tap":
                        host.tap(id(words[1]));
                        break;
                    case "type":
                        host.type(id(words[1]), words.length > 2 ? words[2] : "");
                        break;
                    case "item":
                        host.item(id(words[1]), Integer.parseInt(words[2]));
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.run((long) (Double.parseDouble(words[1]) * 1000));
                        break;
                    default:
                        System.out.println("?? tap <id> | type <id> <text> | item <list id> <row> | back | wait <s> | quit");
                    }
                } catch (RuntimeException | AssertionError e) {
                    System.out.println("!! " + e.getMessage());
                }
                host.reprint();
                host.run(500);
            }
        }

        private static int id(String name) {
            return RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        }
    }
}
