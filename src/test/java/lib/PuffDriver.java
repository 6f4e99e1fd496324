package lib;

import gui.DesignViewer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

/**
 * Runs the program's key loop on its own thread, as TheApp does, and hands it keys.
 */
final class PuffDriver {

	static final char F1 = Jpuff.F1, F2 = '\u00bc', F3 = '\u00bd', F4 = Jpuff.F4, F10 = Jpuff.F10;
	static final char UP = Jpuff.UP, DOWN = Jpuff.DOWN, LEFT = Jpuff.LEFT, RIGHT = Jpuff.RIGHT, DELETE = Jpuff.DELETE;

	static DesignViewer view;
	private static Thread puff;

	static synchronized void start() throws Exception {
		if (view != null) return;
		Constructor<DesignViewer> c = DesignViewer.class.getDeclaredConstructor();
		c.setAccessible(true);
		view = c.newInstance();
		puff = new Thread(() -> Jpuff.puff(new String[0], view), "Puff");
		puff.setDaemon(true);
		puff.start();
		idle();
	}

	/**
	 * Waits until the loop has taken every key and waits for the next.
	 */
	static void idle() throws InterruptedException {
		do {
			Thread.sleep(20);
			if (!puff.isAlive()) throw new IllegalStateException("The Puff thread has ended");
		} while (view.keyPressed() || puff.getState() != Thread.State.WAITING);
	}

	static void keys(String keys) throws InterruptedException {
		for (char k : keys.toCharArray())
			view.putKey(k);
		idle();
	}

	static void load(File file) throws InterruptedException {
		Jpuff.menu(view, Jpuff.CTRL_R, file.getPath(), false);
		idle();
	}

	static void save(File file) throws InterruptedException {
		Jpuff.menu(view, Jpuff.CTRL_S, file.getPath(), false);
		idle();
	}

	/**
	 * Writes a design; board holds the lines that differ from setup.puf's board.
	 */
	static File design(File dir, String name, String board, String key, String parts, String circuit) throws IOException {
		StringBuilder b = new StringBuilder("\\b\n");
		String[] own = board.split("\n");
		for (String line : Files.readAllLines(new File("setup.puf").toPath())) {
			if (line.startsWith("\\k")) break;
			String id = line.split("\\s+")[0];
			if (line.startsWith("\\b")) continue;
			for (String o : own)
				if (o.split("\\s+")[0].equals(id)) line = o;
			b.append(line).append('\n');
		}
		File f = new File(dir, name);
		Files.writeString(f.toPath(), b + "\\k\n" + key + "\n\\p\n" + parts + "\n\\c\n" + circuit + "\n");
		return f;
	}

	/**
	 * Magnitude of a plotted point in dB.
	 */
	static double dB(Jplot_param p) {
		return 10 * Math.log10(p.x * p.x + p.y * p.y);
	}
}
