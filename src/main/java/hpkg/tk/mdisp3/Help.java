/*
 * Holds the whole usage and help text for the mdisp 3D model viewer in one static string. The text
 * covers the command form, the CSV input line kinds, the action command line for screenshots, the
 * command-line options, and the menu and panel behaviour. Its lines are joined with the platform
 * line separator, which is read once when the class is initialized. That separator field is
 * declared first, so it is set before the message is built.
 */
package hpkg.tk.mdisp3;

/**
 * Package-private holder with only static members, so only code in the same package can read the
 * message. Nothing here needs an instance.
 */
class Help {
    /**
     * The value comes from the standard line.separator system property, for example "\n" on Linux
     * or macOS and "\r\n" on Windows, so each help line ends the way the running platform expects.
     * This is not a compile-time constant, so static fields are initialized in textual order. If
     * this declaration were moved below msg, each separator in msg would be concatenated as the
     * text "null".
     */
    private static final String ls = System.getProperty("line.separator");

    /**
     * Built once at class initialization by concatenating literals with ls. An empty literal
     * followed by ls gives a blank line. Some literals begin with a tab, so their indentation
     * depends on the viewer's tab width. The sample input lines start at column zero so they can
     * be copied as a file. Documented colour rule: after "cn" comes one colour word, and after
     * "cv" come four RGBA numbers, as in "sphere, 5, 5, 5, 0.8, cv, 0.505,0.0588,0,0" (centre
     * 5,5,5, radius 0.8). In an action line, element 0 is "action", element 1 is the file name,
     * and then commands follow. Each command except SS takes one value.
     */
    public static String msg = "● 名前" + ls +
                               "   mdisp : 立体モデルを3次元表示する．" + ls +
                               "" + ls +
                               "● 形式" + ls +
                               "   mdisp [options] file1.csv file2.csv ..." + ls + 
                               "" + ls +
                               "● 機能説明" + ls + 
                               "   ＊ 入力ファイルフォーマット file.csv (CSV形式)" + ls + 
                               "" + ls +
                               "      a1) mdisp, version" + ls + 
                               "      mdisp のバージョンを指定する．この行が指定されなかった場合はデフォ" + ls +
                               "      ルト設定が使用される．" + ls + 
                               "" + ls +
                               "      a2) window-parameters, title, xWinSize, yWinSize (, [sync|no]) (, [adjust|no])" + ls +
                               "      タイトル，ウインドウサイズ，複数のウインドウのモーションをシンク" + ls +
                               "      ロさせるかどうか，モデルを画面サイズにアジャストさせるかどうかに" + ls +
                               "      を指定する．この行が指定されなかった場合はデフォルト設定が使用さ" + ls +
                               "      れる．" + ls + 
                               "" + ls +
                               "      a3) motion-parameters, resRot, resTrans" + ls +
                               "      回転ボタンによる回転の解像度 resRot [rad]と平行移動ボタンによる" + ls +
                               "      平行移動量 resTrans を指定する．この行が指定されなかった場合デフォ" + ls +
                               "      ルト設定される．" + ls + 
                               "" + ls +
                               "      a4) light, ambient, R, G, B" + ls +
                               "      色(R,G,B)のアンビエントライトを設定する．この行が指定されなかっ" + ls +
                               "      た場合デフォルト設定される．" + ls + 
                               "" + ls +
                               "      a5) light, directional, R, G, B, dx, dy, dz" + ls +
                               "      色(R,G,B),方向(dx,dy,dz)の平行光源を設定する．この行が指定されな" + ls +
                               "      かった場合デフォルト設定される．" + ls + 
                               "" + ls +
                               "      a6) background, R, G, B" + ls +
                               "      バックグランドの色を指定する．この行が指定されなかった場合デフォ" + ls +
                               "      ルト設定される．" + ls + 
                               "" + ls +
                               "      a7) action, MIファイル名, ..." + ls + 
                               "" + ls +
                               "      この行が指定された場合，「sshotByAction」ボタンによって，物体モ" + ls +
                               "      デルや視点を動かしながら，画面のスクリーンショットを撮る．コマン" + ls +
                               "      ドラインの仕様は下記記述と，HModelDisplayer#shotByAction()の解説" + ls +
                               "      を参照．" + ls + 
                               "" + ls + 
                               "      ----------" + ls + 
                               "\t コマンドライン commandLine に従って，物体モデルや視点を動かしな" + ls + 
                               "\t がらスクリーンショットを撮る．コマンドラインの仕様は下記の通り．" + ls + 
                               "\t " + ls + 
                               "\t １）コマンドラインの要素はカンマ区切り．CSV形式．" + ls + 
                               "\t " + ls + 
                               "\t ２）０番目の要素は，「action」とする．" + ls + 
                               "\t " + ls + 
                               "\t ３）１番目の要素にはスクリーンショットされた画像を保存するMI形" + ls + 
                               "\t 式ファイルの名前を指定する．（スクリーンショットしない場合は任" + ls + 
                               "\t 意の文字列で良い．）" + ls + 
                               "\t " + ls + 
                               "\t ４）２番目以降は，下記のモーション命令とスクリーンショット命令" + ls + 
                               "\t を順番に記述する．" + ls + 
                               "\t " + ls + 
                               "\t a) 「ROX, 物体の回転角度」  [rad]" + ls + 
                               "\t b) 「ROY, 物体の回転角度」  [rad]" + ls + 
                               "\t c) 「ROZ, 物体の回転角度」  [rad]" + ls + 
                               "\t d) 「TOX, 物体の移動量」" + ls + 
                               "\t e) 「TOY, 物体の移動量」" + ls + 
                               "\t f) 「TOZ, 物体の移動量」" + ls + 
                               "\t " + ls + 
                               "\t g) 「RVX, 視点の回転角度」  [rad]" + ls + 
                               "\t h) 「RVY, 視点の回転角度」  [rad]" + ls + 
                               "\t i) 「RVZ, 視点の回転角度」  [rad]" + ls + 
                               "\t k) 「TVX, 視点の移動量」" + ls + 
                               "\t l) 「TVY, 視点の移動量」" + ls + 
                               "\t m) 「TVZ, 視点の移動量」" + ls + 
                               "\t " + ls + 
                               "\t n) 「W，待ち時間」          [msec]" + ls + 
                               "\t " + ls + 
                               "\t o) 「SS」\t   // スクリーンショット" + ls + 
                               "\t " + ls + 
                               "\t 例）「ファイル名『sshot.mi』で，まず物体をX方向に 0.5 進ま" + ls + 
                               "\t せ，Z方向に -0.4 進ませ，Y軸回りに π/4回転させ，スクリーン" + ls + 
                               "\t ショットを撮り，次に視点をY方向に 0.7 進ませ，もう一度スクリー" + ls + 
                               "\t ンショットを撮る」というコマンドラインは，" + ls + 
                               "\t " + ls + 
                               "\t 「action, sshot.mi, TOX, 0.5, TOZ, -0.4, ROY, 0.785, SS, TVY, 0.7, SS」" + ls + 
                               "\t " + ls + 
                               "\t となる．" + ls + 
                               "      ----------" + ls + 
                               "" + ls + 
                               "" + ls +
                               "      b1) point, x, y, z, color" + ls +
                               "      座標(x,y,z), カラーcolorの点を表示する．" + ls +
                               "   " + ls +
                               "      b2) points, n, color, x0, y0, z0, x1, y1, z1, ..." + ls +
                               "      カラーcolor，座標(x0, y0, z0), (x1, y1, z1), ...，点数 n 個の点集合を表示する．" + ls +
                               "" + ls +
                               "      中心(x,y,z), カラーcolorの点を表示する．" + ls +
                               "   " + ls +
                               "      b3) sphere, x, y, z, r, color" + ls +
                               "      中心(x,y,z), 半径r, カラーcolorの球を表示する．" + ls +
                               "   " + ls +
                               "      b4) cylinder, x0, y0, z0, x1, y1, z1, r, color" + ls +
                               "      端点(x0,y0,z0)-(x1,y1,z1), 半径r, カラーcolorの円筒を表示する．" + ls +
                               "   " + ls +
                               "      b5) line, x0, y0, z0, x1, y1, z1, color" + ls +
                               "      端点(x0,y0,z0)-(x1,y1,z1), カラーcolorの線を表示する．" + ls +
                               "   " + ls +
                               "      b6) triangle, x0, y0, z0, x1, y1, z1, x2, y2, z2, color" + ls +
                               "      頂点(x0,y0,z0)-(x1,y1,z1)-(x2,y2,z2)，カラーcolorの三角形を表示す" + ls +
                               "      る．裏表があるの注意．" + ls +
                               "   " + ls +
                               "      b7) t-triangle, x0, y0, z0, x1, y1, z1, x2, y2, z2, textureFileName, xt0, yt0, xt1, yt1, xt2, yt2" + ls +
                               "      頂点(x0,y0,z0)-(x1,y1,z1)-(x2,y2,z2)を表示．ただし，３角形表面に" + ls +
                               "      画像（ファイル名 textureFileName）中の三角形領域" + ls +
                               "      (xt0,yt0)-(xt1,yt1)-(xt2,yt2)をテクスチャとして貼る．裏表があるの注意．" + ls + 
                               "" + ls +
                               "      b8) box, x0, y0, z0, xsize, ysize, zsize, rotationOrder, angleX, angleY, angleZ, color" + ls + 
                               "      中心(x0,y0,z0)，大きさ(xsize,ysize,zsize)，回転順序 " + ls + 
                               "      rotationOrder，回転角度(angleX,angleY,angleZ)[rad]，カラーcolor" + ls + 
                               "      の箱を表示する．" + ls + 
                               "" + ls + 
                               "      b9) c-cube, x0, y0, z0, scale" + ls + 
                               "      中心(x0,y0,z0)，スケール scale のカラーキューブを表示する．" + ls + 
                               "" + ls + 
                               "      b10) b-box, x0, y0, z0, x1, y1, z1, color" + ls + 
                               "      ２点(x0,y0,z0)-(x1,y1,z1)を対角，色をcolorとするバウンダリボックスを表示する．" + ls + 
                               "" + ls + 
                               "      b11) text2d, x0, y0, z0, rotationOrder, angleX, angleY, angleZ, text, color, fontName, fontSize, fontStyle" + ls + 
                               "      中心(x0,y0,z0)，回転順序 rotationOrder，回転角" + ls + 
                               "      (angleX,angleY,angleZ)[rad]，テキスト text，色 color，フォント名 " + ls + 
                               "      fontName(Dialog, DialogInput, Monospaced, Serif, SansSerif)，フォ" + ls + 
                               "      ントサイズ fontSize，フォントスタイル fontStyle(0:Plane, 1:Bold," + ls + 
                               "      2:Italic) の２次元文字を表示する．" + ls + 
                               "   " + ls + 
                               "" + ls + 
                               "      ※ 色 color には" + ls + 
                               "" + ls + 
                               "      ア) white, black, red, green, blue, yellow, gray050 などの色を表す語句か，" + ls +
                               "      イ) RGBA 値を表す[0,1]の４つの実数値" + ls + 
                               "" + ls + 
                               "      を指定する．ただし，直前のセルに，ア）の場合には「cn」，イ）の場合には" + ls + 
                               "      「cv」のカラーコード判別子を置く．" + ls + 
                               "" + ls + 
                               "      ※ 回転順序は下記の値によって指定する．" + ls + 
                               "         public static final int RO_XYZ =  12;" + ls +
                               "\t public static final int RO_XZY =  21;" + ls +
                               "\t public static final int RO_YXZ = 102;" + ls +
                               "\t public static final int RO_YZX = 120;" + ls +
                               "\t public static final int RO_ZXY = 201;" + ls +
                               "\t public static final int RO_ZYX = 210;" + ls +
                               "      ( HMDispArea#rotTransform3D()参照 )．回転させない場合は 0 を与える．" + ls + 
                               "" + ls + 
                               "   " + ls +
                               "      ※ 入力ファイル例" + ls +
                               "" + ls +
                               "mdisp,1.0" + ls +
                               "window-parameters,MDisp Sample CSV,300,300,sync,adjust" + ls + 
                               "motion-parameters,0.17444,0.1" + ls + 
                               "background, 0.1, 0, 0" + ls +
                               "light, ambient, 1.0,0.8,0.6" + ls +
                               "light, directional, 0.6,0.8,1.0, 1,-1,-1" + ls +
                               "action, sshot.mi, TOX, 0.1, W, 1000, TOX, 0.1, W, 1000, SS, ROY, 0.174, W, 1000, ROY, 0.174, W, 1000, ROY, 0.174, W, 1000, ROY, 0.174, W, 1000, SS, TVZ, -0.1, W, 1000, TVZ, -0.1, W, 1000, TVZ, -0.1, W, 1000, SS" + ls +
                               "" + ls + 
                               "sphere,  0,  0,  0, 0.5, cn, white" + ls + 
                               "sphere, 10,  0,  0, 0.5, cn, red" + ls + 
                               "sphere,  0, 10,  0, 0.5, cn, green" + ls + 
                               "sphere,  0,  0, 10, 0.5, cn, blue" + ls + 
                               "sphere,  5,  5,  5, 0.8, cv, 0.505,0.0588,0,0" + ls + 
                               "" + ls + 
                               "point, 1, 1, 1, cn, blue" + ls + 
                               "point, 2, 2, 2, cv, 1, 0, 0, 0" + ls + 
                               "point, 3, 3, 3, cv, 0, 1, 0, 0" + ls + 
                               "points, 5, cn, red,     7.1,7.1,7.1, 7.2,7.2,7.2, 7.3,7.3,7.3, 7.4,7.4,7.4, 7.5,7.5,7.5" + ls +
                               "points, 5, cv, 0,0,1,0, 9.1,9.1,9.1, 9.2,9.2,9.2, 9.3,9.3,9.3, 9.4,9.4,9.4, 9.5,9.5,9.5" + ls + 
                               "" + ls + 
                               "b-box, 0,0,0, 10,10,10, cn, yellow" + ls + 
                               "triangle,   0, 0, 0,   0, 0, 10,  10,  0, 0, cv, 1,0,1,0" + ls +
                               "t-triangle, 0, 0, 0,  10, 0,  0,   0, 10, 0, sample_texture.jpg, 766,492, 1257, 141, 166, 72" + ls +
                               "box, -1, -1, -1, 1, 1, 1, 0, 0, 0, 0, cn, orange " + ls +
                               "text2D, 0, 0, 10,  0, 0, 0, 0,  MDISP@IIP, cn, white, Dialog, 300, 0" + ls + 
                               "" + ls +
                               "" + ls + 
                               "   " + ls +
                               "   ＊ オプション" + ls +
                               "      -h : ヘルプメッセージの出力" + ls + 
                               "      -help : ヘルプメッセージの出力" + ls + 
                               "      -size xsize ysize : ウインドウサイズ" + ls + 
                               "      -res trans rot : 平行移動と回転の解像度" + ls + 
                               "      -sync on/off : 複数のウィンドウを同期させて制御する" + ls + 
                               "" + ls +
                               "   ＊ メニューバーの説明" + ls +
                               "   - file, help は省略" + ls + 
                               "" + ls +
                               "   - sshot : スクリーンショットを撮る．" + ls +
                               "" + ls +
                               "     screen shot は現在の画面のスクリーンショットを撮る．ファイルダイア" + ls +
                               "     ログが開くので，画像を保存したディレクトリとファイル名のプレフィッ" + ls +
                               "     クスを入力する．画像形式はBMP形式である．" + ls +
                               "" + ls +
                               "     sshotByMotionButton が on の場合は，ボタンによって平行移動や回転を" + ls +
                               "     行う度にスクリーンショットを撮る．" + ls +
                               "" + ls +
                               "     sshotByAction は入力された csv ファイルの action 行の SS コマンド" + ls +
                               "     に従ってスクリーンショットを撮る．" + ls +
                               "" + ls +
                               "   ＊ パネルの説明" + ls + 
                               "" + ls + 
                               "   - Motion: ボタン操作のとき，objects は物体を移動させ，view point は" + ls + 
                               "   　視点を移動させる．マウス操作は常に物体を移動させる．" + ls + 
                               "" + ls + 
                               "   - X回転正，逆など : 物体もしくは視点を移動させる．" + ls + 
                               "" + ls + 
                               "   -  ΔΘ度,Δx= : ボタン操作の際の回転量および平行移動量を設定する．回転量" + ls + 
                               "   　は[度(degree)]単位．" + ls + 
                               "" + ls + 
                               "   ＊ デフォルトの物体モデルワールド" + ls + 
                               "" + ls + 
                               "   CSVファイルを指定しないで起動した際，原点(0,0,0)に白玉，(10,0,0)に" + ls +
                               "   赤玉，(0,10,0)に緑玉，(0,0,10)に青玉が表示される．デフォルトでは，" + ls +
                               "   HMDispArea#display(true) が実行されるため，画面に丁度良く表示される" + ls +
                               "   ように回転原点の並行移動とスケールが実行される．" + ls +
                               "" + ls +
                               "   モーションボタンやマウスによる移動や回転は，物体モデルに関しては物" + ls +
                               "   体モデルが乗っている座標系そのものを移動・回転させ，ViewPlatformに" + ls +
                               "   関しては固定されたユニバースにおける移動・回転になる．" + ls +
                               "" + ls + 
                               "● 本プログラムを実行するためには Java3d のインストールが必要です．" + ls +
                               "" + ls +
                               "● 更新履歴" + ls +
                               "   2001,..., 2013/11/20,..., 2014/7/30" + ls +
                               "" + ls +
                               "●" + ls + 
                               "(C)copyright 2001-" + ls + 
                               "Taro Sample, Example University." + ls + 
                               "All rights reserved." + ls + 
                               "";
}
