/*
 * Holds a mutable complex number as real part r and imaginary part i. The static helpers write
 * each result into a target passed as the first argument rather than returning a new object, so
 * callers can reuse their instances.
 */
package lib;

import java.io.Serializable;
import java.util.Locale;

/**
 * A mutable complex number with static arithmetic helpers.
 */
final class JTComplex implements Serializable {

	private static final long serialVersionUID = 1L;

	double r;
	double i;

	JTComplex() {}

	JTComplex(double real, double imag) {
		r = real;
		i = imag;
	}

	/**
	 * The complex number in polar form : modulus and phase.
	 */
	@Override
	public String toString() {
		return String.format(Locale.US, "%.5f %.1f\u00b0", co_mag(this), Jpfun1.atan2(r, i)); //$NON-NLS-1$
	}

	/**
	 * Product: vu = vX * vY.
	 */
	static void prp(JTComplex vu, JTComplex vX, JTComplex vY) {
		// The target must be a different object from the operands here and in supr and diffpr,
		// because vu.r is overwritten before vu.i reads the operands' real parts.
		vu.r = vX.r * vY.r - vX.i * vY.i;
		vu.i = vX.r * vY.i + vX.i * vY.r;
	}

	static void supr(JTComplex vu, JTComplex vX, JTComplex vY) { // Add product
		vu.r = vu.r + vX.r * vY.r - vX.i * vY.i;
		vu.i = vu.i + vX.r * vY.i + vX.i * vY.r;
	}

	static void diffpr(JTComplex vu, JTComplex vX, JTComplex vY) { // product deduction
		vu.r = vu.r - vX.r * vY.r + vX.i * vY.i;
		vu.i = vu.i - vX.r * vY.i - vX.i * vY.r;
	}

	static void co(JTComplex co, double s, double t) {
		co.r = s;
		co.i = t;
	}

	static void di(JTComplex di, JTComplex s, JTComplex t) {
		di.r = s.r - t.r;
		di.i = s.i - t.i;
	}

	static void su(JTComplex su, JTComplex s, JTComplex t) {
		su.r = s.r + t.r;
		su.i = s.i + t.i;
	}

	static void rc(JTComplex rc, JTComplex z) { // Reciprocal
		// A zero input gives 0 rather than infinity. For example, 1+1i has mag 2, so the result is
		// 0.5-0.5i.
		double mag = (z.r * z.r) + (z.i * z.i);
		if (mag == 0.0) {
			rc.r = 0.0;
			rc.i = 0.0;
		} else {
			rc.r = z.r / mag;
			rc.i = -z.i / mag;
		}
	}

	static void sm(JTComplex sm, double s, JTComplex t) {
		sm.r = s * t.r;
		sm.i = s * t.i;
	}

	static double co_mag(JTComplex z) {
		return Math.hypot(z.r, z.i);
	}

	static void Equate_Zs(JTComplex z1, JTComplex z2) {
		z1.r = z2.r;
		z1.i = z2.i;
	}
}
