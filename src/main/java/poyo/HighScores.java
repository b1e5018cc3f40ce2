/*
 * Keeps a three-entry table of names and scores in memory and mirrors it into a MIDP record store,
 * one record per entry with ids 1 to 3. The constructor either reads the stored entries over the
 * defaults or, when the store is empty, writes the defaults. qualifies tests a score against the
 * table, and insert places the score in the table and then rewrites all the records.
 */
package poyo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScores {

	public String recordName = "AppData";
	public String names[] = { "MIC", "ROJ", "OCS" };
	/**
	 * Kept sorted highest first and parallel to names, so index i pairs with record id i + 1;
	 * qualifies and insert rely on that order.
	 */
	public int  scores[] = { 3000, 2000, 1000 };

	public HighScores(String record) {
		recordName = record;

		// Prepare record store
		RecordStore rs = null;
		try {
			// Open high scores record store
			rs = RecordStore.openRecordStore(recordName, true);
			// Get record
			if (rs.getNumRecords() > 0) {
				// Have records, read them into the table
				for (int i = 0; i < names.length; i++) {
					// Assumes a non-empty store holds records 1 to 3 as written below; a read
					// failure ends the loop and keeps the remaining defaults.
					byte[] raw = rs.getRecord(i + 1);
					DataInputStream is = new DataInputStream(
							new ByteArrayInputStream(raw, 0, raw.length));
					scores[i] = is.readInt();
					names[i] = is.readUTF();
				}
			} else {
				// Store is empty so add default records
				for (int i = 0; i < names.length; i++) {
					// Each record is an int followed by the name from writeUTF with its two-byte
					// length prefix, so 3000 and "MIC" take 4 + 2 + 3 = 9 bytes; the buffer grows
					// for longer names.
					ByteArrayOutputStream bstream = new ByteArrayOutputStream(
							12);
					DataOutputStream ostream = new DataOutputStream(bstream);
					ostream.writeInt(scores[i]);
					ostream.writeUTF(names[i]);
					ostream.flush();
					ostream.close();
					byte[] b = bstream.toByteArray();
					rs.addRecord(b, 0, b.length);
				}
			}
		} catch (Exception e) {
		} finally {
			if (rs != null) {
				try {
					// Close store
					rs.closeRecordStore();
				} catch (Exception closeException) {
				}
			}
		}
	}

	public boolean qualifies(int score) {
		boolean rval = false;

		// Because the table is sorted descending, this is true exactly when the score reaches the
		// lowest entry: against 3000/2000/1000, 1000 qualifies and 999 does not.
		for (int i = 0; i < names.length; i++) {
			if (score >= scores[i]) {
				rval = true;
				break;
			}
		}
		return rval;
	}

	public void insert(int score, String name) {
		for (int i = 0; i < names.length; i++) {
			// Ties go above the existing entry. Inserting 2500 into 3000/2000/1000 shifts 2000
			// down to slot 2, drops 1000 and stores 2500 in slot 1.
			if (score >= scores[i]) {
				// Move scores down
				for (int moveDown = names.length - 1; moveDown > i; moveDown--) {
					scores[moveDown] = scores[moveDown - 1];
					names[moveDown] = names[moveDown - 1];
				}
				scores[i] = score;
				names[i] = name;

				// Update score record store
				RecordStore rs = null;
				try {
					// Open high scores record store
					rs = RecordStore.openRecordStore(recordName, true);
					for (int moveDown = 0; moveDown < names.length; moveDown++) {
						ByteArrayOutputStream bstream = new ByteArrayOutputStream(
								12);
						DataOutputStream ostream = new DataOutputStream(bstream);
						ostream.writeInt(scores[moveDown]);
						ostream.writeUTF(names[moveDown]);
						ostream.flush();
						ostream.close();
						byte[] b = bstream.toByteArray();
						rs.setRecord(moveDown + 1, b, 0, b.length);
					}
				} catch (Exception e) {
				} finally {
					if (rs != null) {
						try {
							// Close store
							rs.closeRecordStore();
						} catch (Exception closeException) {
						}
					}
				}
				// Without this break, the shifted entries would still be at or below the score, so
				// the same score would be inserted again at each lower slot.
				break;
			}
		}
	}

}
