package lib;

import gui.DesignViewer;

import java.awt.Color;
import java.io.File;
import java.util.Locale;
import java.util.Scanner;

/**
 * The program: builds the structures, loads a design, draws the screen and runs the keys.
 */
public final class Jpuff {

	static final char F1 = '\u00bb', F4 = '\u00be', F10 = '\u00c4', UP = '\u00c8', DOWN = '\u00d0';
	static final char LEFT = '\u00cb', RIGHT = '\u00cd', INSERT = '\u00d2', DELETE = '\u00d3';
	public static final char CTRL_Q = '\u0011', CTRL_R = '\u0012', CTRL_S = '\u0013', RESIZE = '\u00ff';

	/**
	 * Borders of the windows (text cells x1, y1, x2, y2): layout, plot, parts (its bottom follows
	 * ymax[2]), board, help box, message area.
	 */
	private static final int[][] border = {{0, 1, 39, 14}, {40, 1, 79, 21}, {0, 15, 39, 0}, {40, 22, 79, 29}, {0, 27, 39, 34},
			{40, 30, 79, 34}};
	private static final String[] title = {" F1 Layout ", " F2 Plot ", " F3 Parts ", " F4 Board "};
	private static final String[] help = {"F1-F4 window  F10 help  Ctrl-Q quit", "Ctrl-R read  Ctrl-S save  F2: p plot",
			"Layout: a-r part, arrows direction", "1-4 port  = ground  Del erase all", "Edit: Ins insert  Enter next entry",
			"Parts: O=\u03a9 D=\u00b0 U=\u03bc |=\u2551"};
	private static final String[] board_unit = {"\u03a9", "Hz", "", "m", "m", "m", "m", "m", "m", "m", "", ""};
	private static final String[] board_label = {"zd  ", "fd  ", "er  ", "h   ", "s   ", "c   ", "r   ", "a   ", "mt  ", "sr  ",
			"lt  ", "cd  "};

	/**
	 * The rectangular plot, in pixels.
	 */
	private static final int RX1 = 376, RY1 = 20, RX2 = 624, RY2 = 133;

	static final Jvars1 vars1 = new Jvars1();

	/**
	 * A file name that the File menu hands on with its key; null for a key from the keyboard.
	 */
	private static volatile String menu_file;
	private static volatile boolean menu_untitled;

