/*
 * Runnable that keeps a reference to its BirdHunterScreen owner.
 */
package unnamed;

class TaskRunner implements Runnable {
    final BirdHunterScreen owner;

    TaskRunner(final BirdHunterScreen owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
