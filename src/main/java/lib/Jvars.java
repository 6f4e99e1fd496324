/*
 * Holds state shared by the lib package as static fields of a package-private final class with no
 * methods, so any class in the package reads and writes them directly. Arrays with initializers
 * are created when the class first loads. Their object elements start as null, and every numeric
 * and boolean field starts at zero or false until other code assigns it.
 */
package lib;

import java.awt.Color;

final class Jvars{

static JTComplex co1=new JTComplex(1.0,0.0);
/**
 * A 9 by 9 grid whose elements stay null until code stores JTComplex values in them.
 */
static JTComplex[][] sdevice=new JTComplex[9][9];
static JSweep x_sweep=new JSweep();
static Jconn Conk;
static Jconn ccon;
static String sresln;
static int iji[][]=new int[16][2];
/**
 * Fixed capacity of 2000 entries, all null at first; an index of 2000 or more throws
 * ArrayIndexOutOfBoundsException.
 */
static Jkey_record[] key_list=new Jkey_record[2000];
static boolean[] board=new boolean[16];
static String [] s_key=new String[10];
static String [][] s_board=new String[12][2];
static Jcompt [] s_param_table=new Jcompt[4];
static int[] xvalo=new int[4];
static int[] yvalo=new int[4];
static int cross_dot_x,cross_dot_y;
static int[][] box_dot=new int[26][9];
static boolean[] box_filled=new boolean[8];
static Jnet[] portnet=new Jnet[5];
static boolean[] inp=new boolean[4];
static boolean[] out=new boolean[4];
static int[] si=new int[4];
static int[] sj=new int[4];
static Jnet[] Mate_Node=new Jnet[4];
/**
 * Starts as three empty strings rather than nulls, so its elements can be read before anything is
 * assigned.
 */
static String[] message={"","",""};
/**
 * xmin, ymin, xmax and ymax are parallel arrays of 12 zeros each, so one index selects the
 * matching bounds in all four.
 */
static int[] xmin=new int[12];
static int[] ymin=new int[12];
static int[] xmax=new int[12];
static int[] ymax=new int[12];
static int centerx,centery,rad;
static int Max_Text_X,Max_Text_Y;
static double yf;
static int[][] x_y_plot_text=new int[6][2];
static int[] filename_position=new int[3];
static int[] checking_position=new int[2];
static int[] layout_position=new int[2];
static String puff_file,net_file,dev_file;
static Jcompt[] command_f=new Jcompt[4];
static Jcompt[] window_f=new Jcompt[4];
static Jspline_param spline_start,spline_end;
static byte dirn;
static String name,network_name;
static char key,key_o,chs,previous_key,freq_prefix;
static Jplot_param[] plot_start=new Jplot_param[4];
static Jplot_param[] plot_end=new Jplot_param[4];
static Jplot_param[] c_plot=new Jplot_param[4];
static Jplot_param[] plot_des=new Jplot_param[4];
static double fmin,finc,Z0,rho_fac,q_fac,resln,sfx1,sfy1,xrold;
static double yrold,sigma,sxmax,sxmin;
static double symax,symin,reduction,er,bmax,substrate_h,con_sep,freq,design_freq,Rs_at_fd,Lambda_fd;
static double xm,ym,psx,psy,csx,csy,artwork_cor,miter_fraction,widthZ0,lengthxm,lengthym,Manh_length,Manh_width;
static double conductivity,loss_tangent,metal_thickness,surface_roughness;
static int cwidthxZ02,cwidthyZ02,pwidthxZ02,pwidthyZ02;
static Color message_color;
static int key_i,key_end,xi,xii,yi,yii,window_number;
static short ptmax;
static int spx,spy,spp,display,Art_Form,xpt,npts,cx,cx3,min_ports,imin;
static short OrigMode;
static boolean blackwhite,read_kbd,board_read,insert_key,step_fn;
static boolean stripline,update_key,spline_in_rect,spline_in_smith;
static boolean Laser_Art,filled_OK,admit_chart,circuit_changed,board_changed;
static boolean marker_OK,bad_compt,action,demo_mode,help_displayed;
static boolean port_dirn_used,Extra_Parts_Used,Large_Parts,Large_Smith,Alt_Sweep,Manhattan_Board,missing_part;
/**
 * These references, like cnet, netK and netL below, are null until assigned elsewhere.
 */
static Jcompt Points_compt,rho_fac_compt,coord_start,board_start,ccompt,compt1,compt3,dBmax_ptr,fmin_ptr;
static Jnet cnet,netK,netL;

}
