/*
 * Each test writes a design into a temporary directory and loads it. It then presses F2 and p to
 * analyse the design, and checks the points left in Jvars.plot_start and Jvars.plot_des against
 * values worked out by hand. The program is started once for the whole class, so Jvars and
 * Jpuff.vars1 carry over between tests, and every test loads its own design first. Circuit lines
 * hold key codes, as chain shows by writing (int) l. So "49 0\n205 0\n97 0\n208 0\n98 0\n61 0" is
 * 1, RIGHT, a, DOWN, b, =, which runs from port 1 through part a, then down through part b to
 * ground.
 */
package lib;

import static lib.PuffDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Circuits drawn from the keys of their files, analysed with p in the plot window.
 */
class AnalysisTest {

	@TempDir
	File dir;

	@BeforeAll
	static void startProgram() throws Exception {
		start();
	}

	/**
	 * The key section: du, dl, fl, fu, pts and sr, then the S subscripts in s. An s such as "21\nS
	 * 11" adds a second curve.
	 */
	private static String key(String fl, String fu, String pts, String s) {
		return "du 0\ndl -50\nfl " + fl + "\nfu " + fu + "\npts " + pts + "\nsr 1\nS " + s;
	}

	/**
	 * Draws the parts named by letters in a row from port 1 to port 2 (c 0), the board s being
	 * their total length, and plots.
	 */
	private void chain(String board, String key, String parts, String letters) throws Exception {
		board = "c 0.000 mm\n" + board;
		// The first load only parses the parts so that their lengths can be read; its circuit is
		// port 1 alone.
		load(design(dir, "c1.puf", board, key, parts, "49 0"));
		double total = 0;
		String circuit = "49 0\n205 0";
		for (char l : letters.toCharArray()) {
			Jcompt c = Jpuff.vars1.part_start;
			// A part is found by the first letter of its text, so every letter must name a listed
			// part.
			while (c.descript.charAt(0) != l)
				c = c.next_compt;
			total += c.lngth;
			circuit += "\n" + (int) l + " 0";
		}
		// The second load sets board s to the summed length and draws 1, RIGHT, then each letter
		// in turn.
		load(design(dir, "c2.puf", board + String.format(Locale.US, "\ns %.9f mm", total), key, parts, circuit));
		keys(F2 + "p");
	}

	@Test
	void quarterWaveTransformerMatches() throws Exception {
		// At fl = 0 the line has no electrical length, so S11 is (100 − 50) / (100 + 50) = 1/3.
		// The two points 25 steps from the start and 25 steps past the design point give the same
		// dB, so the curve is symmetric about the design point.
		load(design(dir, "qw.puf", "", key("0", "10", "101", "11"), "t 70.71O 90D\nl 100O", "49 0\n205 0\n97 0\n208 0\n98 0\n61 0"));
		keys(F2 + "p");
		assertTrue(dB(Jvars.plot_des[0]) < -40);
		Jplot_param p = Jvars.plot_start[0];
		assertEquals(1 / 3.0, Math.hypot(p.x, p.y), 1e-9);
		for (int i = 0; i < 25; i++)
			p = p.next_p;
		Jplot_param q = Jvars.plot_des[0];
		for (int i = 0; i < 25; i++)
			q = q.next_p;
		assertEquals(dB(p), dB(q), 1e-6);
		assertTrue(dB(p) > -20 && dB(p) < -5);
	}

	@Test
	void lineAttenuatorAndSeriesResistor() throws Exception {
		// A 90° line of 50 Ω between the ports passes everything, with |S21| = 1 and a phase of
		// −90°.
		chain("", key("0", "10", "11", "21"), "t 50O 90D", "a");
		Jplot_param d = Jvars.plot_des[0];
		assertEquals(1, Math.hypot(d.x, d.y), 1e-9);
		assertEquals(-90, Jpfun1.atan2(d.x, d.y), 1e-6);
		chain("", key("0", "10", "11", "21\nS 11"), "t 50O 90D\na 3dB", "ab");
		assertEquals(-3, dB(Jvars.plot_des[0]), 1e-9);
		assertTrue(dB(Jvars.plot_des[1]) < -100);
		// A series 50 Ω resistor into a 50 Ω port gives S11 = 50 / (50 + 100) = 1/3. A series
		// admittance of 0.02 S is the same case.
		chain("", key("0", "10", "11", "11"), "t 50O 90D\nl 50O", "ab");
		assertEquals(1 / 3.0, Math.hypot(Jvars.plot_des[0].x, Jvars.plot_des[0].y), 1e-9);
	}

