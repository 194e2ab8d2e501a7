/*
 * Immutable pair of two strings fixed at construction and returned unchanged through the PairBase
 * accessors getKey and getValue.
 */
package ads.client;

public final class KeyValuePair extends PairBase{
    private final String key;

    private final String value;

    public KeyValuePair(String key, String value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public final String getKey() {
      return this.key;
    }

    @Override
    public final String getValue() {
      return this.value;
    }
    
}
