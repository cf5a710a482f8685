/*
 * Translates Android key codes into the game's character codes. plainChars holds the normal
 * mapping and altChars the one used while Alt is held. Printable keys map to their character,
 * while navigation, call, back, menu and volume keys map to negative codes so they cannot be
 * mistaken for characters. Any slot left unset stays 0. toChar chooses the table from the event's
 * Alt state.
 */
package unnamed;

import android.view.KeyEvent;

public class KeyMapper {
	/**
	 * Both tables have 85 slots, covering key codes 0 to 84; every code assigned below falls
	 * inside that range.
	 */
	public static final int plainChars[]=new int[85];
	public static final int altChars[]=new int[85];
	static {
		plainChars[KeyEvent.KEYCODE_0]='0';
		plainChars[KeyEvent.KEYCODE_1]='1';
		plainChars[KeyEvent.KEYCODE_2]='2';
		plainChars[KeyEvent.KEYCODE_3]='3';
		plainChars[KeyEvent.KEYCODE_4]='4';
		plainChars[KeyEvent.KEYCODE_5]='5';
		plainChars[KeyEvent.KEYCODE_6]='6';
		plainChars[KeyEvent.KEYCODE_7]='7';
		plainChars[KeyEvent.KEYCODE_8]='8';
		plainChars[KeyEvent.KEYCODE_9]='9';
		plainChars[KeyEvent.KEYCODE_POUND]='#';
		plainChars[KeyEvent.KEYCODE_STAR]='*';
		// The directional pad uses codes -1 to -5: up is -1, down -2, left -3, right -4 and center
		// -5.
		plainChars[KeyEvent.KEYCODE_DPAD_DOWN]=-2;
		plainChars[KeyEvent.KEYCODE_DPAD_UP]=-1;
		plainChars[KeyEvent.KEYCODE_DPAD_LEFT]=-3;
		plainChars[KeyEvent.KEYCODE_DPAD_RIGHT]=-4;
		plainChars[KeyEvent.KEYCODE_DPAD_CENTER]=-5;
		// This loop relies on KEYCODE_A through KEYCODE_Z being consecutive, so code KEYCODE_A+n
		// maps to 'a'+n; for example, KEYCODE_C gives 'c'.
		for (int i=KeyEvent.KEYCODE_A;i<=KeyEvent.KEYCODE_Z;i++) {
			plainChars[i]=('a'+(i-KeyEvent.KEYCODE_A));
		}
		plainChars[KeyEvent.KEYCODE_BACK] = -9;
		plainChars[KeyEvent.KEYCODE_MENU] = -8;
		plainChars[KeyEvent.KEYCODE_CALL] = -10;
		plainChars[KeyEvent.KEYCODE_ENDCALL] = -11;
		// Enter and delete map to the control characters newline and backspace, not to negative
		// codes.
		plainChars[KeyEvent.KEYCODE_ENTER] = '\n';
		plainChars[KeyEvent.KEYCODE_PERIOD] = '.';
		plainChars[KeyEvent.KEYCODE_COMMA] = ',';
		plainChars[KeyEvent.KEYCODE_AT] = '@';
		plainChars[KeyEvent.KEYCODE_DEL] = '\b';
		plainChars[KeyEvent.KEYCODE_SPACE] = ' ';
		plainChars[KeyEvent.KEYCODE_VOLUME_UP] = -36;
		plainChars[KeyEvent.KEYCODE_VOLUME_DOWN] = -37;
		
		altChars[KeyEvent.KEYCODE_0]=')';
		altChars[KeyEvent.KEYCODE_1]='!';
		altChars[KeyEvent.KEYCODE_2]='@';
		altChars[KeyEvent.KEYCODE_3]='#';
		altChars[KeyEvent.KEYCODE_4]='$';
		altChars[KeyEvent.KEYCODE_5]='%';
		altChars[KeyEvent.KEYCODE_6]='^';
		altChars[KeyEvent.KEYCODE_7]='&';
		altChars[KeyEvent.KEYCODE_8]='*';
		altChars[KeyEvent.KEYCODE_9]='(';
		// Letters set to 0 here produce no character under Alt, just like an unmapped key.
		altChars[KeyEvent.KEYCODE_A]=0;
		altChars[KeyEvent.KEYCODE_B]=']';
		altChars[KeyEvent.KEYCODE_C]=0;
		altChars[KeyEvent.KEYCODE_D]='\\';
		altChars[KeyEvent.KEYCODE_E]='_';
		altChars[KeyEvent.KEYCODE_F]='{';
		altChars[KeyEvent.KEYCODE_G]='}';
		altChars[KeyEvent.KEYCODE_H]=':';
		altChars[KeyEvent.KEYCODE_I]='-';
		altChars[KeyEvent.KEYCODE_J]=';';
		altChars[KeyEvent.KEYCODE_K]='\"';
		altChars[KeyEvent.KEYCODE_L]='\'';
		altChars[KeyEvent.KEYCODE_M]='>';
		altChars[KeyEvent.KEYCODE_N]='<';
		altChars[KeyEvent.KEYCODE_O]='+';
		altChars[KeyEvent.KEYCODE_P]='=';
		altChars[KeyEvent.KEYCODE_Q]='\t';
		altChars[KeyEvent.KEYCODE_R]=0;
		altChars[KeyEvent.KEYCODE_S]='|';
		altChars[KeyEvent.KEYCODE_T]=0;
		altChars[KeyEvent.KEYCODE_U]=0;
		altChars[KeyEvent.KEYCODE_V]='[';
		altChars[KeyEvent.KEYCODE_W]='`';
		altChars[KeyEvent.KEYCODE_X]=0;
		altChars[KeyEvent.KEYCODE_Y]=0;
		altChars[KeyEvent.KEYCODE_Z]=0;
		altChars[KeyEvent.KEYCODE_PERIOD]='/';
		altChars[KeyEvent.KEYCODE_COMMA]='?';
		altChars[KeyEvent.KEYCODE_AT]='~';
	}
	
  /**
   * keyCode must be in 0..84, or the array access throws. The table is chosen by the Alt state
   * read from keyEvent, not by anything in keyCode.
   */
  public static int toChar(int keyCode,KeyEvent keyEvent) {
	 return keyEvent.isAltPressed()?altChars[keyCode]:plainChars[keyCode];
  }
}
