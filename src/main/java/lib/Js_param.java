package lib;

import java.io.Serializable;

/**
 * One row of a device file: frequency and the S-matrix there.
 */
final class Js_param implements Serializable {

	private static final long serialVersionUID = 1L;

	double f;
	JTComplex[][] s;
	Js_param next_s;
}
