package lib;

import java.awt.Color;

/**
 * Constants shared by the screen, the parts and the plots.
 */
final class Jconstants {

	/**
	 * The engineering prefixes that Jpfun1.Eng_Prefix knows.
	 */
	static final char[] Eng_Dec_Mux = {'a', 'f', 'p', 'n', '\u03bc', 'm', 'k', 'M', 'G', 'T', 'P', 'E'};

	static final Color Yellow = new Color(255, 255, 85);
	static final Color Lightgray = new Color(170, 170, 170);
	static final Color LightCyan = new Color(85, 255, 255);
	static final Color LightMagenta = new Color(255, 85, 255);
	static final Color LightGreen = new Color(85, 255, 85);
	static final Color LightRed = new Color(255, 85, 85);
	static final Color Brown = new Color(170, 85, 0);
	static final Color Blue = new Color(0, 0, 170);

	/**
	 * The colour of each of the four S-parameter curves.
	 */
	static final Color[] s_color = {Yellow, LightCyan, LightMagenta, LightGreen};
}