	/**
	 * Runs the program in the calling thread until it quits.
	 */
	public static void puff(String[] args, DesignViewer view) {
		view.ClrScr();
		Jvars.Max_Text_X = 80;
		Jvars.Max_Text_Y = 34;
		int[] inner = {0, 1, 2, 3, 5};
		for (int w : inner) {
			Jvars.xmin[w] = border[w][0] + 1;
			Jvars.ymin[w] = border[w][1] + 1;
			Jvars.xmax[w] = border[w][2] - 1;
			Jvars.ymax[w] = border[w][3] - 1;
		}
		// In the plot window xmin and ymin mark the box of entries whose S rows start at ymin + 2.
		Jvars.xmin[1] = 57;
		Jvars.ymin[1] = 12;
		Jvars.centerx = 392;
		Jvars.centery = 218;
		Jvars.rad = 58;
		Jvars.message_color = Jconstants.Yellow;
		Jvars.help_displayed = true;
		Jvars.read_kbd = true;
		Jvars.ptmax = 500;
		// The 18 parts, the ten plot-window entries and the twelve board entries.
		Jcompt c = null;
		for (int i = 0; i < 18; i++) {
			c = Entry(c, 1, 16 + i, 2, 37);
			if (i == 0) vars1.part_start = c;
		}
		final int[][] plot_entry = {{47, 2, 0, 5}, {47, 10, 0, 5}, {47, 11, 0, 9}, {79, 11, 0, 9}, {58, 12, 7, 14}, {58, 13, 13, 18},
				{64, 14, 1, 3}, {64, 15, 1, 3}, {64, 16, 1, 3}, {64, 17, 1, 3}};
		c = null;
		for (int i = 0; i < 10; i++) {
			c = Entry(c, plot_entry[i][0], plot_entry[i][1], plot_entry[i][2], plot_entry[i][3]);
			c.right = i < 4 && i != 2;
			c.xorig = c.xp;
			if (i < 4) Jvars.x_y_plot_text[i] = plot_entry[i];
			if (i >= 6) Jvars.s_param_table[i - 6] = c;
			if (i == 0) Jvars.coord_start = Jvars.dBmax_ptr = c;
			if (i == 2) Jvars.fmin_ptr = c;
			if (i == 4) Jvars.Points_compt = c;
			if (i == 5) Jvars.rho_fac_compt = c;
		}
		Jvars.x_y_plot_text[4] = new int[] {62, 11};
		c = null;
		for (int i = 0; i < 12; i++) {
			c = Entry(c, i < 6 ? 41 : 60, 23 + i % 6, 4, 18);
			if (i == 0) Jvars.board_start = c;
		}
		for (int k = 0; k < 4; k++) {
			Jplot_param p = null;
			for (int i = 0; i < Jvars.ptmax; i++) {
				Jplot_param q = new Jplot_param();
				if (p == null) Jvars.plot_start[k] = q;
				else p.next_p = q;
				p = q;
			}
		}
		Jvars.window_f[1] = Jvars.coord_start;
		Jvars.window_f[2] = vars1.part_start;
		Jvars.window_f[3] = Jvars.board_start;
		Jvars.ccompt = vars1.part_start;
		Load(view, args.length > 0 ? args[0] : "setup.puf", false);
		while (true) {
			char key = view.readKey();
			Jvars.key = key;
			if (Has_Message())
				Jpfun1.erase_message(view);
			String file = menu_file;
			menu_file = null;
			if (key >= F1 && key <= F4) Select_Window(view, key - F1);
			else if (key == F10) {
				Jvars.help_displayed = !Jvars.help_displayed;
				Parts_Rows();
				Draw_All(view);
			} else if (key == CTRL_Q) view.halt(0);
			else if (key == CTRL_R) Read(view, file, menu_untitled && file != null);
			else if (key == CTRL_S) Save(view, file);
			else if (key == RESIZE) Draw_All(view);
			else if (Jvars.window_number == 0) {
				int nn = Jpfun1.node_number(vars1);
				if (Jpfun2.Layout_Key(view, vars1, key)) {
					if (key == DELETE) Jvars.key_end = 0;
					Jpfun1.update_key_list(view, nn);
				}
				Jpfun2.Draw_Layout(view, vars1);
			} else Edit_Key(view, key);
			if (Has_Message())
				Jpfun1.write_message(view);
		}
	}

	static boolean Has_Message() {
		return !Jvars.message[0].isEmpty() || !Jvars.message[1].isEmpty() || !Jvars.message[2].isEmpty();
	}

	/**
	 * Hands a key of the File menu to the key loop, with the file it names.
	 */
	public static void menu(DesignViewer view, char key, String file, boolean untitled) {
		menu_untitled = untitled;
		menu_file = file;
		view.putKey(key);
	}

	/**
	 * The name the design was read from or saved under; empty while untitled.
	 */
	public static String current_file() {
		return Jvars.puff_file == null ? "" : Jvars.puff_file;
	}

	private static Jcompt Entry(Jcompt prev, int xp, int yp, int x_block, int xmaxl) {
		Jcompt c = new Jcompt();
		c.xp = xp;
		c.yp = yp;
		c.x_block = x_block;
		c.xmaxl = xmaxl;
		c.descript = "";
		c.prev_compt = prev;
		if (prev != null) prev.next_compt = c;
		return c;
	}

	/**
	 * The rows of the parts window: a..i, a..j with Large_Parts, all 18 with the help box hidden.
	 */
	private static void Parts_Rows() {
		Jvars.ymax[2] = Jvars.ymin[2] + (!Jvars.Large_Parts ? 8 : Jvars.help_displayed ? 9 : 17);
	}

