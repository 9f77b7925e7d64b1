/*
 * Injection method the singleton component implements to populate StreamSaveApplication's members.
 */
package com.velvelor.fastsave;

public interface StreamSaveApplication_GeneratedInjector {
  void injectStreamSaveApplication(StreamSaveApplication streamSaveApplication);
}
