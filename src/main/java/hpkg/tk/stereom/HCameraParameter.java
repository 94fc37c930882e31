/*
 * Holds seven stereo-camera values: two rotation angles in degrees, three translations, base
 * length and focal length. It moves them between fields, an optimizer value list, a text file and
 * a length-prefixed binary element. toString writes the text form and parse reads it, both in the
 * same fixed order of name and value, so a written file reads back into the same fields.
 * readElement and writeElement wrap that same text with a byte count for the element stream keyed
 * by 2000.
 */
package hpkg.tk.stereom;

import hpkg.fund.debug.HExceptionWrapper;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.io.HInvalidTokenException;
import hpkg.fund.io.HStringTokenizer;
import hpkg.fund.io.HStringTokenizerImpl;
import hpkg.fund.mi.HMIElement;
import hpkg.fund.oline3.HObjLine;
import hpkg.tk.optSearcher2.HXData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** 映像をキャプチャするカメラのパラメータを保管
 */
public class HCameraParameter
    implements HMIElement
{
	public static final String LSEP = HIOMacro.LSEP;
    public double
    thetaY, thetaX, 
    transX, transY, transZ,
    baseLength, focalLength     ///< focalLength[cm]
    ;


    public
    HCameraParameter()
    {
		thetaY = thetaX = 0.0;
        transX = transY = transZ   = 0.0;
        baseLength = 0.0;
        focalLength = 0.0;
    }

    public
    HCameraParameter(double aradY, double aradX,
                     double atX, double atY, double atZ,
                     double abl, double afl)
    {
        this();
        thetaY      = aradY;
        thetaX      = aradX;
        transX      = atX;
        transY      = atY;
        transZ      = atZ;
        baseLength  = abl;
        focalLength = afl;
    }


    /**
     * @param pl : thetaY[deg], thetaX[deg], transX, transY, transZ, baseLength, focalLength
     */
    public
    HCameraParameter(HObjLine<HXData> pl)
    {
        // The list must hold at least seven entries, in the order thetaY, thetaX, transX, transY,
        // transZ, baseLength, focalLength; later entries are ignored.
        this(pl.get(0).getValue(), pl.get(1).getValue(), pl.get(2).getValue(),
             pl.get(3).getValue(), pl.get(4).getValue(), pl.get(5).getValue(),
             pl.get(6).getValue());
    }

    /**  thetaY, thetaX, [deg]
	 */
	public void
	parse(HStringTokenizer stk)
	throws HInvalidTokenException
    {
        // Names are required in exactly this order, each just before its value.
        stk.nextSpecifiedWord("thetaY"); thetaY = stk.nextDouble();
		stk.nextSpecifiedWord("thetaX"); thetaX = stk.nextDouble();

        stk.nextSpecifiedWord("transX"); transX = stk.nextDouble();
        stk.nextSpecifiedWord("transY"); transY = stk.nextDouble();
        stk.nextSpecifiedWord("transZ"); transZ = stk.nextDouble();

        stk.nextSpecifiedWord("baseLength");  baseLength  = stk.nextDouble();
        stk.nextSpecifiedWord("focalLength"); focalLength = stk.nextDouble();
	}



    //--------------------------------------------------
    //  要書き込み関数群
    //

	public String
    toString()
    {
        String str = "";
        // Each line is name, comma, value, so parse, which has the comma among its delimiters,
        // reads it back.
        str += "thetaY"+", "+thetaY+LSEP;
		str += "thetaX"+", "+thetaX+LSEP;
        str += "transX"+", "+transX+LSEP;
        str += "transY"+", "+transY+LSEP;
        str += "transZ"+", "+transZ+LSEP;
        str += "baseLength"+", "+baseLength+LSEP;
        str += "focalLength"+", "+focalLength;

        return str;
    }
    
    
	public void
    read(String afilePath)
    throws FileNotFoundException, IOException, HInvalidTokenException
    {
        String str = HIOMacro.readFileIntoString(afilePath);
        HStringTokenizer stk = new HStringTokenizerImpl(str);
        // Space, tab, equals, comma and newline all separate tokens, so both "thetaY, 1.5" and
        // "thetaY = 1.5" parse.
        stk.setDelimits(0, " \t=,\n");
        parse(stk);        
    }


	public void
    write(String afilePath)
	throws FileNotFoundException, IOException
    {
        HIOMacro.printStringToFile(toString(), afilePath);
    }

    
    //--------------------------------------------------
    //  HMIElement継承関数群
    //
	public static short
	getMIKey(){
		// Fixed key that tags this element type in the element stream; key returns the same value.
		return (short)2000;
	}

	@Override
	public short
    key()
    {
        return getMIKey();
    }

	/**
	 *  長さ付きのテキスト形式から読み込む。
	 */
	@Override
	public void
	readElement(DataInputStream is)
    {
		try {
			// Layout: an int byte count, then that many bytes of the toString text.
			int l = is.readInt();
			byte[] buf = new byte[l];
			is.read(buf);
			HStringTokenizer stk = new HStringTokenizerImpl(new String(buf));
			stk.setDelimits(0, " \t=,\n");
			parse(stk);
		} catch (Exception e) {
			throw new HExceptionWrapper(e);
		}
    }


	/**
	 *  toString()の結果を長さ付きで書き込む。
	 */
	@Override
	public void
	writeElement(DataOutputStream os)
    {
		try{
			String str = toString();
			// The length goes first so readElement can size its buffer before reading the text.
			os.writeInt(str.length());
			os.write(str.getBytes());
		}catch(Exception ex){
            throw new HExceptionWrapper(ex);
		}
    }
}
