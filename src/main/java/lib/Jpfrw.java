/*
 * Reads and writes the backslash-headed sections of a .puf design file (\b board, \k key, \p
 * parts, \c circuit, \s calculated S-parameters) between the text file and the static fields of
 * Jvars and the linked lists of Jcompt and plot nodes. Each reader takes a Scanner inside its
 * section and stops when the next token starts with a backslash, leaving that header unread so the
 * caller can dispatch the next section. Save_BoardO truncates Jvars.net_file and the other save
 * methods append to it, so the board must be saved first and the remaining sections follow in call
 * order. Characters such as μ, Ω, ° and ║ are written as the ASCII letters U, O, D and | and
 * turned back on reading. read_setup reuses the board reader on a setup file, in graphics mode.
 */
package lib;

import gui.DesignViewer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Scanner;

/****************************************************************************
*  Jpfrw.java reads and writes the sections of .puf and setup files.       *
****************************************************************************/
final class Jpfrw {

  // Parses a number, dropping leading zeros (and keeping a sign) in the exponent.
  static double parseDouble(String token) {
    // Upper-casing lets "e" split like "E"; with anything other than exactly two pieces, for
    // example no exponent, or "1E" whose empty tail split drops, the whole token goes straight to
    // Double.parseDouble.
    String[] parts;
    token = token.trim().toUpperCase();
    parts = token.split("E");
    if (parts.length == 2) {
      String sign = "";
      // The loop finds the first exponent character that is not '0'; a leading '+' or '-' is kept
      // in sign and skipped. Example: "1.5e-03" sets sign "-" at index 0, skips the '0', and at
      // '3' (index 2) rebuilds "1.5E-3", giving 0.0015.
      for (int i = 0; i < parts[1].length(); i++) {
        char c = parts[1].charAt(i);
        if (c != '0') {
          if (i != 0) {
            token = parts[0] + "E" + sign + parts[1].substring(i);
            try {
              return Double.parseDouble(token);
            } catch (Exception e) {
              return 0.0;
            }
          }
          // Only reached at index 0: a leading digit means there are no zeros to drop, so "2E5" is
          // parsed as written.
          if (Character.isDigit(c)) {
            token = parts[0] + "E" + parts[1];
            try {
              return Double.parseDouble(token);
            } catch (Exception e) {
              return 0.0;
            }
          } else {
            sign = String.valueOf(c);
            continue;
          }
        }
      }
      // An exponent of only zeros, or a sign followed by zeros such as "-00", becomes "E0", so
      // "3.3E-00" gives 3.3.
      token = parts[0] + "E0";
    }
    // Text Double.parseDouble rejects becomes 0.0 instead of an exception, so callers see an
    // unreadable number as zero and their "> 0" validity tests fail.
    try {
      return Double.parseDouble(token);
    } catch (Exception e) {
      return 0.0;
    }
  }

  /***********************
   * Returns the engineering prefix of a unit token: ' ' for no prefix,
   * 'x' when the token is not recognized.
   */

  private static char file_prefix(String id_string) {
    char pot_prefix;
    // The token comes from Scanner.next, so at least one character remains after trimming for
    // charAt(0).
    id_string = id_string.trim();
    if (Jpfun1.isIn(id_string.charAt(0), Jconstants.Eng_Dec_Mux)) {
      pot_prefix = id_string.charAt(0);
      // A leading 'm' from the prefix set counts as milli only before 'H', 'O' or 'm' (as in
      // "mHz", "mOhms", "mm"); a bare "m" is the meter unit itself and gives no prefix.
      if (pot_prefix == 'm' && (id_string.length() == 1 || id_string.charAt(1) != 'H'
        && id_string.charAt(1) != 'O' && id_string.charAt(1) != 'm'))
        pot_prefix = ' ';
    } else if (id_string.charAt(0) == 'U') {
      // 'U' is the ASCII letter Save_BoardO writes for the μ prefix, so "Um" reads back as
      // micrometers.
      pot_prefix = '\u03BC';
    } else if (id_string.charAt(0) == 'H' || id_string.charAt(0) == 'O') {
      // A unit starting with 'H' or 'O' is a bare "Hz" or "Ohms" with no prefix; this is reached
      // only when the first character is not in Eng_Dec_Mux.
      pot_prefix = ' ';
    } else {
      pot_prefix = 'x';
    }
    return pot_prefix;
  }

