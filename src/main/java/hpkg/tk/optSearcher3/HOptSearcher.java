package hpkg.tk.optSearcher3;

import java.io.Serializable;

/**
 * 最適化の探索アルゴリズム。<br>
 */
public interface HOptSearcher extends Serializable {
}
