// Starts the app as its users do, on Robolectric (its host here): the stand-ins first (with
// -Dgateway.udp5000=false the gateway leaves UDP port 5000 free), then the launcher SplashScreen, followed to the screen it opens. Each screen's
// class and texts are printed and a screenshot is written to target/screens/. Then it reads commands
// from standard input, one a line, until "quit" or the end of the input. As on a phone, the main
// thread keeps running while it waits, and a screen is printed once the app has been quiet for
// longer than its one-second polls:
//   type <id> <text>   click <id|text>   pick <id|text> <position>   scroll <id> <position>
//   seek <id> <value>   touch <id> <x> <y>   menu <item id|home>   back   show
//   network wifi <ssid> | network mobile | network none   (the phone's network changes)
package standin;

import com.example.ruksarzsmicrotech.foxdomoticshd.SplashScreen;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shots;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StandIns.start(!"false".equals(System.getProperty("gateway.udp5000")));
        System.out.println("stand-ins: web API " + System.getProperty("server.url") + ", hub "
                + System.getProperty("hub.url") + ", gateway " + System.getProperty("gateway.broadcast"));
        AppHost host = AppHost.launch(SplashScreen.class, null);
        host.settle(2500, 30000);
        show(host);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String read; (read = in.readLine()) != null; ) {
                    lines.add(read);
                }
            } catch (IOException e) {
                System.out.println("! " + e);
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        String line;
        while (!(line = next(host, lines)).trim().equals("quit")) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "click": host.click(line.trim().substring(6)); break;
                    case "pick": host.pick(line.trim().substring(5, line.trim().lastIndexOf(' ')).trim(),
                            Integer.parseInt(line.trim().substring(line.trim().lastIndexOf(' ') + 1))); break;
                    case "menu": host.menu(words[1]); break;
                    case "scroll": host.scroll(words[1], Integer.parseInt(words[2])); break;
                    case "seek": host.seek(words[1], Integer.parseInt(words[2])); break;
                    case "touch": host.touch(words[1], Float.parseFloat(words[2].split("\\s+")[0]), Float.parseFloat(words[2].split("\\s+")[1])); break;
                    case "back": host.back(); break;
                    case "network": host.network(words[1], words.length > 2 ? words[2] : null); break;
                    case "show": case "": break;
                    default: System.out.println("commands: type <id> <text> | click <id|text> | pick <id|text> <n> | scroll <id> <n> | seek <id> <n> | touch <id> <x> <y> | menu <id> | back | network wifi <ssid>|mobile|none | show | quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            host.settle(1500, 30000);
            show(host);
        }
    }

    /** The next line of input; until it comes, the main thread runs what the app posts to it. */
    private static String next(AppHost host, BlockingQueue<String> lines) throws InterruptedException {
        String line;
        while ((line = lines.poll(20, TimeUnit.MILLISECONDS)) == null) {
            host.settle(0, 1000);
        }
        return line;
    }

    private void show(AppHost host) throws Exception {
        for (String toast : host.takeToasts()) {
            System.out.println("toast: " + toast);
        }
        System.out.print(host.describe());
        File shot = new File("target/screens/" + (++shots) + "-" + host.current().getClass().getSimpleName() + ".png");
        host.screenshot(shot);
        System.out.println("screenshot: " + shot);
    }
}
