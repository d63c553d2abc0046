/*
 * Handles a player's chat, slash commands and joins for the group chat plugin, and keeps its
 * routing state in maps and lists on the shared Core object. Commands choose which chat a player
 * writes to (core.userSgroups), toggle global mutes (core.mutedGroups, core.mutedPlayers) and
 * per-player filters (group users lists, core.listenPlayers), and send whispers that replyTo
 * tracks. Ordinary chat is cancelled and sent again by sendMsg, which formats the text through
 * SyntaxinateMsg and hands it to a group object for delivery. Every command event is cancelled
 * here, and unrecognised commands are run again through performCommand.
 */
package groupchat;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerListener;

public class TiPerPlayerListener extends PlayerListener {

    private Core core;
    /**
     * Maps a whisper's recipient name to its sender's name, so /r from the recipient goes back to
     * that sender. It is held in memory by this listener object only.
     */
    private HashMap<String, String> replyTo = new HashMap<String, String>();

    public TiPerPlayerListener(Core tiper) {
        core = tiper;
    }

    @Override
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent event) {
        // The split is on single spaces, so doubled spaces leave empty tokens that later rejoin as
        // extra spaces. For example, "/w Alex hi there" gives [w, Alex, hi, there] and count 4.
        ArrayList<String> ar = new ArrayList<String>();
        for (String s : event.getMessage().split(" ")) {
            ar.add(s.trim());
        }
        // Every "/" in the first token is removed, so "/gc" becomes "gc" for the comparisons
        // below.
        ar.set(0, ar.get(0).replace("/", ""));
        int count = ar.size();
        String pMsg = "";
        // With no argument or an unknown group name, /enter matches no later branch and falls
        // through to native handling at the end.
        if (count >= 2 && "enter".equals(ar.get(0)) && core.groups.containsKey(ar.get(1))) { // ************* Chat
            // A player may enter only groups whose level is at most the level of their own group.
            if (core.groups.get(ar.get(1)).lvl <= core.groups.get(core.getGroup(event.getPlayer().getName())).lvl) {
                event.getPlayer().sendMessage(core.addColor("&purpleChat now changed to " + ar.get(1) + "."));
                core.userSgroups.put(event.getPlayer().getName(), ar.get(1));
            } else {
                event.getPlayer().sendMessage(core.addColor("&redYou dont have permissions to enter this chat."));
            }
        } else if ("g".equals(ar.get(0))) {// ************* Chat
            // userSgroups holds the chat each player's messages go to: a group name, or "none" for
            // the general chat.
            core.userSgroups.put(event.getPlayer().getName(), core.getGroup(event.getPlayer().getName()));
            event.getPlayer().sendMessage(core.addColor("&yellowYou have now enterd your group chat."));
        } else if ("none".equals(ar.get(0))) {
            core.userSgroups.put(event.getPlayer().getName(), "none");
            event.getPlayer().sendMessage(core.addColor("&yellowYou have now entered the general chat(the one that all see)."));
        } else if ("w".equals(ar.get(0))) {// ************* Private Chat
            if (core.permissionHandler.has(event.getPlayer(), "groupchat.whisper")) {
                if (count < 3) {
                    event.getPlayer().sendMessage(core.addColor("&redError: Not enough arguments, styntax: /w [player] [message]"));
                } else if (count >= 3) {
                    // Arguments from the third token on are joined with single spaces, so for the
                    // example above pMsg becomes "hi there".
                    for (int i = 2; i < count; i++) {
                        pMsg += (i > 2 ? " " : "") + ar.get(i);
                    }
                    // The name must match exactly, including case. If nobody online matches,
                    // nothing is sent and the sender gets no notice.
                    for (Player p : core.getServer().getOnlinePlayers()) {
                        if (p.getName().equals(ar.get(1))) {
                            // The "none" target leaves %trgGroup% blank in the private syntax.
                            p.sendMessage(SyntaxinateMsg(core.config.getString("use.chat.private.syntax"), pMsg, "none", event.getPlayer()));
                            // Each whisper overwrites the recipient's reply target with the latest
                            // sender.
                            replyTo.put(p.getName(), event.getPlayer().getName());
                        }
                    }
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redYou dont have permission to do that!"));
            }
        } else if ("r".equals(ar.get(0))) {// ************* Private Chat
            if (core.permissionHandler.has(event.getPlayer(), "groupchat.reply")) {
                // The lookup uses the replier's own name, which was stored as the key when they
                // received a whisper.
                if (replyTo.containsKey(event.getPlayer().getName())) {
                    if (count >= 2) {
                        // Here the message starts at the second token, since /r takes no name.
                        for (int i = 1; i < count; i++) {
                            pMsg += (i > 1 ? " " : "") + ar.get(i);
                        }
                        for (Player p : core.getServer().getOnlinePlayers()) {
                            if (p.getName().equals(replyTo.get(event.getPlayer().getName()))) {
                                p.sendMessage(SyntaxinateMsg(core.config.getString("use.chat.private.syntax"), pMsg, "none", event.getPlayer()));
                                // The entry is removed after delivery, so one /r is allowed per
                                // received whisper; if the target is offline the entry stays. A
                                // reply records no replyTo entry for the other side.
                                replyTo.remove(event.getPlayer().getName());
                            }
                        }
                    } else {
                        event.getPlayer().sendMessage(core.addColor("&redThere isnt enough arguments, syntax: /r [message]"));
                    }
                } else {
                    event.getPlayer().sendMessage(core.addColor("&redThere is no one to reply to!"));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redYou dont have permission to do that!"));
            }
        } else if ("gc".equals(ar.get(0))) {
            event.getPlayer().sendMessage(core.addColor("&gold---Avilable commands---"));
            event.getPlayer().sendMessage(core.addColor("&blue---Group commands---")); // ************* Chat
            event.getPlayer().sendMessage(core.addColor("&green/g - To enter your group chat"));
            event.getPlayer().sendMessage(core.addColor("&green/enter <groupname> - Enter specified groupchat"));
            event.getPlayer().sendMessage(core.addColor("&green/none - This will get you back to the general chat"));
            event.getPlayer().sendMessage(core.addColor("&blue---Chat commands---")); // ************* Private Chat
            event.getPlayer().sendMessage(core.addColor("&green/w <name> <message> - Whisper to specified player"));
            event.getPlayer().sendMessage(core.addColor("&green/r <message> - repley to a whipser"));
            event.getPlayer().sendMessage(core.addColor("&blue---Golbal Chat commands---"));
            event.getPlayer().sendMessage(core.addColor("&green/gmute <groupname> - will toggle mute-state of group"));
            event.getPlayer().sendMessage(core.addColor("&green/pmute <player> - will toggle mute-state of player"));
            event.getPlayer().sendMessage(core.addColor("&blue---Private Chat commands---"));
            event.getPlayer().sendMessage(core.addColor("&green/glisten <groupname> - will toggle YOUR listen-state of a group"));
            event.getPlayer().sendMessage(core.addColor("&green/plisten <player> - will toggle YOUR listen-state of a player"));

        } else if ("gmute".equals(ar.get(0)) && count >= 2) {
            if (core.groups.containsKey(ar.get(1))) {
                // As with /enter: the caller may mute only groups at or below their own level.
                if (core.groups.get(ar.get(1)).lvl <= core.groups.get(core.getGroup(event.getPlayer().getName())).lvl) {
                    if (core.permissionHandler.has(event.getPlayer(), "groupchat.gmute")) {
                        // Toggle: an existing mute is lifted, otherwise the group is added, and
                        // the message below reads the set again to report the new state.
                        if (core.mutedGroups.contains(ar.get(1))) {
                            core.mutedGroups.remove(ar.get(1));
                        } else {
                            // A muted group's members are also silent in the general chat, because
                            // sendMsg broadcasts through the sender's own group and that group
                            // checks mutedGroups.
                            core.mutedGroups.add(ar.get(1));
                        }
                        if (core.mutedGroups.contains(ar.get(1))) {
                            event.getPlayer().sendMessage(core.addColor("&blueGroup " + ar.get(1) + " are now muted!"));
                        } else {
                            event.getPlayer().sendMessage(core.addColor("&blueGroup " + ar.get(1) + " are now unmuted!"));
                        }
                    } else {
                        event.getPlayer().sendMessage(core.addColor("&redYou don't have permission to do that!"));
                    }
                } else {
                    event.getPlayer().sendMessage(core.addColor("&redYou are to low level to do that!"));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redThat group doesn't exsist!"));
            }
        } else if ("pmute".equals(ar.get(0)) && count >= 2) {
            // The check is on the named player's group as core.getGroup returns it, not on whether
            // that player is online; mutes are kept by name string.
            if (core.groups.containsKey(core.getGroup(ar.get(1)))) {
                if (core.permissionHandler.has(event.getPlayer(), "groupchat.pmute")) {
                    // mutedPlayers is checked only in onPlayerChat, so a muted player can't chat
                    // but can still use commands such as /w.
                    if (core.mutedPlayers.contains(ar.get(1))) {
                        core.mutedPlayers.remove(ar.get(1));
                        event.getPlayer().sendMessage(core.addColor("&bluePlayer " + ar.get(1) + " are now unmuted!"));
                    } else {
                        core.mutedPlayers.add(ar.get(1));
                        event.getPlayer().sendMessage(core.addColor("&bluePlayer " + ar.get(1) + " are now muted!"));
                    }

                } else {
                    event.getPlayer().sendMessage(core.addColor("&redYou don't have permission to do that!"));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redThat group doesn't exsist!"));
            }
        } else if ("glisten".equals(ar.get(0)) && count >= 2) {
            if (core.permissionHandler.has(event.getPlayer(), "groupchat.glisten")) {
                if (core.groups.containsKey(ar.get(1))) {
                    // The same level rule as /enter applies. A caller whose group level is lower
                    // gets no reply, and nothing changes.
                    if (core.groups.get(core.getGroup(event.getPlayer().getName())).lvl >= core.groups.get(ar.get(1)).lvl) {
                        // The group's users list is what group.sendMessage delivers to, so
                        // removing the caller stops that group's chat reaching them and adding
                        // them starts it.
                        if (core.groups.get(ar.get(1)).users.contains(event.getPlayer().getName())) {
                            core.groups.get(ar.get(1)).users.remove(event.getPlayer().getName());
                            event.getPlayer().sendMessage(core.addColor("&bluePlayer " + ar.get(1) + " are now muted for you!"));
                        } else {
                            core.groups.get(ar.get(1)).users.add(event.getPlayer().getName());
                            event.getPlayer().sendMessage(core.addColor("&bluePlayer " + ar.get(1) + " are now unmuted for you!"));
                        }
                    }
                } else {
                    event.getPlayer().sendMessage(core.addColor("&redThat group doesn't exsist!"));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redYou don't have permission to do that!"));
            }
        } else if ("plisten".equals(ar.get(0)) && count >= 2) {
            if (core.permissionHandler.has(event.getPlayer(), "groupchat.plisten")) {
                // listenPlayers maps a player to the names whose general-chat messages they don't
                // want; broadcastMessage skips a sender found in the listener's list.
                if (core.listenPlayers.containsKey(event.getPlayer().getName())) {
                    if (core.listenPlayers.get(event.getPlayer().getName()).contains(ar.get(1))) {
                        core.listenPlayers.get(event.getPlayer().getName()).remove(ar.get(1));
                        event.getPlayer().sendMessage(core.addColor("&blue" + ar.get(1) + " is now unmuted for you!"));
                    } else {
                        core.listenPlayers.get(event.getPlayer().getName()).add(ar.get(1));
                        event.getPlayer().sendMessage(core.addColor("&blue" + ar.get(1) + " is now muted for you!"));
                    }
                } else {
                    // The first /plisten creates the list holding only the named player, which
                    // mutes them.
                    ArrayList<String> names = new ArrayList<String>();
                    names.add(ar.get(1));
                    core.listenPlayers.put(event.getPlayer().getName(), names);
                    event.getPlayer().sendMessage(core.addColor("&blue" + ar.get(1) + " is now muted!"));
                }
            } else {
                event.getPlayer().sendMessage(core.addColor("&redYou don't have permission to do that!"));
            }
        } else { // End of commands, send to bukkit for native handling
            // Every "/" in the whole message is stripped, not only the leading one, before the
            // command is run as the player.
            event.getPlayer().performCommand(event.getMessage().replace("/", ""));
        }
        // Cancelling after every branch keeps the server from also handling the original text
        // itself.
        event.setCancelled(true);

    }

    @Override
    public void onPlayerChat(PlayerChatEvent event) {
        // A muted player's text is never delivered, but the event is still cancelled below.
        if (!core.mutedPlayers.contains(event.getPlayer().getName())) {
            // A player who has not chosen a chat yet is in the general chat, "none".
            sendMsg(event, core.userSgroups.getOrDefault(event.getPlayer().getName(), "none"));
        } else {
            event.getPlayer().sendMessage(core.addColor("&redYou are globaly muted!"));
        }
        // The event is cancelled so the server's own broadcast doesn't repeat a message that
        // sendMsg delivered.
        event.setCancelled(true);
    }

    private void sendMsg(PlayerChatEvent event, String targetGroup) {
        Player p = event.getPlayer();

        // The general syntax is used for "none" and the group syntax for any other target.
        String msg = core.config.getString("use.chat.syntax");
        if (!"none".equals(targetGroup)) {
            msg = core.config.getString("use.group.chat.syntax");
        }
        if ("none".equals(targetGroup)) {
            msg = SyntaxinateMsg(msg, event.getMessage(), "none", p);
            // General chat goes out through the sender's own group object. broadcastMessage sends
            // to every online player, not only to members, subject to that group's mute and each
            // listener's filters.
            group g = core.groups.get(core.getGroup(p.getName()));
            g.broadcastMessage(msg, event.getPlayer());
        } else {
            msg = SyntaxinateMsg(msg, event.getMessage(), targetGroup, p);
            // Group chat reaches only the names in the target group's users list, so the sender
            // sees their own text only if they are listed there.
            core.groups.get(targetGroup).sendMessage(msg);
        }
    }

    private String SyntaxinateMsg(String syntax, String msg, String targetGroup, Player p) {
        // The sender's own group supplies the prefix, suffix, name and user colour; targetGroup
        // affects only %trgGroup% and %grpColor%.
        group g = core.groups.get(core.getGroup(p.getName()));

        syntax = syntax.replace("%usr%", p.getDisplayName());
        syntax = syntax.replace("%prefix%", g.get("general.prefix").toString());
        syntax = syntax.replace("%suffix%", g.get("general.suffix").toString());
        syntax = syntax.replace("%grp%", g.name);
        if (!"none".equals(targetGroup)) {
            targetGroup = core.groups.get(targetGroup).name;
            syntax = syntax.replace("%trgGroup%", targetGroup);
        } else {
            // With no target group, %grpColor% takes the default group's colour.
            targetGroup = core.defaultGroup;
            syntax = syntax.replace("%trgGroup%", "");
        }
        // Colour is applied only when the config value is the exact string "true"; otherwise the
        // colour tokens are blanked and addColor isn't run.
        if ("true".equals(core.config.getString("use.chat.color"))) {
            // This builds "&" plus the stored colour word, e.g. "&gray" for the default, the same
            // form as the literals passed to addColor elsewhere.
            syntax = syntax.replace("%usrColor%", "&" + g.get("general.color"));
            syntax = syntax.replace("%grpColor%", "&" + core.groups.get(targetGroup).get("general.color"));
            syntax = core.addColor(syntax);
        } else {
            syntax = syntax.replace("%usrColor%", "");
            syntax = syntax.replace("%grpColor%", "");
        }
        // The message is inserted last, so the tokens and colour words a player types stay as typed.
        syntax = syntax.replace("%msg%", msg);
        return syntax;
    }

    @Override
    public void onPlayerJoin(PlayerJoinEvent event) {
        // The welcome message and the default group are both skipped when core.permImport is set.
        if ("true".equals(core.config.getString("use.player.wellcome.show")) && !core.permImport) {
            event.getPlayer().sendMessage(core.addColor(core.config.getString("use.player.wellcome.message")));
        }
        if (!core.permImport) {
            // setDefault writes the default group only for a player who has no stored group entry
            // yet.
            core.users.setDefault(event.getPlayer().getName() + ".group", core.defaultGroup);
        }
        // importPlayers runs on every join, with permImport passed as its argument.
        core.importPlayers(core.permImport);
    }
}
