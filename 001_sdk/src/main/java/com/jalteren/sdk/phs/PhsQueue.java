package com.jalteren.sdk.phs;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Queue that holds {@link Phs} objects.
 * @see ConcurrentLinkedQueue
 */
public final class PhsQueue extends ConcurrentLinkedQueue<Phs> {
    
    private static final long serialVersionUID = 1L;

    /**
     * Upper bound used only by add; the inherited offer does not evict.
     */
    private int capacity;

    /**
     * Constructs new instance of {@link PhsQueue}.
     * 
     * @param capacity
     *            maximum number of objects that allowed to be inserted into
     *            queue.
     */
    public PhsQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Default constructor. Sets capacity to 1000 objects.
     */
    public PhsQueue() {
        this(1000);
    }
    
    /**
     * Adds new {@link Phs} object to queue. If queue is full object that was
     * added first will be removed from the queue.
     */
    @Override
    public final synchronized boolean add(Phs phs) {
        // ConcurrentLinkedQueue rejects null, so null is refused here with false instead.
        if (phs == null)
            return false;
        
        // When full, the oldest element is dropped first. With the default capacity of 1000, the
        // 1001st add evicts the first one.
        if (this.size() >= capacity){
            this.poll();
        }
        return super.add(phs);
    }
}
