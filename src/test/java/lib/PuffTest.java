/*
 * Drives the whole program through PuffDriver: one program thread runs for the whole class, and
 * each test writes a design into its temporary directory, loads it through the read menu, types
 * keys and then checks the program's static state and messages. Every test loads a design before
 * it makes any checks, because all tests share that one thread and its static variables. The
 * driver's load, save and keys return only once the loop is waiting again, so the assertions read
 * settled state.
 */
package lib;

import static lib.PuffDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs, run through the key loop as a user runs them.
 */
class PuffTest {

	/**
	 * Key section shared by most designs; the save test drops its "S 21" line, leaving S11 as the
	 * first plotted parameter.
	 */
	static final String KEY = "du 0\ndl -40\nfl 0\nfu 10\npts 101\nsr 1\nS 11\nS 21";

	/**
	 * A fresh directory for each test keeps file names apart; its missing "none" subdirectory
	 * makes a save fail.
	 */
	@TempDir
	File dir;

	/**
	 * Static because start runs once; a second call returns at once while view is set.
	 */
	@BeforeAll
	static void startProgram() throws Exception {
		start();
	}

	@Test
	void startLoadsAndShowsTheDesign() throws Exception {
		// The board overrides zd, fd and h; h, written in metres, reads back as 2.54. A trailing M
		// gives the third part the length Manh_length.
		load(design(dir, "one.puf", "zd   75.000 Ohms\nfd 2.000 GHz\nh 0.00254 m", "du 5\ndl -20\nfl 1\nfu 3\npts 51\nsr 2\nS 21", "t 75O 90D\nl 10O\nt 75O 90D M", ""));
		assertEquals("75.000", Jvars.s_board[0][0].trim());
		assertEquals(2.54, Jvars.substrate_h, 1e-9);
		assertEquals("fd  2.000 GHz", Jvars.board_start.next_compt.descript);
		assertEquals("b l 10\u03a9", Jpuff.vars1.part_start.next_compt.descript);
		assertEquals("Points 51", Jvars.Points_compt.descript);
		assertEquals(Jvars.Manh_length, Jpuff.vars1.part_start.next_compt.next_compt.lngth);
		assertEquals("S21", Jvars.s_param_table[0].descript);
		// F3 opens window 2, and each F10 flips the help flag.
		keys("" + F3);
		assertEquals(2, Jvars.window_number);
		boolean help = Jvars.help_displayed;
		keys("" + F10);
		assertNotEquals(help, Jvars.help_displayed);
		keys(F10 + "" + Jpuff.RESIZE + F1);
		assertEquals(0, Jvars.window_number);
	}

	@Test
	void fileWithoutBoardTakesTheSetupBoard() throws Exception {
		File f = new File(dir, "nob.puf");
		// With only a parts section, the board comes from setup.puf, where er is 10.000.
		Files.writeString(f.toPath(), "\\p\nt 35.36O 90D\n");
		load(f);
		assertTrue(Jvars.board_read);
		assertEquals("10.000", Jvars.s_board[2][0].trim());
		assertEquals("a t 35.36\u03a9 90\u00b0", Jpuff.vars1.part_start.descript);
		assertEquals(f.getPath(), Jpuff.current_file());
	}

