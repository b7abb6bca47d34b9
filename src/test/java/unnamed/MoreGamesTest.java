/*
 * Confirming the second menu item hands a request to the emulator's message listener and stops the
 * screen loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreGamesTest {
	static String request = "";

	@Test
	public void moreGamesYesHandsThePortalToThePhoneAndExits() throws Exception {
		Message.addListener((level, title, text, error) -> request = text);
		GameScreen screen = Phone.menu(-7);
		Phone.pick(2);
		Phone.key(-6);
		assertFalse(DialogBox.instance.visible);
		Phone.waitFor(() -> request.endsWith("http://games.portal.example/gamecms/go/jpgd"));
		assertEquals(Boolean.FALSE, Phone.get(screen, "running"));
	}
}
