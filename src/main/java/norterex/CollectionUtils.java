package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

class CollectionUtils {

  /**
   * A new list of the elements in the comparator's order.
   */
  public static <T> List<T> sort(Collection<T> collection, Comparator<? super T> comparator) {
    List<T> result = new ArrayList<>(collection);
    result.sort(comparator);
    return result;
  }

}
