package unnamed;

/**
 * Notifier that also keeps a typed reference to its SoundPlayer parent.
 */
class NamedWidget extends Notifier {
    final SoundPlayer parent;

    NamedWidget(final SoundPlayer parent, final String s) {
        super(parent, s);
        this.parent = parent;
    }
}
