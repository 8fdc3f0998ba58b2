/*
 * Sets an engine at (10, 10) and checks that its push equals minus the force over distance raised
 * to a drop-off power: 100/10² = 1, 100/5² = 4 at (13, 14), and 100/10³ = 0.1 once the power is 3.
 */
package matt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AntiGravEngineTest {

    @Test
    public void pushIsNegativeMassOverDistanceToTheDropOffPower() {
        AntiGravEngine engine = new AntiGravEngine();
        engine.setLocation(10, 10);
        engine.setForce(100);
        assertEquals(-1, engine.getActingForceDist(10), 1e-9);
        assertEquals(-4, engine.getActingForcePoint(13, 14), 1e-9);
        engine.setForce(100, 3);
        assertEquals(-0.1, engine.getActingForceDist(10), 1e-9);
    }
}
