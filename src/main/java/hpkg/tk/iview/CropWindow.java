/*
 * Opens a frame where a 2D clip box is typed as xs, ys, xe, ye, then applied to or removed from
 * image windows' voxel areas. Pressing Enter in any of the four fields or the crop button parses
 * them into one box; uncrop restores each area's full extent. When the root window is
 * synchronized, every synchronized HIViewWindow in the shared simpleFrames list is changed,
 * otherwise only the root's area. setXYZ fills the fields from outside, and closing from the title
 * bar clears the static croper reference.
 */
package hpkg.tk.iview;

import hpkg.fund.bbox.HBBox2i;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.sframe.HSimpleFrame;

import java.awt.Button;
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

class CropWindow
extends Frame
implements WindowListener,ActionListener{
   /**
    * Static reference of type Cropper, set to null when this window is closed from its title bar.
    */
   static Cropper croper = null;

   MenuItem close;
   TextField tx0,ty0,tz0,tx1,ty1,tz1;
   Button cropBtn, uncropBtn;
   HObjLine<HSimpleFrame> simpleFrames = null;
   HIViewWindow ivroot = null;

   CropWindow(HIViewWindow ivroot, HObjLine<HSimpleFrame> simpleFrames){
      super("crop");
      // Three rows of four cells: labels, the four fields, then two blank labels and the two
      // buttons.
      setLayout(new GridLayout(3,4));
      this.ivroot       = ivroot;
      this.simpleFrames = simpleFrames; 
      
      add(new Label("xs"));add(new Label("ys"));
      add(new Label("xe"));add(new Label("ye"));
      
      add( tx0=new TextField("",3) );
      add( ty0=new TextField("",3) );
      add( tx1=new TextField("",3) );
      add( ty1=new TextField("",3) );
      
      add(new Label(""));add(new Label(""));
      
      add( cropBtn = new Button("crop") );
      add( uncropBtn = new Button("uncrop") );

      Menu menu = new Menu("file");
      menu.add(close=new MenuItem("close", new MenuShortcut(KeyEvent.VK_C)));
      MenuBar menuBar = new MenuBar();
      menuBar.add(menu);
      setMenuBar(menuBar);
      pack();
      setSize(getPreferredSize());
      setVisible(true);
      
      addWindowListener(this);
      close.addActionListener(this);

      tx0.addActionListener(this);
      ty0.addActionListener(this);
      tx1.addActionListener(this);
      ty1.addActionListener(this);
      
      cropBtn.addActionListener(this);
      uncropBtn.addActionListener(this);
   }
   
   /**
    * Shows a box in the four fields without applying it; crop or Enter must still follow.
    */
   public 
   void setXYZ(int x0,int y0,int x1,int y1){
      tx0.setText(x0+""); ty0.setText(y0+""); tx1.setText(x1+""); ty1.setText(y1+"");
   }

   public
   void actionPerformed(ActionEvent event){
      if(event.getSource()==close){
         // Unlike windowClosing, this leaves croper unchanged.
         this.dispose();
      }
      else if(event.getSource()==cropBtn
              ||event.getSource()==tx0
              ||event.getSource()==ty0
              ||event.getSource()==tx1
              ||event.getSource()==ty1){
         // Fields start empty, so cropping before they are filled makes parseInt throw
         // NumberFormatException.
         int xs=Integer.parseInt(tx0.getText());
         int ys=Integer.parseInt(ty0.getText());
         int xe=Integer.parseInt(tx1.getText());
         int ye=Integer.parseInt(ty1.getText());
         // One box object is handed to every affected area.
         HBBox2i cb2i = new HBBox2i(xs,ys,xe,ye);
         if(ivroot.isSynchronized()){
            for(int i=0;i<simpleFrames.size();i++){
               // Entries are cast to HIViewWindow; null entries are skipped.
               HIViewWindow ivw=(HIViewWindow)simpleFrames.getQuickly(i);
               if(ivw!=null){
                  if(ivw.isSynchronized()){
                     ivw.varea.setClipBox(cb2i);
                  }
               }
            }
         }
         else{
            ivroot.varea.setClipBox(cb2i);
         }
      }
      else if(event.getSource()==uncropBtn){
         if(ivroot.isSynchronized()){
            for(int i=0;i<simpleFrames.size();i++){
               HIViewWindow ivw=(HIViewWindow)simpleFrames.getQuickly(i);
               if(ivw!=null)
               if(ivw.isSynchronized()){
                  // Each window gets its own full extent, e.g. a 256 by 128 area gets box
                  // (0,0,255,127).
                  HBBox2i cb2i = new HBBox2i(0,0,ivw.varea.xsize()-1
                                                ,ivw.varea.ysize()-1);
                  ivw.varea.setClipBox(cb2i);
               }
            }
         }
         else{
            HBBox2i cb2i = new HBBox2i(0,0,ivroot.varea.xsize()-1,ivroot.varea.ysize()-1);
            ivroot.varea.setClipBox(cb2i);
         }
      }
   }
   
   
   public void windowClosed(WindowEvent event){ ; }
   public void windowOpened(WindowEvent event){ ; }
   public void windowIconified(WindowEvent event){ ; }
   public void windowDeiconified(WindowEvent event){ ; }
   public void windowClosing(WindowEvent event){ dispose(); CropWindow.croper=null;}
   public void windowActivated(WindowEvent event){ ; }
   public void windowDeactivated(WindowEvent event){ ; }
}