	/**
	 * Reads a design: each section of the file goes to its reader. Without a valid board, the board
	 * of setup.puf is taken; without that, the program ends.
	 */
	static void Load(DesignViewer view, String name, boolean untitled) {
		Jcompt was = Jvars.ccompt;
		Jpfrw.Read_KeyO(new Scanner("\\"));
		Jpfrw.read_partsO(vars1, new Scanner("\\"));
		Jpfrw.read_circuitO(view, new Scanner("\\"));
		Jvars.filled_OK = false;
		for (int k = 0; k < 4; k++) {
			Jvars.s_param_table[k].calc = false;
			Jvars.c_plot[k] = null;
			Jvars.plot_des[k] = null;
		}
		for (int i = 0; i < 16; i++)
			Jvars.board[i] = false;
		Jvars.board_read = false;
		if (Jpfun1.fileexists(view, true, new StringBuilder(), new StringBuilder(name))) {
			try (Scanner f = new Scanner(new File(name), "UTF-8")) {
				while (f.hasNextLine()) {
					String line = f.nextLine().trim();
					if (line.length() > 1 && line.charAt(0) == '\\') switch (Character.toLowerCase(line.charAt(1))) {
						case 'b':
							Jpfrw.Read_Board(vars1, view, f, false);
							break;
						case 'k':
							Jpfrw.Read_KeyO(f);
							break;
						case 'p':
							Jpfrw.read_partsO(vars1, f);
							break;
						case 'c':
							Jpfrw.read_circuitO(view, f);
							break;
						case 's':
							Jpfrw.Read_S_Params(f);
							break;
					}
				}
			} catch (Exception e) {
				Jvars.message[0] = "Error reading";
				Jvars.message[1] = name;
				Jpfun1.write_message(view);
				DesignViewer.delay(1000);
			}
		}
		if (!Jvars.board_read) {
			Jpfrw.read_setup(vars1, view, new StringBuilder(name));
			if (!Jvars.board_read) Jpfrw.bad_board(view);
		}
		Jvars.puff_file = untitled ? "" : name;
		Jpfun2.Fresh_Dimensions(vars1);
		Jcompt c = Jvars.coord_start;
		for (int i = 0; i < 10; i++, c = c.next_compt)
			c.descript = (i < 4 ? "" : i == 4 ? "Points " : i == 5 ? "Smith radius " : "S") + Jvars.s_key[i].trim();
		Board_Text();
		Parts_Rows();
		Jpfun2.Redraw_Circuit(view, vars1);
		Bad_Part_Window(was);
		Draw_All(view);
	}

	/**
	 * Board entries from s_board: label, value, prefix and unit.
	 */
	private static void Board_Text() {
		Jcompt c = Jvars.board_start;
		for (int i = 0; i < 12; i++, c = c.next_compt) {
			String unit = (Jvars.s_board[i][1].trim() + board_unit[i]).trim();
			c.descript = board_label[i] + Jvars.s_board[i][0].trim() + (unit.isEmpty() ? "" : " " + unit);
		}
	}

	private static boolean Read_Board_Text(DesignViewer view) {
		StringBuilder text = new StringBuilder("o " + Jvars.Art_Form + "\n");
		for (Jcompt c = Jvars.board_start; c != null; c = c.next_compt)
			text.append(c.descript).append('\n');
		for (int i = 0; i < 12; i++)
			Jvars.board[i] = false;
		try {
			Jpfrw.Read_Board(vars1, view, new Scanner(text.toString()), false);
		} catch (Exception e) {
			Jvars.board_read = false;
		}
		return Jvars.board_read;
	}

	/**
	 * Takes the board window back through Read_Board; an invalid value keeps the old board.
	 */
	private static void Take_Board(DesignViewer view) {
		String[][] old = new String[12][];
		for (int i = 0; i < 12; i++)
			old[i] = Jvars.s_board[i].clone();
		if (!Read_Board_Text(view)) {
			for (int i = 0; i < 12; i++)
				Jvars.s_board[i] = old[i];
			Board_Text();
			Read_Board_Text(view);
			Jvars.message[0] = "Bad or invalid";
			Jvars.message[1] = "board value";
		}
		Board_Text();
		Jpfun2.Redraw_Circuit(view, vars1);
	}

