package hpkg.tk.iview;

/**
 * iview における，mark コマンド用のヘルパークラス．
 *
 */
class IVMark
{
    /**
     * Plain data holder with no behavior.
     */
    int x, y, z, color, size;
    String type;
}
