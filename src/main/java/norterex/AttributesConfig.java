package norterex;

class AttributesConfig {

  /**
   * Whether "[attr]" macro lines count: the setting attributes.macrosAllowed, on by default.
   */
  public static boolean isMacrosAllowed(GitRepository repository) {
    return Settings.getBoolean("attributes.macrosAllowed", true);
  }

}
