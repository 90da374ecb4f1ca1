package norterex;

/**
 * The state of an attribute for a path: set, unset, unspecified, or a string value such as "auto".
 * Its string is the one that git check-attr prints.
 */
public class AttributeValue {

  public static final AttributeValue SET = new AttributeValue("set");
  public static final AttributeValue UNSET = new AttributeValue("unset");
  public static final AttributeValue UNSPECIFIED = new AttributeValue("unspecified");

  private final String value;

  AttributeValue(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return this.value;
  }

}
