package lib;

import gui.DesignViewer;

import java.awt.Color;
import java.io.File;
import java.util.Scanner;

/**
 * Board dimensions, the parts and the layout.
 */
final class Jpfun2 {

	/**
	 * Speed of light in mm/s.
	 */
	private static final double c_mm = 2.99792458e11;

	/**
	 * Recomputes what depends on the board: the wavelength at fd, the width of a Z0 line, the
	 * layout scale, the surface resistance and the dimensions of every part.
	 */
	static void Fresh_Dimensions(Jvars1 vars1) {
		double fd = Jvars.design_freq * Jpfun1.Eng_Prefix(Jvars.freq_prefix);
		Jvars.Lambda_fd = c_mm / fd;
		Jvars.bad_compt = false;
		Jvars.widthZ0 = Jpfun1.widtht(Jvars.Z0);
		Jvars.bad_compt = false;
		// The board square fills the layout window, less a margin for the ports.
		int side = Math.min(8 * (Jvars.xmax[0] - Jvars.xmin[0] + 1), 14 * (Jvars.ymax[0] - Jvars.ymin[0] + 1)) - 24;
		Jvars.sfx1 = side / Jvars.bmax;
		Jvars.sfy1 = Jvars.sfx1;
		Jvars.spx = 4 * (Jvars.xmin[0] + Jvars.xmax[0] + 1) - side / 2;
		Jvars.spy = 7 * (Jvars.ymin[0] + Jvars.ymax[0] - 1) - side / 2;
		Jvars.csx = Jvars.resln;
		Jvars.csy = Jvars.resln;
		Jvars.Manh_width = Jvars.bmax / 40;
		Jvars.Manh_length = Jvars.bmax / 8;
		// Skin effect, roughness and a metal thinner than the skin depth.
		double mu0 = 4e-7 * Math.PI;
		double skin = 1 / Math.sqrt(Math.PI * fd * mu0 * Jvars.conductivity);
		Jvars.Rs_at_fd = 1 / (Jvars.conductivity * skin);
		if (Jvars.metal_thickness > 0 && 1e-3 * Jvars.metal_thickness < skin)
			Jvars.Rs_at_fd = 1 / (Jvars.conductivity * 1e-3 * Jvars.metal_thickness);
		double rough = 1e-6 * Jvars.surface_roughness / skin;
		Jvars.Rs_at_fd *= 1 + 2 / Math.PI * Math.atan(1.4 * rough * rough);
		Parse_Parts(vars1);
	}

	/**
	 * Parses every part again. The message of the first bad part stays in Jvars.message, and ccompt
	 * where its parse left it.
	 */
	static void Parse_Parts(Jvars1 vars1) {
		String[] first = null;
		Jcompt at = Jvars.ccompt;
		Jvars.x_sweep.Init_Use();
		for (Jcompt tcompt = vars1.part_start; tcompt != null; tcompt = tcompt.next_compt) {
			Jvars.message[0] = "";
			Jvars.message[1] = "";
			Jvars.message[2] = "";
			if (!Parse_Part(tcompt) && first == null && Jvars.bad_compt) {
				first = Jvars.message.clone();
				at = Jvars.ccompt;
			}
		}
		Jvars.ccompt = at;
		Jvars.bad_compt = false;
		if (first != null) Jvars.message = first;
		else Jvars.message = new String[] {"", "", ""};
	}

	/**
	 * Microstrip effective permittivity of a line w wide (quasi-static); stripline: er.
	 */
	static double e_eff(double w) {
		if (Jvars.stripline) return Jvars.er;
		return 0.5 * (Jvars.er + 1) + 0.5 * (Jvars.er - 1) / Math.sqrt(1 + 12 * Jvars.substrate_h / w);
	}

	/**
	 * Dielectric loss in nepers per mm at fd of a line of effective permittivity e.
	 */
	private static double alpha_diel(double e) {
		double fill = (Jvars.stripline || Jvars.er == 1) ? 1 : Jvars.er * (e - 1) / (e * (Jvars.er - 1));
		return Math.PI * Math.sqrt(e) * fill * Jvars.loss_tangent / Jvars.Lambda_fd;
	}

