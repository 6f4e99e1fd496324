/*
 * Static helpers for a circuit layout tool built on a DesignViewer: drawing and text-window
 * primitives, a three-line message box, cursor movement through linked component lists, parsing of
 * component description strings into numbers, transmission-line width and spacing formulas, and
 * complex matrix conversion for scattering matrices. Shared state lives in Jvars static fields.
 * message[0..2] is filled by callers and shown by write_message or cleared by erase_message.
 * bad_compt and ccompt record parse and realisation failures, and callers test them after each
 * call instead of catching exceptions. dirn, xm, ym, xii and yii carry a connector walk across
 * calls to dirn_xy, lengthxy and increment_pos.
 */
package lib;

import gui.DesignViewer;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.File;

final class Jpfun1 {
	/**
	 * Scans from the last element down to the first; an empty set always gives false.
	 */
	static boolean isIn(char ch, char[] set) {
		for (int i = set.length; --i >= 0;)
			if (set[i] == ch) return true;
		return false;
	}

	/**
	 * Draws a line in the given colour.
	 */
	static void puff_draw(DesignViewer view, int x1, int y1, int x2, int y2, Color color) {
		// Routed through SetCol so black-and-white mode turns the colour into a grey before the
		// line is drawn.
		SetCol(view, color);
		view.Line(x1, y1, x2, y2);
	}

	/**
	 * Draws a rectangle outline in the given colour.
	 */
	static void draw_box(DesignViewer view, int xs, int ys, int xm, int ym, Color color) {
		SetCol(view, color);
		view.Rectangle(xs, ys, xm, ym);
	}

	/**
	 * Fills a rectangle in the given colour (white in black and white mode).
	 */
	static void fill_box(DesignViewer view, int x1, int y1, int x2, int y2, Color color) {
		// The fill style is set directly rather than through SetCol, so in black-and-white mode
		// every filled box is white whatever colour is passed.
		if (Jvars.blackwhite)
			view.SetFillStyle(1, Color.WHITE);
		else
			view.SetFillStyle(1, color);
		view.Bar(x1, y1, x2, y2);
	}

	/**
	 *  Procedure for clearing part of text window on screen
	 */
	static void clear_window(DesignViewer view, int x1, int y1, int x2, int y2) {
		// Cells are 8 by 14 pixels with rows from 1: cells (2,3) to (10,4) fill pixels 16,28 to
		// 80,56, counted from the origin (1,1) that this Window gives the lines too.
		view.Window(1, 1, Jvars.Max_Text_X, Jvars.Max_Text_Y);
		view.SetFillStyle(1, Color.BLACK);
		view.Bar(8 * x1, 14 * (y1 - 1), 8 * x2, 14 * y2);
	}

	/**
	 * Same clearing as clear_window, but the four values are pixel coordinates used as given, with
	 * no 8 by 14 cell scaling.
	 */
	static void clear_window_gfx(DesignViewer view, int x1, int y1, int x2, int y2) {
		view.Window(1, 1, Jvars.Max_Text_X, Jvars.Max_Text_Y);
		view.SetFillStyle(1, Color.BLACK);
		view.Bar(x1, y1, x2, y2);
	}

	/**
	 *  Procedure for drawing a single or double border line
	 */
	static void Make_Text_Border(DesignViewer view, int x1, int y1, int x2, int y2, Color colour, boolean single) {
		final char sing_vert = '\u2502';
		final char doub_vert = '\u2551';
		final char doub_horz = '\u2550';
		final char sing_UL = '\u2552';
		final char doub_UL = '\u2554';
		final char sing_UR = '\u2555';
		final char doub_UR = '\u2557';
		final char sing_LL = '\u2558';
		final char doub_LL = '\u255a';
		final char sing_LR = '\u255b';
		final char doub_LR = '\u255d';

		char vert;
		char horz;
		char UL;
		char UR;
		char LL;
		char LR;
		// The single style still uses the double horizontal glyph; only the verticals and the four
		// corners change between the two styles.
		if (single) {
			vert = sing_vert;
			horz = doub_horz;
			UL = sing_UL;
			UR = sing_UR;
			LL = sing_LL;
			LR = sing_LR;
		} else {
			vert = doub_vert;
			horz = doub_horz;
			UL = doub_UL;
			UR = doub_UR;
			LL = doub_LL;
			LR = doub_LR;
		}
		// The whole rectangle is blanked first, so anything inside the border is erased too.
		clear_window(view, x1, y1, x2, y2);
		TextCol(view, colour);
		// Sides are drawn first, then the top and bottom rows overwrite the corner cells with the
		// horizontal glyph, and the corners are written last so they end up on top.
		for (int i = y1; i <= y2; i++) {
			view.GotoXY(x1, i);
			view.Write(vert);
			view.GotoXY(x2, i);
			view.Write(vert);
		}
		for (int i = x1; i <= x2; i++) {
			view.GotoXY(i, y1);
			view.Write(horz);
			view.GotoXY(i, y2);
			view.Write(horz);
		}
		view.GotoXY(x1, y1);
		view.Write(UL);
		view.GotoXY(x2, y1);
		view.Write(UR);
		view.GotoXY(x1, y2);
		view.Write(LL);
		view.GotoXY(x2, y2);
		view.Write(LR);
	}

	/**
	 *  Draws pattern centred at x1, y1
	 *  ij = pattern number (0, 1, 2, 3)
	 */
	static void pattern(DesignViewer view, int x1, int y1, int ij) {
		// The colour comes from s_color with the same index, so each of the four marker shapes has
		// its own colour. Index 0 is a 7 by 7 square, 1 an X, 2 four short diagonal strokes around
		// the centre, and 3 a plus sign 9 pixels across.
		SetCol(view, Jconstants.s_color[ij]);
		switch (ij) {
			case 0:
				view.Rectangle(x1 - 3, y1 - 3, x1 + 3, y1 + 3);
				break;
			case 1:
				view.Line(x1 - 3, y1 - 3, x1 + 3, y1 + 3);
				view.Line(x1 - 3, y1 + 3, x1 + 3, y1 - 3);
				break;
			case 2:
				view.Line(x1 - 4, y1, x1, y1 + 4);
				view.Line(x1 - 3, y1 - 1, x1, y1 - 4);
				view.Line(x1 + 4, y1, x1 + 1, y1 + 3);
				view.Line(x1 + 3, y1 - 1, x1 + 1, y1 - 3);
				break;
			case 3:
				view.Line(x1 - 4, y1, x1 + 4, y1);
				view.Line(x1, y1 + 4, x1, y1 - 4);
				break;
		}
	}

	/**
	 *  Draws 2x2 pixel box in colour s_color[ij]
	 */
	static void box(DesignViewer view, int x, int y, int ij) {
		// Each index moves the 2x2 square to a different corner of (x,y): index 0 covers x..x+1,
		// y..y+1; index 1 shifts up and left; 2 shifts left; 3 shifts up. Four traces meeting at
		// one point therefore do not cover one another.
		switch (ij) {
			case 1:
				x--;
				y--;
				break;
			case 2:
				x--;
				break;
			case 3:
				y--;
				break;
		}
		view.PutPixel(x, y, Jconstants.s_color[ij]);
		view.PutPixel(x + 1, y, Jconstants.s_color[ij]);
		view.PutPixel(x, y + 1, Jconstants.s_color[ij]);
		view.PutPixel(x + 1, y + 1, Jconstants.s_color[ij]);
	}

	/**
	 *  Write component description in text
	 */
	static void write_compt(DesignViewer view, Color color, final Jcompt tcompt) {
		TextCol(view, color);
		view.GotoXY(tcompt.xp, tcompt.yp);
		view.Write(tcompt.descript);
	}

	/**
	 *  Write m characters of component description in text
	 */
	static void write_comptm(DesignViewer view, int m, Color color, final Jcompt tcompt) {
		TextCol(view, color);
		view.GotoXY(tcompt.xp, tcompt.yp);
		// m must not be greater than the description length, or charAt throws.
		for (int i = 0; i < m; i++)
			view.Write(tcompt.descript.charAt(i));
	}

	/**
	 *  Beep computer
	 */
	static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 *  Routine to delay j*10 ms, quits on key 'S'
	 */
	static void rcdelay(DesignViewer view, int j) {
		// With no key waiting, each pass sleeps 10 ms, so j = 50 waits about half a second. A key
		// other than 'S' is stored in Jvars.chs and pauses 2 s; 'S' beeps, switches to text mode 3
		// and halts with status 1.
		for (int i = 0; i < j; i++) {
			if (view.keyPressed()) {
				Jvars.chs = view.readKey();
				if (Jvars.chs == 'S') {
					beep();
					view.textMode(3);
					view.halt(1);
				} else {
					DesignViewer.delay(2000);
				}
			} else
				DesignViewer.delay(10);
		}
	}

