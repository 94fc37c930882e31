/*
 * Builds an AWT panel of motion controls in a six-by-three grid: a mode toggle, a sync button,
 * twelve rotate and translate buttons for x, y and z, and two step-size fields. Its fields are
 * package-private, so code in the same package can reach them.
 */
package hpkg.tk.mdisp3;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class HMDController
extends        Panel {

    final static String 正 = "正";
    final static String 逆 = "逆"; //adverse
    final static String 回転 = "回転";
    final static String 移動 = "移動";

    Button      motionSwitch;
    Button      sync;
    Button      xfrot, yfrot, zfrot, xrrot, yrrot, zrrot;
    Button      xftrans, yftrans, zftrans, xrtrans, yrtrans, zrtrans;
    TextField   rotResTF, transResTF;

    /**
     * When true the switch reads "objects", when false "view point"; call labelMotionSwitch after
     * changing it.
     */
    boolean     tObject_fViewPlatform         = true;

    public
    HMDController (double dt, double dx) {
        super();
        // The 18 add calls below fill the cells row by row, so inserting or removing one shifts
        // every later cell.
        setLayout(new GridLayout(6, 3));

        add (new Label ("Motion: "));
        add (motionSwitch = new Button());
        add (sync = new Button("sync"));
        labelMotionSwitch();

        add (xfrot  = new Button("x" + 回転 + 正));
        add (yfrot  = new Button("y" + 回転 + 正));
        add (zfrot  = new Button("z" + 回転 + 正));

        add (xrrot = new Button("x" + 回転 + 逆));
        add (yrrot = new Button("y" + 回転 + 逆));
        add (zrrot = new Button("z" + 回転 + 逆));

        add (xftrans = new Button("x" + 移動 + 正));
        add (yftrans = new Button("y" + 移動 + 正));
        add (zftrans = new Button("z" + 移動 + 正));

        add (xrtrans = new Button("x" + 移動 + 逆));
        add (yrtrans = new Button("y" + 移動 + 逆));
        add (zrtrans = new Button("z" + 移動 + 逆));

        add (new Label ("ΔΘ度,Δx="));
        // Shows the rotation step converted from radians to degrees, e.g. dt = π/36 shows about
        // 5.0; dx is shown unchanged.
        add (rotResTF = new TextField (dt*180/Math.PI+""));
        add (transResTF = new TextField (dx+""));

        setSize (getPreferredSize());
        setVisible (true);
    }

    void
    labelMotionSwitch() {
        if (tObject_fViewPlatform)
            motionSwitch.setLabel("objects");
        else
            motionSwitch.setLabel("view point");
    }
}
