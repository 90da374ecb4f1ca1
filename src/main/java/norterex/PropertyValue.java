package norterex;

/**
 * A file's property, as a FileEntryRefSource finds it.
 */
interface PropertyValue {
}
