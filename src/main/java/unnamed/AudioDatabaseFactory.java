/*
 * Wraps AppModule.provideAudioDatabase as a Factory; every get calls the module again, and a null
 * loader throws NullPointerException with the @Provides message.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AudioDatabaseFactory implements Factory<AlbumArtLoader> {
  private final AppModule module;

  public AudioDatabaseFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public AlbumArtLoader get() {  
    return Preconditions.checkNotNull(
            module.provideAudioDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AlbumArtLoader> create(AppModule module) {  
    return new AudioDatabaseFactory(module);
  }
}
