package lib;

import java.io.Serializable;

/**
 * A net of the layout: a node where part ends meet, or a part placed on the board.
 */
final class Jnet implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The part of a part net; null for a node.
	 */
	Jcompt com;
	boolean node;
	/**
	 * A grounded node shorts every port at it.
	 */
	boolean grounded;
	/**
	 * Reference point in mm: a node's place, or where a part starts.
	 */
	double xr;
	double yr;
	Jconn con_start;
	Jnet next_net;
}
