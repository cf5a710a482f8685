/*
 * Keeps a BirdHunterScreen in owner; run does nothing.
 */
package unnamed;

class OwnerRunnable implements Runnable {
    final BirdHunterScreen owner;

    OwnerRunnable(BirdHunterScreen screen) {
        owner = screen;
    }

    @Override
    public void run() {
    }
}
