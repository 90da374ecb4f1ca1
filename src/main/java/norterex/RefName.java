/*
 * A ref name usable wherever a Revision is expected; equality and hash come from the name string
 * alone, so equal names can key maps and sets.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref's name, equal by name.
 */
public class RefName implements Revision {

	private final String name;

	public RefName(@NotNull String name) {
		this.name = name;
	}

	@Override
	@NotNull
	public String getName() {
		return this.name;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RefName && ((RefName)other).name.equals(this.name);
	}

	@Override
	public int hashCode() {
		return this.name.hashCode();
	}

	@Override
	public String toString() {
		return this.name;
	}

}
