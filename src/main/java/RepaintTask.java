/*
 * Timer task that repaints the screen matching the midlet's state: 0 for menu, 1 for level, 2 for
 * results.
 */
import java.util.TimerTask;

public final class RepaintTask extends TimerTask {

    private Gmidlet midlet;
    private int elapsed;
    int frame=0;

    public RepaintTask(Gmidlet midlet) {
        this.midlet = midlet;
        elapsed = 0;
    }

    public void run() {
        if (midlet.state == 0) {
            midlet.menuCanvas.repaint();
        } else if (midlet.state == 1) {
            midlet.gameCanvas.repaint();
            // Both counters advance only on ticks spent in state 1.
            frame++;
            elapsed++;
        } else if (midlet.state == 2) {
            midlet.resultCanvas.repaint();
        }
    }
}
