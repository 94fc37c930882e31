package hpkg.tk.MMorphology2;

public class HStructuringElementGenerator {

	/**
	 * 次の条件を満たす構造要素を生成する．
	 * 1. 入力と同じ大きさ
	 * 2. 入力構造要素中心に関する point-symmetric
	 * 3. 入力構造要素の各点 s に対して，
	 * 	    (i, j, k)で表現されるインデックスを持つ場合，出力の
	 * 	 (-i, -j, -k)に対して同じ値をとる．
	 * 
	 * @param src 入力の構造要素
	 * @return 出力の構造要素
	 */
	public static HStructuringElement symmetricSE(HStructuringElement src) {
		// The mirrored range swaps and negates the bounds, e.g. x -5..0 becomes 0..5.
		final HStructuringElement dest = new HStructuringElement(
											-src.xe(), -src.ye(), -src.ze(),
											-src.xs(), -src.ys(), -src.zs());
		for (int k = src.zs(); k <= src.ze(); k++)
			for (int j = src.ys(); j <= src.ye(); j++)
				for (int i = src.xs(); i <= src.xe(); i++) {
					// Every source point (i, j, k) lands at (-i, -j, -k), which stays inside the
					// negated range.
					dest.setValue(-i, -j, -k, src.getValue(i, j, k));
				}
		return dest;
	}
	
	/**
	 * 次の条件を満たす構造要素を生成する．
	 * 1. 半径 radius の球
	 * 2. 球中に存在する点は値 0，そうでなければ minValue()をとる．
	 * 
	 * @param radius ボールの半径
	 * @return ボール構造要素
	 */
	public static HStructuringElement generateBallSE(int radius) {
		final HStructuringElement se
					= new HStructuringElement(-radius, -radius, -radius,
												radius, radius, radius);
		for (int k = se.zs(); k <= se.ze(); k++)
			for (int j = se.ys(); j <= se.ye(); j++)
				for (int i = se.xs(); i <= se.xe(); i++) {
					// Integer test on squared distance; points exactly on the radius are included.
					if ((i * i + j * j + k * k) <= radius * radius) {
						se.setValue(i, j, k, 0); // 要素内
					} else {
						se.setValue(i, j, k, se.minValue()); // 最小値
					}
				}
		return se;
	}

	public static HStructuringElement generateDiskSE(int radius) {
		// An inner radius of -1 never exceeds a distance r >= 0, so the whole disk is kept.
		return generateRingSE(radius, -1); // -1 : 内径なし
	}
	
	/**
	 * 次の条件を満たす構造要素を生成する．
	 * 1. 外径 outerR の xy平面の正円，内径 innerR の xy平面の正円でくり抜き
	 * 　 (innerR < outerR) の xy平面でのリング
	 * 2. リング中に存在する点は値 0，そうでなければ minValue()をとる．
	 * 
	 * @param outerRadius 外半径
	 * @param innerRadius 内半径
	 * @return リング構造要素
	 */
	public static HStructuringElement generateRingSE(int outerRadius,
														int innerRadius) {
		// A flat element: z range is fixed at 0..0.
		final HStructuringElement se
					= new HStructuringElement(-outerRadius, -outerRadius, 0,
												outerRadius, outerRadius, 0);
		for (int j = se.ys(); j <= se.ye(); j++)
			for (int i = se.xs(); i <= se.xe(); i++) {
				final double r = Math.sqrt(i * i + j * j);
				// Both bounds are inclusive; e.g. outer 5, inner 3 keeps points with 3 <= r <= 5.
				if ( innerRadius <= r && r <= outerRadius ) {
					se.setValue(i, j, 0, 0); // 要素内
				} else {
					se.setValue(i, j, 0, se.minValue()); // 最小値
				}
			}
		return se;
	}

	/**
	 * テスト的な SE (2点からなるライン)．
	 * 
	 * @param size 未使用
	 * @return ライン SE
	 */
	public static HStructuringElement generate2PointsSE(int size) {
		// Fixed two-point line at offsets -5 and 0 with values 1 and 9; size is ignored.
		final HStructuringElement se = new HStructuringElement(
											-5, 0, 0,
											0, 0, 0);
		se.setValue(-5, 0, 0, 1);
		se.setValue(0, 0, 0, 9);
		return se;
	}

	
}