  /*******************
   * Reads a value and its unit, scales the value to the default prefix
   * and stores the display strings (three decimals) in s_board[b_num].
   */
  private static double Attach_Prefix(Scanner file, int b_num, char def_prefix,
    boolean zero_OK) {
    char prefix;
    String unit_prf;
    // Two tokens are taken in order, number then unit word; the rest of the line is left for the
    // caller's nextLine.
    double value = parseDouble(file.next());
    double board_param;
    unit_prf = file.next();
    prefix = file_prefix(unit_prf);
    // Frequency is never rescaled. The value keeps the file's unit, and that prefix becomes
    // freq_prefix. An unknown unit falls back to 'G'.
    if (def_prefix == 'G') {
      board_param = value;
      if (prefix == 'x') {
        Jvars.s_board[b_num][1] = "G";
        Jvars.freq_prefix = 'G';
      } else {
        Jvars.s_board[b_num][1] = String.valueOf(prefix);
        Jvars.freq_prefix = prefix;
      }
    } else if (prefix == 'x') {
      // An unrecognized unit leaves the number unscaled and shows the default prefix, so the value
      // is taken to be in def_prefix units already.
      board_param = value;
      Jvars.s_board[b_num][1] = String.valueOf(def_prefix);
    } else {
      // With a known prefix the returned value is converted to def_prefix units by the ratio of
      // the two Eng_Prefix factors (a ratio of 1 when they match), while the display keeps the
      // file's own number and prefix.
      board_param = value * Jpfun1.Eng_Prefix(prefix)
        / Jpfun1.Eng_Prefix(def_prefix);
      Jvars.s_board[b_num][1] = String.valueOf(prefix);
    }
    // Only a positive result, or zero where zero_OK allows it, marks the slot valid and sets its
    // number text; otherwise board[b_num] and s_board[b_num][0] keep their earlier contents,
    // though the prefix text at [1] has already been replaced.
    if (board_param > 0 || (board_param == 0 && zero_OK)) {
      Jvars.board[b_num] = true;
      // Locale.US keeps '.' as the decimal separator so the text parses again on reload. Example:
      // 2 gives "  2.000"; nonzero values below 0.001 or above 1000 use six decimals, e.g. 1500
      // gives "1500.000000", as %7.3f would print 0.0002 as "0.000".
      Jvars.s_board[b_num][0] = String.format(Locale.US, "%7.3f", value);
      if (((value < 0.001) || (value > 1000)) && value != 0)
        Jvars.s_board[b_num][0] = String.format(Locale.US, "%8f", value);
    }
    return board_param;
  }

