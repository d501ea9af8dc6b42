/*
 * The MIDlet builds the menu canvas, level canvas, score form and repaint task, and loads four
 * bitmap fonts. If a font fails to load, the error is printed and the remaining fonts are not
 * loaded. Its state field is read by RepaintTask to pick which screen to repaint. startApp
 * schedules repainting every 100 ms and shows the menu, and pauseApp cancels it.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Gmidlet extends MIDlet {
  Display display;
  MainMenuCanvas menuCanvas;
  LevelCanvas gameCanvas;
  private Timer timer;
  RepaintTask repaintTask;
  ScoreForm scoreForm;
  GlobalScoreCanvas resultCanvas;

  BitmapFont font14;
  BitmapFont font14Alt;
  BitmapFont font16;
  BitmapFont scoreFont;
  
  int state = 0;
  int screenWidth = 360;
  int screenHeight = 360;
  String gameName = "BuxomBertha";

  public Gmidlet() {
    gameCanvas = new LevelCanvas(this);
    menuCanvas = new MainMenuCanvas(this);
    timer = new Timer();
    repaintTask = new RepaintTask(this);
    scoreForm = new ScoreForm(this);
    display = Display.getDisplay(this);
    try {
      font14 = BitmapFont.load("/14_0_Fugu.fnt", 14);
      font14Alt = BitmapFont.load("/14_1_Fugu.fnt", 14);
      font16 = BitmapFont.load("/16_1_Fugu.fnt", 16);
      scoreFont = BitmapFont.load("/score80_Fugu.fnt", 80);

    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  protected void destroyApp(boolean unconditional) {
  }

  protected void pauseApp() {
    repaintTask.cancel();
  }

  protected void startApp() {
    menuCanvas.setFullScreenMode(true);
    gameCanvas.setFullScreenMode(true);
    // A cancelled TimerTask cannot be scheduled again, so each start needs a fresh task.
    repaintTask = new RepaintTask(this);
    timer.schedule(repaintTask, 0, 100);
    display.setCurrent(menuCanvas);
  }

}
