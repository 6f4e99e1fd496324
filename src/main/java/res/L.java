package res;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The texts of the user interface, one resource file a language beside this class.
 */
public final class L {

	private static final Properties TEXTS = new Properties();

	/**
	 * Loads /res/Texts_{lang}.properties; an unknown language keeps the English texts.
	 */
	public static void setLanguage(String lang) {
		InputStream in = L.class.getResourceAsStream("Texts_" + lang + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
		if (in == null) in = L.class.getResourceAsStream("Texts_en.properties"); //$NON-NLS-1$
		try (InputStreamReader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			TEXTS.clear();
			TEXTS.load(rd);
		} catch (IOException e) {
			// keys then come back as themselves
		}
	}

	/**
	 * The text of the key, or the key itself when it has none.
	 */
	public static String get(String key) {
		return TEXTS.getProperty(key, key);
	}

	/**
	 * The text of the key with %s and the like filled from args.
	 */
	public static String format(String key, Object... args) {
		return String.format(get(key), args);
	}

	static {
		setLanguage("en"); //$NON-NLS-1$
	}
}
