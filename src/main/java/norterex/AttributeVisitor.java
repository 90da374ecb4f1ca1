package norterex;

public interface AttributeVisitor {

  /**
   * Returns false to stop the walk.
   */
  boolean visit(GitAttribute attribute);

}