  /**
   * Reads board lines until a token starting with a backslash or the end of input; the first
   * letter of each key, and the second for sr, cd and mt, picks the field, and the rest of the
   * line is skipped. Values go to Jvars fields, with validity flags in board[0..15] and display
   * text in s_board. At least one token must remain on entry, because the first file.next() has no
   * hasNext guard. With read_graphics the display mode is taken from the file; without it
   * Fresh_Dimensions runs once all required values are valid.
   */
  static void Read_Board(Jvars1 vars1, DesignViewer view, Scanner file,
    boolean read_graphics) throws Exception {

    char char1, char2;
    /* Dot-Matrix reduction ratio */
    double red_psx = 0.2117, red_psy = 0.1764;
    /* LaserJet reduction ratio */
    double red_lasr = 0.169333;
    int i, sl;

    // Slots 8 to 11 (mt, sr, lt, cd) are optional: they start valid with the defaults below, and
    // each matching case clears its flag before reading so that a bad value leaves it false.
    for (i = 8; i < 12; ++i)
      Jvars.board[i] = true; /* have defaults for these four parameters. */
    Jvars.Art_Form = 0; /* Dot Matrix default */
    Jvars.Laser_Art = false;
    Jvars.metal_thickness = 0;
    Jvars.s_board[8][0] = "  0.000";
    Jvars.s_board[8][1] = "m";
    Jvars.surface_roughness = 0;
    Jvars.s_board[9][0] = "  0.000";
    Jvars.s_board[9][1] = String.valueOf('\u03BC');
    Jvars.loss_tangent = 0;
    Jvars.s_board[10][0] = "  0.000";
    Jvars.s_board[10][1] = " ";
    Jvars.conductivity = 5.8E07;
    Jvars.s_board[11][0] = "  5.8E+7";
    Jvars.s_board[11][1] = " ";

    while (true) { /* found and read in a line */
      // hasNext with a pattern only peeks, so the next section's header token is still unread when
      // the loop ends.
      if (file.hasNext("\\\\.*")) {
        break; /* Found a backslash: start of the next section. */
      } else {
        String start = file.next();

        char1 = start.charAt(0);
        if (char1 == '\\') {
          file.nextLine(); /* Go to next line of input data */
          break;
        } else {
          // A one-letter key such as "h" gets ' ' as its second letter, so it never matches the r,
          // d or t tests below.
          char2 = start.length() > 1 ? start.charAt(1) : ' ';
          switch (char1) {
            case 'Z':
            case 'z':
              // Z0 has no default prefix, so zero or a negative value leaves board[0] false.
              Jvars.Z0 = Attach_Prefix(file, 0, ' ', false);
              break;
            case 'F':
            case 'f':
              Jvars.design_freq = Attach_Prefix(file, 1, 'G', false);
              break;
            case 'E':
            case 'e':
              // er has no unit token and is valid only above zero.
              Jvars.er = parseDouble(file.next());
              if (Jvars.er > 0) {
                Jvars.board[2] = true;
                Jvars.s_board[2][0] = String.format(Locale.US, "%7.3f",
                  Jvars.er);
                Jvars.s_board[2][1] = " ";
              }
              break;
            case 'H':
            case 'h':
              Jvars.substrate_h = Attach_Prefix(file, 3, 'm', false);
              break;
            case 'S':
            case 's':
              // Surface roughness goes to slot 9 in micro units with zero allowed; any other s-key
              // is slot 4 in meters, where zero is rejected.
              if (char2 == 'r' || char2 == 'R') { /* 'surface roughness' */
                Jvars.board[9] = false;
                Jvars.surface_roughness = Attach_Prefix(file, 9,
                  '\u03BC', true);
              } else
                Jvars.bmax = Attach_Prefix(file, 4, 'm', false);
              break;
            case 'C':
            case 'c':
              // cd is a bare number valid only above zero; any other c-key is slot 5 in meters,
              // where zero is accepted.
              if (char2 == 'd' || char2 == 'D') {
                Jvars.board[11] = false;
                Jvars.conductivity = parseDouble(file.next());
                if (Jvars.conductivity > 0) {
                  Jvars.board[11] = true;
                  Jvars.s_board[11][0] = String.format(Locale.US,
                    "%8f", Jvars.conductivity);
                  Jvars.s_board[11][1] = " ";
                }
              } else
                Jvars.con_sep = Attach_Prefix(file, 5, 'm', true);
              break;
            case 'L':
            case 'l':
              // Zero is accepted here, and parseDouble turns unreadable text into 0.0, so an
              // unparsable lt still counts as a valid zero; only a negative value leaves slot 10
              // invalid.
              Jvars.board[10] = false;
              Jvars.loss_tangent = parseDouble(file.next());
              if (Jvars.loss_tangent >= 0) {
                Jvars.board[10] = true;
                Jvars.s_board[10][0] = String.format(Locale.US, "%8f",
                  Jvars.loss_tangent);
                Jvars.s_board[10][1] = " ";
              }
              break;
            case 'R':
            case 'r':
              Jvars.resln = Attach_Prefix(file, 6, 'm', false);
              // sresln joins number, prefix and the meter letter: "  0.010" with prefix "m" gives
              // "  0.010mm".
              Jvars.sresln = Jvars.s_board[6][0] + Jvars.s_board[6][1]
                + 'm';
              break;
            case 'A':
            case 'a':
              /* artwork width correction */
              Jvars.artwork_cor = Attach_Prefix(file, 7, 'm', true);
              break;
            case 'M':
            case 'm':
              // Any m-key other than mt is the miter fraction; it is stored whatever its value,
              // but slot 15 is set only for 0 <= m < 1.
              if (char2 == 't' || char2 == 'T') {
                Jvars.board[8] = false;
                Jvars.metal_thickness = Attach_Prefix(file, 8, 'm', true);
              } else {
                Jvars.miter_fraction = parseDouble(file.next());
                if (0.0 <= Jvars.miter_fraction && Jvars.miter_fraction < 1.0) {
                  Jvars.board[15] = true;
                }
              }
              break;
            case 'P':
            case 'p':
              // Laser_Art comes from the 'o' line, so 'o' must precede 'p' for the LaserJet ratio
              // to apply; Save_BoardO writes them in that order. Example: dot-matrix with p = 2
              // gives psx 0.10585 and psy 0.0882. A p of zero or less leaves psx, psy and
              // board[12] untouched.
              Jvars.reduction = parseDouble(file.next());
              if (Jvars.reduction > 0) {
                if (Jvars.Laser_Art) {
                  /* Laser default */
                  Jvars.psx = red_lasr / Jvars.reduction;
                  Jvars.psy = red_lasr / Jvars.reduction;
                  Jvars.board[12] = true;
                } else {
                  /* Dot-Matrix default */
                  Jvars.psx = red_psx / Jvars.reduction;
                  Jvars.psy = red_psy / Jvars.reduction;
                  Jvars.board[12] = true;
                }
              }
              break;
            case 'D':
            case 'd':
              // The setup file supplies the display mode and sets imin to 1; in a design file the
              // value is skipped, but the key still counts as present.
              if (read_graphics) {
                Jvars.display = (int) Math.round(parseDouble(file.next()));
                Jvars.board[13] = true;
                Jvars.imin = 1;
              } else {
                file.next();
                Jvars.board[13] = true;
              }
              break;
            case 'T':
            case 't':
              /* type-of-board */
              sl = (int) Math.round(parseDouble(file.next()));
              if (sl == 2) { /* Manhattan */
                Jvars.Manhattan_Board = true;
                Jvars.stripline = true;
              } else {
                Jvars.Manhattan_Board = false;
                Jvars.stripline = (sl != 0); /* Stripline */
              }
              if ((sl >= 0) && (sl <= 2)) {
                Jvars.board[14] = true;
              }
              break;
            case 'O':
            case 'o':
              // Only 1 turns on Laser_Art, which was reset at the start, so any other value keeps
              // the dot-matrix ratios for p.
              Jvars.Art_Form = (int) Math.round(parseDouble(file.next()));
              if (Jvars.Art_Form == 1) {
                Jvars.Laser_Art = true;
              }
              break;
            default:
              Jvars.message[1] = "Unknown board";
              Jvars.message[2] = "parameter in .puf";
              Jpfun1.shutdown(view);
              break;
          }
          // Drops the rest of the line, including the {...} remark Save_BoardO writes after each
          // value.
          file.nextLine(); /* Go to next line of input data */
          if (char1 == '\\' || !file.hasNext())
            break;
        }
      }
    } /* end of board parameters */

    // board_read is true only when slots 0 to 11 are all valid; slots 12 to 15 (p, d, t, m) do not
    // count.
    Jvars.board_read = Jvars.board[0];
    for (i = 1; i < 12; ++i) {
      Jvars.board_read = Jvars.board_read && Jvars.board[i];
    }
    if (Jvars.board_read && !read_graphics)
      Jpfun2.Fresh_Dimensions(vars1);

  }