	private static void Bad(String m0, String m1) {
		Jvars.bad_compt = true;
		Jvars.message[0] = m0;
		Jvars.message[1] = m1;
	}

	/**
	 * Reads parameter n as an impedance in ohms.
	 */
	private static double Impedance(Jcompt tcompt, int n, Jpfun1.ComptParameters p) {
		Jpfun1.Get_Param(tcompt, n, p);
		if (Jvars.bad_compt) return 0;
		double z;
		switch (p.u1) {
			case '\u03a9':
				z = p.value;
				break;
			case 'z':
			case 'Z':
				z = Jvars.Z0 * p.value;
				break;
			case 's':
			case 'S':
				z = 1 / p.value;
				break;
			case 'y':
			case 'Y':
				z = Jvars.Z0 / p.value;
				break;
			default:
				Bad("Impedance unit", "missing");
				return 0;
		}
		if (!(z > 0)) Bad("Impedance", "must be > 0");
		if (p.alt_param) Jvars.x_sweep.init_element(tcompt, ' ', p.prefix, p.u1);
		return z;
	}

	/**
	 * Reads parameter n as a length (degrees or mm) in wavelengths of a wave with sqrt_e.
	 */
	private static double Length(Jcompt tcompt, int n, Jpfun1.ComptParameters p, double sqrt_e) {
		Jpfun1.Get_Param(tcompt, n, p);
		if (Jvars.bad_compt) return 0;
		if (p.u1 == '\u00b0') return p.value / 360;
		if (p.u1 == 'm') return p.value * sqrt_e / Jvars.Lambda_fd;
		Bad("Length unit", "missing");
		return 0;
	}

	/**
	 * Parses a part: its type, values for the analysis and its size on the board. A bad part sets
	 * bad_compt and the message lines and is not used.
	 */
	static boolean Parse_Part(Jcompt tcompt) {
		Jvars.bad_compt = false;
		tcompt.parsed = false;
		tcompt.changed = false;
		tcompt.is_super = false;
		tcompt.number_of_con = 2;
		tcompt.con_space = 0;
		tcompt.alpha_c = tcompt.alpha_d = tcompt.alpha_co = tcompt.alpha_do = 0;
		tcompt.lngth = Jvars.widthZ0;
		tcompt.width = Jvars.widthZ0;
		tcompt.s_file = null;
		String text = tcompt.descript.substring(1).trim();
		if (text.isEmpty()) {
			tcompt.typ = ' ';
			return false;
		}
		tcompt.typ = text.charAt(0);
		Jpfun1.ComptParameters p = new Jpfun1.ComptParameters();
		switch (tcompt.typ) {
			case 't': {
				tcompt.zed = Impedance(tcompt, 1, p);
				if (Jvars.bad_compt) return false;
				tcompt.width = Jpfun1.widtht(tcompt.zed);
				// A line narrower than the board's resolution cannot be made.
				if (tcompt.width < Jvars.resln) Bad("Impedance", "too large");
				if (Jvars.bad_compt) return false;
				double sqrt_e = Math.sqrt(e_eff(tcompt.width));
				tcompt.wavelength = Length(tcompt, 2, p, sqrt_e);
				if (Jvars.bad_compt) return false;
				if (p.alt_param) {
					Jvars.x_sweep.init_element(tcompt, ' ', p.prefix, p.u1);
					Jvars.x_sweep.Load_Prop_Const(sqrt_e / Jvars.Lambda_fd, 0);
				}
				tcompt.lngth = tcompt.wavelength * Jvars.Lambda_fd / sqrt_e;
				if (Jpfun1.super_line(tcompt)) {
					tcompt.is_super = true;
					tcompt.alpha_c = Jvars.Rs_at_fd / (tcompt.zed * tcompt.width);
					tcompt.alpha_d = alpha_diel(sqrt_e * sqrt_e);
				}
				break;
			}
			case 'c':
				Parse_Cline(tcompt, p);
				break;
			case 'l':
				Parse_Lumped(tcompt);
				break;
			case 'a':
			case 'x':
				Jpfun1.Get_Param(tcompt, 1, p);
				if (Jvars.bad_compt) return false;
				tcompt.zed = p.value;
				if (p.alt_param) Jvars.x_sweep.init_element(tcompt, tcompt.typ == 'a' ? 'a' : 't', p.prefix, p.u1);
				break;
			case 'd':
			case 'i':
				Read_Device(tcompt, text.substring(1).trim());
				break;
			default:
				Bad("Unknown part", "type " + tcompt.typ);
		}
		if (Jvars.bad_compt) return false;
		tcompt.lngth0 = tcompt.lngth;
		if (Jpfun1.Manhattan(tcompt)) {
			tcompt.lngth = Jvars.Manh_length;
			tcompt.width = Jvars.Manh_width;
			if (tcompt.typ == 'c') tcompt.con_space = 2 * Jvars.Manh_width;
		}
		tcompt.parsed = true;
		return true;
	}

