package lib;

import gui.DesignViewer;

/**
 * Sweep of a single part parameter.
 *
 */
final class JSweep {

	Jcompt element; // the swept component.
	char id; // sweep parameter id.
	char prefix; // engineering prefix.
	char units; // units of the swept value.
	String part_label; // For part label.
	String unit_label; // For unit label.
	double prop_const1; // For plots their multiplier for wavelength.
	double prop_const2; // For plots their multiplier for wavelength.
	int index; // Which value to sweep.
	double Omega0; // For freq sweep.
	double new_value;
	/**
	 * Only one component may be swept at a time; used marks the slot as taken.
	 */
	boolean used;

	/**
	 * Also clears the global Jvars.Alt_Sweep flag.
	 */
	void Init_Use() {
		element = null;
		used = false;
		Jvars.Alt_Sweep = false;
		unit_label = ""; //$NON-NLS-1$
		index = 0;
	}

	private static final char[] potential_units = new char[] {
			'\u00b0', '\u03a9', 'm', 'h', 's', 'S', 'z', 'Z', 'y', 'Y', 'Q'
	};

	/**
	 * The first call records the sweep. A second call releases both components and reports a bad
	 * parts list.
	 */
	void init_element(Jcompt tcompt, char in_id, char in_prefix, char in_unit) {

		if (!used) {
			used = true;
			element = tcompt;
			id = in_id;
			prefix = in_prefix;
			// Angular design frequency: 2π times design_freq scaled by Eng_Prefix(freq_prefix).
			Omega0 = 2 * Math.PI * Jvars.design_freq * Jpfun1.Eng_Prefix(Jvars.freq_prefix);
			units = in_unit;
			Jvars.Alt_Sweep = true;
			tcompt.sweep_compt = true;
			// Throws if descript is empty.
			part_label = "Part " + tcompt.descript.charAt(0); //$NON-NLS-1$
			// Label = ["j"] + [prefix, if in Eng_Dec_Mux] + suffix. The suffix is id F/H, "dB" for
			// 'a', "n:1" for 't', else units if listed.
			if (Jpfun1.isIn(prefix, Jconstants.Eng_Dec_Mux)) unit_label = String.valueOf(prefix);
			else unit_label = ""; //$NON-NLS-1$
			if (id == 'j') unit_label = "j" + unit_label; //$NON-NLS-1$

			if ((id == 'F') || (id == 'H')) unit_label += id;
			else if (id == 'a') unit_label += "dB"; //$NON-NLS-1$
			else if (id == 't') unit_label += "n:1"; //$NON-NLS-1$
			else if (Jpfun1.isIn(units, potential_units)) unit_label += units;
		} else {
			// Must come before Init_Use(), which sets element to null.
			element.changed = true;

			// Only one sweep parameter is allowed; the data of the sweep is no longer drawn or saved.
			Init_Use();
			Jvars.filled_OK = false;
			tcompt.sweep_compt = false;
			Jvars.bad_compt = true;
			Jvars.message[0] = "Parts list has"; //$NON-NLS-1$
			Jvars.message[1] = "multiple sweep"; //$NON-NLS-1$
			Jvars.message[2] = "parameters"; //$NON-NLS-1$
		}
	}

	/**
	 * Releases the sweep, and its data, once the swept component has been edited.
	 */
	void Check_Reset(Jcompt tcompt) {
		if ((element == tcompt) && tcompt.changed) {
			Init_Use();
			Jvars.filled_OK = false;
			tcompt.sweep_compt = false;
		}
	}

	void Label_Axis(DesignViewer view) {
		final String label_string = part_label + " : " + unit_label; //$NON-NLS-1$
		final int label_lngth = label_string.length();
		// Centres the label: a 12-character label starts 6 columns left of the anchor plus 2.
		view.GotoXY(Jvars.x_y_plot_text[4][0] + 2 - (label_lngth >>> 1), Jvars.x_y_plot_text[4][1]);
		view.Write(label_string);
	}

	void Label_Plot_Box(DesignViewer view) {
		view.GotoXY(Jvars.xmin[1], Jvars.ymin[1] + 2);
		view.Write(part_label);
		view.GotoXY(Jvars.xmin[1] + 17, Jvars.ymin[1] + 2);
		view.Write(unit_label);

		// Labels of up to 2 characters get 3 - len trailing spaces (0→3, 1→2, 2→1); longer ones
		// get none.
		int len = unit_label.length();
		if (len <= 2) {
			len = 2 - len;
			for (int i = 0; i <= len; i++) {
				view.Write(" "); //$NON-NLS-1$
			}
		}
	}