  /***********************
  *  Read_KeyO reads the key (plot window) section of a ".puf" file.  *
  ***************************************************************************/
  static void Read_KeyO(Scanner file) {
    String des, code;
    int j, i;

    // Slots 0 to 5 hold du, dl, fl, fu, the point count and sr; slots 6 to 9 hold up to four S
    // lines. The S slots start empty because the search below uses an empty string to mark a free
    // slot.
    for (i = 0; i < 6; i++)
      Jvars.s_key[i] = " ";
    for (i = 6; i < 10; i++) {
      Jvars.s_key[i] = "";
    }

    /******************************    Read key window information.  */
    while (true) { /* Found a line */
      if (file.hasNext("\\\\.*")) {
        break; /* Found a backslash: start of the next section. */
      } else {
        des = file.next();

        if (des.startsWith("\\")) {
          file.nextLine(); /* Go to next line of input data */
          break;
        } else {
          // Lower-casing lets the "S" that save_keyO writes match case "s".
          code = des.toLowerCase(); // in case given in different case
          // The value token is read for every code, including ignored ones, before nextLine drops
          // the rest of the line.
          des = file.next();
          switch (code) {
            case "du":
              Jvars.s_key[0] = des;
              break;
            case "dl":
              Jvars.s_key[1] = des;
              break;
            case "fl":
              Jvars.s_key[2] = des;
              break;
            case "fu":
              Jvars.s_key[3] = des;
              break;
            case "pts":
            case "fd/":
              Jvars.s_key[4] = des;
              break;
            case "s":
              // Finds the first empty S slot from 6 upward; the loop stops at 9 whatever it holds,
              // so once 6 to 8 are filled every further S line is written to slot 9, replacing the
              // last.
              j = 5;
              do {
                ++j; /* Keep \srxx separate */
              } while (Jvars.s_key[j].length() != 0 && j < 9);
              Jvars.s_key[j] = des;
              break;
            case "sr":
              Jvars.s_key[5] = des;
              break;
            default:
              // Ignore extra stuff.  Minimize crashes.
              break;
          }
          file.nextLine(); /* Go to next line of input data */
          if (des.startsWith("\\") || !file.hasNext())
            break;
        }
      }
    } /* end of key input loop */
  }

  /*************************************************************************
  *   read_partsO reads the parts window section of a ".puf" file.         *
  ***************/
  static void read_partsO(Jvars1 vars1, Scanner f) {
    int j;
    Jcompt tcompt = null;
    String des;
    Jvars.Large_Parts = false;
    // Walks exactly the first 18 nodes of part_start, so that list needs at least 18. Each
    // descript restarts as its letter and a space, "a " to "r ", which Save_PartsO later strips
    // with substring(2).
    for (int i = 0; i < 18; ++i) {
      tcompt = (i == 0) ? vars1.part_start : tcompt.next_compt;
      tcompt.descript = (char) ('a' + i) + " ";
      tcompt.used = 0;
      tcompt.changed = false;
      tcompt.parsed = false;
      tcompt.f_file = null;
      tcompt.s_file = null;
      tcompt.s_ifile = null;
    }

    j = 0;
    while (true) { /* found and read in line */
      if (f.hasNext("\\\\.*")) {
        break; /* Found a backslash: start of the next section. */
      } else {
        // Whole lines are read, so a blank line becomes a blank part; the hasNext peek above skips
        // blank lines without consuming them.
        des = f.nextLine();
        char char1 = des.isEmpty() ? ' ' : des.charAt(0);
        // j counts every line in the section, so lines after the 18th are read and dropped.
        if (char1 != '\\' && ++j <= 18) { // Only take the first 18.
          // Text from '{' on is a remark and is removed, which turns Save_PartsO's "{Blank at Part
          // a }" lines back into blank parts.
          int i = des.indexOf('{');
          if (i >= 0)
            des = des.substring(0, i);
          // Every O, D, U and | becomes Ω, °, μ and ║, the reverse of Save_PartsO.
          des = des.replace('O', '\u03A9');
          des = des.replace('D', '\u00B0');
          des = des.replace('U', '\u03BC');
          des = des.replace('|', '\u2551');
          des = des.trim();
          tcompt = (j == 1) ? vars1.part_start : tcompt.next_compt;
          if (des.length() == 0) {
            tcompt.changed = true; // blank at this part number
          } else {
            tcompt.descript = tcompt.descript + des;
            tcompt.changed = true;
            // Large_Parts is set when any part after the ninth (j from 10) has text.
            if (j > 9) {
              Jvars.Large_Parts = true;
            }
          }
        }
        if (char1 == '\\' || !f.hasNext())
          break;
      }
    }
  }