	/**
	 * Coupled lines: even and odd impedances, length; width and gap from the board.
	 */
	private static void Parse_Cline(Jcompt tcompt, Jpfun1.ComptParameters p) {
		tcompt.zed = Impedance(tcompt, 1, p);
		if (Jvars.bad_compt) return;
		if (p.alt_param) Jvars.x_sweep.Load_Index(3);
		tcompt.zedo = Impedance(tcompt, 2, p);
		if (Jvars.bad_compt) return;
		if (p.alt_param) Jvars.x_sweep.Load_Index(4);
		if (tcompt.zed <= tcompt.zedo) {
			Bad("cline impedances", "can't be realized");
			return;
		}
		Jpfun1.LineValues lv = new Jpfun1.LineValues();
		Jpfun1.CLineEvenOdd eo = new Jpfun1.CLineEvenOdd();
		if (Jvars.stripline) {
			Jpfun1.w_s_stripline_cline(tcompt.zed, tcompt.zedo, lv);
			eo.ee = Jvars.er;
			eo.eo = Jvars.er;
		} else {
			double we = Jpfun1.widtht(0.5 * tcompt.zed) / Jvars.substrate_h;
			double wo = Jpfun1.widtht(0.5 * tcompt.zedo) / Jvars.substrate_h;
			if (Jvars.bad_compt) return;
			Jpfun1.w_s_microstrip_cline(we, wo, lv);
			if (Jvars.bad_compt) return;
			Jpfun1.ere_even_odd(lv.width, lv.space, eo);
		}
		tcompt.width = lv.width * Jvars.substrate_h;
		tcompt.con_space = tcompt.width + lv.space * Jvars.substrate_h;
		tcompt.u_even = Math.sqrt(eo.ee);
		tcompt.u_odd = Math.sqrt(eo.eo);
		// The length is that of the mean of the two modes.
		double sq = 0.5 * (tcompt.u_even + tcompt.u_odd);
		double l = Length(tcompt, 3, p, sq);
		if (Jvars.bad_compt) return;
		if (p.alt_param) {
			Jvars.x_sweep.init_element(tcompt, ' ', p.prefix, p.u1);
			if (p.u1 == 'm') Jvars.x_sweep.Load_Prop_Const(tcompt.u_even / Jvars.Lambda_fd, tcompt.u_odd / Jvars.Lambda_fd);
			else Jvars.x_sweep.Load_Prop_Const(tcompt.u_even / sq, tcompt.u_odd / sq);
		}
		tcompt.wavelength = l * tcompt.u_even / sq;
		tcompt.wavelengtho = l * tcompt.u_odd / sq;
		tcompt.lngth = l * Jvars.Lambda_fd / sq;
		tcompt.number_of_con = 4;
		if (Jpfun1.super_line(tcompt)) {
			tcompt.is_super = true;
			tcompt.alpha_c = Jvars.Rs_at_fd / (tcompt.zed * tcompt.width);
			tcompt.alpha_co = Jvars.Rs_at_fd / (tcompt.zedo * tcompt.width);
			tcompt.alpha_d = alpha_diel(eo.ee);
			tcompt.alpha_do = alpha_diel(eo.eo);
		}
	}

