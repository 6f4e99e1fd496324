package lib;

/**
 * One point of an S-parameter curve: real part x, imaginary part y.
 */
final class Jplot_param {

	double x;
	double y;
	boolean filled;
	Jplot_param next_p;
}
