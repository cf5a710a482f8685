package unnamed;

/**
 * Chain node for IntHashMap2; next links entries sharing a bucket.
 */
class HashEntry {
	int key;
	Object value;
	HashEntry next;
}