	/**
	 * Lumped element: zed, zedo and wavelength hold R, X+ and X- normalised to Z0 (G, B+ and B-
	 * for an admittance).
	 */
	private static void Parse_Lumped(Jcompt tcompt) {
		Jpfun1.LumpedParams p = new Jpfun1.LumpedParams();
		Jpfun1.Get_Lumped_Params(tcompt, p);
		if (Jvars.bad_compt) return;
		tcompt.admittance = "sSyY".indexOf(p.u) >= 0;
		double k = p.u == '\u03a9' ? 1 / Jvars.Z0 : (p.u == 's' || p.u == 'S') ? Jvars.Z0 : 1;
		tcompt.zed = k * p.value[0];
		tcompt.zedo = k * p.value[1];
		tcompt.wavelength = k * p.value[2];
		if (p.value[3] > 0) tcompt.lngth = p.value[3];
		if (p.alt_param) {
			// The term with the '?': a sign and j before it, a prefix and F or H after its number.
			String d = tcompt.descript;
			int q = d.indexOf('?');
			int b = q - 1;
			while (b > 0 && d.charAt(b) == ' ')
				b--;
			boolean j = d.charAt(b) == 'j';
			while (j && --b > 0 && d.charAt(b) == ' ')
				;
			boolean negative = j && d.charAt(b) == '-';
			int a = q + 1;
			while (a < d.length() && ".,0123456789 ".indexOf(d.charAt(a)) >= 0)
				a++;
			char prefix = ' ';
			if (a + 1 < d.length() && Jpfun1.isIn(d.charAt(a), Jconstants.Eng_Dec_Mux) && "FHm".indexOf(d.charAt(a + 1)) >= 0)
				prefix = d.charAt(a++);
			char id = a < d.length() && "FH".indexOf(d.charAt(a)) >= 0 ? d.charAt(a) : (j ? 'j' : ' ');
			Jvars.x_sweep.init_element(tcompt, id, prefix, p.u);
			if (id == 'F') Jvars.x_sweep.Load_Index(tcompt.admittance ? 2 : 3);
			else if (id == 'H') Jvars.x_sweep.Load_Index(tcompt.admittance ? 3 : 2);
			else Jvars.x_sweep.Load_Index(j ? (negative ? 3 : 2) : 1);
		}
	}

	/**
	 * Reads a device file laid out like the \s section: a header naming the Sij columns, then rows
	 * of f and magnitude/angle pairs.
	 */
	private static void Read_Device(Jcompt tcompt, String name) {
		if (!new File(name).isFile()) {
			Bad("Device file", "not found");
			Jvars.message[2] = name;
			return;
		}
		int n = 0;
		int[][] col = null;
		Js_param last = null;
		try (Scanner f = new Scanner(new File(name), "UTF-8")) {
			while (f.hasNextLine()) {
				String[] tok = f.nextLine().trim().split("\\s+");
				if (tok[0].isEmpty() || tok[0].charAt(0) == '\\' || tok[0].charAt(0) == '{') continue;
				if (col == null) {
					n = (int) Math.round(Math.sqrt(tok.length - 1));
					col = new int[tok.length - 1][2];
					for (int k = 1; k < tok.length; k++) {
						col[k - 1][0] = tok[k].charAt(1) - '1';
						col[k - 1][1] = tok[k].charAt(2) - '1';
					}
					if (n * n != tok.length - 1 || n < 1 || n > (tcompt.typ == 'i' ? 8 : 9)) break;
					continue;
				}
				Js_param row = new Js_param();
				row.f = Jpfrw.parseDouble(tok[0]);
				row.s = new JTComplex[n][n];
				for (int k = 0; k < col.length; k++) {
					double mag = Jpfrw.parseDouble(tok[2 * k + 1]);
					double ang = Math.toRadians(Jpfrw.parseDouble(tok[2 * k + 2]));
					row.s[col[k][0]][col[k][1]] = new JTComplex(mag * Math.cos(ang), mag * Math.sin(ang));
				}
				if (last == null) tcompt.s_file = row;
				else last.next_s = row;
				last = row;
			}
		} catch (Exception e) {
			last = null;
		}
		if (last == null) {
			Bad("Bad device file", name);
			return;
		}
		tcompt.number_of_con = tcompt.typ == 'i' ? n + 1 : n;
		tcompt.lngth = Jvars.widthZ0 * Math.max(1, tcompt.number_of_con - 1);
	}

