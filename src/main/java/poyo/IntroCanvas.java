/*
 * Plays the animated intro on a full-screen canvas. The constructor loads four images and starts a
 * thread whose loop repaints about every 26 ms. Each paint draws the current stage and counts
 * frames until the stage changes. Stages 5 and 6 swap back and forth until a key sends the canvas
 * to the closing logo at stage 20, which stops the music and then starts the game. Both paint and
 * keyPressed write stage and frame, and run and paint share the music flags.
 */
package poyo;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Intro state machine: run() repaints in a loop and each paint advances frame. Stages 0 to 6 play
 * the story, a key jumps to 20, and 21 hands over to the game.
 */
public class IntroCanvas extends FullCanvas implements Runnable {

	/**
	 * Both values are read once, when the field is initialised; stage 20 fills this area with
	 * white.
	 */
	public int width = getWidth(), height = getHeight();
	Image logoImage, coverImage, castleImage, fontImage;
	Graphics graphics;

	byte stage;
	short frame, counter;
	Thread thread;
	/**
	 * Music plays only when the first preference byte is 0. musicStarted and musicState let each
	 * tune start at most once, and musicState 3 marks that stage 20 has stopped both tunes.
	 */
	byte musicState = 0, soundIndex = PoyoMidlet.instance.prefs[0], musicStarted = 0;

	/**
	 * Pixel advance for each glyph, indexed by character code minus 65: 'A' is index 0, and '^'
	 * (94) is index 29, the last entry.
	 */
	byte[] letterWidths = {4,4,4,4,4,4,4,4,2,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,2,4,4,2};

	public void onInit() {
	}

	public void run() {
		while(thread != null) {
			if (soundIndex == 0) {
				if (musicStarted == 0) {
					musicStarted = 1;
					PoyoMidlet.instance.sounds[0].play(1); // Start the first tune once
				}

				if (PoyoMidlet.instance.sounds[0].getState() == 1) { // The first tune has stopped
					if (musicState == 0) { // Only start the second tune once
						musicState = 1;
						PoyoMidlet.instance.sounds[1].play(0);
					}
				}
			}
			repaint();
			serviceRepaints();
			System.gc();

			// Called on every pass of the loop, so the lights call is repeated about every 26 ms
			// for as long as the intro runs.
			DeviceControl.setLights(0, 100);

			try {
				Thread.sleep(26);
			}
			catch(InterruptedException ie) {}

		}
	}

	public void keyPressed(int keyCode) {
		// Any key during stages 0 to 6 skips to the closing logo. Presses at stage 20 or 21 are
		// ignored, so the 30-frame logo is not restarted.
		if (stage < 20) {
			stage = 20;
			frame = 0;
		}
	}

	public void keyReleased(int keyCode) {
	}

	public IntroCanvas() {
		// All four loads share one try, so if one load fails, the images after it stay null.
		try {
			logoImage = Image.createImage("/logo.png");
			coverImage = Image.createImage("/gfx/caratula.png");
			castleImage = Image.createImage("/gfx/castillo.png");
			fontImage = Image.createImage("/gfx/font3.png");
		}
		catch (IOException ex) {}

		stage = 0;
		counter = 0;

		// The thread starts only after the images and the stage are set, because run begins
		// repainting at once.
		thread = new Thread(this);
		thread.start();
		System.gc();
	}

