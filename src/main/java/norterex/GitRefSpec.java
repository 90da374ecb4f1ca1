/*
 * Models a git refspec with an optional leading "+" for force; parse splits text into a source and
 * an optional destination, and toSpecString rebuilds the same text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * git's "[+]source:destination".
 */
public class GitRefSpec {

	@NotNull
	public static GitRefSpec create(@NotNull String source, @NotNull String destination, boolean force) {
		return new GitRefSpec(source, destination, force);
	}

	/**
	 * Throws on an empty string, more than one ":", or whitespace.
	 */
	@NotNull
	public static GitRefSpec parse(@NotNull String spec) throws GitException {
		boolean force = spec.startsWith("+");
		String body = force ? spec.substring(1) : spec;
		// The -1 limit keeps a trailing empty field, so "a:" yields source "a" and destination ""
		// rather than no destination.
		String[] parts = body.split(":", -1);
		if (body.isEmpty() || parts.length > 2 || body.matches(".*\\s.*")) throw new GitException("Invalid refspec: " + spec);

		// Without a colon the destination stays null; "+x:y" gives source "x", destination "y" and
		// force true.
		return new GitRefSpec(parts[0], parts.length == 2 ? parts[1] : null, force);
	}

	private final String source;
	@Nullable
	private final String destination;
	private final boolean force;

	private GitRefSpec(@NotNull String source, @Nullable String destination, boolean force) {
		this.source = source;
		this.destination = destination;
		this.force = force;
	}

	/**
	 * The part after ":", or null when there is none.
	 */
	@Nullable
	public RefName getDestination() {
		// An empty destination, as from "a:", counts as none here, yet toSpecString still writes
		// the colon.
		return this.destination == null || this.destination.isEmpty() ? null : new RefName(this.destination);
	}

	@NotNull
	public String toSpecString() {
		return (this.force ? "+" : "") + this.source + (this.destination == null ? "" : ":" + this.destination);
	}

}
