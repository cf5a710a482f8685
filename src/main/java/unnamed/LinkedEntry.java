/*
 * Node of a singly linked chain that pairs an int key with a value.
 */
package unnamed;

class LinkedEntry
{
    int key;
    Object value;
    LinkedEntry next;
}
