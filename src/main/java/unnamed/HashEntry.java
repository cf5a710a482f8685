package unnamed;

/**
 * Chain node for IntHashtable; next links entries sharing a bucket.
 */
class HashEntry {
	int key;
	Object value;
	HashEntry next;
}
