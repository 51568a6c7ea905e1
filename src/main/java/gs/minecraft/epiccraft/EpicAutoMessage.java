/*
 * Broadcasts a rotating list of chat messages read from the plugin config, and lets players with
 * the edit permission change that list in game. onEnable writes default values when no config file
 * exists, reads the cooldown and starts a repeating sync task. The reload and cooldown subcommands
 * cancel that task by the id kept in amsch and schedule an identical one with the current
 * cooldown. The task and the command handler share the ampos, prefix and cooldown fields. The add,
 * remove and prefix edits go through getConfig and saveConfig, so the running task picks them up
 * on its next run.
 */
package gs.minecraft.epiccraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class EpicAutoMessage extends JavaPlugin{

    //define variables

    public int amid = 0;
    /**
     * 1-based position of the last broadcast message; 0 means nothing has been sent yet, so the
     * first run increments it to 1 and sends index 0.
     */
    public int ampos = 0;
    /**
     * Id of the running broadcast task; it must be cancelled before rescheduling, or two tasks
     * would broadcast side by side.
     */
    int amsch;
    /**
     * Buffer rebuilt by the add subcommand from the words after "add".
     */
    String addam = "";
    /**
     * Buffer rebuilt by the prefix subcommand from the words after "prefix".
     */
    String setpref = "";
    /**
     * Colour-translated prefix, refreshed from the config on every broadcast.
     */
    String prefix;
    /**
     * Seconds between broadcasts; the scheduler period is 20 * cooldown ticks, so 120 gives 2400
     * ticks.
     */
    int cooldown = 120;



    @SuppressWarnings("deprecation") //suppress ocurring warnings
    @Override
    public void onEnable() {
        // Defaults are only written when this file is missing, so an existing config keeps its
        // values.
        File file = new File("plugins/EpicAutoMessages/config.yml"); //set path of config file
        if(!file.exists()){ //set default values
            // The three keys set below are written over whatever this produced, and each
            // saveConfig call stores the file.
            saveDefaultConfig();
            saveConfig();
            getConfig().set("prefix", "&7[&e!&7] ");
            List<String> l = new ArrayList<String>();
            l.add("&6Thanks for choosing this plugin.");
            l.add("&cPlugin by exampledev");
            l.add("&9Testmessage");
            getConfig().set("AutoMessages", l);
            saveConfig();
            getConfig().set("Cooldown", 120);
            saveConfig();
        }

        // Read once here; after that only reload and the cooldown subcommand change it, and both
        // reschedule the task with the new period. The first broadcast runs at once (delay 0),
        // then every 20 * cooldown ticks.
        cooldown = getConfig().getInt("Cooldown"); //read cooldown from config file

        //start autobroadcast scheduler
        amsch = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

            // Each run rereads the prefix and the list, so added or removed messages show up on
            // the next broadcast without a restart.
            @Override
            public void run() {
                prefix = getConfig().getString("prefix");
                prefix = ChatColor.translateAlternateColorCodes('&', prefix);

                // An empty list returns before ampos changes, so the rotation resumes where it was
                // once messages exist again.
                List<String> amlist = getConfig().getStringList("AutoMessages");
                // Nothing is broadcast while the list is empty.
                if (amlist.isEmpty()) {
                    return;
                }
                // With 3 messages ampos runs 1, 2, 3, then 4 > 3 resets it to 1. If a remove
                // shrinks the list from 3 to 2 while ampos is 3, the next run gives 4 > 2 and
                // falls back to 1, so the index stays in range.
                ampos ++;
                int ammax = amlist.size();
                if (ampos > ammax) {
                    ampos = 1;
                }
                // ampos is 1-based, so one is subtracted to index the list.
                String am = amlist.get(ampos-1);
                am = ChatColor.translateAlternateColorCodes('&', am);
                // The prefix is joined directly to the message, so any spacing between them must
                // come from the prefix text itself.
                Bukkit.broadcastMessage(prefix + am);
            }
        }, 0, 20 * cooldown);

        // Read again only to report the message count in the startup banner.
        List<String> amlist = this.getConfig().getStringList("AutoMessages");
        System.out.println("[]-----------------[EpicAutoMessager]-----------------[]");
        System.out.println("Loaded successfully.");
        System.out.println("Current number of messages: " + amlist.size());
        System.out.println("If you find Bugs, please report them.");
        System.out.println("[]-----------------[EpicAutoMessager]-----------------[]");
    }


    /**
     * Dispatches on the number of arguments: none shows help, one handles list or reload, and more
     * handles remove, add, prefix or cooldown. Every path returns true, so Bukkit never prints the
     * command's usage text.
     */
    public boolean onCommand(final CommandSender sender, final Command cmd, String label, final String[] args){
        if(cmd.getName().equalsIgnoreCase("epicautoMessager")){ //check if correct command
                // Console and other non-player senders only get a line on standard output.
                if(sender instanceof Player){
                    final Player p = (Player) sender;
                    // The sound plays before the permission check, so players who are denied hear
                    // it too.
                    p.playSound(p.getLocation(), Sound.VILLAGER_IDLE, 4.0F, 4.0F);
                    if(p.hasPermission("epicautomessager.edit")){
                    if (args.length == 0){
                        //sending help to the sender
                        p.sendMessage("§3.•*§7[§dEpicAutoMessager§7]*•.");
                        p.sendMessage("§6§7§l/§aeam list §8| §bList the messages.");
                        p.sendMessage("§6§7§l/§aeam reload §8| §bReload the config.yml.");
                        p.sendMessage("§6§7§l/§aeam add (Message) §8| §bAdd a message.");
                        p.sendMessage("§6§7§l/§aeam remove (ID) §8| §bRemove a message.");
                        p.sendMessage("§6§7§l/§aeam cooldown (Seconds) §8| §bSet Message-Cooldown.");
                        p.sendMessage("§6§7§l/§aeam prefix (Message) §8| §bSet the prefix.");
                        p.sendMessage("§3*•.§7[§dEpicAutoMessager§7].•*");
                    }
                    else if (args.length == 1){
                        // IDs shown here are the 1-based positions that the remove subcommand
                        // expects.
                        if(args[0].equalsIgnoreCase("list")){ //list all messages in the config file
                            // Reset so numbering starts at 1 on every listing.
                            amid = 0;
                            p.sendMessage("");
                            p.sendMessage("§9AutoMessages§7§l:");
                            p.sendMessage("§b===================");
                            List<String> am = this.getConfig().getStringList("AutoMessages");
                            for(String eam : am){
                                amid ++;
                                eam = ChatColor.translateAlternateColorCodes('&', eam);
                                p.sendMessage("§7[§e" + amid + "§7] §f" + eam);
                            }
                            p.sendMessage("");
                            return true;
                        }
                        else if(args[0].equalsIgnoreCase("reload")){ //reload the config file
                            p.sendMessage("");
                            p.sendMessage("§cReloading Config.yml ...");
                            // Rereads the file from disk, so hand edits to prefix, messages and
                            // Cooldown take effect; ampos is not reset, so the rotation continues
                            // from its current position.
                            this.reloadConfig();
                            cooldown = getConfig().getInt("Cooldown");
                            p.sendMessage("§aConfig.yml has been successfully reloaded!");
                            p.sendMessage("");
                            // The old task is cancelled and a new one is scheduled, because the
                            // period of a repeating task is fixed when it is scheduled.
                            Bukkit.getScheduler().cancelTask(amsch);
                            amsch = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

                                @Override
                                public void run() {
                                    prefix = getConfig().getString("prefix");
                                    prefix = ChatColor.translateAlternateColorCodes('&', prefix);

                                    List<String> amlist = getConfig().getStringList("AutoMessages");
                                    if (amlist.isEmpty()) {
                                        return;
                                    }
                                    ampos ++;
                                    int ammax = amlist.size();
                                    if (ampos > ammax) {
                                        ampos = 1;
                                    }
                                    String am = amlist.get(ampos-1);
                                    am = ChatColor.translateAlternateColorCodes('&', am);
                                    Bukkit.broadcastMessage(prefix + am);
                                }
                            }, 0, 20 * cooldown);
                        }
                        else{
                            // Also reached when add, remove, prefix or cooldown is typed without a
                            // value, since those need more than one argument.
                            p.sendMessage("§4Error: §cArgument error."); //argument error if an unknown subcommand was typed in
                        }
                    }
                    else if(args.length > 1){
                        if(args[0].equalsIgnoreCase("remove")){ //if the sender used "Remove"
                            List<String> am = this.getConfig().getStringList("AutoMessages");
                            try{
                                // ID 0, a negative ID or one above the list size makes get throw
                                // IndexOutOfBoundsException, which the second catch reports.
                                int amn = Integer.parseInt(args[1]);
                                // The text is fetched before removal so it can be echoed; once get
                                // has succeeded, remove at the same index cannot fail.
                                String removedam = am.get(amn - 1);
                                removedam = ChatColor.translateAlternateColorCodes('&', removedam);
                                p.sendMessage("§6Removed AutoMessage§7: §f" + removedam);
                                am.remove(amn-1); //remove the message from the config file
                                this.getConfig().set("AutoMessages", am);
                                this.saveConfig();
                            }
                            catch (NumberFormatException nfe){
                                p.sendMessage("§4Error: §cThe argument isn't a number!"); //error if msg id is not a number, but a charakter
                            }
                            catch (IndexOutOfBoundsException ioobe){
                                p.sendMessage("§4Error: §cThere is no AutoMessage with this ID!");
                            }
                        }
                        else if(args[0].equalsIgnoreCase("add")){
                            addam = "";
                            for(int i = 1;i<args.length;i++){
                                // Each word is followed by a space, so "/eam add Hello world"
                                // stores "Hello world " with a trailing space.
                                addam = addam + args[i] + " "; //join all arguments after the subcommand into one string
                            }
                            List<String> am = this.getConfig().getStringList("AutoMessages");
                            // The message is stored with its raw & codes; translation happens only
                            // for the echo below and at broadcast time.
                            am.add(addam); //add this string to the config file
                            this.getConfig().set("AutoMessages", am);
                            this.saveConfig();
                            addam = ChatColor.translateAlternateColorCodes('&', addam);
                            p.sendMessage("§aAdded §f" + addam + "§a!");
                            return true;
                        }
                        else if(args[0].equalsIgnoreCase("prefix")){
                            setpref = "";
                            for(int i = 1;i<args.length;i++){
                                // The trailing space left here separates the prefix from the
                                // message in broadcasts; the prefix is stored and echoed
                                // untranslated.
                                setpref = setpref + args[i] + " ";
                            }
                            getConfig().set("prefix", setpref); //set the new prefix
                            this.saveConfig();
                            p.sendMessage("§aThe prefix was set to §e" + setpref + "§7!");
                            return true;
                        }
                        else if(args[0].equalsIgnoreCase("cooldown")){ // if set cooldown is used
                            try{
                                // A non-numeric value ends in the empty catch below, so nothing is
                                // changed and no reply is sent.
                                int c = Integer.parseInt(args[1]);
                                // Zero or negative values are rejected before anything is saved or
                                // rescheduled.
                                if (c < 1) {
                                    p.sendMessage("§4Error: §cThe cooldown must be at least 1 second!");
                                    return true;
                                }
                                p.sendMessage("§aThe cooldown has been set to §e" + c + " §aSeconds!");
                                // Set before rescheduling, because the new period is computed from
                                // this field.
                                cooldown = c;
                                getConfig().set("Cooldown", c);
                                this.saveConfig();
                                // Same cancel-and-reschedule step as reload, so the new cooldown
                                // applies at once, starting with an immediate broadcast.
                                Bukkit.getScheduler().cancelTask(amsch);
                                amsch = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {

                                    @Override
                                    public void run() {
                                        prefix = getConfig().getString("prefix");
                                        prefix = ChatColor.translateAlternateColorCodes('&', prefix);

                                        List<String> amlist = getConfig().getStringList("AutoMessages");
                                        if (amlist.isEmpty()) {
                                            return;
                                        }
                                        ampos ++;
                                        int ammax = amlist.size();
                                        if (ampos > ammax) {
                                            ampos = 1;
                                        }
                                        String am = amlist.get(ampos-1);
                                        am = ChatColor.translateAlternateColorCodes('&', am);
                                        Bukkit.broadcastMessage(prefix + am);
                                    }
                                }, 0, 20 * cooldown);
                            }
                            catch(NumberFormatException e){

                            }
                        }
                        else{
                            // Unknown subcommand with two or more arguments.
                            p.sendMessage("§4Error: §cArgument error."); //argument error if wrong command was typed in
                        }
                    }
                }
                else{
                    p.sendMessage("§4Error§7: §cNo permissions!"); //if the sender hasn't the permissions for the command
                }
            }
                else{
                    // Printed to the server's standard output rather than sent to the sender.
                    System.out.println("[EpicAutoMessage] Please only use this command ingame!"); //send error if the sender isn't a player
                }
        }
        // Also returned for players without permission and for console senders.
        return true;
    }
}
