/*
 * Draws fixed text panels onto the Graphics handed to the constructor. Each show method picks a
 * small proportional font and writes its lines at hard-coded pixel positions anchored top-left,
 * then asks the VM to collect garbage. No method clears the screen or checks the display size, so
 * the caller paints the background first. The methods share no state except that Graphics and the
 * font each one leaves set on it.
 */
package poyo;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// This class draws the info screens: menu controls, game controls, objective and credits.
class InfoScreens {

	/**
	 * Every show method draws through this reference, and it is set only in the constructor, so
	 * drawing onto a different Graphics needs a new instance.
	 */
	Graphics graphics;

	public InfoScreens(Graphics g) {
		graphics = g;
	}

	/**
	 * A bold title, then four plain lines at x 15 stepping down 15 pixels from y 50 to 95; the
	 * font is switched back to plain so the title style does not carry into the key lines.
	 */
	public void showMenuControls() {
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		graphics.drawString("MENU CONTROLS", 22, 27, Graphics.TOP | Graphics.LEFT);

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.drawString("* = MENU", 15, 50, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("2 = UP OPTION", 15, 65, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("5 = SELECT", 15, 80, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("8 = DOWN OPTION", 15, 95, Graphics.TOP | Graphics.LEFT);

		// This is only a request to reclaim memory, made after the drawing; it does not change
		// what is shown.
		System.gc();
	}

	/**
	 * Same layout as the menu panel, but the title sits higher at y 12 and the lines start at x 8,
	 * from y 40 to 100.
	 */
	public void showControls() {
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		graphics.drawString("CONTROLS", 34, 12, Graphics.TOP | Graphics.LEFT);

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.drawString("Left: 4", 8, 40, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Right: 6", 8, 55, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Fly: Keep number 2", 8, 70, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Menu: *", 8, 85, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Credits: #", 8, 100, Graphics.TOP | Graphics.LEFT);

		System.gc();
	}

	/**
	 * Sets only the plain font, which replaces any bold font left by an earlier call. The lines
	 * step by 10 pixels in two blocks, y 7 to 47 and y 70 to 110, and the wider jump between the
	 * blocks separates the paragraphs.
	 */
	public void showObjective() {
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.drawString("Get all the keys to", 8, 7, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("go to the next level.", 8, 17, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("The magic doors will", 8, 27, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("move you inside the", 8, 37, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("level.", 8, 47, Graphics.TOP | Graphics.LEFT);

		graphics.drawString("If you collide your", 8, 70, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("head with a platform,", 8, 80, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("you will not be able", 8, 90, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("to fly until touching", 8, 100, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("the floor again.", 8, 110, Graphics.TOP | Graphics.LEFT);

		System.gc();
	}

	/**
	 * Draws the same strings at the same coordinates as showObjective, so editing the text means
	 * editing both methods.
	 */
	public void showObjectiveRepeat() {
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.drawString("Get all the keys to", 8, 7, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("go to the next level.", 8, 17, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("The magic doors will", 8, 27, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("move you inside the", 8, 37, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("level.", 8, 47, Graphics.TOP | Graphics.LEFT);

		graphics.drawString("If you collide your", 8, 70, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("head with a platform,", 8, 80, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("you will not be able", 8, 90, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("to fly until touching", 8, 100, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("the floor again.", 8, 110, Graphics.TOP | Graphics.LEFT);

		System.gc();
	}

	/**
	 * A bold heading, then three plain label lines at x 8, each followed 13 pixels lower by a name
	 * line at its own x offset.
	 */
	public void showCredits() {
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		graphics.drawString("POYO!", 45, 7, Graphics.TOP | Graphics.LEFT);

		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.drawString("Graphics by", 8, 30, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Alex Rivera.", 50, 43, Graphics.TOP | Graphics.LEFT);

		graphics.drawString("Programmed by", 8, 60, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Sam Ortega.", 25, 73, Graphics.TOP | Graphics.LEFT);

		graphics.drawString("Sounds by", 8, 90, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Chris Lane.", 37, 103, Graphics.TOP | Graphics.LEFT);

		System.gc();
	}
}
