/*
 * Builds one belief vector per case image listed in a CT table, and keeps the object serial number
 * that each vector element stands for. produce stores the lung data and fills objectSNs with a
 * serial for every x, y, z and object slot. It then has BeliefArrayProducer build a byte array per
 * table row. Positions that are positive in no array are removed from every array and from
 * objectSNs with the same mask, so element i of a vector and entry i of objectSNs refer to the
 * same object. The arrays then become checked HMVector instances.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.data.HSimpleData;
import hpkg.fund.debug.HDebug;
import hpkg.fund.fcsv2.HFCsv;
import hpkg.fund.fcsv2.HInvalidFieldNameException;
import hpkg.fund.io.HIOMacro;
import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.mmatrix.HMVectorBImpl;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pline.HAbstLISCBLine;
import hpkg.fund.pline.HByteLine;
import hpkg.fund.pline.HIntLine;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.tk.ImageFilter.HImageFilterException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class HBeliefVectorProducer extends HSimpleData{

	private HLungData data = null;
	/**
	 * Serial number of the object at each vector position; after trimming it holds only the
	 * positions kept, and getXYZTOAt indexes it.
	 */
	private HIntLine objectSNs = null;
	private HObjLine<HMVector> beliefVectors = null;


	/*============================================================================
	 * 公開メソッド
	 */
	public void produce(HLungData data, final HFCsv ctTableMas,
											final HFCsv ctTableOtu)
			throws HVoxelMakingFailureException, IOException, HUnknownDepthSpecifiedException,
			HInvalidFieldNameException, HImageFilterException, HOFMLException, HInvalidMIKeyException{

		this.data = data;
		initObjectSNs();
		produceBeliefVectors(ctTableMas, ctTableOtu);
	}

	private void initObjectSNs(){
		final int xs = data.ofield.xsize();
		final int ys = data.ofield.ysize();
		final int zs = data.ofield.zsize();
		final int os = data.ofield.osize();
		objectSNs = new HIntLine( xs * ys * zs * os );
		// z is the outermost loop and the object slot the innermost, with time fixed at 0, so
		// entry ((k*ys + j)*xs + i)*os + l holds the serial of voxel (i, j, k) and object l.
		for( int k=0;k<zs;k++ ){
			for( int j=0;j<ys;j++ ){
				for( int i=0;i<xs;i++ ){
					for( int l=0;l<os;l++ ){
						final long sn = data.ofield.xyzto2osn(i, j, k, 0, l);
						objectSNs.addLong(sn);
					}
				}
			}
		}
	}

	public HObjLine<HMVector> getBeliefVectors(){
		return beliefVectors;
	}

	/**
	 * Valid only after produce or readDataFields; index is a position in the trimmed vectors, and
	 * the result is osn2xyzto of the serial stored there.
	 */
	public int[] getXYZTOAt(final int index){
		final long sn = objectSNs.getLong(index);
		return data.ofield.osn2xyzto(sn);
	}


	/*============================================================================
	 * 内部メソッド
	 */
	private void produceBeliefVectors(final HFCsv ctTableMas,
												final HFCsv ctTableOtu)
			throws	HVoxelMakingFailureException, IOException, HUnknownDepthSpecifiedException,
					HInvalidFieldNameException,	HImageFilterException, HOFMLException,
					HInvalidMIKeyException/*throw*/{

		final HObjLine<HByteLine> tmpVectors = new HSimpleObjLine<HByteLine>();

		// Row 0 of the table is skipped; each later row may yield one array, stored at the image
		// index reported by its producer, so slots without an array stay empty.
		for( int i=1;i<ctTableMas.ysize();i++ ){
			final BeliefArrayProducer bavp = new BeliefArrayProducer();
			final HByteLine bfArray
					= bavp.produceBeliefArray(data, i, ctTableMas, ctTableOtu);
			if( bfArray != null ){
				tmpVectors.set( bavp.getImageIndex(), bfArray );
			}
		}
		System.err.println( "○ Trimming" );
		// Records the vector length before and after trimming in the data's comments, for example
		// "bv-dim = 1200 -> 340".
		data.comments.append( HIOMacro.LSEP + "bv-dim = " +
								tmpVectors.getFirst().size() );
		trim( tmpVectors );
		data.comments.append( " -> " + tmpVectors.getFirst().size() );
		HDebug.println( data.comments.toString() );
		System.err.println( "○ Converting" );
		convertToBeliefVectors(tmpVectors);
	}

	private void trim(final HObjLine<HByteLine> beliefVectors){

		final int oss = data.ofield.xsize() * data.ofield.ysize() *
						data.ofield.zsize() * data.ofield.osize();
		// sum[i] adds up the value at position i over all non-null arrays; every array is read
		// over the full grid size oss.
		final int[] sum = new int[ oss ];/*全0で初期化される*/
		final int size = beliefVectors.size();

		for( int j=0;j<size;j++ ){
			final HByteLine bv = beliefVectors.get(j);
			if( bv != null ){
				for( int i=0;i<oss;i++ ){
					sum[i] += bv.getInt(i);
				}
			}
		}

		// objectSNs and each array are filtered with the same sum mask, which keeps them aligned:
		// if position 5 is 0 in every array it vanishes from all of them and former position 6
		// becomes 5.
		objectSNs = (HIntLine)trimBeliefArray( objectSNs, size, sum, new HIntLine() );
		for( int j=0;j<size;j++ ){
			final HByteLine bv = beliefVectors.get(j);
			if( bv != null ){
				beliefVectors.set( j, (HByteLine)trimBeliefArray( bv, size, sum, new HByteLine() ) );
			}
		}
	}
	private HAbstLISCBLine trimBeliefArray(	final HAbstLISCBLine array,
														final int size,
														final int[] sum,
														final HAbstLISCBLine trimed){

		for( int i=0;i<array.size();i++ ){
			// A position whose total is zero or less is dropped.
			if( sum[i] > 0.0 ){
				trimed.addLong(array.getLong(i));
			}
		}
		return trimed;
	}

	private void convertToBeliefVectors(final HObjLine<HByteLine> beliefVectors)
			throws	HOFMLException/*throw*/{

		this.beliefVectors = new HSimpleObjLine<HMVector>();
		// Null slots stay empty, so vector i still belongs to image index i.
		for( int i=0;i<beliefVectors.size();i++ ){
			final HByteLine bv = beliefVectors.get(i);
			if( bv != null ){
				final HMVector bfv = new HMVectorBImpl( bv.size() );
				for( int j=0;j<bv.size();j++ ){
					bfv.setValue( j, bv.getInt(j) );
				}
				HBeliefVectorChecker.check(bfv, data);
				this.beliefVectors.set( i, bfv );
			}
		}
	}

	/*============================================================================
	 * I/O
	 */
	@Override
	public void writeDataFields(final DataOutput out) throws IOException/*throw*/{
		// Written as data, objectSNs, vectors; readDataFields reads them in this same order.
		super.writeDataFields(out);

		this.writeData(data, out);
		writePackedLISCBLine(objectSNs, out);
		writeList(beliefVectors, out);

	}

	@Override
	public void readDataFields(final DataInput in) throws
											IOException, ClassNotFoundException,
											InstantiationException, IllegalAccessException/*throw*/{
		super.readDataFields(in);

		data = (HLungData)this.readData(in);
		objectSNs = (HIntLine)readPackedLISCBLine(in, new HIntLine());
		beliefVectors = (HObjLine<HMVector>)readList(in);
	}

}
