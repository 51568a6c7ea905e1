package gs.minecraft.epiccraft;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Server;

/** What the plug-in does, loaded by the stand-in server through its plugin.yml on a fresh data folder. */
class EpicAutoMessageTest {
    private static final Path CONFIG = Path.of("plugins/EpicAutoMessages/config.yml");
    private static final String PREFIX = "§7[§e!§7] ";
    private static final String FIRST = PREFIX + "§6Thanks for choosing this plugin.\n";
    private final PrintStream stdout = System.out;
    private final PrintStream stderr = System.err;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private String banner;

    @BeforeEach
    void start() throws Exception {
        // Deleting the file makes the plug-in write its defaults again; otherwise one test's saved
        // edits would leak into the next.
        Files.deleteIfExists(CONFIG);
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // Stack traces from a failing task or command land in the same buffer, so they break the
        // exact-match assertions instead of passing unseen.
        System.setErr(System.out);
        // The banner is read before "op Alice", so it holds only what enabling printed.
        banner = enable();
        // Only Alice is an operator, so Bob serves as the unprivileged player.
        run("op Alice");
    }

    @AfterEach
    void restoreStdout() {
        System.setOut(stdout);
        System.setErr(stderr);
    }

    private String enable() throws Exception {
        // A new Server installs a fresh scheduler, so calling enable again drops every task the
        // earlier load scheduled.
        server = new Server();
        server.load(getClass().getClassLoader());
        return printed();
    }

    private String run(String line) {
        server.console(line);
        return printed();
    }

    private String ticks(int count) {
        for (int i = 0; i < count; i++) {
            Bukkit.getScheduler().tick();
        }
        return printed();
    }

    private String printed() {
        String text = out.toString(StandardCharsets.UTF_8);
        out.reset();
        return text;
    }

    @Test
    void enableWritesTheDefaultsOnlyWhenNoConfigExists() throws Exception {
        assertTrue(banner.contains("Current number of messages: 3"));
        assertEquals("prefix: '&7[&e!&7] '\nAutoMessages:\n- '&6Thanks for choosing this plugin.'\n"
                + "- '&cPlugin by exampledev'\n- '&9Testmessage'\nCooldown: 120\n", Files.readString(CONFIG));
        run("Alice: /eam add Hello");
        assertTrue(enable().contains("Current number of messages: 4"));
    }

    @Test
    void broadcastsRightAwayThenEachMessageInTurnEveryCooldownAndWraps() {
        assertEquals(FIRST, ticks(1));
        // The cooldown is 120 s, or 2400 ticks at 20 a second. The first broadcast ran at tick 0
        // and the next is due at tick 2400, so ticks 1 to 2399 print nothing.
        assertEquals("", ticks(2399));
        run("Alice: /eam add Hello");
        // These 7201 ticks cover ticks 2400, 4800, 7200 and 9600, which gives four broadcasts.
        // They are messages 2 and 3, then the added one with the trailing space from add, then
        // message 1 again.
        assertEquals(PREFIX + "§cPlugin by exampledev\n" + PREFIX + "§9Testmessage\n" + PREFIX + "Hello \n" + FIRST,
                ticks(3 * 2400 + 1));
    }

    @Test
    void bareCommandSendsTheHelpUnderEitherName() {
        for (String label : new String[] {"eam", "epicautomessager"}) {
            String help = run("Alice: /" + label);
            assertEquals(9, help.split("\n").length);
            assertTrue(help.contains("[Alice] §6§7§l/§aeam list §8| §bList the messages.\n"));
        }
    }

    @Test
    void listNumbersFromOneOnEachListingWithColoursTranslated() {
        // The first listing is thrown away; the second shows that numbering restarts at 1 on each
        // call.
        run("Alice: /eam list");
        String list = run("Alice: /eam list");
        assertTrue(list.contains("[Alice] §7[§e1§7] §f§6Thanks for choosing this plugin.\n"));
        assertTrue(list.contains("[Alice] §7[§e3§7] §f§9Testmessage\n"));
    }

