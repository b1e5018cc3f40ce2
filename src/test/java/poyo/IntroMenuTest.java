/*
 * Checks the intro tunes, the menu keys and their wrap-around, the pages the controls and credits
 * entries cycle through, the in-play menu and a pause and resume. Screens are compared as the
 * strings one painted frame draws, captured by Phone.screen, and keys are sent straight to the
 * canvases.
 */
package poyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class IntroMenuTest {

	@Test
	public void startPlaysTheStoryWithTheFirstTuneThenTheLoopingSecond() throws Exception {
		final PoyoMidlet midlet = Phone.start();
		assertEquals(9, midlet.sounds.length);
		Phone.waitFor(() -> midlet.introScreen.stage >= 2);
		// The sound stub reads 1 when stopped and 0 only during a looping play, so the first tune
		// has ended and the second loops.
		assertEquals(1, midlet.sounds[0].getState());
		assertEquals(0, midlet.sounds[1].getState());
	}

	@Test
	public void aKeyDuringTheIntroShowsTheLogoThenTheObjective() throws Exception {
		PoyoMidlet midlet = Phone.start();
		IntroCanvas intro = midlet.introScreen;
		GameCanvas game = Phone.game(midlet);
		// Phone.game pressed key 5 during the intro, which stops the looping tune and leaves the
		// canvas in gameState 9.
		assertTrue(intro.stage >= 20);
		assertEquals(1, midlet.sounds[1].getState());
		assertEquals(9, game.gameState);
		game.keyPressed(49);
		assertTrue(Phone.screen(game).startsWith("Get all the keys to"));
	}

	@Test
	public void starOrRightSoftKeyOpensTheMenuHashTheCreditsAndTwoAndEightMoveTheMarker() throws Exception {
		GameCanvas game = Phone.game(Phone.start());
		// Key * opens the menu, whose six entries are drawn with the marker last.
		game.keyPressed(42);
		assertEquals("PLAY\nCREDITS\nSOUND IS ON\nVIBRA IS ON\nCONTROLS\nEXIT\n>\n", Phone.screen(game));
		game.keyPressed(35);
		assertEquals(12, game.gameState);
		game.keyPressed(-7);
		assertEquals(10, game.gameState);
		// Key 2 from the first entry wraps to the last, index 5, and key 8 wraps back to 0 and
		// then moves to 1.
		game.keyPressed(50);
		assertEquals(5, game.menuIndex);
		game.keyPressed(56);
		assertEquals(0, game.menuIndex);
		game.keyPressed(56);
		assertEquals(1, game.menuIndex);
	}

	@Test
	public void controlsCyclesItsThreePagesAndCreditsShowTheCreditsThenTheScores() throws Exception {
		GameCanvas game = Phone.game(Phone.start());
		game.keyPressed(42);
		game.menuIndex = 3;
		game.keyPressed(53);
		assertTrue(Phone.screen(game).startsWith("CONTROLS"));
		// The controls page turns to the objective after 84 frames, to MENU CONTROLS after 41 more
		// and back after 128 more.
		Phone.frames(game, 84);
		assertTrue(Phone.screen(game).startsWith("Get all the keys to"));
		Phone.frames(game, 41);
		assertTrue(Phone.screen(game).startsWith("MENU CONTROLS"));
		Phone.frames(game, 128);
		assertTrue(Phone.screen(game).startsWith("CONTROLS"));

		game.keyPressed(42);
		game.menuIndex = 4;
		game.keyPressed(53);
		assertTrue(Phone.screen(game).startsWith("POYO!"));
		// After 126 frames the credits give way to the table of the three default scores.
		Phone.frames(game, 126);
		assertEquals("SCORES\nMIC\n3000\nROJ\n2000\nOCS\n1000\n", Phone.screen(game));
	}

	@Test
	public void playLoadsTheFirstStageAndTheMenuThenOffersContinueAndBegin() throws Exception {
		GameCanvas game = Phone.game(Phone.start());
		Phone.play(game);
		assertEquals(1, game.gameState);
		assertEquals(0, game.stageIndex);
		Phone.frames(game, 50);
		long frame = game.frameCounter;
		game.keyPressed(42);
		assertTrue(Phone.screen(game).startsWith("CONTINUE\nBEGIN\n"));
		game.keyPressed(53);
		Phone.frames(game, 1);
		assertEquals(1, game.gameState);
		// The counter grows by exactly one over the single frame after CONTINUE, so time spent in
		// the in-play menu was not counted.
		assertEquals(frame + 1, game.frameCounter);

		game.keyPressed(42);
		// Choosing menuIndex 4 in the in-play menu leaves the game for the main menu in state 10.
		game.menuIndex = 4;
		game.keyPressed(53);
		assertEquals(10, game.gameState);
		assertTrue(Phone.screen(game).startsWith("PLAY\n"));
	}

	@Test
	public void aPauseAndResumeDuringPlayGoOnWithTheSameGame() throws Exception {
		PoyoMidlet midlet = Phone.start();
		GameCanvas game = Phone.game(midlet);
		Phone.play(game);
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		access.pauseApp();
		access.startApp();
		assertSame(game, midlet.gameScreen);
		assertSame(game, midlet.display.getCurrent());
		// Pausing and resuming keeps the same canvas current and the game still in play.
		assertEquals(1, game.gameState);
	}
}
