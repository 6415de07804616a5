/*
 * Fixed-size ring buffer: push writes at current and, once full, moves base on to drop the oldest
 * entry, so at most size-1 entries are kept. pop returns the newest entry, or null when empty.
 */
package board;

public class UndoStack {
	Object[] buffer;	
	int	size, current = 0, base = 0;
	
	public Object pop()
	{
		if (current == base) return null;
		current = decrement(current);
		return buffer[current];
	}

	UndoStack(int _size) 
	{ 
		size = _size;
		buffer = new Object[size];
	}
	
	int increment(int i)
	{
		i++;
		if (i == size) i = 0;
		return i;
	}
	
	public void push(Object o)
	{
		buffer[current] = o;
		
		current = increment(current);
		if (current == base) {
			base = increment(base);
		}
	}
	
	int decrement(int i)
	{
		i--;
		if (i == -1) i = size - 1;
		return i;
	}


}