	/**
	 * Reads the plot-window entries: du, dl, fl, fu, Points, Smith radius and the S subscripts.
	 * Returns Points, or 0 with a message when an entry cannot be read.
	 */
	private static int Read_Plot_Entries() {
		Jcompt c = Jvars.coord_start;
		int points;
		try {
			Jvars.symax = Double.parseDouble(c.descript);
			Jvars.symin = Double.parseDouble(c.next_compt.descript);
			Jvars.sxmin = Double.parseDouble(Jvars.fmin_ptr.descript);
			Jvars.sxmax = Double.parseDouble(Jvars.fmin_ptr.next_compt.descript);
			points = Integer.parseInt(Jvars.Points_compt.descript.substring(7).trim());
			Jvars.rho_fac = Double.parseDouble(Jvars.rho_fac_compt.descript.substring(13));
		} catch (NumberFormatException e) {
			Jvars.message[0] = "Plot window entry";
			Jvars.message[1] = "is not a number";
			return 0;
		}
		String bad = null;
		if (Jvars.sxmax <= Jvars.sxmin) bad = "fu must exceed fl";
		else if (points < 2 || points > Jvars.ptmax) bad = "Points 2 to " + Jvars.ptmax;
		else if (!(Jvars.rho_fac > 0)) bad = "Smith radius > 0";
		for (int k = 0; k < 4; k++) {
			String d = Jvars.s_param_table[k].descript;
			if (d.length() != 1 && (d.length() != 3 || "1234".indexOf(d.charAt(1)) < 0 || "1234".indexOf(d.charAt(2)) < 0))
				bad = "S subscripts 1 to 4";
		}
		if (bad != null) {
			Jvars.message[0] = "Bad plot entry:";
			Jvars.message[1] = bad;
			return 0;
		}
		return points;
	}

	/**
	 * Analyses the circuit over the plot's points and plots it.
	 */
	private static void Plot(DesignViewer view) {
		int points = Read_Plot_Entries();
		// A p that fails leaves nothing of the results before it to draw or save.
		Jvars.filled_OK = false;
		if (points > 0) {
			Jvars.npts = points - 1;
			Jvars.fmin = Jvars.sxmin;
			Jvars.finc = (Jvars.sxmax - Jvars.sxmin) / Jvars.npts;
			Janalysis.Analyse(view, vars1);
		}
		Draw_Window(view, 1);
		Draw_Entry(view, Jvars.ccompt, true);
	}

	private static void Read(DesignViewer view, String file, boolean untitled) {
		String name = file != null ? file : Jpfun1.input_string(view, "Read .puf file", "(empty cancels)").trim();
		if (name.isEmpty() || !Jpfun1.fileexists(view, true, new StringBuilder(), new StringBuilder(name))) return;
		Load(view, name, untitled);
	}

	/**
	 * Saves the design: board (which starts the file), key, parts, circuit and S-parameters.
	 */
	private static void Save(DesignViewer view, String file) {
		Leave(view, Jvars.ccompt);
		String name = file;
		if (name == null) {
			name = Jpfun1.input_string(view, "Save to .puf file", "Enter keeps " + current_file()).trim();
			if (name.isEmpty()) name = current_file();
		}
		if (name.isEmpty()) return;
		if (!Jpfun1.enough_space(0)) {
			Jvars.message[0] = "Not enough";
			Jvars.message[1] = "disk space";
			return;
		}
		Jvars.net_file = name;
		if (!Jpfrw.Save_BoardO()) {
			Jvars.message[0] = "Cannot write";
			Jvars.message[1] = name;
			return;
		}
		Jpfrw.save_keyO();
		Jpfrw.Save_PartsO(vars1);
		Jpfrw.save_circuitO();
		Jpfrw.save_s_paramsO();
		Jvars.puff_file = name;
		Jvars.message[0] = "Saved";
		Jvars.message[1] = name;
	}

