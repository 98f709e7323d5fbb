/*
 * A timer task that asks the Canvas reported by Display2.getCurrent to repaint, ignoring any
 * exception, including a failed cast.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask {

    public void run() {
         try {
              ((Canvas)Display2.getCurrent()).repaint();
        } catch (final Exception exception) {
        }
     }
}
