/*
 * Provides Settings by reading the context's settings through SettingsReaderImpl and wrapping
 * context and result in a new SettingsStore on every get.
 */
package unnamed;

import android.content.Context;

public final class ContextCacheFactory implements Factory<Settings> {

  private final Provider<Context> contextProvider;

  public ContextCacheFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public final Settings get() {
    final Context context = contextProvider.get();

    final SettingsReader settingsReader = new SettingsReaderImpl(context);

    return Preconditions.checkNotNull(new SettingsStore(context, settingsReader.read()), "Cannot return null from a non-@Nullable @Provides method");
  }
}
