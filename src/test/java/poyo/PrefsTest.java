/*
 * Turns sound and vibra off through the menu, exits, and checks that the PoyoPrefs record store
 * keeps both settings as {1, 1}. Two restarts in the same emulator then check that the intro and
 * the game canvas read those settings, and that with sound off neither tune nor a later playSound
 * plays.
 */
package poyo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PrefsTest {

	@Test
	public void soundAndVibraToggleAndExitKeepsThemForTheNextStart() throws Exception {
		PoyoMidlet midlet = Phone.start();
		GameCanvas game = Phone.game(midlet);
		game.keyPressed(42);
		game.keyPressed(56);
		game.keyPressed(53);
		game.keyPressed(56);
		game.keyPressed(53);
		assertTrue(Phone.screen(game).contains("SOUND IS OFF\nVIBRA IS OFF\n"));
		game.keyPressed(53);
		// A further select turns vibra back on, index 0, and the next one turns it off again, so
		// index 1 means off.
		assertEquals(0, game.vibraIndex);
		game.keyPressed(53);

		// Three presses of key 2 move the marker up to EXIT; selecting it drops the game canvas
		// and ends the MIDlet.
		game.keyPressed(50);
		game.keyPressed(50);
		game.keyPressed(50);
		game.keyPressed(53);
		assertNull(midlet.gameScreen);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		RecordStore store = RecordStore.openRecordStore("PoyoPrefs", false);
		assertArrayEquals(new byte[] {1, 1}, store.getRecord(1));
		store.closeRecordStore();

		final PoyoMidlet next = Phone.restart();
		assertNotSame(midlet, next);
		assertEquals(1, next.introScreen.soundIndex);
		// After 300 ms both tunes still read stopped, because with sound off the intro started
		// neither.
		Thread.sleep(300);
		assertEquals(1, next.sounds[0].getState());
		assertEquals(1, next.sounds[1].getState());

		// The emulator ends it during the intro, as when another MIDlet is started.
		MIDletBridge.getMIDletAccess(next).destroyApp(true);
		assertNotSame(next, MIDletBridge.getCurrentMIDlet());
		PoyoMidlet last = Phone.restart();
		game = Phone.game(last);
		assertEquals(1, game.soundIndex);
		assertEquals(1, game.vibraIndex);
		// With sound off, asking for sound 1 leaves it stopped.
		game.playSound(1, 0);
		assertEquals(1, last.sounds[1].getState());
	}
}
