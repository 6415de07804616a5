/*
 * Receives the label of a clicked button as a string.
 */
package board;

interface GLButtonsListener{
	void process_button(String s);
}
