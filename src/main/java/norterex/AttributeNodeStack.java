/*
 * Builds parent links for attribute nodes pushed in sorted path order by keeping the current chain
 * of enclosing directories.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class AttributeNodeStack {
  
  private final List<AttributeNode> nodeStack = new ArrayList<>();

  public AttributeNode pushNode( String prefixToPush, AttributesRules attributes ) {

    if( prefixToPush.startsWith("/") ) throw new RuntimeException();

    // Pops nodes whose prefix does not start the new path: with "src/" on top, "src/main" keeps it
    // as parent while "srcx" pops it.
    while( this.nodeStack.size() > 0 && !prefixToPush.startsWith(this.nodeStack.get(this.nodeStack.size() - 1).getPrefix()) ) {
      this.nodeStack.remove(this.nodeStack.size() - 1);
    }

    AttributeNode parent = this.nodeStack.size() > 0 ? this.nodeStack.get(this.nodeStack.size() - 1) : null;
    AttributeNode result = new AttributeNode(attributes, prefixToPush, parent);
    this.nodeStack.add(result);

    return result;

  }
  
}
