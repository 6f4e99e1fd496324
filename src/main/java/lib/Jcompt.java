package lib;

import java.io.Serializable;

/**
 * A circuit component.
 */
final class Jcompt implements Serializable {

	private static final long serialVersionUID = 1L;

	double lngth;
	double width;
	double zed;
	double zedo;
	double alpha_c;
	double alpha_d;
	double alpha_co;
	double alpha_do;
	double lngth0;
	double wavelength;
	double wavelengtho;
	double zed_e0;
	double zed_o0;
	double zed_S_e0;
	double zed_S_o0;
	double e_eff_e0;
	double e_eff_o0;
	double u_even;
	double u_odd;
	double g_fac;
	double con_space;

	int spec_freq;
	int xp;
	int xmaxl;
	int x_block;
	int xorig;
	int yp;
	int number_of_con;
	int used;
	Js_param s_begin;
	Js_param s_file;
	Js_param s_ifile;
	Js_param f_file;
	boolean calc;
	/**
	 * When set on the swept component, JSweep.Check_Reset releases the sweep.
	 */
	boolean changed;
	boolean right;
	boolean is_super;
	/**
	 * A lumped element given as an admittance (S or y).
	 */
	boolean admittance;
	boolean parsed;
	boolean step;
	/**
	 * Set by JSweep while this component is the sweep target.
	 */
	boolean sweep_compt;
	Jcompt next_compt;
	Jcompt prev_compt;
	String descript;
	/**
	 * JSweep.Load_Data dispatches on 'a', 'x', 'l', 't', 'q' and 'c'; other types ignore sweep
	 * data.
	 */
	char typ;

	/**
	 * Component description.
	 */
	@Override
	public String toString() {
		// An unset descript prints as "null".
		return descript + ", type: " + typ; //$NON-NLS-1$
	}
}
