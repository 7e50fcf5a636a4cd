/*
 * Declares no members, so an instance carries nothing but its type.
 */
package com.alteto.jccube.event;

public class EventCheckVer {
}
