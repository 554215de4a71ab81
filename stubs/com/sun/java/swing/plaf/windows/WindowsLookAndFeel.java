/*
 * Stand-in for the Windows look and feel, which only Windows JDKs ship. It is the Metal look and
 * feel under the Windows class name, so that KillProcess builds and runs on other systems. The
 * pom compiles it in only off Windows.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class WindowsLookAndFeel extends MetalLookAndFeel {
}
