/*
 * Keeps a three-entry table of scores and names, highest first, and mirrors it in a record store
 * with one record per entry at ids 1 to 3. The constructor fills the arrays from the store, or
 * seeds an empty store with the defaults. isHighScore tests a score against the table, and
 * addScore inserts it and rewrites every record. Store errors are caught and dropped, so the
 * arrays keep whatever values they held at that point.
 */
package poyo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScoreTable {
	public String storeName = "AppData";
	public String names[] = {
	 "MIC",
	 "ROJ",
	 "OCS"};
	public int scores[] = {3000,2000,1000};

	/**
	 * On a store that already has records, ids 1 to 3 are read into the arrays. On a new store,
	 * addRecord hands out ids 1, 2 and 3 in order for the defaults.
	 */
	public HighScoreTable(String storeName) {
		this.storeName = storeName;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(this.storeName,true);
			if (rs.getNumRecords() > 0) {
				for (int i = 0; i < names.length; i++) {
					byte b[] = rs.getRecord(i+1);
					ByteArrayInputStream bais = new ByteArrayInputStream(b,0,b.length);
					DataInputStream dis = new DataInputStream(bais);
					// Each record is an int score followed by a UTF name, the same order that is
					// written at 36-37 and 82-83.
					scores[i] = dis.readInt();
					names[i] = dis.readUTF();
				}
			} else {
				for (int i = 0; i < names.length; i++) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
					DataOutputStream dos = new DataOutputStream(baos);
					dos.writeInt(scores[i]);
					dos.writeUTF(names[i]);
					dos.flush();
					dos.close();
					byte b[] = baos.toByteArray();
					rs.addRecord(b,0,b.length);
				}
			}
		} catch (Exception e) {

		} finally {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * A tie counts. With 3000, 2000 and 1000 in the table, a score of 1000 returns true at the
	 * last slot.
	 */
	public boolean isHighScore(int score) {
		for (int i = 0; i < names.length; i++) {
			if (score >= scores[i]) {
				return true;
			}
		}
		return false;
	}

	public void addScore(int score,String name) {
		for (int i = 0; i < names.length ; i++) {
			// The first slot whose score is at most the new one gets it. Adding 2500 to 3000,
			// 2000, 1000 picks i=1, giving 3000, 2500, 2000, and 1000 drops out.
			if (score >= scores[i]) {
				/* Shift the lower entries down one place */
				for (int j = names.length - 1; j > i; j--) {
					scores[j] = scores[j - 1];
					names[j] = names[j - 1];
				}
				scores[i] = score;
				names[i] = name;
				RecordStore rs = null;
				try {
					rs = RecordStore.openRecordStore(storeName,true);
					for (int j = 0; j < names.length; j++) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream(12);
						DataOutputStream dos = new DataOutputStream(baos);
						dos.writeInt(scores[j]);
						dos.writeUTF(names[j]);
						dos.flush();
						dos.close();
						byte b[] = baos.toByteArray();
						// setRecord only overwrites, so it relies on the constructor having
						// created ids 1 to 3.
						rs.setRecord(j+1,b,0,b.length);
					}
				} catch (Exception e) {

				} finally {
					try {
						if (rs != null) {
							rs.closeRecordStore();
						}
					} catch (Exception e) {

					}
				}
				// Returning here inserts the score once. A score below every entry leaves the
				// table and store untouched.
				return;
			}
		}
	}
}
