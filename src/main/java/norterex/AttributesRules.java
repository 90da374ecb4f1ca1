package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The lines of one attributes file: patterns, relative to the file's directory, with the
 * attributes they give the paths they match; and the "[attr]" macros that the lines expand.
 */
class AttributesRules {

  private final List<Map.Entry<Pattern, List<GitAttribute>>> rules = new ArrayList<>();
  private final Map<String, List<GitAttribute>> macros = new HashMap<>();

  public static AttributesRules parse(InputStream stream, boolean macrosAllowed) throws IOException {
    AttributesRules result = new AttributesRules();
    result.addLine("[attr]binary -diff -merge -text", true);
    for( String line : new String(stream.readAllBytes(), StandardCharsets.UTF_8).split("\n") ) {
      result.addLine(line, macrosAllowed);
    }
    return result;
  }

  private void addLine(String line, boolean macrosAllowed) {
    String[] words = line.trim().split("\\s+");
    String pattern = words[0];
    List<GitAttribute> attributes = new ArrayList<>();
    for( int i = 1; i < words.length; i++ ) {
      String word = words[i];
      int equals = word.indexOf('=');
      char first = word.charAt(0);
      attributes.add(equals > 0 ? new GitAttribute(word.substring(0, equals), new AttributeValue(word.substring(equals + 1)))
          : first == '-' ? new GitAttribute(word.substring(1), AttributeValue.UNSET)
          : first == '!' ? new GitAttribute(word.substring(1), AttributeValue.UNSPECIFIED)
          : new GitAttribute(word, AttributeValue.SET));
    }

    if( pattern.startsWith("[attr]") ) {
      if( macrosAllowed ) this.macros.put(pattern.substring(6), attributes);
    } else if( !pattern.isEmpty() && !pattern.startsWith("#") ) {
      this.rules.add(Map.entry(AttributesRules.toRegex(pattern), attributes));
    }
  }

  /**
   * git's wildmatch as a regex on the path relative to the file's directory. A pattern without "/"
   * matches the name at any depth; one with a trailing "/" matches directories only, so no file.
   */
  private static Pattern toRegex(String pattern) {
    StringBuilder regex = new StringBuilder(pattern.contains("/") ? "" : "(?:.*/)?");
    String glob = pattern.startsWith("/") ? pattern.substring(1) : pattern;
    for( int i = 0; i < glob.length(); i++ ) {
      char c = glob.charAt(i);
      int end = c == '[' ? glob.indexOf(']', i + (glob.startsWith("!", i + 1) || glob.startsWith("^", i + 1) ? 3 : 2)) : -1;
      if( glob.startsWith("**", i) && (i == 0 || glob.charAt(i - 1) == '/') && (i + 2 == glob.length() || glob.charAt(i + 2) == '/') ) {
        // "**/" matches any number of directories, a trailing "/**" everything inside.
        regex.append(i + 2 == glob.length() ? ".*" : "(?:.*/)?");
        i += 2;
      } else if( c == '*' ) {
        regex.append("[^/]*");
      } else if( c == '?' ) {
        regex.append("[^/]");
      } else if( end > 0 ) {
        boolean negated = glob.charAt(i + 1) == '!' || glob.charAt(i + 1) == '^';
        regex.append(negated ? "[^/" : "(?!/)[");
        for( char member : glob.substring(negated ? i + 2 : i + 1, end).toCharArray() ) {
          regex.append(member == '-' ? "-" : AttributesRules.quote(member));
        }
        regex.append(']');
        i = end;
      } else {
        regex.append(AttributesRules.quote(c == '\\' && i + 1 < glob.length() ? glob.charAt(++i) : c));
      }
    }
    return Pattern.compile(regex.toString());
  }

  private static String quote(char c) {
    return Character.isLetterOrDigit(c) ? String.valueOf(c) : "\\" + c;
  }

  public boolean isEmpty() {
    return this.rules.isEmpty();
  }

  /**
   * Visits the attributes of the lines that match, the later line and the later attribute first.
   * Returns false once the visitor stops the walk.
   */
  public boolean collect(String relativePath, AttributeVisitor visitor, Set<String> visitedAttributes) {
    for( int i = this.rules.size() - 1; i >= 0; i-- ) {
      Map.Entry<Pattern, List<GitAttribute>> rule = this.rules.get(i);
      if( rule.getKey().matcher(relativePath).matches() && !this.visit(rule.getValue(), visitor, visitedAttributes) ) return false;
    }
    return true;
  }

  private boolean visit(List<GitAttribute> attributes, AttributeVisitor visitor, Set<String> visitedAttributes) {
    for( int i = attributes.size() - 1; i >= 0; i-- ) {
      GitAttribute attribute = attributes.get(i);
      if( !visitedAttributes.add(attribute.getName()) ) continue;
      if( !visitor.visit(attribute) ) return false;

      // A macro that is set expands right where it stands.
      List<GitAttribute> macro = attribute.getValue() == AttributeValue.SET ? this.macros.get(attribute.getName()) : null;
      if( macro != null && !this.visit(macro, visitor, visitedAttributes) ) return false;
    }
    return true;
  }

}
