package lib;

/**
 * A key of the layout window and the node it was pressed at, so that a circuit can be redrawn.
 */
final class Jkey_record {

	final char keyl;
	final int noden;

	Jkey_record(char keyl, int noden) {
		this.keyl = keyl;
		this.noden = noden;
	}
}
