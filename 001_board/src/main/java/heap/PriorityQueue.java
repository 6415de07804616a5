package heap;

import java.io.Serializable;

/**
 * A binary max-heap: dequeue returns the object with the highest priority, or null when empty.
 * The capacity is the initial size; the heap grows past it when needed.
 */
public class PriorityQueue implements Serializable {
	Object[] objects;
	double[] priorities;
	int size;

	public PriorityQueue(int capacity) {
		// A capacity below 1 becomes 1, so doubling in enqueue never stays at 0.
		objects = new Object[Math.max(capacity, 1)];
		priorities = new double[objects.length];
	}

	public void enqueue(Object object, double priority) {
		if (size == objects.length) {
			objects = java.util.Arrays.copyOf(objects, size * 2);
			priorities = java.util.Arrays.copyOf(priorities, size * 2);
		}
		int i = size++;
		// Sift up: parents with a lower priority move down.
		while (i > 0 && priorities[(i - 1) / 2] < priority) {
			objects[i] = objects[(i - 1) / 2];
			priorities[i] = priorities[(i - 1) / 2];
			i = (i - 1) / 2;
		}
		objects[i] = object;
		priorities[i] = priority;
	}

	public Object dequeue() {
		if (size == 0) return null;
		Object top = objects[0];
		size--;
		Object last = objects[size];
		double priority = priorities[size];
		// Clearing the freed slot drops the heap's reference to the object.
		objects[size] = null;
		// Sift down: the last entry moves down from the root past children with a higher priority.
		int i = 0;
		while (2 * i + 1 < size) {
			int child = 2 * i + 1;
			if (child + 1 < size && priorities[child + 1] > priorities[child]) child++;
			// The sift stops as soon as no child beats the moved entry, so ties leave it higher
			// up.
			if (priorities[child] <= priority) break;
			objects[i] = objects[child];
			priorities[i] = priorities[child];
			i = child;
		}
		// When the heap is now empty, last was the top itself; writing it back would keep a
		// reference in slot 0.
		if (size > 0) {
			objects[i] = last;
			priorities[i] = priority;
		}
		return top;
	}
}
