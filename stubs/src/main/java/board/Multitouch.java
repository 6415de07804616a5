/*
 * Stands in for the multitouch (touch device) class, which cannot be had: only the type, which
 * MultitouchWindowListener stores.
 */
package board;

public class Multitouch {
}