	@Test
	void saveAndReadBackKeepTheDesign() throws Exception {
		// With "\nS 21" removed, plot_des[0] holds S11, which the checks below compare after a
		// reload.
		load(design(dir, "two.puf", "er 4.000", KEY.replace("\nS 21", ""), "t 50O 90D\na 3dB", "49 1\n205 1\n97 1\n98 5"));
		keys(F2 + "p");
		File out = new File(dir, "out.puf");
		// The save fails with "Cannot write", and the next save then writes out.
		save(new File(dir, "none/out.puf"));
		assertEquals("Cannot write", Jvars.message[0]);
		save(out);
		String text = Files.readString(out.toPath());
		assertTrue(text.startsWith("\\b"), text);
		assertTrue(text.contains("\\k") && text.contains("\\p") && text.contains("\\c") && text.contains("\\s"), text);
		double s11 = dB(Jvars.plot_des[0]);
		// A missing file leaves out as the current file.
		load(new File(dir, "missing.puf"));
		assertEquals(out.getPath(), Jpuff.current_file());
		// A different design loads in between, so the checks below show that reading out replaces
		// its state.
		load(design(dir, "three.puf", "", KEY, "x 2", ""));
		load(out);
		assertEquals("4.000", Jvars.s_board[2][0].trim());
		assertEquals("b a 3dB", Jpuff.vars1.part_start.next_compt.descript);
		assertEquals(4, Jvars.key_end);
		assertEquals(1, Jpuff.vars1.part_start.next_compt.used);
		assertEquals(s11, dB(Jvars.plot_des[0]), 0.01);
		// The check -6 = 10·log10(x²+y²) means x²+y² is about 0.25, so |S11| is 0.5.
		assertEquals(-6, s11, 1e-9);
		// A blank line in the parts is a blank part; what follows it still loads.
		Files.writeString(out.toPath(), text.replace("t 50O 90D\n", "t 50O 90D\n\n"));
		load(out);
		// The blank line takes the label b, so the attenuator becomes c.
		assertEquals("c a 3dB", Jpuff.vars1.part_start.next_compt.next_compt.descript);
		assertEquals(4, Jvars.key_end);
		assertTrue(Jvars.filled_OK);
	}

	@Test
	void editingPartsAndBoard() throws Exception {
		load(design(dir, "edit.puf", "", KEY, "t 50O 90D\nt 70.71O 90D", ""));
		// F3 and DOWN reach the second part; the 12 Deletes clear "t 70.71O 90D", which has 12
		// characters.
		keys(F3 + "" + DOWN + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE
				+ "t 35.36O 90D\r");
		Jcompt b = Jpuff.vars1.part_start.next_compt;
		assertEquals("b t 35.36\u03a9 90\u00b0", b.descript);
		assertTrue(b.parsed);
		assertEquals(Jpfun1.widtht(35.36), b.width, 1e-9);
		// A quarter of Lambda_fd, shortened by the root of the effective permittivity for the new
		// width.
		assertEquals(0.25 * Jvars.Lambda_fd / Math.sqrt(Jpfun2.e_eff(b.width)), b.lngth, 1e-9);
		// Two UPs reach the first part, and 9 Deletes clear "t 50O 90D".
		keys("" + UP + UP + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + "t 500O 90D\r");
		assertEquals("Impedance", Jvars.message[0]);
		assertEquals("too large", Jvars.message[1]);
		assertFalse(Jpuff.vars1.part_start.parsed);
		// F4 opens the board; the 6 Deletes clear "10.000" on the er row, and 0 is refused, so er
		// stays 10.
		keys("" + F4 + DOWN + DOWN + DELETE + DELETE + DELETE + DELETE + DELETE + DELETE + "0\r");
		assertEquals("Bad or invalid", Jvars.message[0]);
		assertEquals(10.0, Jvars.er);
		double w = b.width;
		// After the new substrate height, the width is computed again from the same impedance, so
		// it changes.
		keys("2.540\r");
		assertEquals(2.54, Jvars.substrate_h, 1e-9);
		assertEquals(Jpfun1.widtht(35.36), b.width, 1e-9);
		assertNotEquals(w, b.width, 1e-3);
	}

