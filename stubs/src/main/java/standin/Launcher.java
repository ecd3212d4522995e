// Stand-in for the game's launcher (FancyModLoader starting Minecraft 1.21.1): loads one mod the way the loader does,
// then runs the game. Not Mojang's or NeoForge's code.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.neoforged.api.distmarker.Dist;

public final class Launcher {
    private static final String STOP = "stop";
    private static Game game;

    private Launcher() {
    }

    // The one boot, shared by every caller in this process (the mod's statics live once, as in the game).
    public static synchronized Game boot(String modClassName, Dist dist, List<Path> datapacks) {
        if (game == null) {
            game = new Game(modClassName, dist, datapacks);
        }
        return game;
    }

    // Usage: Launcher <mod class> [datapack folder ...]; -Dstandin.dist=server runs without the client.
    public static void main(String[] args) throws Exception {
        List<Path> datapacks = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            datapacks.add(Path.of(args[i]));
        }
        Dist dist = "server".equals(System.getProperty("standin.dist")) ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        Game running = boot(args[0], dist, datapacks);
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add(STOP);
        }, "Server console");
        console.setDaemon(true);
        console.start();
        System.out.println("Ready: type a command, or stop");
        while (true) {
            long tickStart = System.nanoTime();
            running.tick();
            String line;
            while ((line = lines.poll()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                if (line.trim().equals(STOP)) {
                    System.out.println("Stopping");
                    System.exit(0);
                }
                running.consoleCommand(line).forEach(System.out::println);
            }
            long remaining = TimeUnit.MILLISECONDS.toNanos(50) - (System.nanoTime() - tickStart);
            if (remaining > 0) {
                TimeUnit.NANOSECONDS.sleep(remaining);
            }
        }
    }
}