    @Test
    void addAppendsTheWordsEachWithASpaceAndSaves() throws Exception {
        assertTrue(run("Alice: /eam add Hello &aworld").contains("[Alice] §aAdded §fHello §aworld §a!\n"));
        assertTrue(Files.readString(CONFIG).contains("- '&9Testmessage'\n- 'Hello &aworld '\n"));
    }

    @Test
    void removeTakesTheOneBasedIdRejectsANonNumberOrUnknownIdAndCanEmptyTheList() throws Exception {
        assertTrue(run("Alice: /eam remove 2").contains("[Alice] §6Removed AutoMessage§7: §f§cPlugin by exampledev\n"));
        assertTrue(Files.readString(CONFIG).contains("- '&6Thanks for choosing this plugin.'\n- '&9Testmessage'\nCooldown"));
        assertTrue(run("Alice: /eam remove x").contains("[Alice] §4Error: §cThe argument isn't a number!\n"));
        // Ids start at 1, so 0 is unknown.
        assertTrue(run("Alice: /eam remove 0").endsWith("[Alice] §4Error: §cThere is no AutoMessage with this ID!\n"));
        run("Alice: /eam remove 1");
        run("Alice: /eam remove 1");
        // Two removals of id 1 empty the two-entry list. The next broadcast must then print
        // nothing, not even a stack trace.
        assertEquals("", ticks(1));
    }

    @Test
    void prefixIsSavedRawAndUsedByTheNextBroadcast() throws Exception {
        assertTrue(run("Alice: /eam prefix &c[News]").contains("[Alice] §aThe prefix was set to §e&c[News] §7!\n"));
        assertTrue(Files.readString(CONFIG).contains("prefix: '&c[News] '\n"));
        assertEquals("§c[News] §6Thanks for choosing this plugin.\n", ticks(1));
    }

    @Test
    void cooldownSavesAndReplacesTheTaskWithOneBroadcastRightAway() throws Exception {
        // The first message goes out here, so the broadcast after rescheduling shows that the
        // position in the list is kept.
        ticks(1);
        assertEquals("[Alice] sound VILLAGER_IDLE\n", run("Alice: /eam cooldown x"));
        assertTrue(run("Alice: /eam cooldown 5").contains("[Alice] §aThe cooldown has been set to §e5 §aSeconds!\n"));
        assertTrue(Files.readString(CONFIG).contains("Cooldown: 5\n"));
        assertEquals(PREFIX + "§cPlugin by exampledev\n", ticks(1));
        // 5 s is 100 ticks. The broadcast came at tick t, so the next one falls due at t+100, just
        // past these 99 ticks.
        assertEquals("", ticks(99));
        // Ticks t+100 to t+2499 hold due times t+100, t+200 … t+2400, which gives 24 broadcasts.
        assertEquals(24, ticks(2400).split("\n").length);
    }

    @Test
    void reloadReadsHandEditsAndReschedulesWithTheirCooldown() throws Exception {
        Files.writeString(CONFIG, "prefix: '> '\nAutoMessages:\n- one\n- two\nCooldown: 1\n");
        assertTrue(run("Alice: /eam reload").contains("[Alice] §aConfig.yml has been successfully reloaded!\n"));
        // A cooldown of 1 s is 20 ticks. So 21 ticks run the new task at the first and the
        // twenty-first tick, and both messages go out.
        assertEquals("> one\n> two\n", ticks(21));
    }

    @Test
    void everyPlayerHearsTheSoundBeforeThePermissionConsoleAndArgumentGuards() {
        // The sound plays before the permission check, so even Bob hears it.
        assertEquals("[Bob] sound VILLAGER_IDLE\n[Bob] §4Error§7: §cNo permissions!\n", run("Bob: /eam list"));
        // The console gets no sound.
        assertEquals("[EpicAutoMessage] Please only use this command ingame!\n", run("eam list"));
        String argumentError = "[Alice] sound VILLAGER_IDLE\n[Alice] §4Error: §cArgument error.\n";
        assertEquals(argumentError, run("Alice: /eam foo"));
        assertEquals(argumentError, run("Alice: /eam foo bar"));
    }
}
