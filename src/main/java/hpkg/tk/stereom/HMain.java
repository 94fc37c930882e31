package hpkg.tk.stereom;

import hpkg.fund.bbox.HBBox3d;
import hpkg.fund.csv2.HCsv;
import hpkg.fund.csv2.HCsvImpl;
import hpkg.fund.debug.HDebug;
import hpkg.fund.io.HInvalidTokenException;
import hpkg.fund.mi.HInvalidMIKeyException;
import hpkg.fund.mi.HMICsv;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.mmatrix.HMMatrix;
import hpkg.fund.mmatrix.HMMatrixException;
import hpkg.fund.mmatrix.HMVector;
import hpkg.fund.oline3.HObjLine;
import hpkg.fund.oline3.HSimpleObjLine;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.tk.argp2.HArgParser;
import hpkg.tk.argp2.HNoSuchOptionDeclaredException;
import hpkg.tk.mdisp3.HMDispMacro;
import hpkg.tk.optSearcher2.HOptSearcherException;
import hpkg.tk.optSearcher2.HXData;
import hpkg.tk.optSearcher2.HXDataDomainException;
import hpkg.tk.optSearcher2.HXDataImpl;

import java.io.IOException;

/** The class to control this program.
*/
public class HMain{
  /** The body of this program.
  */
  public void main( String[] args )
    throws HNoSuchOptionDeclaredException, IOException, HOptSearcherException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException, CloneNotSupportedException, HNoSuchOptionDeclaredException, HUnknownDepthSpecifiedException, CloneNotSupportedException, HVoxelMakingFailureException, HXDataDomainException, HInvalidTokenException, IOException, HNoSuchOptionDeclaredException, IOException, HMMatrixException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException, CloneNotSupportedException, HInvalidTokenException, HInvalidMIKeyException{
    //---Creates the command-line parser.
    HArgParser parser = new HArgParser( "iview", args );
    parser.declareOption( "-h", 0, "ヘルプメッセージの出力" );
    parser.declareOption( "-help", 0, "ヘルプメッセージの出力" );
    // The number is how many values the option takes; the positional reads in match expect at
    // least three of the seven.
    parser.declareOption( "-match", 7, "" );
    parser.declareOption( "-calibration", 2, "" );
    parser.declareOption( "-set-cp", 2, "" );
    parser.declareOption( "-showXYZ", 1, "" );
    parser.declareOption( "-mdisp", 2, "" );
    parser.declareOption( "-mdisp2", 4, "" );
    parser.declareOption( "-remove-outside", 8, "" );
    // Declared with a large count so any number of x-y pairs can follow; clearDisparity reads them
    // two at a time.
    parser.declareOption( "-clear-disparity", 1000, "" );
    //---Determines the work to do.
    if( parser.check("-h") || parser.check("-help") ){
      System.out.println( Help.msg );
      System.exit( 0 );
    }
    else if( parser.check("-match") )
      this.match( parser );
    else if( parser.check("-calibration") )
      this.calibration( parser );
    else if( parser.check("-set-cp") )
      this.setCP( parser );
    else if( parser.check("-showXYZ") )
      this.showXYZ( parser );
    else if( parser.check("-mdisp") )
      this.mdisp( parser );
    else if( parser.check("-mdisp2") )
      this.mdisp2( parser );
    else if( parser.check("-remove-outside") )
      this.removeOutside( parser );
    else if( parser.check("-clear-disparity") )
      this.clearDisparity( parser );
  }
  /**Runs stereo matching on a left and a right image and writes the disparity image.
  */
  private void match( HArgParser parser )
    throws HNoSuchOptionDeclaredException, IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException, CloneNotSupportedException{
    // Any throwable, checked or not, is rethrown unchanged by sneakyThrow, so callers see the
    // original exception type.
    try{
      //---INPUTS and OUTPUTS.
      String pathImageL = parser.getValue( 0 );
      String pathImageR = parser.getValue( 1 );
      String pathImageOut = parser.getValue( 2 );
      String pathImageTruth = null;
      // The fourth value is optional; when it is missing, setParameters receives a null CSV.
      if( parser.length() > 3 )
        pathImageTruth = parser.getValue( 3 );
      //---Reads target images.
      HUniversalImage imageL = new HUniversalImage();
      imageL.readVoxels( pathImageL );
      HUniversalImage imageR = new HUniversalImage();
      imageR.readVoxels( pathImageR );
      //---Reads parameters.
      HCsv csv = null;
      if( pathImageTruth != null ){
        csv = new HCsvImpl();
        csv.readCommaSeparatedCsv( pathImageTruth );
      }
      // The parameters are static, so they have to be set before match is called and they stay in
      // place for any later match calls.
      HStereoMatcher.setParameters( csv );
      //---Runs.
      HPixels[] images = HStereoMatcher.match( imageL, imageR );
      //---Postprocessing.
      ((HMappedImage)images[0]).addArgs( "stereom", parser.getArgs() );
      ((HMappedImage)images[0]).writeVoxels( pathImageOut+".mi" );
      //----Simple debug.
      if( HStereoMatcher.outputImagesFlag != 0 ){
        new HMappedImage(images[1]).writeVoxels( pathImageOut+"-sim.mi" );
        new HMappedImage(images[2]).writeVoxels( pathImageOut+"-sim2.mi" );
        new HMappedImage(images[3]).writeVoxels( pathImageOut+"-left.mi" );
        new HMappedImage(images[4]).writeVoxels( pathImageOut+"-edge-left.mi" );
        new HMappedImage(images[5]).writeVoxels( pathImageOut+"-strength-left.mi" );
        new HMappedImage(images[6]).writeVoxels( pathImageOut+"-dir-left.mi" );
        new HMappedImage(images[7]).writeVoxels( pathImageOut+"-right.mi" );
        new HMappedImage(images[8]).writeVoxels( pathImageOut+"-edge-right.mi" );
        new HMappedImage(images[9]).writeVoxels( pathImageOut+"-strength-right.mi" );
        new HMappedImage(images[10]).writeVoxels( pathImageOut+"-dir-right.mi" );
      }
    }
    catch( Throwable t ){
      throw sneakyThrow( t );
    }
  }
  /**Calibrates the camera from a calibration image and a CSV of parameters and points.
  */
  private void calibration( HArgParser parser )
    throws HNoSuchOptionDeclaredException, IOException, HOptSearcherException, HUnknownDepthSpecifiedException, CloneNotSupportedException, HVoxelMakingFailureException, HXDataDomainException, HInvalidTokenException, HInvalidMIKeyException{
    //----INPUTs.
    String pathCalibImage = parser.getValue( 0 );
    String pathCalibPoints = parser.getValue( 1 );
    //---Reads the input image.
    HMappedImage gridImage = new HMappedImage();
    gridImage.readVoxels( pathCalibImage );
    //---Prepares a converter from a calibration points CSV file to a list of HCalibrationPoint.
    HCsv csv = new HCsvImpl();
    csv.readCommaSeparatedCsv( pathCalibPoints );
    // Element 0 holds the parameters and element 1 holds the points, in the order built by
    // parseCsv; the casts below rely on that order.
    HObjLine[] twoLines = this.parseCsv( csv );
    //---Performs the calibration and writes the result.
    HCameraCalibrater.calibrate( (HSimpleObjLine)twoLines[0], (HSimpleObjLine)twoLines[1], gridImage ).write( "-" );
  }
  /**Parses the input CSV and returns an array of two HSimpleObjLine: the parameters and the calibration points.
  */
  private HObjLine[] parseCsv( HCsv csv )
    throws HInvalidTokenException{
    //---Makes a HSimpleObjLine<HXData>.
    HObjLine<HXData> param = new HSimpleObjLine<HXData>();
    // The parameters are added in a fixed order, and users of the list read them by that position.
    // A missing name adds null to the list.
    param.add( this.parseParameter( "thetaY", csv ) );
    param.add( this.parseParameter( "thetaX", csv ) );
    param.add( this.parseParameter( "TX", csv ) );
    param.add( this.parseParameter( "TY", csv ) );
    param.add( this.parseParameter( "TZ", csv ) );
    param.add( this.parseParameter( "baseLength", csv ) );
    param.add( this.parseParameter( "focalLength", csv ) );
    //---Makes a HSimpleObjLine<HCalibrationPoint>.
    HObjLine<HCalibrationPoint> points = new HSimpleObjLine<HCalibrationPoint>();
    for( int y = 0; y < csv.ysize(); y++ )
      if( csv.getString( 0, y ).intern() == "imageRealPoint".intern() )
        points.add( this.parseIRPoint( y, csv ) );
    return new HObjLine[]{param,points};
  }
  /**Makes a HXData from the specified metric parameter.
  @param parameterName Specify a name of parameter, for example, "thetaY".
  @param csv An HCsv instance.
  @return An HXData instance having the specified parameter. null, if there is not.
  */
  private HXData parseParameter( String parameterName, HCsv csv )
    throws HInvalidTokenException{
    HDebug.println( "parameterName = "+parameterName );
    //---Seeks for the metric name.
    for( int y = 0; y < csv.ysize(); y++ ){
      // Only the first row with this name is used. Its columns 1 to 4 are the initial value, range
      // min, range max and initial step.
      if( csv.getString( 0, y ).intern() == parameterName.intern() ){
        double initialValue = csv.getDouble( 1, y );
        double rangeMin = csv.getDouble( 2, y );
        double rangeMax = csv.getDouble( 3, y );
        double initialStep = csv.getDouble( 4, y );
        return new HXDataImpl( initialValue, rangeMin, rangeMax, initialStep, true );
      }
    }
    return null; //an error.
  }
  /**Retrieves a pair of x-y point and X-Y-Z real point from an HCsv.
  @param y Specifies the line number that holds the XYZ data.
  @param csv An HCsv instance.
  @return An HCalibrationPoint instance having the point data.
  */
  private HCalibrationPoint parseIRPoint( int y, HCsv csv )
    throws HInvalidTokenException{
    HCalibrationPoint irPoint = new HCalibrationPoint();
    // Image coordinates are read as ints, while the real-space coordinates are read as doubles.
    irPoint.x = csv.getInt( 1, y );
    irPoint.y = csv.getInt( 2, y );
    irPoint.X = csv.getDouble( 3, y );
    irPoint.Y = csv.getDouble( 4, y );
    irPoint.Z = csv.getDouble( 5, y );
    return irPoint;
  }
  /**Adds a CSV and a camera parameter to the image read from the standard input and writes it out.
  */
  private void setCP( HArgParser parser )
    throws HNoSuchOptionDeclaredException, IOException, HUnknownDepthSpecifiedException, CloneNotSupportedException, HVoxelMakingFailureException, HXDataDomainException, HInvalidTokenException, HInvalidMIKeyException{
    //---INPUTs CSV.
    HCsv csv = new HCsvImpl();
    csv.readCommaSeparatedCsv( parser.getValue( 0 ) );
    //---INPUT CP file.
    HCameraParameter cp = new HCameraParameter();
    cp.read( parser.getValue( 1 ) );
    //---Puts the cp into an image.
    HMappedImage image = new HMappedImage();
    // The image comes from the standard input and is written back to the standard output after the
    // elements are added.
    image.readVoxels( "-" );
    image.addElement( new HMICsv( 2001, csv ) );
    image.addElement( cp );
    image.addArgs( "stereom", parser.getArgs() );
    //---OUTPUTs.
    image.writeVoxels( "-" );
  }
  /**Shows the real-space positions of a disparity image.
  */
  private void showXYZ( HArgParser parser )
    throws HNoSuchOptionDeclaredException, IOException, HMMatrixException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException, CloneNotSupportedException, HInvalidTokenException, HInvalidMIKeyException{
    //---INPUTs.
    HMappedImage imageIn = new HMappedImage();
    // The empty camera parameter is registered before reading, so the reader can fill it from the
    // file; getElement then finds it by its key.
    imageIn.addElement( new HCameraParameter() );
    imageIn.readVoxels( parser.getValue( 0 ) );
    HCameraParameter cp = (HCameraParameter)imageIn.getElement( HCameraParameter.getMIKey() );
    //---The program body.
    new HDisparityShower( imageIn, cp );
  }
  /**Prints a sphere for each positive disparity, using the camera parameter of the image.
  */
  private void mdisp( HArgParser parser )
    throws HNoSuchOptionDeclaredException, HVoxelMakingFailureException, HMMatrixException, IOException, HUnknownDepthSpecifiedException, HInvalidTokenException, HInvalidMIKeyException{
    //---INPUT.
    HMappedImage imageIn = new HMappedImage();
    imageIn.addElement( new HCameraParameter() );
    imageIn.readVoxels( "-" );
    HCameraParameter cp = (HCameraParameter)imageIn.getElement( HCameraParameter.getMIKey() );
    //---Precomputes common values.
    HMMatrix[] mlc = HDisparityConverter.cameraMotionMatrices( cp );
    //---The body.
    int step = 1;
    // The optional first value sets a sampling step, so only every step-th row and column is
    // shown. A step of 0 would never end the loops.
    if( parser.length() >= 1 )
      step = Integer.parseInt( parser.getValue( 0 ) );
    for( int y = 0; y < imageIn.ysize(); y+=step ){
      for( int x = 0; x < imageIn.xsize(); x+=step ){
        if( imageIn.getValue( x, y ) > 0 ){
          HMVector posXYZ = HDisparityConverter.convert( x, y, imageIn, cp, mlc );
          String str = HMDispMacro.toSphereString( posXYZ.getValue( 0 ), posXYZ.getValue( 1 ), posXYZ.getValue( 2 ), 0.1, "white" );
          System.out.println( str );
        }
      }
    }
  }
  /**This command can also be used when you want to draw an image as 3-D scene.
  */
  private void mdisp2( HArgParser parser )
    throws HNoSuchOptionDeclaredException, HVoxelMakingFailureException, HMMatrixException, IOException, HUnknownDepthSpecifiedException, HInvalidTokenException, HInvalidMIKeyException{
    //---Reads parameter.
    String[] params = parser.getValues();
    String disparityPath = params[0];
    // The first value, disparityPath, is never read from; the image comes from the standard input
    // instead.
    double baseLength = Double.parseDouble( params[1] );
    double focalLength = Double.parseDouble( params[2] );
    double radius = 0.1;
    if( 4 <= params.length )
      radius = Double.parseDouble( params[3] );
    //---INPUT.
    HMappedImage imageIn = new HMappedImage();
    imageIn.readVoxels( "-" );
    //---The body.
    for( int y = 0; y < imageIn.ysize(); y++ ){
      for( int x = 0; x < imageIn.xsize(); x++ ){
        int disparity = imageIn.getValue( x, y );
        if( disparity > 0 ){
          // This is depth from disparity, z = B*f/d. For example, B=10, f=500 and d=50 give z=100.
          // Only disparities above 0 reach this line, so there is no division by zero.
          double z = baseLength*focalLength/disparity;
          // The coordinates are centred with integer division. For example, with xsize=640 and
          // x=420, the offset is 100 and X = 100*100/500 = 20.
          double X = (x-imageIn.xsize()/2)*z/focalLength;
          double Y = (y-imageIn.ysize()/2)*z/focalLength;
          String str = HMDispMacro.toSphereString( X, Y, z, radius, "white" );
          System.out.println( str );
        }
      }
    }
  }
  /**Removes disparities whose real positions are outside the given 3-D box.
  */
  private void removeOutside( HArgParser parser )
    throws HNoSuchOptionDeclaredException, IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException, CloneNotSupportedException, HMMatrixException, HInvalidTokenException, HInvalidMIKeyException{
    //---INPUTs.
    HMappedImage imageIn = new HMappedImage();
    imageIn.addElement( new HCameraParameter() );
    imageIn.readVoxels( "-" );
    HCameraParameter cp = (HCameraParameter)imageIn.getElement( HCameraParameter.getMIKey() );
    String[] myParams = parser.getValues();
    // Six values are expected, in the order xmin ymin zmin xmax ymax zmax, matching the HBBox3d
    // constructor.
    double xmin = Double.parseDouble( myParams[0] );
    double ymin = Double.parseDouble( myParams[1] );
    double zmin = Double.parseDouble( myParams[2] );
    double xmax = Double.parseDouble( myParams[3] );
    double ymax = Double.parseDouble( myParams[4] );
    double zmax = Double.parseDouble( myParams[5] );
    //---The body of this command.
    HMappedImage imageMasked = (HMappedImage)HStereoMacro.removeDisparityOutside( imageIn, cp, new HBBox3d( xmin, ymin, zmin, xmax, ymax, zmax ), true );
    //---OUTPUTs.
    imageMasked.addArgs( "stereom", parser.getArgs() );
    imageMasked.writeVoxels( "-" );
  }
  /**Sets the disparity to 0 at each given x-y pair.
  */
  private void clearDisparity( HArgParser parser )
    throws HNoSuchOptionDeclaredException, IOException, HVoxelMakingFailureException, HUnknownDepthSpecifiedException, CloneNotSupportedException, HMMatrixException, HInvalidTokenException, HInvalidMIKeyException{
    HMappedImage imageIn = new HMappedImage();
    imageIn.readVoxels( "-" );
    String[] args = parser.getValues();
    // The values are read as x-y pairs. An odd count makes args[i+1] go past the end of the array
    // on the last pair.
    for( int i = 0; i < args.length; i+=2 ){
      int x = Integer.parseInt( args[i+0] );
      int y = Integer.parseInt( args[i+1] );
      HDebug.println( x+" "+y );
      imageIn.setValue( x, y, 0 );
    }
    imageIn.writeVoxels( "-" );
  }
  /**Rethrows any throwable without declaring it.
  */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown )
    throws T{
    throw (T)thrown;
  }
}
