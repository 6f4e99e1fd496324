package lib;

import gui.DesignViewer;

import java.util.IdentityHashMap;

/**
 * Analysis of the drawn circuit: its S-parameters at the external ports, normalised to zd, at
 * each frequency (or each value of the sweep parameter) of the plot.
 */
final class Janalysis {

	private static JTComplex div(double ar, double ai, double br, double bi) {
		double m = br * br + bi * bi;
		return new JTComplex((ar * br + ai * bi) / m, (ai * br - ar * bi) / m);
	}

	/**
	 * S11 and S21 of a line of normalised impedance z, electrical length theta (radians) and loss
	 * (nepers).
	 */
	private static JTComplex[] Line_S(double z, double theta, double loss) {
		double shr = Jpfun1.sinh(loss) * Math.cos(theta);
		double shi = Jpfun1.cosh(loss) * Math.sin(theta);
		double dr = 2 * z * Jpfun1.cosh(loss) * Math.cos(theta) + (z * z + 1) * shr;
		double di = 2 * z * Jpfun1.sinh(loss) * Math.sin(theta) + (z * z + 1) * shi;
		return new JTComplex[] {div((z * z - 1) * shr, (z * z - 1) * shi, dr, di), div(2 * z, 0, dr, di)};
	}

	/**
	 * A symmetrical two-port from its S11 and S21, with S22 given.
	 */
	private static JTComplex[][] Two_Port(JTComplex s11, JTComplex s21, JTComplex s22) {
		return new JTComplex[][] {{s11, s21}, {s21, s22}};
	}

	/**
	 * The S-matrix of a part at f = r * fd; null when a device has no data there.
	 */
	static JTComplex[][] Part_S(DesignViewer view, Jcompt tcompt, double r) {
		switch (tcompt.typ) {
			case 't': {
				JTComplex[] s = Line_S(tcompt.zed / Jvars.Z0, 2 * Math.PI * tcompt.wavelength * r,
						(tcompt.alpha_c * Math.sqrt(r) + tcompt.alpha_d * r) * tcompt.lngth0);
				return Two_Port(s[0], s[1], s[0]);
			}
			case 'c': {
				// Even and odd modes; 0 and 2 are the ends of lines A and B on one side, 1 and 3 on
				// the other.
				JTComplex[] e = Line_S(tcompt.zed / Jvars.Z0, 2 * Math.PI * tcompt.wavelength * r,
						(tcompt.alpha_c * Math.sqrt(r) + tcompt.alpha_d * r) * tcompt.lngth0);
				JTComplex[] o = Line_S(tcompt.zedo / Jvars.Z0, 2 * Math.PI * tcompt.wavelengtho * r,
						(tcompt.alpha_co * Math.sqrt(r) + tcompt.alpha_do * r) * tcompt.lngth0);
				JTComplex refl = new JTComplex(), thru = new JTComplex(), coup = new JTComplex(), isol = new JTComplex();
				JTComplex.su(refl, e[0], o[0]);
				JTComplex.su(thru, e[1], o[1]);
				JTComplex.di(coup, e[0], o[0]);
				JTComplex.di(isol, e[1], o[1]);
				JTComplex.sm(refl, 0.5, refl);
				JTComplex.sm(thru, 0.5, thru);
				JTComplex.sm(coup, 0.5, coup);
				JTComplex.sm(isol, 0.5, isol);
				return new JTComplex[][] {{refl, thru, coup, isol}, {thru, refl, isol, coup}, {coup, isol, refl, thru},
						{isol, coup, thru, refl}};
			}
			case 'l': {
				// z = R + j(X+ r + X- / r) in series; an admittance likewise.
				double zr = tcompt.zed;
				double zi = tcompt.zedo * r + (tcompt.wavelength == 0 ? 0 : tcompt.wavelength / r);
				if (tcompt.admittance) {
					JTComplex s11 = div(1, 0, 1 + 2 * zr, 2 * zi);
					return Two_Port(s11, div(2 * zr, 2 * zi, 1 + 2 * zr, 2 * zi), s11);
				}
				JTComplex s11 = div(zr, zi, zr + 2, zi);
				return Two_Port(s11, div(2, 0, zr + 2, zi), s11);
			}
			case 'a':
				return Two_Port(new JTComplex(), new JTComplex(Math.pow(10, -tcompt.zed / 20), 0), new JTComplex());
			case 'x': {
				double n2 = tcompt.zed * tcompt.zed;
				double s11 = (n2 - 1) / (n2 + 1);
				return Two_Port(new JTComplex(s11, 0), new JTComplex(2 * tcompt.zed / (n2 + 1), 0), new JTComplex(-s11, 0));
			}
			default:
				return Device_S(view, tcompt, r * Jvars.design_freq);
		}
	}

