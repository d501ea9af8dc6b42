/*
 * Clears the menu's player to act as a phone that cannot make the MIDI player. It then answers Yes
 * with SOFT_LEFT and checks that the game still reaches play.
 */
import org.junit.Test;

public class NoMusicPlayerTest {

    @Test
    public void aPhoneThatCannotMakeTheMidiPlayerStillTakesYesAndStartsTheGame() {
        Gmidlet midlet = Host.start();
        MainMenuCanvas menu = midlet.menuCanvas;
        // Cleared before the sound prompt appears, so the Yes answer finds no player.
        Host.set(menu, "player", null);
        Host.waitFor("sound prompt", () -> menu.state == 3);
        Host.press(Host.SOFT_LEFT);
        Host.waitFor("intro", () -> menu.state == 5);
        Host.press(Host.FIRE);
        Host.waitFor("main menu", () -> menu.state == 6);
        Host.startLevel(midlet);
        Host.waitFor("play to begin", () -> midlet.gameCanvas.gameState == 1);
    }
}