	@Test
	void badPartsShowTheirMessages() throws Exception {
		load(design(dir, "bad.puf", "", KEY, "l 10X", ""));
		assertEquals("lumped element", Jvars.message[1]);
		// Shift alone is no key: the message stays.
		view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED));
		idle();
		assertEquals("lumped element", Jvars.message[1]);
		// Two ? marks in one design are refused with "multiple sweep".
		load(design(dir, "sweeps.puf", "", KEY, "t 50O ?90D\na ?3dB", ""));
		assertEquals("multiple sweep", Jvars.message[1]);
		assertFalse(Jpuff.vars1.part_start.next_compt.parsed);
	}

	@Test
	void valuesWithoutUnitAtTheEndAreReadOrRefused() throws Exception {
		// The values "3m" and "5m" are read as 3000 and 5000, while the fourth part, "l 1p", is
		// refused.
		load(design(dir, "ends.puf", "", KEY, "l 100\na 3m\nt 50O 5m\nl 1p", ""));
		assertEquals("lumped element", Jvars.message[1]);
		Jcompt b = Jpuff.vars1.part_start.next_compt;
		assertEquals(3000, b.zed, 1e-9);
		assertEquals(5000, b.next_compt.lngth, 1e-6);
		assertFalse(b.next_compt.next_compt.parsed);
		keys(F1 + "" + F2 + F3 + F4);
		assertEquals(3, Jvars.window_number);
	}

	@Test
	void badPartIsEditedInThePartsWindow() throws Exception {
		File f = design(dir, "badb.puf", "", KEY, "t 50O 90D\nl 10X", "");
		// Loading a design with a bad part opens the parts window on that part, even from the
		// board window.
		keys("" + F4);
		load(f);
		Jcompt b = Jpuff.vars1.part_start.next_compt;
		assertEquals(2, Jvars.window_number);
		assertSame(b, Jvars.ccompt);
		// Eleven UPs reach the first board row; after the board edit, the window and the current
		// part are unchanged.
		keys(F4 + String.valueOf(UP).repeat(11) + "2" + DOWN);
		assertEquals("20.000", Jvars.s_board[0][0].trim());
		assertEquals(2, Jvars.window_number);
		assertSame(b, Jvars.ccompt);
		keys("7");
		assertEquals("b l 17X", b.descript);
	}

	@Test
	void layoutJoinsPartsAndRedrawsFromTheKeys() throws Exception {
		load(design(dir, "lay.puf", "", KEY, "t 50O 90D\nt 35.36O 90D\nl 10O", ""));
		Jcompt a = Jpuff.vars1.part_start;
		// Twice the 50Ω line plus the 35.36Ω line; this is rounded to 0.01 mm and used as the
		// board size for lay2.
		double total = 2 * a.lngth + a.next_compt.lngth;
		File f = design(dir, "lay2.puf", String.format(Locale.US, "s %.3f mm", Math.round(total * 100) / 100.0), KEY,
				"t 50O 90D\nt 35.36O 90D\nl 10O", "");
		load(f);
		// F1 opens the layout window; from port 1, the keys a, b, a lay the parts and end on port
		// 2.
		keys(F1 + "1" + RIGHT + "aba");
		assertSame(Jvars.portnet[2], Jvars.cnet);
		// The strip starts on the board's edge line, not a pixel before it.
		Field screen = view.getClass().getDeclaredField("mScreen");
		screen.setAccessible(true);
		BufferedImage image = (BufferedImage) screen.get(view);
		int y = Jvars.spy + (int) Math.round(Jvars.portnet[1].yr * Jvars.sfy1);
		assertNotEquals(Jconstants.LightRed.getRGB(), image.getRGB(Jvars.spx, y));
		assertEquals(Jconstants.LightRed.getRGB(), image.getRGB(Jvars.spx + 1, y));
		keys("c");
		assertEquals("does not fit", Jvars.message[1]);
		// Stepping back twice reaches a spot where five nodes exist.
		keys("" + LEFT + LEFT);
		assertEquals(5, Jpfun1.node_number(Jpuff.vars1));
		keys("" + DOWN + "c=");
		assertTrue(Jvars.cnet.grounded);
		File out = new File(dir, "lay3.puf");
		save(out);
		// lay2 has no circuit keys, so key_end is not positive.
		load(f);
		assertTrue(Jvars.key_end <= 0);
		load(out);
		assertSame(Jpuff.vars1.part_start, Jvars.portnet[2].con_start.mate.net.com);
		assertTrue(Jvars.cnet.grounded);
		assertEquals(1, Jpuff.vars1.part_start.next_compt.next_compt.used);
		// Delete removes the last key, so the reloaded layout loses the link to port 1.
		keys("" + DELETE);
		assertNull(Jvars.portnet[1].con_start.mate);
		// The 2000th key after the Delete is kept in the last place, with a warning.
		keys("=".repeat(2000));
		assertEquals(2000, Jvars.key_end);
		assertEquals("redraw", Jvars.message[2]);
	}
}
