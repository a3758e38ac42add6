/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.welbeno.yeastjun.andserver.plugin.generator;

public final class PluginGenerator {
}
