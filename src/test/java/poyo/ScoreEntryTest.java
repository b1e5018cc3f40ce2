/*
 * Ends a game by time out with a score of 2000, which ties the second entry of the table, and
 * enters a name through the score form. The new name goes above the tied entry, the old entry
 * moves to record 3 of AppData as an int then a UTF string, and a restart reads the table back,
 * with its lowest score, 2000, and the same order.
 */
package poyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ScoreEntryTest {

	@Test
	public void aScoreThatTiesTheTableIsEnteredAboveAndKeptForTheNextStart() throws Exception {
		final PoyoMidlet midlet = Phone.start();
		GameCanvas game = Phone.game(midlet);
		Phone.play(game);
		game.totalScore = 2000;
		// The counter is set so that the next frame ends the game with TIME OUT, and 40 more
		// frames reach the score entry state 13.
		game.frameCounter = 99 * 16;
		Phone.frames(game, 1);
		assertTrue(Phone.screen(game).contains("TIME OUT"));
		Phone.frames(game, 40);
		assertEquals(13, game.gameState);
		Phone.waitFor(() -> midlet.display.getCurrent() == midlet.congratsForm);

		midlet.nameField.setString("NEW");
		// Sending an OK command to the form acts as the player confirming the name.
		midlet.commandAction(new Command("Ok", Command.OK, 1), midlet.congratsForm);
		assertEquals("SCORES\nMIC\n3000\nNEW\n2000\nROJ\n2000\n", Phone.screen(game));
		RecordStore store = RecordStore.openRecordStore("AppData", false);
		DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(3)));
		store.closeRecordStore();
		assertEquals(2000, record.readInt());
		assertEquals("ROJ", record.readUTF());
		// Key 1 leaves the score table for the menu, state 10.
		game.keyPressed(49);
		assertEquals(10, game.gameState);

		game = Phone.game(Phone.restart());
		assertEquals(2000, game.lowestHighScore);
		// Key # opens the credits, and 127 frames later the scores page shows the table kept from
		// before the restart.
		game.keyPressed(35);
		Phone.frames(game, 127);
		assertEquals("SCORES\nMIC\n3000\nNEW\n2000\nROJ\n2000\n", Phone.screen(game));
	}
}
