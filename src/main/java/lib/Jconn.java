package lib;

import java.io.Serializable;

/**
 * A connection to the net.
 *
 */
final class Jconn implements Serializable {

	private static final long serialVersionUID = 1L;

	int port_type;
	int conn_no;
	double cxr;
	double cyr;
	byte dir;
	Jnet net;
	Jconn next_con;
	Jconn mate;
	Js_param s_start;

	/**
	 * Connection description.
	 */
	@Override
	public String toString() {
		// Shows only port type and number, so printing never walks the net, mate or next_con
		// links.
		return "Con: {port: " + port_type + ", no:" + conn_no + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
