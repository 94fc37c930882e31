/*
 * Turns one belief vector into voxel images: one per object class, plus maps of object parameters.
 * Each element is scaled, rounded and placed at its voxel in the image of its object class,
 * keeping per voxel the highest value and the object that gave it. For the kept class 3 objects
 * the first two parameters are written in degrees, for class 2 the first parameter times ten, and
 * for class 1 the first parameter rounded. All images go to files named from prefix, which is also
 * returned.
 */
package hpkg.tk.ofm.lung;

import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;

import java.io.IOException;

public class HBeliefVectorVisualizer{

	public static String writeBeliefImages( final HLungData			data,
																						final HMVector		b,
																						final int scale,
																						final String prefix )
			throws	HVoxelMakingFailureException, HUnknownDepthSpecifiedException,
					IOException, HInvalidMIKeyException/*throw*/{

		try{


		final int xs = data.cellResolution[0];
		final int ys = data.cellResolution[1];
		final int zs = data.cellResolution[2];
		// Only slots 1 to 5 are allocated, so an object class of 0 or above 5 has no image to look
		// up.
		final HMappedImage[] resultImages = new HMappedImage[6];
		for( int i=1;i<6;i++ ){
			resultImages[i] = new HMappedImage(xs,ys,zs,16);
			resultImages[i].addCmt( ">>> Belief value = pixel value/" + scale + " <<<" );
		}
		final HBelievedObject[][][] believedLungWays = new HBelievedObject[xs][ys][zs];
		final HBelievedObject[][][] believedBlobVessels = new HBelievedObject[xs][ys][zs];
		final HBelievedObject[][][] believedCardioAortas = new HBelievedObject[xs][ys][zs];
		for( int i=0;i<b.size();i++ ){
			// For example, 0.0123 with scale 1000 becomes 12.
			final int value = (int)Math.round(b.getValue(i) * scale);
			// i must be a position in the trimmed vectors of data.bvPro; element 4 of the result
			// selects the object and elements 0 to 2 the voxel.
			final int[] xyzto = data.bvPro.getXYZTOAt(i);
			final int xyzt = xyzto[4];
			final int x = xyzto[0];
			final int y = xyzto[1];
			final int z = xyzto[2];

			final HBelievedObject obj = data.ofield.getObject(xyzt);
			final int oc = obj.objectClass();
			// Strictly greater, so on a tie the object met first keeps the voxel.
			if( value > resultImages[oc].getValue(x, y, z) ){
				resultImages[oc].setValue(x, y, z, value);
				if( oc == 3 ){
					believedLungWays[x][y][z] = obj;
				}else if( oc == 2 ){
					believedBlobVessels[x][y][z] = obj;
				}else if( oc == 1 ){
					believedCardioAortas[x][y][z] = obj;
				}
			}
		}

		final HMappedImage zenith = new HMappedImage(xs, ys, zs, 16);
		final HMappedImage azimuth = new HMappedImage(xs, ys, zs, 16);
		zenith.addCmt( ">>> Zenithal  angles = pixel value/1.0 <<<" );
		azimuth.addCmt( ">>> Azimuthal angles = pixel value/1.0 <<<" );
		for( int k=0;k<zs;k++ ){
			for( int j=0;j<ys;j++ ){
				for( int i=0;i<xs;i++ ){
					if( believedLungWays[i][j][k] != null ){
						// Radians become whole degrees, so a parameter of π/4 gives 45.
						final int theta =
							(int)Math.round( (believedLungWays[i][j][k].parameterValue(0)/*zenithal*/) *
											180 / Math.PI );
						final int phi =
							(int)Math.round( (believedLungWays[i][j][k].parameterValue(1)/*azimuthal*/) *
											180 / Math.PI );
						zenith.setValue( i, j, k, theta );
						azimuth.setValue( i, j, k, phi );
					}
				}
			}
		}

		final HMappedImage radii = new HMappedImage(xs, ys, zs, 8);
		radii.addCmt( ">>> Radius = pixel value/10.0 <<<" );
		for( int k=0;k<zs;k++ ){
			for( int j=0;j<ys;j++ ){
				for( int i=0;i<xs;i++ ){
					if( believedBlobVessels[i][j][k] != null ){
						// Stored in tenths: a radius of 1.25 becomes 12.5 and rounds to 13.
						final int r =
							(int)Math.round( believedBlobVessels[i][j][k].parameterValue(0)/*表現半径*/
										* 10 );
						radii.setValue( i, j, k, r );
					}
				}
			}
		}

		final HMappedImage cardio = new HMappedImage(xs, ys, zs, 8);
		for( int k=0;k<zs;k++ ){
			for( int j=0;j<ys;j++ ){
				for( int i=0;i<xs;i++ ){
					if( believedCardioAortas[i][j][k] != null ){
						final int c =
							(int)Math.round( believedCardioAortas[i][j][k].parameterValue(0) );
						cardio.setValue( i, j, k, c );
					}
				}
			}
		}

		// Writes prefix_o1.mi to prefix_o5.mi, then the four parameter maps.
		for( int k=1;k<6;k++ ){
			resultImages[k].writeVoxels(prefix
									+ "_o" + k + ".mi"
			);
		}
		zenith.writeVoxels(prefix
						+ "_o" + 3 + "_lw__z_.mi"
		);
		azimuth.writeVoxels(prefix
						+ "_o" + 3 + "_lw__a_.mi"
		);
		radii.writeVoxels(prefix
						+ "_o" + 2 + "_lbv_r_.mi"
		);
		cardio.writeVoxels(prefix
						+ "_o" + 1 + "_lca_r_.mi"
		);

		return prefix;

		}catch(HVoxelMakingFailureException e){
			throw e;
		}
		catch(HUnknownDepthSpecifiedException e){
			throw e;
		}
		catch(IOException e){
			throw e;
		}
		catch(HInvalidMIKeyException e){
			throw e;
		}
	}

}
