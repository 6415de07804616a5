/*
 * Doubly linked list node holding one vertex; prev and next start null.
 */
package board;

class Node
{
	Node prev;
	Node next;
	Vertex2D v;
	Node(Vertex2D _v)
	{
		v = _v;
	}
}