	@Test
	void admittanceTransformerAndLossyLine() throws Exception {
		chain("", key("0", "10", "11", "11"), "t 50O 90D\nl 0.02S", "ab");
		assertEquals(1 / 3.0, Math.hypot(Jvars.plot_des[0].x, Jvars.plot_des[0].y), 1e-9);
		// 100 Ω parallel with j50 Ω is 0.01 - j0.02 S in series: |S21| = 2 / |2.4 + j0.8|.
		chain("", key("0", "10", "11", "21"), "t 50O 90D\nl 100O|j50O", "ab");
		assertEquals(2 / Math.hypot(2.4, 0.8), Math.hypot(Jvars.plot_des[0].x, Jvars.plot_des[0].y), 1e-9);
		chain("", key("0", "10", "11", "11"), "t 50O 90D\nx 2", "ab");
		assertEquals(0.6, Math.hypot(Jvars.plot_des[0].x, Jvars.plot_des[0].y), 1e-9);
		chain("lt 0.010", key("0", "10", "11", "21"), "t 50O 90D!", "a");
		Jcompt a = Jpuff.vars1.part_start;
		assertTrue(a.alpha_c > 0 && a.alpha_d > 0);
		// The factor 8.686 is 20 / ln 10, which turns nepers into dB.
		assertEquals(-8.686 * (a.alpha_c + a.alpha_d) * a.lngth0, dB(Jvars.plot_des[0]), 0.01);
	}

	@Test
	void badEntriesAndCircuitsGiveAMessageAndNoPlot() throws Exception {
		// Each case is matched by index with the message line it must leave in Jvars.message[1].
		String[][] cases = {{"0", "0", "11", "49 0"}, {"1", "10", "11\nS 15", "49 0"}, {"0", "10", "21", "49 0\n205 0\n97 0"},
				{"0", "10", "11", "49 0"}};
		String[] expected = {"fu must exceed fl", "S subscripts 1 to 4", "is not connected", "to analyse"};
		for (int i = 0; i < cases.length; i++) {
			load(design(dir, "bad" + i + ".puf", "", key(cases[i][0], cases[i][1], "11", cases[i][2]), "t 50O 90D", cases[i][3]));
			keys(F2 + "p");
			assertEquals(expected[i], Jvars.message[1]);
			assertFalse(Jvars.filled_OK);
		}
	}

	@Test
	void failedPlotLeavesNothingOfTheOneBefore() throws Exception {
		load(design(dir, "old.puf", "", key("0", "10", "11", "11"), "t 50O 90D", "49 0\n205 0\n97 0"));
		keys(F2 + "p");
		assertTrue(Jvars.filled_OK);
		// Del in the layout window erases the circuit, so p fails and the save writes no \s{
		// section.
		keys(F1 + "" + DELETE + F2 + "p");
		assertEquals("to analyse", Jvars.message[1]);
		File out = new File(dir, "old2.puf");
		save(out);
		assertFalse(Files.readString(out.toPath()).contains("\\s{"));
	}

	@Test
	void designPointOnlyWhereItIsAPoint() throws Exception {
		// With 4 points from 0 to 10 the step is 10/3, and no sample falls on the design point.
		load(design(dir, "fd.puf", "", key("0", "10", "4", "11"), "t 50O 90D", "49 0\n205 0\n97 0"));
		keys(F2 + "p");
		assertTrue(Jvars.filled_OK);
		assertNull(Jvars.plot_des[0]);
	}

