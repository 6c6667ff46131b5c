package com.mimero.crypviser.Utils.DS;

/**
 * Fixed-capacity FIFO queue over a ring buffer. enqueue adds at the tail and refuses an item when
 * the queue is full, so a caller that wants to keep the newest items dequeues first. get(i) counts
 * from the head (the oldest item) and gives null for a position that holds no item.
 */
public class CircularQueue<T> {

    private final Object[] items;
    private int head;
    private int size;

    public CircularQueue(int maxSize) {
        items = new Object[maxSize];
    }

    /**
     * Returns false and leaves the queue as it is when it is full.
     */
    public boolean enqueue(T item) {
        if (isFull()) {
            return false;
        }
        items[(head + size) % items.length] = item;
        size++;
        return true;
    }

    /**
     * Removes and returns the oldest item, or null when the queue is empty.
     */
    @SuppressWarnings("unchecked")
    public T dequeue() {
        if (size == 0) {
            return null;
        }
        T item = (T) items[head];
        items[head] = null;
        head = (head + 1) % items.length;
        size--;
        return item;
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        if (index < 0 || index >= size) {
            return null;
        }
        return (T) items[(head + index) % items.length];
    }

    public int getMaxSize() {
        return items.length;
    }

    public boolean isFull() {
        return size == items.length;
    }
}
