package hpkg.fund.pixels;

/**
	hpkg.fund.pixels.HInvalidZSliceException

	グレースケール画像群に関する抽象的な操作を表すhpkg.fund.pixels.HPixels
	のZスライスに関する問題がある場合に発生。
*/
public class HInvalidZSliceException
extends Exception {
}
