/*
 * Maps int keys to objects with separate chaining: put and get pick a bucket by clearing the key's
 * sign bit and taking it modulo the table length, and put grows the table once the entry count
 * reaches three quarters of its length.
 */
package unnamed;

public class IntHashMap {
    private int count;
    private int threshold;
    private LinkedEntry[] buckets;

    public IntHashMap(int capacity) {
        capacity = Math.max(1, capacity);
        this.buckets = new LinkedEntry[capacity];
        // Capacity 4 gives threshold 3; capacity 1 gives threshold 0, so the first put already
        // grows the table to 3.
        this.threshold = capacity * 3 >> 2;
    }

    private void rehash() {
        LinkedEntry[] oldBuckets = this.buckets;
        int bucketIndex = oldBuckets.length;
        // Growing to 2n+1 keeps the length odd; each entry is relinked onto the head of its new
        // bucket, so the order within a chain can reverse.
        int newCapacity = bucketIndex * 2 + 1;
        LinkedEntry[] newBuckets = new LinkedEntry[newCapacity];
        this.threshold = newCapacity * 3 >> 2;
        this.buckets = newBuckets;
        while (true) {
            --bucketIndex;
            if (bucketIndex >= 0) {
                LinkedEntry next;
                for (LinkedEntry linkedEntry = oldBuckets[bucketIndex]; linkedEntry != null; linkedEntry = next) {
                    next = linkedEntry.next;
                    int slot = (linkedEntry.key & Integer.MAX_VALUE) % newCapacity;
                    linkedEntry.next = newBuckets[slot];
                    newBuckets[slot] = linkedEntry;
                }
            } else {
                break;
            }
        }
    }

    public Object put(int key, Object object) {
        LinkedEntry[] table = buckets;
        int index = (key & Integer.MAX_VALUE) % table.length;
        for (LinkedEntry e = table[index]; e != null; e = e.next) {
            if (e.key == key) {
                Object prev = e.value;
                e.value = object;
                return prev;
            }
        }
        // The retry after rehash meets the larger threshold and inserts; a key already present was
        // replaced above without counting or growing.
        if (count >= threshold) {
            rehash();
            return put(key, object);
        } else {
            LinkedEntry e = new LinkedEntry();
            e.key = key;
            e.value = object;
            e.next = table[index];
            table[index] = e;
            count++;
            return null;
        }
    }

    /**
     * Values are written in descending bucket order, so the array needs at least size() slots.
     */
    public void copyValues(Object[] values) {
        LinkedEntry[] linkedEntries = this.buckets;
        int outIndex = 0;
        int bucketIndex = linkedEntries.length;
        while (true) {
            --bucketIndex;
            if (bucketIndex < 0) {
                break;
            }
            LinkedEntry linkedEntry = linkedEntries[bucketIndex];
            while (linkedEntry != null) {
                values[outIndex] = linkedEntry.value;

                ++outIndex;
                linkedEntry = linkedEntry.next;
            }
        }
    }

    /**
     * Returns null both for an absent key and for a key mapped to null.
     */
    public Object get(int key) {
        LinkedEntry[] table = buckets;
        LinkedEntry e = table[(key & Integer.MAX_VALUE) % table.length];
        while (e != null) {
            if (e.key == key) {
                return e.value;
            }
            e = e.next;
        }
        return null;
    }

    public int size() {
        return this.count;
    }

}
