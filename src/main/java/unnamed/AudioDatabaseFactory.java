package unnamed;

public final class AudioDatabaseFactory implements avt<AlbumArtLoader> {
  private final AppModule module;

  public AudioDatabaseFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  /**
   * Each get() calls provideAudioDatabase again; this class keeps no instance.
   */
  @Override
  public AlbumArtLoader get() {  
    return avv.checkNotNull(
            module.provideAudioDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static avt<AlbumArtLoader> create(AppModule module) {  
    return new AudioDatabaseFactory(module);
  }
}
