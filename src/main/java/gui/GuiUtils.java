/*
 * Loads PNG images and icons from classpath resources and adjusts file names and extensions.
 */
package gui;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public final class GuiUtils {
	
	static final Color[] CHART_COLORS = {
		Color.BLACK,
		new Color( 0x800000 ),
		new Color( 0x008000 ),
		new Color( 0x808000 ),
		new Color( 0x000080 ),
		new Color( 0x800080 ),
		new Color( 0x008080 ),
		Color.RED,
		Color.GREEN,
		Color.BLUE
	};
	private static final String IMG_EXT = ".png";

	public static final BufferedImage loadImage( String fn ) {
		try {
			// A missing resource gives a null URL, which ImageIO.read rejects with
			// IllegalArgumentException; that and read errors both return null.
			return ImageIO.read( GuiUtils.class.getResource( "/res/" + fn + IMG_EXT ) );
		} catch ( IllegalArgumentException | IOException ex ) {
			return null;
		}
	}

	static final Icon loadIcon( String fn ) {
		// Icons come from /img, images from /res; a missing icon returns null.
		URL resource = GuiUtils.class.getResource( "/img/" + fn + IMG_EXT );
		if ( resource != null ) {
			return new ImageIcon( resource );
		} else {
			return null;
		}
	}

	public static int dpToPx( int dp ) {
		return dp;		
	}
	
	static String getFileNameWithoutExtension( String fileName ) {
	    // The last dot counts, so "a.tar.gz" gives "a.tar", and ".cfg" gives "".
	    int dotIndex = fileName.lastIndexOf( '.' );
	    if ( dotIndex >= 0 ) {
	        return  fileName.substring( 0, dotIndex );
	    } else {
	    	return fileName;
	    }
	}		

	static File ensureFileExtension( File file, String ext ) {	
		String name = file.getName();
	    // Only the name is lowercased, so ext must be lowercase to match: "Plan.PNG" with ".png"
	    // is kept, and "plan" becomes "plan.png" in the same parent.
	    if ( !name.toLowerCase().endsWith( ext ) ) {
	    	name += ext;
	    	file = new File( file.getParent(), name );
	    }
	    return file;
	}

	static String ensureFileExtension( String fileName, String ext ) {
	    if ( !fileName.toLowerCase().endsWith( ext ) ) {
	    	fileName += ext;
	    }
	    return fileName;
	}		


}
