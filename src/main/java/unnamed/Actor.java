/*
 * Represents one drawable game object whose sprites come from LevelMenu's sprite tables, chosen by
 * its type character, pressed flag, random color or set variant. While active, draw() paints one
 * still sprite per call. deactivate() clears active and, for most types, starts a removal
 * animation. draw() then advances that animation by one frame per call until frameCount frames
 * have been shown, after which nothing is drawn. The screen-centering offsets and the color are
 * fixed once in the constructor.
 */
package unnamed;

import java.util.Random;

public class Actor {
	/**
	 * One generator shared by every instance, used only through randomBelow.
	 */
	private static Random random  = new Random();
	/**
	 * Per-frame pixel shifts added to x and y during the removal animation. Most arrays are
	 * indexed by frame, the six arrays by frame - 2, and the one-element arrays serve every frame
	 * from 4 onward.
	 */
	private static int[] stateOffsetX = {-5,-9},
	stateOffsetY = {-4,-6},
	
	fiveOffsetX = {-3,-27,-33,-34,-37,-41,-36,-26},
	fiveOffsetY = {5,-4,-30,-48,-46,-55,-44,-47},
	
	jOffsetX = {-11,-13,-15,-17},
	jOffsetY = {-2,-4,-6,-8},
	
	threeOffsetX = {-12},
	threeOffsetY = {-10},
	
	nineOffsetX = {-23},
	nineOffsetY = {-21},
	
	eightOffsetX = {-9},
	eightOffsetY = {-9},
	
	sixOffsetX = {-4,-9,-15,-19,-25,-30},
	sixOffsetY = {-2,-6,-11,-16,-23,-25};
	
	public int
		positionX, 
		positionY;
	private boolean pressed;
	/**
	 * Set by deactivate(). It stays true after the last frame, so the frame < frameCount test in
	 * draw() is what stops drawing.
	 */
	public boolean animating;
	public int frame;
	boolean hasVariant;
	int variant;
	public int row;
	/**
	 * Margins that center a 240 by 234 area on the screen; they are final, so they are computed
	 * once per instance.
	 */
	public final int offsetX, 
	offsetY;
	/**
	 * Number of animation frames draw() shows after deactivation; the default is 2 and some types
	 * raise it in the constructor.
	 */
	public int frameCount;
	public int x;
	public int y;
	char type;
	private boolean active;
	/**
	 * Holds 1 to 4 after construction and picks the sprite set for type '1'.
	 */
	private int color;
	
	public Actor(int aX, int aY, char type) {
		int screenWidth = GameScreen.screenWidth;
		new LevelLoader();
		// Example: a screen width of 320 gives (320 - 240) / 2 = 40.
		offsetX = (screenWidth - 240) / 2;
		int screenHeight = GameScreen.screenHeight;
		new LevelLoader();
		offsetY = (screenHeight - 234) / 2;
		frameCount = 2;
		x = aX;
		y = aY;
		this.type = type;
		active = true;
		// Buckets 0..12 into colors: 0-2 give 1, 3-5 give 2, 6-9 give 3 and 10-12 give 4. For
		// example, a roll of 7 gives color 3.
		color = randomBelow(13);
		if (color < 3) {
			color = 1;
		} else if (color < 6) {
			color = 2;
		} else if (color < 10) {
			color = 3;
		} else {
			color = 4;
		}
		// Frame counts must cover the highest frame each overlay in draw() uses: frames 0-9 for
		// '3', '9' and '8', 0-7 for '5' and '6', and 0-3 for 'j'.
		if (type == '3' || type == '9' || type == '8') {
			frameCount = 10;
		} else if (type == '5') {
			frameCount = 8;
		} else if (type == 'j') {
			frameCount = 4;
		} else if (type == '6') {
			frameCount = 8;
		}
	} public static short randomBelow(int rand) {
        // The remainder lies in -(rand-1)..rand-1, and abs folds it to 0..rand-1. For example, -27
        // % 13 = -1, which becomes 1.
        short val = (short) (random.nextInt() % rand);
        return (short) Math.abs(val);
	} 
	
