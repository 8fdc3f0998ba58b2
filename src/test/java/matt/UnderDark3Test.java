/*
 * Tests the UnderDark3 robot in two ways: by running real battles through Battle and inspecting
 * the recorded snapshots, and by calling its event handlers directly on a new instance. Four
 * battles are run lazily, cached in static fields and reused by whichever tests read them, so each
 * runs at most once per JVM, whatever the test order. Helpers extract a robot's first-round track,
 * its first move and stop, each shot's first turn in flight, and the scores parsed from its
 * printed output. The direct tests write the static modeNN and targetingNN arrays, so they set a
 * known value before acting.
 */
package matt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.junit.Test;

import robocode.BattleResults;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.control.RobotSetup;
import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

public class UnderDark3Test {

    /**
     * Robot lists are comma-separated, and snapshot and result indexes follow the list order.
     */
    private static final String ME = "matt.UnderDark3*";
    private static Battle againstSittingDuck, twins, farFromSpender, twinsAndDuck;

    private static synchronized Battle againstSittingDuck() {
        if (againstSittingDuck == null) {
            againstSittingDuck = Battle.run(5, 800, 600, 0.1, ME + ",sample.SittingDuck");
        }
        return againstSittingDuck;
    }

    private static synchronized Battle twins() {
        if (twins == null) {
            twins = Battle.run(3, 800, 600, 0.1, ME + "," + ME);
        }
        return twins;
    }

    private static synchronized Battle twinsAndDuck() {
        if (twinsAndDuck == null) {
            // Setups follow list order: twin 0 at (300, 200), twin 1 at (500, 400), duck at (650,
            // 150), all with heading 0.
            twinsAndDuck = Battle.run(1, 800, 600, 0.1, ME + "," + ME + ",sample.SittingDuck",
                    new RobotSetup(300.0, 200.0, 0.0), new RobotSetup(500.0, 400.0, 0.0),
                    new RobotSetup(650.0, 150.0, 0.0));
        }
        return twinsAndDuck;
    }

    // Spender stands 1400 px east, beyond the radar's 1200 px reach; the fast gun cooling lets it
    // fire all its energy away in its first 40 turns.
    private static synchronized Battle farFromSpender() {
        if (farFromSpender == null) {
            farFromSpender = Battle.run(1, 1600, 400, 1.6, ME + ",matt.Spender*",
                    new RobotSetup(100.0, 200.0, 90.0), new RobotSetup(1500.0, 200.0, 90.0));
        }
        return farFromSpender;
    }

    /** Robot's snapshots in the first round, one a turn. */
    private static List<IRobotSnapshot> track(Battle battle, int robot) {
        // Entry i is the i-th recorded turn of round 0.
        List<IRobotSnapshot> track = new ArrayList<>();
        for (ITurnSnapshot turn : battle.turns) {
            if (turn.getRound() == 0) {
                track.add(turn.getRobots()[robot]);
            }
        }
        return track;
    }

    private static Point2D at(IRobotSnapshot robot) {
        return new Point2D.Double(robot.getX(), robot.getY());
    }

    /** Index of the robot's first turn in motion. */
    private static int moving(List<IRobotSnapshot> track) {
        // Throws IndexOutOfBoundsException if the robot never moves during the round.
        int turn = 0;
        while (track.get(turn).getVelocity() == 0) {
            turn++;
        }
        return turn;
    }

    /** Index of the first turn at or after from with the robot standing still. */
    private static int stop(List<IRobotSnapshot> track, int from) {
        // As in moving, runs past the end of the track if the robot never stops again.
        while (track.get(from).getVelocity() != 0) {
            from++;
        }
        return from;
    }

    /** Hands each of the owner's shots to check on its first turn in flight; returns their count. */
    private static int shots(Battle battle, int owner, BiConsumer<ITurnSnapshot, IBulletSnapshot> check) {
        // A bullet appears in every turn of its flight, so each one is passed on only at its first
        // sighting; the key includes the round so ids from different rounds stay apart. Explosion
        // snapshots are skipped, and the return value counts distinct shots over all rounds.
        Set<String> seen = new HashSet<>();
        for (ITurnSnapshot turn : battle.turns) {
            for (IBulletSnapshot bullet : turn.getBullets()) {
                if (bullet.getOwnerIndex() == owner && !bullet.isExplosion()
                        && seen.add(turn.getRound() + ":" + bullet.getBulletId())) {
                    check.accept(turn, bullet);
                }
            }
        }
        return seen.size();
    }

