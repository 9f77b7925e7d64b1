/*
 * Holds two Hilt modules for DownloaderViewModel. KeyModule contributes a true entry keyed by the
 * view model class to the key-set map, and BindsModule binds the concrete DownloaderViewModel into
 * the ViewModel map under the same class key.
 */
package com.velvelor.fastsave.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DownloaderViewModel_HiltModules {
  /**
   * The private constructor stops instantiation, because the class only groups the nested modules.
   */
  private DownloaderViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DownloaderViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DownloaderViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(DownloaderViewModel viewmodel);
  }
}
