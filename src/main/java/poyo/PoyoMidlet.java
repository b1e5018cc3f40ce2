/*
 * Runs the game's lifecycle. startApp loads a two-byte preferences record, builds nine tone sounds
 * and shows the intro canvas. startGame then frees the intro's images, loads the high-score table,
 * builds a three-character name form and switches to the game canvas. commandAction puts a
 * qualifying final score into the table and hands the updated arrays back to the canvas.
 * destroyApp saves the preferences. Preferences use the store "PoyoPrefs" and scores use
 * "AppData", so the two never share records.
 */
package poyo;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Loads preferences, builds nine tone sounds and shows the intro. startGame then switches to
 * the game, and commandAction handles the name form.
 */
public class PoyoMidlet extends MIDlet implements CommandListener {
	/**
	 * Set only by loadPrefs; savePrefs reopens this name, so loadPrefs has to run before any save.
	 */
	private String storeName;
	
	// Commands/Buttons
	Command cmdOk, cmdBack, cmdHelp, cmdNext,cmdSound, cmdPlay, cmdQuit;


	Sound[] sounds;
	Display display;
	GameCanvas gameScreen;
	IntroCanvas introScreen;
	HighScoreTable scores;
	Form congratsForm;
	TextField nameField;
	/**
	 * Static reference to the running MIDlet, assigned in startApp.
	 */
	static PoyoMidlet instance;

	// Preferences kept in the record store
	byte[] prefs = { 0x0, 0x0 };


	/**
	 * Reads preferences back from gameScreen once startGame has created it; during the intro
	 * the loaded ones are saved as they are.
	 */
	protected void destroyApp(boolean unconditional) {
		if (gameScreen != null) {
			prefs[0] = gameScreen.soundIndex;
			prefs[1] = gameScreen.vibraIndex;
			gameScreen.gameThread = null;
		}
		savePrefs();
		gameScreen = null;
		System.gc();
		display.setCurrent(null);
		notifyDestroyed();
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		// A resume after pauseApp: the screen that was showing, and its game, go on.
		if (display != null) {
			return;
		}
		// Preferences are loaded before the intro is built, so prefs[0] is ready for the intro's
		// sound setting at 204.
		loadPrefs("PoyoPrefs");
		System.gc();
		instance = this;
		display = Display.getDisplay(this);
		sounds = new Sound[9];
		String tmp;
		/* 0 */tmp = "024A3A65C1BDE5BDCDC1B1A5D004002320A22C49C61B61A61861A61B61C6288B082124584"
				+ "10000";
		// Each tone is decoded from its hex text into a Sound, and init is then given the same
		// bytes in the same format.
		sounds[0] = new Sound(decodeHex(tmp), Sound.FORMAT_TONE);
		sounds[0].init(decodeHex(tmp), Sound.FORMAT_TONE);
		/* 1 */tmp = "024A3A65C1BDE5BDCDC1B1A5D0040045204586184586184586986984D84186984D86984D"
				+ "87187184184586184586184586986984D84186984D86984D87186A0618420000";
		sounds[1] = new Sound(decodeHex(tmp), Sound.FORMAT_TONE);
		sounds[1].init(decodeHex(tmp), Sound.FORMAT_TONE);
		/* 2 */tmp = "024A3A59D985C9A5BDCC04001B1A6A06606205E05A05E06206606A04206D869800";
		sounds[2] = new Sound(decodeHex(tmp), Sound.FORMAT_TONE);
		sounds[2].init(decodeHex(tmp), Sound.FORMAT_TONE);
		/* 3 */tmp = "024A3A59D985C9A5BDCC04000D20660660660B330000";
		sounds[3] = new Sound(decodeHex(tmp), Sound.FORMAT_TONE);
		sounds[3].init(decodeHex(tmp), Sound.FORMAT_TONE);
		/* 4 */tmp = "024A3A59D985C9A5BDCC04001F1E6A06606205E05A05605204E04A0460839037034C00";
		sounds[4] = new Sound(decodeHex(tmp), Sound.FORMAT_TONE);
		sounds[4].init(decodeHex(tmp), Sound.FORMAT_TONE);
		/* 5 */tmp = "024A3A59D985C9A5BDCC0400091E4E0560618000";
		sounds[5] = new Sound(decodeHex(tmp), Sound.FORMAT_TONE);
		sounds[5].init(decodeHex(tmp), Sound.FORMAT_TONE);
		/* 6 */tmp = "024A3A59D985C9A5BDCC04000B1E4E05A06206E000";
		sounds[6] = new Sound(decodeHex(tmp), Sound.FORMAT_TONE);
		sounds[6].init(decodeHex(tmp), Sound.FORMAT_TONE);
		/* 7 */tmp = "024A3A59D985C9A5BDCC04001D1E5605606606607207206A06A06606605E05E0550000";
		sounds[7] = new Sound(decodeHex(tmp), Sound.FORMAT_TONE);
		sounds[7].init(decodeHex(tmp), Sound.FORMAT_TONE);
		/* 8 */tmp = "024A3A59D985C9A5BDCC0400171E4E04E05E05E06A06A0720720A26800";
		sounds[8] = new Sound(decodeHex(tmp), Sound.FORMAT_TONE);
		sounds[8].init(decodeHex(tmp), Sound.FORMAT_TONE);
		introScreen = new IntroCanvas();
		introScreen.soundIndex = prefs[0];
		display.setCurrent(introScreen);
	}

