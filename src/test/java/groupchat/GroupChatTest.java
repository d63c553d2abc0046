/*
 * End-to-end tests: each one feeds console lines to the main of the Server class under stubs,
 * which enables Permissions and this plug-in. The tests then check the captured printout, where
 * each message a player is sent reads "name <- text", and the YAML files left under plugins. The
 * folder is emptied before every test, so each run starts from fresh files unless the test writes
 * them first with write or fixture. raw keeps colour codes and run strips them; both return only
 * after the input ends and the plug-ins are disabled.
 */
package groupchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each test starts the server stand-in with the plug-in, as the README does, and reads what players are sent. */
class GroupChatTest {

    /**
     * Relative to the working directory, the same place where the plug-in manager puts each
     * plug-in's data folder.
     */
    private static final Path PLUGINS = Paths.get("plugins");

    @BeforeEach
    void clean() throws Exception {
        if (Files.exists(PLUGINS)) {
            try (Stream<Path> files = Files.walk(PLUGINS)) {
                // Reverse path order deletes each file before its folder, since File.delete cannot
                // remove a folder that still has entries; failed deletes are ignored.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** Groups member (default, level 1) and admin (level 5); boss is an admin with every node, ann a member with some. */
    private static void fixture() throws Exception {
        write("GroupChat/groups.yml", "member:\n  default: 'true'\nadmin:\n  level: 5\n  general:\n    prefix: '[A]'\n    color: red\n");
        write("GroupChat/users.yml", "boss:\n  group: admin\n");
        // bob is in no file, so every permission check fails for him; ann has the whisper, gmute
        // and glisten nodes only.
        write("Permissions/config.yml", "default: member\nusers:\n  boss:\n    group: admin\n    permissions: [groupchat.whisper, groupchat.reply,"
                + " groupchat.gmute, groupchat.pmute, groupchat.glisten, groupchat.plisten]\n"
                + "  ann:\n    permissions: [groupchat.whisper, groupchat.gmute, groupchat.glisten]\n");
    }

    private static void write(String file, String text) throws Exception {
        Files.createDirectories(PLUGINS.resolve(file).getParent());
        Files.writeString(PLUGINS.resolve(file), text);
    }

    private static String read(String file) throws Exception {
        return Files.readString(PLUGINS.resolve(file));
    }

    /** Console lines in, what the players were sent out (raw, with colour codes). */
    private static String raw(String... lines) throws Exception {
        // The real streams are kept and put back in finally, so a failing run cannot leave later
        // tests reading from or printing into the redirected ones.
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Lines are joined without a final newline; readLine still returns the last line and then
        // null, which ends the server loop.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Server.main(new String[0]);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        // Decoded as UTF-8 because the section sign that starts each colour code is not ASCII.
        return printed.toString("UTF-8");
    }

    private static String run(String... lines) throws Exception {
        // Drops the section sign and the one code character after it, e.g. "§cboss" becomes
        // "boss".
        return raw(lines).replaceAll("\u00A7.", "");
    }

    @Test
    void startWritesTheFilesWithTheirDefaults() throws Exception {
        run();
        assertTrue(read("GroupChat/config.yml").contains("syntax: '%prefix%%usrColor%%usr%%suffix%: %msg%'"));
        assertTrue(read("GroupChat/groups.yml").contains("default:\n  default: 'true'\n  level: '1'"));
        assertTrue(Files.exists(PLUGINS.resolve("GroupChat/users.yml")));
        // Unreadable YAML: the assertion below checks that the plug-in leaves such a file as it
        // was rather than overwriting it.
        write("GroupChat/groups.yml", "member: [unclosed\n");
        run("join ann");
        assertEquals("member: [unclosed\n", read("GroupChat/groups.yml"));
    }

    @Test
    void joinWelcomesAndPutsANewPlayerInTheDefaultGroup() throws Exception {
        // ann is in no file, so she goes to the group made for an empty groups file, and her chat
        // after /g carries that group's name.
        String out = run("join ann", "ann /g", "ann hi");
        assertTrue(out.contains("ann <- Welcome! Type /gc for the chat commands."));
        assertTrue(out.contains("ann <- [default] ann: hi"));
        assertTrue(read("GroupChat/users.yml").contains("ann:\n  group: default"));
    }

    @Test
    void generalChatReachesEveryoneFormattedAndNoneReturnsToIt() throws Exception {
        fixture();
        // raw keeps the codes: ann, whose group member sets no colour, shows with §7 (GRAY), and
        // boss with §c from admin's color red. ann's own "&red %grpColor%" comes through
        // untouched, and after /none boss's line goes to everyone.
        String out = raw("join boss", "join ann", "ann hello", "boss /g", "boss /none", "boss back", "ann &red %grpColor%");
        assertTrue(out.contains("boss <- \u00A77ann: hello"));
        assertTrue(out.contains("boss <- \u00A77ann: &red %grpColor%"));
        assertTrue(out.contains("ann <- [A]\u00A7cboss: back"));
        assertTrue(out.contains("boss <- [A]\u00A7cboss: back"));
    }

    @Test
    void groupChatReachesOnlyTheListenersAndEnterKeepsToTheLevel() throws Exception {
        fixture();
        // ann (level 1) may not enter admin (level 5), but boss may enter member; bob hears both
        // member lines and boss, who is not in member, hears neither.
        String out = run("join boss", "join ann", "join bob", "ann /enter admin", "boss /enter member", "boss to members",
                "ann /g", "ann members only");
        assertTrue(out.contains("ann <- You dont have permissions to enter this chat."));
        assertTrue(out.contains("boss <- Chat now changed to member."));
        assertTrue(out.contains("bob <- [member] [A]boss: to members"));
        assertFalse(out.contains("boss <- [member] [A]boss: to members"));
        assertTrue(out.contains("bob <- [member] ann: members only"));
        assertFalse(out.contains("boss <- [member] ann: members only"));
    }

    @Test
    void whisperAndReply() throws Exception {
        fixture();
        // In order: bob lacks the whisper node, ann gives no message, boss has nothing to reply
        // to, ann whispers, ann lacks reply, boss replies with no text and then twice; "twice"
        // must appear nowhere.
        String out = run("join boss", "join ann", "join bob", "bob /w ann hi", "ann /w boss", "boss /r early",
                "ann /w boss hello there", "ann /r again", "boss /r", "boss /r back", "boss /r twice");
        assertTrue(out.contains("bob <- You dont have permission to do that!"));
        assertTrue(out.contains("ann <- Error: Not enough arguments, styntax: /w [player] [message]"));
        assertTrue(out.contains("boss <- There is no one to reply to!"));
        assertTrue(out.contains("boss <- ann whispers: hello there"));
        assertTrue(out.contains("ann <- You dont have permission to do that!"));
        assertTrue(out.contains("boss <- There isnt enough arguments, syntax: /r [message]"));
        assertTrue(out.contains("ann <- boss whispers: back"));
        assertFalse(out.contains("twice"));
    }

    @Test
    void gcListsTheCommands() throws Exception {
        String out = run("join ann", "ann /gc");
        assertTrue(out.contains("ann <- ---Avilable commands---"));
        assertTrue(out.contains("ann <- /plisten <player> - will toggle YOUR listen-state of a player"));
    }

    @Test
    void gmuteTakesTheLevelRuleOfEnterAndThePermission() throws Exception {
        fixture();
        // ann has gmute but is below admin's level, and bob lacks the node; boss tries an unknown
        // group and then mutes member, so ann's line is dropped until the second /gmute.
        String out = run("join boss", "join ann", "join bob", "ann /gmute admin", "bob /gmute member", "boss /gmute nogroup",
                "boss /gmute member", "ann muted line", "boss /gmute member", "ann free line");
        assertTrue(out.contains("ann <- You are to low level to do that!"));
        assertTrue(out.contains("bob <- You don't have permission to do that!"));
        assertTrue(out.contains("boss <- That group doesn't exsist!"));
        assertTrue(out.contains("boss <- Group member are now muted!"));
        assertFalse(out.contains("muted line"));
        assertTrue(out.contains("boss <- Group member are now unmuted!"));
        assertTrue(out.contains("boss <- ann: free line"));
    }

    @Test
    void pmuteRefusesTheMutedPlayersChat() throws Exception {
        fixture();
        // An unknown player gets the same reply text as an unknown group; while bob is muted he is
        // told so and his line reaches nobody.
        String out = run("join boss", "join ann", "join bob", "ann /pmute bob", "boss /pmute nobody", "boss /pmute bob",
                "bob quiet", "boss /pmute bob", "bob loud");
        assertTrue(out.contains("ann <- You don't have permission to do that!"));
        assertTrue(out.contains("boss <- That group doesn't exsist!"));
        assertTrue(out.contains("boss <- Player bob are now muted!"));
        assertTrue(out.contains("bob <- You are globaly muted!"));
        assertFalse(out.contains("quiet"));
        assertTrue(out.contains("boss <- Player bob are now unmuted!"));
        assertTrue(out.contains("ann <- bob: loud"));
    }

    @Test
    void glistenTogglesTheCallerAmongAGroupsListeners() throws Exception {
        fixture();
        // ann asking for admin gets no "Player admin" reply; boss's first /glisten member answers
        // "unmuted", so he hears member chat until the second call takes him off.
        String out = run("join boss", "join ann", "join bob", "bob /glisten member", "ann /glisten admin", "boss /glisten member",
                "ann /g", "ann heard", "boss /glisten member", "ann unheard");
        assertTrue(out.contains("bob <- You don't have permission to do that!"));
        assertFalse(out.contains("ann <- Player admin"));
        assertTrue(out.contains("boss <- Player member are now unmuted for you!"));
        assertTrue(out.contains("boss <- [member] ann: heard"));
        assertTrue(out.contains("boss <- Player member are now muted for you!"));
        assertTrue(out.contains("bob <- [member] ann: unheard"));
        assertFalse(out.contains("boss <- [member] ann: unheard"));
    }

    @Test
    void plistenHidesAPlayersGeneralChatFromTheCaller() throws Exception {
        fixture();
        // Only boss stops hearing ann's general chat while the toggle is on; bob still gets every
        // line.
        String out = run("join boss", "join ann", "join bob", "bob /plisten ann", "boss /plisten ann", "ann hidden",
                "boss /plisten ann", "ann shown");
        assertTrue(out.contains("bob <- You don't have permission to do that!"));
        assertTrue(out.contains("boss <- ann is now muted!"));
        assertTrue(out.contains("bob <- ann: hidden"));
        assertFalse(out.contains("boss <- ann: hidden"));
        assertTrue(out.contains("boss <- ann is now unmuted for you!"));
        assertTrue(out.contains("boss <- ann: shown"));
    }

    @Test
    void anyOtherCommandIsHandedToTheServer() throws Exception {
        // The command reaches Player.performCommand, which prints it, and the absence of "Unknown
        // command" shows the plug-in cancelled the event.
        String out = run("join ann", "ann /time set 0");
        assertTrue(out.contains("server: ann performed command: time set 0"));
        assertFalse(out.contains("Unknown command"));
    }

    @Test
    void filesWrittenByAnAdminTakeEffectAtTheNextStart() throws Exception {
        run("join ann");
        // Files are edited between two runs: admin gets a suffix, ann moves to admin and colour
        // use is switched off in config.
        write("GroupChat/groups.yml", "default:\n  default: 'true'\nadmin:\n  level: 5\n  general:\n    prefix: '[A]'\n    suffix: '!'\n");
        write("GroupChat/users.yml", "ann:\n  group: admin\n");
        // Relies on the first run having written the line exactly as color: 'true'.
        String config = read("GroupChat/config.yml").replace("color: 'true'", "color: 'false'");
        write("GroupChat/config.yml", config);
        String out = raw("join ann", "join bob", "ann hi", "bob /enter admin", "ann /enter admin");
        assertTrue(out.contains("bob <- [A]ann!: hi"));
        // Even with color 'false', the replies ann and bob get here still start with a colour
        // code.
        assertTrue(out.contains("ann <- \u00A7dChat now changed to admin."));
        assertTrue(out.contains("bob <- \u00A7cYou dont have permissions to enter this chat."));
    }

    @Test
    void importTakesTheGroupsFromThePermissionsFile() throws Exception {
        // carl is listed in builders and dan in nothing, so the Permissions file's default member
        // applies to dan; config.yml holds only the import key before the start.
        write("Permissions/config.yml", "default: member\nusers:\n  carl:\n    group: builders\n");
        write("GroupChat/config.yml", "use:\n  permissions:\n    import: 'true'\n");
        String out = run("join carl", "join dan", "carl /g", "carl built");
        assertTrue(out.contains("carl <- [builders] carl: built"));
        assertTrue(read("GroupChat/groups.yml").contains("builders:"));
        assertTrue(read("GroupChat/users.yml").contains("dan:\n  group: member"));
    }
}
