/*
 * Runs a Windows system-tray tool that lists running Java processes and force-ends every java.exe.
 * The constructor builds the tray icon: its "Kill Java" menu item calls killProcess, "Exit" ends
 * the program, and a left click calls fetchActiveProcess and shows the list in a balloon. Both
 * static methods get rows from tasklist in CSV form and reduce each to "name - Memory
 * Usage:value". They write the static count and result, which the tray handlers read right after
 * each call, so each call must finish before its fields are read.
 */
package com.garririx.main;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class KillProcess {

    /**
     * Number of matching rows found by the last fetchActiveProcess or killProcess call; it picks
     * which dialog text the menu item shows.
     */
    static int count = 0;
    /**
     * Numbered, newline-separated list of the matching rows from the last call; an empty string
     * means nothing matched.
     */
    static String result = "";
    /**
     * Kept as a field so the mouse listener can show balloon messages on the same icon.
     */
    TrayIcon trayIcon;

    /**
     * If the platform has no system tray, nothing is built and the program does nothing visible.
     */
    public KillProcess() {

        //Obtain only one instance of the SystemTray object
        if (SystemTray.isSupported()) {
            
            SystemTray tray = SystemTray.getSystemTray();

            //Loading image
            ImageIcon imageIcon = new ImageIcon(getClass().getResource("/images/java.png"));

            //Constructing a popup menu
            PopupMenu popup = new PopupMenu();
            
            MenuItem item = new MenuItem("Kill Java");
            popup.add(item);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // killProcess sets count and result before they are read below: 0 gives
                        // the "none" text, 1 the singular text, and anything larger the plural
                        // text.
                        killProcess("java.exe");
                        if (count == 0) {
                            JOptionPane.showMessageDialog(null, "No active java processes present", "Info", JOptionPane.INFORMATION_MESSAGE);
                        } else if (count == 1) {
                            JOptionPane.showMessageDialog(null, count + " Java process terminated successfully\n" + result, "Info", JOptionPane.INFORMATION_MESSAGE);
                        } else {
                            JOptionPane.showMessageDialog(null, count + " Java processes terminated successfully\n" + result, "Info", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } catch (Exception ex) {
                        // Reached when the listing fails, or when taskkill exits non-zero while at
                        // least one java.exe row was listed.
                        JOptionPane.showMessageDialog(null, "Failed to kill java processes", "Info", JOptionPane.ERROR_MESSAGE);
                    }
                }
            });
            item = new MenuItem("Exit");
            popup.add(item);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Ends the JVM from the tray; main returns right after building the icon, so
                    // this is the menu's way to quit.
                    System.exit(0);
                }
            });

            trayIcon = new TrayIcon(imageIcon.getImage(), "Kill Java v 1.0 Beta", popup);

            try {
                // If adding fails, the catch below prints the trace and the mouse listener is
                // never attached.
                tray.add(trayIcon);

                trayIcon.addMouseListener(new MouseListener() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        // Only the left button lists processes; the popup menu is attached to the
                        // icon itself.
                        if (e.getButton() == MouseEvent.BUTTON1) {
                            try {
                                fetchActiveProcess();
                                if(result.trim().equals("")){
                                    trayIcon.displayMessage("Java Processes", "No active java processes", TrayIcon.MessageType.INFO);
                                }else{
                                    trayIcon.displayMessage("Java Processes", result, TrayIcon.MessageType.INFO);
                                }                                
                            } catch (Exception ex) {
                                Logger.getLogger(KillProcess.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }

                    @Override
                    public void mousePressed(MouseEvent e) {
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                    }

                    @Override
                    public void mouseEntered(MouseEvent e) {
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds rows the same way as listRunningProcesses, then keeps the Java rows in result and
     * count.
     */
    public static void fetchActiveProcess() throws Exception {
        result = "";
        List<String> processes = new ArrayList<String>();
        try {
            String line;
            // /fo csv gives quoted, comma-separated fields and /nh drops the header, so each
            // non-empty line is one process.
            Process p = Runtime.getRuntime().exec("tasklist.exe /fo csv /nh");
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((line = input.readLine()) != null) {
                if (!line.trim().equals("")) {
                    // drop the leading quote, keep the process name and the last column (memory usage)
                    line = line.substring(1);
                    // For "java.exe","1234","Console","1","25,000 K", the leading quote is cut,
                    // this drops the final quote, and the text after the last remaining quote
                    // gives "25,000 K"; the name is everything up to the first quote, "java.exe".
                    // A non-empty line with no quote makes substring throw, which ends the whole
                    // call.
                    String usage = line.substring(0, line.lastIndexOf("\""));
                    processes.add(line.substring(0, line.indexOf("\"")) + " - Memory Usage:" + usage.substring(usage.lastIndexOf("\"") + 1));
                }
            }
            input.close();
            p.getOutputStream().close();
            p.getErrorStream().close();
        } catch (Exception err) {
            throw err;
        }
        Iterator<String> it = processes.iterator();
        // Reset here because count is shared with killProcess and the click handler reads it after
        // this call.
        count = 0;
        while (it.hasNext()) {
            String next = it.next();
            // Keeps names containing "java" but not "javaw", so a click also shows Java programs
            // other than java.exe, which the menu item leaves running.
            if (next.trim().indexOf("java") >= 0) {
                if (!next.trim().contains("javaw")) {
                    result = result.concat((count + 1) + "." + next + "\n");
                    count++;
                }
            }
        }
    }

    /**
     * process is an image name such as "java.exe"; rows match only if they start with exactly that
     * name followed by " - ".
     */
    public static void killProcess(String process) throws Exception {
        List<String> processes = listRunningProcesses();
        Iterator<String> it = processes.iterator();
        count = 0;
        result = "";
        while (it.hasNext()) {
            String next = it.next();
            // Keeps the rows of the given name, the ones taskkill /IM ends. A matching row is added
            // as, for example, "1.java.exe - Memory Usage:25,000 K".
            if (next.startsWith(process + " - ")) {
                if (!next.trim().contains("javaw")) {
                    result = result.concat((count + 1) + "." + next + "\n");
                    count++;
                }
            }
        }
        // The count and list above come from the listing taken just before this kill, not from
        // what taskkill reports. Its output is read to the end, and a failure throws when there
        // was a process to end.
        Process p = new ProcessBuilder("taskkill", "/F", "/IM", process).redirectErrorStream(true).start();
        // Closing stdin and merging stderr into stdout leaves one stream to drain, so taskkill
        // cannot block on a full pipe before waitFor.
        p.getOutputStream().close();
        BufferedReader output = new BufferedReader(new InputStreamReader(p.getInputStream()));
        while (output.readLine() != null) {
        }
        output.close();
        if (p.waitFor() != 0 && count > 0) {
            throw new Exception("taskkill failed for " + process);
        }
    }

    /**
     * Returns one row per non-empty tasklist line, in tasklist's order, or an empty list if
     * tasklist prints nothing.
     */
    public static List<String> listRunningProcesses() throws Exception {
        List<String> processes = new ArrayList<String>();
        try {
            String line;
            Process p = Runtime.getRuntime().exec("tasklist.exe /fo csv /nh");
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((line = input.readLine()) != null) {
                if (!line.trim().equals("")) {
                    // drop the leading quote, keep the process name and the last column (memory usage)
                    line = line.substring(1);
                    String usage = line.substring(0, line.lastIndexOf("\""));
                    processes.add(line.substring(0, line.indexOf("\"")) + " - Memory Usage:" + usage.substring(usage.lastIndexOf("\"") + 1));
                }
            }
            input.close();
            p.getOutputStream().close();
            p.getErrorStream().close();
        } catch (Exception err) {
            throw err;
        }
        return processes;
    }

    /**
     * The Windows look and feel styles the JOptionPane dialogs; if it is unsupported, the
     * exception skips the constructor, so no tray icon is created.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(new WindowsLookAndFeel());
            new KillProcess();
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(KillProcess.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
