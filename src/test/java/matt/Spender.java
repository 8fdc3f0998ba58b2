package matt;

import robocode.Robot;

/** Test robot: stands still and fires all its energy away, then sits disabled. */
public class Spender extends Robot {
    public void run() {
        while (true) {
            fire(3);
        }
    }
}
