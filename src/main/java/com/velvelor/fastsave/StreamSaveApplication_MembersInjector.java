/*
 * Sets the HiltWorkerFactory on a StreamSaveApplication instance. A create overload stores a
 * provider, injectMembers takes one factory from it, and the static injectWorkerFactory writes
 * that factory into the field.
 */
package com.velvelor.fastsave;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;
import dagger.internal.Providers;

public final class StreamSaveApplication_MembersInjector implements MembersInjector<StreamSaveApplication> {
  /**
   * Queried once per injectMembers call.
   */
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  public StreamSaveApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
  }

  public static MembersInjector<StreamSaveApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider) {
    return new StreamSaveApplication_MembersInjector(workerFactoryProvider);
  }

  public static MembersInjector<StreamSaveApplication> create(
      javax.inject.Provider<HiltWorkerFactory> workerFactoryProvider) {
    // Wraps the javax.inject provider with Providers.asDaggerProvider so both overloads store the
    // same Provider type.
    return new StreamSaveApplication_MembersInjector(Providers.asDaggerProvider(workerFactoryProvider));
  }

  @Override
  public void injectMembers(StreamSaveApplication instance) {
    // Each call draws a fresh get() from the provider before assigning it.
    injectWorkerFactory(instance, workerFactoryProvider.get());
  }

  public static void injectWorkerFactory(StreamSaveApplication instance,
      HiltWorkerFactory workerFactory) {
    // Direct field write, so workerFactory must be visible to this class in the same package.
    instance.workerFactory = workerFactory;
  }
}
