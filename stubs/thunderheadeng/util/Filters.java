// Small working replacement for an outside library that is not available: predicate combinators.
package thunderheadeng.util;

import java.util.Collection;
import java.util.function.Predicate;

public class Filters
{
  private static final Predicate<Object> ACCEPT_ALL = o -> true;
  private static final Predicate<Object> REJECT_ALL = o -> false;

  @SuppressWarnings("unchecked")
  public static <T> Predicate<T> acceptAll() { return (Predicate<T>)ACCEPT_ALL; }

  @SuppressWarnings("unchecked")
  public static <T> Predicate<T> rejectAll() { return (Predicate<T>)REJECT_ALL; }

  /** Accepts exactly the members of the collection. */
  public static <T> Predicate<T> accept(Collection<? extends T> c) { return c::contains; }

  /** Rejects exactly the given instances. */
  @SafeVarargs
  public static <T> Predicate<T> reject(T... ar) {
    return t -> {
      for (T a : ar) {
        if (a == t) {
          return false;
        }
      }
      return true;
    };
  }

  public static <T> Predicate<T> or(Predicate<? super T> a, Predicate<? super T> b) { return t -> a.test(t) || b.test(t); }

  /** @return true only for the {@link #acceptAll()} filter. */
  public static boolean alwaysTrue(Predicate<?> p) { return p == ACCEPT_ALL; }
}
