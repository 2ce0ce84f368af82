// Stand-in for the host platform's class com.cyrarix.knowledge.objects.InvalidLinkException: a broken link.
package com.cyrarix.knowledge.objects;

/**
 * Thrown when links between knowledge objects are not as their type demands.
 */
public class InvalidLinkException extends Exception {
	// The extension only declares or catches it.
}
