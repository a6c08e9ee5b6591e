/*
 * Empty event class with no fields; only its class carries meaning.
 */
package com.qualalix.diamond.event;

public class EventNetwork {
}