    /** Degrees clockwise from north, from one point to another. */
    private static double heading(Point2D from, Point2D to) {
        // atan2 takes dx first so that 0 is north and angles grow clockwise: from (0, 0) to (1, 0)
        // gives atan2(1, 0) = 90, east.
        return Math.toDegrees(Math.atan2(to.getX() - from.getX(), to.getY() - from.getY()));
    }

    /** The bullet flies within a degree of straight from one point at the other. */
    private static void assertAimedAt(Point2D from, Point2D target, IBulletSnapshot bullet) {
        // Bullet heading is in radians; the difference is normalised so that 359 against 1 counts
        // as 2 degrees apart.
        assertEquals(0, Utils.normalRelativeAngleDegrees(heading(from, target)
                - Math.toDegrees(bullet.getHeading())), 1);
    }

    /** Each score print of the robot, as {round, turn, mode, mode score, targeting, its score}. */
    private static List<double[]> scores(Battle battle, int robot) {
        List<double[]> scores = new ArrayList<>();
        for (ITurnSnapshot turn : battle.turns) {
            String out = turn.getRobots()[robot].getOutputStreamSnapshot();
            if (out != null && out.contains("Mode: ")) {
                scores.add(new double[] {turn.getRound(), turn.getTurn(), value(out, "Mode: "),
                        value(out, "Mode NN: "), value(out, "Targeting: "), value(out, "Targeting NN: ")});
            }
        }
        return scores;
    }

    private static double value(String out, String label) {
        // Reads the text after the label's first occurrence up to the next newline, so "Mode: 8\n"
        // gives 8.
        int start = out.indexOf(label) + label.length();
        return Double.parseDouble(out.substring(start, out.indexOf('\n', start)).trim());
    }

    @Test
    public void winsEveryRoundAgainstSittingDuckLeadingItsShots() {
        Battle battle = againstSittingDuck();
        // Index 0 is UnderDark3, the first robot in the list.
        BattleResults me = battle.results[0];
        assertEquals(5, me.getFirsts());
        assertTrue(me.getBulletDamage() > 0);
        shots(battle, 0, (turn, bullet) -> {
            Point2D from = at(turn.getRobots()[0]);
            Point2D duck = at(turn.getRobots()[1]);
            // A sitting duck is led by nothing: power 500 / distance, within 0.1 to 3.
            double power = Math.max(0.1, Math.min(3, 500 / from.distance(duck)));
            assertEquals(power, bullet.getPower(), power / 100);
            assertAimedAt(from, duck, bullet);
        });
        // In a melee the duck is scanned after the moving twin, and is still led by nothing.
        for (int owner = 0; owner < 2; owner++) {
            // Copies the loop variable into an effectively final local so that the lambda can use
            // it.
            int shooter = owner;
            // Robots 0 and 1 are the twins and 2 is the duck; shots fired after the duck dies are
            // not checked.
            shots(twinsAndDuck(), owner, (turn, bullet) -> {
                IRobotSnapshot duck = turn.getRobots()[2];
                if (duck.getState() != RobotState.DEAD) {
                    assertAimedAt(at(turn.getRobots()[shooter]), at(duck), bullet);
                }
            });
        }
    }

    @Test
    public void opensAMeleeAtItsNearestCorner() {
        Battle battle = twinsAndDuck();
        // The corners lie 18 px in from the edges of the 800x600 field. Twin 0 at (300, 200) is
        // 282 by 182 px from (18, 18), and twin 1 at (500, 400) is 282 by 182 px from (782, 582),
        // closer than to any other corner.
        Point2D[] corners = {new Point2D.Double(18, 18), new Point2D.Double(782, 582)};
        for (int robot = 0; robot < 2; robot++) {
            List<IRobotSnapshot> track = track(battle, robot);
            // The first stop after the robot first starts moving must lie within 0.01 px of that
            // corner.
            assertEquals(0, corners[robot].distance(at(track.get(stop(track, moving(track))))), 0.01);
        }
    }

