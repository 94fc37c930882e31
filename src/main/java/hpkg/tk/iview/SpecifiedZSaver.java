/*
 * A small window that copies an inclusive range of z slices from a voxel image into a new image
 * and writes that image to a file. The "file=" button fills the directory and file name fields
 * from a save dialog. The "save" button then reads z0 and z1 from their fields, copies every voxel
 * of those slices, writes the result to the joined path and closes the window.
 */
package hpkg.tk.iview;

import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.voxels.HVoxels;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class SpecifiedZSaver extends Frame implements WindowListener, ActionListener {
	MenuItem close;
	TextField z0TF, z1TF, dirTF, fileTF;
	Button fileBtn, saveBtn;
	HVoxels image;

	SpecifiedZSaver(HVoxels img){
		super("Specified Slices Saver");
		// The 3x3 grid fills row by row in add order: the labels, then the z fields with the save
		// button, then the file button with the directory and file name fields.
		setLayout(new GridLayout(3,3));
		image = img;
		add(new Label("z0"));
		add(new Label("z1"));
		add(new Label(""));
		add(z0TF = new TextField("", 3));
		add(z1TF = new TextField("", 3));
		add(saveBtn = new Button("save"));
		add(fileBtn = new Button("file="));
		add(dirTF = new TextField());
		add(fileTF = new TextField());

		Menu iviewMenu = new Menu("file");
		iviewMenu.add(close = new MenuItem("close", new MenuShortcut(KeyEvent.VK_C)));

		MenuBar menubar = new MenuBar();
		menubar.add(iviewMenu);
		setMenuBar(menubar);

		pack();
		setSize(getPreferredSize());
		setVisible(true);

		addWindowListener(this);
		close.addActionListener(this);
		z0TF.addActionListener(this);
		z1TF.addActionListener(this);
		saveBtn.addActionListener(this);
		fileBtn.addActionListener(this);
	}

	public void actionPerformed(ActionEvent f){
		if(f.getSource()==close){
			dispose();
		}else if(f.getSource()==fileBtn){
			FileDialog fd = new FileDialog(this, "File", FileDialog.SAVE);
			fd.show();
			String dir = fd.getDirectory();
			String savefile = fd.getFile();
			dirTF.setText(dir);
			fileTF.setText(savefile);
		}else if(f.getSource()==saveBtn){
			// A blank or non-numeric field makes parseInt throw before the try block is reached,
			// so nothing is written and the window stays open.
			int z0 = Integer.parseInt(z0TF.getText());
			int z1 = Integer.parseInt(z1TF.getText());
			try{
				// The new image is z1-z0+1 slices deep. For example, z0=3 and z1=5 give 3 slices,
				// and x3-z0 maps source slices 3..5 to target slices 0..2.
				HMappedImage w = new HMappedImage(image.xsize(), image.ysize(), z1-z0+1, image.depth());
				for(int x3=z0; x3<=z1; x3++){
					for(int x2=0; x2<image.ysize(); x2++){
						for(int x1=0; x1<image.xsize(); x1++){
							w.setValue(x1, x2, x3-z0, image.getValue(x1, x2, x3));
						}
					}
				}
				w.writeVoxels(dirTF.getText()+ HIOMacro.FSEP+fileTF.getText());
				// The window is disposed only after a successful write. On an exception it stays
				// open so the user can retry.
				dispose();
			}catch(Exception t){
				HDebug.treatException(t);
			}
		}
	}
	public void windowClosing(WindowEvent w){ dispose(); }
	public void windowOpened(WindowEvent w){}
	public void windowClosed(WindowEvent w){}
	public void windowIconified(WindowEvent w){}
	public void windowDeiconified(WindowEvent w){}
	public void windowDeactivated(WindowEvent w){}
	public void windowActivated(WindowEvent w){}
}
