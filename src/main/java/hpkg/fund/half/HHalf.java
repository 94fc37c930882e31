package hpkg.fund.half;

/**
	* This class provides one version of half precision float arithmetic 
	* in Java.
	*/
public class HHalf extends Number implements Comparable<HHalf> {

	/**
	 * Width in bits of the stored half value.
	 */
	public static final int SIZE = 16;

	/**
	* Half precision bits of this value.
	*/
	private short _value = 0;

	@Override
	public float floatValue() {
		return half2float(_value);
	}
	
	@Override
	public double doubleValue() {
		return (double)floatValue(); 
	}

	@Override
	public byte byteValue() {
		// Narrows through int rather than clamping, so 300.0 becomes 44.
		return (byte)floatValue(); 
	}
	
	@Override
	public int intValue() {
		return (int)floatValue(); 
	}
	
	@Override
	public long longValue() {
		return (long)floatValue(); 
	}
	
	@Override
	public int compareTo(HHalf half) {
		// Float.compare puts -0.0 below 0.0, so the two half zeros do not compare equal.
		return Float.compare(this.floatValue(), half.floatValue()); 
	}

  public HHalf(float value) {
		_value = float2half(value);
	}

	/**
	* Converts a single precision float into half precision bits.
	*/
	public static short float2half(float value) {
		////Mask for only considering necessary part of Float (HALF) data
		short shortMask = (short)0xffff;

		int floatBits = Float.floatToIntBits(value);
		int floatSign = (floatBits >> 31) & 0x00000001;
		int floatExp0 = (floatBits >> 23) & 0x000000ff;
		int floatExp1 = floatBits & 0x007fffff;
		// rebias the exponent from single (127) to half (15) precision
		int floatExp = floatExp0 - 127 + 15;

		short halfSign = (short)((floatSign << 15) & shortMask);
		// Infinity and NaN have float exponent 255, so they throw here too; 65536.0 is the first
		// power of two rejected.
		if (floatExp >= 0x1f) throw new HHalfOverUnderFlowException("HHalf: overflow " + value);
		if (floatExp <= 0) {
			// underflow: a subnormal half (exponent 0, steps of 2^-24), and 0 below that
			if (floatExp < -10) return halfSign;
			// The implicit leading 1 is restored before shifting; e.g. floatExp 0 gives 0x00800000
			// >> 14 = 0x200, which is 2^-15.
			return (short)(halfSign | ((floatExp1 | 0x00800000) >> (14 - floatExp)));
		}
		short halfExp = (short)((floatExp << 10) & 0x7c00) ;
		// The low 13 mantissa bits are dropped without rounding, so results truncate toward zero.
		short halfSignfcd = (short)((floatExp1 >> 13) & shortMask);
 
		return (short)(halfSign | halfExp | halfSignfcd);
	}

  /**
	* Converts half precision bits into a single precision float.
	*/
  public static float half2float(short value) {
		////Mask for only considering necessary part of Float (HALF) data
		int intMask = 0xffffffff;
		int floatMask = 0x7f800000;

		int halfSign = (value >> 15) & 0x00000001;
		int halfExp = (value >> 10) & 0x0000001f;
		if (halfExp == 0) {
			// zero and subnormal halves
			float f = (value & 0x03ff) * 0x1p-24f;
			// Negating 0.0f yields -0.0f, so the sign of a half zero survives.
			return halfSign == 1 ? -f : f;
		}
		int floatSign = ((halfSign << 31) & intMask);
		// rebias the exponent from half (15) to single (127) precision
		int floatExp0 = (halfExp - 15 + 127);
		int floatExp1 = ((value & 0x03ff) << 13);
		int floatExp = ((floatExp0 << 23) & floatMask);
		int floatfcd = floatExp1 & 0x007fe000;
 
		float fvalue = Float.intBitsToFloat(floatSign | floatExp | floatfcd);
	
		return fvalue;
  }

  public static short bytes2short(byte higher, byte lower) {
    return (short)((higher << 8) | (lower & 0xff));
  }

  public static byte  short2byte0(short value) {
		return (byte)((value >> 8) & 0x00ff);
	}

  public static byte  short2byte1(short value) {
		return (byte)((value >> 0) & 0x00ff);
	}
}
