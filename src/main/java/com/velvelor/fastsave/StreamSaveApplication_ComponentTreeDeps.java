/*
 * Empty final class with no members, holding no state or behaviour.
 */
package com.velvelor.fastsave;

public final class StreamSaveApplication_ComponentTreeDeps {}
