/*
 * Stand-in for the Wireless Messaging API (JSR-120), which no registry serves: only what the game
 * calls. The phone's own implementation replaces it.
 */
package javax.wireless.messaging;

public interface Message
{
}
