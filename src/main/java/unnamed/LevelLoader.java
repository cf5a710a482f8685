/*
 * Builds a Level from one text resource. parseRecord reads four fields in fixed order, each
 * written as key=value and ended by '&': title, author, width and height. A fifth value holds a 12
 * by 9 cell grid, which becomes actors, a column count and the static start position. loadLevel
 * stops sound before parsing.
 */
package unnamed;

public class LevelLoader {
	public static int startX = 0;
	public static int startY =0;
	private static void parseRecord(String line,Level level) {
	
	 	// Each field is the text between its '=' and the next '&', and the consumed prefix is then
	 	// cut off. A missing '&' makes substring throw StringIndexOutOfBoundsException.
	 	int equalsIndex=line.indexOf("=");
		int ampersandIndex=line.indexOf("&");
		level.setTitleText(line.substring(equalsIndex+1, ampersandIndex));
		line=line.substring(ampersandIndex+1);
		equalsIndex=line.indexOf("=");
		ampersandIndex=line.indexOf("&");
		level.setAuthor(line.substring(equalsIndex+1, ampersandIndex));
		line=line.substring(ampersandIndex+1);
		equalsIndex=line.indexOf("=");
		ampersandIndex=line.indexOf("&");
		level.setWidth(Integer.parseInt(line.substring(equalsIndex+1, ampersandIndex)));
		line=line.substring(ampersandIndex+1);
		equalsIndex=line.indexOf("=");
		ampersandIndex=line.indexOf("&");
		level.setHeight(Integer.parseInt(line.substring(equalsIndex+1, ampersandIndex)));
		line=line.substring(ampersandIndex+1);
		equalsIndex=line.indexOf("=");
		// The grid value runs to the end of the line with no '&', and it must hold at least 108
		// characters.
		line=line.substring(equalsIndex+1);
		int currentBrick=0;
		int cols = 0;
		// 12 x 9 grid of cells; '4' marks the start position, '0' an empty cell
		for (int column=0;column<12;column++) for (int row=0;row<9;row++) {
			// Cells are stored column by column, nine per column; for example, column 2, row 3 is
			// at index 21.
			char ch=line.charAt(column*9+row);
		    if (ch=='4') {
		    	// Start position is stored in pixels, 20 per column and 26 per row; a later '4'
		    	// overwrites an earlier one.
		    	LevelLoader.startX=column*20;
		    	LevelLoader.startY=row*26;
		    	
		    }
		    else
		    	if (ch!='0') {
		    		// A temporary actor of kind '0' supplies offsetX and offsetY, which are added
		    		// to the cell's pixel position for the real actor.
		    		Actor actor=new Actor(0,0,'0');
		    		actor=new Actor(column*20+actor.offsetX,row*26+actor.offsetY,ch);
		    		// Only these kinds are counted for setCols; other non-'0' kinds are still
		    		// placed as actors.
		    		if (ch=='1' || ch == '2' || ch=='3' || ch=='5' || ch=='6' || ch=='8' || ch=='9' || ch=='a') {
		    			cols++;
		    		}
		    		actor.positionX=column;
		    		actor.row=row;
		    		level.putCell(actor);
		    	}
		    currentBrick++;
			
		}
		level.setCols(cols);
		
		
		
		
		return;
	}
	 public Level[] loadLevel(int theme, GameScreen gameScreen) {
		 gameScreen.stopSound();
		 // The array has length 2, but only index 0 is filled. The resource bytes are decoded with
		 // the platform default charset.
		 Level[] retval=new Level[2];
		 String line=new String(Resources.getBytes(theme));
		
			retval[0]= new Level();
			
			parseRecord(line, retval[0]);
			return retval;
		 
	 }
	 
}