  /**************************
  *  read_circuitO loads the circuit from the puf file.      *
  **************************************************************************/
  static void read_circuitO(DesignViewer view, Scanner f) {
    char knext = ' ';

    Jvars.circuit_changed = true;
    // Lines below are replayed through update_key_list, starting from a key_end of -1.
    Jvars.key_end = -1;

    while (true) { /* found and read in line */
      if (f.hasNext("\\\\.*")) {
        break; /* Found a backslash: start of the next section. */
      } else {
        if (f.hasNext()) {
          String token = f.next();
          knext = token.charAt(0);
          if (knext != '\\') {
            // Each line is a key code, a node number and an optional name; the code becomes
            // Jvars.key and the name is dropped by nextLine. A first token that is not an integer
            // throws NumberFormatException, which this method does not catch.
            int key_i = Integer.parseInt(token);
            int nn = f.nextInt();
            Jvars.key = (char) key_i;
            Jpfun1.update_key_list(view, nn);
          }
        }
        f.nextLine();
        if (knext == '\\' || !f.hasNext())
          break;
      }
    }
  }

  /***********************
   * Read in calculated data.
   */
  static void Read_S_Params(Scanner f) {
    String des;
    double mag, ph, freq = 0.0;
    Scanner scanner;
    char char1;
    int ij;

    Jvars.filled_OK = true; /* test for bad reaL parameter file */
    // npts starts at -1, so after k rows it holds k - 1, the index of the last point.
    Jvars.npts = -1; /* Count before creating data */
    // Discards the rest of the current line before any row is read.
    f.nextLine();
    for (ij = 0; ij < 4; ij++) {
      Jvars.s_param_table[ij].calc = false;
      Jvars.c_plot[ij] = null;
      Jvars.plot_des[ij] = null;
    }

    while (true) { /* found and read in line */
      if (f.hasNext("\\\\.*")) {
        break; /* Found a backslash: start of the next section. */
      } else {
        des = f.nextLine();
        scanner = new Scanner(des);
        des = scanner.next();
        char1 = des.charAt(0);
        if (char1 != '\\') {
          // Rows beyond ptmax points are read but not stored.
          if (Jvars.npts + 1 < Jvars.ptmax) {
            freq = parseDouble(des); /* read in frequency data */
            ++Jvars.npts; /* increment point counter */
            if (Jvars.npts == 0)
              Jvars.fmin = freq;
            ij = 0;
            // Value pairs fill slots 0, 1, 2, 3 in column order, whatever the heading line said;
            // each slot's cursor steps one node along its list from plot_start, so each list needs
            // a node per row.
            do {
              /* Fill in S-Parameter Information */
              if (Jvars.c_plot[ij] == null)
                Jvars.c_plot[ij] = Jvars.plot_start[ij];
              else
                Jvars.c_plot[ij] = Jvars.c_plot[ij].next_p;
              // The comparison is exact in the file's frequency units: "2.4" and "2.40" match,
              // while 2.4001 does not.
              if (Math.abs(freq - Jvars.design_freq) == 0)
                Jvars.plot_des[ij] = Jvars.c_plot[ij];
              /* check for specified parameters */
              Jvars.s_param_table[ij].calc = true;
              Jvars.c_plot[ij].filled = true; // from this point on
              mag = parseDouble(scanner.next());
              ph = parseDouble(scanner.next());
              // Magnitude and degrees become Cartesian: magnitude 0.5 at 90 degrees gives x near 0
              // and y 0.5.
              Jvars.c_plot[ij].x = mag * Math.cos(ph * Math.PI / 180.0);
              Jvars.c_plot[ij].y = mag * Math.sin(ph * Math.PI / 180.0);
              ij++;
            } while (scanner.hasNext() && ij < 4);
          }
        }
        scanner.close();
        if (char1 == '\\' || !f.hasNext())
          break;
      }
    }
    // Fewer than three rows (npts of 1 or less) marks the data as unusable.
    if (Jvars.npts <= 1)
      Jvars.filled_OK = false;
    for (ij = 0; ij < 4; ij++)
      Jvars.plot_end[ij] = Jvars.c_plot[ij];
    // finc is the mean step between rows: rows at 1, 2 and 3 give npts 2 and finc (3 - 1) / 2 = 1.
    // A single row gives 0 / 0, which is NaN, with filled_OK already false.
    Jvars.finc = (freq - Jvars.fmin) / Jvars.npts;
  }