	public void draw(Graphics graphics) {
		// An active object draws its still sprite. An inactive one draws only while its animation
		// still has frames left; otherwise it is invisible.
		if (active || animating && frame < frameCount) {
			if (animating) {
				
			   // Local copies shadow the fields, so the offset arithmetic below never changes the
			   // stored position.
			   int x = this.x;
			   int y = this.y;
			   
			   // Base layer: 'j' uses its own four sprites, and every other type shares two
			   // sprites for frames 0 and 1 only.
			   if (type == 'j') {
				   if(frame == 0) {
					   LevelMenu.fontSprites[0].draw(graphics, x + jOffsetX[frame], y + jOffsetY[frame],0);
				   } else if (frame == 1) {
					   LevelMenu.fontSprites[1].draw(graphics, x + jOffsetX[frame], y + jOffsetY[frame],0);
				   } else if (frame == 2) {
					   LevelMenu.fontSprites[2].draw(graphics, x + jOffsetX[frame], y + jOffsetY[frame],0);
				   } else if (frame == 3) {
					   LevelMenu.fontSprites[3].draw(graphics, x + jOffsetX[frame], y + jOffsetY[frame],0);
				   }
			   } 
			   else {
				   if(frame == 0) {
					   LevelMenu.menuSprites[22].draw(graphics, x + stateOffsetX[frame], y + stateOffsetY[frame],0);
				   } else if (frame == 1) {
					   LevelMenu.menuSprites[23].draw(graphics, x + stateOffsetX[frame], y + stateOffsetY[frame],0);
				   }
			   }
			   
			   // Overlay layer drawn over the base. '5' has a sprite for each of frames 0-7, '3',
			   // '9' and '8' repeat one sprite from frame 4 on, and '6' fills frames 2-7.
			   if (type == '5') {
				   switch(frame) {
				   case 0:
					   LevelMenu.fontSprites[4].draw(graphics, x + fiveOffsetX[frame], y + fiveOffsetY[frame],0);
					   break;
				   case 1:
					   LevelMenu.fontSprites[5].draw(graphics, x + fiveOffsetX[frame], y + fiveOffsetY[frame],0);
					   break;
				   case 2:
					   LevelMenu.fontSprites[6].draw(graphics, x + fiveOffsetX[frame], y + fiveOffsetY[frame],0);
					   break;
				   case 3:
					   LevelMenu.fontSprites[7].draw(graphics, x + fiveOffsetX[frame], y + fiveOffsetY[frame],0);
					   break;
				   case 4:
					   LevelMenu.fontSprites[8].draw(graphics, x + fiveOffsetX[frame], y + fiveOffsetY[frame],0);
					   break;
				   case 5:
					   LevelMenu.fontSprites[9].draw(graphics, x + fiveOffsetX[frame], y + fiveOffsetY[frame],0);
					   break;
				   case 6:
					   LevelMenu.fontSprites[10].draw(graphics, x + fiveOffsetX[frame], y + fiveOffsetY[frame],0);
					   break;
				   case 7:
					   LevelMenu.fontSprites[11].draw(graphics, x + fiveOffsetX[frame], y + fiveOffsetY[frame],0);
					   break;
				   } 
			   } else if (type == '3' || type == '9' || type == '8') {
				   // For these types, frames 2 and 3 draw nothing at all, which leaves a short gap
				   // between the base layer and this sprite.
				   if (frame >= 4) {
					   if (type == '3') {
						   LevelMenu.menuSprites[25].draw(graphics, x + threeOffsetX[0], y + threeOffsetY[0],0);
					   } else if (type == '9') {
						   LevelMenu.menuSprites[26].draw(graphics, x + nineOffsetX[0], y + nineOffsetY[0],0);
					   } else if (type == '8') {
						   LevelMenu.menuSprites[28].draw(graphics, x + eightOffsetX[0], y + eightOffsetY[0],0);
					   }
				   }
			   } else if (type == '6') {
				   switch (frame) {
				   case 2:
					   // Subtracting 2 maps frames 2-7 onto the six entries of the offset arrays.
					   LevelMenu.fontSprites[12].draw(graphics, x + sixOffsetX[frame - 2], y + sixOffsetY[frame - 2],0);
					   break;
				   case 3:
					   LevelMenu.fontSprites[13].draw(graphics, x + sixOffsetX[frame - 2], y + sixOffsetY[frame - 2],0);
					   break;
				   case 4:
					   LevelMenu.fontSprites[14].draw(graphics, x + sixOffsetX[frame - 2], y + sixOffsetY[frame - 2],0);
					   break;
				   case 5:
					   LevelMenu.fontSprites[15].draw(graphics, x + sixOffsetX[frame - 2], y + sixOffsetY[frame - 2],0);
					   break;
				   case 6:
					   LevelMenu.fontSprites[16].draw(graphics, x + sixOffsetX[frame - 2], y + sixOffsetY[frame - 2],0);
					   break;
				   case 7:
					   LevelMenu.fontSprites[17].draw(graphics, x + sixOffsetX[frame - 2], y + sixOffsetY[frame - 2],0);
					   break;
				   }
			   }
			
			   // One frame per draw call, so the animation speed follows the caller's redraw rate.
			   frame++;
			} else {
				// Still sprite. Most types swap it for a pressed version; any type without a case
				// here draws nothing.
				switch (type) {
				   case '5':
					   if (pressed) {
						   LevelMenu.menuSprites[29].draw(graphics, x, y,0);
					   } else {
						   LevelMenu.menuSprites[0].draw(graphics, x, y,0);
					   }
					   break;
				   case 'k':
					   LevelMenu.menuSprites[9].draw(graphics, x, y,0);
					   break;
				   case '3':
					   if (pressed) {
						   LevelMenu.menuSprites[15].draw(graphics, x, y,0);
					   } else {
						   LevelMenu.menuSprites[4].draw(graphics, x, y,0);
					   }
					   break;
				   case '8':
					   if (pressed) {
						   LevelMenu.menuSprites[14].draw(graphics, x, y,0);
					   } else {
						   LevelMenu.menuSprites[1].draw(graphics, x, y,0);
					   }
					   break;
				   case '9':
					   if (pressed) {
						   LevelMenu.menuSprites[20].draw(graphics, x, y,0);
					   } else {
						   LevelMenu.menuSprites[12].draw(graphics, x, y,0);
					   }
					   break;
				   case 'a':
					   if (pressed) {
						   LevelMenu.menuSprites[18].draw(graphics, x, y,0);
					   } else {
						   LevelMenu.menuSprites[10].draw(graphics, x, y,0);
					   }
					   break;
				   case '6':
					   LevelMenu.menuSprites[27].draw(graphics, x, y,0);
					   break;
				   case 'j':
					   LevelMenu.menuSprites[3].draw(graphics, x, y,0);
					   break;
				   case 'l':
					   // With a variant set, a value outside 1-4 draws nothing; without one, the
					   // plain sprite is used.
					   if (hasVariant) {
						   if (variant == 1) {
							   LevelMenu.iconSprites[19].draw(graphics, x, y,0);
						   } else if (variant == 3) {
							   LevelMenu.iconSprites[22].draw(graphics, x, y,0);
						   } else if (variant == 2) {
							   LevelMenu.iconSprites[20].draw(graphics, x, y,0);
						   } else if (variant == 4) {
							   LevelMenu.iconSprites[21].draw(graphics, x, y,0);
						   }
					   } else {
						   LevelMenu.menuSprites[2].draw(graphics, x, y,0);
					   }
					   break;
				   case '1':
					   // Picks one of four pressed or four unpressed sprites by the color rolled
					   // in the constructor.
					   if (pressed) {
						   if (color == 1) {
							   LevelMenu.menuSprites[17].draw(graphics, x, y,0);
						   } else if (color == 2) {
							   LevelMenu.menuSprites[13].draw(graphics, x, y,0);
						   } else if (color == 3) {
							   LevelMenu.menuSprites[16].draw(graphics, x, y,0);
						   } else if (color == 4) {
							   LevelMenu.menuSprites[21].draw(graphics, x, y,0);
						   }
					   } else {
						   if (color == 1) {
							   LevelMenu.menuSprites[7].draw(graphics, x, y,0);
						   } else if (color == 2) {
							   LevelMenu.menuSprites[5].draw(graphics, x, y,0);
						   } else if (color == 3) {
							   LevelMenu.menuSprites[6].draw(graphics, x, y,0);
						   } else if (color == 4) {
							   LevelMenu.menuSprites[8].draw(graphics, x, y,0);
						   }
					   }
					   break;
				   case '2':
					   if (pressed) {
						   LevelMenu.menuSprites[19].draw(graphics, x, y,0);
					   } else {
						   LevelMenu.menuSprites[11].draw(graphics, x, y,0);
					   }
					   break;
				  }
				}
			}
	  }
	
	public void setVariant(boolean hasVariant, int variant) {
		this.hasVariant = hasVariant;
		this.variant = variant;
	}
	
	public char getType() {
		return type;
	}
	
	public boolean isPressed() {
		return pressed;
	}
	
	public void deactivate() {
		active = false;
		// Types 'k' and 'l' and any pressed object skip the animation. Since active is already
		// false, they vanish at once.
		if (getType() != 'k' && getType() != 'l' && !pressed) {
			animating = true;
			frame = 0;
		}
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
}