	/**
	 * Takes a changed entry of the plot, parts or board window.
	 */
	private static void Leave(DesignViewer view, Jcompt c) {
		if (Jvars.window_number == 0 || !c.changed) return;
		c.changed = false;
		Jcompt was = Jvars.ccompt;
		boolean swept = Jvars.Alt_Sweep;
		switch (Jvars.window_number) {
			case 1:
				if (Read_Plot_Entries() > 0) Draw_Window(view, 1);
				return;
			case 2:
				Jpfun2.Parse_Parts(vars1);
				Jpfun2.Redraw_Circuit(view, vars1);
				break;
			default:
				Take_Board(view);
		}
		// Results drawn against frequency are not those of a sweep the parts have gained, which a
		// board edit can also give by making a swept part readable.
		if (Jvars.Alt_Sweep && !swept) Jvars.filled_OK = false;
		Bad_Part_Window(was);
		for (int w = 0; w < 4; w++)
			Draw_Window(view, w);
	}

	private static void Select_Window(DesignViewer view, int w) {
		int from = Jvars.window_number;
		Leave(view, Jvars.ccompt);
		int old = Jvars.window_number;
		// A part that cannot be read has taken the cursor to the parts window.
		if (old != from) w = old;
		Jvars.window_f[old] = Jvars.ccompt;
		Jvars.window_number = w;
		if (w != 0) {
			Jvars.ccompt = Jvars.window_f[w];
			Jvars.cx = Jvars.ccompt.x_block;
		}
		Draw_Window(view, old);
		Draw_Window(view, w);
		if (w != 0) Draw_Entry(view, Jvars.ccompt, true);
	}

	/**
	 * The part readers of Jpfun1 move ccompt to a part they cannot read, so that it is edited next:
	 * the parts window becomes the current one, with the cursor in that part's text.
	 */
	private static void Bad_Part_Window(Jcompt was) {
		if (Jvars.ccompt != was && Jvars.window_number != 2) {
			Jvars.window_f[Jvars.window_number] = was;
			Jvars.window_number = 2;
		}
		Jvars.cx = Math.max(Jvars.ccompt.x_block, Math.min(Jvars.cx, Jvars.ccompt.descript.length()));
	}

	/**
	 * Typing, deleting and moving in the plot, parts and board windows.
	 */
	private static void Edit_Key(DesignViewer view, char key) {
		Jcompt c = Jvars.ccompt;
		int len = c.descript.length();
		Draw_Entry(view, c, false);
		switch (key) {
			case UP:
			case DOWN:
			case '\r':
				if (key == '\r') Jpfun1.Carriage_Return(vars1);
				else Jpfun1.move_cursor(view, 0, key == UP ? -1 : 1);
				if (Jvars.ccompt != c) Leave(view, c);
				break;
			case LEFT:
			case RIGHT:
				Jpfun1.move_cursor(view, key == LEFT ? -1 : 1, 0);
				break;
			case INSERT:
				Jvars.insert_key = !Jvars.insert_key;
				break;
			case '\b':
			case DELETE:
				int at = key == DELETE ? Jvars.cx : Jvars.cx - 1;
				if (at >= c.x_block && at < len) {
					c.descript = c.descript.substring(0, at) + c.descript.substring(at + 1);
					Jvars.cx = at;
					Changed(c);
				}
				break;
			default:
				if (key == 'p' && Jvars.window_number == 1) {
					Plot(view);
					return;
				}
				int i = "OUD|".indexOf(key);
				if (Jvars.window_number == 2 && i >= 0) key = "\u03a9\u03bc\u00b0\u2551".charAt(i);
				if (key < ' ' || key > '~' && "\u03a9\u03bc\u00b0\u2551".indexOf(key) < 0) break;
				boolean insert = Jvars.insert_key || Jvars.cx >= len;
				if (insert && len >= c.xmaxl) {
					Jpfun1.beep();
					break;
				}
				c.descript = c.descript.substring(0, Jvars.cx) + key + c.descript.substring(Math.min(len, Jvars.cx + (insert ? 0 : 1)));
				Jvars.cx++;
				Changed(c);
		}
		Draw_Entry(view, Jvars.ccompt, true);
	}

	private static void Changed(Jcompt c) {
		c.changed = true;
		Jvars.x_sweep.Check_Reset(c);
	}