  /**************************
  *  Save_BoardO - Save board parameters on the disk; false when the file   *
  *  cannot be written.                                                     *
  **************************************************************************/
  static boolean Save_BoardO() {
    int i, sl;
    PrintStream ps = null;
    /*************Save Board Information  */
    for (i = 0; i < 12; ++i) {
      // μ is written as 'U', which file_prefix maps back to μ when reading.
      Jvars.s_board[i][1] = Jvars.s_board[i][1].replace('\u03BC', 'U');
    }
    try {
      // Opening with append false truncates net_file, so this section comes first and the other
      // save methods append after it.
      ps = new PrintStream(
        new FileOutputStream(Jvars.net_file, false));
      // Each line holds a key, a value and the stored prefix glued to its unit, then a {...}
      // remark Read_Board skips. Prefix "m" gives "mm"; prefix " " gives " m", which tokenizes to
      // "m" and reads back as plain meters.
      ps.printf("\\b{oard} {.puf file for PUFF, version 2.1d}%n");
      ps.printf(
        "d %6d     {display: 0 VGA or PUFF chooses, 1 EGA}%n",
        Jvars.display);
      ps.printf(
        "o %6d     {artwork output format: 0 dot-matrix, 1 LaserJet, 2 HPGL file}%n",
        Jvars.Art_Form);
      // sl reverses Read_Board's 't' mapping: Manhattan 2, stripline 1, otherwise 0.
      if (Jvars.Manhattan_Board) {
        sl = 2;
      } else if (Jvars.stripline) {
        sl = 1;
      } else {
        sl = 0;
      }
      ps.printf(
        "t %6d     {type: 0 for microstrip, 1 for stripline, 2 for Manhattan}%n",
        sl);
      ps.printf("zd  %s %sOhms {normalizing impedance. 0<zd}%n",
        Jvars.s_board[0][0], Jvars.s_board[0][1]);
      ps.printf("fd  %s %sHz   {design frequency. 0<fd}%n",
        Jvars.s_board[1][0], Jvars.s_board[1][1]);
      ps.printf("er  %s       {dielectric constant. er>0}%n",
        Jvars.s_board[2][0]);
      ps.printf("h   %s %sm    {dielectric thickness. h>0}%n",
        Jvars.s_board[3][0], Jvars.s_board[3][1]);
      ps.printf("s   %s %sm    {circuit-board side length. s>0}%n",
        Jvars.s_board[4][0], Jvars.s_board[4][1]);
      ps.printf("c   %s %sm    {connector separation. c>=0}%n",
        Jvars.s_board[5][0], Jvars.s_board[5][1]);
      ps.printf(
        "r   %s %sm    {circuit resolution, r>0, use Um for micrometers}%n",
        Jvars.s_board[6][0], Jvars.s_board[6][1]);
      ps.printf("a   %s %sm    {artwork width correction.}%n",
        Jvars.s_board[7][0], Jvars.s_board[7][1]);
      ps.printf(
        "mt  %s %sm    {metal thickness, use Um for micrometers.}%n",
        Jvars.s_board[8][0], Jvars.s_board[8][1]);
      ps.printf(
        "sr  %s %sm    {metal surface roughness, use Um for micrometers.}%n",
        Jvars.s_board[9][0], Jvars.s_board[9][1]);
      ps.printf("lt   %s   {dielectric loss tangent.}%n",
        Jvars.s_board[10][0]);
      ps.printf(
        "cd   %s   {conductivity of metal in mhos/meter.}%n",
        Jvars.s_board[11][0]);
      // p and m are printed from their numeric fields rather than s_board, with Locale.US for a
      // '.' separator.
      ps.printf(Locale.US,
        "p   %7.3f       {photographic reduction ratio. p<=203.2mm/s}%n",
        Jvars.reduction);
      ps.printf(Locale.US,
        "m   %7.3f       {mitering fraction.  0<=m<1}%n",
        Jvars.miter_fraction);
      // Runs only when every line above was printed without an exception; only unit strings
      // exactly "U" get μ back.
      for (i = 0; i < 12; ++i) {
        if ("U".equals(Jvars.s_board[i][1]))
          Jvars.s_board[i][1] = String.valueOf('\u03BC');
      }
    } catch (Exception e) {
      // PrintStream methods do not throw IOException, so false mostly reflects a file that could
      // not be opened.
      e.printStackTrace();
      return false;
    } finally {
      if (ps != null)
        ps.close();
    }
    return true;
  }

