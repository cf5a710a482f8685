/*
 * Notifier subclass that also keeps its SoundPlayer as a typed reference.
 */
package unnamed;

class SoundPlayerNotifier extends Notifier {
    final SoundPlayer parent;

    SoundPlayerNotifier(final SoundPlayer parent, final String s) {
        super(parent, s);
        this.parent = parent;
    }
}
