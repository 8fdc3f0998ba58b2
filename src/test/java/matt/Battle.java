/*
 * Runs one real Robocode battle through the control API and records what it produces. run builds
 * the battle specification, registers the new Battle as a listener on a single engine shared
 * across the JVM, blocks until the battle ends, and then unregisters it. The engine is created
 * lazily on first use, after the robot classes are copied into its robots directory. The two event
 * handlers fill turns with each turn's snapshot across all rounds and fill results once at
 * completion.
 */
package matt;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.RobotSetup;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.ITurnSnapshot;

/**
 * One real battle in Debian's Robocode, on target/robocode, whose robots/ holds the built matt/
 * (with the test robot Spender) and the host's sample/. Keeps every turn's snapshot.
 */
class Battle extends BattleAdaptor {

    /**
     * Shared by every battle, so a listener left registered would keep collecting turns from later
     * battles.
     */
    private static RobocodeEngine engine;

    final List<ITurnSnapshot> turns = new ArrayList<>();
    BattleResults[] results;

    static Battle run(int rounds, int width, int height, double gunCoolingRate, String robots,
            RobotSetup... setups) {
        Battle battle = new Battle();
        RobocodeEngine engine = engine();
        engine.addBattleListener(battle);
        // Arguments after the rounds are inactivity time 450, the given gun cooling rate, sentry
        // border size 100 and enemy names shown; setups pair with robots in list order, and null
        // lets Robocode place the robots randomly. The final true makes runBattle wait until the
        // battle is over.
        engine.runBattle(new BattleSpecification(new BattlefieldSpecification(width, height), rounds, 450,
                gunCoolingRate, 100, false, engine.getLocalRepository(robots),
                setups.length == 0 ? null : setups), true);
        // Removed so that later battles on the shared engine add nothing to this battle's turns.
        engine.removeBattleListener(battle);
        return battle;
    }

    /**
     * Synchronized so that concurrent callers copy files and create the engine only once.
     */
    private static synchronized RobocodeEngine engine() {
        if (engine == null) {
            Path robots = Paths.get("target", "robocode", "robots");
            copy(Paths.get("target", "classes", "matt"), "*.class", robots.resolve("matt"));
            copy(Paths.get("target", "test-classes", "matt"), "Spender.class", robots.resolve("matt"));
            copy(Paths.get("/usr/share/games/robocode/robots/sample"), "*", robots.resolve("sample"));
            try {
                // Robocode would otherwise keep the robot list of an earlier build.
                Files.deleteIfExists(robots.resolve("robot.database"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // The engine home is target/robocode, the parent of robots/.
            engine = new RobocodeEngine(robots.getParent().toAbsolutePath().toFile());
        }
        return engine;
    }

    /**
     * Copies each file in from that matches glob into to, overwriting older copies, and creates to
     * even when nothing matches; any I/O failure, including a missing source directory, is
     * rethrown unchecked.
     */
    private static void copy(Path from, String glob, Path to) {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(from, glob)) {
            Files.createDirectories(to);
            for (Path file : files) {
                Files.copy(file, to.resolve(file.getFileName().toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void onTurnEnded(TurnEndedEvent event) {
        // Snapshots from all rounds go into one list; callers tell rounds apart by each snapshot's
        // round number.
        turns.add(event.getTurnSnapshot());
    }

    @Override
    public void onBattleCompleted(BattleCompletedEvent event) {
        // Indexed results follow the order of the robot list rather than the ranking, so index 0
        // is the first robot named.
        results = event.getIndexedResults();
    }
}
