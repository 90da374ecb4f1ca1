/*
 * Holds the line prefix, such as "Receiving objects:", that ProgressParser matches stderr lines
 * against.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ProgressTask {

	private final String prefix;

	public ProgressTask(@NotNull String prefix) {
		this.prefix = prefix;
	}

	@NotNull
	public String getPrefix() {
		return this.prefix;
	}

}
