/*
 * Defines text-resource keys for menus, messages and titles. Each is a constant whose value
 * repeats its field name, so callers pass these names as lookup keys rather than display text.
 */
package res;

public final class TxtRes {
    public static final String AppName = "AppName";
    public static final String MenuExit ="MenuExit";
    public static final String MenuFile ="MenuFile";
    public static final String MenuNew ="MenuNew";
    public static final String MenuOpen ="MenuOpen";
    public static final String MenuSave ="MenuSave";
    public static final String MenuSaveAs ="MenuSaveAs";
	public static final String MsgError ="MsgError";
    public static final String MsgExit ="MsgExit";
    public static final String MsgMem2 ="MsgMem2";
    public static final String MsgNoMemL1 ="MsgNoMemL1";
    
    public static final String MsgNoMemL2P1 ="MsgNoMemL2P1";
    public static final String TtlErr ="TtlErr";
}
