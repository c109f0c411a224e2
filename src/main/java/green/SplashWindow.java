/*
 * Constructor and dispose have empty bodies, so neither has any effect.
 */
package green;

import java.awt.Frame;

class SplashWindow {
    public SplashWindow(Frame f) {
    }

    public void dispose() {
    }
}
