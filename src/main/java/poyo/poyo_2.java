/*
 * Builds the game's display, tone sounds, high-score store and name-entry form on first start,
 * then routes softkey commands to the game canvas. Sound preferences live in a two-byte array:
 * loadState reads it from a record store before the canvas exists, and destroyApp writes it back
 * after copying the canvas's current flags into it. High-score names and scores are copied from
 * HighScores into the canvas at start and again after each name entry, so the canvas must be
 * refreshed whenever the store changes. startApp must run before commandAction or destroyApp,
 * since both use the canvas and store it creates.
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

public class poyo_2 extends MIDlet implements CommandListener
{
    Command newCommand;
    Command nullCommand;
    Command caseCommand;
    Command forCommand;
    Command byteCommand;
    Command charCommand;
    Command longCommand;
    Sound sounds[];
    Display display;
    GameCanvas gameScreen;
    HighScores saveData;
    Command menuCommand;
    Command continueCommand;
    Form congratsForm;
    TextField nameField;
    // This is the instance of the poyo_2 class.
    static poyo_2 instance;

	/**
	 * Index 0 mirrors the canvas's melodyOn and index 1 its soundOn; these defaults become the
	 * first record when the store is empty, and the stored record replaces the whole array
	 * otherwise.
	 */
	byte[] state={0, // melodyOn
				  1};// soundOn
	/**
	 * Set by loadState and reused by saveState, so saveState reaches the same store only after
	 * loadState has run.
	 */
	private String storeName;


	protected void destroyApp(boolean flag)
	{
		// we save the status of some triggers to make them permanent once the user turns off the application.
		state[0]=gameScreen.melodyOn;
		// Both flags must be copied before saveState, which writes the array exactly as it stands.
		state[1]=gameScreen.soundOn;
		saveState();
		gameScreen.gameThread = null;
        gameScreen = null;
        System.gc();
        display.setCurrent(null);
        notifyDestroyed();
	}

	protected void pauseApp() {}

	protected void startApp()
    {
		// A resume after pauseApp keeps the running canvas and its game.
		if (display != null)
			return;
		// we load the user's triggers changes.
		loadState("PoyoPrefs");

		System.gc();
		instance = this;
		display = Display.getDisplay(this);
		// Nine slots; each Sound is built and then initialised with the same tone data in
		// FORMAT_TONE.
		sounds = new Sound[9];
		sounds[0] = new Sound(hexToBytes("024A3A65C1BDE5BDCDC1B1A5D004002320A22C49C61B61A61861A61B61C6288B08212458410000"), Sound.FORMAT_TONE);
		sounds[0].init(hexToBytes("024A3A65C1BDE5BDCDC1B1A5D004002320A22C49C61B61A61861A61B61C6288B08212458410000"), Sound.FORMAT_TONE);
		sounds[1] = new Sound(hexToBytes("024A3A65C1BDE5BDCDC1B1A5D0040045204586184586184586986984D84186984D86984D87187184184586184586184586986984D84186984D86984D87186A0618420000"), Sound.FORMAT_TONE);
		sounds[1].init(hexToBytes("024A3A65C1BDE5BDCDC1B1A5D0040045204586184586184586986984D84186984D86984D87187184184586184586184586986984D84186984D86984D87186A0618420000"), Sound.FORMAT_TONE);
		sounds[2] = new Sound(hexToBytes("024A3A59D985C9A5BDCC04001B1A6A06606205E05A05E06206606A04206D869800"), Sound.FORMAT_TONE);
		sounds[2].init(hexToBytes("024A3A59D985C9A5BDCC04001B1A6A06606205E05A05E06206606A04206D869800"), Sound.FORMAT_TONE);
		sounds[3] = new Sound(hexToBytes("024A3A59D985C9A5BDCC04000D20660660660B330000"), Sound.FORMAT_TONE);
		sounds[3].init(hexToBytes("024A3A59D985C9A5BDCC04000D20660660660B330000"), Sound.FORMAT_TONE);
		sounds[4] = new Sound(hexToBytes("024A3A59D985C9A5BDCC04001F1E6A06606205E05A05605204E04A0460839037034C00"), Sound.FORMAT_TONE);
		sounds[4].init(hexToBytes("024A3A59D985C9A5BDCC04001F1E6A06606205E05A05605204E04A0460839037034C00"), Sound.FORMAT_TONE);
		sounds[5] = new Sound(hexToBytes("024A3A59D985C9A5BDCC0400091E4E0560618000"), Sound.FORMAT_TONE);
		sounds[5].init(hexToBytes("024A3A59D985C9A5BDCC0400091E4E0560618000"), Sound.FORMAT_TONE);
		sounds[6] = new Sound(hexToBytes("024A3A59D985C9A5BDCC04000B1E4E05A06206E000"), Sound.FORMAT_TONE);
		sounds[6].init(hexToBytes("024A3A59D985C9A5BDCC04000B1E4E05A06206E000"), Sound.FORMAT_TONE);
		sounds[7] = new Sound(hexToBytes("024A3A59D985C9A5BDCC04001D1E5605606606607207206A06A06606605E05E0550000"), Sound.FORMAT_TONE);
		sounds[7].init(hexToBytes("024A3A59D985C9A5BDCC04001D1E5605606606607207206A06A06606605E05E0550000"), Sound.FORMAT_TONE);
		sounds[8] = new Sound(hexToBytes("024A3A59D985C9A5BDCC0400171E4E04E05E05E06A06A0720720A26800"), Sound.FORMAT_TONE);
		sounds[8].init(hexToBytes("024A3A59D985C9A5BDCC0400171E4E04E05E05E06A06A0720720A26800"), Sound.FORMAT_TONE);

		saveData = new HighScores("AppData");

		// we now create the name entry form.
		Command commandOK = new Command("Ok", Command.SCREEN, 1);
		congratsForm = new Form("Congratulations");
		// Name entry is capped at three characters, both by the constructor's size and by
		// setMaxSize.
		nameField = new TextField("Put your name", "", 3, TextField.ANY);
		nameField.setMaxSize(3);
		congratsForm.append(nameField);
		congratsForm.addCommand(commandOK);
		congratsForm.setCommandListener(this);

        menuCommand = new Command("Menu", Command.SCREEN, 1);
        continueCommand = new Command("Continue", Command.SCREEN, 1);
        Command commandExit = new Command("Exit", Command.EXIT, 5);
		gameScreen = new GameCanvas();
		// poner sonidos a original o a como estaba.
		gameScreen.melodyOn=state[0];
		gameScreen.soundOn=state[1];

		// goalScore takes the third stored score, the same value that highScores[2] holds.
		gameScreen.goalScore = saveData.scores[2];
		gameScreen.playerNames[0] = saveData.names[0];
		gameScreen.playerNames[1] = saveData.names[1];
		gameScreen.playerNames[2] = saveData.names[2];
		gameScreen.highScores[0] = saveData.scores[0];
		gameScreen.highScores[1] = saveData.scores[1];
		gameScreen.highScores[2] = saveData.scores[2];
		gameScreen.addCommand(continueCommand);
		gameScreen.setCommandListener(this);
        display.setCurrent(gameScreen);
    }

    public void commandAction(Command command, Displayable displayable)
    {
		String s = command.getLabel();
		// Ok comes from the name form: the last game score is inserted with the typed name only if
		// HighScores accepts it, then the canvas copies are refreshed and screenState is set to 18
		// before the canvas is shown again.
		if(s == "Ok")
		{
			if(saveData.qualifies(gameScreen.lastScore))
				saveData.insert(gameScreen.lastScore, nameField.getString());
						  
            gameScreen.goalScore = saveData.scores[2];
			gameScreen.screenState = 18;
			gameScreen.playerNames[0] = saveData.names[0];
			gameScreen.playerNames[1] = saveData.names[1];
			gameScreen.playerNames[2] = saveData.names[2];
			gameScreen.highScores[0] = saveData.scores[0];
			gameScreen.highScores[1] = saveData.scores[1];
			gameScreen.highScores[2] = saveData.scores[2];
			display.setCurrent(gameScreen);
			
        }
        if(s == "Menu")
		{
			gameScreen.resetToMenu();
        }
        if(s == "Exit")
        {
			destroyApp(false);
		}
		if(s == "Continue")
			gameScreen.introState = 1;
    }

    /**
     * Converts pairs of uppercase hex digits into bytes, high nibble first; for example "4A" gives
     * 4*16 + 10 = 74. Input must have even length and use only 0-9 and A-F, because a lowercase
     * letter yields a value above 15 and an odd length makes charAt(i + 1) throw
     * StringIndexOutOfBoundsException.
     */
    private static byte[] hexToBytes(String s)
    {
        byte bytes[] = new byte[s.length() / 2];
        for(int i = 0; i < s.length();)
        {
            // The low nibble is read first, from the second character of the pair, then the first
            // character is added times 16.
            char c = s.charAt(i + 1);
            int j;
            if(c >= '0' && c <= '9')
            {
                j = c - '0';
            } else
            {
                j = c - 'A' + 10;
            }
            c = s.charAt(i);
            if(c >= '0' && c <= '9')
            {
                j = j + (c - '0') * 16;
            } else
            {
                j += (c - 'A' + 10) * 16;
            }
            bytes[i / 2] = (byte)j;
            i += 2;
        }
        return bytes;
    }
    
    /**
     * Opens the store, creating it if needed; an empty store gets the current defaults as record
     * 1, otherwise record 1 replaces state.
     */
    public void loadState(String recordStoreName) {
		storeName=recordStoreName;		
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);

			//Hay un valor guardado?
			if ( rs.getNumRecords() == 0 ) { //No se ha guardado nunca el estado
				rs.addRecord(state, 0, state.length);
			} else { //Ya se habia guardado un estado
				// The stored record replaces the array, so its length is whatever was last saved.
				state = rs.getRecord(1);
			}

		} catch (Exception e) { }
		finally {
			// Closing runs whether or not reading failed; an exception before getRecord leaves the
			// defaults in state.
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception e) { }
		}

	}
    
    /**
     * Writes state to record 1, creating it if the store is empty; any failure is swallowed, so
     * the preferences may not persist.
     */
    public void saveState() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);

			//Hay un valor guardado?
			if ( rs.getNumRecords() == 0 ) { //No se ha guardado nunca el estado
				rs.addRecord(state, 0, state.length);
			} else { //Ya se habia guardado un estado
				// setRecord overwrites record 1 in place, so the store keeps a single record and
				// loadState's getRecord(1) finds it.
				rs.setRecord(1, state, 0, state.length);
			}

		} catch (Exception e) { }
		finally {
			try {
				if (rs != null)
					rs.closeRecordStore();
			} catch (Exception e) { }
		}
	}
}
