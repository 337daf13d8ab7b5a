// Stand-in for the phone maker's CanvasPlus, which no registry serves:
// FightCanvas uses only what javax.microedition.lcdui.Canvas has.
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasPlus extends Canvas {
}
