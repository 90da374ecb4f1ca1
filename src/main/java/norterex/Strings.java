/*
 * Splits text on a literal separator.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class Strings {

	/**
	 * The fields between separators; empty ones are kept unless omitEmpty.
	 */
	@NotNull
	public static List<String> split(@NotNull String text, @NotNull String separator, boolean omitEmpty) {
		// Pattern.quote makes the separator literal, -1 keeps trailing empty fields, and the copy
		// into an ArrayList allows removeIf; split("a,,b,", ",", false) gives [a, , b, ], and with
		// omitEmpty [a, b].
		List<String> fields = new ArrayList<>(Arrays.asList(text.split(Pattern.quote(separator), -1)));
		if (omitEmpty) fields.removeIf(String::isEmpty);
		return fields;
	}

}