	/**
	 * Writes an entry in its field, with the cursor where typing lands.
	 */
	private static void Draw_Entry(DesignViewer view, Jcompt c, boolean cursor) {
		if (c.right) {
			Jpfun1.clear_window(view, c.xorig - c.xmaxl - 1, c.yp, c.xorig, c.yp);
			c.xp = c.xorig - c.descript.length() - 1;
		} else Jpfun1.clear_window(view, c.xp, c.yp, c.xp + c.xmaxl + 1, c.yp);
		boolean bad = c.x_block == 2 && !c.parsed && c.descript.trim().length() > 1;
		Jpfun1.write_compt(view, bad ? Jconstants.LightRed : Jconstants.Lightgray, c);
		if (cursor) {
			view.TextBackground(Jconstants.Lightgray);
			Jpfun1.TextCol(view, Color.BLACK);
			view.GotoXY(c.xp + Jvars.cx, c.yp);
			view.Write(Jvars.cx < c.descript.length() ? c.descript.charAt(Jvars.cx) : ' ');
			view.TextBackground(Color.BLACK);
		}
	}

	private static void Draw_All(DesignViewer view) {
		view.ClrScr();
		for (int w = 0; w < 4; w++)
			Draw_Window(view, w);
		int[] b = border[5];
		Jpfun1.Make_Text_Border(view, b[0], b[1], b[2], b[3], Jconstants.Lightgray, true);
		if (Jvars.help_displayed) {
			b = border[4];
			Jpfun1.Make_Text_Border(view, b[0], b[1], b[2], b[3], Jconstants.Lightgray, true);
			Jpfun1.TextCol(view, Jconstants.LightCyan);
			for (int i = 0; i < help.length; i++) {
				view.GotoXY(b[0] + 2, b[1] + 1 + i);
				view.Write(help[i]);
			}
		}
		Jpfun1.write_message(view);
		if (Jvars.window_number != 0) Draw_Entry(view, Jvars.ccompt, true);
	}

	/**
	 * Draws a window with its border, highlighted when it is the current one.
	 */
	private static void Draw_Window(DesignViewer view, int w) {
		int[] b = border[w];
		boolean current = w == Jvars.window_number;
		Jpfun1.Make_Text_Border(view, b[0], b[1], b[2], w == 2 ? Jvars.ymax[2] + 1 : b[3], current ? Jconstants.Yellow : Jconstants.Lightgray, !current);
		view.GotoXY(b[0] + 2, b[1]);
		view.Write(title[w]);
		Jcompt c = w == 1 ? Jvars.coord_start : w == 2 ? vars1.part_start : Jvars.board_start;
		if (w == 0) Jpfun2.Draw_Layout(view, vars1);
		else for (; c != null && c.yp <= (w == 2 ? Jvars.ymax[2] : 34); c = c.next_compt)
			Draw_Entry(view, c, false);
		if (w == 1) Draw_Plots(view);
	}

	private static int Clamp(double v, int lo, int hi) {
		return (int) Math.round(Math.max(lo, Math.min(hi, v)));
	}