	/**
	 * Clears the layout to the four external ports: 1 and 4 on the left edge, 2 and 3 on the
	 * right, c apart about the middle. The cursor goes to port 1, facing east.
	 */
	static void Erase_Layout(Jvars1 vars1) {
		vars1.net_start = null;
		for (int n = 4; n >= 1; n--) {
			Jnet port = new Jnet();
			port.node = true;
			port.xr = (n == 2 || n == 3) ? Jvars.bmax : 0;
			port.yr = 0.5 * Jvars.bmax + ((n == 1 || n == 2) ? -0.5 : 0.5) * Jvars.con_sep;
			port.con_start = new Jconn();
			port.con_start.port_type = n;
			port.con_start.net = port;
			port.next_net = vars1.net_start;
			vars1.net_start = port;
			Jvars.portnet[n] = port;
		}
		for (Jcompt tcompt = vars1.part_start; tcompt != null; tcompt = tcompt.next_compt)
			tcompt.used = 0;
		Jvars.cnet = Jvars.portnet[1];
		Jvars.dirn = 2;
	}

	private static Jnet Last_Net(Jvars1 vars1) {
		Jnet tnet = vars1.net_start;
		while (tnet.next_net != null)
			tnet = tnet.next_net;
		return tnet;
	}

	/**
	 * The node on grid cell (xi, yi), made there when there is none.
	 */
	private static Jnet Node_At(Jvars1 vars1, double x, double y) {
		for (Jnet tnet = vars1.net_start; tnet != null; tnet = tnet.next_net)
			if (tnet.node && Math.round(tnet.xr / Jvars.csx) == Jvars.xi && Math.round(tnet.yr / Jvars.csy) == Jvars.yi)
				return tnet;
		Jnet tnet = new Jnet();
		tnet.node = true;
		tnet.xr = x;
		tnet.yr = y;
		Last_Net(vars1).next_net = tnet;
		return tnet;
	}

	/**
	 * The n-th node from net_start, as node_number counts them; null if there is none.
	 */
	static Jnet Nth_Node(Jvars1 vars1, int n) {
		for (Jnet tnet = vars1.net_start; tnet != null; tnet = tnet.next_net)
			if (tnet.node && --n == 0) return tnet;
		return null;
	}

	private static byte Reverse(byte d) {
		return (byte) (d == 1 ? 8 : d == 8 ? 1 : d == 2 ? 4 : 2);
	}

	/**
	 * The connection at the other end of the line that connection i belongs to.
	 */
	static int Other_End(Jcompt tcompt, int i) {
		return tcompt.typ == 'c' ? i ^ 1 : tcompt.number_of_con - 1 - i;
	}

