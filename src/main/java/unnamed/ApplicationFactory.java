/*
 * Adapts AppModule.getApplication to the Factory interface so injection code can ask for the
 * application. get reads from the module on each call and throws NullPointerException with the
 * given message if the module returns null.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.selrirex.allconnect.android.AllConnectApplication;

public final class ApplicationFactory implements Factory<AllConnectApplication> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public AllConnectApplication get() {  
    return Preconditions.checkNotNull(
            module.getApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AllConnectApplication> create(AppModule module) {  
    return new ApplicationFactory(module);
  }
}
