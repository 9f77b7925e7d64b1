/*
 * Injection method the activity component implements to populate MainActivity's members.
 */
package com.velvelor.fastsave;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
