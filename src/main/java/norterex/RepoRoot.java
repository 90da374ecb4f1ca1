package norterex;

/**
 * The root that a FileEntryRefSource belongs to.
 */
interface RepoRoot {
}
