package unnamed;

import org.junit.Test;

public class SoundTest extends GameTest {

    @Test
    public void probe() throws Exception {
        waitUntil("the title shows", () -> state() == 6);
        host("title");
        run("tap 240 160");
        waitUntil("the main menu shows", () -> state() == 7);
        host("menu");
        run("tap 240 160");
        run("wait 1000");
        host("after tap");
        run("tap 240 160");
        run("wait 1000");
        host("after tap2");
    }

    void host(String s) {
        ChannelMixer m = game().timer;
        StringBuilder b = new StringBuilder(s + ": pending=" + game().pendingSound + " enabled=" + m.isEnabled() + " state=" + state());
        for (int i = 0; i < 6; i++) b.append(" ").append(m.isLoaded(i) ? (m.isPlaying(i) ? "P" : "L") : "-");
        System.out.println(b);
    }
}
