// Small working replacement for an outside library that is not available: a set that compares elements by identity.
package thunderheadeng.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

public class IdentityHashSet<E> extends AbstractSet<E>
{
  private final Map<E, Boolean> d_map = new IdentityHashMap<>();

  public IdentityHashSet(Collection<? extends E> c) {
    addAll(c);
  }

  @Override
  public boolean add(E e) { return d_map.put(e, Boolean.TRUE) == null; }

  @Override
  public boolean contains(Object o) { return d_map.containsKey(o); }

  @Override
  public Iterator<E> iterator() { return d_map.keySet().iterator(); }

  @Override
  public int size() { return d_map.size(); }
}