	// Draws the current intro stage and advances its frame counter.
	public void paint(Graphics g) {
		graphics = g;

		switch(stage) {
			case 0:
				graphics.drawImage(logoImage, 19, 29, Graphics.TOP | Graphics.LEFT);
				frame++;
				if (frame >= 30) {
					frame = 0;
					stage++;
				}
				break;

			case 1:
				// The cover slides down 2 pixels per frame: at frame 0 it is at y -130 and at
				// frame 64 at -2, and stage 2 then draws it at 0.
				g.drawImage(coverImage, 0, -130 + (frame * 2), Graphics.TOP | Graphics.LEFT);
				frame++;
				if (frame >= 65) {
					frame = 0;
					stage++;
				}
				break;

			case 2:
				g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				frame++;
				if (frame >= 30) {
					frame = 0;
					stage++;
				}
				break;

			case 3:
				g.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				// Over 65 frames the castle rises across the cover, from y 130 down to 2.
				g.drawImage(castleImage, 0, 130 - (frame * 2), Graphics.TOP | Graphics.LEFT);
				frame++;
				if (frame >= 65) {
					frame = 0;
					stage++;
				}
				break;

			case 4:
				g.drawImage(castleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				frame++;
				if (frame >= 30) {
					frame = 0;
					stage++;
				}
				break;

			case 5:
				g.drawImage(castleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				drawText("IN A DISTANT", 60, 10, 4, 2, letterWidths, fontImage, g);
				drawText("CASTLE IN", 60, 20, 4, 2, letterWidths, fontImage, g);
				drawText("PENNSYLVANIA^^^", 60, 30, 4, 2, letterWidths, fontImage, g);
				drawText("A CRAZY DOCTOR", 60, 40, 4, 2, letterWidths, fontImage, g);
				drawText("NAMED DR KAOS^", 60, 50, 4, 2, letterWidths, fontImage, g);
				drawText("IS ABOUT TO", 60, 60, 4, 2, letterWidths, fontImage, g);
				drawText("COMMIT AN", 60, 70, 4, 2, letterWidths, fontImage, g);
				drawText("ATROCITY^", 60, 80, 4, 2, letterWidths, fontImage, g);
				drawText("HE IS DOING", 60, 90, 4, 2, letterWidths, fontImage, g);
				drawText("EXPERIMENTS", 60, 100, 4, 2, letterWidths, fontImage, g);
				drawText("WITH ANIMALS^", 60, 110, 4, 2, letterWidths, fontImage, g);
				frame++;
				if (frame >= 15) {
					frame = 0;
					stage++;
				}
				break;

			case 6:
				g.drawImage(castleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				drawText("HE CAPTURED", 60, 20, 4, 2, letterWidths, fontImage, g);
				drawText("ANIMALS FROM", 60, 30, 4, 2, letterWidths, fontImage, g);
				drawText("THE FOREST^", 60, 40, 4, 2, letterWidths, fontImage, g);
				drawText("YOU HAVE ESCAPED", 60, 50, 4, 2, letterWidths, fontImage, g);
				drawText("WITH SUCCESS BUT^^^", 60, 60, 4, 2, letterWidths, fontImage, g);
				drawText("HE CAPTURED YOUR", 60, 70, 4, 2, letterWidths, fontImage, g);
				drawText("FRIENDS^", 60, 80, 4, 2, letterWidths, fontImage, g);
				drawText("SO^ WHAT ARE", 60, 90, 4, 2, letterWidths, fontImage, g);
				drawText("YOU GOING TO DO\\", 60, 100, 4, 2, letterWidths, fontImage, g);
				frame++;
				if (frame >= 15) {
					frame = 0;
					// Stage 6 steps back to 5, so the two text pages alternate every 15 frames
					// until a key moves the intro to stage 20.
					stage--;
				}
				break;

			case 20:
			// The musicState check limits the stop calls to the first frame of this stage.
			if (musicState != 3) {
				PoyoMidlet.instance.sounds[0].stop();
				PoyoMidlet.instance.sounds[1].stop();

				musicState = 3;
			}

			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, width, height);
			graphics.drawImage(logoImage, 19, 29, Graphics.TOP | Graphics.LEFT);
			frame++;
			if (frame >= 30) {
				frame = 0;
				stage++;
			}
			break;

			case 21:
				PoyoMidlet.instance.startGame();
				break;
		}
	}

	// Draws text with the bitmap font; each character is taken from the font
	// strip at its offset from 'A', spaces only advance the position.
	public void drawText(String text, int x, int y, int width, int spacing, byte[] advances, Image font, Graphics g) {
		// A whole line is skipped when y falls outside -10..130; x is not checked.
		if (y < -10 || y > 130) return;

		byte[] bytes = text.getBytes();

		for (int count = 0; count < text.length(); count++) {
			switch (bytes[count]) {
				case ' ':
					x += spacing;
					break;

				default:
					// Turns the byte into a glyph index. For example, 'C' (67) becomes 2, so the
					// strip is drawn at x - 2*width; with width 4, strip pixels 8 to 11 land
					// inside the 4x5 clip at x.
					bytes[count] -= 65;
					g.setClip(x, y, 4, 5);
					g.drawImage(font, x - (bytes[count]) * width, y, Graphics.TOP | Graphics.LEFT);
					// Leaves the clip on the top-left pixel, so any drawing with g after drawText
					// is cut to that pixel until the clip is set again.
					g.setClip(0, 0, 1, 1);
					// Moves x by the glyph's own advance rather than by the strip step, so glyphs
					// at indexes 8, 26 and 29 advance only 2 pixels.
					x += advances[bytes[count]];
					break;
			}
		}
	}
}
