/*
 * Checked exception with an optional detail message handed to Exception.
 */
package hpkg.fund.voxels;

public class HUnknownDepthSpecifiedException extends Exception{
    public HUnknownDepthSpecifiedException(){
    }
    public HUnknownDepthSpecifiedException(String s){
        super(s) ;
    }
}
