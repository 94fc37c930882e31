/*
 * Builds a Java 3D scene on this canvas and wraps the setup in SimpleUniverse. The add methods put
 * each shape under objectsTg, and every add also grows the box objectsBBox. display() can use that
 * box in normalizeObjects() to centre the scene and scale it to unit size. It then calls
 * makeUniverse(), which assembles the background, lights, mouse behaviours, universe2ObjectsTg and
 * objectsTg into one branch graph. setBackgroundMD, addLight and the add methods must run before
 * display. The object and view transform methods and getPixels only work after display, because
 * universe2ObjectsTg and universe are created in makeUniverse.
 */
package hpkg.tk.mdisp3;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.geometry.Box;
import com.sun.j3d.utils.geometry.ColorCube;
import com.sun.j3d.utils.geometry.Cylinder;
import com.sun.j3d.utils.geometry.Sphere;
import com.sun.j3d.utils.geometry.Text2D;
import com.sun.j3d.utils.image.TextureLoader;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import hpkg.fund.bbox.HBBox3d;
import hpkg.fund.debug.HTextAreaWindow;
import hpkg.fund.mi.HMappedImage;
import hpkg.fund.pixels.HMemoryPixelBufferm;
import hpkg.fund.pixels.HPixelMacro;
import hpkg.fund.pixels.HPixels;
import hpkg.fund.uimg.HUniversalImage;
import hpkg.fund.voxels.HConstVoxels;
import hpkg.fund.voxels.HUnknownDepthSpecifiedException;
import hpkg.fund.voxels.HVoxelMacro;
import hpkg.fund.voxels.HVoxelMakingFailureException;
import hpkg.tk.Stdlib.HMath;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Light;
import javax.media.j3d.LineArray;
import javax.media.j3d.Material;
import javax.media.j3d.PointArray;
import javax.media.j3d.Raster;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.TriangleArray;
import javax.vecmath.Color3f;
import javax.vecmath.Color4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 SimpleUniverse を採用して MD 表示をお手軽にできるようにしたクラス．
 */
public class HMDispArea extends Canvas3D {
	/**
	 * Stays null until makeUniverse runs, so getViewingPlatform and every view-platform method
	 * need makeUniverse to have run first.
	 */
	private SimpleUniverse universe;
	/**
	 * Root group that collects the background, any lights from addLight, and universe2ObjectsTg.
	 * makeUniverse hands it to the universe as its single branch graph.
	 */
	private BranchGroup universeBg;
	/**
	 * Outer group that the mouse behaviours and the rotObject/transObject methods change. It is
	 * created only in makeUniverse, and the capabilities set there allow it to be read and written
	 * after it goes live.
	 */
	private TransformGroup universe2ObjectsTg; // ユニバースにおけるオブジェクトの変換群
	/**
	 * Holds every added shape. Its own transform is set only by normalizeObjects, and it sits
	 * inside universe2ObjectsTg, so normalization is applied before any mouse or object transform.
	 */
	private TransformGroup objectsTg; // オブジェクトに対するユーザ設定値を設定する変換群
	/**
	 * Created on demand by getBackgroundMD. Its application bounds also act as the influencing
	 * bounds for the default lights and the scheduling bounds for the mouse behaviours.
	 */
	private Background background = null; // def = black
	/**
	 * Running extent of all added geometry, grown by expands in each add method. normalizeObjects
	 * reads its centre and diagonal.
	 */
	private HBBox3d objectsBBox = null;
	/**
	 * Cache of textures keyed by the exact file name string, so each image file is read and
	 * converted only once. It is created on first use.
	 */
	private Map<String, Texture> mapFromFileNameToTexture = null;
	/**
	 * Set to true by addLight. When it is true, makeUniverse does not add its default white
	 * ambient and directional lights.
	 */
	private boolean lightが設定された = false;
	/**
	 * Default used by display(): when true, objects are normalized and the nominal viewing
	 * transform is applied.
	 */
	private boolean 物体モデルがウインドウに丁度良く表示されるようにする = true;

	/**
	 * The decimal digits of each RO constant name the rotation axes that rotTransform3D applies,
	 * hundreds digit first, where 0 is X, 1 is Y and 2 is Z. For example, RO_XYZ = 12 reads as
	 * digits 0, 1, 2.
	 */
	public final static int RO_XYZ = 12;
	public final static int RO_XZY = 21;
	public final static int RO_YXZ = 102;
	public final static int RO_YZX = 120;
	public final static int RO_ZXY = 201;
	public final static int RO_ZYX = 210;

	//==================================================
	// 工場・ユニバース
	//==================================================
	public HMDispArea(GraphicsConfiguration config, int xsize, int ysize) {
		super(config);
		objectsTg = new TransformGroup();
		universeBg = new BranchGroup();
		objectsBBox = new HBBox3d();
		objectsBBox.setNegativeLimit();
		// The canvas size is fixed here, and the preferred size set on the next line keeps pack()
		// from shrinking it.
		setSize(new Dimension(xsize, ysize));
		// pack() がその時点の大きさ（先にレイアウトされると 0）でなくこの大きさを使うように．
		setPreferredSize(new Dimension(xsize, ysize));
		setVisible(true);
	}