	/**
	 * The rectangular plot (dB against frequency or the sweep value) and the Smith chart, each S
	 * in its colour, with the values at the design point beside the S entries.
	 */
	private static void Draw_Plots(DesignViewer view) {
		Jpfun1.clear_window_gfx(view, RX1 - 1, RY1 - 1, RX2 + 2, RY2 + 2);
		Jpfun1.clear_window(view, 57, 11, 69, 11);
		Jpfun1.clear_window(view, 67, 14, 79, 17);
		Jpfun1.draw_box(view, RX1, RY1, RX2, RY2, Jconstants.Lightgray);
		int cx = Jvars.centerx, cy = Jvars.centery;
		Jpfun1.SetCol(view, Jconstants.Lightgray);
		view.Circle(cx, cy, Jvars.rad);
		String[] m = Jvars.message.clone();
		boolean ok = Read_Plot_Entries() > 0;
		Jvars.message = m;
		Jpfun1.TextCol(view, Jconstants.Lightgray);
		if (ok && Jvars.Alt_Sweep) {
			Jvars.x_sweep.Label_Axis(view);
			Jvars.x_sweep.Label_Plot_Box(view);
		} else if (ok) {
			String label = (Jvars.freq_prefix + "Hz").trim();
			view.GotoXY(Jvars.x_y_plot_text[4][0] + 2 - label.length() / 2, Jvars.x_y_plot_text[4][1]);
			view.Write(label);
		}
		// The markers after the sweep label, whose first letter they touch.
		for (int i = 0; i < 4; i++)
			Jpfun1.pattern(view, Jvars.xmin[1] * 8 - 1, (Jvars.ymin[1] + 2 + i) * 14 - 8, i);
		if (!ok) return;
		// Circles of resistance 0, 0.5, 1 and 2 and arcs of reactance ±0.5, ±1 and ±2.
		int s = (int) Math.round(Jvars.rad / Jvars.rho_fac);
		Jpfun1.SetCol(view, Jconstants.Brown);
		view.Line(cx - Math.min(s, Jvars.rad), cy, cx + Math.min(s, Jvars.rad), cy);
		for (double v = 0.5; v <= 2; v *= 2) {
			view.Circle(cx + (int) Math.round(s * v / (1 + v)), cy, (int) Math.round(s / (1 + v)));
			int a = (int) Math.round(Math.toDegrees(Math.atan2(2 * v / (v * v + 1) - 1 / v, (v * v - 1) / (v * v + 1) - 1)) + 360) % 360;
			view.Arc(cx + s, cy - (int) Math.round(s / v), a, 270, (int) Math.round(s / v));
			view.Arc(cx + s, cy + (int) Math.round(s / v), 90, 360 - a, (int) Math.round(s / v));
		}
		if (s < Jvars.rad) view.Circle(cx, cy, s);
		if (!Jvars.filled_OK) return;
		for (int k = 0; k < 4; k++) {
			if (!Jvars.s_param_table[k].calc) continue;
			int rx0 = 0, ry0 = 0, sx0 = 0, sy0 = 0;
			boolean in0 = false;
			Jplot_param p = Jvars.plot_start[k];
			for (int i = 0; i <= Jvars.npts && p != null && p.filled; i++, p = p.next_p) {
				double x = Jvars.fmin + Jvars.finc * i;
				double db = 10 * Math.log10(p.x * p.x + p.y * p.y);
				int rx = Clamp(RX1 + (x - Jvars.sxmin) / (Jvars.sxmax - Jvars.sxmin) * (RX2 - RX1), RX1, RX2);
				int ry = Clamp(RY2 - (db - Jvars.symin) / (Jvars.symax - Jvars.symin) * (RY2 - RY1), RY1, RY2);
				int sx = (int) Math.round(cx + p.x / Jvars.rho_fac * Jvars.rad);
				int sy = (int) Math.round(cy - p.y / Jvars.rho_fac * Jvars.rad);
				boolean in = Math.hypot(p.x, p.y) <= Jvars.rho_fac;
				Jpfun1.box(view, rx, ry, k);
				if (i > 0) Jpfun1.puff_draw(view, rx0, ry0, rx, ry, Jconstants.s_color[k]);
				if (in) Jpfun1.box(view, sx, sy, k);
				if (in && in0) Jpfun1.puff_draw(view, sx0, sy0, sx, sy, Jconstants.s_color[k]);
				if (p == Jvars.plot_des[k]) {
					Jpfun1.pattern(view, rx, ry, k);
					if (in) Jpfun1.pattern(view, sx, sy, k);
					Jpfun1.TextCol(view, Jconstants.s_color[k]);
					view.GotoXY(67, Jvars.s_param_table[k].yp);
					// Below -99.9 dB without the decimal, to stay in the window; a zero magnitude as -999.
					view.Write(String.format(Locale.US, db > -99.95 ? " %5.1f%5.0f\u00b0" : " %5.0f%5.0f\u00b0", Math.max(db, -999),
							Jpfun1.atan2(p.x, p.y)));
				}
				rx0 = rx;
				ry0 = ry;
				sx0 = sx;
				sy0 = sy;
				in0 = in;
			}
		}
	}
}