	/**
	 * Draws part tcompt from the cursor's node in direction dirn and moves the cursor to its far
	 * end. A blank or bad part, or one that leaves the board, gives a message and draws nothing.
	 */
	private static boolean Add_Part(DesignViewer view, Jvars1 vars1, Jcompt tcompt) {
		if (!tcompt.parsed) {
			Jvars.message[0] = "Part " + tcompt.descript.charAt(0);
			Jvars.message[1] = "is blank or bad";
			return false;
		}
		byte d = Jvars.dirn;
		int n = tcompt.number_of_con;
		Jnet part = new Jnet();
		part.com = tcompt;
		part.xr = Jvars.cnet.xr;
		part.yr = Jvars.cnet.yr;
		Jvars.compt1 = tcompt;
		Jpfun1.lengthxy(view, part);
		// increment_pos steps back against dirn after the first connection.
		Jvars.dirn = Reverse(d);
		double[] x = new double[n];
		double[] y = new double[n];
		int[] gx = new int[n];
		int[] gy = new int[n];
		boolean inside = true;
		for (int i = 0; i < n; i++) {
			Jpfun1.increment_pos(i);
			x[i] = Jvars.xm;
			y[i] = Jvars.ym;
			gx[i] = Jvars.xi;
			gy[i] = Jvars.yi;
			// An end may lie on an edge, within half a grid cell.
			double half = 0.5 * tcompt.width;
			double cell = 0.5 * Jvars.resln;
			inside &= Jpfun1.betweenr(0, x[i], Jvars.bmax, cell) && Jpfun1.betweenr(half, y[i], Jvars.bmax - half, cell)
					 || Jpfun1.betweenr(half, x[i], Jvars.bmax - half, cell) && Jpfun1.betweenr(0, y[i], Jvars.bmax, cell);
		}
		Jvars.dirn = d;
		if (!inside) {
			Jvars.message[0] = "Part " + tcompt.descript.charAt(0);
			Jvars.message[1] = "does not fit";
			Jvars.message[2] = "on the board";
			return false;
		}
		Last_Net(vars1).next_net = part;
		Jconn last = null;
		Jnet far = Jvars.cnet;
		for (int i = 0; i < n; i++) {
			Jconn con = new Jconn();
			con.conn_no = i;
			con.cxr = x[i];
			con.cyr = y[i];
			con.net = part;
			boolean near = tcompt.typ == 'c' ? (i & 1) == 0 : i == 0;
			boolean far_end = tcompt.typ == 'c' ? (i & 1) == 1 : i == n - 1 && n > 1;
			con.dir = near ? d : far_end ? Reverse(d) : 0;
			Jvars.xi = gx[i];
			Jvars.yi = gy[i];
			Jnet node = Node_At(vars1, x[i], y[i]);
			Jconn mate = new Jconn();
			mate.net = node;
			mate.mate = con;
			con.mate = mate;
			mate.next_con = node.con_start;
			node.con_start = mate;
			if (last == null) part.con_start = con;
			else last.next_con = con;
			last = con;
			if (i == Other_End(tcompt, 0)) far = node;
		}
		tcompt.used++;
		Jvars.cnet = far;
		return true;
	}

	/**
	 * Moves the cursor across a part that leaves its node in direction d.
	 */
	private static void Move_Across(byte d) {
		for (Jconn con = Jvars.cnet.con_start; con != null; con = con.next_con)
			if (con.mate != null && con.mate.dir == d) {
				int other = Other_End(con.mate.net.com, con.mate.conn_no);
				for (Jconn pcon = con.mate.net.con_start; pcon != null; pcon = pcon.next_con)
					if (pcon.conn_no == other) Jvars.cnet = pcon.mate.net;
				return;
			}
	}

	/**
	 * Carries out a key of the layout window; false when it did nothing.
	 */
	static boolean Layout_Key(DesignViewer view, Jvars1 vars1, char key) {
		switch (key) {
			case Jpuff.UP:
			case Jpuff.RIGHT:
			case Jpuff.LEFT:
			case Jpuff.DOWN:
				Jvars.dirn = (byte) (key == Jpuff.UP ? 1 : key == Jpuff.RIGHT ? 2 : key == Jpuff.LEFT ? 4 : 8);
				Move_Across(Jvars.dirn);
				return true;
			case '1':
			case '2':
			case '3':
			case '4':
				Jvars.cnet = Jvars.portnet[key - '0'];
				return true;
			case '=':
				Jvars.cnet.grounded = true;
				return true;
			case Jpuff.DELETE:
				Erase_Layout(vars1);
				return true;
			default:
				Jcompt tcompt = vars1.part_start;
				while (tcompt != null && tcompt.descript.charAt(0) != key)
					tcompt = tcompt.next_compt;
				return tcompt != null && Add_Part(view, vars1, tcompt);
		}
	}

