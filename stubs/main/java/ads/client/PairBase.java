// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here) that ads.client names: the base of a key and value pair.
package ads.client;

public abstract class PairBase {
    public abstract String getKey();

    public abstract String getValue();
}
