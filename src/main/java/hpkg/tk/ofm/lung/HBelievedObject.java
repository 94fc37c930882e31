/*
 * Holds one candidate object as a class code with a list of parameters, compares two such objects,
 * and serializes them. difference gives positive infinity between different classes. Otherwise it
 * adds HMath.mul of each parameter difference over this object's parameter count, so obj needs at
 * least as many parameters.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.data.HSimpleData;
import hpkg.tk.Stdlib.HMath;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class HBelievedObject extends HSimpleData{

	private byte _objectClass = 0;
	private float[] _parameterValues = null;

	/*============================================================================
	 * コンストラクタ
	 */
	public HBelievedObject(){ super(); }
	public HBelievedObject(	final int objectClass,
												final double ... parameterValues){
		super();
		// Narrowed to a byte, so only codes from -128 to 127 survive unchanged.
		_objectClass = (byte)objectClass;
		if( parameterValues != null ){
			_parameterValues = new float[ parameterValues.length ];
			for( int i=0;i<parameterValues.length;i++ ){
				// Values are kept as float, so some double precision is lost.
				_parameterValues[i] = (float)parameterValues[i];
			}
		}
	}

	/*============================================================================
	 * 公開
	 */
	public int objectClass(){
		return _objectClass;
	}

	public int parameterNumber(){
		if( _parameterValues != null ){
			return _parameterValues.length;
		}
		return 0;
	}

	public double parameterValue(final int idx){
		// Throws NullPointerException on an object made with the no-argument constructor until
		// readDataFields sets an array.
		return (double)_parameterValues[idx];
	}

	public double difference(final HBelievedObject obj){
		if( objectClass() != obj.objectClass() ){
			return Double.POSITIVE_INFINITY;
		}
		return differenceBetweenTheSameClassObject(obj);
	}

	private double differenceBetweenTheSameClassObject(final HBelievedObject obj){
		switch( objectClass() ){
			default:
				double dif = 0;
				/*各パラメータの距離を足しあわせる*/
				for( int i=0;i<parameterNumber();i++ ){
					final double d = parameterValue(i) - obj.parameterValue(i);
					dif += HMath.mul(d);/*マイナス値を許して引き算をするより、最初に2条を取って、、
																引き算の結果は負になっても、その２条は負にならないように*/
				}
				return dif;
		}
	}

	/*============================================================================
	 * I/O
	 */
	@Override
	public void writeDataFields(final DataOutput out) throws IOException/*throw*/{
		super.writeDataFields(out);

		// Class byte first, then the float array; readDataFields reads them in the same order.
		out.writeByte(_objectClass);
		writeFloatArray(_parameterValues, out );
	}

	@Override
	public void readDataFields(final DataInput in) throws
											IOException, ClassNotFoundException,
											InstantiationException, IllegalAccessException/*throw*/{
		super.readDataFields(in);

		_objectClass = in.readByte();
		_parameterValues =readFloatArray(in);
	}

}
