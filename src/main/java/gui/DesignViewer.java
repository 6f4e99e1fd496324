package gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A Pascal crt/graph like viewer.
 */
public final class DesignViewer extends JComponent implements ActionListener,
		KeyListener, ComponentListener {
	private static final long serialVersionUID = 1L;

	private static final int SCREEN_WIDTH = 639;
	private static final int SCREEN_HEIGHT = 479;
	private static final int FONT_HEIGHT = 14;
	private static final int FONT_WIDTH = 8;
	
	public static final int BottomText = 0;
	public static final int CenterText = 2;	
	public static final int LeftText = 0;	
	public static final int NormWidth = 0;
	public static final int RightText = 1;
	public static final int Solidln = 0;
	public static final int SolidFill = 1;
	public static final int co80 = 3;	
	public static final int TopText = 1;

	private final Font mFont = new Font( Font.MONOSPACED, Font.BOLD, 14 );
	private final int mCharWidth;
	private final int mCharHeight;
	private BufferedImage mScreen;	
	private Graphics2D mGraphics;	
	private Color mBackgroundColor = Color.BLACK;
	private Color mTextColor = Color.BLACK;
	private Color mColor = Color.BLACK;
	private int mLeftTopX = 0;
	private int mLeftTopY = 0;	
	private int mPrintX;   // character coordinates
	private int mPrintY;	
	private int mTextAlignment = DesignViewer.LeftText;
	
	// Safe, because class access (!) synchronized.
	private static final class KeyLinkedList {
		private final char mKeyPascal;
		private KeyLinkedList mNext;
		
		private KeyLinkedList( char key ) {
			this.mKeyPascal = key;
			this.mNext = null;
		}
	}
	
	private volatile KeyLinkedList mKeys = null;
	
	public static void delay( long milliseconds ) {
		try {
			Thread.sleep( milliseconds );
		} catch( InterruptedException ie ) {
		}		
	}

	DesignViewer() {
		super();			
		this.setFont( mFont );
		mCharWidth = FONT_WIDTH;
		mCharHeight = FONT_HEIGHT;
		mScreen = new BufferedImage( SCREEN_WIDTH,
									 SCREEN_HEIGHT,
									 BufferedImage.TYPE_INT_ARGB);			
		mGraphics = (Graphics2D)mScreen.getGraphics();
		mGraphics.setFont( mFont );
		this.setPreferredSize( new Dimension( SCREEN_WIDTH, SCREEN_HEIGHT ) );
		this.setMinimumSize( new Dimension( SCREEN_WIDTH, SCREEN_HEIGHT ) );
		this.setMaximumSize( new Dimension( SCREEN_WIDTH, SCREEN_HEIGHT ) );
		
		this.addComponentListener( this );
		this.addKeyListener( this );
		this.setFocusable( true );
		this.setFocusTraversalKeysEnabled( false );		
		this.requestFocusInWindow();
	}

	private void close() {
		mGraphics.dispose();
		mScreen.flush();  // Tell system resources may be freed!
		mGraphics = null;
		mScreen = null;
	}
	
	public final int getScreenWidth() {
		return getWidth();		
	}
	
	public final int getScreenHeight() {
		return getHeight(); 		
	}	
	
    //*****************************************************************************
    //*       MISC PASCAL CRT FUNCTIONAL EQUIVALENTS                             *
    //****************************************************************************/
	public void halt( int errorCode ) {
		System.out.println( "Halt: " + errorCode );
		close();
		System.exit( errorCode ); 
	}
	
	public void textMode( int number ) {
		System.out.println( "TextMode: " + number );
		close();
		System.exit( 0 ); 		
	}

	public void Write( String text ) {
		synchronized ( this ) {
			FontMetrics fm = mGraphics.getFontMetrics();
			Rectangle2D rect = fm.getStringBounds( text, mGraphics );
			mGraphics.setColor( mBackgroundColor );			
			int x = mPrintX * mCharWidth;
			int y = mPrintY * mCharHeight;
				// Clear the background behind the text explicitly.
			mGraphics.fillRect( x, // leftTop = bottomLeft (!) - ascent
								y - fm.getAscent() + 2, // And +2 is 'magic'
								(int)rect.getWidth(), 
								mCharHeight );	// one text row, so the rows beside stay whole
			mGraphics.setColor( mTextColor );			
			mGraphics.drawString( text, x, y );
			mPrintX += text.length();
		}
		repaint();
	}
	
	public void Write( String format, Object... args ) {
		Write( String.format( Locale.US, format, args ) ); // Decimal point is a point!
	}
	
	public void Write( char c ) {
		Write( String.valueOf( c ) );
	}
	
	public void WriteLn( String text ) {
		Write( text );
		mPrintX = mLeftTopX;
		mPrintY++;
	}
	
	public static void WriteLnStd( String text ) {
		System.out.println( text );
	}

    public String ReadLn( String title, String text ) {
    	String result = JOptionPane.showInputDialog( this, text, title, JOptionPane.QUESTION_MESSAGE );
    	if ( result == null ) {
    		result = "";
    	}
    	return result;
    }

	public void Window( int x1, int y1, int x2, int y2 ) {
		mLeftTopX = x1;
		mLeftTopY = y1;		
		mPrintX = x1;
		mPrintY = y1;
		mGraphics.setClip( null ); 		
	}
	
	public void ClrScr() {
		synchronized ( this ) {
			mGraphics.setColor( mBackgroundColor );			
			mGraphics.fillRect( 0, 0, mScreen.getWidth(), mScreen.getHeight() );
		}
		repaint();
	}

	public void SetViewPort( int x1, int y1, int x2, int y2, boolean clip ) {
		mLeftTopX = x1;
		mLeftTopY = y1;
		if ( clip ) {
			mGraphics.setClip( x1, y1, x2 - x1, y2 - y1);			
		} else {
			mGraphics.setClip( null );			
		}
	}
	
	public void SetFillStyle( int Pattern, Color Colour ) {
		mColor = Colour;
	}
	
	public static final int Dottedln = 1;
	public static final int Centerln = 2;
	public static final int Dashedln = 3;
	public static final int UserBitLn = 4;
	public static final int ThickWidth = 1;
	
	public void SetLineStyle( int LineStyle, int Pattern, int Thickness ) {
		if ( LineStyle == Solidln ) {
			mGraphics.setStroke( new BasicStroke( 1 ) ); // This is assumed to be the default		
		} else if ( LineStyle == UserBitLn ) {
			if ( Pattern == 0b1000100010001000 ) {
				final float[] dash1 = { 1F, 3F };
				BasicStroke stroke = new BasicStroke( 1,  BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0F, dash1, 0F );			
			    mGraphics.setStroke( stroke );			    				
			}
		}
	}

	public void SetTextJustify( int horizontal, int vertical ) {
		mTextAlignment = horizontal | ( vertical << 4 );
	}

	public void OutTextXY( int x, int y, String str ) {
		synchronized ( this ) {
			FontMetrics fm = mGraphics.getFontMetrics();
			Rectangle2D rect = fm.getStringBounds( str, mGraphics );
			if ( ( mTextAlignment & RightText ) != 0 ) {
				x = (int)( x - Math.round( rect.getWidth() ) );
			}
			if ( ( mTextAlignment & CenterText ) != 0 ) {
				x = (int)( x - Math.round( 0.5D * rect.getWidth() ) );
			}
			if ( ( mTextAlignment & ( TopText << 4 ) ) != 0 ) {
				y = (int)( y + Math.round( rect.getHeight() ) );
			}
			if ( ( mTextAlignment & ( CenterText << 4 ) ) != 0 ) {
				y = (int)( y + ( Math.round( 0.5D * rect.getHeight() ) - fm.getDescent() ) );
			}
			mGraphics.setColor( mColor );			
			mGraphics.drawString( str, x, y );
		}
		repaint();
	}

	public void OutTextXY( int x, int y, char ch ) {
		OutTextXY( x, y, String.valueOf( ch ) );
	}

	public Color GetBkColor() {
		return getBackground();
	}
	
	public void SetBkColor( Color color ) {
		setBackground( color );
	}
	
	public void TextBackground( Color color ) {
		mBackgroundColor = color;
	}

	public void TextColor( Color color ) {
		mTextColor = color;
	}
	
	public void SetColor( Color color ) {
		mColor = color;
	}
	
	public void Circle( int X, int Y, int Radius ) {
		synchronized ( this ) {
			int dia = Radius + Radius;
			mGraphics.setColor( mColor );
			// Relative to (mLeftTopX, mLeftTopY); just subtract the radius.
			mGraphics.drawOval( mLeftTopX + X - Radius, mLeftTopY + Y - Radius, dia, dia );
		}
		repaint();
	}
	
	public void Arc( int X, int Y, int StAngle, int EndAngle, int Radius ) {
		synchronized ( this ) {
			int dia = Radius + Radius;
			mGraphics.setColor( mColor );
			mGraphics.drawArc( mLeftTopX + X - Radius, mLeftTopY + Y - Radius, dia, dia, StAngle, EndAngle - StAngle );
		}
		repaint();
	}


	public void GotoXY( int x, int y ) {
		mPrintX = x;
		mPrintY = y;
	}

	public void PutPixel( int x, int y, Color color ) {
		synchronized ( this ) {
			mGraphics.setColor( color );
			mGraphics.drawRect( mLeftTopX + x, mLeftTopY + y, 1, 1 ); // Simplified
		}
		repaint();	
	}
	
	public void Line( int x1, int y1, int x2, int y2 ) {
		synchronized ( this ) {
			mGraphics.setColor( mColor );
			mGraphics.drawLine( mLeftTopX + x1, mLeftTopY + y1, mLeftTopX + x2, mLeftTopY + y2 );
		}
		repaint();	
	}
	
	public void Rectangle( int x1, int y1, int x2, int y2 ) {
		synchronized ( this ) {
			mGraphics.setColor( mColor );			
			int width = Math.abs( x2 - x1 );
			int height = Math.abs( y2 - y1 );
			x1 = Math.min( x1, x2 );
			y1 = Math.min( y1, y2 );							
			mGraphics.drawRect( mLeftTopX + x1, mLeftTopY + y1, width, height ); // Simplified
		}
		repaint();	
	}
	
	public void Bar( int x1, int y1, int x2, int y2 ) {
		synchronized ( this ) {
			mGraphics.setColor( mColor );
			int width = Math.abs( x2 - x1 );
			int height = Math.abs( y2 - y1 );
			x1 = Math.min( x1, x2 );
			y1 = Math.min( y1, y2 );							
			mGraphics.fillRect( mLeftTopX + x1, mLeftTopY + y1, width, height ); // Simplified
		}
		repaint();		
	}
	
	public void FloodFill( int X, int Y, Color Border ) {
		// No standard Java graphics equivalent? :-)
	}
	
	public void FillEllipse( int X, int Y, int XRadius, int YRadius ) {
		synchronized ( this ) {
			mGraphics.setColor( mColor );			
			mGraphics.fillOval( mLeftTopX + X - XRadius, mLeftTopY + Y - YRadius, XRadius + XRadius, YRadius + YRadius );
			mGraphics.drawOval( mLeftTopX + X - XRadius, mLeftTopY + Y - YRadius, XRadius + XRadius, YRadius + YRadius );
		}
		repaint();		
	}
	
	private final BufferedImage[] boxes = new BufferedImage[ 16 ];
	
	public void GetBox( int bn, int x1, int y1, int width, int height ) {
		synchronized ( this ) {
			if ( boxes[ bn ] != null ) {
				boxes[ bn ].flush();		
				boxes[ bn ] = null;
			}
			boxes[ bn ] = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
			Graphics g = boxes[ bn ].getGraphics();
			g.drawImage( mScreen, 0, 0, width, height, x1, y1, x1 + width, y1 + height, null );		
			g.dispose(); // The amount of free system resources is limited.
		}
	}
		
	public void PutBox( int bn, int x, int y, int width, int height ) {
		synchronized ( this ) {
			BufferedImage img = boxes[ bn ];
			mGraphics.drawImage( img, x,y, x + width,y + height, 0, 0, img.getWidth(), img.getHeight(), null );
				// Free the image again, to get some resources back.
			boxes[ bn ].flush();		
			boxes[ bn ] = null;
		}
		repaint();
	}
		
	public boolean keyPressed() {
		synchronized ( this ) {
			return ( mKeys != null );
		}
	}
	
	public char readKey() {
		synchronized ( this ) {
			while ( mKeys == null ) {
				try {
					wait();
				} catch ( InterruptedException ie ) {
				}
			}
			final char key = mKeys.mKeyPascal;
			mKeys = mKeys.mNext;
			return key;
		}
	}
	
    @Override
    protected void paintComponent( Graphics g ) {
        super.paintComponent( g );
        synchronized ( this ) {
            g.drawImage( mScreen, 0, 0, null );
        }
    }
	
    @Override
	public void actionPerformed( ActionEvent event ) {
    }
	
    @Override
	public void keyTyped( KeyEvent event ) {
    }

	private void addKeyCode( char keyCode ) {
		if ( keyCode == KeyEvent.CHAR_UNDEFINED ) {
			return;  // A key with no character of its own, such as Shift or Home, is no key here.
		}
		KeyLinkedList p = mKeys;
		if ( p == null ) {
			mKeys = new KeyLinkedList( keyCode );
		} else {
			// Append at the tail, so keys are read in the order they were pressed.
			while ( p.mNext != null ) {
				p = p.mNext;
			}
			p.mNext = new KeyLinkedList( keyCode );
		}
	}
			
	/**
	 * Queues a key as if it had been pressed, for the menu's work.
	 */
	public void putKey( char keyCode ) {
		synchronized ( this ) {
			addKeyCode( keyCode );
			notify();
		}
	}

    @Override
	public void keyPressed( KeyEvent event ) {
    	// Translates key events to Pascal style key codes.
		synchronized ( this ) {
			if ( event.isControlDown() ) {
				switch ( event.getKeyCode() ) {
					case KeyEvent.VK_A:
						addKeyCode( '\u0001' ); break;
					case KeyEvent.VK_C:
						addKeyCode( '\u0003' ); break;
					case KeyEvent.VK_D:
						addKeyCode( '\u0004' ); break;
					case KeyEvent.VK_E:
						addKeyCode( '\u0005' ); break;
					case KeyEvent.VK_N:
						addKeyCode( '\u000e' ); break;
					case KeyEvent.VK_P:
						addKeyCode( '\u0010' ); break;
					case KeyEvent.VK_Q:
						addKeyCode( '\u0011' ); break;
					case KeyEvent.VK_R:
						addKeyCode( '\u0012' ); break;
					case KeyEvent.VK_S:
						addKeyCode( '\u0013' ); break;
				}
			} else if ( event.isAltDown() || event.isAltGraphDown() ) {
				switch ( event.getKeyCode() ) {
					case KeyEvent.VK_D:
						addKeyCode( '\u00a0' ); break;
					case KeyEvent.VK_M:
						addKeyCode( '\u00b2' ); break;
					case KeyEvent.VK_O:
						addKeyCode( '\u0098' ); break;
					case KeyEvent.VK_P:
						addKeyCode( '\u0099' ); break;
					case KeyEvent.VK_S:
						addKeyCode( '\u009f' ); break;
				}				
			} else if ( event.isShiftDown() ) {
				switch ( event.getKeyCode() ) {
					case KeyEvent.VK_1:
						addKeyCode( '!' ); break;
					case KeyEvent.VK_2:
						addKeyCode( '@' ); break;
					case KeyEvent.VK_3:
						addKeyCode( '#' ); break;						
					case KeyEvent.VK_4:
						addKeyCode( '$' ); break;
					case KeyEvent.VK_LEFT:
						addKeyCode( '\u00b4' ); break;        // 37
					case KeyEvent.VK_UP:
						addKeyCode( '\u00b8' ); break;        // 38
					case KeyEvent.VK_RIGHT:
						addKeyCode( '\u00b6' ); break;      // 39
					case KeyEvent.VK_DOWN:
						addKeyCode( '\u00b2' ); break;	// 40
					case KeyEvent.VK_F5:
						addKeyCode( '\u00d8' ); break;
					case KeyEvent.VK_F3:
						addKeyCode( '\u00d6' ); break;
					default:
						addKeyCode( event.getKeyChar() );
				}
			} else {
				switch ( event.getKeyCode() ) {
					case KeyEvent.VK_ENTER:
						addKeyCode( '\r' ); break;
					case KeyEvent.VK_ESCAPE:
						addKeyCode( '\u001b' ); break;
					case KeyEvent.VK_BACK_SPACE:
						addKeyCode( '\b' ); break;
					case KeyEvent.VK_INSERT:                 // 155
						addKeyCode( '\u00d2' ); break;
					case KeyEvent.VK_DELETE:                 // 127
						addKeyCode( '\u00d3' ); break;
					//*** F1 until F10 key ***************************************
					case KeyEvent.VK_F1:  // 112
						addKeyCode( '\u00bb' ); break;
					case KeyEvent.VK_F2:     
						addKeyCode( '\u00bc' ); break;
					case KeyEvent.VK_F3:     
						addKeyCode( '\u00bd' ); break;
					case KeyEvent.VK_F4:    
						addKeyCode( '\u00be' ); break;
					case KeyEvent.VK_F5:     
						addKeyCode( '\u00bf' ); break;	
					case KeyEvent.VK_F6:
						addKeyCode( '\u00c0' ); break;	
					case KeyEvent.VK_F10:   // 121
						addKeyCode( '\u00c4' ); break;
					case KeyEvent.VK_PAGE_DOWN:   // 34
						addKeyCode( '\u00d1' ); break;
					case KeyEvent.VK_PAGE_UP:     // 33
						addKeyCode( '\u00c9' ); break;
					case KeyEvent.VK_TAB:     
						addKeyCode( '\t' ); break;
					case KeyEvent.VK_LEFT:          // 37
						addKeyCode( '\u00cb' ); break;          // cursor keys
					case KeyEvent.VK_UP:             // 38
						addKeyCode( '\u00c8' ); break;
					case KeyEvent.VK_RIGHT:         // 39
						addKeyCode( '\u00cd' ); break;
					case KeyEvent.VK_DOWN:          // 40
						addKeyCode( '\u00d0' ); break;
					default:
						addKeyCode( event.getKeyChar() );
				}	
			}
			notify(); // Only one who listens will have to read :-)
		}	
    }

	@Override
	public void keyReleased( KeyEvent event ) {
	}
	
    @Override
	public void componentResized( ComponentEvent event ) {
		synchronized ( this ) {		
			BufferedImage newImage = new BufferedImage( getWidth(), getHeight(),
					                                    BufferedImage.TYPE_INT_ARGB );		
			Graphics2D g = (Graphics2D)newImage.getGraphics();
			g.setFont( mFont );
			g.drawImage( mScreen, 0, 0, getWidth(), getHeight(), null );
			mGraphics.dispose();
			mScreen.flush();
			mScreen = newImage;
			mGraphics = g;
			addKeyCode( '\u00ff' );  // Signals the resize to a waiting reader.
			notify();
		}
    }

    @Override
	public void componentMoved( ComponentEvent event ) {
    }

    @Override
	public void componentShown( ComponentEvent event ) {
    }
	
    @Override
	public void componentHidden( ComponentEvent event ) {
    }
	
}