	public HMDispArea(int xsize, int ysize) {
		// Uses the graphics configuration that SimpleUniverse reports as preferred for this
		// screen.
		this(SimpleUniverse.getPreferredConfiguration(), xsize, ysize);
	}

	public HMDispArea() {
		this(100, 100);
	}

	/**
	 JDK 9 以降の isMetaDown()/isAltDown() は右・中ボタンのドラッグで真にならないため，
	 MouseTranslate（右ドラッグ）と MouseZoom（中ドラッグ）が働くよう修飾を付けて渡す．
	 */
	protected void processMouseMotionEvent(MouseEvent e) {
		// Starts from the extended modifiers and adds the old-style modifier flags that the mouse
		// behaviours check for each button.
		int mod = e.getModifiersEx();
		// A right-button drag gets META, which MouseTranslate expects.
		if ((mod & InputEvent.BUTTON3_DOWN_MASK) != 0) mod |= InputEvent.META_DOWN_MASK;
		// A middle-button drag gets ALT, which MouseZoom expects.
		if ((mod & InputEvent.BUTTON2_DOWN_MASK) != 0) mod |= InputEvent.ALT_DOWN_MASK;
		// A new event is built only when a flag was added. It copies the id, time, position, click
		// count, popup flag and button, so only the modifiers differ.
		if (mod != e.getModifiersEx())
			e = new MouseEvent(this, e.getID(), e.getWhen(), mod, e.getX(), e.getY(), e.getClickCount(),
					e.isPopupTrigger(), e.getButton());
		super.processMouseMotionEvent(e);
	}

	public static BoundingSphere createBoundingSphere(Point3d center, double radius) {
		return new BoundingSphere(center, radius);
	}

	public static BoundingSphere createDefaultBoundingSphere() {
		// A sphere of radius 1e10 around the origin, large enough that the background, lights and
		// behaviours apply across any practical scene.
		return createBoundingSphere(new Point3d(0, 0, 0), 1.0e10);
	}

	public static Background createBackground(Color3f color, Bounds applicationBounds) {
		Background background = new Background(color);
		background.setApplicationBounds(applicationBounds);
		return background;
	}

	public static Light createAmbientLight(Color3f color, Background background) {
		AmbientLight light = new AmbientLight(color);
		// The light reuses the background's application bounds, so it reaches exactly the region
		// where the background applies.
		light.setInfluencingBounds(background.getApplicationBounds());
		return light;
	}

	public static Light createDirectionalLight(Color3f color, Vector3f direction, Background background) {
		DirectionalLight light = new DirectionalLight(color, direction);
		light.setInfluencingBounds(background.getApplicationBounds());
		return light;
	}

	//==================================================
	// ユニバースにおけるオブジェクト座標系の変換
	//==================================================
	public Transform3D getObjectTransform(Transform3D t3d) {
		// Passing a Transform3D lets callers reuse it; null allocates a new one. Both cases need
		// makeUniverse to have created universe2ObjectsTg.
		if (t3d == null) t3d = new Transform3D();
		universe2ObjectsTg.getTransform(t3d);
		return t3d;
	}

	public void setObjectTransform(Transform3D t3d) {
		universe2ObjectsTg.setTransform(t3d);
	}

	/**
	 * Post-multiplies the rotation (current × rot), so it turns the objects about their own local
	 * X axis, not about the universe axis.
	 */
	public void rotObjectX(double ax) {
		Transform3D rot = new Transform3D();
		rot.rotX(ax);
		Transform3D t3d = getObjectTransform(null);
		t3d.mul(rot);
		setObjectTransform(t3d);
	}

	public void rotObjectY(double ay) {
		Transform3D rot = new Transform3D();
		rot.rotY(ay);
		Transform3D t3d = getObjectTransform(null);
		t3d.mul(rot);
		setObjectTransform(t3d);
	}

	public void rotObjectZ(double az) {
		Transform3D rot = new Transform3D();
		rot.rotZ(az);
		Transform3D t3d = getObjectTransform(null);
		t3d.mul(rot);
		setObjectTransform(t3d);
	}

	/**
	 * Because the translation is post-multiplied, it moves along the already rotated local axis.
	 * For example, after rotObjectZ(π/2), transObjectX(1) moves the objects one unit along
	 * universe Y.
	 */
	public void transObjectX(double x) {
		Transform3D trn = new Transform3D();
		trn.setTranslation(new Vector3d(x, 0.0, 0.0));
		Transform3D t3d = getObjectTransform(null);
		t3d.mul(trn);
		setObjectTransform(t3d);
	}

	public void transObjectY(double y) {
		Transform3D trn = new Transform3D();
		trn.setTranslation(new Vector3d(0.0, y, 0.0));
		Transform3D t3d = getObjectTransform(null);
		t3d.mul(trn);
		setObjectTransform(t3d);
	}

