package norterex;

/**
 * Where a remote's URL is looked up: DEFAULT reads remote.<name>.url of the repository's config.
 */
public enum RemoteDetectionStrategy {
	DEFAULT
}
