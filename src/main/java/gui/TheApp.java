package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.management.ManagementFactory;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.FontUIResource;

import lib.Jpuff;

import res.L;

import utils.AppSettings;

/**
 * The main application frame.
 *
 */
public final class TheApp extends JFrame implements WindowListener, ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Class tag printed at the start of every log line from this frame.
	 */
	private final static String CLASS_NAME = "App"; //$NON-NLS-1$

	/**
	 * Passed as the level to log(), which ignores it; every message goes to standard output.
	 */
	private static final int INFO = 1;

	private final JLabel mInfoLabel = new JLabel();
	private final DesignViewer mDesigner = new DesignViewer();

	/**
	 * Logs the specified exception.
	 *
	 * @param t The exception.
	 */
	public static final void log(Throwable t) {
		// Prints to stderr first, so the trace survives even if the dialog cannot be shown.
		System.err.println(t.getMessage());
		t.printStackTrace();

		String newline = "\n"; //$NON-NLS-1$
		JTextArea message = new JTextArea(t.toString());
		message.append(newline);
		message.setFont(new Font("Dialog", Font.PLAIN, 12)); //$NON-NLS-1$
		for (StackTraceElement s : t.getStackTrace()) {
			message.append("    "); //$NON-NLS-1$
			message.append(s.toString());
			message.append(newline);
		}

		// Create a scrollpane for the stack trace:
		JScrollPane scroll = new JScrollPane(message);
		// Fixed preferred size keeps a long stack trace scrollable instead of growing the dialog.
		scroll.setPreferredSize(new Dimension(640, 320));

		// Generate a dialog showing the error:
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel(L.get("MsgError"), JLabel.CENTER), BorderLayout.PAGE_START); //$NON-NLS-1$
		p.add(scroll, BorderLayout.CENTER);

		// Only "No" ends the process with status 1. "Yes" or closing the dialog (-1) keeps the app
		// running.
		if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(null, p, L.get("TtlErr"), JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE)) { //$NON-NLS-1$
			System.exit(1);
		}
	}

	/**
	 * Logs the specified message.
	 *
	 * @param level        The level.
	 * @param className    The name of the class.
	 * @param functionName The name of the method.
	 * @param msg          The message.
	 */
	private static void log(int level, String className, String functionName, String msg) {
		// msg is passed through L.get, so even literal text and system properties are treated as
		// resource keys.
		System.out.printf("%s %s %s%n", className, functionName, L.get(msg)); //$NON-NLS-1$
	}

	/**
	 * Logs the specified formatted message.
	 *
	 * @param level        The level.
	 * @param className    The name of the class.
	 * @param functionName The name of the method.
	 * @param fmt          The formatted message.
	 * @param args         The message arguments.
	 */
	private static void log(int level, String className, String functionName, String fmt, Object... args) {
		System.out.printf("%s %s %s%n", className, functionName, L.format(fmt, args)); //$NON-NLS-1$
	}

	/**
	 * Runs on the event thread via invokeLater in main. It shows the frame, then starts the timer
	 * and the "Puff" worker thread.
	 */
	TheApp(final String[] args) {

		setName(L.get("AppName")); //$NON-NLS-1$
		setTitle(L.get("AppName")); //$NON-NLS-1$
		setIconImage(GuiUtils.loadImage("IcoApp")); //$NON-NLS-1$
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// windowClosing calls exit(), which ends the VM, so every window close goes through exit()
		// and its log line.
		addWindowListener(this);

		// create menu
		final JMenuBar mb = new JMenuBar();
		final JMenu menu = new JMenu(L.get("MenuFile")); //$NON-NLS-1$
		addMenuItem(menu, "MenuNew", "IcoFileNew"); //$NON-NLS-1$ //$NON-NLS-2$
		addMenuItem(menu, "MenuOpen", "IcoFileOpen"); //$NON-NLS-1$ //$NON-NLS-2$
		addMenuItem(menu, "MenuSave", "IcoFileSave"); //$NON-NLS-1$ //$NON-NLS-2$
		addMenuItem(menu, "MenuSaveAs", "IcoFileSaveAs"); //$NON-NLS-1$ //$NON-NLS-2$
		menu.addSeparator();
		addMenuItem(menu, "MenuExit", "IcoExit"); //$NON-NLS-1$ //$NON-NLS-2$
		mb.add(menu);

		// Glue pushes the memory label to the right edge of the menu bar.
		mb.add(Box.createHorizontalGlue());
		// The orange background shows only while updateMemInfo makes the label opaque, that is,
		// below 10 MB free.
		mInfoLabel.setBackground(Color.ORANGE);
		// Filled before pack() so the menu bar is sized for real text.
		updateMemInfo(mInfoLabel);
		mb.add(mInfoLabel);
		setJMenuBar(mb);
		// F10 belongs to the designer (help box), not to the menu bar.
		mb.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("F10"), "none"); //$NON-NLS-1$ //$NON-NLS-2$

		// designing area
		getContentPane().add(mDesigner, BorderLayout.CENTER);

		// show the app:
		setMinimumSize(new Dimension(640, 480));
		// pack() must come before setLocationRelativeTo(null), so the final size is centred on the
		// screen.
		pack();
		setLocationRelativeTo(null);
		setResizable(true);
		setVisible(true);

		updateMemInfo(mInfoLabel);

		// timer triggers every second:
		new Timer(1000, new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				// A Swing timer fires on the event thread, so updating the label here needs no
				// extra handoff.
				onTimer();
			}
		}).start();

		// start a thread with the method:
		new Thread("Puff") { //$NON-NLS-1$
			@Override
			public void run() {
				// Runs off the event thread. Uncaught exceptions reach the default handler set in
				// main.
				Jpuff.puff(args, mDesigner);
			}
		}.start();
	}

	private void addMenuItem(JMenu menu, String textId, String icoId) {
		final JMenuItem item = new JMenuItem(L.get(textId), GuiUtils.loadIcon(icoId));
		// The untranslated key becomes the action command, so actionPerformed does not depend on
		// the language.
		item.setActionCommand(textId);
		item.addActionListener(this);
		menu.add(item);
	}

	/**
	 * Hides and disposes the frame before logging, then always exits with status 0.
	 */
	private final void exit() {
		this.setVisible(false);
		this.dispose();
		log(INFO, CLASS_NAME, "exit", "MsgExit"); //$NON-NLS-1$ //$NON-NLS-2$
		System.exit(0);
	}

	@Override
	public final void windowOpened(WindowEvent e) {
		// no-op
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		exit();
	}

	@Override
	public final void windowClosed(WindowEvent e) {
		// no-op
	}

	@Override
	public final void windowIconified(WindowEvent e) {
		// no-op
	}

	@Override
	public final void windowDeiconified(WindowEvent e) {
		// no-op
	}

	@Override
	public final void windowActivated(WindowEvent e) {
		// no-op
	}

	@Override
	public final void windowDeactivated(WindowEvent e) {
		// no-op
	}

	/**
	 * Updates the memory information label.
	 *
	 * @param label The information label.
	 */
	private static final void updateMemInfo(JLabel label) {
		Runtime r = Runtime.getRuntime();
		// >> 20 turns bytes into whole MB, truncating. Example: total 256 MB, free 56 MB gives
		// used 200.
		int used_mb = (int) ((r.totalMemory() - r.freeMemory()) >> 20);
		// Headroom is measured against maxMemory, not freeMemory. Example: max 1024, used 200
		// gives 824.
		int free_mb = (int) (r.maxMemory() >> 20) - used_mb;
		label.setOpaque(free_mb < 10);
		label.setText(L.format("MsgMem2", Integer.toString(free_mb), Integer.toString(used_mb))); //$NON-NLS-1$
	}

	/**
	 * This method is called each time the timer is triggered.
	 */
	private void onTimer() {
		updateMemInfo(mInfoLabel);
	}

	final void setControlEnabled(boolean isEnabled) {
		// Only the menu bar is toggled; the designer stays enabled.
		getJMenuBar().setEnabled(isEnabled);
	}

	// The menu hands its work to the Puff thread as the keys Ctrl-R and Ctrl-S, with the file.
	private void doFileNew() {
		Jpuff.menu(mDesigner, Jpuff.CTRL_R, "setup.puf", true); //$NON-NLS-1$
	}

	private void doFileOpen() {
		final JFileChooser fc = new JFileChooser(".");
		fc.setFileFilter(new FileNameExtensionFilter("*.puf", "puf")); //$NON-NLS-1$ //$NON-NLS-2$
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			Jpuff.menu(mDesigner, Jpuff.CTRL_R, fc.getSelectedFile().getPath(), false);
		}
	}

	private void doFileSave() {
		if (Jpuff.current_file().isEmpty()) {
			doFileSaveAs();
		} else {
			Jpuff.menu(mDesigner, Jpuff.CTRL_S, Jpuff.current_file(), false);
		}
	}

	private void doFileSaveAs() {
		final JFileChooser fc = new JFileChooser(".");
		fc.setFileFilter(new FileNameExtensionFilter("*.puf", "puf")); //$NON-NLS-1$ //$NON-NLS-2$
		if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			Jpuff.menu(mDesigner, Jpuff.CTRL_S, GuiUtils.ensureFileExtension(fc.getSelectedFile(), ".puf").getPath(), false); //$NON-NLS-1$
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final Object source = e.getSource();
		if (source instanceof JMenuItem) {
			final JMenuItem mi = (JMenuItem) source;

			// Matches resource keys set by addMenuItem; unknown commands are ignored.
			switch (mi.getActionCommand()) {
			case "MenuNew": //$NON-NLS-1$
				doFileNew();
				break;
			case "MenuOpen": //$NON-NLS-1$
				doFileOpen();
				break;
			case "MenuSave": //$NON-NLS-1$
				doFileSave();
				break;
			case "MenuSaveAs": //$NON-NLS-1$
				doFileSaveAs();
				break;
			case "MenuExit": //$NON-NLS-1$
				exit();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sets the global UI font style and size.
	 *
	 * @param font The font.
	 */
	private static void setUIFont(Font font) {

		// Each FontUIResource default keeps its family and takes the given style and size. Values
		// written with UIManager.put stay in force after setLookAndFeel.
		final Enumeration<?> keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			final Object key = keys.nextElement();
			final Object obj = UIManager.get(key);
			if (obj instanceof FontUIResource) {
				FontUIResource orig = (FontUIResource) obj;
				// Wrapping in FontUIResource keeps the value marked as a UI default.
				UIManager.put(key, new FontUIResource(orig.deriveFont(font.getStyle(), font.getSize2D())));
			}
		}
	}

	/**
	 * @param args The array of the command line arguments.
	 */
	public static void main(final String[] args) {

		// Headless environments start nothing.
		if (GraphicsEnvironment.isHeadless()) return;

		// Font or look-and-feel failures are ignored; if setUIFont throws, the look and feel stays
		// unchanged.
		try {
			// set the look and feel of the application:
			setUIFont(AppSettings.FONT);
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// ignored
		}

		// run the main application
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public final void run() {
				// Renames the event dispatch thread, which now hosts the whole application.
				Thread.currentThread().setName("main"); //$NON-NLS-1$

				// load the settings:
				AppSettings app_settings = AppSettings.load("config"); //$NON-NLS-1$

				// set the language:
				L.setLanguage(app_settings.getString("Language", "en")); //$NON-NLS-1$

				final String method = "main";
				log(INFO, CLASS_NAME, method, "JPuff, v.1.0"); //$NON-NLS-1$
				log(INFO, CLASS_NAME, method, System.getProperty("os.arch")); //$NON-NLS-1$
				log(INFO, CLASS_NAME, method, System.getProperty("os.name") + ", " + System.getProperty("os.version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				log(INFO, CLASS_NAME, method, System.getProperty("java.runtime.name") + ", " + System.getProperty("java.runtime.version")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				log(
						INFO,
						CLASS_NAME,
						method,
						ManagementFactory.getRuntimeMXBean().getInputArguments().toString());
				final Runtime r = Runtime.getRuntime();
				final int used_mb = (int) ((r.totalMemory() - r.freeMemory()) >> 20);
				final int free_mb = (int) (r.maxMemory() >> 20) - used_mb;
				log(
						INFO,
						CLASS_NAME,
						method,
						"MsgMem2", //$NON-NLS-1$
						Integer.toString(free_mb),
						Integer.toString(used_mb));

				// Installed before the frame exists, so failures in the timer and the "Puff"
				// thread reach the error dialog.
				Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public final void uncaughtException(Thread t, Throwable e) {
						// The dialog is built and shown on the event thread, whichever thread failed.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public final void run() {
								log(e);
							}
						});
					}
				});

				// from here on, create the GUI components:
				new TheApp(args);
			}
		});
	}
}