	/**
	 * Draws the circuit again from key_list, at the sizes the parts have now.
	 */
	static void Redraw_Circuit(DesignViewer view, Jvars1 vars1) {
		Erase_Layout(vars1);
		for (int k = 0; k < Jvars.key_end; k++) {
			Jnet tnet = Nth_Node(vars1, Jvars.key_list[k].noden);
			if (tnet != null) Jvars.cnet = tnet;
			Layout_Key(view, vars1, Jvars.key_list[k].keyl);
		}
	}

	private static int px(double x) {
		return Jvars.spx + (int) Math.round(x * Jvars.sfx1);
	}

	private static int py(double y) {
		return Jvars.spy + (int) Math.round(y * Jvars.sfy1);
	}

	/**
	 * Fills the strip of width w between two points on its centre line.
	 */
	private static void Strip(DesignViewer view, double x1, double y1, double x2, double y2, double w, Color color) {
		double hx = Math.abs(x2 - x1) >= Math.abs(y2 - y1) ? 0 : 0.5 * w;
		double hy = hx == 0 ? 0.5 * w : 0;
		if (x1 == x2 && y1 == y2) hx = hy = 0.5 * w;
		int ax = px(Math.min(x1, x2) - hx);
		int ay = py(Math.min(y1, y2) - hy);
		Jpfun1.fill_box(view, ax, ay, Math.max(ax + 1, px(Math.max(x1, x2) + hx)), Math.max(ay + 1, py(Math.max(y1, y2) + hy)), color);
	}

	/**
	 * Draws the layout window: the board, its ports, the parts, grounded nodes and the cursor.
	 */
	static void Draw_Layout(DesignViewer view, Jvars1 vars1) {
		Jpfun1.clear_window(view, Jvars.xmin[0], Jvars.ymin[0], Jvars.xmax[0] + 1, Jvars.ymax[0]);
		Jpfun1.draw_box(view, px(0), py(0), px(Jvars.bmax), py(Jvars.bmax), Jconstants.Lightgray);
		view.SetTextJustify(DesignViewer.CenterText, DesignViewer.CenterText);
		for (int n = 1; n <= 4; n++) {
			int x = px(Jvars.portnet[n].xr);
			int y = py(Jvars.portnet[n].yr);
			int out = Jvars.portnet[n].xr == 0 ? -8 : 8;
			Jpfun1.puff_draw(view, x, y, x + out, y, Jconstants.Lightgray);
			view.OutTextXY(x + 2 * out, y, (char) ('0' + n));
		}
		view.SetTextJustify(DesignViewer.LeftText, DesignViewer.BottomText);
		for (Jnet tnet = vars1.net_start; tnet != null; tnet = tnet.next_net) {
			if (tnet.node) {
				if (tnet.grounded) for (int k = 0; k < 3; k++)
					Jpfun1.puff_draw(view, px(tnet.xr) - 6 + 2 * k, py(tnet.yr) + 3 + 2 * k, px(tnet.xr) + 6 - 2 * k, py(tnet.yr) + 3 + 2 * k, Jconstants.LightGreen);
				continue;
			}
			Jcompt tcompt = tnet.com;
			Color color = tcompt.typ == 't' || tcompt.typ == 'c' ? Jconstants.LightRed : Jconstants.LightMagenta;
			Jconn[] con = new Jconn[tcompt.number_of_con];
			for (Jconn tcon = tnet.con_start; tcon != null; tcon = tcon.next_con)
				con[tcon.conn_no] = tcon;
			for (int i = 0; i < con.length; i++) {
				int o = Other_End(tcompt, i);
				if (o >= i) Strip(view, con[i].cxr, con[i].cyr, con[o].cxr, con[o].cyr, tcompt.width, color);
			}
		}
		Jpfun1.draw_box(view, px(Jvars.cnet.xr) - 3, py(Jvars.cnet.yr) - 3, px(Jvars.cnet.xr) + 3, py(Jvars.cnet.yr) + 3, Jconstants.Yellow);
	}
}