	void Load_Prop_Const(double prop_consta, double prop_constb) {
		prop_const1 = prop_consta;
		prop_const2 = prop_constb;
	}

	void Load_Index(int i) {
		index = i;

		// Prepend a minus sign:
		if ((id == 'j') && (index == 3)) unit_label = "-" + unit_label; //$NON-NLS-1$
	}

	void Load_Data(double sweep_data) {

		new_value = sweep_data * Jpfun1.Eng_Prefix(prefix);
		// Zero becomes 1e-37 so 1/x, Z0/x and Q-based divisions below stay finite.
		if (new_value == 0) new_value = 1.0e-37;

		switch (element.typ) {
		case 'a':
		case 'x':
			element.zed = new_value;
			break;

		case 'l':

			// Frequency sweep of a lumped element:
			if ((id == 'F') || (id == 'H')) {
				if (index == 2)
					// When F is changed, we must change
					// L and C values inversely.

					new_value = Omega0 * new_value;
				else if (index == 3)
					new_value = 1.0 / (Omega0 * new_value);
			}

			// Ohms are normalised by Z0 and siemens multiplied by it.
			switch (units) {
			case '\u03a9': // Ohms.
				new_value /= Jvars.Z0;
				break;

			case 'S':
			case 's':
				new_value *= Jvars.Z0;
				break;

			default:
				break;
			}

			// Set the component values:
			switch (index) {
			case 1:
				element.zed = new_value;
				break;

			case 2:
				element.zedo = new_value;
				break;

			case 3:
				element.wavelength = -new_value;
				break;

			default:
				break;
			}
			break;

		case 't':
		case 'q':

			switch (units) {
			case 'H':
			case 'h':
				element.wavelength = new_value * prop_const1;
				break;

			case 's':
			case 'S':
				element.zed = 1.0 / new_value;
				break;

			case 'y':
			case 'Y':
				element.zed = Jvars.Z0 / new_value;
				break;

			case 'z':
			case 'Z':
				element.zed = Jvars.Z0 * new_value;
				break;

			case '\u03a9': // Ohms.
				element.zed = new_value;
				break;

			case '\u00b0': // Degrees.
				element.wavelength = new_value / 360.0;
				break;

			case 'm':
				element.wavelength = 1000 * new_value * prop_const1;
				break;
			case 'Q':
				// Loss from the quality factor:
				element.alpha_c = Math.PI * element.wavelength / (new_value * element.lngth0);
				element.alpha_d = 0;
				break;

			default:
				break;
			}
			break;

		case 'c':

			switch (units) {

			case 'Z': // Z zed
			case 'z':
				new_value = Jvars.Z0 * new_value;
				break;

			case 'y':
			case 'Y': // Y yed
				new_value = Jvars.Z0 / new_value;
				break;

			case 's':
			case 'S': // Siemens
				new_value = 1.0 / new_value;
				break;

			case '\u00b0': // Degrees.
				element.wavelength = new_value * prop_const1 / 360.0;
				element.wavelengtho = new_value * prop_const2 / 360.0;
				break;

			case 'h':
			case 'H':
				element.wavelength = new_value * prop_const1;
				element.wavelengtho = new_value * prop_const2;
				break;

			case 'm':
				element.wavelength = 1000 * new_value * prop_const1;
				element.wavelengtho = 1000 * new_value * prop_const2;
				break;
			default:
				break;
			}

			// Indices 1 and 2 set one impedance and the other to Z0²/value. Example: Z0 50, value
			// 25 gives 100. Below 1e-17 the other is capped at √1e37 ≈ 3.16e18.
			switch (index) {
			case 1:
				element.zed = new_value;
				if (new_value > 1.0e-17) element.zedo = Jvars.Z0 * Jvars.Z0 / new_value;
				else element.zedo = Math.sqrt(1.0e37);
				break;

			case 2:
				element.zedo = new_value;
				if (new_value > 1.0e-17) element.zed = Jvars.Z0 * Jvars.Z0 / new_value;
				else element.zed = Math.sqrt(1.0e37);
				break;

			case 3:
				element.zed = new_value;
				break;

			case 4:
				element.zedo = new_value;
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}
}
