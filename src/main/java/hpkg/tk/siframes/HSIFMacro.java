/*
 * Picks a frame source from one string: a readable image file becomes file frames, and otherwise
 * the string must parse as a camera index, or parseInt throws NumberFormatException.
 */
package hpkg.tk.siframes;

import hpkg.fund.debug.HDebug;

public class HSIFMacro
{
    /**
        filepathがファイルを示している場合はHFileImageFramesを、
        ファイルを示さない場合は、カメラのインデックスであるとしてHGrabbedImageFramesを
        返す。
     */
    public static HSequentialImageFrames
    read(String filepath)
        throws Exception
    {
        try{
            return new HFileImageFrames(filepath);
        }catch(Exception ex){
            HDebug.treatException(ex);
            int index = Integer.parseInt(filepath);
            return new HGrabbedImageFrames(index);
        }
    }
    
}
