/*
 * An AWT Panel with three constructors for choosing its layout.
 */
package hpkg.tk.Stdlib;

import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Panel;

public class HSimplePanel extends Panel
{
	public HSimplePanel()
	{
		super();
	}

	public HSimplePanel(LayoutManager lm)
	{
		super(lm);
	}

	/**
	 * x is the column count and y is the row count, because GridLayout takes rows first. The panel
	 * is then sized to its preferred size and made visible.
	 */
	public HSimplePanel(int x, int y)
	{
		super(new GridLayout(y, x));

		setSize(getPreferredSize());
		setVisible(true);
		setEnabled(true);
	}
}
