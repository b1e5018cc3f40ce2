/*
 * Drives the game canvas one painted frame at a time to check walking, flying, pickups, streaming
 * a stage map, finishing stages and taking hits. Each test starts the MIDlet through Phone, skips
 * the intro, chooses PLAY, then places the player with Phone.put and advances with Phone.frames,
 * reading and setting the canvas's fields directly. The static helpers load, hold, at, visit,
 * bounceForKeys and hitAt build on those calls, so positions are map pixels and stages can be
 * loaded or crossed without playing them by hand.
 */
package poyo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.SequenceInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameplayTest {

	/** Plays the stage's first frame, which loads it. */
	static void load(GameCanvas game, int stage) {
		game.stageIndex = (byte) stage;
		// With gameState at 0 the next painted frame loads the stage set just above; the cast is
		// needed because stageIndex is a byte.
		game.gameState = 0;
		Phone.frames(game, 1);
	}

	/** Holds a key for the given number of frames, then lets it go. */
	static void hold(GameCanvas game, int key, int frames) {
		game.keyPressed(key);
		Phone.frames(game, frames);
		// Releasing after the frames keeps the key from staying held into whatever the caller
		// paints next.
		game.keyReleased(key);
	}

	/** Map pixel at the centre of the tile with this column or row number. */
	static int at(int tile) {
		// Tiles are 8 pixels square, so tile 15 maps to pixel 124, its centre.
		return tile * 8 + 4;
	}

	@Test
	public void theFirstStageIsWalkedAndFlownInsideItsWalls() throws Exception {
		GameCanvas game = Phone.game(Phone.start());
		Phone.play(game);
		assertEquals(0, game.stageIndex);
		assertEquals(175, Phone.x(game));
		Phone.frames(game, 150);
		// After 150 frames the player has fallen to the floor at y 186, where onEdgeState reads 1.
		assertEquals(1, game.onEdgeState);
		assertEquals(186, Phone.y(game));
		hold(game, 54, 20);
		// Twenty frames of key 6 gain only 12 pixels, while thirty frames of key 4 below cover 90,
		// so the right wall holds the player at 187.
		assertEquals(187, Phone.x(game));
		hold(game, 52, 30);
		assertEquals(97, Phone.x(game));
		game.keyPressed(50);
		// Key 2 is held until onEdgeState turns 2, capped at 200 frames so a failure cannot loop
		// forever.
		for (int frame = 0; frame < 200 && game.onEdgeState != 2; frame++) {
			Phone.frames(game, 1);
		}
		game.keyReleased(50);
		assertEquals(12, Phone.y(game));
		// Released, the player falls back to the floor, and the flight ends with no hit and all
		// three lives kept.
		Phone.frames(game, 200);
		assertEquals(186, Phone.y(game));
		assertEquals(0, game.hitState);
		assertEquals(3, game.livesLeft);
	}

	@Test
	public void pickupsGiveLivesPointsKeysAndInvulnerabilityOnceAndTeleportersMoveThePlayer() throws Exception {
		GameCanvas game = Phone.game(Phone.start());
		Phone.play(game);
		Phone.put(game, at(15), at(14));
		Phone.frames(game, 2);
		assertEquals(4, game.livesLeft);

		int[][] points = {{3, 14}, {9, 14}, {6, 18}, {12, 18}};
		for (int i = 0; i < points.length; i++) {
			Phone.put(game, at(points[i][0]), at(points[i][1]));
			Phone.frames(game, 1);
		}
		// Four point pickups are worth 1, 1, 2 and 5, so the score must reach 9.
		assertEquals(1 + 1 + 2 + 5, game.scoreCounter);
		assertEquals(1, game.pointsActive);
		Phone.frames(game, 3);
		assertEquals(0, game.pointsActive);

		Phone.put(game, at(18), at(9));
		Phone.frames(game, 2);
		assertEquals(1, game.keysCollected);

		Phone.put(game, at(18), at(18));
		Phone.frames(game, 1);
		assertEquals(1, game.hitFlashFlag);
		byte blink = game.blinkPhase;
		// While the invulnerability from the tile above is on, touching this hazard only flips
		// blinkPhase and leaves hitState at 0.
		Phone.put(game, game.stage0Pos[0] + 8, game.stage0Pos[1] + 8);
		Phone.frames(game, 1);
		assertEquals(1 - blink, game.blinkPhase);
		assertEquals(0, game.hitState);

		load(game, 1);
		// Standing 12 pixels right and 8 down of teleporter 0's corner for 15 frames moves the map
		// and camera to that teleporter's entries 3 to 6.
		Phone.put(game, game.teleporters[0][0] + 12, game.teleporters[0][1] + 8);
		Phone.frames(game, 15);
		assertEquals(game.teleporters[0][3], game.mapOffsetX);
		assertEquals(game.teleporters[0][4], game.mapOffsetY);
		assertEquals(game.teleporters[0][5], game.cameraX);
		assertEquals(game.teleporters[0][6], game.cameraY);
	}

	@Test
	public void aStageMapDeliveredInPiecesIsReadWholeAndScrollsToItsLastTile() throws Exception {
		Phone.start();
		byte[] map = new byte[625];
		StreamUtil.readStream(getClass().getResourceAsStream("/gfx/stage0.dat"), map, 625);
		byte[] pieces = new byte[625];
		// A read from SequenceInputStream returns bytes from only one of its streams, at most the
		// first 300 here, so readStream must loop until all 625 have arrived.
		StreamUtil.readStream(new SequenceInputStream(new ByteArrayInputStream(map, 0, 300),
				new ByteArrayInputStream(map, 300, 325)), pieces, 625);
		assertArrayEquals(map, pieces);

		// An array of the map's own size; buffer cell (7, 7) holds the view's last tile.
		TileScroller scroller = new TileScroller();
		scroller.allocate(128, 128);
		scroller.attach(pieces, 25, 25, Image.createImage(256, 64), 32);
		scroller.scrollTo(200, 200);
		// The cache rows are 17 cells wide, so cell (7, 7) sits at index 126; map[624] is the last
		// tile of the 25 by 25 map.
		assertEquals(map[624], scroller.cache[7 * 17 + 7]);
	}

	/**
	 * Puts the player on each tile of the given id, at the height it stands at on a floor just
	 * below, one frame each; returns how many there were. Stage 9's map has two more rows on
	 * top than its play area.
	 */
	static int visit(GameCanvas game, int id) {
		int count = 0;
		int top = game.stageIndex == 9 ? 2 : 0;
		// Stage 9 scans two extra rows, so a tile found at index 3 * mapStride + 5 gets row 1 and
		// the player is put at (44, 10).
		for (int i = 0; i < game.mapStride * (game.mapRows + top); i++) {
			if (game.tileMap2[i] == id) {
				int row = i / game.mapStride - top;
				Phone.put(game, at(i % game.mapStride), row * 8 + 2);
				Phone.frames(game, 1);
				count++;
			}
		}
		return count;
	}

	/** Bounces on the saucer for each key and picks the key up where it lands. */
	static void bounceForKeys(GameCanvas game) {
		// Stops once every key is collected, or after 3000 frames so a stuck run ends.
		for (int frame = 0; frame < 3000 && game.keysCollected < game.keysNeeded; frame++) {
			// A falling key is caught at y 90 below its column; otherwise the player waits above
			// the saucer's centre or on a fixed spot at tile (29, 11).
			if (game.keyDropping == 1) {
				Phone.put(game, game.keyDropX + 4, 90);
			} else if (game.saucerState[4] >= 0) {
				Phone.put(game, game.saucerState[0] + 23, 30);
			} else {
				Phone.put(game, at(29), at(11) - 8);
			}
			Phone.frames(game, 1);
		}
	}

	@Test
	public void everyStageIsFinishedWithItsKeysAndTheEndingLeadsToScoreEntry() throws Exception {
		final PoyoMidlet midlet = Phone.start();
		GameCanvas game = Phone.game(midlet);
		Phone.play(game);
		for (int stage = 0; stage < 10; stage++) {
			assertEquals(stage, game.stageIndex);
			// Tile 46 is the exit in most stages and tile 60 in stages 4 and 9; keys are tile 23,
			// tile 62 in stage 4, and stage 9 drops them from the saucer.
			int exit = 46;
			if (stage == 4 || stage == 9) {
				exit = 60;
			}
			if (stage == 9) {
				bounceForKeys(game);
			} else {
				assertEquals(game.keysNeeded, visit(game, stage == 4 ? 62 : 23));
			}
			assertEquals(game.keysNeeded, game.keysCollected);
			int score = game.totalScore;
			assertEquals(1, visit(game, exit));
			// Each stage's ending runs through gameState 2, which must raise totalScore before the
			// next frame loads the following stage.
			for (int frame = 0; frame < 100 && game.gameState == 1; frame++) {
				Phone.frames(game, 1);
			}
			assertEquals(2, game.gameState);
			for (int frame = 0; frame < 500 && game.gameState == 2; frame++) {
				Phone.frames(game, 1);
			}
			assertTrue(game.totalScore > score);
			Phone.frames(game, 1);
		}
		// After the tenth stage the game shows THE END, then reaches gameState 13 with stageIndex
		// back at 0 and the score entry form on screen.
		assertEquals(4, game.gameState);
		Phone.frames(game, 59);
		assertEquals("THE END\n", Phone.screen(game));
		for (int frame = 0; frame < 100 && game.gameState == 4; frame++) {
			Phone.frames(game, 1);
		}
		assertEquals(13, game.gameState);
		assertEquals(0, game.stageIndex);
		Phone.waitFor(() -> midlet.display.getCurrent() == midlet.congratsForm);
	}

	@Test
	public void aHitCostsALifeAndWithNoneLeftTheGameIsOverAndALowScoreGoesToTheMenu() throws Exception {
		PoyoMidlet midlet = Phone.start();
		GameCanvas game = Phone.game(midlet);
		Phone.play(game);
		Phone.put(game, game.stage0Pos[0] + 8, game.stage0Pos[1] + 8);
		Phone.frames(game, 1);
		// Touching the hazard starts a hit; 48 frames later a life is gone and hitFlashFlag is
		// set.
		assertEquals(1, game.hitState);
		Phone.frames(game, 48);
		assertEquals(2, game.livesLeft);
		assertEquals(1, game.hitFlashFlag);

		// With no lives left, the next hit shows GAME OVER and then returns to the menu on the
		// same canvas, so no score entry form opens.
		game.livesLeft = 0;
		Phone.frames(game, 30);
		Phone.put(game, game.stage0Pos[0] + 8, game.stage0Pos[1] + 8);
		Phone.frames(game, 49);
		assertEquals(3, game.gameState);
		assertTrue(Phone.screen(game).contains("GAME OVER"));
		Phone.frames(game, 40);
		assertEquals(10, game.gameState);
		assertEquals(game, midlet.display.getCurrent());
	}

	/** Puts the player's centre at (x, y) for one frame; tells whether that started a hit. */
	static boolean hitAt(GameCanvas game, int x, int y) {
		// Clearing hitState first means the result reflects only the frame painted here.
		game.hitState = 0;
		Phone.put(game, x, y);
		Phone.frames(game, 1);
		return game.hitState == 1;
	}

	@Test
	public void walkersSpawnersTheColumnDropsTheSaucerAndItsBeamEachStartAHit() throws Exception {
		GameCanvas game = Phone.game(Phone.start());
		Phone.play(game);
		load(game, 1);
		assertTrue(hitAt(game, game.walkers[0][0] + 8, game.walkers[0][1] + 8));
		// Walker 1's x field is halved to give the map pixel used for it, unlike walker 0's.
		assertTrue(hitAt(game, game.walkers[1][0] / 2 + 8, game.walkers[1][1] + 12));

		load(game, 2);
		Phone.frames(game, 4);
		assertTrue(hitAt(game, at(game.spawners[0][0] + 1), at(game.spawners[0][1])));

		load(game, 4);
		Phone.frames(game, 16);
		assertTrue(hitAt(game, at(7), at(14)));
		assertTrue(hitAt(game, 45 + game.particles[0] / 10, 34 + game.particles[1] / 10));

		load(game, 9);
		assertTrue(hitAt(game, game.saucerState[0] + 23, 45));
		// Stands at a fixed spot until spawnerState[0] reaches 4, capped at 400 frames, before
		// testing the beam under the saucer.
		for (int frame = 0; frame < 400 && game.spawnerState[0] < 4; frame++) {
			Phone.put(game, at(29), 20);
			Phone.frames(game, 1);
		}
		assertTrue(hitAt(game, at(2 + game.saucerState[0] / 8), at(5)));
	}
}