	@Test
	void coupledLinesCoupleTenDecibels() throws Exception {
		String parts = "c 69.4O 36O 90D";
		load(design(dir, "cl.puf", "", key("0", "10", "11", "41"), parts, "49 0"));
		Jcompt c = Jpuff.vars1.part_start;
		String board = String.format(Locale.US, "s %.9f mm\nc %.9f mm", c.lngth, c.con_space);
		load(design(dir, "cl2.puf", board, key("0", "10", "11", "41\nS 11"), parts, "49 0\n205 0\n97 0"));
		keys(F2 + "p");
		assertEquals(-10, dB(Jvars.plot_des[0]), 0.5);
		assertTrue(dB(Jvars.plot_des[1]) < -20);
	}

	@Test
	void deviceFromItsFile() throws Exception {
		File dev = new File(dir, "dev.txt");
		// Rows hold f followed by the real and imaginary parts of S11, S21, S12 and S22. S21 is
		// 0.4 at 4 and 0.6 at 6, so 0.5 is expected at 5.
		Files.writeString(dev.toPath(), "   f   S11   S21   S12   S22\n4 0 0 0.4 0 0.4 0 0 0\n6 0 0 0.6 0 0.6 0 0 0\n");
		chain("", key("4", "6", "5", "21"), "t 50O 90D\nd " + dev.getPath(), "ab");
		assertEquals(0.5, Math.hypot(Jvars.plot_des[0].x, Jvars.plot_des[0].y), 1e-9);
		// Indefinite: the common terminal, between the two ends, is left open.
		chain("", key("4", "6", "5", "21"), "t 50O 90D\ni " + dev.getPath(), "ab");
		assertEquals(0.75, Math.hypot(Jvars.plot_des[0].x, Jvars.plot_des[0].y), 1e-9);
		chain("", key("4", "7", "5", "21"), "t 50O 90D\nd " + dev.getPath(), "ab");
		assertEquals("Frequency outside", Jvars.message[0]);
	}

	@Test
	void sweptLineLengthTracesACircle() throws Exception {
		// 37 points over 0 to 180 give 5° steps. A lossless line only turns the reflection, so
		// |S11| stays at 1/3, and after 36 steps the point is back where it started.
		load(design(dir, "sw.puf", "", key("0", "180", "37", "11"), "t 50O ?90D\nl 100O", "49 0\n205 0\n97 0\n208 0\n98 0\n61 0"));
		keys(F2 + "p");
		assertEquals("Part a", Jvars.x_sweep.part_label);
		assertEquals("\u00b0", Jvars.x_sweep.unit_label);
		Jplot_param p = Jvars.plot_start[0];
		Jplot_param first = p;
		for (int i = 0; i < 36; i++, p = p.next_p)
			assertEquals(1 / 3.0, Math.hypot(p.x, p.y), 1e-9);
		assertEquals(first.x, p.x, 1e-9);
		assertEquals(first.y, p.y, 1e-9);
		assertEquals(90 / 360.0, Jpuff.vars1.part_start.wavelength, 1e-12);
		// Taking the ? away releases the sweep and its data.
		keys(F3 + String.valueOf(UP).repeat(17) + String.valueOf(RIGHT).repeat(6) + DELETE);
		assertFalse(Jvars.filled_OK);
		// Frequency results go when the ? comes back; the sweep's stay while part b is edited.
		keys(F2 + "p" + F3 + String.valueOf(RIGHT).repeat(6) + "?90D" + DOWN);
		assertFalse(Jvars.filled_OK);
		keys(F2 + "p" + F3 + "l" + UP);
		File out = new File(dir, "sw2.puf");
		save(out);
		String saved = Files.readString(out.toPath());
		assertTrue(saved.contains("t 50O ?90D"));
		// The lines from \s{ onward are the npts + 1 point rows plus two more lines.
		assertEquals(Jvars.npts + 3, saved.substring(saved.indexOf("\\s{")).split("\n").length);
	}

	@Test
	void sweptSeriesCapacitorPassesMoreWhenLarger() throws Exception {
		chain("", key("0.1", "10", "20", "21"), "t 50O 90D\nl ?1pF", "ab");
		assertEquals("pF", Jvars.x_sweep.unit_label);
		double last = -1e9;
		// A larger capacitance has less reactance, so S21 must rise at every point up to plot_end.
		for (Jplot_param p = Jvars.plot_start[0]; p != Jvars.plot_end[0].next_p; p = p.next_p) {
			assertTrue(dB(p) > last);
			last = dB(p);
		}
	}
}
