/*
 * Checks AttributeTree's text and eol answers against git check-attr run in a temporary
 * repository. Each test writes attribute files, builds the tree from the working-tree ones, and
 * compares every listed path's two values with git's output as one string.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AttributeTreeTest {

  @TempDir
  Path dir;

  @Test
  void answersTextAndEolAsGitDoes() throws Exception {
    // Covers a macro, a root-anchored pattern, "!" and "-" resets in subdirectories, and
    // .git/info/attributes, which git ranks above every .gitattributes, so s.bin and sub/s.bin get
    // text despite binary.
    AttributeTree tree = this.assertAsGit(Map.of(
        ".gitattributes", "[attr]crlftext text eol=crlf\n*.txt text eol=lf\n*.bat crlftext\n/top.md text=auto\n*.bin binary\n",
        "sub/.gitattributes", "*.txt !text\ndeeper/** eol=crlf\n",
        "sub/deeper/.gitattributes", "*.txt -text\n",
        "subway/.gitattributes", "*.md text\n",
        ".git/info/attributes", "*.bin text\n"),
        "a.txt", "x.bat", "top.md", "other.c", "s.bin", "sub/s.bin", "sub/top.md", "sub/a.txt", "sub/deeper/a.txt",
        "sub/deeper/x/y.md", "subway/a.txt", "subway/top.md", "subway/deeper/y.md");
    // No line names text for other.c, so the tree answers null rather than UNSPECIFIED.
    assertNull(tree.getAttributes(RepoPath.fromString("other.c")).getText());
    // "*.txt !text" in sub resets text, so the tree returns the UNSPECIFIED value, not null.
    assertSame(AttributeValue.UNSPECIFIED, tree.getAttributes(RepoPath.fromString("sub/a.txt")).getText());
  }

  @Test
  void followsPrecedenceAndPatternRules() throws Exception {
    // Only the comparison with git is asserted; the returned tree is not used.
    this.assertAsGit(Map.of(
        // Later lines and later attributes win; a macro expands where it stands.
        ".gitattributes", "*.a text\n*.a -text eol=lf eol=crlf\n*.b text binary\n*.c binary text\n"
            // "*" and "?" stop at "/"; "[...]"; "**" at any depth; a directory-only pattern matches no file.
            + "d/* eol=lf\nd/e?f text\n[ab]x.k text\n[!a]x.k -text\na/**/b text\n**/z.y eol=crlf\nq/** text=auto\nq/ -text\n",
        // Patterns with "/" match from the file's directory; a subdirectory, even "-x", inherits them.
        "sub/.gitattributes", "*.c eol=crlf\ndeeper/*.c eol=lf\n",
        "sub/-x/.gitattributes", "*.b eol=lf\n"),
        "f.a", "f.b", "f.c", "d/f", "d/x/f", "d/exf", "d/e/f", "ax.k", "bx.k", "cx.k", "a/b", "a/x/y/b", "b/a/b",
        "z.y", "s/t/z.y", "s/xz.y", "q/r/s", "q", "sub/deeper/f.c", "sub/x/deeper/f.c", "sub/-x/f.c", "sub/-x/f.b");
  }

  /**
   * Writes the files into a new repository and checks the tree's text and eol of each path against
   * git check-attr.
   */
  private AttributeTree assertAsGit(Map<String, String> files, String... paths) throws Exception {
    TestGit.init(this.dir);
    Map<RepoPath, byte[]> content = new HashMap<>();
    for( Map.Entry<String, String> file : files.entrySet() ) {
      Path path = this.dir.resolve(file.getKey());
      Files.createDirectories(path.getParent());
      Files.writeString(path, file.getValue());
      // Files under .git/ are written to disk only and kept out of the content map.
      if( !file.getKey().startsWith(".git/") ) content.put(RepoPath.fromString(file.getKey()), file.getValue().getBytes(StandardCharsets.UTF_8));
    }
    AttributeTree tree = AttributeTree.create(content, new RepositoryEntry(this.dir));

    // The "--" ends the attribute names, so every later argument is a path.
    List<String> args = new ArrayList<>(List.of("check-attr", "text", "eol", "--"));
    StringBuilder expected = new StringBuilder();
    for( String path : paths ) {
      args.add(path);
      TextEolAttributes attributes = tree.getAttributes(RepoPath.fromString(path));
      // Builds git's "path: attribute: value" line, writing "unspecified" where the tree answers
      // null.
      expected.append(path + ": text: " + (attributes.getText() == null ? "unspecified" : attributes.getText()) + "\n");
      expected.append(path + ": eol: " + (attributes.getEol() == null ? "unspecified" : attributes.getEol()) + "\n");
    }
    // trim drops the final newline so the text can equal git's output.
    assertEquals(TestGit.git(this.dir, args.toArray(new String[0])), expected.toString().trim());
    return tree;
  }

}
