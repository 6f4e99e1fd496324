package lib;

/**
 * A point of a smoothed curve; Jvars holds the ends of the list.
 */
final class Jspline_param {
}