    @Test
    public void stepsOutOfACornerTowardTheCentre() {
        // Starts in the top-left corner facing east, with the duck well away at (500, 200).
        Battle battle = Battle.run(1, 800, 600, 0.1, ME + ",sample.SittingDuck",
                new RobotSetup(18.0, 582.0, 90.0), new RobotSetup(500.0, 200.0, 0.0));
        List<IRobotSnapshot> track = track(battle, 0);
        int out = 0;
        // Finds the first turn on which the robot is more than 57 px out from the corner along
        // either axis.
        while (track.get(out).getX() < 75 && track.get(out).getY() > 525) {
            out++;
        }
        int start = out;
        // Walks back to the last standstill before that step, where the move began.
        while (track.get(start).getVelocity() != 0) {
            start--;
        }
        Point2D from = at(track.get(start));
        Point2D to = at(track.get(stop(track, out)));
        Point2D centre = new Point2D.Double(400, 300);
        // From (18, 582) the centre is 382 by 282 px away, about 474.8 px, so the step must be
        // about 95 px long, within 0.5 px.
        assertEquals(from.distance(centre) / 5, from.distance(to), 0.5);
        double offCentre = Utils.normalRelativeAngleDegrees(heading(from, to) - heading(from, centre));
        // Either side of the line to the centre is accepted, hence the absolute value.
        assertEquals(40, Math.abs(offCentre), 1);
    }

    @Test
    public void firesPointBlankStraightAtADisabledRobot() {
        int shots = shots(farFromSpender(), 0, (turn, bullet) -> {
            IRobotSnapshot me = turn.getRobots()[0];
            IRobotSnapshot target = turn.getRobots()[1];
            // Each shot must come after Spender has spent all its energy.
            assertEquals(0, target.getEnergy(), 0);
            // Power times distance stays near 600, so 200 px gives power 3 and 300 px gives power
            // 2.
            assertEquals(600, bullet.getPower() * at(me).distance(at(target)), 30);
            assertAimedAt(at(me), at(target), bullet);
        });
        // Guards against the checks passing only because no shot was fired.
        assertTrue(shots > 0);
    }

    @Test
    public void holdsFireOnItsTwinOnlyWhileAThirdRobotLives() {
        // The sitting duck stands beyond the radar's reach of both, so they see only each other.
        Battle melee = Battle.run(1, 2400, 600, 0.1, ME + "," + ME + ",sample.SittingDuck",
                new RobotSetup(300.0, 200.0, 0.0), new RobotSetup(300.0, 400.0, 0.0),
                new RobotSetup(2300.0, 300.0, 0.0));
        for (int owner = 0; owner < 2; owner++) {
            int shooter = owner;
            shots(melee, owner, (turn, bullet) -> {
                IRobotSnapshot duck = turn.getRobots()[2];
                // Fired from beyond the radar's reach of the duck, it was aimed at the twin.
                if (duck.getState() != RobotState.DEAD) {
                    // The duck starts 2000 px from both twins, so any shot fired while it lives
                    // must come from within 1400 px of it.
                    assertTrue(at(duck).distance(at(turn.getRobots()[shooter])) < 1400);
                }
            });
        }
        // With no third robot, the twins must fire at each other at least once; the empty checks
        // only count the shots.
        assertTrue(shots(twins(), 0, (turn, bullet) -> { }) + shots(twins(), 1, (turn, bullet) -> { }) > 0);
    }

    @Test
    public void learnsFromHitsMissesAndWinsAndKeepsItFromRoundToRound() {
        Battle battle = againstSittingDuck();
        // Row i is read as round i's print, which holds when each of the five rounds prints once,
        // as checked elsewhere.
        List<double[]> scores = scores(battle, 0);
        for (int round = 0; round < scores.size(); round++) {
            double[] score = scores.get(round);
            assertNotEquals(5, score[2], 0);
            if (score[2] == 8) {
                assertNotEquals(1.0, score[3], 0);
            }
            Set<Integer> hits = new HashSet<>();
            Set<Integer> misses = new HashSet<>();
            for (ITurnSnapshot turn : battle.turns) {
                // Only bullets resolved before the turn of the print count; sets keep each bullet
                // once even if its state shows on several turns.
                if (turn.getRound() == round && turn.getTurn() < score[1]) {
                    for (IBulletSnapshot bullet : turn.getBullets()) {
                        if (bullet.getOwnerIndex() == 0 && bullet.getState() == BulletState.HIT_VICTIM) {
                            hits.add(bullet.getBulletId());
                        } else if (bullet.getOwnerIndex() == 0 && bullet.getState() == BulletState.HIT_WALL) {
                            misses.add(bullet.getBulletId());
                        }
                    }
                }
            }
            // The last round's score, its win's 2, and this round's hits and misses.
            double before = round == 0 ? 1 : scores.get(round - 1)[5] + 2;
            assertEquals(before + 0.25 * hits.size() - 0.1 * misses.size(), score[5], 0.3);
        }
    }

