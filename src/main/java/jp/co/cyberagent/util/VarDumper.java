/*
 * Dumps strings, maps and arrays of maps at level 5 with the tag "vardump", one line per entry.
 * Output therefore appears only when the configured log level is at least 5.
 */
package jp.co.cyberagent.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class VarDumper extends Logger2 {

	public static void dumpVar(String mark) {
		// No arguments are passed, so a mark containing a specifier such as %s fails formatting
		// and is printed raw.
		logMessage(5, "vardump", mark);
	}

	public static void dumpVarArgs(String message, Object... args) {
		logMessage(5, "vardump", message, args);
	}

	public static void dumpMap(HashMap<?, ?> map) {
		if (map == null) {
			dumpVar("Hashtable is null.");
			return;
		}

		Set<?> entry_set = map.entrySet();
		Iterator<?> it = entry_set.iterator();
		for (; it.hasNext();) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			// Key and value go in as arguments, so any % inside them prints literally.
			dumpVarArgs("'%s'=>'%s'", entry.getKey(), entry.getValue());
		}
	}

	public static void dumpMaps(HashMap<?, ?>[] maps) {

		// A null array prints nothing, unlike dumpMap and dumpStrings, which log a notice for
		// null.
		if (maps == null)
			return;

		for (int i = 0; i < maps.length; i++) {
			dumpMap(maps[i]);
		}
	}

	public static void dumpStrings(String[] strings) {
		if (strings == null) {
			dumpVar("String[] is null.");
			return;
		}

		for (int i = 0; i < strings.length; i++) {
			dumpVar(String.format("'%d' => '%s'", i, strings[i]));
		}
	}

}
