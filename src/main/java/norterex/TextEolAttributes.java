/*
 * Collects the text and eol attributes, keeping the first value of each that the visitor sees and
 * ignoring later ones.
 */
package norterex;

public class TextEolAttributes implements AttributeVisitor {
  
  private AttributeValue text;
  private AttributeValue eol;
  /**
   * The flags mark an attribute as seen even when its value is null, so a later visit cannot
   * replace it.
   */
  private boolean textSet;
  private boolean eolSet;

  @Override
  public boolean visit(GitAttribute attribute) {
    String name = attribute.getName();

    if( !this.textSet && "text".equals(name) ) {
      this.textSet = true;
      this.text = attribute.getValue();
    } else if( !this.eolSet && "eol".equals(name) ) {
      this.eolSet = true;
      this.eol = attribute.getValue();
    }

    // Always returns true, so the traversal continues through every node.
    return true;
  }

  public AttributeValue getText() {
    return this.text;
  }

  public AttributeValue getEol() {
    return this.eol;
  }
  
}
