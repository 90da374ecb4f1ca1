/*
 * Resolves text and eol attributes for a repository path from a set of attribute files plus the
 * repository's info/attributes file. create parses each file in sorted order and builds
 * parent-linked nodes keyed by the directory that holds the file. getAttributes finds the nearest
 * keyed ancestor of a path's directory, puts the info/attributes rules in front of it, and walks
 * the chain toward the root.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AttributeTree {
  
  private final Map<RepoPath, AttributeNode> attributeTrees = new HashMap<>();
  private final boolean macrosAllowed;
  private final AttributesRules rootAttributes;
  
  public static AttributeTree create(Map content, GitRepository repository) throws IOException {
    AttributeTree result = new AttributeTree(repository);
    // Seeds the root with an empty-rules node so findNode's upward search has an entry to stop at;
    // a root-level attribute file later replaces it.
    result.attributeTrees.put(RepoPath.ROOT, new AttributeNode(AttributesRules.parse(new ByteArrayInputStream(new byte[0]), result.macrosAllowed), "", null));
    
    AttributeNodeStack nodeStack = new AttributeNodeStack();
    // Keys are RepoPath file paths and values are raw file bytes; pushNode relies on this sorted
    // order to find each node's parent.
    List<RepoPath> attributePathNames = (List<RepoPath>)CollectionUtils.sort(content.keySet(), RepoPathComparators.DEFAULT);
    
    for( RepoPath attributePath : attributePathNames ) {
      AttributesRules attributes = AttributesRules.parse(new ByteArrayInputStream((byte[])content.get(attributePath)), result.macrosAllowed);
      
      RepoPath parentAttributePath = attributePath.getParent();
      AttributeNode node = nodeStack.pushNode(parentAttributePath.getPath(), attributes);
      result.attributeTrees.put(parentAttributePath, node);
    }

    return result;
  }
  
  private AttributeTree(GitRepository repository) throws IOException {
    this.macrosAllowed = AttributesConfig.isMacrosAllowed(repository);
    this.rootAttributes = AttributeTree.readInfoAttributes(repository, this.macrosAllowed);
  }

  public TextEolAttributes getAttributes(@NotNull RepoPath repoPath) {
    TextEolAttributes result = new TextEolAttributes();
    
    AttributeNode dirAttributeTree = this.findNode(repoPath.getParent());    
    // The info/attributes rules, when present and non-empty, become a prefix-less node in front of
    // the chain, so they are visited before any directory's rules.
    dirAttributeTree = AttributeTree.withAttributes(dirAttributeTree, this.rootAttributes);
    
    if( dirAttributeTree != null ) dirAttributeTree.collect(repoPath.getPath(), result);
    return result;
  }

  private AttributeNode findNode( @NotNull RepoPath treePath ) {
    AttributeNode result = this.attributeTrees.get(treePath);

    if( result != null ) return result;

    // Caches the ancestor's node under each missing path on the way back up, so later lookups in
    // the same directory take one map hit.
    result = this.findNode(treePath.getParent());
    this.attributeTrees.put(treePath, result);
    return result;
  }

  private static AttributeNode withAttributes( AttributeNode node, AttributesRules attributes ) {
    return (attributes == null || attributes.isEmpty()) ? node : new AttributeNode(attributes, "", node);
  }

  @Nullable
  private static AttributesRules readInfoAttributes(GitRepository repository, boolean macrosAllowed) throws IOException {
    Path attributesFile = repository.getGitDirectory().resolve("info/attributes");
    
    try( InputStream stream = Files.newInputStream(attributesFile) ) {
      return AttributesRules.parse(stream, macrosAllowed);
    } catch( NoSuchFileException exception ) {
      return null;
    }
  }

}