    @Test
    public void collisionsReverseDirectionAndRamsAndHitsTakenLowerTheModeScore() {
        UnderDark3 robot = new UnderDark3();
        // Expects direction −1 after a wall hit in mode 8, and still −1 after a wall hit in mode
        // 1; the ram that follows sets it back to 1.
        robot.mode = 8;
        robot.onHitWall(new HitWallEvent(0));
        assertEquals(-1, robot.direction);
        robot.mode = 1;
        robot.onHitWall(new HitWallEvent(0));
        assertEquals(-1, robot.direction);
        // Starts mode 1's score at a known value; the ram and the bullet hit together must lower
        // it by 0.75, to −0.25.
        UnderDark3.modeNN[1] = 0.5;
        robot.onHitRobot(new HitRobotEvent("other", 0, 100, false));
        assertEquals(1, robot.direction);
        robot.onHitByBullet(new HitByBulletEvent(0, null));
        assertEquals(-0.25, UnderDark3.modeNN[1], 1e-9);
    }

    @Test
    public void missesLowerTheTargetingScore() {
        // One miss lowers the targeting score by 0.1, from 1 to 0.9, the same step the learning
        // test uses per miss.
        UnderDark3.targetingNN[1] = 1;
        new UnderDark3().onBulletMissed(new BulletMissedEvent(null));
        assertEquals(0.9, UnderDark3.targetingNN[1], 1e-9);
    }

    @Test
    public void searchesAfter25EmptySweepsBy100PxMoves() {
        List<IRobotSnapshot> track = track(farFromSpender(), 0);
        int moving = moving(track);
        // A sweep takes 8 turns.
        assertTrue(moving >= 195 && moving <= 230);
        // From its start at (100, 200), facing east, one 100 px move must end at (200, 200).
        assertEquals(0, new Point2D.Double(200, 200).distance(at(track.get(stop(track, moving)))), 0.01);
    }

    @Test
    public void printsItsScoresOnWinAndDeathAndTurnsInPlaceAfterAWin() {
        Battle battle = againstSittingDuck();
        // In the duck battle every score print is taken to be a win print.
        for (double[] win : scores(battle, 0)) {
            // Any move under way when the round is won ends within 45 turns.
            List<IRobotSnapshot> after = new ArrayList<>();
            for (ITurnSnapshot turn : battle.turns) {
                double since = turn.getTurn() - win[1];
                // From 45 to 90 turns after the print, the robot must keep one position while its
                // body heading changes, so it turns in place.
                if (turn.getRound() == win[0] && since >= 45 && since <= 90) {
                    after.add(turn.getRobots()[0]);
                }
            }
            for (IRobotSnapshot me : after) {
                assertEquals(0, at(after.get(0)).distance(at(me)), 0);
            }
            assertNotEquals(after.get(0).getBodyHeading(), after.get(after.size() - 1).getBodyHeading(), 0);
        }
        // Five rounds of the duck battle must give exactly five prints.
        assertEquals(5, scores(battle, 0).size());
        // A death ends a duel's round at once, and what the robot prints after the round's last
        // turn is lost, so one death print in three rounds is asked for.
        boolean deathPrinted = false;
        for (ITurnSnapshot turn : twins().turns) {
            for (IRobotSnapshot robot : turn.getRobots()) {
                String out = robot.getOutputStreamSnapshot();
                // The death print and the targeting score must appear in the same turn's output.
                deathPrinted |= out != null && out.contains("has died") && out.contains("Targeting NN: ");
            }
        }
        assertTrue(deathPrinted);
    }

    @Test
    public void bearingsAreNormalisedAndMeasuredClockwiseFromNorth() {
        UnderDark3 robot = new UnderDark3();
        // 630 − 720 = −90 and −190 + 360 = 170, which puts bearings in the range −180 to 180.
        assertEquals(-90, robot.normalizeBearing(630), 0);
        assertEquals(170, robot.normalizeBearing(-190), 0);
        // From the origin to each diagonal neighbour, the four quadrants give 45, 135, 225 and
        // 315, measured clockwise from north with y pointing up.
        assertEquals(45, robot.absoluteBearing(0, 0, 1, 1), 1e-9);
        assertEquals(135, robot.absoluteBearing(0, 0, 1, -1), 1e-9);
        assertEquals(225, robot.absoluteBearing(0, 0, -1, -1), 1e-9);
        assertEquals(315, robot.absoluteBearing(0, 0, -1, 1), 1e-9);
    }
}
