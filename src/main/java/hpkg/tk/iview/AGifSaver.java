/*
 * Offers a small window for exporting a range of z slices of a voxel area as an animated GIF. The
 * z range defaults to the full stack, delay and loop counts are typed in, and pressing the file
 * button asks for a save path. For each slice the area is fixed at that z and refreshed into its
 * display buffer, and the display values inside the clip box are copied into one frame of a 32-bit
 * mapped image, which HLib then writes out.
 */
package hpkg.tk.iview;

import hpkg.fund.bbox.HBBox2i;
import hpkg.fund.debug.HDebug;
import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.sframe.HSimpleFrame;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.winv.HVoxelArea;
import hpkg.tk.Stdlib.HLib;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.metadata.IIOInvalidTreeException;

class AGifSaver 
extends HSimpleFrame 
implements ActionListener
{
   HVoxelArea varea;
   TextField zStartTF, zEndTF, delayTimeTF, loopTF;
   Button fileBtn;
   Label monitor;
   
   public 
   AGifSaver(HVoxelArea varea){
      this.varea=varea;
      // simpleFrames holds the image windows, which HIViewWindow casts every entry to.
      simpleFrames.remove(this);
      makeMenuBar();
      setLayout(new GridLayout(3,4));
      
      add(new Label("z0="));
      add(zStartTF=new TextField("0",3));
      add(new Label("z1="));
      // Defaults the last slice to zsize-1 so the whole stack is exported unless changed.
      add(zEndTF=new TextField(""+(varea.zsize()-1),3));
      add(new Label("delay="));
      add(delayTimeTF=new TextField("10",3));
      add(new Label("loop="));
      add(loopTF=new TextField("0",3));
      add(new Label());add(new Label());
      add(fileBtn=new Button("file"));
      add(monitor=new Label());
      addListener();

      zStartTF.addActionListener(this);
      zEndTF.addActionListener(this);
      delayTimeTF.addActionListener(this);
      loopTF.addActionListener(this);
      fileBtn.addActionListener(this);
      
      setVisibility(new Dimension(300,150),true,true);
   }

   public 
   void actionPerformed(ActionEvent event){
      super.actionPerformed(event);
      if(event.getSource()==fileBtn){
         try{ saveAGifFile(); }
         
         catch(Exception e){
            // actionPerformed cannot throw checked exceptions, so I/O, image and parse failures
            // are rethrown wrapped.
            throw new HExceptionWrapper(e);
         }
      }
   }
   
   void saveAGifFile() 
   throws HVoxelMakingFailureException,
          IIOInvalidTreeException,
          IOException{
      FileDialog fileDialog 
            = new FileDialog(this,"FileNamePrefix", FileDialog.SAVE);
      fileDialog.show();
      String folderpath = fileDialog.getDirectory();
      String filename   = fileDialog.getFile();
      // When the dialog is cancelled, the directory and file come back null and nothing is saved.
      if(folderpath==null || filename==null) return;
      String filepath   = folderpath+HIOMacro.FSEP+filename;
      HDebug.println("path = "+filepath);
      
      monitor.setText("saving");
      
      // A non-numeric field makes parseInt throw before any slice is read, leaving the monitor at
      // "saving".
      int delayTime = Integer.parseInt(delayTimeTF.getText());
      int numRepeat = Integer.parseInt(loopTF.getText());
      int z0=Integer.parseInt(zStartTF.getText());
      int z1=Integer.parseInt(zEndTF.getText());

      HBBox2i box2d=varea.getClipBox();
      // Box bounds are inclusive: xs=10, xe=19 gives a width of 10.
      int lx = box2d.xe()-box2d.xs()+1;
      int ly = box2d.ye()-box2d.ys()+1;
      
      // One frame per slice, e.g. z0=2, z1=6 gives 5 frames.
      HMappedImage mi = new HMappedImage(lx,ly,z1-z0+1
                           ,HConstVoxels.Depth.BP32); 
      for(int z=z0;z<=z1;z++){
         // fixZ must precede the buffer refresh so getDispValue reads the display of slice z; the
         // area is left on slice z1 afterwards.
         varea.fixZ(z);
         varea.setCurrZMemValuesToDispBuffer(null);
         
         for(int y=box2d.ys();y<=box2d.ye();y++)
         for(int x=box2d.xs();x<=box2d.xe();x++){
            int diz = varea.getDispValue(x,y);
            // Shifts clip box coordinates so the box's corner lands at image position (0,0).
            mi.setValue(x-box2d.xs(),y-box2d.ys(),z-z0,diz);
         }
      }
      HLib.writeAnimationGif(mi,delayTime,numRepeat
                ,4,new File(filepath));
      
      monitor.setText("saved");
   }
   
   public void componentResized(ComponentEvent e){ ; }
   public void componentMoved(ComponentEvent e){ ; }
}
