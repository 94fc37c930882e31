/*
 * Frame holding a single TextArea and a file menu with print and close items. Construction builds,
 * sizes and shows it at once, then registers the frame as its own window and menu listener. The
 * Appendable methods add text to the area, and HDebug.printw uses this to log. Closing by menu or
 * window button disposes the frame, after which printw sees it no longer showing and builds a new
 * one.
 */
package hpkg.fund.debug;

public class HTextAreaWindow extends java.awt.Frame
	implements java.awt.event.WindowListener,
	java.awt.event.ActionListener,
	Appendable
{
	private java.awt.MenuItem print;

	private java.awt.MenuItem close;

	private java.awt.TextArea textArea;


	public HTextAreaWindow (String tls)
	{
		this(tls, "", -1, -1);
	}


	public HTextAreaWindow (String tls, String text)
	{
		this(tls, text, -1, -1);
	}


	public HTextAreaWindow (String tls, String text, int cols, int rows)
	{
		super(tls);
		// Both sizes must be positive to fix rows and columns; the -1 pair passed by the shorter
		// constructors lets TextArea choose.
		if (cols > 0 && rows > 0)
			add(textArea = new java.awt.TextArea(text, rows, cols));
		else
			add(textArea = new java.awt.TextArea(text));

		java.awt.Menu menu = new java.awt.Menu("file");
		menu.add(print = new java.awt.MenuItem("print", new java.awt.MenuShortcut('P')));
		menu.add(close = new java.awt.MenuItem("close", new java.awt.MenuShortcut('C')));
		java.awt.MenuBar menuBar = new java.awt.MenuBar();
		menuBar.add(menu);
		setMenuBar(menuBar);

		pack();
		setSize(getPreferredSize());
		setVisible(true);

		addWindowListener(this);
		print.addActionListener(this);
		close.addActionListener(this);
	}


	public String getText ()
	{
		return textArea.getText();
	}


	public void setText (String text)
	{
		textArea.setText(text);
	}


	public Appendable append (char c)
	{
		textArea.append("" + c);
		return this;
	}


	public Appendable append (CharSequence cs)
	{
		textArea.append("" + cs);
		return this;
	}


	public Appendable append (CharSequence csq, int start, int end)
	{
		// For "abc" with 1 and 3, "bc" is appended; start 2 and end 1 append nothing and throw
		// nothing.
		CharSequence src = (csq == null) ? "null" : csq;
		//範囲外の指定は無視する
		if (start >= 0 && start <= end && end <= src.length())
			textArea.append("" + src.subSequence(start, end));
		return this;
	}


	public void actionPerformed (java.awt.event.ActionEvent evt)
	{
		if (evt.getSource() == close)
		{
			dispose();
		} else if (evt.getSource() == print) {
			// getPrintJob returns null when the print dialog is cancelled; otherwise the whole
			// frame is drawn once into the job's page.
			java.awt.PrintJob prnJob = getToolkit().getPrintJob(this, getTitle(), null);
			if (prnJob != null)
			{
				java.awt.Graphics prnG = prnJob.getGraphics();
				if (prnG != null)
				{
					printAll(prnG);
					prnG.dispose();
				} else {
					HDebug.println("Cannot get Graphics");
				}
				prnJob.end();
			} else {
				HDebug.println("Cannot get PrintJob");
			}
		}
	}


	public void windowClosing (java.awt.event.WindowEvent evt)
	{
		dispose();
	}


	public void windowOpened (java.awt.event.WindowEvent evt) {}


	public void windowClosed (java.awt.event.WindowEvent evt) {}


	public void windowIconified (java.awt.event.WindowEvent evt) {}


	public void windowDeiconified (java.awt.event.WindowEvent evt) {}


	public void windowDeactivated (java.awt.event.WindowEvent evt) {}


	public void windowActivated (java.awt.event.WindowEvent evt) {}
}
