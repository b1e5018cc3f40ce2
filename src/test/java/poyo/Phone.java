package poyo;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in the headless emulator, as the phone does, and drives its canvases.
 */
class Phone {

	static PoyoMidlet start() throws InterruptedException {
		// An intro left running by an earlier start would keep repainting the current screen.
		if (PoyoMidlet.instance != null && PoyoMidlet.instance.introScreen != null) {
			stop(PoyoMidlet.instance.introScreen);
		}
		Headless.main(new String[] {"--appclassloader", "system", "poyo.PoyoMidlet"});
		return started();
	}

	/** Starts the MIDlet again in the same emulator, with the same record stores, as its launcher does. */
	static PoyoMidlet restart() throws InterruptedException {
		((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return started();
	}

	private static PoyoMidlet started() throws InterruptedException {
		final PoyoMidlet midlet = PoyoMidlet.instance;
		waitFor(() -> midlet.display.getCurrent() == midlet.introScreen);
		return midlet;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(5);
		}
	}

	/**
	 * Skips the intro, then stops the intro's and the game canvas's threads, which repaint the
	 * current screen, so that the test paints the frames one at a time.
	 */
	static GameCanvas game(final PoyoMidlet midlet) throws InterruptedException {
		IntroCanvas intro = midlet.introScreen;
		intro.keyPressed(53);
		waitFor(() -> midlet.gameScreen != null && midlet.display.getCurrent() == midlet.gameScreen);
		stop(intro);
		Thread thread = midlet.gameScreen.gameThread;
		midlet.gameScreen.gameThread = null;
		thread.join();
		midlet.gameScreen.serviceRepaints();
		return midlet.gameScreen;
	}

	private static void stop(IntroCanvas intro) throws InterruptedException {
		Thread thread = intro.thread;
		intro.thread = null;
		thread.join();
	}

	static void frames(GameCanvas game, int count) {
		for (int i = 0; i < count; i++) {
			game.repaint();
			game.serviceRepaints();
		}
	}

	/** Menu, PLAY, and the frame that loads the stage. */
	static void play(GameCanvas game) {
		game.keyPressed(42);
		game.menuIndex = 0;
		game.keyPressed(53);
		frames(game, 1);
	}

	/** Paints one frame and returns the strings it drew. */
	static String screen(GameCanvas game) {
		final StringBuffer text = new StringBuffer();
		game.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('\n');
			}

			public void setColor(int red, int green, int blue) {
			}

			public void fillRect(int x, int y, int width, int height) {
			}

			public void drawRect(int x, int y, int width, int height) {
			}

			public void setFont(Font font) {
			}

			public void setClip(int x, int y, int width, int height) {
			}

			public void drawImage(Image image, int x, int y, int anchor) {
			}
		});
		return text.toString();
	}

	static int x(GameCanvas game) {
		return 64 + game.cameraX - game.mapOffsetX;
	}

	static int y(GameCanvas game) {
		return 64 + game.cameraY - game.mapOffsetY;
	}

	/** Puts the centre of the player at map pixel (x, y), scrolling the map as the game does. */
	static void put(GameCanvas game, int x, int y) {
		game.mapOffsetX = Math.max(Math.min(64 - x, 0), 128 - game.mapWidth);
		game.mapOffsetY = Math.max(Math.min(64 - y, 0), 128 - game.mapHeight);
		game.cameraX = x - 64 + game.mapOffsetX;
		game.cameraY = y - 64 + game.mapOffsetY;
	}
}