	/**
	 *  Routine for writing message box
	 */
	static void write_message(DesignViewer view) {
		TextCol(view, Jvars.message_color);
		// Each line is centred in message window 5: x = (xmin + xmax - length) / 2. For xmin 60,
		// xmax 79 and "Error in" (8 characters), x = (60 + 79 - 8) / 2 = 65.
		view.GotoXY((Jvars.xmin[5] + Jvars.xmax[5] - Jvars.message[0].length()) / 2, Jvars.ymin[5]);
		view.Write(Jvars.message[0]);
		view.GotoXY((Jvars.xmin[5] + Jvars.xmax[5] - Jvars.message[1].length()) / 2, Jvars.ymin[5] + 1);
		view.Write(Jvars.message[1]);
		view.GotoXY((Jvars.xmin[5] + Jvars.xmax[5] - Jvars.message[2].length()) / 2, Jvars.ymin[5] + 2);
		view.Write(Jvars.message[2]);
		// The beep needs both a pending message from Jpuff.Has_Message and keyboard reading
		// enabled. In demo mode the text then stays about half a second, a pause that rcdelay lets
		// a key cut short or end.
		if (Jpuff.Has_Message() && Jvars.read_kbd) beep();
		if (Jvars.demo_mode)
			rcdelay(view, 50);
	}

	/**
	 * Erases messages
	 */
	static void erase_message(DesignViewer view) {
		// The three strings are cleared as well as the screen area, so a later write_message
		// cannot show stale text.
		clear_window(view, Jvars.xmin[5], Jvars.ymin[5], Jvars.xmax[5], Jvars.ymax[5]);
		Jvars.message[0] = "";
		Jvars.message[1] = "";
		Jvars.message[2] = "";
	}

	/**
	 *  Write error message and wait for time in seconds
	 */
	private static void write_error(DesignViewer view, double time) {
		write_message(view);
		// Seconds become milliseconds, so 2.0 gives a 2000 ms pause before the message is erased.
		DesignViewer.delay(Math.round(1000 * time));
		erase_message(view);
	}

	/**
	 *  Routine to display message and input string
	 */
	static String input_string(DesignViewer view, String mess1, String mess2) {
		erase_message(view);
		// The text window is set to the message area so the prompt lines and the '?' are written
		// inside it. The area is erased before the prompt and again after the answer is read.
		view.Window(Jvars.xmin[5], Jvars.ymin[5], Jvars.xmax[5], Jvars.ymax[5]);
		TextCol(view, Jconstants.Yellow);
		view.WriteLn(mess1);
		view.WriteLn(mess2);
		view.Write('?');
		String answer = view.ReadLn(mess1, mess2);
		erase_message(view);
		return answer;
	}

	static void dirn_xy() {
		// Direction codes are single bits: 1 north, 2 east, 4 west, 8 south. Any other value
		// leaves both steps at 0.
		Jvars.xii = 0;
		Jvars.yii = 0;
		switch (Jvars.dirn) {
			case 1:     // North
				Jvars.yii = -1;
				break;
			case 2:     // East
				Jvars.xii = 1;
				break;
			case 4:     // West
				Jvars.xii = -1;
				break;
			case 8:     // South
				Jvars.yii = 1;
				break;
		}
	}

	/**
	 * i is the conn number, from 0 to number_of_con - 1
	 */
	static void increment_pos(int i) {
		// Walks from one connector position to the next in xm and ym, then rounds to grid cells xi
		// and yi. It relies on lengthxm and lengthym from lengthxy and on compt1 and cnet being
		// set.
		dirn_xy();
		// increment to the next point on the component
		// increment by alterations in x and y
		if ((i & 1) != 0) {            // true if odd number (but can be -1)
			if (i == -1) {
				// when initialising; apply offset of conn_space for even number of connections.
				Jvars.xm += 0.5 * (Jvars.compt1.lngth * Jvars.xii + Jvars.yii * Jvars.compt1.con_space);
				Jvars.ym += 0.5 * (Jvars.compt1.lngth * Jvars.yii + Jvars.xii * Jvars.compt1.con_space);
			} else if (Jvars.compt1.typ == 'i' || Jvars.compt1.typ == 'd') {
				// increment in component, if more than one connection
				if (Jvars.compt1.number_of_con != 1) {
					// The number_of_con != 1 guard stops a division by zero. On the even branch
					// below, i is at least 2 and at most number_of_con - 1, so the divisor there
					// is at least 1.
					Jvars.xm += Jvars.lengthxm * Jvars.xii / (Jvars.compt1.number_of_con - 1);
					Jvars.ym += Jvars.lengthym * Jvars.yii / (Jvars.compt1.number_of_con - 1);
				}
			}
			else {
				// Example with dirn 2 (east) and lengthxm L: at i = 0 xm = xr and dirn turns west,
				// at i = 1 xm = xr - L and dirn turns east again, and at i = 2 xm = xr with ym
				// moved by -con_space. Connectors are thus paired on opposite ends, one pair per
				// con_space step.
				Jvars.xm += Jvars.lengthxm * Jvars.xii;
				Jvars.ym += Jvars.lengthym * Jvars.yii;
			}
		} else {
			if (i == 0) {
				// when initialising; start at the net reference point
				Jvars.xm = Jvars.cnet.xr;
				Jvars.ym = Jvars.cnet.yr;
			} else if (Jvars.compt1.typ == 'i' || Jvars.compt1.typ == 'd') {
				// increment in component, if more than one connection
				Jvars.xm += Jvars.lengthxm * Jvars.xii / (Jvars.compt1.number_of_con - 1);
				Jvars.ym += Jvars.lengthym * Jvars.yii / (Jvars.compt1.number_of_con - 1);
			}
			else {
				Jvars.xm += Jvars.lengthxm * Jvars.xii - Jvars.compt1.con_space * Jvars.yii;
				Jvars.ym += Jvars.lengthym * Jvars.yii - Jvars.compt1.con_space * Jvars.xii;
			}
		}
		// Grid indices come from rounding: xm = 10.4 with csx = 2 gives round(5.2) = 5.
		Jvars.xi = (int) Math.round(Jvars.xm / Jvars.csx);
		Jvars.yi = (int) Math.round(Jvars.ym / Jvars.csy);
		// rotate connector direction
		if ((Jvars.compt1.typ!='i' && Jvars.compt1.typ!='d') || i <= 0 || i == (Jvars.compt1.number_of_con - 1))

			switch (Jvars.dirn) {
				case 1:
					Jvars.dirn = 8;
					break;      //North
				case 2:
					Jvars.dirn = 4;
					break;      //East
				case 4:
					Jvars.dirn = 2;
					break;      //West
				case 8:
					Jvars.dirn = 1;
					break;      //South
			}
	}

	/**
	 * Maps the net's component length and width onto the axes for the current direction. For dirn
	 * 1 (north) with length 10 and width 2, lengthxm = 2 and lengthym = 10; for east or west they
	 * swap. A null net only prints "error" and leaves the old values in place.
	 */
	static void lengthxy(DesignViewer view, Jnet tnet) {
		// converts length parameters into vectors in the x, y axes
		dirn_xy();
		if (tnet != null) {
			double lengths = tnet.com.lngth;
			double widths = tnet.com.width;
			Jvars.lengthxm = lengths * Math.abs(Jvars.xii) + widths * Math.abs(Jvars.yii);
			Jvars.lengthym = lengths * Math.abs(Jvars.yii) + widths * Math.abs(Jvars.xii);
		} else {
			DesignViewer.WriteLnStd("error");
		}
	}

	/**
	 * Order-free range test with a tolerance: betweenr(5, 5.05, 3, 0.1) checks 2.9 <= 5.05 <= 5.1
	 * and gives true.
	 */
	static boolean betweenr(double x1, double x2, double x3, double sigma) {
		// returns true if x2 between x1 and x3
		if (x1 > x3) if (x3 - sigma <= x2 && x2 <= x1 + sigma) return true;
		else return false;
		else if (x1 - sigma <= x2 && x2 <= x3 + sigma) return true;
		else return false;
	}

	/**
	 * Unlike betweenr, bounds must be given low first and are inclusive; betweeni(3, 4, 1) is
	 * false.
	 */
	static boolean betweeni(int x1, int x2, int x3) {
		// returns true if x2 between x1 and x3
		if (x1 <= x2 && x2 <= x3) return true;
		else return false;
	}

	//  Returns true is connector is external port
	static boolean ext_port(final Jconn tcon) {
		// Port types 1 to min_ports inclusive count as external; 0 and negative types do not.
		return betweeni(1, tcon.port_type, Jvars.min_ports);
	}

