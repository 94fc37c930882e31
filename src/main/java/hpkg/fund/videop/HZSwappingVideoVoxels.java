/*
 * Turns a video into a 3-D voxel volume by grabbing every frame and writing each to its own
 * temporary file, keeping only one frame's image in this object. Voxel reads for plane z load that
 * frame's file into one HMappedImage, which stays cached until another z is requested. Sizes and
 * depth come from that cached image, so they are only meaningful after readVoxels has stored at
 * least one frame.
 */
package hpkg.fund.videop;

import hpkg.fund.debug.HDebug;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.voxels.HAbstVoxels;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;

import java.io.File;
import java.io.IOException;

public class HZSwappingVideoVoxels 
    extends HAbstVoxels 
{
    
    private static final String TMPFILE_PREFIX = "tmp.ZSwapVV.z";
    private static final String TMPFILE_SUFFIX = ".mi";

    private HSimpleObjLine<File> tmpFiles = new HSimpleObjLine<File>();
    private int currZ = -1;
    private HMappedImage miAtCurrZ = null;

    @Override public
    int readVoxels (String fileName) 
    throws
        IOException,
    HVoxelMakingFailureException,
    HUnknownDepthSpecifiedException {
        
        try {
            // Any failure opening or reading the source is reported and turned into 0.
            return (this.readVoxels(new HVideoPixelsJCV(fileName)));
        } catch (Exception e) {
            HDebug.treatException(e);
            return (0);
        }
    }


    public
    int readVoxels (HVideoPixels vpixels)
        throws IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException {
        try {
            int nSerial = 0;
            File tmpFile;
            if (!vpixels.grabFirst()) return 0;
            // each frame is swapped out to its own temporary file
            do {
                // The serial is zero-padded to nine digits, so frame 7 gets a prefix ending
                // z000000007. and the prefixes sort in frame order.
                tmpFile = File.createTempFile(TMPFILE_PREFIX + String.format("%09d.", nSerial++), 
                                              TMPFILE_SUFFIX);
                tmpFile.deleteOnExit();
                tmpFiles.add(tmpFile);
                // The image built here is reused as the cache; currZ stays -1, so the first voxel
                // read still reloads its plane from file.
                miAtCurrZ = new HMappedImage(vpixels);
                miAtCurrZ.writeVoxels(tmpFile);
            } while (vpixels.grabNext());
            vpixels.stop();
        } catch (Exception e) {
            HDebug.treatException(e);
        }
        
        // Once the first frame was grabbed, returns 1 even when grabbing or writing failed partway;
        // zsize then counts only the frames already added.
        return 1;
    }

    @Override 
    public
    int getValue(int x, int y, int z) {
        return this.getImageAt(z).getValue(x, y, 0);

    }
    @Override 
    public
    int getUnsignedValue(int x, int y, int z) {
        return this.getImageAt(z).getUnsignedValue(x, y, 0);

    }

    private 
    HVoxels getImageAt (int z) {
        // Reading planes in z order costs one file load per plane; alternating between two planes
        // reloads on every switch.
        if (z != currZ) {
            currZ = z;
            File tmpFile = (File)tmpFiles.getQuickly(currZ);
            try {
                miAtCurrZ.readVoxels(tmpFile);
            } catch (Exception e) {
                HDebug.treatException(e);
            }
        }
        return miAtCurrZ;
    }

    @Override 
    public
    int xsize () {
        return miAtCurrZ.xsize();
    }
    
    @Override 
    public
    int ysize () {
        return miAtCurrZ.ysize();
    }
    
    @Override 
    public
    int zsize () {
        return tmpFiles.size();
    }
    
    @Override 
    public
    HConstVoxels.Depth depth () {
        return miAtCurrZ.depth();
    }

}