	public void transObjectZ(double z) {
		Transform3D trn = new Transform3D();
		trn.setTranslation(new Vector3d(0.0, 0.0, z));
		Transform3D t3d = getObjectTransform(null);
		t3d.mul(trn);
		setObjectTransform(t3d);
	}

	/**
	 * Reads back the rendered frame at the canvas size and returns it as a 32-bit pixel buffer. If
	 * grabbing fails or aborts, it shows an error window and returns null.
	 */
	public HPixels getPixels() throws HVoxelMakingFailureException, IOException, InterruptedException {
		int width = getWidth();
		int height = getHeight();
		ImageComponent2D imageComp = new ImageComponent2D(ImageComponent.FORMAT_RGB, width, height);
		Raster raster = new Raster(new Point3f(0, 0, 0), Raster.RASTER_COLOR, 0, 0, width, height, imageComp, null);
		// readRaster copies whatever is currently drawn, so the result depends on the frame that
		// was last rendered.
		getGraphicsContext3D().readRaster(raster);
		BufferedImage image = imageComp.getImage();
		int[] pixels = new int[width * height];
		// PixelGrabber returns packed ARGB ints in row-major order with a scan width equal to the
		// image width.
		PixelGrabber pixelgrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		if (pixelgrabber.grabPixels() == false || (pixelgrabber.getStatus() & ImageObserver.ABORT) != 0) {
			new HTextAreaWindow("ERROR", ">>> \u753b\u50cf\u51fa\u529b\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f <<<");
			return null;
		}
		HMemoryPixelBufferm buf = new HMemoryPixelBufferm(width, height, HConstVoxels.Depth.BP32);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				// Index x + y·width follows that row-major layout. For example, in a 100-wide
				// image, pixel (3, 2) is at 203.
				int arng = pixels[x + y * width];
				// Extracts the three 8-bit channels and drops alpha. For example, 0xFF102030 gives
				// r = 0x10, g = 0x20, b = 0x30.
				buf.setValue(x, y, HVoxelMacro.rgb2int((arng >> 16) & 0xff, (arng >> 8) & 0xff, (arng >> 0) & 0xff));
			}
		return buf;
	}

	//==================================================
	// オブジェクト・クオリティ
	//==================================================
	// 中心 (cx, cy, cz) が原点に来るように平行移動し，sclrate 倍に拡大縮小する．
	public void normalizeObjects(double cx, double cy, double cz, double sclrate) {
		// The result is scale × translate, so a point p becomes sclrate·(p − c). For example, with
		// c = (2,0,0) and sclrate 0.5, the point (4,0,0) maps to (1,0,0).
		Transform3D t3d_1 = new Transform3D();
		t3d_1.setScale(sclrate);

		Transform3D t3d_2 = new Transform3D();
		t3d_2.setTranslation(new Vector3d(-cx, -cy, -cz));

		// The order matters: the translation is applied to points first, so the centre moves to
		// the origin before scaling. Reversing it would also scale the offset.
		t3d_1.mul(t3d_2);
		// objectsTg has no transform-write capability, so this must run before makeUniverse makes
		// it live.
		objectsTg.setTransform(t3d_1);
	}

	public void normalizeObjects() {
		double[] c = objectsBBox.center(new double[3]);
		// Half the diagonal is the radius the scene is scaled down from. Dividing by it puts the
		// box inside a unit-radius sphere around the origin; for example, a diagonal of 4 gives a
		// scale of 0.5.
		double objsz = objectsBBox.diagonalLength() / 2.0;
		normalizeObjects(c[0], c[1], c[2], 1.0 / objsz);
	}

	/**
	 * Assembles and publishes the scene graph. After addBranchGraph the groups are live, and Java
	 * 3D then restricts adding children without matching capabilities. Add objects, lights and any
	 * background before calling this.
	 */
	public void makeUniverse() {
		// getBackgroundMD creates the default black background if none was set. This also ensures
		// the background field is non-null for the scheduling bounds used below.
		universeBg.addChild(getBackgroundMD());
		// Only when no light was added: a white ambient light and a white directional light
		// pointing along (1, −1, −1), both limited to the background bounds.
		if (lightが設定された == false) {
			Background bg = getBackgroundMD();
			addLight(createAmbientLight(new Color3f(1.0f, 1.0f, 1.0f), bg));
			addLight(createDirectionalLight(new Color3f(1.0f, 1.0f, 1.0f), new Vector3f(1, -1, -1), bg));
		}
		universe2ObjectsTg = new TransformGroup();
		// The read and write capabilities let getObjectTransform and setObjectTransform work on
		// the live node.
		universe2ObjectsTg.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		universe2ObjectsTg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		universe2ObjectsTg.setCapability(14);

		// MouseRotate reacts to a plain left drag. The zoom and translate behaviours below rely on
		// the ALT and META flags added in processMouseMotionEvent.
		MouseRotate mouserotate = new MouseRotate();
		mouserotate.setTransformGroup(universe2ObjectsTg);
		mouserotate.setSchedulingBounds(background.getApplicationBounds());
		universe2ObjectsTg.addChild(mouserotate);

		MouseZoom mousezoom = new MouseZoom();
		mousezoom.setTransformGroup(universe2ObjectsTg);
		mousezoom.setSchedulingBounds(background.getApplicationBounds());
		universe2ObjectsTg.addChild(mousezoom);

		MouseTranslate mousetranslate = new MouseTranslate();
		mousetranslate.setTransformGroup(universe2ObjectsTg);
		mousetranslate.setSchedulingBounds(background.getApplicationBounds());
		universe2ObjectsTg.addChild(mousetranslate);

		// objectsTg is nested inside, so the user normalization is applied before the mouse
		// transform.
		universe2ObjectsTg.addChild(objectsTg);
		universeBg.addChild(universe2ObjectsTg);
		// Creates the universe bound to this canvas, with its default viewing platform.
		universe = new SimpleUniverse(this);
		universe.addBranchGraph(universeBg);
	}

	//==================================================
	// 表示
	//==================================================
	// デフォルトの物体調整有効・無効を設定する．
	public void setDisplayAdjustmentFlag(boolean yn) {
		物体モデルがウインドウに丁度良く表示されるようにする = yn;
	}

	// デフォルトの物体調整有効・無効にしたがって表示する．
	public void display() {
		// Uses the flag set by setDisplayAdjustmentFlag, which is true unless changed.
		display(物体モデルがウインドウに丁度良く表示されるようにする);
	}

	// formatObjectSize で物体の表示を調整する・しないを引数で決めて表示する．
	public void display(boolean formatObjectSize) {
		// Normalization must come before makeUniverse, because objectsTg cannot be written once it
		// is live.
		if (formatObjectSize) normalizeObjects();
		makeUniverse();
		// Needs the universe, so it runs after makeUniverse. SimpleUniverse's nominal transform
		// moves the viewer back so that objects within −1 to 1, the range set by normalization,
		// are in view.
		if (formatObjectSize) setNominalViewingTransform();
	}

	//==================================================
	// 視点制御
	//==================================================

	public ViewingPlatform getViewingPlatform() {
		// Throws a NullPointerException if called before makeUniverse, because universe is still
		// null.
		return universe.getViewingPlatform();
	}

	public void setNominalViewingTransform() {
		getViewingPlatform().setNominalViewingTransform();
	}

	public Transform3D getViewPlatformTransform(Transform3D t3d) {
		if (t3d == null) t3d = new Transform3D();
		getViewingPlatform().getViewPlatformTransform().getTransform(t3d);
		return t3d;
	}

	public void setViewPlatformTransform(Transform3D t3d) {
		getViewingPlatform().getViewPlatformTransform().setTransform(t3d);
	}

	/**
	 * Same post-multiply pattern as the object methods, but applied to the view platform. It turns
	 * the camera about its own X axis, which makes the objects appear to move the opposite way.
	 */
	public void rotViewPlatformX(double ax) {
		Transform3D rot = new Transform3D();
		rot.rotX(ax);
		Transform3D t3d = getViewPlatformTransform(null);
		t3d.mul(rot);
		setViewPlatformTransform(t3d);
	}

	public void rotViewPlatformY(double ay) {
		Transform3D rot = new Transform3D();
		rot.rotY(ay);
		Transform3D t3d = getViewPlatformTransform(null);
		t3d.mul(rot);
		setViewPlatformTransform(t3d);
	}

	public void rotViewPlatformZ(double az) {
		Transform3D rot = new Transform3D();
		rot.rotZ(az);
		Transform3D t3d = getViewPlatformTransform(null);
		t3d.mul(rot);
		setViewPlatformTransform(t3d);
	}

	public void transViewPlatformX(double x) {
		Transform3D trn = new Transform3D();
		trn.setTranslation(new Vector3d(x, 0.0, 0.0));
		Transform3D t3d = getViewPlatformTransform(null);
		t3d.mul(trn);
		setViewPlatformTransform(t3d);
	}

	public void transViewPlatformY(double y) {
		Transform3D trn = new Transform3D();
		trn.setTranslation(new Vector3d(0.0, y, 0.0));
		Transform3D t3d = getViewPlatformTransform(null);
		t3d.mul(trn);
		setViewPlatformTransform(t3d);
	}

	public void transViewPlatformZ(double z) {
		Transform3D trn = new Transform3D();
		trn.setTranslation(new Vector3d(0.0, 0.0, z));
		Transform3D t3d = getViewPlatformTransform(null);
		t3d.mul(trn);
		setViewPlatformTransform(t3d);
	}

	//==================================================
	// 背景
	//==================================================
	public Background getBackgroundMD() {
		// First call creates a black background with the default 1e10 bounds. Later calls return
		// the same instance, which is why setBackgroundMD must come first.
		if (background == null) {
			background = new Background(new Color3f(0.0f, 0.0f, 0.0f));
			BoundingSphere bsphere = createDefaultBoundingSphere();
			background.setApplicationBounds(bsphere);
		}
		return background;
	}

	/**
	 * The light goes straight into universeBg, so it must be added before makeUniverse. Setting
	 * the flag stops makeUniverse from adding its default lights.
	 */
	public void addLight(Light light) {
		universeBg.addChild(light);
		lightが設定された = true;
	}

	public void setBackgroundMD(Background _background) throws HMDException {
		// background is non-null once getBackgroundMD has run, even indirectly, or after an
		// earlier setBackgroundMD. Either case throws HMDException instead of replacing it.
		if (background != null)
			throw new HMDException("HMDispArea.setBackgroundMD() \u3092\u5b9f\u884c\u3055\u308c\u307e\u3057\u305f\u304c\uff0c\u5148\u306b getBackgroundMD() \u304c\u5b9f\u884c\u3055\u308c\u3066\u3044\u308b\u305f\u3081\uff0c\u65e2\u306b\u30c7\u30d5\u30a9\u30eb\u30c8\u306e Background \u304c\u30bb\u30c3\u30c8\u3055\u308c\u3066\u304a\u308a\u307e\u3059\uff0eLight \u306a\u3069\u306e Background \u3092\u4f7f\u7528\u3059\u308b\u8a2d\u5b9a\u3092\u884c\u3046\u524d\u306b\uff0csetBackgroundMD() \u3092\u5b9f\u884c\u3057\u3066\u4e0b\u3055\u3044\uff0e");
		background = _background;
	}

	//==================================================
	// 物体
	//==================================================
	// 球を追加する．
	public void addSphere(double x, double y, double z, double radius, float[] rgba) {
		TransformGroup tg = new TransformGroup();
		Transform3D t3d = new Transform3D();
		// The sphere is built at the origin and moved to (x, y, z) by its own group.
		t3d.setTranslation(new Vector3d(x, y, z));
		tg.setTransform(t3d);
		Appearance appe = new Appearance();
		Material mat = new Material();
		// rgba[3] sets both the diffuse alpha and the transparency. TransparencyAttributes treats
		// 0.0 as opaque and 1.0 as fully transparent.
		mat.setDiffuseColor(rgba[0], rgba[1], rgba[2], rgba[3]);
		appe.setMaterial(mat);
		appe.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, rgba[3]));
		tg.addChild(new Sphere((float) radius, appe));
		objectsTg.addChild(tg);
		// The six axis extreme points bound the sphere exactly. For example, centre (1,0,0) with
		// radius 2 widens x to the range −1 to 3.
		objectsBBox.expands(x + radius, y, z);
		objectsBBox.expands(x - radius, y, z);
		objectsBBox.expands(x, y + radius, z);
		objectsBBox.expands(x, y - radius, z);
		objectsBBox.expands(x, y, z + radius);
		objectsBBox.expands(x, y, z - radius);
	}

	/**
	 円柱を追加する．
	 @param x1 円柱の上底中心の x
	 @param y1 円柱の上底中心の y
	 @param z1 円柱の上底中心の z
	 @param x2 円柱の下底中心の x
	 @param y2 円柱の下底中心の y
	 @param z2 円柱の下底中心の z
	 @param r 円柱の半径
	 @param rgba 色
	 */
	public void addCylinder(double x1, double y1, double z1, double x2, double y2, double z2, double r, float[] rgba) {
		// Java 3D's Cylinder is centred at the origin along Y. The transform is centre × spin
		// about Z × tilt about X, so each point is tilted first, then spun, then moved to the
		// midpoint of the two end centres.
		Transform3D t3dCenter = new Transform3D();
		t3dCenter.setTranslation(new Vector3d((x1 + x2) / 2, (y1 + y2) / 2, (z1 + z2) / 2));
		Transform3D t3dTilt = new Transform3D();
		t3dTilt.rotX(-Math.PI / 2.0 + HMath.rightScrewAngle3(0, 0, 1, x2 - x1, y2 - y1, z2 - z1));
		Transform3D t3dZs = new Transform3D();
		// The spin angle uses only the XY projection of the axis, because the z component is
		// passed as 0.
		t3dZs.rotZ(HMath.rightScrewAngle3(0, 1, 0, x2 - x1, y2 - y1, 0.0));
		Transform3D t3d = new Transform3D();
		t3d.mul(t3dCenter);
		t3d.mul(t3dZs);
		t3d.mul(t3dTilt);
		TransformGroup tg = new TransformGroup();
		tg.setTransform(t3d);
		// The height is the distance between the two end centres, as given by HMath.length3.
		double hg = HMath.length3(x2, y2, z2, x1, y1, z1);
		Appearance appe = new Appearance();
		Material mat = new Material();
		mat.setDiffuseColor(rgba[0], rgba[1], rgba[2], rgba[3]);
		appe.setMaterial(mat);
		appe.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, rgba[3]));
		tg.addChild(new Cylinder((float) r, (float) hg, appe));
		objectsTg.addChild(tg);
		// Only the two end centres grow the box; the radius is not added.
		objectsBBox.expands(x1, y1, z1);
		objectsBBox.expands(x2, y2, z2);
	}

	// ポイントを追加する．
	public void addPoint(double x, double y, double z, float[] rgba) {
		TransformGroup tg = new TransformGroup();
		Shape3D shape3d = new Shape3D();
		// A single-vertex point shape with no Appearance, so its colour comes from the per-vertex
		// COLOR_4 value. Each point gets its own group with an identity transform.
		PointArray pa = new PointArray(1, PointArray.COORDINATES | PointArray.COLOR_4);
		pa.setCoordinate(0, new Point3f((float) x, (float) y, (float) z));
		pa.setColor(0, new Color4f(rgba[0], rgba[1], rgba[2], rgba[3]));
		shape3d.setGeometry(pa);
		tg.addChild(shape3d);
		objectsTg.addChild(tg);
		objectsBBox.expands(x, y, z);
	}

	// ポイントを追加する．
	public void addPoints(float[] xyzs, float[] rgba) {
		TransformGroup tg = new TransformGroup();
		Shape3D shape3d = new Shape3D();
		// Integer division ignores trailing floats; for example, 7 floats give 2 points.
		int num = xyzs.length / 3;
		PointArray pa = new PointArray(num, PointArray.COORDINATES | PointArray.COLOR_4);
		pa.setCoordinates(0, xyzs);
		for (int n = 0; n < num; n++) {
			// With COLOR_4, setColor reads four floats from rgba, so every point gets the same
			// RGBA.
			pa.setColor(n, rgba);
			objectsBBox.expands(xyzs[0 + 3 * n], xyzs[1 + 3 * n], xyzs[2 + 3 * n]);
		}
		shape3d.setGeometry(pa);
		tg.addChild(shape3d);
		objectsTg.addChild(tg);
	}

	// ライン(頂点⇒始点の方向ベクトルは特定の値である必要はない．)を追加する．
	public void addLine(double x1, double y1, double z1, double x2, double y2, double z2, float[] rgba) {
		TransformGroup tg = new TransformGroup();
		Shape3D shape3d = new Shape3D();
		// Both vertices get the same colour, so the line is drawn in one solid colour.
		LineArray la = new LineArray(2, LineArray.COORDINATES | LineArray.COLOR_4);
		la.setCoordinate(0, new Point3f((float) x1, (float) y1, (float) z1));
		la.setCoordinate(1, new Point3f((float) x2, (float) y2, (float) z2));
		la.setColor(0, new Color4f(rgba[0], rgba[1], rgba[2], rgba[3]));
		la.setColor(1, new Color4f(rgba[0], rgba[1], rgba[2], rgba[3]));
		shape3d.setGeometry(la);
		tg.addChild(shape3d);
		objectsTg.addChild(tg);
		objectsBBox.expands(x1, y1, z1);
		objectsBBox.expands(x2, y2, z2);
	}

	// ３角形ポリゴンを追加する．法線は頂点の並びから外積で求める．
	public void addTriangle(double x1, double y1, double z1,
	                        double x2, double y2, double z2,
	                        double x3, double y3, double z3, float[] rgba) {
		TransformGroup tg = new TransformGroup();
		Shape3D shape3d = new Shape3D();
		TriangleArray ta = new TriangleArray(3, TriangleArray.COORDINATES | TriangleArray.NORMALS);
		ta.setCoordinates(0, new Point3d[]{new Point3d(x1, y1, z1),
				new Point3d(x2, y2, z2), new Point3d(x3, y3, z3)});
		// The normal is (v2 − v1) × (v3 − v1), so vertices listed counter-clockwise as seen by the
		// viewer face the viewer. For example, (0,0,0), (1,0,0), (0,1,0) gives (0,0,1).
		double[] nv = HMath.outPro3(x2 - x1, y2 - y1, z2 - z1, x3 - x1, y3 - y1, z3 - z1, _nv_addTriangle);
		Vector3f v3f = new Vector3f((float) nv[0], (float) nv[1], (float) nv[2]);
		v3f.normalize();
		// All three vertices share the face normal, so the triangle is lit flat.
		ta.setNormal(0, v3f);
		ta.setNormal(1, v3f);
		ta.setNormal(2, v3f);
		float r = rgba[0];
		float g = rgba[1];
		float b = rgba[2];
		float a = rgba[3];
		Appearance appe = new Appearance();
		Material mat = new Material();
		mat.setDiffuseColor(r, g, b, a);
		appe.setMaterial(mat);
		// Transparency attributes are added only when alpha exceeds 0.001; otherwise the triangle
		// keeps the default opaque appearance.
		if (a > 0.001f)
			appe.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, a));
		shape3d.setAppearance(appe);
		shape3d.setGeometry(ta);
		tg.addChild(shape3d);
		objectsTg.addChild(tg);
		objectsBBox.expands(x1, y1, z1);
		objectsBBox.expands(x2, y2, z2);
		objectsBBox.expands(x3, y3, z3);
	}

	/**
	 * Shared scratch array that receives the cross product before it is copied into a Vector3f.
	 */
	private static double[] _nv_addTriangle = new double[3];

	// テクスチャ付き３角形を加える．テクスチャ座標は，画素単位で指定して良い．
	public void addTextureTriangle(double x1, double y1, double z1,
	                               double x2, double y2, double z2,
	                               double x3, double y3, double z3, String fileName, int tx1, int ty1, int tx2, int ty2,
	                               int tx3, int ty3) throws HVoxelMakingFailureException, HUnknownDepthSpecifiedException,
			IOException {
		TransformGroup tg = new TransformGroup();
		Shape3D shape3d = new Shape3D();
		Appearance appe = new Appearance();
		ColoringAttributes coat = new ColoringAttributes();
		// A blue ColoringAttributes colour is set, and the shape's look comes from the texture
		// attached on the next lines.
		coat.setColor(new Color3f(0.0f, 0.0f, 1.0f));
		appe.setColoringAttributes(coat);
		Texture tex = getTextureOf(fileName);
		appe.setTexture(tex);
		shape3d.setAppearance(appe);
		TriangleArray ta =
				new TriangleArray(3, TriangleArray.COORDINATES | TriangleArray.TEXTURE_COORDINATE_2);
		ta.setCoordinates(0, new Point3d[]{new Point3d(x1, y1, z1),
				new Point3d(x2, y2, z2), new Point3d(x3, y3, z3)});
		// Width and height are those of the padded power-of-two texture. The original image sits
		// in its top-left corner, so pixel coordinates of the file still apply.
		float xt = tex.getWidth();
		float yt = tex.getHeight();
		// u = tx / width, and v = (height − ty) / height, which flips image rows that grow
		// downward into texture v that grows upward. For example, in a 256-square texture, pixel
		// (64, 64) gives (0.25, 0.75).
		ta.setTextureCoordinates(0, 0,
				new TexCoord2f[]{new TexCoord2f(tx1 / xt, (yt - ty1) / yt), new TexCoord2f(tx2 / xt, (yt - ty2) / yt),
						new TexCoord2f(tx3 / xt, (yt - ty3) / yt)});
		shape3d.setGeometry(ta);
		tg.addChild(shape3d);
		objectsTg.addChild(tg);
		objectsBBox.expands(x1, y1, z1);
		objectsBBox.expands(x2, y2, z2);
		objectsBBox.expands(x3, y3, z3);
	}

	/**
	 * Looks up the cache by file name; on a miss it reads the file, pads it to a square
	 * power-of-two image, converts it to an AWT Image and loads a texture. Exceptions propagate
	 * before put, so a failed load is not cached.
	 */
	private Texture getTextureOf(String fileName)
			throws HVoxelMakingFailureException, IOException, HUnknownDepthSpecifiedException {
		if (mapFromFileNameToTexture == null) mapFromFileNameToTexture = new HashMap<String, Texture>();
		Texture tex = mapFromFileNameToTexture.get(fileName);
		if (tex == null) {
			HUniversalImage img = new HUniversalImage();
			img.readVoxels(fileName);
			Image image = HPixelMacro.toImage(convertN2N2(img), this);
			tex = new TextureLoader(image, this).getTexture();
			mapFromFileNameToTexture.put(fileName, tex);
		}
		return tex;
	}

	// 画像を一辺が２のべき乗の正方形画像に写す．
	private static HPixels convertN2N2(HUniversalImage img) throws HVoxelMakingFailureException {
		// The side is the smallest power of two at least as large as the larger dimension. For
		// example, 300×200 gives log₂ 300 ≈ 8.23, rounded up to 9, so the side is 512.
		int xsize = (int) Math.pow(2.0, (int) Math.ceil(Math.log(Math.max(img.xsize(), img.ysize())) / Math.log(2.0)));
		int zsize = 1;
		// A single slice (zsize 1) with the square side used for both width and height.
		HMappedImage pixs = new HMappedImage(xsize, xsize, zsize, HConstVoxels.Depth.BP32);
		// Copies the source pixel for pixel into the top-left corner; the padding area is not
		// written here.
		for (int y = 0; y < img.ysize(); y++)
			for (int x = 0; x < img.xsize(); x++)
				pixs.setValue(x, y, img.getValue(x, y));
		return pixs;
	}

	// バウンディングボックスの１２辺を線で追加する．
	public void addBoundingBox(HBBox3d bb3, float[] rgba) {
		double xs = bb3.xs();
		double ys = bb3.ys();
		double zs = bb3.zs();
		double xe = bb3.xe();
		double ye = bb3.ye();
		double ze = bb3.ze();
		addLine(xs, ys, zs, xs, ys, ze, rgba);
		addLine(xs, ys, zs, xs, ye, zs, rgba);
		addLine(xs, ys, zs, xe, ys, zs, rgba);
		addLine(xs, ys, ze, xs, ye, ze, rgba);
		addLine(xs, ys, ze, xe, ys, ze, rgba);
		addLine(xs, ye, zs, xs, ye, ze, rgba);
		addLine(xs, ye, zs, xe, ye, zs, rgba);
		addLine(xs, ye, ze, xe, ye, ze, rgba);
		addLine(xe, ys, zs, xe, ys, ze, rgba);
		addLine(xe, ys, zs, xe, ye, zs, rgba);
		addLine(xe, ys, ze, xe, ye, ze, rgba);
		addLine(xe, ye, zs, xe, ye, ze, rgba);
	}

	// 直方体をつける．（直交格子に平行とは限らない．）
	public void addBox(double x, double y, double z, double xl, double yw, double zh, int order, double ax, double ay,
	                   double az, float[] rgba) {
		Transform3D t3d_1 = new Transform3D();
		t3d_1.setTranslation(new Vector3d(x, y, z));
		Transform3D t3d_2 = new Transform3D();
		// Multiplying identity by the translation leaves t3d_2 as that translation. rotTransform3D
		// then post-multiplies the rotations, so the box turns about its own centre before it is
		// moved.
		t3d_2.mul(t3d_1);
		t3d_2 = rotTransform3D(t3d_2, order, ax, ay, az);
		TransformGroup tg = new TransformGroup();
		tg.setTransform(t3d_2);
		Appearance appe = new Appearance();
		Material mat = new Material();
		mat.setDiffuseColor(rgba[0], rgba[1], rgba[2], rgba[3]);
		appe.setMaterial(mat);
		appe.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, rgba[3]));
		// Java 3D's Box takes half-extents, so the box spans x ± xl, y ± yw and z ± zh before
		// rotation.
		tg.addChild(new Box((float) xl, (float) yw, (float) zh, appe));
		objectsTg.addChild(tg);
		// The box grows by the unrotated half-extents along each axis.
		objectsBBox.expands(x + xl, y, z);
		objectsBBox.expands(x - xl, y, z);
		objectsBBox.expands(x, y + yw, z);
		objectsBBox.expands(x, y - yw, z);
		objectsBBox.expands(x, y, z + zh);
		objectsBBox.expands(x, y, z - zh);
	}

	public void addColorCube(double x, double y, double z, double scale) {
		Transform3D t3d = new Transform3D();
		t3d.setTranslation(new Vector3d(x, y, z));
		TransformGroup tg = new TransformGroup();
		tg.setTransform(t3d);
		// ColorCube(scale) spans ±scale on each axis, which matches the six expands below.
		tg.addChild(new ColorCube(scale));
		objectsTg.addChild(tg);
		objectsBBox.expands(x + scale, y, z);
		objectsBBox.expands(x - scale, y, z);
		objectsBBox.expands(x, y + scale, z);
		objectsBBox.expands(x, y - scale, z);
		objectsBBox.expands(x, y, z + scale);
		objectsBBox.expands(x, y, z - scale);
	}

	public void addText2D(double x, double y, double z, int order, double ax, double ay, double az, String text,
	                      float[] rgb, String fontName, int fontSize, int fontStyle) {
		Transform3D t3d_1 = new Transform3D();
		t3d_1.setTranslation(new Vector3d(x, y, z));
		Transform3D t3d_2 = new Transform3D();
		t3d_2.mul(t3d_1);
		// The same translate-then-local-rotation composition as addBox, so the text turns about
		// its own anchor point.
		t3d_2 = rotTransform3D(t3d_2, order, ax, ay, az);
		TransformGroup tg = new TransformGroup();
		tg.setTransform(t3d_2);
		tg.addChild(new Text2D(text, new Color3f(rgb[0], rgb[1], rgb[2]), fontName, fontSize, fontStyle));
		objectsTg.addChild(tg);
		// Text width is estimated as fontSize × length / 256 using int arithmetic. For example,
		// fontSize 64 with 8 characters gives 2.
		objectsBBox.expands(x + fontSize * text.length() / 256, y, z);
		objectsBBox.expands(x, y + fontSize / 256, z);
	}

	// order の百・十・一の位が順に掛ける回転軸 (0:X, 1:Y, 2:Z) を表す．RO_XYZ などを指定する．
	private static Transform3D rotTransform3D(Transform3D t3d, int order, double ax, double ay, double az) {
		if (order > 0) {
			Transform3D[] rot = new Transform3D[3];
			rot[0] = new Transform3D();
			rot[0].rotX(ax);
			rot[1] = new Transform3D();
			rot[1].rotY(ay);
			rot[2] = new Transform3D();
			rot[2].rotZ(az);
			// Splits the order into its hundreds, tens and ones digits, for example 120 into 1, 2
			// and 0. A digit above 2 indexes past rot and throws ArrayIndexOutOfBoundsException.
			int r1 = order / 100;
			int r2 = (order % 100) / 10;
			int r3 = order % 10;
			t3d.mul(rot[r1]);
			t3d.mul(rot[r2]);
			t3d.mul(rot[r3]);
		}
		return t3d;
	}
}