	/**
	 *  Reads standard engineering prefix notation
	 */
	static double Eng_Prefix(char c) {
		// Case matters: 'm' is milli and 'M' mega. Micro is only the Greek letter. Any other
		// character, including a space, gives 1, so an absent prefix leaves a value unscaled.
		switch (c) {
			case 'a':
				return 1e-18;

			case 'f':
				return 1e-15;

			case 'p':
				return 1e-12;

			case 'n':
				return 1e-9;

			case 'm':
				return 1e-3;

			case 'k':
				return 1e3;

			case 'M':
				return 1e6;

			case 'G':
				return 1e9;

			case 'T':
				return 1e12;

			case 'P':
				return 1e15;

			case 'E':
				return 1e18;

			case '\u03bc':    // micro
				return 1e-6;

			default:
				return 1;
		}
	}

	static boolean Manhattan(final Jcompt tcompt) {
		// The board-wide flag overrides everything. Otherwise trailing spaces are skipped and a
		// final 'M' marks the part; failing that, a '?' anywhere counts, but only for type 'c' or
		// 't'. Example: "c 50 ?" of type 'c' gives true through the '?' scan.
		if (Jvars.Manhattan_Board)
			return true;
		else {
			String c_string = tcompt.descript;
			int len = c_string.length();
			do
				len--;
			while (c_string.charAt(len) == ' ');
			if (c_string.charAt(len) == 'M')
				return true;
			else
				for (; len >= 0; len--)
					if (c_string.charAt(len) == '?' && (tcompt.typ == 'c' || tcompt.typ == 't')) return true;
			return false;
		}
	}

	/**
	 * Scans backwards for '!'. The type test never changes inside the loop, so for types other
	 * than 'c' and 't' the scan runs to the start and gives false.
	 */
	static boolean super_line(final Jcompt tcompt) {
		String c_string = tcompt.descript;
		int len = c_string.length();
		do
			if (--len < 0) return false;
		while (c_string.charAt(len) != '!' || (tcompt.typ != 'c' && tcompt.typ != 't'));
		return true;
	}

	/**
	 *  Goes to the nth place where ? + - . , or numbers occur.
	 *
	 *  @param  n         place where ? + - . , or numbers occur
	 *  @param  x         component string
	 *  (descript - dependent on component type)
	 *
	 *  returns the position in the string
	 */
	static int goto_numeral(int n, String x) {
		// A run starts at any character of "?+-.,0123456789" and continues over the same set minus
		// '+', so a '+' always starts a new run. Example: "l 50 90" with n = 2 counts "50" as run
		// 1, then stops at index 5 on the '9' of "90".
		int i = 0;
		boolean found = false;
		int j = 0;
		int len = x.length();
		if (len > 0) do {
			// Text in brackets is skipped by jumping to the first ')' in the whole string,
			// searched from its start, not from j.
			if (x.charAt(j) == '(') j = x.indexOf(')');
			if ("?+-.,0123456789".indexOf(x.charAt(j)) >= 0) {
				if (++i == n)
					found = true;
				else
					while (++j < len && "?-.,0123456789".indexOf(x.charAt(j)) >= 0)
						;    // Do nothing
			} else
				j++;
		} while (!found && j < len);
		if (found)
			return j;
		else {
			// An empty string or too few runs ends here: -1 is returned and bad_compt with
			// message[1] tells the caller.
			Jvars.bad_compt = true;
			Jvars.message[1] = "Number is missing";
			return -1;
		}
	}

	/**
	 * If goto_numeral fails, or bad_compt was already set before the call, 0.0 is returned and
	 * ccompt names the component.
	 */
	static double get_real(Jcompt tcompt, int n) {
		String c_string = tcompt.descript;
		int j = goto_numeral(n, c_string);
		if (Jvars.bad_compt) {
			Jvars.ccompt = tcompt;
			return 0.0;
		}
		String s_value = "";
		int len = c_string.length();
		boolean found = false;
		do {
			// Only '-', '.', ',' and digits are copied, with a comma turned into a point: "2,5mm"
			// gives "2.5". A run that starts with '?' or '+' yields an empty string, which
			// parseDouble rejects, ending in "Invalid number".
			if ("-.,0123456789".indexOf(c_string.charAt(j)) >= 0) {
				if (c_string.charAt(j) == ',') s_value += '.';
				else s_value = s_value + c_string.charAt(j);
				j++;
			} else
				found = true;
		} while (!found && j < len);
		try {
			return Double.parseDouble(s_value);
		} catch (NumberFormatException ne) {
			Jvars.ccompt = tcompt;
			Jvars.bad_compt = true;
			Jvars.message[1] = "Invalid number";
			return 0.0;
		}
	}

