/*
 * Exposes KeyModule.provide() as a Factory<Boolean>. The factory needs no inputs, so create()
 * always returns the single InstanceHolder instance.
 */
package com.velvelor.fastsave.ui.viewmodel;

import dagger.internal.Factory;

public final class DownloaderViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DownloaderViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DownloaderViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built the first time create() touches this holder, and class initialization makes
   * that step thread-safe.
   */
  private static final class InstanceHolder {
    static final DownloaderViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DownloaderViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