	/**
	 * A device's S-matrix at f, linear between the rows of its file; 'i' adds the common terminal.
	 */
	private static JTComplex[][] Device_S(DesignViewer view, Jcompt tcompt, double f) {
		Js_param a = tcompt.s_file;
		while (a.next_s != null && a.next_s.f < f)
			a = a.next_s;
		Js_param b = a.next_s == null ? a : a.next_s;
		if (f < a.f || f > b.f) {
			Jvars.message[0] = "Frequency outside";
			Jvars.message[1] = "the data of";
			Jvars.message[2] = "part " + tcompt.descript.charAt(0);
			return null;
		}
		double t = b.f == a.f ? 0 : (f - a.f) / (b.f - a.f);
		int n = a.s.length;
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 9; j++) {
				Jvars.sdevice[i][j] = new JTComplex();
				if (i < n && j < n)
					JTComplex.co(Jvars.sdevice[i][j], a.s[i][j].r + t * (b.s[i][j].r - a.s[i][j].r), a.s[i][j].i + t * (b.s[i][j].i - a.s[i][j].i));
			}
		if (tcompt.typ == 'i') Jpfun1.Indef_Matrix(view, Jvars.sdevice, n++);
		JTComplex[][] s = new JTComplex[n][n];
		for (int i = 0; i < n; i++)
			System.arraycopy(Jvars.sdevice[i], 0, s[i], 0, n);
		return s;
	}

	/**
	 * Solves a x = b in place for every column of b (complex, partial pivoting); the answer is left
	 * in b.
	 */
	private static void Solve(double[][] ar, double[][] ai, double[][] br, double[][] bi) {
		int n = ar.length;
		for (int c = 0; c < n; c++) {
			int p = c;
			for (int i = c + 1; i < n; i++)
				if (Math.hypot(ar[i][c], ai[i][c]) > Math.hypot(ar[p][c], ai[p][c])) p = i;
			double[][][] rows = {ar, ai, br, bi};
			for (double[][] m : rows) {
				double[] t = m[c];
				m[c] = m[p];
				m[p] = t;
			}
			for (int i = 0; i < n; i++) {
				if (i == c) continue;
				JTComplex q = div(ar[i][c], ai[i][c], ar[c][c], ai[c][c]);
				for (int j = c; j < n; j++) {
					double xr = ar[c][j], xi = ai[c][j];
					ar[i][j] -= q.r * xr - q.i * xi;
					ai[i][j] -= q.r * xi + q.i * xr;
				}
				for (int j = 0; j < br[0].length; j++) {
					double xr = br[c][j], xi = bi[c][j];
					br[i][j] -= q.r * xr - q.i * xi;
					bi[i][j] -= q.r * xi + q.i * xr;
				}
			}
		}
		for (int i = 0; i < n; i++)
			for (int j = 0; j < br[0].length; j++) {
				JTComplex q = div(br[i][j], bi[i][j], ar[i][i], ai[i][i]);
				br[i][j] = q.r;
				bi[i][j] = q.i;
			}
	}

	/**
	 * Analyses the layout for the chosen S-parameters at every point of the plot and fills the
	 * plot lists. False, with a message, when there is nothing to analyse.
	 */
	static boolean Analyse(DesignViewer view, Jvars1 vars1) {
		int[][] sij = new int[4][];
		for (int k = 0; k < 4; k++) {
			String d = Jvars.s_param_table[k].descript;
			if (d.length() == 3) {
				sij[k] = new int[] {d.charAt(1) - '0', d.charAt(2) - '0'};
			}
		}
		if (sij[0] == null && sij[1] == null && sij[2] == null && sij[3] == null) {
			Jvars.message[0] = "No S-parameter";
			Jvars.message[1] = "is chosen";
			return false;
		}
		// Number the part connections, part by part.
		IdentityHashMap<Jconn, Integer> index = new IdentityHashMap<>();
		int np = 0;
		for (Jnet tnet = vars1.net_start; tnet != null; tnet = tnet.next_net)
			if (!tnet.node) {
				for (Jconn tcon = tnet.con_start; tcon != null; tcon = tcon.next_con)
					index.put(tcon, np + tcon.conn_no);
				np += tnet.com.number_of_con;
			}
		if (np == 0) {
			Jvars.message[0] = "No circuit";
			Jvars.message[1] = "to analyse";
			return false;
		}
		for (int k = 0; k < 4; k++)
			if (sij[k] != null) for (int p : sij[k]) {
				Jconn tcon = Jvars.portnet[p].con_start;
				while (tcon != null && tcon.mate == null)
					tcon = tcon.next_con;
				if (tcon == null) {
					Jvars.message[0] = "Port " + p;
					Jvars.message[1] = "is not connected";
					return false;
				}
			}
		// Each node is an ideal junction of its m ports; a grounded one shorts them all. g[p] is
		// the junction's column for external port p, jpp its own reflection.
		double[][] G = new double[np][np];
		double[][] g = new double[5][np];
		double[] jpp = new double[5];
		for (Jnet tnet = vars1.net_start; tnet != null; tnet = tnet.next_net) {
			if (!tnet.node) continue;
			int m = 0;
			int port = 0;
			for (Jconn tcon = tnet.con_start; tcon != null; tcon = tcon.next_con) {
				m++;
				if (Jpfun1.betweeni(1, tcon.port_type, 4)) port = tcon.port_type;
			}
			double off = tnet.grounded ? 0 : 2.0 / m;
			double diag = tnet.grounded ? -1 : 2.0 / m - 1;
			for (Jconn c1 = tnet.con_start; c1 != null; c1 = c1.next_con)
				if (c1.mate != null) {
					int l = index.get(c1.mate);
					for (Jconn c2 = tnet.con_start; c2 != null; c2 = c2.next_con)
						if (c2.mate != null) G[l][index.get(c2.mate)] = c1 == c2 ? diag : off;
					g[port][l] = off;
				}
			jpp[port] = diag;
		}
		JSweep sweep = Jvars.x_sweep;
		boolean swept = Jvars.Alt_Sweep && sweep.element != null;
		Jcompt el = sweep.element;
		double[] saved = swept ? new double[] {el.zed, el.zedo, el.wavelength, el.wavelengtho, el.alpha_c, el.alpha_d} : null;
		Jplot_param[] cur = new Jplot_param[4];
		boolean ok = true;
		for (int pt = 0; pt <= Jvars.npts && ok; pt++) {
			double x = Jvars.fmin + Jvars.finc * pt;
			double r = x / Jvars.design_freq;
			if (swept) {
				sweep.Load_Data(x);
				r = 1;
			}
			double[][] mr = new double[np][np];
			double[][] mi = new double[np][np];
			double[][] br = new double[np][5];
			double[][] bi = new double[np][5];
			for (Jnet tnet = vars1.net_start; tnet != null && ok; tnet = tnet.next_net) {
				if (tnet.node) continue;
				JTComplex[][] s = Part_S(view, tnet.com, r);
				if (s == null) {
					ok = false;
					break;
				}
				int o = index.get(tnet.con_start) - tnet.con_start.conn_no;
				for (int k = 0; k < s.length; k++)
					for (int l = 0; l < s.length; l++) {
						for (int m = 0; m < np; m++) {
							mr[o + k][m] -= s[k][l].r * G[o + l][m];
							mi[o + k][m] -= s[k][l].i * G[o + l][m];
						}
						for (int m = 1; m < 5; m++) {
							br[o + k][m] += s[k][l].r * g[m][o + l];
							bi[o + k][m] += s[k][l].i * g[m][o + l];
						}
					}
			}
			if (!ok) break;
			for (int k = 0; k < np; k++)
				mr[k][k] += 1;
			Solve(mr, mi, br, bi);
			for (int k = 0; k < 4; k++) {
				if (sij[k] == null) continue;
				int q = sij[k][0];
				int p = sij[k][1];
				JTComplex s = new JTComplex(q == p ? jpp[q] : 0, 0);
				for (int m = 0; m < np; m++) {
					s.r += g[q][m] * br[m][p];
					s.i += g[q][m] * bi[m][p];
				}
				cur[k] = pt == 0 ? Jvars.plot_start[k] : cur[k].next_p;
				cur[k].x = s.r;
				cur[k].y = s.i;
				cur[k].filled = true;
			}
		}
		if (swept) {
			el.zed = saved[0];
			el.zedo = saved[1];
			el.wavelength = saved[2];
			el.wavelengtho = saved[3];
			el.alpha_c = saved[4];
			el.alpha_d = saved[5];
		}
		// The point at fd, when the frequencies hold it.
		int des = (int) Math.round((Jvars.design_freq - Jvars.fmin) / Jvars.finc);
		boolean at_fd = !swept && des >= 0 && des <= Jvars.npts
				&& Math.abs(Jvars.fmin + Jvars.finc * des - Jvars.design_freq) <= 1e-9 * Jvars.finc;
		for (int k = 0; k < 4; k++) {
			Jvars.s_param_table[k].calc = ok && sij[k] != null;
			Jvars.c_plot[k] = Jvars.s_param_table[k].calc ? cur[k] : null;
			Jvars.plot_end[k] = Jvars.c_plot[k];
			Jvars.plot_des[k] = null;
			if (Jvars.s_param_table[k].calc && at_fd) {
				Jvars.plot_des[k] = Jvars.plot_start[k];
				for (int i = 0; i < des; i++)
					Jvars.plot_des[k] = Jvars.plot_des[k].next_p;
			}
		}
		Jvars.filled_OK = ok;
		return ok;
	}
}
