/*
 * Stand-in for the maker's framework: the resource supervisor that a program's loader may be
 * given; the loaders only take it as a constructor argument.
 */
package com.ralnoro.ibiomatics.framework.server;

public interface ResourceSupervisorInterface
{
}
