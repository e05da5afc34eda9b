package collection;

import java.util.ArrayList;

/** A stack whose newest element is the last one appended. */
public class RecentStack<E> extends ArrayList<E> {
    public void append(E element) {
        add(element);
    }

    public E last() {
        // Throws IndexOutOfBoundsException when the stack is empty.
        return get(size() - 1);
    }
}
