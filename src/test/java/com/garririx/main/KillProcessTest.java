package com.garririx.main;

import static org.junit.Assert.assertEquals;

import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import org.junit.Test;

public class KillProcessTest {

    @Test
    public void startPutsTrayIconWithMenu() {
        KillProcess.main(new String[0]);

        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        assertEquals(1, icons.length);
        assertEquals("Kill Java v 1.0 Beta", icons[0].getToolTip());
        PopupMenu menu = icons[0].getPopupMenu();
        assertEquals(2, menu.getItemCount());
        assertEquals("Kill Java", menu.getItem(0).getLabel());
        assertEquals("Exit", menu.getItem(1).getLabel());
    }
}
