/*
 * Supplies the VideoExtractorManager binding by calling
 * AppModule.INSTANCE.provideExtractorManager(). The factory takes no inputs, so create() hands
 * every caller the same factory object.
 */
package com.velvelor.fastsave.di;

import com.velvelor.fastsave.extractor.VideoExtractorManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideExtractorManagerFactory implements Factory<VideoExtractorManager> {
  @Override
  public VideoExtractorManager get() {
    return provideExtractorManager();
  }

  public static AppModule_ProvideExtractorManagerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VideoExtractorManager provideExtractorManager() {
    // checkNotNullFromProvides throws if the module method returns null, so a null never reaches
    // an injection site.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideExtractorManager());
  }

  private static final class InstanceHolder {
    static final AppModule_ProvideExtractorManagerFactory INSTANCE = new AppModule_ProvideExtractorManagerFactory();
  }
}