  /**************************
  *  save_keyO appends the key-window setup to the disk file.   *
  **************************************************************************/
  static void save_keyO() {
    PrintStream ps = null;
    int i;
    String temp;
    Jcompt tcompt = null;

    /***************Save Key Information  */
    try {
      // Appends after the sections already written.
      ps = new PrintStream(new FileOutputStream(Jvars.net_file, true));
      ps.printf("\\k{ey for plot window}%n");
      for (i = 1; i <= 10; ++i) {
        // Walks the first ten nodes of coord_start, so that list needs at least ten; the codes
        // written are the ones Read_KeyO reads.
        tcompt = (i == 1) ? Jvars.coord_start : tcompt.next_compt;
        switch (i) {
          case 1:
            ps.printf("du  %s   {upper dB-axis limit}%n",
              tcompt.descript);
            break;
          case 2:
            ps.printf("dl  %s   {lower dB-axis limit}%n",
              tcompt.descript);
            break;
          case 3:
            ps.printf("fl  %s   {lower frequency limit. fl>=0}%n",
              tcompt.descript);
            break;
          case 4:
            ps.printf("fu  %s   {upper frequency limit. fu>fl}%n",
              tcompt.descript);
            break;
          case 5:
            // No space is printed after "pts" or "sr", so the remaining descript text must start
            // with whitespace for Read_KeyO to read the code and the value as separate tokens.
            ps.printf("pts%s   {number of points, positive integer}%n",
              tcompt.descript.substring(6));
            break;
          case 6:
            ps.printf("sr%s   {Smith-chart radius. sr>0}%n",
              tcompt.descript.substring(12));
            break;
          case 7:
          case 8:
          case 9:
          case 10:
            // S lines drop the first character of descript; a node with nothing left writes no
            // line, and only the line from the seventh node gets the subscript remark.
            temp = tcompt.descript.substring(1);
            if (temp.length() > 0) {
              ps.printf("S   %s", temp);
              if (i == 7)
                ps.printf(
                  "   {subscripts must be 1, 2, 3, or 4}%n");
              else
                ps.printf("%n");
            }
            break;
          default:
            break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (ps != null)
        ps.close();
    }
  }

  /***********************
   * Save_PartsO appends the parts window to the disk file.
   */

  static void Save_PartsO(Jvars1 vars1) {
    String des;
    Jcompt tcompt = null;
    PrintStream ps = null;
    try {
      ps = new PrintStream(
        new FileOutputStream(Jvars.net_file, true));
      ps.printf("\\p{arts window} {O = Ohms, D = degrees, U = micro, |=parallel}%n");
      // Walks the whole part_start list to its end rather than a fixed 18, writing each part's
      // text after its letter and space with symbols turned back into ASCII letters.
      do {
        tcompt = (tcompt == null) ? vars1.part_start : tcompt.next_compt;
        des = tcompt.descript;
        if (des.length() > 2) {
          des = des.substring(2);
          des = des.replace('\u03A9', 'O');
          des = des.replace('\u00B0', 'D');
          des = des.replace('\u03BC', 'U');
          des = des.replace('\u2551', '|');
          ps.println(des);
        } else {
          // A part holding only its letter becomes a {...} remark, which read_partsO reads as a
          // blank line, so later parts keep their positions.
          ps.printf("{Blank at Part %s}%n", des);
        }
      } while (tcompt.next_compt != null);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (ps != null)
        ps.close();
    }
  }

  /**************************
  *  save_circuitO appends the circuit in .puf format to the disk file. *
  **************************************************************************/
  static void save_circuitO() {
    char key;
    PrintStream ps = null;
    int key_i;
    try {
      ps = new PrintStream(new FileOutputStream(Jvars.net_file, true));
      // The header is printed together with the first entry, so with key_end of 0 or less no \c
      // section is written at all.
      for (key_i = 0; key_i < Jvars.key_end; key_i++) {
        if (key_i == 0)
          ps.printf("\\c{ircuit}%n");
        key = Jvars.key_list[key_i].keyl;
        // μ is written as code 230; other keys are written as their char value, both padded to
        // width 4 together with the node number.
        ps.printf("%4d%4d", ((key == '\u03BC') ? 230 : (int) key),
          Jvars.key_list[key_i].noden);
        // The key name after the numbers is only a remark; read_circuitO reads the two numbers and
        // drops the rest of the line.
        switch (key) {
          case Jpuff.UP:
            ps.printf("  up%n");
            break;
          case (char) 184:
            ps.printf("  shift-up%n");
            break;
          case Jpuff.DOWN:
            ps.printf("  down%n");
            break;
          case (char) 178:
            ps.printf("  shift-down%n");
            break;
          case Jpuff.LEFT:
            ps.printf("  left%n");
            break;
          case (char) 180:
            ps.printf("  shift-left%n");
            break;
          case Jpuff.RIGHT:
            ps.printf("  right%n");
            break;
          case (char) 182:
            ps.printf("  shift-right%n");
            break;
          case '!':
            ps.printf("  shift-1%n");
            break;
          case '@':
            ps.printf("  shift-2%n");
            break;
          case '#':
            ps.printf("  shift-3%n");
            break;
          case '$':
            ps.printf("  shift-4%n");
            break;
          case '+':
            ps.printf("  shift-=%n");
            break;
          case 14:
            ps.printf("  Ctrl-n%n");
            break;
          default:
            ps.printf("  %c%n", key);
            break;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (ps != null)
        ps.close();
    }
  }

  /**************************
  *  save_s_paramsO saves previously calculated data on the      *
  *  disk, if there is any.                                                 *
  **************************************************************************/
  static void save_s_paramsO() {
    PrintStream ps = null;
    Jplot_param[] last_plot_ptr = new Jplot_param[4];
    int ij;
    double mag, deg;
    int txpt;
    String first_line;
    // With filled_OK false nothing is written, not even the \s header.
    if (Jvars.filled_OK) {
      try {
        ps = new PrintStream(
          new FileOutputStream(Jvars.net_file, true));
        ps.printf("\\s{parameters}%n");
        first_line = "";
        for (ij = 0; ij < 4; ij++) {
          if (Jvars.s_param_table[ij].calc) {
            // Each computed slot's cursor is saved and cleared so the walk below starts at
            // plot_start; the saved cursors are restored after the rows.
            last_plot_ptr[ij] = Jvars.c_plot[ij];
            Jvars.c_plot[ij] = null;
            if (first_line.isEmpty())
              first_line = "   f              "
                + Jvars.s_param_table[ij].descript;
            else
              first_line += "              "
                + Jvars.s_param_table[ij].descript;
          }
        }
        ps.println(first_line);
        // Writes npts + 1 rows, with frequency rebuilt as fmin + finc * index, so rows are evenly
        // spaced: fmin 1 and finc 0.5 give 1.0, 1.5, 2.0. Jvars.freq is left at the last row's
        // value.
        for (txpt = 0; txpt <= Jvars.npts; txpt++) {
          Jvars.freq = Jvars.fmin + Jvars.finc * txpt;
          ps.printf(Locale.US, "%9.5f", Jvars.freq);
          for (ij = 0; ij < 4; ij++) {
            if (Jvars.s_param_table[ij].calc) {
              if (Jvars.c_plot[ij] == null)
                Jvars.c_plot[ij] = Jvars.plot_start[ij];
              else
                Jvars.c_plot[ij] = Jvars.c_plot[ij].next_p;
              // The magnitude is the length of (x, y); the angle comes from Jpfun1.atan2, which is
              // given x first and then y.
              mag = Math.sqrt(Jvars.c_plot[ij].x * Jvars.c_plot[ij].x
                + Jvars.c_plot[ij].y * Jvars.c_plot[ij].y);
              deg = Jpfun1.atan2(Jvars.c_plot[ij].x,
                Jvars.c_plot[ij].y);
              // Five decimals in width 10 when Jpfun1.betweenr accepts mag with bounds 0.1 and 99;
              // otherwise %9f.
              if (Jpfun1.betweenr(0.1, mag, 99, 0.0))
                ps.printf(Locale.US, "%10.5f %6.1f", mag, deg);
              else
                ps.printf(Locale.US, "%9f %6.1f", mag, deg);
            }
          }
          ps.printf("%n");
        }
        for (ij = 0; ij < 4; ij++) {
          if (Jvars.s_param_table[ij].calc)
            Jvars.c_plot[ij] = last_plot_ptr[ij];
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        if (ps != null)
          ps.close();
      }
    }
  }

  /**************************
  *  bad_board - Check if All Board Parameters Read.  If not,   *
  *  exit with a message about bad parameters.               *
  **************************************************************************/
  private static final String[] BOARD_NAMES = {"zd", "fd", "er", "h", "s", "c",
    "r", "a", "mt", "sr", "lt", "cd"};

  /**
   * Checks only board[0] to board[10]; when all of those are valid the loop stops at 11 and names
   * "cd" without testing it. BOARD_NAMES follows the board[] slot order.
   */
  static void bad_board(DesignViewer view) {
    int i;
    Jpfun1.erase_message(view);
    Jvars.message[1] = "Bad or invalid";
    // Names the first of the twelve required values that is not valid, in the order of board[].
    i = 0;
    while (i < 11 && Jvars.board[i])
      ++i;
    Jvars.message[2] = BOARD_NAMES[i] + " in .puf file";
    Jpfun1.shutdown(view);
  }

  /*********************************************************************
   * read_setup-If the PUFF setup file exists, read it
   */

  static void read_setup(Jvars1 vars1, DesignViewer view,
    StringBuilder fname2) {
    Scanner f;
    String des;
    // Only the board section of the setup file is read.
    if (Jpfun1.setupexists(view, fname2)) {
      f = null;
      try {
        f = new Scanner(new File(Jvars.net_file));
        // Skip to the board section header.
        do {
          // Lines are lower-cased so "\B" matches too; without a board header, nextLine reaches
          // the end of the file and throws NoSuchElementException, which is caught below.
          des = f.nextLine().toLowerCase();
        } while (!des.startsWith("\\b"));

        if (f.hasNext()) {
          // read_graphics is true, so the display mode comes from the file and Fresh_Dimensions is
          // not called.
          Read_Board(vars1, view, f, true);
        }
      } catch (Exception e) {
        // Errors are printed and not rethrown, so a malformed setup keeps whatever Read_Board had
        // set before it failed.
        e.printStackTrace();
      } finally {
        if (f != null)
          f.close();
      }
    }
  }
}
