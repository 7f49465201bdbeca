package unnamed;

/**
 * Created by XmppClient's constructor, which keeps no reference to it.
 */
public final class ProviderRegistrar {
}
