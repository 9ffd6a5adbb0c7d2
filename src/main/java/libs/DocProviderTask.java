/*
 * Adapts DocProvider.loadRoots to a VarargsPredicate: test ignores its arguments, forwards the
 * stored tracker, key and counter, and always returns false.
 */
package libs;

import com.fenbemex.providers.DocProvider;

import java.util.concurrent.atomic.AtomicInteger;

public final class DocProviderTask implements VarargsPredicate {
  public final DocProvider provider;
  public final ListCursor tracker;
  public final java.lang.String key;
  /**
   * Held by reference, so any updates loadRoots makes are visible to whoever passed the counter
   * in.
   */
  public final AtomicInteger counter;

  public DocProviderTask(DocProvider provider, ListCursor tracker, java.lang.String key, AtomicInteger counter) {
    this.provider = provider;
    this.tracker = tracker;
    this.key = key;
    this.counter = counter;
  }

  @Override
  public boolean test(java.lang.Object[] args) {
    this.provider.loadRoots(this.tracker, this.key, this.counter);
    return false;
  }
}