	/**
	 * Needs startApp to have run, since it reads introScreen and prefs. After the first call
	 * introScreen is null.
	 */
	public void startGame() {
		/* Release the intro screen before starting the game */
		introScreen.logoImage = null;
		introScreen.fontImage = null;
		introScreen.coverImage = null;
		introScreen.castleImage = null;
		introScreen.graphics = null;
		introScreen.letterWidths = null;
		introScreen = null;
		System.gc();
		scores = new HighScoreTable("AppData");

		// commandAction matches on this command's label "Ok".
		Command cmdOk = new Command("Ok", Command.OK, 1);

		congratsForm = new Form("Congratulations");
		// The limit of three characters matches the three-letter default names. Constraint 0 is
		// TextField.ANY.
		nameField = new TextField("Put your name", "", 3, 0);
		nameField.setMaxSize(3);
		congratsForm.append(nameField);
		congratsForm.addCommand(cmdOk);
		congratsForm.setCommandListener(this);

		gameScreen = new GameCanvas();
		gameScreen.setHighScores(scores.names, scores.scores);
		gameScreen.soundIndex = prefs[0];
		gameScreen.vibraIndex = prefs[1];
		// Index 2 is the smallest entry, because the table is kept highest first.
		gameScreen.lowestHighScore = scores.scores[2];
		display.setCurrent(gameScreen);
	}

	public void commandAction(Command c, Displayable d) {
		String label = c.getLabel();

		if (label == "Ok") {
			/*
			 * Display current-scores
			 */
			if (scores.isHighScore(gameScreen.finalScore)) {
				scores.addScore(gameScreen.finalScore, nameField.getString());
			}
			gameScreen.lowestHighScore = scores.scores[2];
			gameScreen.setHighScores(scores.names, scores.scores);
			gameScreen.gameState = 14;
			display.setCurrent(gameScreen);

		}

		if (label == "Menu") {
			gameScreen.gameState = 10;
		}

		if (label == "Exit") {
			destroyApp(false);
		}
	}

	/**
	 * Reads pairs of digits 0-9 or uppercase A-F into one byte each. For example, "C3" gives
	 * 12*16+3 = 195, which the cast stores as -61. The string must have an even length, or
	 * charAt(j + 1) runs past its end.
	 */
	private static byte[] decodeHex(String hex) {
		// convert hex to binary
		int i;
		int j;
		byte[] bytes = new byte[hex.length() / 2];
		// j steps two characters per byte while i steps one.
		for (j = 0, i = 0; j < hex.length(); j++, j++) {
			int high, low;
			char lowChar = hex.charAt(j + 1);
			if (lowChar >= '0' && lowChar <= '9') {
				low = lowChar - '0';
			} else {
				low = lowChar - 'A' + 10;
			}
			char highChar = hex.charAt(j);
			if (highChar >= '0' && highChar <= '9') {
				high = highChar - '0';
			} else {
				high = highChar - 'A' + 10;
			}
			bytes[i++] = (byte) (low + high * 16);
		}
		return bytes;
	}

	/*
	 * <-- RMS data store ops -->
	 */

	public void loadPrefs(String storeName) {
		// Leaves storeName set even when opening the store fails, so savePrefs still tries the
		// same name later.
		this.storeName = storeName;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(this.storeName, true);
			if (rs.getNumRecords() == 0) {
				// On an empty store the default {0, 0} array becomes record 1.
				rs.addRecord(prefs, 0, prefs.length);
			} else {
				// The array is replaced with record 1. Later code reads prefs[0] and prefs[1], so
				// it relies on the saved record keeping two bytes.
				prefs = rs.getRecord(1);
			}
		} catch (Exception e) {
			// The finally block still runs after this return and closes the store if it was
			// opened.
			return;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}

	public void savePrefs() {
		RecordStore rs = null;
		try {
			// Creates the store if needed, then adds record 1 or overwrites it, so only one
			// preferences record exists.
			rs = RecordStore.openRecordStore(storeName, true);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(prefs, 0, prefs.length);
			} else {
				rs.setRecord(1, prefs, 0, prefs.length);
			}
		} catch (Exception e) {
			return;
		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {
			}
		}
	}
}
