/*
 * Represents one directory's attribute rules as a link in a chain toward the root. A lookup strips
 * this node's prefix from the path, lets the rules visit the rest, then repeats on the parent with
 * the full path, sharing one visited set along the whole chain.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jgit.util.RawParseUtils2;
import org.jetbrains.annotations.Nullable;

class AttributeNode {
    
  private final String prefix;
  private final AttributeNode parent;
  private final AttributesRules attributes;

  public AttributeNode(AttributesRules attributes, String pathName, @Nullable AttributeNode parent) {
    this.attributes = attributes;
    this.prefix = RawParseUtils2.normalizeNfc(RawParseUtils2.withTrailingSlash(pathName));
    this.parent = parent;
    
  }

  public String getPrefix() {
    return this.prefix;
  }

  public void collect(String treePath, AttributeVisitor visitor) {
    this.collectMatching(treePath, visitor, new HashSet<>());
  }

  private boolean collectMatching(String treePath, AttributeVisitor visitor, Set<String> visitedAttributes) {
    String normalizedTreePath = RawParseUtils2.normalizeNfc(treePath);

    if( normalizedTreePath.startsWith(this.prefix) ) {

      // With prefix "src/" and path "src/a.txt", the rules see "a.txt".
      String relativeTreePath = normalizedTreePath.substring(this.prefix.length());

      boolean continueVisiting = this.attributes.collect(relativeTreePath, visitor, visitedAttributes);
      // A visitor that returns false stops the whole chain, so parent nodes are skipped.
      if( !continueVisiting ) return false;
    }

    return this.parent == null || this.parent.collectMatching(normalizedTreePath, visitor, visitedAttributes);
  }

}