	/**
	 * After a possible milli 'm', the next non-space character must be one of these for the 'm' to
	 * be read as milli rather than as the unit itself.
	 */
	private static final char[] potential_units = {'\u00b0', '\u03a9', 'm', 'h', 'H', 's', 'S', 'z', 'Z', 'y', 'Y'};
	private static final char[] potential_numbers = {'+', '-', '.', ',', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

	/**
	 * Result of Get_Param: value is scaled by any prefix, value_string holds the digits before
	 * scaling, prefix is the multiplier or ' ', u1 is the unit character or '?', and alt_param
	 * records a '?' in the number.
	 */
	static final class ComptParameters {
		double value;
		String value_string;
		char u1;
		char prefix;
		boolean alt_param;
	}

	/**
	 *  Procedure to get component parameter
	 */
	static void Get_Param(Jcompt tcompt, int n, ComptParameters p) {
		p.alt_param = false;
		String c_string = tcompt.descript;
		int j = goto_numeral(n, c_string);
		if (Jvars.bad_compt) {
			Jvars.ccompt = tcompt;
			return;
		}
		int len = c_string.length();
		// len becomes the index of the last non-space character, so every later bound check uses j
		// <= len.
		do len--;
		while (c_string.charAt(len) == ' ');
		//  Extract numeric value
		if (j >= 0) {
			boolean found_value = false;
			String s_value = "";
			do {
				// '+' is accepted inside the number but not copied.
				if (isIn(c_string.charAt(j), potential_numbers)) {
					if (c_string.charAt(j) != '+')
						if (c_string.charAt(j) == ',') s_value += '.';
						else s_value = s_value + c_string.charAt(j);
					j++;
				} else if (c_string.charAt(j) == '?') {
					// '?' marks an alternative parameter and is skipped; if no digits follow, the
					// value defaults to 1.0 below instead of being an error.
					p.alt_param = true;
					j++;
				} else
					found_value = true;
			} while (!found_value && j <= len);
			try {
				p.value = Double.parseDouble(s_value);
				p.value_string = s_value;
			} catch (NumberFormatException ne) {
				if (p.alt_param) {
					p.value = 1.0;
					p.value_string = "1.0";
				} else {
					Jvars.ccompt = tcompt;
					Jvars.bad_compt = true;
					Jvars.message[1] = "Invalid number";
					return;
				}
			}
		}
		//  Test for multiplier
		while (j <= len && c_string.charAt(j) == ' ')
			j++;
		p.prefix = ' ';
		// If 'm' belongs to Eng_Dec_Mux, it is read as milli only when a unit character follows
		// it. For "50 mm" the value becomes 0.05, the second 'm' becomes u1 and the value is
		// multiplied back to 50. For "50 m" alone, prefix stays ' ', u1 is 'm' and the value
		// becomes 50000.
		if (j <= len && isIn(c_string.charAt(j), Jconstants.Eng_Dec_Mux))
			if (c_string.charAt(j) == 'm') {
				int i = j + 1;
				while (i <= len && c_string.charAt(i) == ' ')
					i++;
				if (i <= len && isIn(c_string.charAt(i), potential_units)) {
					p.prefix = 'm';
					p.value *= Eng_Prefix('m');
					j = i;
				}
			} else {
				p.prefix = c_string.charAt(j);
				p.value *= Eng_Prefix(c_string.charAt(j));
				j++;
			}
		//  Test for spaces
		while (j <= len && c_string.charAt(j) == ' ')
			j++;
		//  Test for unit, must be capitalised
		if (j <= len)
			p.u1 = c_string.charAt(j);
		else
			p.u1 = '?';
		//  Test for milli cm, mil
		if (p.u1 == 'm') p.value *= 1e3;
	}

	/**
	 * Result of Get_Lumped_Params: value[0] takes the plain term, value[1] a positive 'j' term,
	 * value[2] a negative 'j' term, and value[3] an 'm' term times 1000. u is the unit character,
	 * or '?' when none was found.
	 */
	static final class LumpedParams {
		final double[] value = new double[4];
		char u;
		char last_ID;
		char last_prefix;
		boolean alt_param;
		boolean parallel_cir;
	}

	/**
	 * Unit characters accepted at the end of a lumped term.
	 */
	private static final char[] set_yzso = {'y', 'Y', 'z', 'Z', 's', 'S', '\u03a9'};
	/**
	 * 2^21 = 2097152 units, the budget that Mem_Left measures memused against.
	 */
	private final static int memsize = (1 << 21);
	private static int memused;

	/**
	 *  Get lumped element parameters complex y (S), Ohms -> S
	 *  MHz converted to Hz. S, Ohms, H, F
	 */
	static void Get_Lumped_Params(Jcompt tcompt, LumpedParams p) {
		// Outputs are reset before the bad_compt test, so a call made after an earlier failure
		// still leaves zeros and u = '?'.
		p.value[0] = 0.0;
		p.value[1] = 0.0;
		p.value[2] = 0.0;
		p.value[3] = 0.0;
		p.u = '?';
		p.last_ID = ' ';
		p.last_prefix = ' ';
		double L_value = 0.0;
		double C_value = 0.0;
		boolean par_error = false;
		p.parallel_cir = false;
		p.alt_param = false;
		// Angular design frequency: design_freq 1 with freq_prefix 'G' gives about 6.283e9 rad/s.
		double omega0 = 2.0 * Math.PI * Jvars.design_freq * Eng_Prefix(Jvars.freq_prefix);
		// The space after the text is read where a term ends with it: no digit, prefix or unit there.
		String c_string = tcompt.descript + ' ';
		// Index 0 of the description is never read as part of a term.
		int j = 1;
		if (Jvars.bad_compt) return;
		int len = c_string.length();
		do len--;
		while (c_string.charAt(len) == ' ');
		//  Identify parallel circuit
		if (c_string.indexOf(0x2551) >= 0) // is BOX DRAWINGS DOUBLE VERTICAL
			p.parallel_cir = true;
		// Each pass reads one term; continue terms moves on, and running off the end with no
		// numeric character ends the parse.
		terms:
		for (int i = 1; i <= 4 && j <= len; i++) {
			String s_value = "";
			char ident = ' ';
			char scale_char = ' ';
			boolean found = false;
			term:
			do {
				// Characters are skipped until one can start a term. Reaching the end without one
				// falls through to the break below, which ends the parse.
				if ("?+-.,0123456789j".indexOf(c_string.charAt(j)) >= 0) {
					if (c_string.charAt(j) == '+')
						while (++j <= len && c_string.charAt(j) == ' ')
							;    // Do nothing

					int sign;
					if (c_string.charAt(j) == '-') {
						while (++j <= len && c_string.charAt(j) == ' ')
							;    // Do nothing
						sign = -1;
					} else
						sign = 1;

					if (c_string.charAt(j) == 'j') {
						while (++j <= len && c_string.charAt(j) == ' ')
							;    // Do nothing
						ident = 'j';        // value is reactive
					}

					// A second '?' in one description is an error.
					if (c_string.charAt(j) == '?') {
						// Error if these('Alternate Parameter') occur twice in string
						if (p.alt_param) {
							par_error = true;
							break term;
						}
						p.alt_param = true;
						while (++j <= len && c_string.charAt(j) == ' ')
							;    // Do nothing
					}
//  Extract numeric value
					do {
						if (".,0123456789".indexOf(c_string.charAt(j)) >= 0) {
							if (c_string.charAt(j) == ',') s_value += '.';
							else s_value = s_value + c_string.charAt(j);
							j++;
						} else
							found = true;
					} while (!found && j <= len);
//  Test for multiplier
					while (j <= len && c_string.charAt(j) == ' ')
						j++;
					if (isIn(c_string.charAt(j), Jconstants.Eng_Dec_Mux) && j <= len) {
						scale_char = c_string.charAt(j);
						while (++j <= len && c_string.charAt(j) == ' ')
							;    // Do nothing
					}
					if ("jmHF".indexOf(c_string.charAt(j)) >= 0 && j <= len) {
						ident = c_string.charAt(j);
						while (++j <= len && c_string.charAt(j) == ' ')
							;    // Do nothing
					}
//  Test for unit, must be capitalised(p.u)
					if (j <= len && isIn(c_string.charAt(j), set_yzso)) {
						p.u = c_string.charAt(j);
						while (++j <= len && c_string.charAt(j) == ' ')
							;    // Do nothing
					}
					double value;
					try {
						// A value that does not parse becomes 1 only for an alternative parameter
						// not tagged 'm'; otherwise the whole description is rejected.
						value = Jpfrw.parseDouble(s_value);
					} catch (Exception e) {
						if (p.alt_param && ident != 'm') {
							value = 1;            // Assume value = 1 for alternative parameter
						} else {
							par_error = true;            // value is not numeric
							break term;
						}
					}
					// Sign and prefix apply to every term: "-j25" stores -25 in value[2], while
					// "j25" stores 25 in value[1].
					value *= sign * Eng_Prefix(scale_char);
					switch (ident) {

//  Always parallel when specifying L or C
						case 'F':
							// Each slot takes only one nonzero term; a second one is an error. A
							// zero C is replaced by 1e-37, which also keeps the
							// implied-capacitance step below from being skipped.
							if (C_value == 0) C_value = value;
							else {
								par_error = true;
								break term;
							}
							// C should never be zero
							if (C_value == 0) C_value = 1e-37;
							break;

						case 'H':
							if (L_value == 0) L_value = value;
							else {
								par_error = true;
								break term;
							}
							// L should never be zero
							if (L_value == 0) L_value = 1e-37;
							break;

						case 'j':
							if (value > 0) {
								if (p.value[1] == 0) p.value[1] = value;
								else {
									par_error = true;
									break term;
								}
							} else if (p.value[2] == 0) p.value[2] = value;
							else {
								par_error = true;
								break term;
							}
							break;

						case 'm':
							p.value[3] = 1e3 * value;
							break;

						default:
							if (p.value[0] == 0) p.value[0] = value;
							else {
								par_error = true;
								break term;
							}
					}
					// last_ID and last_prefix keep the identifier and prefix of the most recent
					// term other than 'm'.
					if (ident != ' ' && ident != 'm') p.last_ID = ident;
					if (scale_char != ' ' && ident != 'm') p.last_prefix = scale_char;
					continue terms;
				}
			} while (++j <= len);
			break;    //  terms
		}
		if (!par_error) {
			// A parallel circuit given in impedance units is turned into admittance: R becomes
			// 1/R, and each reactance X becomes -1/X in the opposite slot. Example: j50 in Ω gives
			// value[1] = 0, value[2] = -0.02 and u = 'S'.
			if ((p.u == 'z' || p.u == 'Z' || p.u == '\u03a9') && p.parallel_cir) {
				double temp_val = p.value[1];
				if (p.value[0] != 0) p.value[0] = 1.0 / p.value[0];
				p.value[1] = p.value[2] != 0 ? -1.0 / p.value[2] : 0;
				p.value[2] = temp_val != 0 ? -1.0 / temp_val : 0;
				if (p.u == '\u03a9') p.u = 'S';
				else p.u = 'y';
			}
			//  Implied capacitance
			if (C_value != 0) {
				// Admittance units add ωC to the susceptance, normalised by Z0 for 'y'. Impedance
				// units subtract 1/(ωC), normalised by Z0 for 'z'. Example: 1 pF at 6.283e9 rad/s
				// gives 6.283e-3 S, or about -159.2 Ω in series.
				switch (p.u) {

					case 'S':
					case 's':
						p.value[1] += omega0 * C_value;
						break;

					case 'Y':
					case 'y':
						p.value[1] += Jvars.Z0 * omega0 * C_value;
						break;

					case 'Z':
					case 'z':
						p.value[2] -= 1.0 / (Jvars.Z0 * omega0 * C_value);
						break;

					case '\u03a9':
						p.value[2] -= 1.0 / (omega0 * C_value);
						break;

					default:
						// With no unit given, a parallel circuit becomes siemens with R inverted,
						// and a series circuit becomes ohms.
						if (p.parallel_cir) {
							p.u = 'S';
							if (p.value[0] != 0) p.value[0] = 1.0 / p.value[0];
							p.value[1] += omega0 * C_value;
						} else {
							p.u = '\u03a9';
							p.value[2] -= 1.0 / (omega0 * C_value);
						}
				}
			}
			//  Implied inductance
			if (L_value != 0)
				switch (p.u) {

					case 'S':
					case 's':
						p.value[2] -= 1.0 / (omega0 * L_value);
						break;

					case 'Y':
					case 'y':
						p.value[2] -= Jvars.Z0 / (omega0 * L_value);
						break;

					case 'Z':
					case 'z':
						p.value[1] += (omega0 * L_value) / Jvars.Z0;
						break;

					case '\u03a9':
						p.value[1] += omega0 * L_value;
						break;

					default:
						if (p.parallel_cir) {
							p.u = 'S';
							if (p.value[0] != 0) p.value[0] = 1.0 / p.value[0];
							p.value[2] -= 1.0 / (omega0 * L_value);
						} else {
							p.u = '\u03a9';
							p.value[1] += omega0 * L_value;
						}
				}
		}
		// A description that ends with no unit is rejected as well as one with a term error; a
		// lone resistance with no unit fails here.
		if (par_error || p.u == '?') {
			Jvars.ccompt = tcompt;
			Jvars.bad_compt = true;
			Jvars.message[0] = "Error in";
			Jvars.message[1] = "lumped element";
			Jvars.message[2] = "description";
		}
	}

	private static double arctanh(double x) {
//  Returns arc tanh x
		return 0.5 * Math.log((1 + x) / (1 - x));
	}

	/**
	 * Two forms are used, one for x above 1 and one for x at most 1, both built from (e - 2) / (e
	 * + 2) of an exponential. The result is passed to arctanh by widtht and w_s_stripline_cline.
	 */
	private static double kkk(double x) {
//  returns k
		double expx;
		if (x > 1) {
			expx = Math.exp(Math.PI * x);
			expx = (expx - 2) / (expx + 2);
			expx *= expx;
			return Math.sqrt(1 - expx * expx);
		} else {
			expx = Math.exp(Math.PI / x);
			expx = (expx - 2) / (expx + 2);
			return expx * expx;
		}
	}

	private static void High_Z_Error() {
		Jvars.bad_compt = true;
		Jvars.message[0] = "Impedance";
		Jvars.message[1] = "too large";
	}

	/**
	 * Width for impedance zed, scaled by substrate_h. Inputs that would pass the guard of 87 to an
	 * exponential report an impedance that is too large and return 0, so callers must test
	 * bad_compt. For microstrip the formula switches at zed = 44 - 2·er; with er = 10 a 50 Ω line
	 * uses the exponential form.
	 */
	static double widtht(double zed) {
		final double lnpi_2 = 0.451583;
		final double ln4_pi = 0.241564;
		if (Jvars.stripline) {
			double x = zed * Math.sqrt(Jvars.er) / (30.0 * Math.PI);
			if (Math.PI * x > 87) {
				High_Z_Error();
				return 0;
			} else
				return (Jvars.substrate_h + Jvars.substrate_h) * arctanh(kkk(x)) / Math.PI;
		}
//            microstrip
		if (zed > (44.0 - (Jvars.er + Jvars.er))) {
			double Hp = zed / 120.0 * Math.sqrt(Jvars.er + Jvars.er + 2)
					 + (Jvars.er - 1.0) * (lnpi_2 + ln4_pi / Jvars.er) / (Jvars.er + Jvars.er + 2.0);
			if (Hp > 87) {
				High_Z_Error();
				return 0;
			} else {
				double expH = Math.exp(Hp);
				return Jvars.substrate_h / (0.125 * expH - 0.25 / expH);
			}
		} else {
			final double d = 592.1762640653615 / (zed * Math.sqrt(Jvars.er));
			return Jvars.substrate_h * (2 / Math.PI * (d - 1.0 - Math.log(d + d - 1.0))
					 + (Jvars.er - 1.0) * (Math.log(d - 1.0) + 0.293 - 0.517 / Jvars.er) / (Math.PI * Jvars.er));
		}
	}

	/**
	 * No range check here, unlike cl_cosh.
	 */
	static double sinh(double x) {
		double a = Math.exp(x);
		return 0.5 * (a - 1 / a);
	}

	static double cosh(double x) {
		return 0.5 * (Math.exp(x) + 1 / Math.exp(x));
	}

	/**
	 * Above 300 the line is reported as not realisable in microstrip and 0 is returned instead of
	 * a huge value.
	 */
	private static double cl_cosh(double x) {
		if (x > 300) {
			Jvars.bad_compt = true;
			Jvars.message[0] = "cline impedances";
			Jvars.message[1] = "can't be realized";
			Jvars.message[2] = "in microstrip";
			return 0;
		}
		double exp1 = Math.exp(x);
		return 0.5 * (exp1 + 1.0 / exp1);
	}

	private static double arccosh(double x) {
		// Values with x² <= 1, including exactly ±1, are reported as not realisable and give 0.
		if (x * x <= 1.0) {
			Jvars.bad_compt = true;
			Jvars.message[0] = "cline impedances";
			Jvars.message[1] = "can't be realized";
			Jvars.message[2] = "in microstrip";
			return 0;
		} else
			return Math.log(x + Math.sqrt(x * x - 1));
	}

	/**
	 * Newton step data: fg is the residual at the current g and dfg its derivative with respect to
	 * g.
	 */
	private static final class CLineDimensions {
		double fg;
		double dfg;
	}

	/**
	 * Computes the residual fg and its slope dfg by the chain rule through hh, u1 and u2. After
	 * each arccosh it stops if bad_compt is set, leaving dimensions as they were. The weighting of
	 * the u2 term differs for er above 6 and at or below 6.
	 */
	private static void error(double g, double wo, double ceven, CLineDimensions dimensions) {
		double hh = 0.5 * ((g + 1.0) * ceven + g - 1.0);
		double dhdg = 0.5 * (ceven + 1.0);
		double acoshh = arccosh(hh);
		if (Jvars.bad_compt) return;
		double acoshg = arccosh(g);
		if (Jvars.bad_compt) return;
		double sqm1 = hh * hh - 1.0;
		double rsqm1 = Math.sqrt(sqm1);
		double dcdh = (rsqm1 + hh) / (hh * rsqm1 + sqm1);
		sqm1 = g * g - 1.0;
		rsqm1 = Math.sqrt(sqm1);
		double dcdg = (rsqm1 + g) / (g * rsqm1 + sqm1);
		double du1dg = g - 1.0;
		double u1 = ((g + 1.0) * ceven - 2.0) / du1dg;
		du1dg = (du1dg * ceven - ((g + 1.0) * ceven - 2.0)) / (du1dg * du1dg);
		double u2 = acoshh / acoshg;
		double du2dg = (acoshg * dcdh * dhdg - acoshh * dcdg) / (acoshg * acoshg);
		sqm1 = u1 * u1 - 1.0;
		rsqm1 = Math.sqrt(sqm1);
		double dcdu1 = (rsqm1 + u1) / (u1 * rsqm1 + sqm1);
		sqm1 = u2 * u2 - 1.0;
		rsqm1 = Math.sqrt(sqm1);
		double dcdu2 = (rsqm1 + u2) / (u2 * rsqm1 + sqm1);
		if (Jvars.er > 6) {
			dimensions.fg = (2 * arccosh(u1) + arccosh(u2)) / Math.PI - wo;
			if (Jvars.bad_compt) return;
			dimensions.dfg = (2 * dcdu1 * du1dg + dcdu2 * du2dg) / Math.PI;
		} else {
			dimensions.fg = (2.0 * arccosh(u1) + 4.0 * arccosh(u2) / (1.0 + 0.5 * Jvars.er)) / Math.PI - wo;
			if (Jvars.bad_compt) return;
			dimensions.dfg = (2.0 * dcdu1 * du1dg + 4.0 * dcdu2 * du2dg / (1.0 + 0.5 * Jvars.er)) / Math.PI;
		}
	}

	static final class LineValues {
		double width;
		double space;
	}

	/**
	 *  Returns equivalent width w and space s given zede, zedo and Jvars.er (stripline)
	 */
	static void w_s_stripline_cline(double zede, double zedo, LineValues r) {
		// Closed form with no iteration: both impedances pass through kkk, and width and space
		// come from arctanh of products and ratios of the two results.
		double ke = kkk(zede * Math.sqrt(Jvars.er) / (30.0 * Math.PI));
		double ko = kkk(zedo * Math.sqrt(Jvars.er) / (30.0 * Math.PI));
		r.width = 2.0 * arctanh(Math.sqrt(ke * ko)) / Math.PI;
		r.space = 2.0 * arctanh(Math.sqrt(ke / ko) * (1.0 - ko) / (1.0 - ke)) / Math.PI;
	}

	/**
	 * Returns equivalent width and space given impedances we and wo and Jvars.er (microstrip)
	 */
	static void w_s_microstrip_cline(double we, double wo, LineValues r) {
		final double tol = 1e-4;
		int i = 0;        // counter
		double g1;
		double dg;

		// ** Static approximation **
		double ceven = cl_cosh(0.5 * Math.PI * we);
		double codd = cl_cosh(0.5 * Math.PI * wo);
		r.space = 2.0 * arccosh((ceven + codd - 2.0) / (codd - ceven)) / Math.PI;
		if (Jvars.bad_compt) return;
		double g = cl_cosh(0.5 * Math.PI * r.space);

		// ** Dynamic iteration using Newton-Raphson approximation *
		CLineDimensions dimension = new CLineDimensions();
		do {
			g1 = g;
			error(g, wo, ceven, dimension);
			if (Jvars.bad_compt) return;
			dg = dimension.fg / dimension.dfg;
			g = g1 - dg;
			i++;
			// g at or below 1 would leave arccosh undefined, so the iteration is forced to end as
			// a failure.
			if (g <= 1.0) i = 101;        //  End simulation - problem too hard
		} while (i <= 100 && Math.abs(dg) >= Math.abs(tol * g));
		if (i > 100) {
			Jvars.bad_compt = true;
			Jvars.message[0] = "cline impedances";
			Jvars.message[1] = "can't be realized";
			Jvars.message[2] = "in microstrip";
			return;
		} else {
			// On convergence the space is 2·arccosh(g)/π, and the width is the even-mode arccosh
			// term minus half the space.
			r.space = 2.0 * arccosh(g) / Math.PI;
			r.width = arccosh(0.5 * ((g + 1.0) * ceven + g - 1.0)) / Math.PI - 0.5 * r.space;
		}
	}

	/**
	 *  Show fatal error message and quit after a key press
	 */
	static void shutdown(DesignViewer view) {
		Jvars.message[0] = "FATAL ERROR:";
		write_message(view);
		view.GotoXY(1, 23);
		view.Write("Press any key to quit");
		// The viewer's resize signal is not a key.
		while (view.readKey() == Jpuff.RESIZE)
			;
		view.halt(3);
	}

	/**
	 *  Test for existence of file
	 */
	static boolean fileexists(DesignViewer view, boolean note, StringBuilder inf, StringBuilder fname) {
		// An empty name gives false and leaves inf untouched. Otherwise inf receives the name even
		// when the file is missing.
		if (fname.length() == 0) return false;
		inf.setLength(0);
		inf.append(fname.toString());
		if (new File(fname.toString()).isFile()) return true;
		else if (note) {
			Jvars.message[0] = "File not found";
			Jvars.message[1] = fname.toString();
			write_message(view);
			DesignViewer.delay(1000);
		}
		return false;
	}

	/**
	 *  Test for existence of setup file in place of the given file
	 */
	static boolean setupexists(DesignViewer view, StringBuilder fname) {
		// The requested name is saved in message[1] first. If it already is "setup.puf" there is
		// no fallback and false is returned.
		boolean found = false;
		Jvars.message[1] = fname.toString();
		if (!"setup.puf".equals(fname.toString())) {
			// fname and Jvars.net_file are changed to "setup.puf" before its existence is known,
			// so they stay changed even when false is returned.
			fname.setLength(0);
			fname.append("setup.puf");
			Jvars.net_file = fname.toString();
			found = new File(Jvars.net_file).isFile();
		}
		if (found) {
			erase_message(view);
			Jvars.message[0] = "Missing board#";
			Jvars.message[1] = "Try";
			Jvars.message[2] = fname.toString();
			write_error(view, 2.0);
		}
		return found;
	}

	/**
	 * x comes first and y second, and the result is in degrees. x = 0 gives 90 for y > 0 and -90
	 * otherwise, y = 0 included. atan2(-1, 1) gives -45 + 180 = 135; atan2(-1, -1) gives 45 - 180
	 * = -135; x < 0 with y = 0 gives -180.
	 */
	static double atan2(double x, double y) {
		double atan2t;
		if (x == 0) {
			if (y > 0)
				return 90.0;
			else
				return -90.0;
		}
		if (x > 0)
			atan2t = Math.atan(y / x) * 180.0 / Math.PI;
		else if (y > 0) atan2t = Math.atan(y / x) * 180.0 / Math.PI + 180.0;
		else atan2t = Math.atan(y / x) * 180.0 / Math.PI - 180.0;
		if (Math.abs(atan2t) < 1e-25)
			return 0.0;
		else
			return atan2t;
	}

	/**
	 * Always true; the drive argument is not read.
	 */
	static boolean enough_space(int defaultdrive) {
		return true;
	}

	/**
	 *  Finds the node number of Cnet and returns value
	 */
	static int node_number(Jvars1 vars1) {
		// Counts nets flagged as nodes from the list start up to and including cnet. For A (node),
		// B, C (node, cnet) the result is 2. If cnet is not in the list, or the list is empty, 0
		// is returned.
		Jnet tnet = null;
		int nn = 0;
		if (vars1.net_start != null) {
			do {
				tnet = tnet == null ? vars1.net_start : tnet.next_net;
				if (tnet.node) nn++;
			} while (tnet.next_net != null && Jvars.cnet != tnet);
		}
		if (Jvars.cnet == tnet)
			return nn;
		else
			return 0;
	}

	/**
	 * key_end stays at least 0; at 2000 it is held there, the newest key taking the last place, and
	 * a warning shown.
	 */
	static void update_key_list(DesignViewer view, int nn) {
		if (Jvars.key_end < 0) Jvars.key_end = 0;
		if (Jvars.key_end >= 2000) {
			Jvars.key_end = 1999;
			Jvars.message[0] = "Circuit is too";
			Jvars.message[1] = "complex for";
			Jvars.message[2] = "redraw";
			write_message(view);
		}
		// Each key is stored with the node number it applied to.
		Jvars.key_list[Jvars.key_end] = new Jkey_record(Jvars.key, nn);
		Jvars.key_end++;
	}

	static void Carriage_Return(Jvars1 vars1) {
		// At the end of the list, or at the last row the parts window shows, the cursor wraps to
		// the start of the parts or board list. In other windows it beeps and stays put.
		if (Jvars.ccompt.next_compt == null ||
				(!Jvars.Large_Parts && Jvars.window_number == 2 && Jvars.ccompt.descript.charAt(0) == 'i') ||
				(Jvars.Large_Parts && Jvars.window_number == 2 && Jvars.ccompt.descript.charAt(0) == 'j' && Jvars.help_displayed)) {
			switch (Jvars.window_number) {
				case 2:
					Jvars.ccompt = vars1.part_start;
					break;
				case 3:
					Jvars.ccompt = Jvars.board_start;
					break;
				default:
					beep();
					break;
			}
		} else Jvars.ccompt = Jvars.ccompt.next_compt;
		// The column is reset to x_block, the first editable column of the new component.
		Jvars.cx = Jvars.ccompt.x_block;
	}

	static void move_cursor(DesignViewer view, int x1, int y1) {
		boolean has_spaces = false;
		// Horizontal moves stay within the description length and never go left of x_block. A
		// right-aligned component shifts one column left when the cursor reaches xorig, and is
		// redrawn with a trailing blank.
		if (x1 != 0) {
			int len = Jvars.ccompt.descript.length();
			if (Jvars.cx + x1 <= len) {
				Jvars.cx += x1;
				if (Jvars.cx < Jvars.ccompt.x_block) Jvars.cx = Jvars.ccompt.x_block;
				if (Jvars.ccompt.right && Jvars.cx + Jvars.ccompt.xp >= Jvars.ccompt.xorig) {
					Jvars.ccompt.xp -= 1;
					write_compt(view, Jconstants.Lightgray, Jvars.ccompt);
					view.Write(" ");
				}
			}
		} else {
			// Any vertical request, and a call with both steps zero, first clears the message box.
			erase_message(view);
			if (Jvars.ccompt.descript.indexOf(' ') >= 0)
				has_spaces = true;
			if (Jvars.window_number == 1)
				if ((Jvars.ccompt.descript.length() < 3) || has_spaces)
					for (int i = 0; i < 4; i++)        //  For s_params only!
						if (Jvars.s_param_table[i] == Jvars.ccompt) {
							// delete(1, 3) removes indices 1 and 2, as far as they exist; a
							// one-character description is left unchanged. The five blanks then
							// wipe the old marker area.
							Jvars.ccompt.descript = new StringBuilder(Jvars.ccompt.descript).delete(1, 3).toString();
							view.GotoXY(Jvars.ccompt.xp - 2, Jvars.ccompt.yp);
							view.Write("     ");
						}
			// In the parts window, moving down stops at the last row fitting between ymin[2] and
			// ymax[2], unless Large_Parts is set and help is hidden.
			if (y1 != 0) {
				// Example with ymin[2] = 3 and ymax[2] = 12: moving down is allowed while the
				// first letter minus 'a' is below 9, so the row starting with 'i' is the last one
				// reached.
				if (y1 == -1)
					if (Jvars.ccompt.prev_compt == null)
						beep();
					else
						Jvars.ccompt = Jvars.ccompt.prev_compt;
				else if (Jvars.ccompt.next_compt != null && (Jvars.Large_Parts || (Jvars.window_number != 2 || Jvars.ccompt.descript.charAt(0) - 'a' < Jvars.ymax[2] - Jvars.ymin[2])) &&
						(!Jvars.Large_Parts || (Jvars.window_number != 2 || Jvars.ccompt.descript.charAt(0) - 'a' < Jvars.ymax[2] - Jvars.ymin[2] || !Jvars.help_displayed)))
					Jvars.ccompt = Jvars.ccompt.next_compt;
				else
					beep();
				// A one-character s-parameter entry gets its marker pattern and letter redrawn,
				// the marker drawn 8 pixels left of its text column.
				if (Jvars.window_number == 1 && Jvars.ccompt.descript.length() == 1)
					for (int i = 0; i < 4; i++)        //  For s_params only!
						if (Jvars.s_param_table[i] == Jvars.ccompt) {
							pattern(view, Jvars.xmin[1] * 8 - 1, (Jvars.ymin[1] + 2 + i) * 14 - 8, i);
							write_comptm(view, 1, Jconstants.Lightgray, Jvars.ccompt);
						}
				// The column is clamped to the new description; in window 1 it always goes to
				// x_block.
				int len = Jvars.ccompt.descript.length();
				if (Jvars.cx > len) Jvars.cx = len;
				if (Jvars.window_number == 1) Jvars.cx = Jvars.ccompt.x_block;
				if (Jvars.cx < Jvars.ccompt.x_block) Jvars.cx = Jvars.ccompt.x_block;
			}
		}
	}

	/**
	 * Beyond ±30 the result is returned as ±1 directly, with no exponentials computed.
	 */
	private static double tanh(double x) {
		double ex;
		if (x < -30)
			return -1.0;
		else if (x > 30)
			return 1.0;
		else {
			ex = Math.exp(x);
			return (ex - 1.0 / ex) / (ex + 1.0 / ex);
		}
	}

	/**
	 * The formula switches at k² = 0.5: the lower branch uses the fourth root of 1 - k², the upper
	 * one the square root of k.
	 */
	private static double KoK(double k) {
		double kp;
		double k2 = k * k;
		if (k2 < 0.5) {
			kp = Math.pow(1 - k2, 0.25);
			return Math.log(2.0 * (1 + kp) / (1 - kp)) / Math.PI;
		} else {
			k2 = Math.sqrt(k);
			return Math.PI / Math.log(2.0 * (1 + k2) / (1 - k2));
		}
	}

	private static final class MicrostripCapacitance {
		double ce;
		double co;
	}

	/**
	 * Capacitance terms for a coupled line with normalised width W_h and spacing S_h on
	 * permittivity er. ce sums cp, cf and cfp; co sums cp, cf, cga and cgd. cp = er·W_h, so er = 1
	 * with W_h = 2 gives 2.
	 */
	private static void capac(double W_h, double S_h, double er, MicrostripCapacitance mc) {
		double cp;
		double cf;
		double cfp;
		double cga;
		double cgd;
//  er : relative permittivity

		double ereff = 0.5 * (er + 1.0 + (er - 1.0) / Math.sqrt(1.0 + 10.0 / W_h));
		double zo;
		if (W_h <= 1.0) {
			zo = 370.0 * Math.log(8.0 / W_h + 0.25 * W_h) / (2.0 * Math.PI * Math.sqrt(ereff));
		} else {
			zo = 370.0 / ((W_h + 1.393 + 0.667 * Math.log(W_h + 1.44)) * Math.sqrt(ereff));
		}
		double a = Math.exp(-0.1 * Math.exp(2.33 - 2.53 * W_h));
		double z0 = 376.99111843077515;
		cp = er * W_h;
		cf = 0.5 * (Math.sqrt(ereff) / (zo / z0) - cp);
		cfp = cf * Math.sqrt(er / ereff) / (1.0 + a * tanh(8.0 * S_h) / S_h);
		cga = KoK(S_h / (S_h + W_h + W_h));
		cgd = er * Math.log(1.0 / tanh(Math.PI / 4.0 * S_h)) / Math.PI +
				0.65 * cf * (0.02 * Math.sqrt(er) / S_h + 1.0 - (1.0 / (er * er)));
		mc.ce = cp + cf + cfp;
		mc.co = cp + cf + cga + cgd;
	}

	static class CLineEvenOdd {
		double ee;
		double eo;
	}

	/**
	 *  Procedure to calculate even and odd mode permitivities
	 */
	static void ere_even_odd(double W_h, double S_h, CLineEvenOdd line) {
		// Each mode's effective permittivity is the board capacitance divided by the air
		// capacitance: 21 on the board over 3 in air gives 7.
		final MicrostripCapacitance mc1 = new MicrostripCapacitance();
		final MicrostripCapacitance mc2 = new MicrostripCapacitance();
		capac(W_h, S_h, 1, mc1);  //  air
		capac(W_h, S_h, Jvars.er, mc2);  //  board
		line.ee = mc2.ce / mc1.ce;
		line.eo = mc2.co / mc1.co;
	}

	/**
	 * Complex LU factorisation in place with implicit partial pivoting: vv holds each row's
	 * inverse largest magnitude, and indx records the row chosen at each column. vv has 9 slots,
	 * so n may be at most 9.
	 */
	private static void LU_Decomp(DesignViewer view, JTComplex[][] a, final int n, final int[] indx) {
		final double tiny = 1e-20;
		double big;
		double mag;
		double[] vv = new double[9];
		JTComplex sum;
		JTComplex dum_z;
		JTComplex z_dum;
		double dum_r;
		int imax = 0;
		double d = 1.0;
		for (int i = 0; i < n; i++) {
			big = 0.0;
			for (int j = 0; j < n; j++) {
				mag = JTComplex.co_mag(a[i][j]);
				if (mag > big) big = mag;
			}
			// An all-zero row gives a warning and uses 1e-20 so the scale stays finite.
			if (big == 0.0) {
				Jvars.message[0] = "Warning!";
				Jvars.message[1] = "indef part has";
				Jvars.message[2] = "singular matrix";
				write_message(view);
				big = tiny;
			}
			vv[i] = 1.0 / big;
		}
		sum = new JTComplex();
		dum_z = new JTComplex();
		z_dum = new JTComplex();
		for (int j = 0; j < n; j++) {
			for (int i = 0; i < j; i++) {
				JTComplex.Equate_Zs(sum, a[i][j]);
				for (int k = 0; k < i; k++)
					JTComplex.diffpr(sum, a[i][k], a[k][j]);
				JTComplex.Equate_Zs(a[i][j], sum);
			}
			big = 0;
			for (int i = j; i < n; i++) {
				JTComplex.Equate_Zs(sum, a[i][j]);
				for (int k = 0; k < j; k++)
					JTComplex.diffpr(sum, a[i][k], a[k][j]);
				JTComplex.Equate_Zs(a[i][j], sum);
				dum_r = vv[i] * JTComplex.co_mag(sum);
				if (dum_r >= big) {
					big = dum_r;
					imax = i;
				}
			}
			if (j != imax) {
				for (int k = 0; k < n; k++) {
					JTComplex.Equate_Zs(dum_z, a[imax][k]);
					JTComplex.Equate_Zs(a[imax][k], a[j][k]);
					JTComplex.Equate_Zs(a[j][k], dum_z);
				}
				d = -d;
				vv[imax] = vv[j];
			}
			indx[j] = imax;
			// A zero pivot is set to 1e-20 so the reciprocal below can be formed.
			if (JTComplex.co_mag(a[j][j]) == 0.0) a[j][j].r = tiny;
			if (j + 1 < n) {
				JTComplex.rc(z_dum, a[j][j]);
				for (int i = j + 1; i < n; i++) {
					JTComplex.prp(dum_z, a[i][j], z_dum);
					JTComplex.Equate_Zs(a[i][j], dum_z);
				}
			}
		}
	}

	/**
	 * Solves with the factors from LU_Decomp, overwriting b with the solution. Forward
	 * substitution applies the recorded row swaps, and ii skips leading zero entries of b; back
	 * substitution then divides by each diagonal entry.
	 */
	private static void LU_Sub(JTComplex[][] a, final int n, final int[] indx, JTComplex[] b) {
		int ip;
		JTComplex sum = new JTComplex();
		JTComplex dum_z = new JTComplex();
		int ii = -1;
		for (int i = 0; i < n; i++) {
			ip = indx[i];
			JTComplex.Equate_Zs(sum, b[ip]);
			JTComplex.Equate_Zs(b[ip], b[i]);
			if (ii >= 0)
				for (int j = ii; j < i; j++)
					JTComplex.diffpr(sum, a[i][j], b[j]);
			else if (JTComplex.co_mag(sum) != 0.0)
				ii = i;
			JTComplex.Equate_Zs(b[i], sum);
		}
		for (int i = n; --i >= 0;) {
			JTComplex.Equate_Zs(sum, b[i]);
			for (int j = i + 1; j < n; j++)
				JTComplex.diffpr(sum, a[i][j], b[j]);
			JTComplex.rc(dum_z, a[i][i]);
			JTComplex.prp(b[i], sum, dum_z);
		}
	}

	/**
	 * a first holds its LU factors, then each unit column is solved into y, and y is copied back
	 * so a ends as its own inverse. All work arrays have 9 slots, so n may be at most 9.
	 */
	private static void Matrix_Inversion(DesignViewer view, JTComplex[][] a, final int n) {
		JTComplex[][] y;
		int[] indx;
		JTComplex[] col;
		JTComplex co_0 = new JTComplex(0.0, 0.0);
		JTComplex co_1 = new JTComplex(1.0, 0.0);
		indx = new int[9];
		LU_Decomp(view, a, n, indx);
		col = new JTComplex[9];
		y = new JTComplex[9][9];
		for (int j = 0; j < n; j++)
			col[j] = new JTComplex();
		for (int j = 0; j < n; j++) {
			for (int i = 0; i < n; i++)
				JTComplex.Equate_Zs(col[i], co_0);
			JTComplex.Equate_Zs(col[j], co_1);
			LU_Sub(a, n, indx, col);
			for (int i = 0; i < n; i++) {
				y[i][j] = new JTComplex();
				JTComplex.Equate_Zs(y[i][j], col[i]);
			}
		}
		for (int j = 0; j < n; j++)
			for (int i = 0; i < n; i++)
				JTComplex.Equate_Zs(a[i][j], y[i][j]);
	}

	/**
	 * Entries of a are written while b and c are read, so a must be a different array from both.
	 */
	private static void Matrix_Mux(JTComplex[][] a, JTComplex[][] b, JTComplex[][] c, final int n) {
		JTComplex sum = new JTComplex();
		JTComplex co_0 = new JTComplex(0.0, 0.0);
		for (int j = 0; j < n; j++) {
			for (int i = 0; i < n; i++) {
				JTComplex.Equate_Zs(sum, co_0);
				for (int k = 0; k < n; k++)
					JTComplex.supr(sum, b[i][k], c[k][j]);
				JTComplex.Equate_Zs(a[i][j], sum);
			}
		}
	}

	/**
	 * Diagonal entries combine co_1 with a[i][j] through di and su; off-diagonal ones use co_0
	 * with di, or a copy of a. c is inverted, and a becomes b multiplied by that inverse.
	 */
	private static void Matrix_Conv(DesignViewer view, JTComplex[][] a, final int n) {
		JTComplex co_0 = new JTComplex(0.0, 0.0);
		JTComplex co_1 = new JTComplex(1.0, 0.0);
		JTComplex[][] b = new JTComplex[9][9];
		JTComplex[][] c = new JTComplex[9][9];

		for (int j = 0; j < n; j++) {
			for (int i = 0; i < n; i++) {
				b[i][j] = new JTComplex();
				c[i][j] = new JTComplex();
				if (i == j) {
					JTComplex.di(b[i][j], co_1, a[i][j]);
					JTComplex.su(c[i][j], co_1, a[i][j]);
				} else {
					JTComplex.di(b[i][j], co_0, a[i][j]);
					JTComplex.Equate_Zs(c[i][j], a[i][j]);
				}
			}
		}
		Matrix_Inversion(view, c, n);
		Matrix_Mux(a, b, c, n);
	}

	private static void Sign_Change(JTComplex z) {
		z.r = -z.r;
		z.i = -z.i;
	}

	private static void Sum_Up(JTComplex z1, JTComplex z2) {
		z1.r += z2.r;
		z1.i += z2.i;
	}

	/**
	 * Exchanges rows and columns 1 and 2 of a 3x3 matrix, four pairs in all; row and column 0 keep
	 * their place.
	 */
	private static void Swap_2_and_3(JTComplex[][] T) {
		JTComplex temp_z = new JTComplex();
		JTComplex.Equate_Zs(temp_z, T[0][2]);
		JTComplex.Equate_Zs(T[0][2], T[0][1]);
		JTComplex.Equate_Zs(T[0][1], temp_z);
		JTComplex.Equate_Zs(temp_z, T[2][0]);
		JTComplex.Equate_Zs(T[2][0], T[1][0]);
		JTComplex.Equate_Zs(T[1][0], temp_z);
		JTComplex.Equate_Zs(temp_z, T[1][2]);
		JTComplex.Equate_Zs(T[1][2], T[2][1]);
		JTComplex.Equate_Zs(T[2][1], temp_z);
		JTComplex.Equate_Zs(temp_z, T[2][2]);
		JTComplex.Equate_Zs(T[2][2], T[1][1]);
		JTComplex.Equate_Zs(T[1][1], temp_z);
	}

	/**
	 * After conversion, a row of negated column sums, a column of negated row sums and a corner
	 * equal to the total are added, so every row and column of the enlarged matrix sums to zero;
	 * it is then converted back. S must already hold entries at index n, and n + 1 may be at most
	 * 9.
	 */
	static void Indef_Matrix(DesignViewer view, JTComplex[][] S, final int n) {
		Matrix_Conv(view, S, n);
		JTComplex co_0 = new JTComplex(0.0, 0.0);
		JTComplex sum = new JTComplex();
		for (int j = 0; j < n; j++) {
			JTComplex.Equate_Zs(sum, co_0);
			for (int i = 0; i < n; i++)
				Sum_Up(sum, S[i][j]);
			Sign_Change(sum);
			JTComplex.Equate_Zs(S[n][j], sum);
		}
		for (int i = 0; i < n; i++) {
			JTComplex.Equate_Zs(sum, co_0);
			for (int j = 0; j < n; j++)
				Sum_Up(sum, S[i][j]);
			Sign_Change(sum);
			JTComplex.Equate_Zs(S[i][n], sum);
		}
		JTComplex.Equate_Zs(sum, co_0);
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
				Sum_Up(sum, S[i][j]);
		JTComplex.Equate_Zs(S[n][n], sum);
		Matrix_Conv(view, S, n + 1);
		if (n == 2) Swap_2_and_3(S);
	}

	/**
	 * Any positive size gives 1, otherwise 0. The warning is shown once: when message[2] already
	 * reads " Exhausted " it is skipped. In window 1 it stays 1.5 s; anywhere else shutdown halts
	 * the program.
	 */
	static int HeapFunc(DesignViewer view, int Size) {
		if (Size > 0) {
			if (!" Exhausted ".equals(Jvars.message[2])) {
				erase_message(view);
				Jvars.message[0] = "  DANGER!  ";
				Jvars.message[1] = "  Memory   ";
				Jvars.message[2] = " Exhausted ";
				if (Jvars.window_number == 1) {
					write_message(view);
					DesignViewer.delay(1500);
				} else
					shutdown(view);
			}
			return 1;
		} else
			return 0;
	}

	static void Init_Mem() {
	}

	private static int Mem_Left() {
		return memsize - memused;
	}

	/**
	 * True once fewer than 1024 units of memsize remain.
	 */
	static boolean No_mem_left() {
		if (Mem_Left() < 1024)
			return true;
		else
			return false;
	}

	/**
	 *  Sets the drawing colour, converted to grayscale in black and white mode
	 */
	static void SetCol(DesignViewer view, Color col) {
		if (Jvars.blackwhite) {
			// Luminance weighting: pure red (255, 0, 0) gives 76.245, truncated to a grey of 76.
			int grey = (int) (col.getRed() * 0.299 + col.getGreen() * 0.587 + col.getBlue() * 0.114);
			col = new Color(grey, grey, grey);
			view.SetColor(col);
		} else
			view.SetColor(col);
	}

	static void TextCol(DesignViewer view, Color col) {
		// In black-and-white mode black text stays black and any other colour becomes white.
		if (Jvars.blackwhite && !col.equals(Color.BLACK))
			view.TextColor(Color.WHITE);
		else
			view.TextColor(col);
	}
}
