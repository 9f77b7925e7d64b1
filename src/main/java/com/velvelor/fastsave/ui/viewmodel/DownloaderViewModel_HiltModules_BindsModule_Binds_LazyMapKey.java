/*
 * Pairs the string name for BindsModule's lazy class key with a field that keeps
 * DownloaderViewModel referenced.
 */
package com.velvelor.fastsave.ui.viewmodel;

public final class DownloaderViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DownloaderViewModel keepFieldType;

  /**
   * Lazy class key name for DownloaderViewModel.
   */
  public static String lazyClassKeyName = "com.velvelor.fastsave.ui.viewmodel.DownloaderViewModel";
}
