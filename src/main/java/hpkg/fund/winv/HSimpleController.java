/*
 * AWT panel with a z label, a horizontal z scrollbar and an uncrop button in one row of three
 * cells. Only the int constructor builds these parts; the other constructors leave the public
 * fields null.
 */
package hpkg.fund.winv;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Scrollbar;

public	class	HSimpleController	extends	Panel	{
	public	Label		zPrint;
	public	Button		uncrop;
	public	Scrollbar	zPosition;

	public	HSimpleController		()	{
		super();
	}
	public	HSimpleController		(LayoutManager	lm)	{
		super(lm);
	}
	public	HSimpleController		(int	prmDepth)	{
		super(new	GridLayout(1,3));

			add		(this.zPrint = new Label("z="));
			// Starts at value 0 with a visible amount of 1 and a range of 0 to prmDepth, so the
			// highest value it reaches is prmDepth-1.
			add		(this.zPosition = new Scrollbar
				(Scrollbar.HORIZONTAL,0,1,0,prmDepth));
		add		(this.uncrop = new Button("uncrop"));

		setSize	(getPreferredSize());
		setVisible(true);
		setEnabled(true);
	}
}
