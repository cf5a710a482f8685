/*
 * Maps int keys to objects using separately chained buckets, where a key's bucket is the key with
 * its sign bit cleared, modulo the table length. put replaces the value of an existing key or
 * prepends a new entry, and grows the table first once the count reaches three quarters of
 * capacity; get walks a single chain.
 */
package unnamed;

public class IntHashtable {
	private int count;
	private HashEntry buckets[];
	private int threshold;

	public IntHashtable(int size) {
		// A size of zero or less becomes 1, so the modulo in put and get never divides by zero.
		size = Math.max(1, size);
		buckets = new HashEntry[size];
		threshold = (size * 3) >> 2;
	}
	private void rehash() {
		int oldCapacity = buckets.length;
		HashEntry oldTable[] = buckets;

		// Capacity grows to 2n+1; for example, 10 buckets become 21, with a threshold of 15.
		int newCapacity = (oldCapacity * 2) + 1;
		HashEntry newTable[] = new HashEntry[newCapacity];

		threshold = (newCapacity * 3) >> 2;
		buckets = newTable;

		for (int i = oldCapacity; i-- > 0;) {
			for (HashEntry old = oldTable[i]; old != null;) {
				HashEntry e = old;
				old = old.next;

				// Every entry is re-bucketed because the index depends on the capacity.
				int index = ((e.key & 0x7FFFFFFF) % newCapacity);
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	public Object put(int key, Object value) {
		HashEntry[] tab = buckets;
		int hash = key;
		int index = (hash & 0x7FFFFFFF) % tab.length;

		for (HashEntry e = tab[index]; e != null; e = e.next) {
			if (e.key == key) {
				Object old = e.value;
				e.value = value;
				return old;
			}
		}

		// This check runs only after the search, so replacing an existing key never triggers
		// growth. The recursive call recomputes the index, because tab still refers to the old
		// array.
		if (count >= threshold) {
			rehash();
			return put(key, value);
		} else {
			HashEntry e = new HashEntry();
			e.key = key;
			e.value = value;
			e.next = tab[index];
			tab[index] = e;
			++count;
			return null;
		}
	}

	public Object get(int key) {
		HashEntry tab[] = buckets;
		int hash = key;
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (HashEntry e = tab[index]; e != null; e = e.next) {
			if (e.key == key) {
				return e.value;
			}
		}
		return null;
	}

}
