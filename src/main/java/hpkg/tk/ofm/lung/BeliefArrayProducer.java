/*
 * Handles one image row of a CSV. It loads the lung mask and the original image, then derives a
 * lung-wall edge image, a vessel-diameter image and a region of interest. Each lattice cell is
 * then sorted into one of five object kinds and marked at its nearest template object in a flat
 * byte array. produceBeliefArray drives the steps, and prepareImages must finish first, because
 * determineBelievedObject reads the images, the region of interest and voxelIso that it sets.
 * These instance fields are overwritten on each call, so the state belongs to the image last
 * processed.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.bbox.HBBox3i;
import hpkg.fund.fcsv2.HFCsv;
import hpkg.fund.fcsv2.HInvalidFieldNameException;
import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.pline.HByteLine;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.fund.voxels.HVoxels;
import hpkg.tk.ImageFilter.HImageFilterException;
import hpkg.tk.ImageFilter.HVoxelFilter;
import hpkg.tk.Stdlib.HVoxelIsotropizer;

import java.io.IOException;

class BeliefArrayProducer
{
	private HLungData       data        = null;
	private HBBox3i         関心領域    = null;
	private int             肺ファイルindex = -1;
	private String          肺原画像名iso  = null;
	private HVoxels         肺マスク画像iso = null;
	private HMappedImage    肺原画像iso     = null;
	private HVoxels[]       肺壁エッジ画像iso = null;
	private HVoxels         肺血管径画像iso = null;
	private HVoxelIsotropizer voxelIso      = null;

	public HByteLine produceBeliefArray
	    ( HLungData data, int row, HFCsv imageCsv, HFCsv ObjectCsv )
		throws HVoxelMakingFailureException, IOException
			, HUnknownDepthSpecifiedException
			, HInvalidFieldNameException, HImageFilterException     
			, HInvalidMIKeyException 				 
	{
		肺ファイルindex = imageCsv.getInt( row, "index" );
		// A negative index marks a row to skip; null is returned and the fields from the previous
		// image are left as they were.
		if ( 肺ファイルindex < 0 ) return null;
		System.out.println( "○ Image processing : " + row );
		this.data = data;
		prepareImages( row, imageCsv, ObjectCsv );
		return produceBeliefArrayLocal( ObjectCsv );
	}

	public int getImageIndex () { return 肺ファイルindex; }

	private HByteLine produceBeliefArrayLocal( HFCsv ObjectCsv )
		throws HInvalidFieldNameException
	{
		HLungData d = data;
		int           xsize = d.ofield.xsize  ();
		int           ysize = d.ofield.ysize  ();
		int           zsize = d.ofield.zsize  ();
		int          osize = d.ofield.osize  ();

		// t is not used here (t is passed as 0 below); there is one byte per cell and template,
		// e.g. 2x2x1 cells with 5 templates gives 20 entries.
		int arraySize = xsize *ysize*zsize * osize;
		HByteLine bvarray = new HByteLine( arraySize );
							
							
		bvarray.setInt(arraySize -1, 0);
		for ( int z = 0; z < zsize; z++ )
			for ( int y = 0; y < ysize; y++ )
				for ( int x = 0; x < xsize; x++ )
				{
					HBelievedObject bo = determineBelievedObject( x, y, z, ObjectCsv );
					int osn = searchForIndexOfTheNearestTemplateBelievedObject( bo );
					// Each cell gets a single 1, at the slot of its nearest template; no other
					// slot is written in this loop.
					bvarray.setInt( (int)(d.ofield.xyzto2osn(x,y,z,0,osn)), 1 );
				}
		return bvarray;
	}

	private void prepareImages ( int row, HFCsv imageCsv, HFCsv ObjectCsv )
		throws HInvalidFieldNameException, HVoxelMakingFailureException, IOException
				, HUnknownDepthSpecifiedException, HImageFilterException
				, HInvalidMIKeyException {
		
		// Column names in the image CSV must match exactly, or HFCsv raises
		// HInvalidFieldNameException.
		String s = imageCsv.getString( row, "lung-mask_iso" );
		肺マスク画像iso   = new HMappedImage();
		肺マスク画像iso .readVoxels( s );
		
		prepare肺マスク肺壁画像iso ();

		肺原画像名iso = imageCsv.getString( row, "lung-org_iso" );
		肺原画像iso    = new HMappedImage();

		/* probe pixel spacing etc. */
		肺原画像iso .addElement( new HVoxelIsotropizer() );
		// The isotropizer element is attached before reading so that reading the image can fill
		// it, and it is fetched back afterwards by its element key.
		肺原画像iso .readVoxels( 肺原画像名iso );
		prepare肺血管径画像iso
		    ( 肺原画像iso  );
		voxelIso = (HVoxelIsotropizer)
			肺原画像iso.getElement((short) 2010);

		/* 画素間隔が得られなかった時には CSV ファイルから物理幅情報を
		 * 取得する
		 */
		if ( voxelIso .pixelSpacingX() < 0 ) {
			// A negative spacing means the image carried none, so the first object-CSV row whose
			// id shares its first seven characters with the image name supplies the spacing;
			// regionMatches is false if either string is shorter than seven, and with no match
			// voxelIso keeps the image's element.
			for ( int i = 0; i < ObjectCsv.ysize(); ++i ) {
				String objFile = ObjectCsv.getString( i, "id" );
				if ( 肺原画像名iso .regionMatches
					( 0, objFile, 0, 7 ) )
				{
					double   sxy = ObjectCsv.getDouble( i, "pixel_width" );
					double    sz = ObjectCsv.getDouble( i, "slice_thickness" );
					voxelIso = new HVoxelIsotropizer( sxy, sxy, sz );
					break;
				}
			}
		}
		// Must run after the mask is loaded, since it bounds every voxel with a positive mask
		// value.
		関心領域 = get関心領域( 肺マスク画像iso );
	}

	private static HBBox3i get関心領域( HConstVoxels voxels )
	{
		HBBox3i r = new HBBox3i();
		// The box starts at its negative limit and grows by each positive voxel, so an empty mask
		// leaves it at that limit.
		r.setNegativeLimit();
		int xsize = voxels.xsize();
		int ysize = voxels.ysize();
		int zsize = voxels.zsize();
		for ( int z = 0; z < zsize; z ++ )
			for ( int y = 0; y < ysize; y ++ )
				for ( int x = 0; x < xsize; x ++ )
					if ( voxels.getValue( x, y, z ) > 0 )
						r.expands( x, y, z );
		return r;
	}

	/**
	 * 肺マスクを前景値で二値化し、必要ならぼかしてから肺壁のエッジ画像を求める
	 */
	private void prepare肺マスク肺壁画像iso()
		throws HInvalidFieldNameException, HVoxelMakingFailureException
		     , IOException, HUnknownDepthSpecifiedException
	{
		int oValue = data.lungMaskForegroundValue;
		int xsize = 肺マスク画像iso.xsize();
		int ysize = 肺マスク画像iso.ysize();
		int zsize = 肺マスク画像iso.zsize();
		// Only voxels with a positive mask value are set, to the configured foreground value; this
		// loop does not write the others.
		HVoxels 一値肺 = new HMappedImage( xsize, ysize, zsize, HConstVoxels.Depth.BP8 );
		for ( int z = 0; z < zsize; z++ )
			for ( int y = 0; y < ysize; y++ ) 
				for ( int x = 0; x < xsize; x++ )
					if ( 肺マスク画像iso.getValue ( x, y, z ) > 0 )
						一値肺.setValue ( x, y, z, oValue );

		double    maskSigma    = data.lungMaskGaussianSigma;
		// A sigma of zero or less skips the smoothing.
		if ( maskSigma > 0 )
			HVoxelFilter.gaussian( 一値肺, maskSigma, maskSigma, maskSigma );

		// In determineBelievedObject, element 0 of this array is tested as the edge flag, and
		// elements 1 to 3 are summed as direction components.
		肺壁エッジ画像iso =  HVoxelFilter.extractEdges3D
								( 一値肺, data.lungWallEdgeStrength );
	}

	/**
	 * 侵食した肺マスク内の血管を抽出し、距離変換から求めた血管径を肺血管径画像に記録する
	 */
	private void prepare肺血管径画像iso( HVoxels cti )
		throws HInvalidFieldNameException, HVoxelMakingFailureException
			, IOException, HUnknownDepthSpecifiedException
			, HImageFilterException, HInvalidMIKeyException 	
	{
		
		
		/* step 1 */
		int[][] neighbor6 = HVoxelFilter.createNeighbor6();
		// The mask is eroded with the 6-neighbourhood the configured number of times, and the
		// thresholded CT is then restricted to that eroded mask, so only voxels inside the
		// shrunken lung count as vessels.
		HVoxels e6 = HVoxelFilter.erosion
		    ( data.lungMaskErosionTimes, 肺マスク画像iso, neighbor6 );
		HVoxels vessels = HVoxelFilter.mask
		   ( HVoxelFilter.threshold
		         ( cti, data.lungBloodVesselExtractionThreshold ), e6 );
					
					
		/* step 2 */
		HMappedImage 一値血管image 
			= new HMappedImage( cti.xsize()
								, cti.ysize()
								, cti.zsize()
								, 8 );
		
		HVoxels distance = HVoxelFilter.distanceTransform3D( vessels, 7, 一値血管image );
		 
		int                    xsize = cti.xsize();
		int                    ysize = cti.ysize();
		int                    zsize = cti.zsize();
		HMappedImage   tmpImage = new HMappedImage( xsize, ysize, zsize, 8 );
		肺血管径画像iso  = HVoxelFilter.fillDistance( distance, tmpImage );

		/* step 3 */
		for ( int z = 0; z < zsize; z++ )
			for ( int y = 0; y < ysize; y++ )
				for ( int x = 0; x < xsize; x++ )
				{
					// Values of one or less are cleared, so only larger diameter values mark a
					// vessel voxel.
					if((肺血管径画像iso.getValue(x,y,z)) <= 1)
						肺血管径画像iso.setValue(x,y,z,0);
					
					
				}
					
			
								
				   
	}


	/**
	 * セル (x,y,z) ごとに、微小球、肺壁、肺血管、肺内部、肺外部のいずれかの
	 * 確信オブジェクトを決定する
	 */
	private HBelievedObject determineBelievedObject
	    ( int x, int y, int z, HFCsv ObjectCsv )
		throws HInvalidFieldNameException
	{
		// adjustedCell is a copy, so testing object positions against it leaves cell itself
		// unchanged for the voxel loop.
		HBBox3i             cell = data.getCellBBox( 関心領域, x, y, z );
		HBBox3i  adjustedCell = new HBBox3i( cell );
		for ( int i = 0; i < ObjectCsv.ysize(); ++i ) {
			String objFile = ObjectCsv.getString( i, "id" );
			if ( 肺原画像名iso .regionMatches
				( 0, objFile, 0, 7 ) )
			{
				int  smX = ObjectCsv.getInt( i, "x" );
				int  smY = ObjectCsv.getInt( i, "y" );
				int  smZ = ObjectCsv.getInt( i, "z" );
				// The object's z is mapped through voxelIso.zi and rounded, while x and y are used
				// as-is; the first matching object wins, as kind 1 with radius eq diam/2, e.g. 6
				// gives 3.
				if ( adjustedCell.includes( smX, smY, (int) Math.rint( voxelIso.zi( smZ ) ) ) ) {
					// 微小球の半径 = 等価直径/2
					double eqDiam = ObjectCsv.getDouble( i, "eq diam" );
					return new HBelievedObject( 1, 
						eqDiam/2 );
				}
			}
		}
		int 肺壁画素数  = 0;
		int CS画素数  = 0;
		int 肺領域画素数 = 0;
		int 肺外部画素数 = 0;
		double a = 0;
		double b = 0;
		double c = 0;
		int BloodVesselsVoxels = 0;
		double averageBloodRadius = 0;
		// Bounds are inclusive, and each voxel is counted once in order of priority: wall edge,
		// then vessel, then inside or outside the mask.
		for ( int zz = cell.zs(); zz <= cell.ze(); zz++ )
			for ( int yy = cell.ys(); yy <= cell.ye(); yy++ )
				for ( int xx = cell.xs(); xx <= cell.xe(); xx++ )
				{
					if(肺壁エッジ画像iso[0].getValue(xx, yy, zz) > 0)					{
						a += (double) 肺壁エッジ画像iso[1].getValue(xx, yy, zz);
						b += (double) 肺壁エッジ画像iso[2].getValue(xx, yy, zz);
						c += (double) 肺壁エッジ画像iso[3].getValue(xx, yy, zz);
						肺壁画素数++;
					}
					else if(肺血管径画像iso.getValue(xx,yy,zz) > 0)
					{
						
						BloodVesselsVoxels += 肺血管径画像iso.getValue(xx,yy,zz);
						CS画素数++;
						
						
					}
					else{
						if ( 肺マスク画像iso.getValue( xx, yy, zz ) > 0 )
							 肺領域画素数++;
						else							
							肺外部画素数++;					

									
					}						

				}


		
		 /* 肺表面画素を優先する 　*/
		if (肺壁画素数 >= data.lungWallEdgeNumber) {
			// The three averaged components give a direction: theta is the angle in the u-w plane,
			// and phi is π/2 minus the elevation toward r; e.g. (1,0,0) gives theta 0 and phi π/2,
			// while (0,0,1) gives phi 0.
			double du = a / 肺壁画素数;
			double dw = b / 肺壁画素数;
			double dr = c / 肺壁画素数;

			double dTheta = Math.atan2(dw, du);//meridian
			double dPhi=Math.PI / 2 - Math.atan2(dr, Math.sqrt(du * du + dw * dw));//colatitude

			return new HBelievedObject(3, dPhi, dTheta);

		} else {
			if (CS画素数 >= data.lungBloodVesselPixelNumber) {
				// The radius is the x pixel spacing times the mean diameter value of the vessel
				// voxels; e.g. spacing 0.5 with a sum of 40 over 10 voxels gives 2.0.
				averageBloodRadius = voxelIso.pixelSpacingX() * BloodVesselsVoxels / CS画素数;
				
				return new HBelievedObject(2, 
									averageBloodRadius );

			} else {
				// A tie, including a cell where every voxel was counted as wall or vessel, falls
				// to kind 5.
				if (肺領域画素数 > 肺外部画素数) {
					return new HBelievedObject( 4 );
				} else {
					return new HBelievedObject( 5 );
				}
			}
		}
	}

	/**
	 * テンプレート確信オブジェクトのうち bo に最も近いものの添字を返す
	 */
	public int searchForIndexOfTheNearestTemplateBelievedObject( 
		HBelievedObject bo )
	{
		// Returns -1 when there are no templates; the strict comparison keeps the first of equally
		// near templates.
		int                 index = -1;
		double  minDistance = Double.POSITIVE_INFINITY;
		
		for ( int i = 0; i < data.ofield.osize(); ++i ) {
			double  cdist 
				= (double) data.ofield.getObject( i ).difference( bo );
			if ( cdist < minDistance ) {
				minDistance = cdist;
				index = i;
			}
		}
		return index;
	}
}
