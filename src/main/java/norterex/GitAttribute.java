/*
 * A name and value pair that AttributesRules parses from a line's words and dedupes by name.
 */
package norterex;

public class GitAttribute {

  private final String name;
  private final AttributeValue value;

  public GitAttribute(String name, AttributeValue value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return this.name;
  }

  public AttributeValue getValue() {
    return this.value;
  }

}
