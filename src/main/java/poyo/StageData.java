/*
 * Fills caller-supplied short arrays obj, sizes and tiles with fixed values for a stage number.
 * The class keeps no state of its own, and loadStage only writes into the arrays it is given. It
 * overwrites just the rows that a stage lists and leaves every other entry as the caller left it,
 * so rows from an earlier stage survive unless the caller clears them. Stage numbers 1, 2, 3, 5,
 * 6, 7 and 8 have a branch, and any other number leaves all three arrays untouched.
 */
package poyo;

//---------------------------------------------------------
// Stage data
//---------------------------------------------------------

class StageData {
	/**
	 * Nothing to initialise; an instance exists only so that loadStage can be called.
	 */
	public StageData() {
	}

	/**
	 * Across all stages the highest indices written are obj[3][6], sizes[8][5] and tiles[2][3].
	 * Each array must be at least that large for the stages that reach those rows, or an
	 * ArrayIndexOutOfBoundsException stops the load part way, after the earlier writes have
	 * already been made.
	 */
	public void loadStage(short[][] obj,short[][] sizes,short[][] tiles,int stageNum)
	{
		if (stageNum == 1)
	   {
			// Stage 1 sets obj rows 0 and 1 and tiles rows 0 and 1 but writes no sizes row, so
			// sizes keeps whatever it held before the call.
			obj[0][0] = 40;
			obj[0][1] = 88;

			obj[0][2] = 0;
			obj[0][3] = -72;
			obj[0][4] = -72;
			obj[0][5] = 21;
			obj[0][6] = 50;
			
			obj[1][0] = 144;
			obj[1][1] = 184;
	
			obj[1][2] = 10;
			obj[1][3] = 0;
			obj[1][4] = -26;
			obj[1][5] = -12;
			obj[1][6] = 0;
			
			// Only columns 0, 1 and 3 of a tiles row are set, here and in every other stage; this
			// method never writes column 2.
			tiles[0][0] = 8;
			tiles[0][1] = 16;
			tiles[0][3] = 0;

			tiles[1][0] = 160;
			tiles[1][1] = 160;
			tiles[1][3] = 0;
	   }
	   else if (stageNum == 2)
	   {
			// Stage 2 sets obj rows 0 and 1, sizes rows 0 to 8 and only tiles row 0, so tiles rows
			// 1 and 2 keep their earlier contents.
			obj[0][0] = 60;
			obj[0][1] = 8;

			obj[0][2] = 0;
			obj[0][3] = -72;
			obj[0][4] = -56;
			obj[0][5] = 45;
			obj[0][6] = 50;
			
			obj[1][0] = 168;
			obj[1][1] = 168;
	
			obj[1][2] = 10;
			obj[1][3] = -7;
			obj[1][4] = 0;
			obj[1][5] = 0;
			obj[1][6] = -54;

			// Column 2 of every sizes row is set to 0 in all stages, while the other five columns
			// carry the values for each row.
			sizes[0][0] = 4;
			sizes[0][1] = 3;
			sizes[0][2] = 0;
			sizes[0][3] = 10;
			sizes[0][4] = 10;
			sizes[0][5] = 10;

			sizes[1][0] = 12;
			sizes[1][1] = 3;
			sizes[1][2] = 0;
			sizes[1][3] = 15;
			sizes[1][4] = 15;
			sizes[1][5] = 15;

			sizes[2][0] = 17;
			sizes[2][1] = 3;
			sizes[2][2] = 0;
			sizes[2][3] = 8;
			sizes[2][4] = 8;
			sizes[2][5] = 8;

			sizes[3][0] = 14;
			sizes[3][1] = 7;
			sizes[3][2] = 0;
			sizes[3][3] = 9;
			sizes[3][4] = 9;
			sizes[3][5] = 9;

			sizes[4][0] = 19;
			sizes[4][1] = 7;
			sizes[4][2] = 0;
			sizes[4][3] = 11;
			sizes[4][4] = 11;
			sizes[4][5] = 11;

			sizes[5][0] = 3;
			sizes[5][1] = 23;
			sizes[5][2] = 0;
			sizes[5][3] = 12;
			sizes[5][4] = 12;
			sizes[5][5] = 12;

			sizes[6][0] = 8;
			sizes[6][1] = 23;
			sizes[6][2] = 0;
			sizes[6][3] = 12;
			sizes[6][4] = 12;
			sizes[6][5] = 10;

			sizes[7][0] = 11;
			sizes[7][1] = 23;
			sizes[7][2] = 0;
			sizes[7][3] = 13;
			sizes[7][4] = 12;
			sizes[7][5] = 13;

			sizes[8][0] = 14;
			sizes[8][1] = 23;
			sizes[8][2] = 0;
			sizes[8][3] = 12;
			sizes[8][4] = 14;
			sizes[8][5] = 14;
			
			tiles[0][0] = 32;
			tiles[0][1] = 80;
			tiles[0][3] = 0;			
	   }
	   else if (stageNum == 3)
	   {
			// Stage 3 and stage 6 are the only stages that fill obj rows 2 and 3. Stage 3 also
			// writes no tiles row at all.
			obj[0][0] = 8;
			obj[0][1] = 168;

			obj[0][2] = 0;
			obj[0][3] = -72;
			obj[0][4] = -56;
			obj[0][5] = 45;
			obj[0][6] = 10;
			
			obj[1][0] = 168;
			obj[1][1] = 128;
	
			obj[1][2] = 10;
			obj[1][3] = 0;
			obj[1][4] = -56;
			obj[1][5] = -44;
			obj[1][6] = 50;

			obj[2][0] = 72;
			obj[2][1] = 128;

			obj[2][2] = 5;
			obj[2][3] = -72;
			obj[2][4] = -56;
			obj[2][5] = 46;
			obj[2][6] = 50;
			
			obj[3][0] = 168;
			obj[3][1] = 168;
	
			obj[3][2] = 8;
			obj[3][3] = -22;
			obj[3][4] = -56;
			obj[3][5] = 0;
			obj[3][6] = 10;


			// As in stage 2, all nine sizes rows, 0 to 8, are written here.
			sizes[0][0] = 9;
			sizes[0][1] = 10;
			sizes[0][2] = 0;
			sizes[0][3] = 10;
			sizes[0][4] = 10;
			sizes[0][5] = 10;

			sizes[1][0] = 15;
			sizes[1][1] = 10;
			sizes[1][2] = 0;
			sizes[1][3] = 15;
			sizes[1][4] = 15;
			sizes[1][5] = 15;

			sizes[2][0] = 21;
			sizes[2][1] = 10;
			sizes[2][2] = 0;
			sizes[2][3] = 8;
			sizes[2][4] = 8;
			sizes[2][5] = 8;


			sizes[3][0] = 14;
			sizes[3][1] = 18;
			sizes[3][2] = 0;
			sizes[3][3] = 9;
			sizes[3][4] = 9;
			sizes[3][5] = 9;

			sizes[4][0] = 17;
			sizes[4][1] = 18;
			sizes[4][2] = 0;
			sizes[4][3] = 11;
			sizes[4][4] = 11;
			sizes[4][5] = 11;

			sizes[5][0] = 12;
			sizes[5][1] = 23;
			sizes[5][2] = 0;
			sizes[5][3] = 12;
			sizes[5][4] = 12;
			sizes[5][5] = 12;

			sizes[6][0] = 15;
			sizes[6][1] = 23;
			sizes[6][2] = 0;
			sizes[6][3] = 12;
			sizes[6][4] = 12;
			sizes[6][5] = 10;

			sizes[7][0] = 18;
			sizes[7][1] = 23;
			sizes[7][2] = 0;
			sizes[7][3] = 13;
			sizes[7][4] = 12;
			sizes[7][5] = 13;

			sizes[8][0] = 5;
			sizes[8][1] = 23;
			sizes[8][2] = 0;
			sizes[8][3] = 12;
			sizes[8][4] = 14;
			sizes[8][5] = 14;
	   }
	   else if (stageNum == 5)
	   {
			// Stage 5 sets obj rows 0 and 1, sizes rows 0 to 6 and tiles rows 0 and 1, leaving
			// sizes rows 7 and 8 as they were.
			obj[0][0] = 88;
			obj[0][1] = 168;
	
			obj[0][2] = 0;
			obj[0][3] = -72;
			obj[0][4] = 0;
			obj[0][5] = 46;
			obj[0][6] = -46;
			
			obj[1][0] = 168;
			obj[1][1] = 16;
	
			obj[1][2] = 10;
			obj[1][3] = -38;
			obj[1][4] = -56;
			obj[1][5] = 0;
			obj[1][6] = 50;


			sizes[0][0] = 2;
			sizes[0][1] = 23;
			sizes[0][2] = 0;
			sizes[0][3] = 10;
			sizes[0][4] = 10;
			sizes[0][5] = 10;

			sizes[1][0] = 5;
			sizes[1][1] = 23;
			sizes[1][2] = 0;
			sizes[1][3] = 15;
			sizes[1][4] = 15;
			sizes[1][5] = 35;

			sizes[2][0] = 8;
			sizes[2][1] = 23;
			sizes[2][2] = 0;
			sizes[2][3] = 8;
			sizes[2][4] = 8;
			sizes[2][5] = 8;


			sizes[3][0] = 14;
			sizes[3][1] = 23;
			sizes[3][2] = 0;
			sizes[3][3] = 9;
			sizes[3][4] = 9;
			sizes[3][5] = 9;

			sizes[4][0] = 17;
			sizes[4][1] = 23;
			sizes[4][2] = 0;
			sizes[4][3] = 11;
			sizes[4][4] = 11;
			sizes[4][5] = 35;

			sizes[5][0] = 20;
			sizes[5][1] = 23;
			sizes[5][2] = 0;
			sizes[5][3] = 12;
			sizes[5][4] = 12;
			sizes[5][5] = 12;

			sizes[6][0] = 10;
			sizes[6][1] = 18;
			sizes[6][2] = 0;
			sizes[6][3] = 12;
			sizes[6][4] = 12;
			sizes[6][5] = 10;
			
			tiles[0][0] = 32;
			tiles[0][1] = 166;
			tiles[0][3] = 0;


			tiles[1][0] = 112;
			tiles[1][1] = 24;
			tiles[1][3] = 0;
	   }
	   else if (stageNum == 6)
	   {
			// Stage 6 fills obj rows 0 to 3 but only sizes rows 0 to 3, so sizes rows 4 to 8 stay
			// untouched.
			obj[0][0] = 16;
			obj[0][1] = 168;
	
			obj[0][2] = 0;
			obj[0][3] = -72;
			obj[0][4] = -18;
			obj[0][5] = 11;
			obj[0][6] = 0;
			
			obj[1][0] = 136;
			obj[1][1] = 80;
	
			obj[1][2] = 10;
			obj[1][3] = 0;
			obj[1][4] = -18;
			obj[1][5] = -13;
			obj[1][6] = 0;
			
			obj[2][0] = 40;
			obj[2][1] = 80;
	
			obj[2][2] = 5;
			obj[2][3] = -72;
			obj[2][4] = -56;
			obj[2][5] = 45;
			obj[2][6] = 50;


			obj[3][0] = 168;
			obj[3][1] = 168;
	
			obj[3][2] = 8;
			obj[3][3] = 0;
			obj[3][4] = -56;
			obj[3][5] = -35;
			obj[3][6] = 50;
			
			
			sizes[0][0] = 17;
			sizes[0][1] = 23;
			sizes[0][2] = 0;
			sizes[0][3] = 10;
			sizes[0][4] = 10;
			sizes[0][5] = 10;

			sizes[1][0] = 5;
			sizes[1][1] = 23;
			sizes[1][2] = 0;
			sizes[1][3] = 15;
			sizes[1][4] = 15;
			sizes[1][5] = 5;

			sizes[2][0] = 8;
			sizes[2][1] = 23;
			sizes[2][2] = 0;
			sizes[2][3] = 8;
			sizes[2][4] = 8;
			sizes[2][5] = 8;


			sizes[3][0] = 14;
			sizes[3][1] = 23;
			sizes[3][2] = 0;
			sizes[3][3] = 9;
			sizes[3][4] = 9;
			sizes[3][5] = 9;

			tiles[0][0] = 32;
			tiles[0][1] = 140;
			tiles[0][3] = 0;

			tiles[1][0] = 32;
			tiles[1][1] = 48;
			tiles[1][3] = 0;
	   }
	   else if (stageNum == 7)
	   {
			// Stage 7 writes no obj row, so obj keeps the caller's previous values. It is also the
			// only stage that writes tiles row 2.
			sizes[0][0] = 19;
			sizes[0][1] = 23;
			sizes[0][2] = 0;
			sizes[0][3] = 10;
			sizes[0][4] = 10;
			sizes[0][5] = 10;

			sizes[1][0] = 5;
			sizes[1][1] = 23;
			sizes[1][2] = 0;
			sizes[1][3] = 15;
			sizes[1][4] = 15;
			sizes[1][5] = 5;

			sizes[2][0] = 8;
			sizes[2][1] = 23;
			sizes[2][2] = 0;
			sizes[2][3] = 8;
			sizes[2][4] = 8;
			sizes[2][5] = 8;


			sizes[3][0] = 13;
			sizes[3][1] = 23;
			sizes[3][2] = 0;
			sizes[3][3] = 9;
			sizes[3][4] = 9;
			sizes[3][5] = 9;

			sizes[4][0] = 2;
			sizes[4][1] = 23;
			sizes[4][2] = 0;
			sizes[4][3] = 11;
			sizes[4][4] = 11;
			sizes[4][5] = 11;
			
			tiles[0][0] = 32;
			tiles[0][1] = 80;
			tiles[0][3] = 0;

			tiles[1][0] = 8;
			tiles[1][1] = 48;
			tiles[1][3] = 0;


			tiles[2][0] = 192;
			tiles[2][1] = 120;
			tiles[2][3] = 0;
	   }
	   else if (stageNum == 8)
	   {
			// Stage 8 sets obj rows 0 and 1, sizes rows 0 to 6 and only tiles row 0.
			obj[0][0] = 16;
			obj[0][1] = 168;

			obj[0][2] = 0;
			obj[0][3] = 0;
			obj[0][4] = -50;
			obj[0][5] = -4;
			obj[0][6] = 0;
			
			obj[1][0] = 48;
			obj[1][1] = 112;
	
			obj[1][2] = 10;
			obj[1][3] = 0;
			obj[1][4] = -56;
			obj[1][5] = -38;
			obj[1][6] = 50;

			sizes[0][0] = 2;
			sizes[0][1] = 19;
			sizes[0][2] = 0;
			sizes[0][3] = 10;
			sizes[0][4] = 10;
			sizes[0][5] = 10;

			sizes[1][0] = 6;
			sizes[1][1] = 19;
			sizes[1][2] = 0;
			sizes[1][3] = 15;
			sizes[1][4] = 15;
			sizes[1][5] = 5;

			sizes[2][0] = 10;
			sizes[2][1] = 19;
			sizes[2][2] = 0;
			sizes[2][3] = 8;
			sizes[2][4] = 8;
			sizes[2][5] = 8;


			sizes[3][0] = 15;
			sizes[3][1] = 23;
			sizes[3][2] = 0;
			sizes[3][3] = 9;
			sizes[3][4] = 9;
			sizes[3][5] = 9;

			sizes[4][0] = 19;
			sizes[4][1] = 17;
			sizes[4][2] = 0;
			sizes[4][3] = 15;
			sizes[4][4] = 15;
			sizes[4][5] = 25;

			sizes[5][0] = 19;
			sizes[5][1] = 9;
			sizes[5][2] = 0;
			sizes[5][3] = 12;
			sizes[5][4] = 12;
			sizes[5][5] = 25;
			
			
			sizes[6][0] = 21;
			sizes[6][1] = 13;
			sizes[6][2] = 0;
			sizes[6][3] = 12;
			sizes[6][4] = 12;
			sizes[6][5] = 25;


			
			tiles[0][0] = 32;
			tiles[0][1] = 16;
			tiles[0][3] = 0;
		}

	}
}
