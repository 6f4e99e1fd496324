/*
 * Defines image-resource keys as constants whose values equal their own field names, for use as
 * lookup strings.
 */
package res;

public final class ImgRes {
	public static final String IcoApp ="IcoApp";
    public static final String IcoExit ="IcoExit";
    public static final String IcoFileNew ="IcoFileNew";
    public static final String IcoFileOpen ="IcoFileOpen";
    public static final String IcoFileSave ="IcoFileSave";
    public static final String IcoFileSaveAs ="IcoFileSaveAs";
}
