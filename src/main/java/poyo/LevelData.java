/*
 * Writes fixed numbers into three tables that the caller owns, for a single level. Each enemy row
 * gets seven values, each building row six, and each door row values only in columns 0, 1 and 3.
 * The method allocates nothing and keeps no state. Each case overwrites only the rows it names, so
 * all other rows keep what the caller held before the call. The arrays must already be big enough
 * for the chosen case (up to four enemy rows, nine building rows and three door rows of at least
 * four entries), or an ArrayIndexOutOfBoundsException is thrown.
 */
package poyo;

// Fills the level tables for the selected level number.
// Level numbers without data leave the tables untouched.
class LevelData {

	/**
	 * Holds no fields, so one instance can serve any number of loadLevel calls.
	 */
	public LevelData() {
	}

	/**
	 * Cases exist for levels 1, 2, 3, 5, 6, 7 and 8. Each case writes a different number of rows,
	 * so loading a level with fewer rows does not clear rows set by an earlier level.
	 */
	public void loadLevel(short[][] enemy, short[][] building, short[][] doors, int level) {
		switch (level) {
			// Level 1 writes two enemy rows and two door rows but no building rows, so the
			// building table keeps its previous contents.
			case 1:
				enemy[0][0] = 40;
				enemy[0][1] = 88;
				enemy[0][2] = 0;
				enemy[0][3] = -72;
				enemy[0][4] = -88;
				enemy[0][5] = 20;
				enemy[0][6] = 42;

				enemy[1][0] = 144;
				enemy[1][1] = 184;
				enemy[1][2] = 10;
				enemy[1][3] = 0;
				enemy[1][4] = -34;
				enemy[1][5] = -12;
				enemy[1][6] = 0;

				// No case writes door column 2, so its value always comes from the caller.
				doors[0][0] = 8;
				doors[0][1] = 16;
				doors[0][3] = 0;
				doors[1][0] = 160;
				doors[1][1] = 160;
				doors[1][3] = 0;

				break;

			// Level 2 fills nine building rows, which ties with level 3 for the most, plus two
			// enemies and one door.
			case 2:
				enemy[0][0] = 60;
				enemy[0][1] = 8;
				enemy[0][2] = 0;
				enemy[0][3] = -72;
				enemy[0][4] = -72;
				enemy[0][5] = 43;
				enemy[0][6] = 42;

				enemy[1][0] = 168;
				enemy[1][1] = 168;
				enemy[1][2] = 10;
				enemy[1][3] = -7;
				enemy[1][4] = 0;
				enemy[1][5] = 0;
				enemy[1][6] = -46;

				// Every building row written by any case sets column 2 to 0. In most rows columns
				// 3 to 5 hold the same number, but some do not, such as building[6] here with 12,
				// 12, 10.
				building[0][0] = 4;
				building[0][1] = 3;
				building[0][2] = 0;
				building[0][3] = 10;
				building[0][4] = 10;
				building[0][5] = 10;
				building[1][0] = 12;
				building[1][1] = 3;
				building[1][2] = 0;
				building[1][3] = 15;
				building[1][4] = 15;
				building[1][5] = 15;
				building[2][0] = 17;
				building[2][1] = 3;
				building[2][2] = 0;
				building[2][3] = 8;
				building[2][4] = 8;
				building[2][5] = 8;
				building[3][0] = 14;
				building[3][1] = 7;
				building[3][2] = 0;
				building[3][3] = 9;
				building[3][4] = 9;
				building[3][5] = 9;
				building[4][0] = 19;
				building[4][1] = 7;
				building[4][2] = 0;
				building[4][3] = 11;
				building[4][4] = 11;
				building[4][5] = 11;
				building[5][0] = 3;
				building[5][1] = 23;
				building[5][2] = 0;
				building[5][3] = 12;
				building[5][4] = 12;
				building[5][5] = 12;
				building[6][0] = 8;
				building[6][1] = 23;
				building[6][2] = 0;
				building[6][3] = 12;
				building[6][4] = 12;
				building[6][5] = 10;
				building[7][0] = 11;
				building[7][1] = 23;
				building[7][2] = 0;
				building[7][3] = 13;
				building[7][4] = 12;
				building[7][5] = 13;
				building[8][0] = 14;
				building[8][1] = 23;
				building[8][2] = 0;
				building[8][3] = 12;
				building[8][4] = 14;
				building[8][5] = 14;

				doors[0][0] = 32;
				doors[0][1] = 80;
				doors[0][3] = 0;
				break;

			// Level 3 writes four enemy rows and nine building rows but no door rows, so the doors
			// table keeps its values from before the call.
			case 3:
				enemy[0][0] = 8;
				enemy[0][1] = 168;
				enemy[0][2] = 0;
				enemy[0][3] = -72;
				enemy[0][4] = -72;
				enemy[0][5] = 44;
				enemy[0][6] = 2;

				enemy[1][0] = 168;
				enemy[1][1] = 128;
				enemy[1][2] = 10;
				enemy[1][3] = 0;
				enemy[1][4] = -72;
				enemy[1][5] = -44;
				enemy[1][6] = 42;

				// In every case row 0 has 0 in column 2 and row 1 has 10; in the two four-enemy
				// cases, row 2 has 5 and row 3 has 8.
				enemy[2][0] = 72;
				enemy[2][1] = 128;
				enemy[2][2] = 5;
				enemy[2][3] = -72;
				enemy[2][4] = -72;
				enemy[2][5] = 44;
				enemy[2][6] = 42;

				enemy[3][0] = 168;
				enemy[3][1] = 168;
				enemy[3][2] = 8;
				enemy[3][3] = -19;
				enemy[3][4] = -72;
				enemy[3][5] = 0;
				enemy[3][6] = 2;

				building[0][0] = 9;
				building[0][1] = 10;
				building[0][2] = 0;
				building[0][3] = 10;
				building[0][4] = 10;
				building[0][5] = 10;
				building[1][0] = 15;
				building[1][1] = 10;
				building[1][2] = 0;
				building[1][3] = 15;
				building[1][4] = 15;
				building[1][5] = 15;
				building[2][0] = 21;
				building[2][1] = 10;
				building[2][2] = 0;
				building[2][3] = 8;
				building[2][4] = 8;
				building[2][5] = 8;
				building[3][0] = 14;
				building[3][1] = 18;
				building[3][2] = 0;
				building[3][3] = 9;
				building[3][4] = 9;
				building[3][5] = 9;
				building[4][0] = 17;
				building[4][1] = 18;
				building[4][2] = 0;
				building[4][3] = 11;
				building[4][4] = 11;
				building[4][5] = 11;
				building[5][0] = 12;
				building[5][1] = 23;
				building[5][2] = 0;
				building[5][3] = 12;
				building[5][4] = 12;
				building[5][5] = 12;
				building[6][0] = 15;
				building[6][1] = 23;
				building[6][2] = 0;
				building[6][3] = 12;
				building[6][4] = 12;
				building[6][5] = 10;
				building[7][0] = 18;
				building[7][1] = 23;
				building[7][2] = 0;
				building[7][3] = 13;
				building[7][4] = 12;
				building[7][5] = 13;
				building[8][0] = 5;
				building[8][1] = 23;
				building[8][2] = 0;
				building[8][3] = 12;
				building[8][4] = 14;
				building[8][5] = 14;
				break;

			// Level 5 comes straight after level 3 because there is no case 4. It writes two
			// enemies, seven buildings and two doors.
			case 5:
				enemy[0][0] = 88;
				enemy[0][1] = 168;
				enemy[0][2] = 0;
				enemy[0][3] = -72;
				enemy[0][4] = 0;
				enemy[0][5] = 44;
				enemy[0][6] = -38;

				enemy[1][0] = 168;
				enemy[1][1] = 16;
				enemy[1][2] = 10;
				enemy[1][3] = -36;
				enemy[1][4] = -72;
				enemy[1][5] = 0;
				enemy[1][6] = 42;

				building[0][0] = 2;
				building[0][1] = 23;
				building[0][2] = 0;
				building[0][3] = 10;
				building[0][4] = 10;
				building[0][5] = 10;
				building[1][0] = 5;
				building[1][1] = 23;
				building[1][2] = 0;
				building[1][3] = 15;
				building[1][4] = 15;
				building[1][5] = 35;
				building[2][0] = 8;
				building[2][1] = 23;
				building[2][2] = 0;
				building[2][3] = 8;
				building[2][4] = 8;
				building[2][5] = 8;
				building[3][0] = 14;
				building[3][1] = 23;
				building[3][2] = 0;
				building[3][3] = 9;
				building[3][4] = 9;
				building[3][5] = 9;
				building[4][0] = 17;
				building[4][1] = 23;
				building[4][2] = 0;
				building[4][3] = 11;
				building[4][4] = 11;
				building[4][5] = 35;
				building[5][0] = 20;
				building[5][1] = 23;
				building[5][2] = 0;
				building[5][3] = 12;
				building[5][4] = 12;
				building[5][5] = 12;
				building[6][0] = 10;
				building[6][1] = 18;
				building[6][2] = 0;
				building[6][3] = 12;
				building[6][4] = 12;
				building[6][5] = 10;

				doors[0][0] = 32;
				doors[0][1] = 166;
				doors[0][3] = 0;
				doors[1][0] = 112;
				doors[1][1] = 24;
				doors[1][3] = 0;
				break;

			// Level 6 writes four enemy rows but only four building rows, so building rows 4 to 8
			// keep their earlier values.
			case 6:
				enemy[0][0] = 16;
				enemy[0][1] = 168;
				enemy[0][2] = 0;
				enemy[0][3] = -72;
				enemy[0][4] = -26;
				enemy[0][5] = 14;
				enemy[0][6] = 0;

				enemy[1][0] = 136;
				enemy[1][1] = 80;
				enemy[1][2] = 10;
				enemy[1][3] = 0;
				enemy[1][4] = -26;
				enemy[1][5] = -14;
				enemy[1][6] = 0;

				enemy[2][0] = 40;
				enemy[2][1] = 80;
				enemy[2][2] = 5;
				enemy[2][3] = -72;
				enemy[2][4] = -72;
				enemy[2][5] = 44;
				enemy[2][6] = 42;

				enemy[3][0] = 168;
				enemy[3][1] = 168;
				enemy[3][2] = 8;
				enemy[3][3] = 0;
				enemy[3][4] = -72;
				enemy[3][5] = -36;
				enemy[3][6] = 42;

				building[0][0] = 17;
				building[0][1] = 23;
				building[0][2] = 0;
				building[0][3] = 10;
				building[0][4] = 10;
				building[0][5] = 10;
				building[1][0] = 5;
				building[1][1] = 23;
				building[1][2] = 0;
				building[1][3] = 15;
				building[1][4] = 15;
				building[1][5] = 5;
				building[2][0] = 8;
				building[2][1] = 23;
				building[2][2] = 0;
				building[2][3] = 8;
				building[2][4] = 8;
				building[2][5] = 8;
				building[3][0] = 14;
				building[3][1] = 23;
				building[3][2] = 0;
				building[3][3] = 9;
				building[3][4] = 9;
				building[3][5] = 9;

				doors[0][0] = 32;
				doors[0][1] = 140;
				doors[0][3] = 0;
				doors[1][0] = 32;
				doors[1][1] = 48;
				doors[1][3] = 0;
				break;
				
			// Level 7 sets no enemy rows at all, and it is the only case that writes door row 2,
			// which is why the doors table needs three rows.
			case 7:
				building[0][0] = 19;
				building[0][1] = 23;
				building[0][2] = 0;
				building[0][3] = 10;
				building[0][4] = 10;
				building[0][5] = 10;
				building[1][0] = 5;
				building[1][1] = 23;
				building[1][2] = 0;
				building[1][3] = 15;
				building[1][4] = 15;
				building[1][5] = 5;
				building[2][0] = 8;
				building[2][1] = 23;
				building[2][2] = 0;
				building[2][3] = 8;
				building[2][4] = 8;
				building[2][5] = 8;
				building[3][0] = 13;
				building[3][1] = 23;
				building[3][2] = 0;
				building[3][3] = 9;
				building[3][4] = 9;
				building[3][5] = 9;
				building[4][0] = 2;
				building[4][1] = 23;
				building[4][2] = 0;
				building[4][3] = 11;
				building[4][4] = 11;
				building[4][5] = 11;

				doors[0][0] = 32;
				doors[0][1] = 80;
				doors[0][3] = 0;
				doors[1][0] = 8;
				doors[1][1] = 48;
				doors[1][3] = 0;
				doors[2][0] = 192;
				doors[2][1] = 120;
				doors[2][3] = 0;
				break;
				
				// Level 8 writes two enemies, seven building rows and one door; building rows 4 to
				// 6 all hold 25 in column 5.
				case 8:
					enemy[0][0] = 16;
					enemy[0][1] = 168;
					enemy[0][2] = 0;
					enemy[0][3] = 0;
					enemy[0][4] = -56;
					enemy[0][5] = -15;
					enemy[0][6] = 0;

					enemy[1][0] = 48;
					enemy[1][1] = 112;
					enemy[1][2] = 10;
					enemy[1][3] = 0;
					enemy[1][4] = -72;
					enemy[1][5] = -36;
					enemy[1][6] = 42;

					building[0][0] = 2;
					building[0][1] = 19;
					building[0][2] = 0;
					building[0][3] = 10;
					building[0][4] = 10;
					building[0][5] = 10;
					building[1][0] = 6;
					building[1][1] = 19;
					building[1][2] = 0;
					building[1][3] = 15;
					building[1][4] = 15;
					building[1][5] = 5;
					building[2][0] = 10;
					building[2][1] = 19;
					building[2][2] = 0;
					building[2][3] = 8;
					building[2][4] = 8;
					building[2][5] = 8;
					building[3][0] = 15;
					building[3][1] = 23;
					building[3][2] = 0;
					building[3][3] = 9;
					building[3][4] = 9;
					building[3][5] = 9;
					building[4][0] = 19;
					building[4][1] = 17;
					building[4][2] = 0;
					building[4][3] = 15;
					building[4][4] = 15;
					building[4][5] = 25;
					building[5][0] = 19;
					building[5][1] = 9;
					building[5][2] = 0;
					building[5][3] = 12;
					building[5][4] = 12;
					building[5][5] = 25;
					building[6][0] = 21;
					building[6][1] = 13;
					building[6][2] = 0;
					building[6][3] = 12;
					building[6][4] = 12;
					building[6][5] = 25;

					doors[0][0] = 32;
					doors[0][1] = 16;
					doors[0][3] = 0;
					break;

			// Level 4 and any number outside 1 to 8 land here, and the method returns without
			// writing.
			default:
				break;
		}
	}
}
